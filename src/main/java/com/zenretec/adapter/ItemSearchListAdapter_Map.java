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
 * Rows of a keyword search over maps: the "title" value of each map.
 */
public class ItemSearchListAdapter_Map extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<HashMap<String, Object>> source;

	public ItemSearchListAdapter_Map(Context context, ArrayList<HashMap<String, Object>> source) {
		mInflater = LayoutInflater.from(context);
		this.source = source;
	}

	public int getCount() {
		return source.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.appidslistitem, null);
		}
		TextView itemname = (TextView) convertView.findViewById(R.id.itemname);
		itemname.setText(String.valueOf(source.get(position).get("title")));
		return convertView;
	}
}
