// Stand-in for the list-view animations library: told which rows have been dismissed.
package com.haarman.listviewanimations.itemmanipulation;

import android.widget.ListView;

public interface OnDismissCallback {
	void onDismiss(ListView listView, int[] reverseSortedPositions);
}
