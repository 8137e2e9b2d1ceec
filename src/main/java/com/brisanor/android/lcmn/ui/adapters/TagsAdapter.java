/*
 * Shows tags in a RecyclerView, each as a TextView inflated from a layout looked up by name.
 * refresh diffs the current list against a new one by record id and equals, dispatches the
 * resulting notifications, then adopts the new list. The constructor's first refresh starts from
 * an empty list, so it amounts to inserting every tag. Each bound row shows "#" followed by a
 * string found through the tag's localization key, or the tag's name when no such string exists.
 */
package com.brisanor.android.lcmn.ui.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.brisanor.android.cmn.utils.ResourcesUtil;
import com.brisanor.android.lcmn.models.database.Tag;

import java.util.ArrayList;
import java.util.List;

public class TagsAdapter  extends RecyclerView.Adapter<TagsAdapter.ViewHolder> {

	private List<Tag> mSource = new ArrayList<>();


	//<editor-fold desc="Helpers">

	public TagsAdapter(List<Tag> source) {
		// Diffing against the initial empty list reports every tag as inserted; no observer is
		// attached yet at this point.
		refresh(source);
	}

	/**
	 * The diff is computed and dispatched against the old list before mSource is replaced; source
	 * must be non-null because the diff reads its size.
	 */
	public void refresh(List<Tag> source) {

		DiffUtil.DiffResult result = DiffUtil.calculateDiff(new TagsDiffCallback(mSource, source));
		result.dispatchUpdatesTo(this);

		mSource = source;
	}

	public Tag getItemData(int position) {
		// Returns null only for a null or empty list; an out-of-range position on a non-empty list
		// throws from List.get.
		if (mSource == null || mSource.size() == 0) {
			return null;
		}
		return mSource.get(position);
	}

	/**
	 * Matches by record id, not equals; 0 is returned both when the first tag matches and when no
	 * tag does.
	 */
	public int getItemDataPosition(Tag data) {
		if (mSource == null) {
			return 0;
		}

		for (int i = 0; i < mSource.size(); i++) {
			if (mSource.get(i).getRecordId() == data.getRecordId()) {
				return i;
			}
		}
		return 0;
	}
	//</editor-fold>

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
		// The layout is found by name at runtime; its root view must be a TextView because
		// ViewHolder casts it.
		int resourceId = parent.getContext().getResources().getIdentifier("tag_renderer_layout", "layout", parent.getContext().getPackageName());

		View v = LayoutInflater.from(parent.getContext()).inflate(resourceId, parent, false);
		ViewHolder viewHolder = new ViewHolder(v);

		return viewHolder;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, final int position) {
		holder.bind(mSource.get(position));
	}

	@Override
	public void onViewRecycled(ViewHolder holder) {
		super.onViewRecycled(holder);
		holder.recycle();
	}

	@Override
	public int getItemCount() {
		return mSource.size();
	}

	protected int getDrawableResId(Context context, String name) {
		return ResourcesUtil.getResId(context, name, ResourcesUtil.Type.DRAWABLE);
	}

	protected int getIntegerResId(Context context, String name) {
		return ResourcesUtil.getResId(context, name, ResourcesUtil.Type.INTEGER);
	}

	/**
	 * resId is expected to come from getIntegerResId; the integer resource's value is returned as
	 * is.
	 */
	protected int getBackgroundAlpha(Context context, int resId) {
		return context.getResources().getInteger(resId);
	}


	public class ViewHolder extends RecyclerView.ViewHolder {
		private TextView mTextView;

		public ViewHolder(View v) {
			super(v);

			mTextView = (TextView)v;
		}

		/**
		 * A key such as "new-releases" is looked up as the string resource "new_releases";
		 * getIdentifier gives 0 when none exists, and then, or when the string is empty, the tag's
		 * name is shown.
		 */
		public void bind(Tag tag){
			String localizedText = null;

			if (!TextUtils.isEmpty(tag.getLocalizationKey())) {

				String localizationName = tag.getLocalizationKey().replaceAll("-", "_");
				Context ctx = mTextView.getContext();
				int localizationResourceId = ctx.getResources().getIdentifier(localizationName, "string", ctx.getPackageName());

				if(localizationResourceId > 0){
					localizedText = ctx.getResources().getString(localizationResourceId);
				}

			}

			if (TextUtils.isEmpty(localizedText)) {
				localizedText = tag.getName();
			}

			mTextView.setText("#" + localizedText);
		}

		public void recycle(){

		}
	}


	//<editor-fold desc="Diff Util">

	class TagsDiffCallback extends DiffUtil.Callback{

		private List<Tag> mOldList;
		private List<Tag> mNewList;

		public TagsDiffCallback(List<Tag> oldList, List<Tag> newList) {
			this.mOldList = oldList;
			this.mNewList = newList;
		}

		@Override
		public int getOldListSize() {
			return mOldList.size();
		}

		@Override
		public int getNewListSize() {
			return mNewList.size();
		}

		@Override
		public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
			Tag oldItem = mOldList.get(oldItemPosition);
			Tag newItem = mNewList.get(newItemPosition);
			return oldItem.getRecordId() == newItem.getRecordId();
		}

		@Override
		public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
			Tag oldItem = mOldList.get(oldItemPosition);
			Tag newItem = mNewList.get(newItemPosition);
			return oldItem.equals(newItem);
		}
	}
	//</editor-fold>
}
