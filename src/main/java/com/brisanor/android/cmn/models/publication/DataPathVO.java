package com.brisanor.android.cmn.models.publication;

/**
 * Paths of a page's data files for the vertical and the horizontal layout.
 */
public class DataPathVO {
    public String vertical;
    public String horizontal;

    /**
     * The vertical path comes first, then the horizontal one.
     */
    public DataPathVO(String vertical, String horizontal) {
        this.vertical = vertical;
        this.horizontal = horizontal;
    }
}
