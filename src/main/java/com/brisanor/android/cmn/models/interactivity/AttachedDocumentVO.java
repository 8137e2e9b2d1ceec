/*
 * A page element that adds only a src string to the base fields.
 */
package com.brisanor.android.cmn.models.interactivity;

public class AttachedDocumentVO extends PageElementVO {
    public String src;

    public AttachedDocumentVO(int uid, int id, int zOrder, String title, boolean icon, boolean interactive) {
        super(uid, id, zOrder, title, icon, interactive);
    }
}
