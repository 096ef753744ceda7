/*
 * Fills newslistitem rows from news maps: title, a content line, and the creation time passed
 * through LmqTools.convert2. getCount treats a null list as empty, so the adapter can be set
 * before data arrives.
 */
package com.zenretec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenretec.ksb.R;
import com.zenretec.tool.LmqTools;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * News rows: title, short title (else description) and date. The list may be null (no rows yet).
 */
public class NewsListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<HashMap<String, Object>> source;

	public NewsListAdapter(Context context, ArrayList<HashMap<String, Object>> data) {
		mInflater = LayoutInflater.from(context);
		source = data;
	}

	public int getCount() {
		// Returning 0 for null means the list never calls getView, which would dereference source.
		return source == null ? 0 : source.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.newslistitem, null);
		}
		HashMap<String, Object> data = source.get(position);
		// A missing short title counts as empty, so the description is used instead; description,
		// title and createdon must still be present.
		String content = data.get("shorttitle") == null ? "" : data.get("shorttitle").toString();
		if (content.length() == 0) {
			content = data.get("description").toString();
		}
		((TextView) convertView.findViewById(R.id.item_title)).setText(data.get("title").toString());
		((TextView) convertView.findViewById(R.id.item_content)).setText(content);
		((TextView) convertView.findViewById(R.id.item_time)).setText(LmqTools.convert2(data.get("createdon").toString()));
		return convertView;
	}
}
