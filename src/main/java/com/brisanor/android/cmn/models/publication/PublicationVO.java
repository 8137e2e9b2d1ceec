/*
 * The root entry of a parsed publication: a base path and lists of categories and topics, with
 * getFrameVO always null.
 */
package com.brisanor.android.cmn.models.publication;

import com.brisanor.android.cmn.parsers.IEntry;

import java.util.ArrayList;

public class PublicationVO implements IEntry {
    public String basePath;
    public ArrayList<IEntry> categories;
    public ArrayList<IEntry> topics;

    public PublicationVO(String basePath) {
        this.basePath = basePath;
    }

    @Override
    public FrameVO getFrameVO() {
        return null;
    }
}
