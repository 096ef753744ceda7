/*
 * Binds schedule entries, each a map with title and detail, to rows that alternate between two
 * layouts by position. A new row is inflated on every call, so the layout always matches the
 * position even when the list view offers a recycled row of the other layout.
 */
package com.zenretec.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenretec.ksb.R;

import java.util.ArrayList;
import java.util.HashMap;

public class RiChengListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<HashMap<String,Object>> source;
	private Bitmap mIcon1;
	private Bitmap mIcon2;
	private int mItemIndex = 0;
	private Context mcontext;

	public void setSelectItem(int index) {
		mItemIndex = index;
	}


	public RiChengListAdapter(Context context, ArrayList<HashMap<String,Object>> source) {
		mInflater = LayoutInflater.from(context);
		mcontext=context;	
		this.source=source;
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

	static class ViewHolder {
		TextView title;
		TextView detail;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		try {
			// Even positions use the first layout and odd ones the second, e.g. position 3 gives 1
			// and so the second layout.
			int type=position%2;
			if(type==0)
				convertView = mInflater.inflate(R.layout.rclistitem_1, null);
			else
				convertView = mInflater.inflate(R.layout.rclistitem_2, null);
			holder = (ViewHolder) convertView.getTag();
			if (holder == null) {
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.item_title);
				// The detail text goes into the view with id item_btime.
				holder.detail = ((TextView)convertView.findViewById(R.id.item_btime));
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.title.setText(source.get(position).get("title").toString());
			holder.detail.setText(source.get(position).get("detail").toString());	
			
			convertView.setTag(holder);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return convertView;
	}

}
