/*
 * Holds a scope: a Type plus either a page range or a category title, depending on the constructor
 * used; fields that are not set keep their defaults (-1, -1, "NONE").
 */
package com.brisanor.android.cmn.models.publication;

public class ScopeVO {

    public enum Type { NONE, PAGE, PAGE_RANGE, CATEGORY, PROJECT }


    public ScopeVO(Type scopeType) {
        this.type = scopeType;
    }

    public ScopeVO(Type scopeType, int fromPage, int toPage) {
        this.type = scopeType;
        this.from = fromPage;
        this.to = toPage;
    }

    public ScopeVO(Type scopeType, String categoryTitle) {
        this.type = scopeType;
        this.categoryTitle = categoryTitle;
    }


    /**
     * Matches labels case-insensitively; "page range" needs the space, any unmatched text gives
     * NONE, and a null argument throws NullPointerException.
     */
    public static Type valueOf(String type) {
        if (type.equalsIgnoreCase("page")) {
            return Type.PAGE;
        }

        if (type.equalsIgnoreCase("page range")) {
            return Type.PAGE_RANGE;
        }

        if (type.equalsIgnoreCase("category")) {
            return Type.CATEGORY;
        }

        if (type.equalsIgnoreCase("project")) {
            return Type.PROJECT;
        }

        return Type.NONE;
    }

    public Type type = Type.NONE;
    public int from = -1;
    public int to = -1;

    /**
     * Defaults to "NONE", the enum constant's name.
     */
    public String categoryTitle = Type.NONE.toString();

}
