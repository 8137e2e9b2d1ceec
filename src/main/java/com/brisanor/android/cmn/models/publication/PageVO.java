/*
 * A page of a publication with title, id, thumbnail, data paths and its category, which the
 * constructor leaves null.
 */
package com.brisanor.android.cmn.models.publication;

public class PageVO {
    public String title;
    public int id;
    public ThumbVO thumbVO;
    public DataPathVO dataPathVO;
    public CategoryVO categoryVO;

    public PageVO(String title, int id, ThumbVO thumbVO, DataPathVO dataPathVO) {
        this.title = title;
        this.id = id;
        this.thumbVO = thumbVO;
        this.dataPathVO = dataPathVO;
    }
}
