/*
 * Binds a list of strings to rows of the aboutlistitem layout, each row showing one string as its
 * title with the second text line cleared. About passes its five menu labels here. getItem and
 * getItemId both return the position, not the string.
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

import java.util.ArrayList;

public class AboutListAdapter extends BaseAdapter {
	public ArrayList<String> source;
	private LayoutInflater mInflater;
	private Context mcontext;
	private ListView listView;

	private int mItemIndex = 0;
	private Bitmap mIcon1, mIcon2;

	public AboutListAdapter(Context mcontext, ArrayList<String> source) {
		mInflater = LayoutInflater.from(mcontext);
		this.mcontext = mcontext;
		this.listView = listView;

		this.source = source;

	}

	public void setSelectItem(int ItemIndex) {
		this.mItemIndex = ItemIndex;
	}

	/**
	 * Swaps in a new list and notifies the view so the rows are rebuilt from it.
	 */
	public void refreshImageData(ArrayList<String> source) {
		this.source = source;
		notifyDataSetChanged();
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

	static class ViewHolder {
		public TextView itemname,itemname_child;
	}

	/**
	 * Each call inflates a fresh row instead of reusing convertView, so the holder is built for
	 * that new view and stored as its tag at the end.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		try {
			convertView = mInflater.inflate(R.layout.aboutlistitem, null);
			holder = (ViewHolder) convertView.getTag();
			if (holder == null) {
				holder = new ViewHolder();

				holder.itemname = (TextView) convertView.findViewById(R.id.itemname);
				holder.itemname_child = (TextView) convertView.findViewById(R.id.itemname_child);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.itemname.setText(source.get(position));
			// The child line is always cleared, so a row shows only its label.
			holder.itemname_child.setText("");
			convertView.setTag(holder);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;

	}

}
