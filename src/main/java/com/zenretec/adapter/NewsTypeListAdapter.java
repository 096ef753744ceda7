package com.zenretec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenretec.ksb.R;

import java.util.ArrayList;

/**
 * News types: the title of each item, the selected one marked.
 */
public class NewsTypeListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<NewsGroupsItem> source;
	private int selection = -1;

	public NewsTypeListAdapter(Context context, ArrayList<NewsGroupsItem> source) {
		mInflater = LayoutInflater.from(context);
		this.source = source;
	}

	public void setSeclection(int position) {
		selection = position;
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
			convertView = mInflater.inflate(R.layout.examtypelist_item, null);
		}
		TextView itemname = (TextView) convertView.findViewById(R.id.itemname);
		itemname.setText(source.get(position).getTitle());
		itemname.setSelected(position == selection);
		return convertView;
	}
}
