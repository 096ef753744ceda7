/*
 * Maps each menu entry to a menuitem row holding an image from the entry's "imgid" resource id and
 * a text from its "name". getItem returns the map itself rather than the position, so callers get
 * the entry directly.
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
 * Adapter for the side menu rows of LeftMenu: each row shows the entry's icon (imgid) and name.
 */
public class MenuAdapter extends BaseAdapter {
	private ArrayList<HashMap<String, Object>> source;
	private LayoutInflater mInflater;

	public MenuAdapter(Context mcontext, ArrayList<HashMap<String, Object>> source) {
		mInflater = LayoutInflater.from(mcontext);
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
			convertView = mInflater.inflate(R.layout.menuitem, null);
		}
		// "imgid" must hold an Integer resource id, and a missing key fails on unboxing; "name"
		// goes through String.valueOf and shows "null" when absent.
		HashMap<String, Object> data = source.get(position);
		((ImageView) convertView.findViewById(R.id.menuimg)).setImageResource((Integer) data.get("imgid"));
		((TextView) convertView.findViewById(R.id.menuname)).setText(String.valueOf(data.get("name")));
		return convertView;
	}
}
