/*
 * Adapts a list of WebSiteModel objects into list rows that each show the model's getWebsiteName.
 * Each getView call inflates a new row, attaches a ViewHolder holding its text view and sets the
 * name; exceptions are printed and the row still returned.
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

import com.zenretec.cityselectforcity.WebSiteModel;
import com.zenretec.ksb.R;

import java.util.List;

public class WebsiteSearchListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Bitmap mIcon1;
	private Bitmap mIcon2;
	private Context mcontext;
	private ListView listView;
	private int mItemIndex = 0;
	
	/**
	 * Public and held by reference; getCount and getView read it on every call, so changes made
	 * through this field are what later calls see.
	 */
	public List<WebSiteModel> source;

	public WebsiteSearchListAdapter(Context context, List<WebSiteModel> data) {
		mInflater = LayoutInflater.from(context);
		this.mcontext = context;
		listView = listView;

		source = data;
	}

	public void setSelectItem(int index) {
		mItemIndex = index;
	}

	@Override
	public int getCount() {
		return source.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		try {
			convertView = mInflater.inflate(
					R.layout.citysearchlistitem, null);

			holder = (ViewHolder) convertView.getTag();
			if (holder == null) {
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.itemname);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// A position outside the list throws IndexOutOfBoundsException, which the catch
			// prints, and the row is returned without its name set.
			holder.title.setText(source.get(position).getWebsiteName());

			convertView.setTag(holder);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Keeps the row's text view; it is stored as the row's tag once the name is set.
	 */
	static class ViewHolder {
		TextView title;
	
	}

}
