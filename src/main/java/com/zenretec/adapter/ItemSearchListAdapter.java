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
 * Rows of an exam-list keyword search: the title of each item.
 */
public class ItemSearchListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<ExamGroupsItem> source;

	public ItemSearchListAdapter(Context context, ArrayList<ExamGroupsItem> source) {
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
		itemname.setText(source.get(position).getTitle());
		return convertView;
	}
}
