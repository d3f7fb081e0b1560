/*
 * Shows a list of strings in a list view, one plain text row per string. getView builds every row
 * from scratch: a full-width TextView of fixed height, sized from 35.0F through
 * ContextUtils.dip2px, with black text centred vertically and filled from the string at that
 * position.
 */
package net.quatenex.taxiclient2.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.quatenex.taxiclient2.util.ContextUtils;

public class BaseTextAdapter extends BaseAdapter
{
	private final Context context;
	private final List<String> contents;
	
	public BaseTextAdapter(Context context, List<String> contents)
	{
		this.context = context;
		this.contents = contents;
	}

	@Override
	public int getCount()
	{
		return this.contents.size();
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// convertView is never reused, so each call makes a new TextView.
		TextView v = new TextView(context);
		v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, ContextUtils.dip2px(35.0F, context)));
		v.setGravity(Gravity.CENTER_VERTICAL);
		v.setTextColor(Color.BLACK);
		v.setText(this.contents.get(position));
		
		return v;
	}

}
