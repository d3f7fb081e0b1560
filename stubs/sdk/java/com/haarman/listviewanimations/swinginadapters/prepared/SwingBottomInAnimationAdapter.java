// Stand-in for the list-view animations library: rows swing in from the bottom the first time
// they are shown.
package com.haarman.listviewanimations.swinginadapters.prepared;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.haarman.listviewanimations.BaseAdapterDecorator;

public class SwingBottomInAnimationAdapter extends BaseAdapterDecorator {
	private static final long DURATION_MS = 300;
	private int lastShownPosition = -1;

	public SwingBottomInAnimationAdapter(BaseAdapter decoratedBaseAdapter) {
		super(decoratedBaseAdapter);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
		if (listView != null && position > lastShownPosition) {
			lastShownPosition = position;
			row.animate().cancel();
			row.setTranslationY(listView.getHeight() > 0 ? listView.getHeight() : row.getHeight());
			row.setAlpha(0);
			row.animate().translationY(0).alpha(1).setDuration(DURATION_MS).start();
		}
		return row;
	}
}
