package com.brisanor.android.cmn.models.publication;

/**
 * Position and size of an element on its page.
 */
public class FrameVO {
    public int x;
    public int y;
    public int width;
    public int height;

    /**
     * Argument order is x, y, width, height, and readFrame relies on it.
     */
    public FrameVO(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
