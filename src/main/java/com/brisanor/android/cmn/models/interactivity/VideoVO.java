package com.brisanor.android.cmn.models.interactivity;

public class VideoVO extends PageElementVO {
    public String src;
    public boolean external;
    public boolean loop;
    public boolean autoplay;
    public boolean exclusivePlayback;
    public boolean onStage;

    public VideoVO(int uid, int id, int zOrder, String title, boolean icon, boolean interactive) {
        super(uid, id, zOrder, title, icon, interactive);
    }
}
