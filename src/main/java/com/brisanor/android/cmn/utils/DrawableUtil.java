package com.brisanor.android.cmn.utils;

/**
 * Colours that drawables are tinted with.
 */
public class DrawableUtil {
    /** The normal tint; the application sets it from its action bar text colour at startup. */
    public static int normalColor;
}
