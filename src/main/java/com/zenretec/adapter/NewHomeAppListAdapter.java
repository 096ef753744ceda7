/*
 * Fills newhomeapp_item cells from maps, one per list entry, showing the "name" value as text and
 * the "icon" value as a drawable resource id. getItem returns the position.
 */
package com.zenretec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenretec.ksb.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Home tiles: one cell per map, showing "name" under the drawable "icon".
 */
public class NewHomeAppListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<HashMap<String, Object>> source;

	public NewHomeAppListAdapter(Context context, ArrayList<HashMap<String, Object>> source) {
		this.mInflater = LayoutInflater.from(context);
		this.source = source;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Cells are reused when offered, and both title and image are set on each bind. "icon"
			// must be an Integer and "name" must be present, or the bind throws.
			convertView = mInflater.inflate(R.layout.newhomeapp_item, null);
		}
		((TextView) convertView.findViewById(R.id.item_title)).setText(source.get(position).get("name").toString());
		((ImageView) convertView.findViewById(R.id.item_img)).setImageResource((Integer) source.get(position).get("icon"));
		return convertView;
	}
}
