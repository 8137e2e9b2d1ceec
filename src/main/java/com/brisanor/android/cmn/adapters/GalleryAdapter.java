/*
 * Supplies a ViewPager with one GalleryPage per ImageVO. instantiateItem builds the page through
 * the overridable instantiatePage, hands it the image at that position and adds it to the
 * container so it fills it. destroyItem clears the page before removing it, so its decode stops
 * and its bitmap is released. The page view itself serves as the item key.
 */
package com.brisanor.android.cmn.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.brisanor.android.cmn.models.publication.FrameVO;
import com.brisanor.android.cmn.models.publication.ImageVO;
import com.brisanor.android.cmn.ui.GalleryPage;

import java.util.ArrayList;

/**
 * The pages of a gallery: one GalleryPage per image.
 */
public class GalleryAdapter extends PagerAdapter {

    protected Context mContext;
    protected FrameVO mFrameVO;
    protected ArrayList<ImageVO> mImages;

    public GalleryAdapter(Context context, FrameVO frameVO, ArrayList<ImageVO> images) {
        mContext = context;
        mFrameVO = frameVO;
        // A null list becomes empty, so getCount returns 0 instead of failing.
        mImages = images != null ? images : new ArrayList<>();
    }

    protected GalleryPage instantiatePage() {
        return new GalleryPage(mContext);
    }

    @Override
    public int getCount() {
        return mImages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        GalleryPage page = instantiatePage();
        page.setImageVO(mImages.get(position));
        container.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        GalleryPage page = (GalleryPage) object;
        page.clear();
        container.removeView(page);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This works because instantiateItem returns the page view itself.
        return view == object;
    }
}
