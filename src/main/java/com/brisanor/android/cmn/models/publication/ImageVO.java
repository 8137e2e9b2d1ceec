/*
 * One image: its src, width, height, description and frame. The frame may be null, and
 * PageElementVO parcels it with a flag.
 */
package com.brisanor.android.cmn.models.publication;

public class ImageVO {
    public String src;
    public int width;
    public int height;
    public String description;
    public FrameVO frameVO;

    public ImageVO(String src, int width, int height, String description, FrameVO frameVO) {
        this.src = src;
        this.width = width;
        this.height = height;
        this.description = description;
        this.frameVO = frameVO;
    }
}
