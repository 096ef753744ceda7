/*
 * Adapts an array of "#"-separated strings into grid cells that show only each string's first
 * field. Every getView call inflates a new cell, attaches a ViewHolder to it and sets the text;
 * any exception is printed and the cell still returned.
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

import com.zenretec.ksb.R;

public class WebsiteGridAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Bitmap mIcon1;
	private Bitmap mIcon2;
	private Context mcontext;
	private ListView listView;
	private int mItemIndex = 0;
    /**
     * Entries have the form name#more; getCount is this array's length.
     */
    private String[] names;
	public WebsiteGridAdapter(Context context,String []names
			) {
		mInflater = LayoutInflater.from(context);
		this.mcontext = context;
          
		this.names=names;
		
	}
	public void setSelectItem(int index) {
		mItemIndex = index;
	}

	@Override
	public int getCount() {
		return this.names.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView,
			ViewGroup parent) {
		ViewHolder holder;
		try {
			convertView = mInflater.inflate(
					R.layout.citygriditem,null);

			holder = (ViewHolder)convertView.getTag();
			if (holder == null) {
				holder = new ViewHolder();
				holder.cityname = (TextView) convertView
						.findViewById(R.id.cityname);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
		// For "Alpha#7" ds[0] is "Alpha"; a string with no "#" is shown whole, and a position past
		// the array's end is caught and printed.
		String[] ds=names[position].split("#");
		holder.cityname.setText(ds[0]);
		
		

		convertView.setTag(holder);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Keeps the cell's text view; it is stored as the cell's tag once the text is set.
	 */
	static class ViewHolder {
		TextView cityname;

	}

}
