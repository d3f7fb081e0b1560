/*
 * A slide-to-confirm track. This TextView receives the touches and moves its parent's second child
 * (index 1) by changing that child's left margin, so the child must use RelativeLayout parameters.
 * A gesture counts only if it starts on the draggable view; while dragging, the view follows the
 * finger, clamped inside the track. On release the listener fires if the view's center has passed
 * the start of the last thumb-width of the track. The view always snaps back to margin 0.
 */
package net.quatenex.taxiclient2.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

/**
 * 滑动按钮(拖动)
 * 
 * 
 * 父容器中的第二个子控件为可拖动的控件
 * 
 */
public class SlidingButton extends TextView {
	private OnSlideFinishListener onSlideFinishListener;
	/**
	 * Resolved on the first touch and cached; a later change to the parent's children is not
	 * picked up.
	 */
	private View dragView;

	public SlidingButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SlidingButton(Context context) {
		super(context);
	}

	public SlidingButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Looked up lazily because the parent is only known once this view is attached, not in the
	 * constructor.
	 */
	private View getDragView() {
		if (dragView == null)
			dragView = ((ViewGroup) getParent()).getChildAt(1);
		return dragView;
	}

	private void attemptClaimDrag() {
		ViewParent mParent = getParent();
		if (mParent != null) {
			// Stops the parent, such as a scrolling container, from taking over the following move
			// events of this gesture.
			mParent.requestDisallowInterceptTouchEvent(true);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		View drag = getDragView();

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			Rect rect = new Rect();
			drag.getHitRect(rect);
			// The touch point in this view's coordinates is compared with the drag view's hit
			// rectangle. Returning false for a down outside it means this view gets no further
			// events from that gesture.
			if (rect.contains((int) event.getX(), (int) event.getY())) {
				attemptClaimDrag();
			} else {
				return false;
			}
		}

		if (event.getAction() == MotionEvent.ACTION_UP) {
			// Finishes when the thumb's center reaches the last thumb-width of the track. For
			// example, with a 400-pixel track and an 80-pixel thumb, left 280 gives 280 + 40 = 320
			// >= 320, so it fires; left 270 does not.
			if ((drag.getLeft() + (drag.getWidth() / 2)) >= (getWidth() - drag.getWidth())) {
				if (onSlideFinishListener != null)
					onSlideFinishListener.onSlideFinish();

				android.widget.RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) drag
						.getLayoutParams();
				lp.leftMargin = 0;
				drag.setLayoutParams(lp);
			} else {
				android.widget.RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) drag
						.getLayoutParams();
				lp.leftMargin = 0;
				drag.setLayoutParams(lp);
			}
		} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			android.widget.RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) drag
					.getLayoutParams();
			lp.leftMargin = 0;
			drag.setLayoutParams(lp);
		} else {
			android.widget.RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) drag
					.getLayoutParams();
			int max = getWidth() - drag.getWidth();
			int leftMargin = (int) event.getX() - (drag.getWidth() / 2);
			leftMargin = Math.max(0, leftMargin);
			leftMargin = Math.min(max, leftMargin);
			lp.leftMargin = leftMargin;
			drag.setLayoutParams(lp);
		}

		return true;
	}

	@SuppressWarnings("unused")
	private void animationBack() {
		final TranslateAnimation trans = new TranslateAnimation(
				Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, -dragView.getLeft(),
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
		trans.setDuration(300);
		trans.setInterpolator(new AccelerateInterpolator());
		trans.setInterpolator(new Interpolator() {
			@Override
			public float getInterpolation(float input) {
				return 0;
			}
		});
		trans.setAnimationListener(new SlidingAnimationListener(dragView));

		Log.e("taxiclient", "startA");
		dragView.post(new Runnable() {
			@Override
			public void run() {
				Log.e("taxiclient", "startA1");
				dragView.startAnimation(trans);
			}
		});
	}

	/**
	 * 设置滑动完毕后的回调
	 * 
	 * @param onSlideFinishListener
	 */
	public void setOnSlideFinishListener(OnSlideFinishListener onSlideFinishListener) {
		this.onSlideFinishListener = onSlideFinishListener;
	}

	public interface OnSlideFinishListener {
		void onSlideFinish();
	}

	/**
	 * At the end of an animation it resets the view's left margin to 0 and clears the animation,
	 * so the layout position and the drawn position agree.
	 */
	private static class SlidingAnimationListener implements Animation.AnimationListener {
		private View view;

		public SlidingAnimationListener(View view) {
			this.view = view;
		}

		@Override
		public void onAnimationStart(Animation animation) {
			Log.e("taxiclient", "animation started");
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			rePosition();
			view.clearAnimation();
		}

		private void rePosition() {
			android.widget.RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) view
					.getLayoutParams();
			lp.leftMargin = 0;
			view.setLayoutParams(lp);
		}

	}

}
