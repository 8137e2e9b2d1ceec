/*
 * A scroll view page element that adds flags for horizontal scrolling, vertical scrolling and
 * bouncing, a content size and a content holding one image to the base fields.
 */
package com.brisanor.android.cmn.models.interactivity;

import com.brisanor.android.cmn.models.publication.ContentSizeVO;
import com.brisanor.android.cmn.models.publication.ContentVO;

public class ScrollViewVO extends PageElementVO {
    public boolean scrollsHorizontally;
    public boolean scrollsVertically;
    public boolean bounces;
    public ContentSizeVO contentSizeVO;
    public ContentVO contentVO;

    public ScrollViewVO(int uid, int id, int zOrder, String title, boolean icon, boolean interactive) {
        super(uid, id, zOrder, title, icon, interactive);
    }
}
