/*
 * Binds rows of a search-results Cursor to list items. Each row shows a label with the one-based
 * page number, a thumbnail looked up in the page list given through setPages, and a subtext taken
 * from whichever of the count, snippet or snippet_text columns the cursor carries. newView only
 * inflates the themed row layout, while bindView fills it in. bindView also tags the view with a
 * TextSearchResultVO, so the row's text, page and block id can be read back from the view.
 */
package com.brisanor.android.cmn.adapters;

import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brisanor.android.cmn.models.publication.PageVO;
import com.brisanor.android.cmn.models.publication.ThumbVO;
import com.brisanor.android.cmn.utils.FileUtil;
import com.brisanor.android.cmn.utils.ThemeUtil;

import java.util.Iterator;
import java.util.List;

/**
 * <p>
 * The adapter used to show search results
 * </p>
 */
public class TextSearchAdapter extends CursorAdapter {

	/**
	 * Page models searched by id for thumbnails; while this is null, no row shows a thumbnail.
	 */
	private List<PageVO> pages;

	public void setPages(List<PageVO> pages) {
		this.pages = pages;
	}

	public TextSearchAdapter(Context context, Cursor c) {
		super(context, c);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return inflater.inflate(ThemeUtil.getResourceId(context, "text_search_item_layout", "layout"), parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		TextView pageTextView = (TextView)view.findViewById(context.getResources().getIdentifier("textSearchItemPageTextView", "id", context.getPackageName()));
		TextView subTextTextView = (TextView) view.findViewById(context.getResources().getIdentifier("textSearchItemSubTextTextView", "id", context.getPackageName()));
		ImageView thumbImageView = (ImageView) view.findViewById(context.getResources().getIdentifier("textSearchItemThumbImageView", "id", context.getPackageName()));
		
		String text = cursor.getString(cursor.getColumnIndexOrThrow("text"));
		int page = cursor.getInt(cursor.getColumnIndexOrThrow("page"));
		int textSearchResultPageResourceid = context.getResources().getIdentifier("Reader_Search_ResultPage", "string", context.getPackageName());
		// The cursor's page is zero-based, so a row with page 0 shows the label followed by 1.
		pageTextView.setText(context.getResources().getString(textSearchResultPageResourceid) + " " + String.valueOf(page + 1));
	
		//set Thumbnail; a recycled row drops the thumbnail of its earlier result first
		Glide.clear(thumbImageView);
		// Null when pages is unset or no page has this id; the image view then stays empty after
		// the clear above.
		ThumbVO thumbVO = getThumbVO(page);
		if(thumbVO!=null){

            String thumbnailFilePath = thumbVO.getFilePath();
			// A thumbnail with no file path leaves the view blank; DiskCacheStrategy.NONE keeps
			// Glide from writing its own disk copy of the local file.
			if(thumbnailFilePath != null) {
				Glide.with(context)
						.load(FileUtil.getFileUri(thumbnailFilePath))
						.diskCacheStrategy(DiskCacheStrategy.NONE)
						.into(thumbImageView);
			}
		}
		
		// The subtext columns are tried in the order count, snippet, snippet_text, and the first
		// present one is used; if none is present the subtext is not set here.
		int countColumnIndex = cursor.getColumnIndex("count");
		if (countColumnIndex > -1) {
			subTextTextView.setText(String.valueOf(cursor.getInt(countColumnIndex))+" matches");
		}
		else {
			int snippetColumnIndex =  cursor.getColumnIndex("snippet");
			if(snippetColumnIndex  > -1) {
				// The snippet column holds HTML, so its markup is rendered rather than shown as
				// raw text.
				subTextTextView.setText(Html.fromHtml(cursor.getString(snippetColumnIndex)));
			}
			else {
				int snippetTextColumnIndex =  cursor.getColumnIndex("snippet_text");
				if(snippetTextColumnIndex  > -1) {
					
					String snippet = cursor.getString(snippetTextColumnIndex);
					// Once snippet_text exists these two columns are required;
					// getColumnIndexOrThrow throws if either is missing.
					int snippet_find_offset = cursor.getInt(cursor.getColumnIndexOrThrow("snippet_find_offset"));
					int snippet_find_length = cursor.getInt(cursor.getColumnIndexOrThrow("snippet_find_length"));
					
					Spannable wordtoSpan = new SpannableString(snippet);
					int accentColor = ThemeUtil.getAttribute(context, ThemeUtil.getResourceId(context, "colorAccent", "attr")).data;
					// Colours the match in the theme accent: offset 4 and length 5 colour
					// characters 4 to 8. The range must lie within the snippet, or setSpan throws.
					wordtoSpan.setSpan(new ForegroundColorSpan(accentColor), snippet_find_offset, snippet_find_offset+snippet_find_length,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					subTextTextView.setText(wordtoSpan, TextView.BufferType.SPANNABLE);
				}
			}
		}

		// The _id column, which CursorAdapter itself requires, is passed on as the block id.
		int blockId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
		// The stored cursor is the adapter's own, which sits on this row only while binding;
		// reading it later gives whatever row it has moved to by then.
		TextSearchResultVO vo = new TextSearchAdapter.TextSearchResultVO(text, page, blockId, cursor);
		view.setTag(vo);
	}

	/**
	 * Linear scan matching PageVO.id against the cursor's page; the first match wins, so duplicate
	 * ids resolve to the earliest page.
	 */
	private ThumbVO getThumbVO(int currentPage) {
		if(pages == null){
			  return null;
		}
		for (Iterator<PageVO> iterator = pages.iterator(); iterator.hasNext();) {
			PageVO pageVO = iterator.next();
			if(pageVO.id == currentPage){
				return pageVO.thumbVO;
			}
		}
		return null;
	}

	/**
	 * <p>
	 * A simple POJO holding an individual search result.
	 * </p>
	 */
	public class TextSearchResultVO {
		
		/**
		 * query and position are not set by the constructor; position stays 0 until setPosition is
		 * called.
		 */
		private String query;
		private int position;
		private Cursor cursor;

		public class Result {
			public String text;
			public int page;
			public int block;
			
			public Result(String text, int page, int block) {
				this.text = text;
				this.page = page;
				this.block = block;
			}			
		}

		public Result result;
				
		public void setQuery(String query) {
			this.query = query;
		}
		
		public void setPosition(int position)
		{
			this.position = position;
		}
		public int getItemPosition(){
			return this.position;
		}

		public Cursor getCursor() {
			return cursor;
		}

		/**
		 * Wraps text, page and block in result; query stays null until setQuery.
		 */
		public TextSearchResultVO(String text, int page, int block, Cursor cursor) {
			this.result = new Result(text, page, block);
			this.cursor = cursor;
		}
	}
}
