// Stand-in for the list-view animations library: collapses a row out of sight and then tells the
// callback its position; the callback removes the item from the data.
package com.haarman.listviewanimations.itemmanipulation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.haarman.listviewanimations.BaseAdapterDecorator;

public class AnimateDismissAdapter<T> extends BaseAdapterDecorator {
	private static final long DURATION_MS = 300;

	public AnimateDismissAdapter(BaseAdapter decoratedBaseAdapter) {
		super(decoratedBaseAdapter);
	}

	public void animateDismiss(final int position, final OnDismissCallback callback) {
		final View row = listView == null ? null
				: listView.getChildAt(position + listView.getHeaderViewsCount() - listView.getFirstVisiblePosition());
		if (row == null || row.getHeight() == 0) {
			callback.onDismiss(listView, new int[] { position });
			return;
		}
		final ViewGroup.LayoutParams params = row.getLayoutParams();
		final int height = params.height;
		ValueAnimator collapse = ValueAnimator.ofInt(row.getHeight(), 1).setDuration(DURATION_MS);
		collapse.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				params.height = (Integer) animation.getAnimatedValue();
				row.setLayoutParams(params);
				row.setAlpha(1 - animation.getAnimatedFraction());
			}
		});
		collapse.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				callback.onDismiss(listView, new int[] { position });
				// Rows are reused, so this one gets its height and look back.
				params.height = height;
				row.setLayoutParams(params);
				row.setAlpha(1);
			}
		});
		collapse.start();
	}
}
