/*
 * A topic entry with a page int, a title, a category name and a thumbnail; getFrameVO returns null
 * because a topic has no frame.
 */
package com.brisanor.android.cmn.models.publication;

import com.brisanor.android.cmn.parsers.IEntry;

public class TopicVO implements IEntry {
    public int page;
    public String title;
    public String category;
    public ThumbVO thumbVO;

    public TopicVO(int page, String title, String category, ThumbVO thumbVO) {
        this.page = page;
        this.title = title;
        this.category = category;
        this.thumbVO = thumbVO;
    }

    @Override
    public FrameVO getFrameVO() {
        return null;
    }
}
