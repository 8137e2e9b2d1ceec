/*
 * Backs a list of topics in which each row shows a topic's thumbnail, category and title. Rows are
 * reused through a Holder stored in the view's tag. Every entry in the list must be a TopicVO,
 * because getView casts to it. Thumbnails are decoded from files synchronously inside getView.
 */
package com.brisanor.android.cmn.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brisanor.android.cmn.models.publication.TopicVO;
import com.brisanor.android.cmn.parsers.IEntry;
import com.brisanor.android.cmn.utils.FileUtil;
import com.brisanor.android.cmn.utils.ThemeUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class TopicsAdapter extends BaseAdapter {

    private List<IEntry> mList;
    private Context mContext;
    /**
     * One typeface shared by all instances, applied to each new row's category label.
     */
    private static final Typeface categoryTypeface = Typeface.create("sans-serif", Typeface.NORMAL);
    
    public TopicsAdapter(Context context, List<IEntry> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Without a context nothing can be inflated, so no row is returned.
        if(mContext == null) {
            return null;
        }

        Holder holder;
        // Only fresh rows inflate and look up their child views; recycled rows get the holder back
        // from their tag.
        if(convertView == null) {
        	convertView = View.inflate(mContext, ThemeUtil.getResourceId(mContext, "topic_layout", "layout"), null);
            holder = new Holder();
            holder.image = (ImageView)convertView.findViewById(ThemeUtil.getResourceId(mContext, "topicImageView", "id"));
            holder.category = (TextView)convertView.findViewById(ThemeUtil.getResourceId(mContext, "topicCategoryTextView", "id"));
            holder.category.setTypeface(categoryTypeface);
            holder.title = (TextView)convertView.findViewById(ThemeUtil.getResourceId(mContext, "topicTitleTextView", "id"));
            convertView.setTag(holder);
        } else {
            holder = (Holder)convertView.getTag();
        }

        TopicVO entry = (TopicVO)mList.get(position);

        String src = entry.thumbVO.src;
        if(src.indexOf(".png") == -1 && src.indexOf(".jpg") != -1) {
            src = src.substring(0, src.indexOf(".jpg")) + "@2x.jpg";
        }
        // If the file is missing, the image view is left untouched.
        if(FileUtil.fileExists(src)) {
            InputStream is = FileUtil.getInputStream(src);
            // Full-size decode on the calling thread, with no sampling or target size.
            Bitmap temp = BitmapFactory.decodeStream(is);
            try {
                is.close();
            } catch(IOException e) {}
            holder.image.setImageBitmap(temp);
        }

        holder.category.setText(entry.category);
        holder.title.setText(entry.title);
        return convertView;
    }



	public void clear() {
    }

    public class Holder {
        public ImageView image;
        public TextView category;
        public TextView title;
    }
}
