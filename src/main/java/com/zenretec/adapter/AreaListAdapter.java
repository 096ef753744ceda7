/*
 * Binds a list of items to grid cells inflated from citygriditem. getView reads each item's label
 * through getName and its marked state through isSelected, and subclasses replace both to show
 * other item types. By default the label is the map's "name" value, and the mark follows the one
 * position stored by setSeclection. getItem returns the position, not the item.
 */
package com.zenretec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenretec.ksb.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Grid adapter of the areas (provinces): one cell per map, showing its "name"; the selected cell is marked.
 */
public class AreaListAdapter extends BaseAdapter
{
	private List<?> source;
	private LayoutInflater mInflater;
	/**
	 * -1 marks no cell, since no position is negative; setSeclection stores any int unchecked, and
	 * a value past the end simply marks nothing.
	 */
	private int selection = -1;

	public AreaListAdapter(Context context, ArrayList<HashMap<String, Object>> data)
	{
		// The cast only widens the list type, so both constructors share one body.
		this(context, (List<?>) data);
	}

	/** For the same cells over other items (see getName, isSelected). */
	protected AreaListAdapter(Context context, List<?> data)
	{
		mInflater = LayoutInflater.from(context);
		source = data;
	}

	protected String getName(Object item)
	{
		// Throws if the map has no "name" key, because toString is called on the null result.
		return ((HashMap<?, ?>) item).get("name").toString();
	}

	protected boolean isSelected(int position, Object item)
	{
		return position == selection;
	}

	public void setSeclection(int position)
	{
		selection = position;
	}

	@Override
	public int getCount()
	{
		return source.size();
	}

	@Override
	public Object getItem(int position)
	{
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			// A cell is inflated only when the grid offers no recycled view; a recycled cell keeps
			// its old text until the lines below overwrite it.
			convertView = mInflater.inflate(R.layout.citygriditem, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.cityname);
		name.setText(getName(source.get(position)));
		// The selected state is set on every bind, true or false, so a recycled cell never keeps
		// the mark of the row it showed before.
		name.setSelected(isSelected(position, source.get(position)));
		return convertView;
	}
}
