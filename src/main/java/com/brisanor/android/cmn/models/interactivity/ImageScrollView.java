/*
 * A scroll view, extending ScalableScrollView, that hosts one ImageScrollContentView sized from a
 * ScrollViewVO. configure() creates or resizes that child and sets overscroll and overfling
 * distances from the bounces flag. A direction bitmask from setScrollDirection gates touch-down
 * acceptance, drag deltas and the canScroll queries. Each scroll change passes the visible
 * rectangle, in content coordinates, to the content view. Taps are posted on the default EventBus.
 */
package com.brisanor.android.cmn.models.interactivity;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.brisanor.android.cmn.events.PageDoubleTapEvent;
import com.brisanor.android.cmn.events.PageSingleTapEvent;
import com.brisanor.android.cmn.ui.interactivity.ImageScrollContentView;
import com.brisanor.android.cmn.view.ScalableScrollView;

import de.greenrobot.event.EventBus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageScrollView extends ScalableScrollView {

    private static final Logger logger = LoggerFactory.getLogger(ImageScrollView.class);

    /**
     * Bit flags combined with OR; 3 (HORIZONTAL | VERTICAL) enables both axes.
     */
    public static final int SCROLL_DIRECTION_NONE = 0;
    public static final int SCROLL_DIRECTION_HORIZONTAL = 1;
    public static final int SCROLL_DIRECTION_VERTICAL = 1 << 1;

    private int mScrollDirection = SCROLL_DIRECTION_NONE;

    protected ScrollViewVO mDataVO;

    protected ImageScrollContentView mContentView;

    protected Rect mContentRect;

    /**
     * Set whenever the content child gets new layout params, and reset by clear().
     */
    private boolean mNeedLayoutContentHolder = false;

    public ImageScrollView(Context context) {
        super(context);
        mContentRect = new Rect();
    }

    public void setScrollDirection(int value) {
        mScrollDirection = value;
    }

    @Override
    protected void init() {
        TAG = "ImageScrollView";

        super.init();
    }

    /**
     * The content child stays attached after clearing and is reused by the next configure().
     */
    public void clear() {
        if (mContentView != null) {
            mContentView.clear();
        }
        reset();
        this.mDataVO = null;
        mNeedLayoutContentHolder = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (DEBUG) {
            logger.info("On touch event");
        }

        // Touch handling is delegated entirely to the inherited gesture detector, and its result
        // is returned unchanged.
        return mGestureDetector.onTouchEvent(event);
    }

    public void configure(Object data) {
        // Any other argument, including null, is ignored and leaves the current content and
        // distances as they were.
        if (data instanceof ScrollViewVO) {
            mDataVO = (ScrollViewVO) data;
            createContentImageView();
            mContentView.configure(mDataVO);

            final ViewConfiguration configuration = ViewConfiguration.get(getContext());
            // With bounces false, both distances are 0, so overScrollBy in performScroll stops
            // drags exactly at the content edges.
            mOverscrollDistance = (mDataVO.bounces) ? configuration.getScaledOverscrollDistance() : 0;
            mOverflingDistance = (mDataVO.bounces) ? configuration.getScaledOverflingDistance() : 0;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (mContentView != null) {
            // The child sits at the origin at its measured size; scrolling moves the viewport, not
            // the child.
            mContentView.layout(0, 0, mContentView.getMeasuredWidth(), mContentView.getMeasuredHeight());
        }
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // Requires the vertical bit: a mask of 1 gives 1 & 2 = 0, so the result is false for every
        // direction.
        if ((mScrollDirection & SCROLL_DIRECTION_VERTICAL) != SCROLL_DIRECTION_VERTICAL) {
            return false;
        }

        // Content that overflows by less than the touch slop counts as not scrollable.
        if (getScrollRangeY() < mTouchSlop) {
            return false;
        }

        if (direction == 0) {
            return false;
        }

        int scrollRange = getScrollRangeY();
        // Downward scrolling is allowed while the view is more than mCloseEnough from the bottom;
        // e.g. range 500, mCloseEnough 2, scrollY 497 gives 3 > 2, so true, while scrollY 499
        // gives false.
        if (Math.abs(scrollRange - getScrollY()) > mCloseEnough) {

            if (direction > 0) {
                return true;
            }
        }

        // Upward scrolling is allowed once scrollY is more than mCloseEnough away from the top.
        if ((Math.abs(getScrollY()) > mCloseEnough) && direction < 0) {
            return true;
        }

        return false;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        if ((mScrollDirection & SCROLL_DIRECTION_HORIZONTAL) != SCROLL_DIRECTION_HORIZONTAL) {
            return false;
        }

        if (getScrollRangeX() < mTouchSlop) {
            return false;
        }

        if (direction == 0) {
            return false;
        }

        // Edge checks for horizontal scrolling are left to the superclass.
        return super.canScrollHorizontally(direction);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // Viewport shifted by the new offset: for example, a 400x300 view scrolled to (50,120)
        // gives (50,120)-(450,420).
        mContentRect.set(0, 0, getWidth(), getHeight());
        mContentRect.offset(l, t);

        if (mContentView != null) {
            mContentView.computeVisibleContent(mContentRect);
        }
    }

    @Override
    protected boolean performDown(MotionEvent e) {
        // The down event is accepted only when at least one axis is enabled.
        boolean handled = (mScrollDirection != SCROLL_DIRECTION_NONE);

        return handled;
    }

    @Override
    protected boolean performScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Fractional gesture distances are rounded to whole pixels.
        int deltaX = Math.round(distanceX);
        int deltaY = Math.round(distanceY);

        // scroll state 0: not scrolling
        if ((mScrollState == 0) && mScrollDirection == SCROLL_DIRECTION_NONE) {
            return false;
        }

        // Reaching here with no axis enabled means a drag is already under way; both deltas are
        // then zeroed below, so nothing moves.
        int scrollX = getScrollX();
        int scrollY = getScrollY();

        // scroll state 1: dragging
        setScrollState(1);

        deltaX = ((mScrollDirection & SCROLL_DIRECTION_HORIZONTAL) != SCROLL_DIRECTION_HORIZONTAL) ? 0 : deltaX;
        deltaY = ((mScrollDirection & SCROLL_DIRECTION_VERTICAL) != SCROLL_DIRECTION_VERTICAL) ? 0 : deltaY;
        // Uses the same overscroll distance for both axes; the final true marks this as a
        // touch-driven scroll.
        overScrollBy(deltaX, deltaY, scrollX, scrollY, getScrollRangeX(), getScrollRangeY(), mOverscrollDistance, mOverscrollDistance, true);

        return true;
    }

    @Override
    protected boolean performSingleTap(MotionEvent e) {
        // Posting the single tap event into the event bus!
        EventBus.getDefault().post(new PageSingleTapEvent(e, this));
        // Returning true consumes the tap, whether or not anything receives the event.
        return true;
    }

    @Override
    protected boolean performDoubleTap(MotionEvent e) {
        // Posting the double tap event into the event bus!
        EventBus.getDefault().post(new PageDoubleTapEvent(e, this));
        return true;
    }

    protected void createContentImageView() {

        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(mDataVO.contentSizeVO.width, mDataVO.contentSizeVO.height);
        // The child is created and added only once; later configure() calls only replace its
        // layout params.
        if (mContentView == null) {
            mContentView = new ImageScrollContentView(getContext());
            addView(mContentView, frameLayoutParams);
        } else {
            mContentView.setLayoutParams(frameLayoutParams);
        }

        mNeedLayoutContentHolder = true;
        // Requests a new layout so that onLayout places the child at its new size.
        requestLayout();
    }

}
