/*
 * Fills childapp8 rows from cart maps: the name, the price after ￥ and the count after *. getItem
 * returns the map.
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

/** Rows of SureOrder: the local cart's goods with price and count (name, price, scount). */
public class SureOrderCarListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<HashMap<String, Object>> source;

	public SureOrderCarListAdapter(Context context, ArrayList<HashMap<String, Object>> source) {
		mInflater = LayoutInflater.from(context);
		// A null list is replaced by an empty one, so getCount and getView never see null; that
		// empty list is not shared with the caller.
		this.source = source == null ? new ArrayList<HashMap<String, Object>>() : source;
	}

	public int getCount() {
		return source.size();
	}

	public Object getItem(int position) {
		return source.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.childapp8, null);
		}
		// Example: name Book, price 12 and scount 2 show Book, ￥12 and *2.
		HashMap<String, Object> item = source.get(position);
		((TextView) convertView.findViewById(R.id.childname)).setText(item.get("name").toString());
		((TextView) convertView.findViewById(R.id.childname3)).setText("￥" + item.get("price").toString());
		((TextView) convertView.findViewById(R.id.childname2)).setText("*" + item.get("scount").toString());
		return convertView;
	}
}
