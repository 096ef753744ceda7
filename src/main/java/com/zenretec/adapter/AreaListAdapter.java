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

/**
 * Grid adapter of the areas (provinces): one cell per map, showing its "name"; the selected cell is marked.
 */
public class AreaListAdapter extends BaseAdapter
{
	private ArrayList<HashMap<String, Object>> source;
	private LayoutInflater mInflater;
	private int selection = -1;

	public AreaListAdapter(Context context, ArrayList<HashMap<String, Object>> data)
	{
		mInflater = LayoutInflater.from(context);
		source = data;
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
			convertView = mInflater.inflate(R.layout.citygriditem, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.cityname);
		name.setText(source.get(position).get("name").toString());
		name.setSelected(position == selection);
		return convertView;
	}
}
