/*
 * Lifts a child view out of its own parent into this overlay and animates its frame from where it
 * sat on screen to filling the overlay, then back again. zoomIn builds a Zoomer that records the
 * view's parent, child index, layout params and on-screen rect, moves the view here and runs four
 * parallel int animators on left, top, width and height; zoomOut runs the reverse and putOriginal
 * reinserts the view. The Zoomer is handed to the view through IZoom.setZoomer and also held in
 * mCurrentZoomer, while mAnimatorSet holds whichever animation has started, so the next call
 * cancels it first. onLayout keeps each child at its current left and top, which is what lets the
 * animators place the view.
 */
package com.brisanor.android.cmn.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

public class ZoomManager extends FrameLayout implements ViewTreeObserver.OnGlobalLayoutListener {
	/**
	 * Milliseconds, shared by all four animators of every zoom set.
	 */
	private int mAnimationDuration;
	/**
	 * Set only once an animation's start callback has run, and cleared in its end step.
	 */
	private Animator mAnimatorSet;
	private boolean mZoomInProgress;
	/**
	 * Non-null from the zoom-in start callback until putOriginal runs.
	 */
	private Zoomer mCurrentZoomer;

	/**
	 * Implemented by the View being zoomed; zoomIn, zoomOut and putOriginal cast it to View.
	 */
	public static interface IZoom {
		public void setZoomer(Zoomer zoomer);

		public Zoomer getZoomer();

		/**
		 * Only the left animator calls this, with its fraction from 0 to 1.
		 */
		public void onZoomProgress(int zoomType, float progress);

		public void onZoomStart(int zoomType);

		public void onZoomEnd(int zoomType);

		/**
		 * When this returns non-null, its touch listener is set to null as the view goes back to
		 * its parent.
		 */
		public View getToucDelegate();

		public void onResume();

		public void onPause();
	}

	public static final int ZOOM_IN = 1;
	public static final int ZOOM_OUT = 2;

	public boolean isZoomInProgress() {
		return mZoomInProgress;
	}

	/**
	 * Throws NullPointerException when nothing is zoomed, so check isZoomed first.
	 */
	public IZoom getZoomView() {
		return (IZoom) mCurrentZoomer.view;
	}

	/**
	 * Stays false until the zoom-in start callback runs, and turns false again in putOriginal.
	 */
	public boolean isZoomed() {
		return mCurrentZoomer != null;
	}

	public ZoomManager(Context context) {
		super(context);
		init(null, 0);
	}

	public ZoomManager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs, 0);
	}

	public ZoomManager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs, defStyle);
	}

	/**
	 * Puts the zoomed view back at once with no animation, stopping any animation that is still
	 * running.
	 */
	public void clear() {
		if (isZoomed()) {
			zoomOutAnimationEnd(getZoomView());
		}
	}

	@Override
	public void onGlobalLayout() {
		if (mCurrentZoomer == null) {
			return;
		}
		if (mAnimatorSet != null) {
			return;
		}

		// Only a configuration change seen while zoomed sets this flag, and the flag is reset so
		// the work runs once per change.
		if (!mChangeOrientation) {
			return;
		}
		mChangeOrientation = false;

		final View view = mCurrentZoomer.view;
		final ViewGroup parent = mCurrentZoomer.parent;

		// Taken before the view is re-added, because addView with originalLayoutParams replaces
		// the view's params.
		final ViewGroup.LayoutParams lp = view.getLayoutParams();
		final Rect bounds = new Rect(view.getLeft(), view.getTop(),
				view.getRight(), view.getBottom());

		// Temporarily put the view back to recompute its start bounds in the new orientation
		removeView(view);
		// Laying the view out by hand at its old bounds gives getViewGlobalRect a real size and
		// position without waiting for a layout pass.
		parent.addView(view, mCurrentZoomer.originalLayoutIndex,
				mCurrentZoomer.originalLayoutParams);
		view.layout(mCurrentZoomer.originalBounds.left,
				mCurrentZoomer.originalBounds.top,
				mCurrentZoomer.originalBounds.right,
				mCurrentZoomer.originalBounds.bottom);
		getViewGlobalRect(view, mCurrentZoomer.startBounds);

		parent.removeView(view);

		// The overlay has already been measured for the new orientation, so this is the new fill
		// size.
		lp.width = getMeasuredWidth();
		lp.height = getMeasuredHeight();
		// onLayout reads getLeft and getTop, so this keeps the position the view had before it was
		// detached.
		view.setLeft(bounds.left);
		view.setTop(bounds.top);

		addView(view, lp);
	}

	protected boolean mChangeOrientation = false;

	public void zoomIn(final IZoom zoomView) {

		// Cancelling a set also reports its end to its listeners, so a running zoom-in completes
		// its end step and a running zoom-out puts its view back before this zoom begins.
		if (mAnimatorSet != null) {
			mAnimatorSet.cancel();
		}

		final View view = (View) zoomView;

		// Must run while the view is still in its parent, since it reads that parent, the child
		// index and the on-screen rect.
		final Zoomer zoomer = createZoomer(view);
		zoomer.parent.removeView(view);
		addView(view);

		initialViewProperties(view, zoomer);

		AnimatorSet set = new AnimatorSet();
		set.setInterpolator(new DecelerateInterpolator());
		set.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				// Zoom state is committed only when the animation actually starts, not when zoomIn
				// is called.
				zoomInAnimationStart(set, zoomView, zoomer);
			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				zoomInAnimationEnd(zoomView);
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});
		// All four share the duration and the set's interpolator, so the edges move in step.
		set.playTogether(initialZoomInAnimators(view, zoomer));
		set.start();

	}

	protected Zoomer createZoomer(final View view) {
		Rect startBounds = new Rect();
		// Measured in this overlay's coordinates, so the rect can be used directly as a child
		// position here.
		getViewGlobalRect(view, startBounds);
		Zoomer zoomer = new Zoomer();
		// The view is given new params in initialViewProperties, so its own params stay untouched
		// and go back with it, margins, gravity and rules included.
		zoomer.originalLayoutParams = view.getLayoutParams();
		zoomer.originalBounds = new Rect(view.getLeft(), view.getTop(),
				view.getRight(), view.getBottom());
		zoomer.view = view;
		// The cast requires a ViewGroup parent; indexOfChild then fixes where the view goes back.
		zoomer.parent = (ViewGroup) view.getParent();
		zoomer.originalLayoutIndex = zoomer.parent.indexOfChild(view);
		zoomer.startBounds = startBounds;
		return zoomer;
	}

	protected ViewGroup.LayoutParams copyLayoutParams(ViewGroup.LayoutParams layoutParams) {
		return new ViewGroup.LayoutParams(layoutParams);
	}

	protected FrameLayout.LayoutParams copyLayoutParams(
			FrameLayout.LayoutParams layoutParams) {
		// The copy constructor taking ViewGroup.LayoutParams carries only width and height, so
		// gravity is copied by hand and margins are not copied.
		FrameLayout.LayoutParams copy = new FrameLayout.LayoutParams(
				(ViewGroup.LayoutParams) layoutParams);
		copy.gravity = layoutParams.gravity;
		return copy;
	}

	protected void initialViewProperties(View view, final Zoomer zoomer) {
		// Gives the view a fixed size equal to its on-screen rect, so it first appears here
		// exactly where it was.
		LayoutParams lp = new FrameLayout.LayoutParams(
				zoomer.startBounds.width(), zoomer.startBounds.height(),
				Gravity.NO_GRAVITY);
		view.setLayoutParams(lp);
		view.setLeft(zoomer.startBounds.left);
		view.setTop(zoomer.startBounds.top);

		// Lets onGlobalLayout react to an orientation change while zoomed; putOriginal removes the
		// listener.
		view.getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	protected Animator[] initialZoomInAnimators(final View view,
			final Zoomer zoomer) {
		Animator[] animators = new Animator[4];
		int finalLeft = 0;
		int finalTop = 0;
		// Example: start rect (40,120) sized 200x150 in a 1080x1920 overlay animates left 40 to 0,
		// top 120 to 0, width 200 to 1080 and height 150 to 1920.
		int finalWidth = getMeasuredWidth();
		int finalHeight = getMeasuredHeight();
		ValueAnimator left = ValueAnimator.ofInt(zoomer.startBounds.left, finalLeft)
				.setDuration(mAnimationDuration);
		left.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				Integer value = (Integer) animation.getAnimatedValue();
				view.setLeft(value);
				// One progress report per frame is enough because the other animators run on the
				// same fraction.
				if (view instanceof IZoom) {
					((IZoom) view).onZoomProgress(ZoomManager.ZOOM_IN,
							animation.getAnimatedFraction());
				}
				requestLayout();
			}
		});
		ValueAnimator top = ValueAnimator.ofInt(zoomer.startBounds.top, finalTop)
				.setDuration(mAnimationDuration);
		top.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				Integer value = (Integer) animation.getAnimatedValue();
				view.setTop(value);
				requestLayout();
			}
		});
		ValueAnimator width = ValueAnimator.ofInt(zoomer.startBounds.width(),
				finalWidth).setDuration(mAnimationDuration);
		width.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				Integer value = (Integer) animation.getAnimatedValue();
				// Mutates in place the FrameLayout params set in initialViewProperties; the next
				// measure pass, triggered by requestLayout, turns it into the measured width that
				// onLayout uses.
				view.getLayoutParams().width = value;
				requestLayout();
			}
		});
		ValueAnimator height = ValueAnimator.ofInt(zoomer.startBounds.height(),
				finalHeight).setDuration(mAnimationDuration);
		height.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				Integer value = (Integer) animation.getAnimatedValue();
				view.getLayoutParams().height = value;
				requestLayout();
			}
		});
		animators[0] = left;
		animators[1] = top;
		animators[2] = width;
		animators[3] = height;
		return animators;
	}

	public void zoomOut(final IZoom zoomView) {

		if (mAnimatorSet != null) {
			mAnimatorSet.cancel();
		}
		// Cancelling a running zoom-out ends it, and the view is already back in its parent.
		if (zoomView.getZoomer() == null) {
			// A view that was never zoomed, or was already put back, has no Zoomer and needs
			// nothing.
			return;
		}
		final View view = (View) zoomView;
		final Zoomer zoomer = zoomView.getZoomer();

		AnimatorSet set = new AnimatorSet();
		set.setInterpolator(new DecelerateInterpolator());
		set.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				zoomOutAnimationStart(set, zoomView);
			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				zoomOutAnimationEnd(zoomView);
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});
		set.playTogether(initialZoomOutAnimators(view, zoomer));
		set.start();

	}

	protected Animator[] initialZoomOutAnimators(final View view,
			final Zoomer zoomer) {
		Animator[] animators = new Animator[4];

		// Starts from the current frame, not the full overlay size, so a zoom-out begun after a
		// cancelled zoom-in shrinks from wherever that one stopped.
		int left = view.getLeft();
		int top = view.getTop();

		int width = view.getRight() - left;
		int height = view.getBottom() - top;

		// Example: from (0,0) sized 1080x1920 back to startBounds (40,120) sized 200x150.
		int finalLeft = zoomer.startBounds.left;
		int finalTop = zoomer.startBounds.top;
		int finalWidth = zoomer.startBounds.width();
		int finalHeight = zoomer.startBounds.height();

		ValueAnimator leftAnim = ValueAnimator.ofInt(left, finalLeft).setDuration(
				mAnimationDuration);
		leftAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				Integer value = (Integer) animation.getAnimatedValue();
				view.setLeft(value);
				ZoomManager.this.requestLayout();
				if (view instanceof IZoom) {
					((IZoom) view).onZoomProgress(ZoomManager.ZOOM_OUT,
							animation.getAnimatedFraction());
				}
			}
		});

		ValueAnimator topAnim = ValueAnimator.ofInt(top, finalTop).setDuration(
				mAnimationDuration);
		topAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				Integer value = (Integer) animation.getAnimatedValue();
				view.setTop(value);
				ZoomManager.this.requestLayout();
			}
		});

		ValueAnimator widthAnim = ValueAnimator.ofInt(width, finalWidth)
				.setDuration(mAnimationDuration);
		widthAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				Integer value = (Integer) animation.getAnimatedValue();
				view.getLayoutParams().width = value;
				ZoomManager.this.requestLayout();
			}
		});

		ValueAnimator heightAnim = ValueAnimator.ofInt(height, finalHeight)
				.setDuration(mAnimationDuration);
		heightAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				Integer value = (Integer) animation.getAnimatedValue();
				view.getLayoutParams().height = value;
				ZoomManager.this.requestLayout();
			}
		});
		animators[0] = leftAnim;
		animators[1] = topAnim;
		animators[2] = widthAnim;
		animators[3] = heightAnim;
		return animators;
	}

	public void onPause() {
		// Pause and resume reach the view only while it is zoomed.
		if (isZoomed()) {
			getZoomView().onPause();
		}
	}

	public void onResume() {
		if (isZoomed()) {
			getZoomView().onResume();
		}
	}

	protected void init(AttributeSet attrs, int defStyle) {
		// The platform's long animation time.
		mAnimationDuration = getResources().getInteger(
				android.R.integer.config_longAnimTime);
		// The overlay stays hidden while empty; the zoom-in start shows it and the zoom-out end
		// hides it again.
		setVisibility(View.INVISIBLE);
	}

	protected void zoomInAnimationStart(final AnimatorSet set,
			final IZoom zoomView, Zoomer zoomer) {
		mZoomInProgress = true;
		zoomView.onZoomStart(ZOOM_IN);
		// From here zoomOut can find the Zoomer through the view itself.
		zoomView.setZoomer(zoomer);
		mCurrentZoomer = zoomer;
		mAnimatorSet = set;
		// Keeps the orientation family from changing during the animation.
		disallowScreenOrientation();
		setVisibility(View.VISIBLE);
	}

	protected void zoomInAnimationEnd(final IZoom zoomView) {
		mZoomInProgress = false;
		mAnimatorSet = null;
		zoomView.onZoomEnd(ZOOM_IN);
		// Unlocked once zoomed, so the device may rotate while zoomed, which
		// onConfigurationChanged and onGlobalLayout then handle.
		allowScreenOrientation();
	}

	protected void zoomOutAnimationStart(final AnimatorSet set,
			final IZoom zoomView) {
		// The flag is set for zoom-out too, so isZoomInProgress is true during either animation.
		mZoomInProgress = true;
		disallowScreenOrientation();
		zoomView.onZoomStart(ZOOM_OUT);
		mAnimatorSet = set;
	}

	/**
	 * Listeners are stripped before the set is cancelled and dropped, so the cancel cannot call
	 * back into a state that has already been reset, and a running animation stops moving the view.
	 */
	protected void zoomOutAnimationEnd(final IZoom zoomView) {
		mZoomInProgress = false;
		if (mAnimatorSet != null) {
			mAnimatorSet.removeAllListeners();
			mAnimatorSet.cancel();
			mAnimatorSet = null;
		}
		putOriginal(zoomView);
		setVisibility(View.INVISIBLE);
	}

	protected void putOriginal(final IZoom zoomView) {
		Zoomer zoomer = zoomView.getZoomer();
		View view = (View) zoomView;
		final ViewTreeObserver obs = view.getViewTreeObserver();
		// The listener is removed while the view is still attached to this tree, before removeView
		// detaches it.
		if (obs.isAlive()) {
			obs.removeOnGlobalLayoutListener(this);
		}
		removeView(view);
		// Original params go on before addView so the parent lays the view out with its own
		// margins, gravity or rules.
		view.setLayoutParams(zoomer.originalLayoutParams);
		zoomer.parent.addView(view, zoomer.originalLayoutIndex);
		// Clearing the Zoomer makes a later zoomOut on this view return early.
		zoomView.setZoomer(null);
		mCurrentZoomer = null;
		if (zoomView.getToucDelegate() != null) {
			zoomView.getToucDelegate().setOnTouchListener(null);
		}
		zoomView.onZoomEnd(ZOOM_OUT);
		allowScreenOrientation();
	}

	/**
	 * Unlike FrameLayout's gravity placement, each child is kept at its own left and top with its
	 * measured size, which lets setLeft and setTop from the animators and onGlobalLayout hold
	 * across layout passes.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		final int count = getChildCount();

		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				int width = child.getMeasuredWidth();
				int height = child.getMeasuredHeight();
				int cleft = child.getLeft();
				int ctop = child.getTop();
				child.layout(cleft, ctop, cleft + width, ctop + height);
			}
		}
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only flags the change; the work waits for the next global layout, when the overlay has
		// its new measured size.
		if (mCurrentZoomer != null) {
			mChangeOrientation = true;
		}
	}

	/**
	 * Maps the view's own rect up through every View ancestor, applying each transform matrix,
	 * position and parent scroll, then takes off this overlay's own offset in the tree, so the
	 * result is in this overlay's coordinates. The 0.5f rounds to the nearest pixel, for example
	 * 10.6 becomes 11. A view with zero or negative width or height leaves globalRect unchanged,
	 * which is all zeros for a fresh Rect.
	 */
	protected void getViewGlobalRect(final View view, final Rect globalRect) {
		int width = view.getRight() - view.getLeft();
		int height = view.getBottom() - view.getTop();
		if ((width <= 0) || (height <= 0)) {
			return;
		}
		globalRect.set(0, 0, width, height);

		ViewParent parent = view.getParent();
		if ((parent == null) || !(parent instanceof View)) {
			return;
		}

		RectF r = new RectF();
		r.set(globalRect);

		getChildRect(view, (View) parent, r);

		globalRect.set((int) (r.left + 0.5f), (int) (r.top + 0.5f),
				(int) (r.right + 0.5f), (int) (r.bottom + 0.5f));
		RectF overlay = new RectF();
		if (getParent() instanceof View) {
			getChildRect(this, (View) getParent(), overlay);
		}
		globalRect.offset(-(int) (overlay.left + 0.5f), -(int) (overlay.top + 0.5f));
	}

	/**
	 * Recurses up the tree, each step mapping through the child's transform matrix and adding its
	 * left and top minus the parent's scroll, for example left 30 in a parent scrolled by 10 adds
	 * 20, until the next ancestor is not a View.
	 */
	protected void getChildRect(final View child, final View parent,
			RectF rect) {
		Matrix matrix = child.getMatrix();
		matrix.mapRect(rect);
		rect.offset(child.getLeft() - parent.getScrollX(),
				child.getTop() - parent.getScrollY());
		if (parent.getParent() != null) {
			ViewParent ancestor = parent.getParent();
			if ((ancestor != null) && (ancestor instanceof View)) {
				getChildRect(parent, (View) ancestor, rect);
			}
		}
	}

    /**
     * Requires this overlay's Context to be an Activity.
     */
    private void allowScreenOrientation() {
        ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    private void disallowScreenOrientation() {
        // Portrait locks to sensor portrait and anything else to sensor landscape, so the sensor
        // can still flip the screen by 180 degrees but not switch between portrait and landscape.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

	public static class Zoomer {
		public ViewGroup.LayoutParams originalLayoutParams;
		/**
		 * In the old parent's coordinates; onGlobalLayout lays the view out here before measuring
		 * it again.
		 */
		public Rect originalBounds;
		/**
		 * In this overlay's coordinates; where zoom-in starts and zoom-out ends.
		 */
		public Rect startBounds;
		public View view;
		public ViewGroup parent;
		/**
		 * Reused on reinsertion so the order among the view's siblings is restored.
		 */
		public int originalLayoutIndex;

		/**
		 * Drops the rects and the view and parent references but leaves the layout params and the
		 * index as they are.
		 */
		public void clear() {
			originalBounds = null;
			startBounds = null;
			parent = null;
			view = null;
		}
	}
}
