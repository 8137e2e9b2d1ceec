package com.brisanor.android.cmn.models.interactivity;

import com.brisanor.android.cmn.models.publication.ImageVO;

import java.util.ArrayList;

public class ImageSequenceVO extends PageElementVO {
    public int initialIndex;
    public String direction;
    public boolean onStage;
    public boolean continuous;
    public boolean accelerometerEnabled;
    public ArrayList<ImageVO> images;

    public ImageSequenceVO(int uid, int id, int zOrder, String title, boolean icon, boolean interactive) {
        super(uid, id, zOrder, title, icon, interactive);
    }
}
