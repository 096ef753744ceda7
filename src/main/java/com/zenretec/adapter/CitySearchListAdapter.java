/*
 * Lists CityModel search results, one citysearchlistitem row per entry showing the city name. The
 * source list is kept as passed, with no empty-list substitute, so it must be non-null before the
 * list calls getCount. A caller can reassign or mutate it and then call notifyDataSetChanged to
 * redraw.
 */
package com.zenretec.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenretec.cityselectforcity.CityModel;
import com.zenretec.ksb.R;

import java.util.List;

public class CitySearchListAdapter extends BaseAdapter
{
	/**
	 * Public so owning code can swap in new results; getView reads it on every call, so a
	 * replacement shows on the next redraw.
	 */
	public List<CityModel> source;
	private ListView listView;
	 private Bitmap mIcon1;
	    private Bitmap mIcon2;
	private int mItemIndex = 0;
	private LayoutInflater mInflater;
	private Context mcontext;

	public CitySearchListAdapter(Context context,List<CityModel> data)
	{
		this.mInflater = LayoutInflater.from(context);
		mcontext = context;
		this.listView = listView;
		source = data;
		
	}

	public void setSelectItem(int ItemIndex)
	{
		this.mItemIndex = ItemIndex;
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
		ViewHolder holder;
		
		try
		{
			convertView = mInflater.inflate(R.layout.citysearchlistitem, null);
			holder = (ViewHolder) convertView.getTag();
			if (holder == null)
			{
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.itemname);
			} else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			holder.title.setText(source.get(position).getCityName());
			
			
			convertView.setTag(holder);

		} catch (Exception e)
		{
			
			e.printStackTrace();
		}

		return convertView;
	}

	static class ViewHolder
	{
		TextView title;
	}

}
