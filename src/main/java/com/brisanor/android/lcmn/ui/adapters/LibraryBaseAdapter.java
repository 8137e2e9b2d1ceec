/*
 * Supplies publication rows to a list-style view, one LibraryItemView per Publication from the
 * list given to the constructor or setData. getView reuses recycled rows and moves the row's
 * download observer from its previous publication's downloader to the current one. It then fills
 * the title and visibility and starts two Glide loads: a placeholder bitmap scaled to the cover's
 * aspect ratio, and the cover image. Both loads pass their bitmap to the row's updateLayout
 * through listeners. Row ids are the publications' record ids, declared stable by hasStableIds,
 * and PublicationDiffCallback matches two publication lists by the same ids.
 */
package com.brisanor.android.lcmn.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListUpdateCallback;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.brisanor.android.cmn.managers.ApplicationManager;
import com.brisanor.android.lcmn.R;
import com.brisanor.android.lcmn.models.PublicationDownloader;
import com.brisanor.android.lcmn.models.database.Publication;
import com.brisanor.android.lcmn.ui.LibraryItemView;

import java.util.List;

public class LibraryBaseAdapter extends BaseAdapter{
	
	/**
	 * The list is held by reference, not copied, so changes the caller makes to it show through
	 * here; it must be non-null before getCount, getItem or getView run.
	 */
	private List<Publication> mList;
	
	private ListUpdateCallback mListUpdateCallback = new ListUpdateCallback() {
		@Override
		public void onChanged(int position, int count, Object payload) {
		}
		
		@Override
		public void onInserted(int position, int count) {
		}
		
		@Override
		public void onMoved(int fromPosition, int toPosition) {
		}
		
		@Override
		public void onRemoved(int position, int count) {
		}
	};
	
	/**
	 * Only swaps the reference and never calls notifyDataSetChanged, so the caller must notify the
	 * attached view itself.
	 */
	public void setData(List<Publication> list){
		this.mList = list;
	}
	
	Resources res = null;
	/**
	 * Field initializers run before the constructor body, so context is already set when the
	 * constructor reads its resources.
	 */
	final Context context = ApplicationManager.getInstance().getApplicationContext();
	public LibraryBaseAdapter(List<Publication> list) {
		setData(list);
		res = context.getResources();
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
	public long getItemId(int position){
		// Ids come from the server's record id, which stays the same when the publication is
		// modified. This backs hasStableIds.
		return mList.get(position).getRecordId();
	}

	/**
	 * Linear scan comparing identifiers without regard to case; the first match wins and null
	 * means no publication matched.
	 */
	public Publication getPublicationByProductIdentifier(String productIdentifier)
	{
		for(Publication p : mList){
			if(p.getProductIdentifier().equalsIgnoreCase(productIdentifier))
				return p;
		}
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final Publication publication = mList.get(position);
		
		View v = convertView;
		
		// Only newly created rows are registered for a context menu; a recycled row keeps the
		// registration made when it was first built.
		if (v == null) {
			v = new LibraryItemView(context);
			
			Activity activity = ApplicationManager.getInstance().getCurrentActivity();
			activity.registerForContextMenu(((LibraryItemView)v).getCoverHighlightOverlay());
			
		}
		
		final LibraryItemView liv = (LibraryItemView) v;
		
		// A recycled row may still observe the downloader of the publication it showed before;
		// detaching it first keeps that download's progress from updating this row.
		if (liv.getPublicationDownloader() != null) {
			liv.getPublicationDownloader().removeDownloadObserver(liv);
			liv.setPublicationDownloader(null);
		}
		
		PublicationDownloader downloader = publication.getDownloader();
		if (downloader != null) {
			downloader.addDownloadObserver(liv);
			liv.setPublicationDownloader(downloader);
		}
		
		liv.configure(publication);
		liv.getActionTitleText().setText(publication.getName());
		liv.updateViewsVisibility();

		final Resources resources = context.getResources();
		final boolean isLargeLayout = context.getResources().getBoolean(R.bool.is_large_layout);

		final int thumbWidth =  resources.getDimensionPixelSize(R.dimen.library_item_width);
		final int thumbHeight = resources.getDimensionPixelSize(resources.getBoolean(R.bool.is_large_layout) ? R.dimen.library_item_image_height : R.dimen.library_item_height);

		// The placeholder drawable is found by name at runtime; getIdentifier yields 0 if no
		// drawable of that name exists.
		final int placeholderImageResourceId = context.getResources().getIdentifier("placeholder", "drawable", context.getPackageName());
		final Point placeholderSize = calculatePlaceHolderSize(thumbWidth, thumbHeight, publication.getCoverAspectRatio());

		// A recycled row first cancels the placeholder load of its earlier publication.
		if (liv.getPlaceholderImage().getTag() instanceof FutureTarget) {
			Glide.clear((FutureTarget<?>) liv.getPlaceholderImage().getTag());
		}
		// into(width, height) returns a FutureTarget that displays nothing itself, so the listener
		// below puts the scaled bitmap into the placeholder view by hand.
		FutureTarget<Bitmap> placeholderTarget = Glide.with(context)
			.load(placeholderImageResourceId)
			.asBitmap()
			.diskCacheStrategy(DiskCacheStrategy.NONE)
			.listener(new RequestListener<Integer, Bitmap>() {
				@Override
				public boolean onException(Exception e, Integer model, Target<Bitmap> target, boolean isFirstResource) {
					return false;
				}
				@Override
				public boolean onResourceReady(Bitmap resource, Integer model, Target<Bitmap> target, boolean isFirstResource, boolean isFromMemoryCache) {
					// Rescales to the size from calculatePlaceHolderSize so the placeholder has
					// the same proportions as the cover it stands in for.
					Bitmap scaledPlaceholder = Bitmap.createScaledBitmap(resource, placeholderSize.x, placeholderSize.y, true);

					liv.getPlaceholderImage().setImageBitmap(scaledPlaceholder);
					liv.updateLayout(scaledPlaceholder, liv.getPlaceholderImage(), isLargeLayout);
					return false;
				}
			})
			.into(placeholderSize.x, placeholderSize.y);
		// The target is kept in the view's tag so the next bind of this row can clear this load
		// before it finishes.
		liv.getPlaceholderImage().setTag(placeholderTarget);

		// Loading into the cover ImageView lets Glide cancel any earlier request made for that
		// same view when the row is recycled.
		Glide.with(context)
			.load(publication.getCoverImageURL())
			.asBitmap()
			.diskCacheStrategy(DiskCacheStrategy.ALL)
			.listener(new RequestListener<String, Bitmap>() {
				@Override
				public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
					return false;
				}

				@Override
				public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFirstResource,
											   boolean isFromMemoryCache) {

					// Returning false below lets Glide still set the bitmap into the view after
					// updateLayout has run.
					liv.updateLayout(resource, liv.getCoverImageView(), isLargeLayout);

					return false;
				}
			})
			.into(liv.getCoverImageView());
			
		return liv;

	}

	/**
	 * Portrait covers (ratio below 1) shrink the width by the ratio, then the height is width
	 * divided by the ratio; for example width 200 and ratio 0.5 give width 100 and height 200,
	 * while width 200 and ratio 2 give width 200 and height 100.
	 */
	private Point calculatePlaceHolderSize(int thumbWidth, int thumbHeight, double aspectRatio){

		//if height > width
		if(aspectRatio < 1){
			thumbWidth *= aspectRatio;
		}

		return new Point(thumbWidth, (int)(thumbWidth * (1 / aspectRatio)));

	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	/**
	 * Treats two publications as the same row when their record ids match, and as unchanged when
	 * equals holds, so an edited publication shows up as a change rather than as a removal plus an
	 * insertion.
	 */
	class PublicationDiffCallback extends DiffUtil.Callback{

		private List<Publication> mOldList;
		private List<Publication> mNewList;

		public PublicationDiffCallback(List<Publication> oldList, List<Publication> newList){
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
			Publication oldItem = mOldList.get(oldItemPosition);
			Publication newItem = mNewList.get(newItemPosition);
			return oldItem.getRecordId() == newItem.getRecordId();
		}

		@Override
		public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
			Publication oldItem = mOldList.get(oldItemPosition);
			Publication newItem = mNewList.get(newItemPosition);
			return oldItem.equals(newItem);
		}
	}

}
