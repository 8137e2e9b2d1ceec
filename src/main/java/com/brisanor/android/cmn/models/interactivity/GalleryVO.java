package com.brisanor.android.cmn.models.interactivity;

import com.brisanor.android.cmn.models.publication.ImageVO;

import java.util.ArrayList;

public class GalleryVO extends PageElementVO {
    public String direction;
    public boolean onStage;
    public ArrayList<ImageVO> images;

    public GalleryVO(int uid, int id, int zOrder, String title, boolean icon, boolean interactive) {
        super(uid, id, zOrder, title, icon, interactive);
    }
}
