/*
 * Wraps the single image that makes up a scroll view's content.
 */
package com.brisanor.android.cmn.models.publication;

public class ContentVO {
    public ImageVO imageVO;

    public ContentVO(ImageVO imageVO) {
        this.imageVO = imageVO;
    }
}
