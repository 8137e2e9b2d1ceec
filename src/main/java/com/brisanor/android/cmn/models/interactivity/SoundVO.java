/*
 * A sound page element that adds a src string, the external, loop, autoplay and exclusivePlayback
 * flags and a ScopeVO to the base fields.
 */
package com.brisanor.android.cmn.models.interactivity;

import com.brisanor.android.cmn.models.publication.ScopeVO;

public class SoundVO extends PageElementVO {
    public String src;
    public boolean external;
    public boolean loop;
    public boolean autoplay;
    public boolean exclusivePlayback;
    public ScopeVO scopeVO;

    public SoundVO(int uid, int id, int zOrder, String title, boolean icon, boolean interactive) {
        super(uid, id, zOrder, title, icon, interactive);
    }
}
