package com.brisanor.android.cmn.fulltextsearch;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Names the uri that the text search loader watches for changes; it serves no data of its own.
 */
public class TextSearchContentProvider extends ContentProvider {

    /** Set by AbstractCpgManager.onCreate to the application's package name. */
    public static String PACKAGE_NAME;

    public static Uri getUri() {
        return Uri.parse("content://" + PACKAGE_NAME + ".textsearch/search");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
