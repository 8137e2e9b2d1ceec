package com.brisanor.android.cmn.ui.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

/**
 * Base of the library's dialogs: shows the layout that getLayoutResId() names.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    /**
     * Layout resource inflated as the dialog's content.
     */
    protected abstract int getLayoutResId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached here; the dialog attaches the returned view itself.
        return inflater.inflate(getLayoutResId(), container, false);
    }

    /**
     * Dismisses the dialog; intentional tells whether the user asked for it.
     */
    public void close(boolean intentional) {
        dismiss();
    }
}
