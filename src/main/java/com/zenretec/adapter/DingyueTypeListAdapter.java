package com.zenretec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenretec.ksb.R;

import java.util.ArrayList;

/**
 * Grid adapter of the news categories that can be subscribed: one cell per item, showing its title,
 * marked while the item is selected (isselected).
 */
public class DingyueTypeListAdapter extends BaseAdapter
{
	private ArrayList<NewsGroupsItem> source;
	private LayoutInflater mInflater;

	public DingyueTypeListAdapter(Context context, ArrayList<NewsGroupsItem> data)
	{
		mInflater = LayoutInflater.from(context);
		source = data;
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
		name.setText(source.get(position).title);
		name.setSelected(source.get(position).isselected);
		return convertView;
	}
}
