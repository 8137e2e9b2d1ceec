/*
 * Holds one hyperlink string with a prefix and its replacement, and extracts from it the part
 * before "?" and an id value after it. Type lists the link actions a URL can resolve to and maps
 * an integer code back to one of them.
 */
package com.brisanor.android.cmn.parsers.schema;

import java.util.regex.Pattern;

public class CoverpageHyperlinkSchema {

    public static enum Type {
        NONE,
        PUBLICATIONS_PURCHASE,
        SUBSCRIPTIONS_PURCHASE,
        SUBSCRIPTIONS_SHOW,
        PROMPT_LOGIN;

        /**
         * Reverses ordinal(): 1 gives PUBLICATIONS_PURCHASE, and any code with no constant,
         * negative or too large, gives NONE. Reordering the constants changes which action a
         * stored code means.
         */
        public static Type valueOf(int ordinal) {
            for (Type type : values()) {
                if (type.ordinal() == ordinal) {
                    return type;
                }
            }
            return NONE;
        }
    }

    public enum Parameter {
        URL, ID;
    }

    private String mUrl;
    private String mContent;
    private String mAuthority;

    public CoverpageHyperlinkSchema(String url, String content, String authority) {
        super();
        this.mUrl = url;
        this.mContent = content;
        this.mAuthority = authority;
    }

    /**
     * Lets one instance be reused for a new URL instead of a new object being allocated.
     */
    public void reinitialize(String url, String content, String authority) {
        this.mUrl = url;
        this.mContent = content;
        this.mAuthority = authority;
    }

    public boolean hasParameter(Parameter param) {

        if (mUrl == null) {
            return false;
        }

        switch (param) {

            case ID:
                // A plain substring test, so "id" anywhere in the URL counts, not only an id=
                // query part.
                return mUrl.contains("id");

            case URL:
                return true;

            default:
                return false;
        }
    }

    public String getStringParameter(Parameter param) {

        if (mUrl == null) {
            return null;
        }

        // Each occurrence of mContent is replaced with mAuthority first; split takes a regular
        // expression, so ? is quoted to split on the literal character.
        String urlString = mUrl.replace(mContent, mAuthority).trim();

        String tokens[] = urlString.split(Pattern.quote("?"));
        switch (param) {
            case ID:
                // Only the text between the first ? and any second one is used, with id= removed
                // and whitespace trimmed: "shop/buy?id=42" gives the tokens "shop/buy" and
                // "id=42", so ID yields "42".
                if (tokens.length > 1
                    && hasParameter(Parameter.ID)) {

                    tokens[1] = tokens[1].replace("id=", "");
                    tokens[1] = tokens[1].trim();

                    return tokens[1];
                }
                return "";

            case URL:
                // The part before the first ?, such as "shop/buy" in the example above.
                return tokens[0].trim();

            default:
                return "";
        }
    }
}
