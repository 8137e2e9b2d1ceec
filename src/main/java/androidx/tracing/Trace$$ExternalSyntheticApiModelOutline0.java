/*
 * Holds static helpers, most of which are one line that builds a platform object, sets a field or
 * forwards a call with the arguments unchanged. None of them keeps state, so they can be called in
 * any order.
 */
package androidx.tracing;

import android.app.Notification;
import android.content.Context;
import android.content.res.TypedArray;
import android.media.AudioFocusRequest;
import android.media.session.MediaSessionManager;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.EditorInfo;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Map;

public final class Trace$$ExternalSyntheticApiModelOutline0 {
    public static Notification.DecoratedMediaCustomViewStyle m() {
        return new Notification.DecoratedMediaCustomViewStyle();
    }

    /**
     * focusGain goes straight to the builder with no range check here, so any validation is left
     * to the platform constructor.
     */
    public static AudioFocusRequest.Builder m(int focusGain) {
        return new AudioFocusRequest.Builder(focusGain);
    }

    /**
     * The arguments go to the constructor in the same order: package name, pid, uid.
     */
    public static MediaSessionManager.RemoteUserInfo m(String mPackageName, int mPid, int mUid) {
        return new MediaSessionManager.RemoteUserInfo(mPackageName, mPid, mUid);
    }

    public static AccessibilityNodeInfo.TouchDelegateInfo m(Map views) {
        return new AccessibilityNodeInfo.TouchDelegateInfo(views);
    }

    public static void m_2() {
    }

    /**
     * This replaces the array reference on editorInfo rather than copying its elements; a null
     * editorInfo throws NullPointerException here.
     */
    public static void m(EditorInfo editorInfo, String[] contentMimeTypes) {
        editorInfo.contentMimeTypes = contentMimeTypes;
    }

    /**
     * All six arguments pass in unchanged order to the RecyclerView's own method, which does the
     * work.
     */
    public static void m(RecyclerView recyclerView, Context context, int[] styleable, AttributeSet attributeSet, TypedArray typedArray, int defStyleAttr, int defStyleRes) {
        recyclerView.saveAttributeDataForStyleable(context, styleable, attributeSet, typedArray, defStyleAttr, defStyleRes);
    }
}
