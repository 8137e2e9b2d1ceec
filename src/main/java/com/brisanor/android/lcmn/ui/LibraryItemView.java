/*
 * Builds a library grid cell entirely in code, with every part sized to the cell width from
 * resources. configure binds a publication and clears the cover and progress.
 * updateViewsVisibility then shows the bar only for the downloading and unpacking states. As a
 * download observer, the cell turns fractional progress into a 0–100 bar value and refreshes
 * visibility only for state changes of its own publication.
 */
package com.brisanor.android.lcmn.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brisanor.android.lcmn.R;
import com.brisanor.android.lcmn.models.PublicationDownloader;
import com.brisanor.android.lcmn.models.database.Publication;
import com.brisanor.android.lcmn.models.database.PublicationDownloadState;

/**
 * A cell of the library grid: the publication's cover (over its placeholder), a highlight
 * overlay, its title and the progress of its download.
 */
public class LibraryItemView extends LinearLayout implements PublicationDownloader.DownloadObserver {

    private final ImageView placeholderImage;
    private final ImageView coverImageView;
    private final View coverHighlightOverlay;
    private final TextView actionTitleText;
    private final ProgressBar progressBar;
    /**
     * The downloader is only stored and returned here; nothing in this view calls it.
     */
    private PublicationDownloader publicationDownloader;
    private Publication publication;

    public LibraryItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        Resources resources = context.getResources();
        int width = resources.getDimensionPixelSize(R.dimen.library_item_width);
        // Large layouts take their cover height from library_item_image_height, others from
        // library_item_height. updateLayout makes the same choice from its flag.
        int height = resources.getDimensionPixelSize(resources.getBoolean(R.bool.is_large_layout) ? R.dimen.library_item_image_height : R.dimen.library_item_height);

        FrameLayout cover = new FrameLayout(context);
        placeholderImage = new ImageView(context);
        coverImageView = new ImageView(context);
        coverHighlightOverlay = new View(context);
        coverHighlightOverlay.setBackgroundColor(Color.TRANSPARENT);
        coverHighlightOverlay.setLongClickable(true);
        // Placeholder and cover share size and bottom-centre gravity, so the cover draws exactly
        // over the placeholder. The overlay, added last, lies on top and fills the frame.
        cover.addView(placeholderImage, new FrameLayout.LayoutParams(width, height, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        cover.addView(coverImageView, new FrameLayout.LayoutParams(width, height, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        cover.addView(coverHighlightOverlay, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(cover, new LayoutParams(width, height));

        actionTitleText = new TextView(context);
        actionTitleText.setTextColor(Color.BLACK);
        actionTitleText.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(actionTitleText, new LayoutParams(width, LayoutParams.WRAP_CONTENT));

        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // A maximum of 100 matches onDownloadProgress, which scales the fraction to percent:
        // progress 0.425 gives Math.round(42.5), so 43.
        progressBar.setMax(100);
        addView(progressBar, new LayoutParams(width, LayoutParams.WRAP_CONTENT));
    }

    public View getCoverHighlightOverlay() {
        return coverHighlightOverlay;
    }

    public ImageView getPlaceholderImage() {
        return placeholderImage;
    }

    public ImageView getCoverImageView() {
        return coverImageView;
    }

    public TextView getActionTitleText() {
        return actionTitleText;
    }

    public PublicationDownloader getPublicationDownloader() {
        return publicationDownloader;
    }

    public void setPublicationDownloader(PublicationDownloader publicationDownloader) {
        this.publicationDownloader = publicationDownloader;
    }

    public void configure(Publication publication) {
        this.publication = publication;
        // Clearing the drawable and progress keeps a reused cell from showing the previous
        // publication's cover or bar value. Visibility is left to updateViewsVisibility.
        coverImageView.setImageDrawable(null);
        progressBar.setProgress(0);
    }

    /** The progress bar shows while the issue downloads or unpacks. */
    public void updateViewsVisibility() {
        // With no publication bound, the state counts as NONE and the bar is hidden. INVISIBLE
        // keeps the bar's space, so the cell height does not change.
        PublicationDownloadState state = publication != null ? publication.getDownloadStateEnum() : PublicationDownloadState.NONE;
        boolean running = state == PublicationDownloadState.DOWNLOADING || state == PublicationDownloadState.UNPACKING;
        progressBar.setVisibility(running ? VISIBLE : INVISIBLE);
    }

    /**
     * Sizes the image view to the bitmap's proportions within the cell: as wide as the cell,
     * lower when the cell's height would be exceeded.
     */
    public void updateLayout(Bitmap bitmap, ImageView imageView, boolean isLargeLayout) {
        Resources resources = getResources();
        int cellWidth = resources.getDimensionPixelSize(R.dimen.library_item_width);
        int cellHeight = resources.getDimensionPixelSize(isLargeLayout ? R.dimen.library_item_image_height : R.dimen.library_item_height);
        int width = cellWidth;
        // The float cast keeps integer division from truncating. With a 200×300 cell and a 400×800
        // bitmap, the height is 400, which is over 300, so the width becomes round(300·400/800) =
        // 150 and the height 300. A 400×300 bitmap gives 200×150.
        int height = Math.round((float) cellWidth * bitmap.getHeight() / bitmap.getWidth());
        if (height > cellHeight) {
            width = Math.round((float) cellHeight * bitmap.getWidth() / bitmap.getHeight());
            height = cellHeight;
        }
        // The cast needs FrameLayout params, which the two images the constructor puts into the
        // cover frame have.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageView.getLayoutParams();
        params.width = width;
        params.height = height;
        imageView.setLayoutParams(params);
    }

    @Override
    public void onDownloadProgress(Publication publication, float progress) {
        progressBar.setProgress(Math.round(progress * 100));
    }

    @Override
    public void onDownloadStateChanged(Publication publication) {
        // Comparing by identity ignores state events about any other Publication object, even one
        // with the same data.
        if (publication == this.publication) {
            updateViewsVisibility();
        }
    }
}
