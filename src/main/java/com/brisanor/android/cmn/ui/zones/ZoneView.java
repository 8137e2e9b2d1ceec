/*
 * Base FrameLayout for one zone of a page, holding its entry, frame, optional icon, gesture
 * detector and exclusive-playback registration. configure() stores the entry and frame, adds the
 * icon when the entry asks for one, registers the host Context as listener and builds the detector
 * from the subclass's gesture listener. Icon size depends on the frame area, and the icon is laid
 * out again on every onLayout. clear() drops these references and leaves the monitor, and
 * subclasses run it before their own teardown.
 */
package com.brisanor.android.cmn.ui.zones;

import android.content.Context;
import android.graphics.Point;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GestureDetectorCompat;

import com.brisanor.android.cmn.models.interactivity.PageElementVO;
import com.brisanor.android.cmn.models.publication.FrameVO;
import com.brisanor.android.cmn.parsers.IEntry;
import com.brisanor.android.cmn.ui.interactivity.IExclusivePlaybackMonitor;
import com.brisanor.android.cmn.ui.interactivity.IExclusivePlaybackNotify;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZoneView extends FrameLayout implements
		IExclusivePlaybackNotify {

	public interface OnInteractiveViewListener {

	}

	private static final int DOUBLE_ICON = 1;
	private static final int NORMAL_ICON = 2;
	/**
	 * With this false the constructor calls setWillNotDraw(true), so the zone's own onDraw is
	 * skipped while children still draw.
	 */
	public final boolean ALLOW_DRAW = false;
	protected Point mIconSize;
	protected IEntry mData;

	/**
	 * Used as BitmapFactory inSampleSize by subclasses; 1 keeps full size.
	 */
	protected int mSampleRate = 1;
	protected ImageView mIconView;
	private boolean mNeedLayoutIcon = false;
	private FrameVO mFrameVO;
	protected OnInteractiveViewListener onInteractiveViewListener;

	protected GestureDetectorCompat mGestureDetector;
	protected IExclusivePlaybackMonitor mExclusivePlaybackMonitor;

	private static final Logger logger = LoggerFactory.getLogger(ZoneView.class);

	public ZoneView(Context context) {
		super(context);
		setWillNotDraw(!ALLOW_DRAW);
	}

	public void addOnInteractiveViewListener(
			OnInteractiveViewListener onInteractiveViewListener) {
		this.onInteractiveViewListener = onInteractiveViewListener;
	}

	public void removeOnInteractiveViewListener() {
		if (onInteractiveViewListener != null) {
			onInteractiveViewListener = null;
		}
	}

	public IEntry getData() {
		return mData;
	}

	public int getSampleRate() {
		return mSampleRate;
	}

	public void setSampleRate(int value) {
		mSampleRate = value;
	}

	@Override
	public void onExclusivePlaybackStart(ZoneView viewToStart) {
	}

	@Override
	public void onExclusivePlaybackStop(ZoneView viewToStop) {
	}

	/**
	 * Leaves the previous monitor before joining the new one; monitor must not be null.
	 */
	public void setExclusivePlaybackMonitor(
			IExclusivePlaybackMonitor monitor) {
		if (mExclusivePlaybackMonitor != null) {
			mExclusivePlaybackMonitor.unregisterNotify(this);
		}
		mExclusivePlaybackMonitor = monitor;
		monitor.registerNotify(this);
	}

	public void configure(IEntry data, FrameVO frameVO) {
		mData = data;
		mFrameVO = frameVO;

		// Requires the entry to be a PageElementVO; the icon choice reads mFrameVO, so the frame
		// must be stored first.
		if (((PageElementVO) getData()).icon) {
			addIcon();
		}

		// The host Context must implement OnInteractiveViewListener, or this cast throws.
		addOnInteractiveViewListener((OnInteractiveViewListener) getContext());

		mGestureDetector = new GestureDetectorCompat(getContext(), instantiateGestureListener());
	}

	/**
	 * mFrameVO is kept, so getIconResource still works after clear().
	 */
	public void clear() {
		if (mData != null) {
			mData = null;
		}

		if (mIconView != null) {
			mIconView.setImageBitmap(null);
			removeView(mIconView);
			mIconView = null;
		}

		removeOnInteractiveViewListener();

		if (mGestureDetector != null) {
			mGestureDetector = null;
		}

		if (mExclusivePlaybackMonitor != null) {
			mExclusivePlaybackMonitor.unregisterNotify(this);
			mExclusivePlaybackMonitor = null;
		}

		logger.info("Interactive view clear finish");
	}

	protected ActionBar getActionBar() {
		AppCompatActivity activity = (AppCompatActivity) getContext();
		// Throws ClassCastException if the Context is not an AppCompatActivity; the null branch
		// covers only a null Context.
		return (activity == null ? null : activity.getSupportActionBar());
	}

	protected void gestureDetectorOnTouchEvent(MotionEvent event) {
		if (mGestureDetector != null) {
			mGestureDetector.onTouchEvent(event);
		}
	}

	public void onPause() {
	}

	public void onResume() {
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Passes this view's own width and height so subclasses can place the icon relative to it.
		layoutIcon(r - l, b - t);
	}

	protected void addIcon() {
		if (mIconView == null) {
			mIconView = new ImageView(getContext());
		}

		mIconView.setClickable(false);
		mIconView.setScaleType(ImageView.ScaleType.FIT_XY);
		mIconView.setImageResource(getIconResource());

		LayoutParams params = new LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		addView(mIconView, params);
		mNeedLayoutIcon = true;
	}

	/**
	 * Size is the drawable's intrinsic size divided by density. Example: an 80x60 px drawable at
	 * density 2 is laid out at 40x30 at the top-left, and mIconSize becomes (40, 30).
	 */
	protected void layoutIcon(int width, int height) {
		if (mIconView != null) {
			float density = getResources().getDisplayMetrics().density;
			int right = (int) (mIconView.getDrawable().getIntrinsicWidth() / density);
			int bottom = (int) (mIconView.getDrawable().getIntrinsicHeight() / density);
			mIconView.layout(0, 0, right, bottom);

			mIconSize = new Point(right, bottom);
		}
	}

	/**
	 * 0 means no icon resource; subclasses return real drawables.
	 */
	protected int getDoubleIconResources() {
		return 0;
	}

	protected int getNormalIconResources() {
		return 0;
	}

	protected GestureDetector.OnGestureListener instantiateGestureListener() {
		return new InteractiveViewGestureListener();
	}

	/**
	 * Lets a zone stop its parent from taking over a touch sequence, for example a scrolling
	 * container.
	 */
	protected void requestParentDisallowInterceptTouchEvent(boolean disallowIntercept) {
		ViewParent v = getParent();
		if (v != null)
			v.requestDisallowInterceptTouchEvent(disallowIntercept);
	}

	protected final int getIconResource() {
		return (getIconSizeType() == DOUBLE_ICON) ? getDoubleIconResources()
				: getNormalIconResources();
	}

	/**
	 * Thrown when configure() has not stored a frame yet. Area is computed in float: 1024x768
	 * equals 786432 and picks the normal icon, while 1024x800 picks the double icon.
	 */
	private int getIconSizeType() {
		if (mFrameVO == null) {
			throw new ExceptionInInitializerError(
					"Set icon size type PageVO.FrameVO is null!");
		} else {
			return ((float) mFrameVO.width * mFrameVO.height > 768F * 1024F) ? DOUBLE_ICON
					: NORMAL_ICON;

		}
	}

	/**
	 * Default listener: SimpleOnGestureListener returns false for every gesture, so plain zones
	 * act on no taps.
	 */
	class InteractiveViewGestureListener extends
			GestureDetector.SimpleOnGestureListener {
	}

}
