/*
 * A page element that adds an int value and a target string to the base fields.
 */
package com.brisanor.android.cmn.models.interactivity;

public class PageLinkVO extends PageElementVO {
    public int value;
    public String target;

    public PageLinkVO(int uid, int id, int zOrder, String title, boolean icon, boolean interactive) {
        super(uid, id, zOrder, title, icon, interactive);
    }
}
