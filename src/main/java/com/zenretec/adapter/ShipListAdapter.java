/*
 * Fills shiplistitem rows from shipping maps: name and price on one line, area and delivery time
 * on another, each behind a fixed label. getItem returns the map itself.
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

/** Rows of ShipList: one shipping way each, with its price, area and delivery time. */
public class ShipListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<HashMap<String, Object>> source;

	public ShipListAdapter(Context context, ArrayList<HashMap<String, Object>> source) {
		mInflater = LayoutInflater.from(context);
		this.source = source;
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
			convertView = mInflater.inflate(R.layout.shiplistitem, null);
		}
		// All four keys must exist, since toString on a missing one throws. Example: name Express
		// and price 10 give "Express   费用:10".
		HashMap<String, Object> ship = source.get(position);
		((TextView) convertView.findViewById(R.id.item_name)).setText(ship.get("name").toString() + "   费用:" + ship.get("price").toString());
		((TextView) convertView.findViewById(R.id.item_info)).setText("范围:" + ship.get("area").toString() + "   货运周期:" + ship.get("date").toString());
		return convertView;
	}
}
