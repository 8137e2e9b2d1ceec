package com.brisanor.android.cmn.models.publication;

import com.brisanor.android.cmn.parsers.IEntry;

import java.util.ArrayList;

/**
 * One parsed page: its frame, images and one list of zones per overlay group.
 */
public class PageDataVO implements IEntry {
    public FrameVO frameVO;
    public ArrayList<IEntry> stories;
    public ArrayList<ImageVO> images;
    /**
     * Starts empty rather than null, so groups can be added without a check. stories and images
     * stay null until assigned.
     */
    public ArrayList<ArrayList<IEntry>> zones = new ArrayList<>();

    public PageDataVO() {
    }

    @Override
    public FrameVO getFrameVO() {
        return frameVO;
    }
}
