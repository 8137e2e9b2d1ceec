package com.brisanor.android.cmn.parsers;

import com.brisanor.android.cmn.models.publication.FrameVO;

/**
 * An entry that a parser produces.
 */
public interface IEntry {
    /**
     * Null for entries that have no place on a page, such as categories and topics.
     */
    FrameVO getFrameVO();
}
