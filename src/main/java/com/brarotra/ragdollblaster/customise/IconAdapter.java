/*
 * Supplies IconItem rows to an Android list view: the view asks for the count and for each
 * position's view, and getView either builds a new IconifiedTextView for that item or refits a
 * recycled one with the item's name and icon.
 */
package com.brarotra.ragdollblaster.customise;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class IconAdapter extends BaseAdapter
{
	private Context context;
	/**
	 * Starts empty, so getCount returns 0 until setItems is called; setItems keeps the given list
	 * reference, not a copy.
	 */
	private List items = new ArrayList();

	public IconAdapter(Context context)
	{
		super();
		this.context = context;
	}

	public void setItems(List items)
	{
		this.items = items;
	}

	public int getCount()
	{
		return this.items.size();
	}

	public Object getItem(int position)
	{
		return this.items.get(position);
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		IconifiedTextView view;
		// A recycled convertView is assumed to be an IconifiedTextView; only its text and icon are
		// reset.
		if (convertView == null)
			view = new IconifiedTextView(this.context, (IconItem) this.items.get(position));
		else
		{
			view = (IconifiedTextView) convertView;
			view.setText(((IconItem) this.items.get(position)).getName());
			view.setIcon(((IconItem) this.items.get(position)).getIcon());
		}
		return view;
	}
}
