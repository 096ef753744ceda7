/*
 * Shows the name field of at most the first two entries of a list of maps, one text row each. The
 * list is shared with the caller, and refreshImageData swaps it and redraws.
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

public class HistorySearchResultListAdapter extends BaseAdapter
{
	public ArrayList<HashMap<String, Object>> source;
	private LayoutInflater mInflater;


	private Context mcontext;

	private int mItemIndex = 0;

	public HistorySearchResultListAdapter(Context context,
			ArrayList<HashMap<String, Object>> data)
	{
		mInflater = LayoutInflater.from(context);
 		mcontext = context;
		// A null list becomes an empty one, so getCount never sees null here.
		if (data != null)
		{
			source = data;
		} else
		{
			source = new ArrayList<HashMap<String, Object>>();
		}

	}

	public void setSelectItem(int Index)
	{

		mItemIndex = Index;

	}

	/**
	 * Stores the list as given, including null, and asks the attached view to rebind.
	 */
	public void refreshImageData(ArrayList<HashMap<String, Object>> msource)
	{
		this.source = msource;
		this.notifyDataSetChanged();

	}

	@Override
	public int getCount()
	{
		// Caps the row count at two: a list of five entries shows only entries 0 and 1.
		if(source.size()<=2)
		{
			return source.size();
		}
		else
		{
		    return 2;
		}
		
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

		try
		{
			// A fresh row is inflated on every call, so the recycled convertView is not reused.
			convertView = mInflater.inflate(R.layout.historysearchlistitem, null);

			ViewHolder holder = (ViewHolder) convertView.getTag();
			if (holder == null)
			{
				holder = new ViewHolder();
				holder.itemname = (TextView) convertView.findViewById(R.id.itemname);
			} 
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
 
			holder.itemname.setText(source.get(position).get("name").toString());
  
			convertView.setTag(holder);

		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return convertView;
	}

	static class ViewHolder
	{
	    TextView itemname;
	 
	}
}
