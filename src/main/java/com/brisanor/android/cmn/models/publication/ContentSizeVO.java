/*
 * A width and a height, which ScrollViewVO uses as its content size.
 */
package com.brisanor.android.cmn.models.publication;

public class ContentSizeVO {
    public int width;
    public int height;

    public ContentSizeVO(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
