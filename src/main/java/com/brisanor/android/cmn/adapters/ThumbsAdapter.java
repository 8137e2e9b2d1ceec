/*
 * Shows page thumbnails in a RecyclerView. Every item is sized from the thumb_width dimension and
 * the aspect ratio given at construction. Its bitmap is then decoded by a BitmapDecodingTask while
 * a progress bar shows. The list passed to refresh backs onBindViewHolder, getItemCount and both
 * position lookups. When RecyclerView recycles a holder, its pending task is cancelled and its
 * bitmap freed, so a reused row does not keep the earlier page's image.
 */
package com.brisanor.android.cmn.adapters;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.brisanor.android.cmn.models.publication.PageVO;
import com.brisanor.android.cmn.utils.BitmapDecodingTask;
import com.brisanor.android.cmn.utils.ThemeUtil;

import java.util.List;

public class ThumbsAdapter extends RecyclerView.Adapter<ThumbsAdapter.ViewHolder> {

    private List<PageVO> mSource;
    /**
     * Thumbnail width divided by height, as used by calculateThumbSize.
     */
    private double mThumbAspectRatio;

    /**
     * Swaps the list and redraws every item; the list must not be null, since getItemCount reads
     * its size.
     */
    public void refresh(List<PageVO> source) {
        mSource = source;
        notifyDataSetChanged();
    }

    public ThumbsAdapter(List<PageVO> source, double thumbAspectRatio) {
        mThumbAspectRatio = thumbAspectRatio;
        refresh(source);
    }

    /**
     * Relies on PageVO equality and returns -1 when the page is not in the list.
     */
    public int getItemPosition(PageVO page) {
        return mSource.indexOf(page);
    }

    public PageVO getItemAtPosition(int position) {
        return mSource.get(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(ThemeUtil.getResourceId(parent.getContext(), "thumb_layout", "layout"), parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PageVO page = mSource.get(position);
        holder.bind(page);
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        holder.recycle();
    }

    @Override
    public int getItemCount() {
        return mSource.size();
    }

    /**
     * A ratio below 1 shrinks the width by the ratio and brings the height back to full size: 200
     * at 0.5 gives 100 by 200. At or above 1 the width stays and the height shrinks: 200 at 2
     * gives 200 by 100.
     */
    private Point calculateThumbSize(int width, int height, double ratio) {
        if (ratio < 1) {
            width *= ratio;
        }
        return new Point(width, (int)(width * (1 / ratio)));
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView mImageView;
        private ProgressBar mProgressBar;
        /**
         * The task of the current bind, kept so recycle can cancel it.
         */
        private BitmapDecodingTask mBitmapDecodingTask;

        public ViewHolder(View itemView) {
            super(itemView);

            mImageView = itemView.findViewById(ThemeUtil.getResourceId(itemView.getContext(), "thumbImageView", "id"));
            mProgressBar = itemView.findViewById(ThemeUtil.getResourceId(itemView.getContext(), "thumbProgressBar", "id"));
        }

        public void bind(PageVO page) {
            // Resolved on each bind from the themed thumb_width dimension, in pixels, truncated to
            // int.
            int aspectedWidth = (int)itemView.getContext().getResources().getDimension(ThemeUtil.getResourceId(itemView.getContext(), "thumb_width", "dimen"));

            // page.thumbVO must be non-null; a null path skips decoding, leaving the item sized
            // but without an image.
            String src = page.thumbVO.getFilePath();
            Point imageSize = calculateThumbSize(aspectedWidth, aspectedWidth, mThumbAspectRatio);
            // The item gets its final size before decoding starts, so the row does not change size
            // when the bitmap arrives.
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            params.width = imageSize.x;
            params.height = imageSize.y;
            itemView.requestLayout();

            if (src != null) {
                mProgressBar.setVisibility(View.VISIBLE);
                Point imageReSize = new Point(imageSize.x, imageSize.y);

                // Both callbacks hide the progress bar; on error the image view is also cleared
                // and its bitmap recycled.
                mBitmapDecodingTask = new BitmapDecodingTask(new BitmapDecodingTask.BitmapDecodingListener() {
                    @Override
                    public void onComplete(Bitmap bitmap) {
                        mProgressBar.setVisibility(View.GONE);
                        mImageView.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onError(Exception ex) {
                        mProgressBar.setVisibility(View.GONE);
                        recycleBitmap(mImageView);
                    }
                }, imageReSize);
                // Decodes from the file path, asking for the item size computed above.
                mBitmapDecodingTask.execute(src);
            }
        }

        public void recycle() {
            recycleBitmap(mImageView);

            // Stops the pending decode for the page this holder showed before it is reused.
            if (mBitmapDecodingTask != null && !mBitmapDecodingTask.isCancelled()) {
                mBitmapDecodingTask.cancel(true);
                mBitmapDecodingTask = null;
            }

            // The progress bar is shown again so the next bind starts in the loading state.
            mProgressBar.setVisibility(View.VISIBLE);
        }

        /**
         * Recycles the Bitmap itself, not just the drawable, so its memory is freed at once; the
         * view is then cleared so it never draws a recycled bitmap.
         */
        private void recycleBitmap(ImageView imageView) {
            Drawable drawable = imageView.getDrawable();
            if (drawable != null && drawable instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                Bitmap thumbBitmap = bitmapDrawable.getBitmap();
                if (thumbBitmap != null) {
                    thumbBitmap.recycle();
                }
            }
            imageView.setImageBitmap(null);
        }
    }
}
