/*
 * A horizontal, vertically centred row with an icon followed by a text, built in code inside the
 * constructor; setIcon and setText fill the two children.
 */
package com.brisanor.android.cmn.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A clickable row of the info screen: an icon and a text.
 */
public class InfoScreenActionButton extends LinearLayout {

    private final ImageView iconView;
    private final TextView textView;

    public InfoScreenActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Being clickable and focusable lets the row take click listeners and keyboard focus like
        // a button.
        setClickable(true);
        setFocusable(true);
        setBackgroundColor(Color.parseColor("#EEEEEE"));
        // This converts 8 dp to pixels: at density 2.0 it is 16 px, and at 1.5 it is 12.
        int padding = Math.round(8 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        iconView = new ImageView(context);
        addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        textView = new TextView(context);
        textView.setTextColor(Color.BLACK);
        // Only the left side is padded, to separate the text from the icon.
        textView.setPadding(padding, 0, 0, 0);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setIcon(int drawableResId) {
        iconView.setImageResource(drawableResId);
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }
}
