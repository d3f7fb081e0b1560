// Stand-in for the list-view animations library: an adapter that wraps another and passes
// everything on to it, so that the wrapped adapter's data changes reach the list.
package com.haarman.listviewanimations;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

public abstract class BaseAdapterDecorator extends BaseAdapter {
	protected final BaseAdapter decoratedBaseAdapter;
	protected ListView listView;

	protected BaseAdapterDecorator(BaseAdapter decoratedBaseAdapter) {
		this.decoratedBaseAdapter = decoratedBaseAdapter;
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	@Override
	public int getCount() {
		return decoratedBaseAdapter.getCount();
	}

	@Override
	public Object getItem(int position) {
		return decoratedBaseAdapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return decoratedBaseAdapter.getItemId(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return decoratedBaseAdapter.getView(position, convertView, parent);
	}

	@Override
	public boolean hasStableIds() {
		return decoratedBaseAdapter.hasStableIds();
	}

	@Override
	public int getViewTypeCount() {
		return decoratedBaseAdapter.getViewTypeCount();
	}

	@Override
	public int getItemViewType(int position) {
		return decoratedBaseAdapter.getItemViewType(position);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return decoratedBaseAdapter.areAllItemsEnabled();
	}

	@Override
	public boolean isEnabled(int position) {
		return decoratedBaseAdapter.isEnabled(position);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		decoratedBaseAdapter.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		decoratedBaseAdapter.unregisterDataSetObserver(observer);
	}

	@Override
	public void notifyDataSetChanged() {
		decoratedBaseAdapter.notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetInvalidated() {
		decoratedBaseAdapter.notifyDataSetInvalidated();
	}
}
