/*
 * A page element that adds a url string and an external flag to the base fields.
 */
package com.brisanor.android.cmn.models.interactivity;

public class WebViewVO extends PageElementVO {
    public String url;
    public boolean external;

    public WebViewVO(int uid, int id, int zOrder, String title, boolean icon, boolean interactive) {
        super(uid, id, zOrder, title, icon, interactive);
    }
}
