/*
 * A named category that holds its pages; as a parsed entry it has no frame, so getFrameVO returns
 * null.
 */
package com.brisanor.android.cmn.models.publication;

import com.brisanor.android.cmn.parsers.IEntry;

import java.util.ArrayList;

public class CategoryVO implements IEntry {
    public String title;
    public ArrayList<PageVO> pages;

    public CategoryVO(String title) {
        this.title = title;
    }

    @Override
    public FrameVO getFrameVO() {
        return null;
    }
}
