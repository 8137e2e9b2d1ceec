package com.brisanor.android.cmn.fulltextsearch;

import android.net.Uri;

/**
 * Names the uri that the text search loader watches for changes; it serves no data of its own.
 */
public class TextSearchContentProvider {

    /** Set by AbstractCpgManager.onCreate to the application's package name. */
    public static String PACKAGE_NAME;

    public static Uri getUri() {
        // While PACKAGE_NAME is unset, the authority comes out as null.textsearch.
        return Uri.parse("content://" + PACKAGE_NAME + ".textsearch/search");
    }
}
