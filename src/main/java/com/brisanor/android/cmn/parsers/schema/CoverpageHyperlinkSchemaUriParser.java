/*
 * Sorts coverpage hyperlinks into CoverpageHyperlinkSchema.Type actions and packs the result into
 * a Bundle. initialize must run first to register the four path patterns, each keyed by its type's
 * ordinal; until then each URL matches NONE. matchSchemaByUrl loads the URL into one static schema
 * object, rebuilds a Uri from its path and id, and matches it. matchAndBundleSchemaByUrl then
 * reads the id back from that same object, so no other match may run between those two steps.
 */
package com.brisanor.android.cmn.parsers.schema;

import android.content.UriMatcher;
import android.net.Uri;
import android.os.Bundle;

public class CoverpageHyperlinkSchemaUriParser {

    public static final String EXTRA_SCHEMA_BUNDLE = "extra_schema_bundle";
    public static final String EXTRA_SCHEMA_IDENTIFIER = "extra_schema_identifier";
    public static final String EXTRA_SCHEMA_URL = "extra_schema_url";
    public static final String EXTRA_SCHEMA_PUBLICATION_ID = "extra_schema_publication_id";
    public static final String EXTRA_SCHEMA_SUBSCRIPTION_ID = "extra_schema_subscription_id";

    private static final String CONTENT = "coverpage://";
    private static final String AUTHORITY = "";
    private static CoverpageHyperlinkSchema mHyperlinkSchema;
    private static final Uri CONTENT_URI = Uri.parse(CONTENT);

    /**
     * Unregistered paths give NO_MATCH, which Type.valueOf turns into NONE.
     */
    private static final UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    public static void initialize() {
        // The codes registered are ordinals, so a match result maps straight back through
        // Type.valueOf.
        mUriMatcher.addURI(AUTHORITY, "users/promptLogin", CoverpageHyperlinkSchema.Type.PROMPT_LOGIN.ordinal());
        mUriMatcher.addURI(AUTHORITY, "subscriptions/show", CoverpageHyperlinkSchema.Type.SUBSCRIPTIONS_SHOW.ordinal());
        // * matches a single path segment, so the purchase patterns expect the id as the last
        // segment.
        mUriMatcher.addURI(AUTHORITY, "subscriptions/purchase/id/*", CoverpageHyperlinkSchema.Type.SUBSCRIPTIONS_PURCHASE.ordinal());
        mUriMatcher.addURI(AUTHORITY, "publications/purchase/id/*", CoverpageHyperlinkSchema.Type.PUBLICATIONS_PURCHASE.ordinal());
    }

    public static Bundle matchAndBundleSchemaByUrl(String url) {
        CoverpageHyperlinkSchema.Type schemaType = matchSchemaByUrl(url);
        // An unmatched URL produces no bundle at all.
        if (schemaType == CoverpageHyperlinkSchema.Type.NONE)
        {
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_SCHEMA_URL, url);
        // Receivers get the type as its ordinal and can turn it back with Type.valueOf.
        bundle.putInt(EXTRA_SCHEMA_IDENTIFIER, schemaType.ordinal());
        switch (schemaType) {
            case PUBLICATIONS_PURCHASE:
                // The id comes from the schema that matchSchemaByUrl has just loaded with this
                // URL.
                bundle.putString(EXTRA_SCHEMA_PUBLICATION_ID, mHyperlinkSchema.getStringParameter(CoverpageHyperlinkSchema.Parameter.ID));
                break;
            case SUBSCRIPTIONS_PURCHASE:
                bundle.putString(EXTRA_SCHEMA_SUBSCRIPTION_ID, mHyperlinkSchema.getStringParameter(CoverpageHyperlinkSchema.Parameter.ID));
                break;
        }
        return bundle;

    }

    public static CoverpageHyperlinkSchema.Type matchSchemaByUrl(String url) {
        if (mHyperlinkSchema == null) {
            mHyperlinkSchema = new CoverpageHyperlinkSchema(url, CONTENT, AUTHORITY);
        } else {
            mHyperlinkSchema.reinitialize(url, CONTENT, AUTHORITY);
        }
        // Links with an id are rewritten into the path form the patterns use: the URL part
        // "publications/purchase" and id "42" become the path "publications/purchase/id/42", which
        // has the shape of the publications purchase pattern. Without an id only the URL part is
        // appended.
        return matchSchemaByUri(mHyperlinkSchema.hasParameter(CoverpageHyperlinkSchema.Parameter.ID) ? Uri.withAppendedPath(CONTENT_URI, mHyperlinkSchema.getStringParameter(CoverpageHyperlinkSchema.Parameter.URL) + "/id/" + mHyperlinkSchema.getStringParameter(CoverpageHyperlinkSchema.Parameter.ID)) : Uri.withAppendedPath(CONTENT_URI, mHyperlinkSchema.getStringParameter(CoverpageHyperlinkSchema.Parameter.URL)));
    }

    private static CoverpageHyperlinkSchema.Type matchSchemaByUri(Uri uri) {
        return CoverpageHyperlinkSchema.Type.valueOf(mUriMatcher.match(uri));
    }

}
