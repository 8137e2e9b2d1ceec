package com.brisanor.android.cmn.models.interactivity;

import com.brisanor.android.cmn.models.publication.FrameVO;
import com.brisanor.android.cmn.parsers.IEntry;

/**
 * Base of the interactive elements placed on a page.
 */
public class PageElementVO implements IEntry {
    public int uid;
    public int id;
    public int zOrder;
    public String title;
    public boolean icon;
    public boolean interactive;
    public FrameVO frameVO;

    public PageElementVO(int uid, int id, int zOrder, String title, boolean icon, boolean interactive) {
        this.uid = uid;
        this.id = id;
        this.zOrder = zOrder;
        this.title = title;
        this.icon = icon;
        this.interactive = interactive;
    }

    @Override
    public FrameVO getFrameVO() {
        return frameVO;
    }
}
