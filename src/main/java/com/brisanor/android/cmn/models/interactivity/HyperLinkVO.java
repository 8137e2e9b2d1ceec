/*
 * A page element that adds a url and a target string to the base fields and has no behaviour of
 * its own.
 */
package com.brisanor.android.cmn.models.interactivity;

public class HyperLinkVO extends PageElementVO {
    public String url;
    public String target;

    public HyperLinkVO(int uid, int id, int zOrder, String title, boolean icon, boolean interactive) {
        super(uid, id, zOrder, title, icon, interactive);
    }
}
