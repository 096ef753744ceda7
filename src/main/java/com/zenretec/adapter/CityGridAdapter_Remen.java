/*
 * Uses the same cell layout as the array-based city grid, but reads from a list of CityModel
 * objects whose getCityName value fills each cell. The list is held by reference, not copied, so
 * caller changes to its size change getCount. notifyDataSetChanged from BaseAdapter must be called
 * for the grid to redraw with them.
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

import java.util.ArrayList;

public class CityGridAdapter_Remen extends BaseAdapter
{
	private ArrayList<CityModel> names;
	private int mItemIndex = 0;
	private LayoutInflater mInflater;
	private Bitmap mIcon1;
	private Bitmap mIcon2;
	private Context mcontext;
	private ListView listView;

	public CityGridAdapter_Remen(Context context,ArrayList<CityModel> namelist)
	{
		this.mInflater = LayoutInflater.from(context);
		mcontext = context;
		names=namelist;

	}

	public void setSelectItem(int ItemIndex)
	{
		this.mItemIndex = ItemIndex;
	}

	@Override
	public int getCount()
	{
		return names.size();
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
			convertView = mInflater.inflate(R.layout.citygriditem, null);
			holder = (ViewHolder) convertView.getTag();
			if (holder == null)
			{
				holder = new ViewHolder();
				holder.cityname = (TextView) convertView.findViewById(R.id.cityname);
			} else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			// A null element or a position past the list end throws here. The exception is printed
			// and the unlabelled cell is still returned.
			holder.cityname.setText(names.get(position).getCityName());
			
			convertView.setTag(holder);

		} catch (Exception e)
		{
			
			e.printStackTrace();
		}

		return convertView;
	}

	static class ViewHolder
	{
		TextView cityname;
	}

}
