/*
 * Fills rows of homenewslistitem_all with news maps. For each map it shows the title, the short
 * title (or the description when the short title is empty) and the creation time converted by
 * LmqTools.convert2. A tag view appears only when "attr" equals "c". getItem returns the position.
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
 * News rows (the news part of homenewslistitem_all): title, short title or else description, time;
 * the recommend tag for attr "c". Row i shows item i.
 */
public class HomeNewsListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<HashMap<String, Object>> source;

	public HomeNewsListAdapter(Context context, ArrayList<HashMap<String, Object>> source) {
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
			convertView = mInflater.inflate(R.layout.homenewslistitem_all, null);
			// The ad and quick-app sections are hidden only when a row is first inflated; recycled
			// rows come from this adapter and already have them hidden.
			convertView.findViewById(R.id.adlinear).setVisibility(View.GONE);
			convertView.findViewById(R.id.fastapplinear).setVisibility(View.GONE);
		}
		HashMap<String, Object> data = source.get(position);
		((TextView) convertView.findViewById(R.id.item_title)).setText(data.get("title").toString());
		String content = data.get("shorttitle").toString();
		// A missing "shorttitle" or "description" makes toString throw. Example: shorttitle "" and
		// description "Exam notice" shows "Exam notice".
		if (content.length() == 0) content = data.get("description").toString();
		((TextView) convertView.findViewById(R.id.item_content)).setText(content);
		((TextView) convertView.findViewById(R.id.item_time)).setText(LmqTools.convert2(data.get("createdon").toString()));
		// "c".equals tolerates a null or missing attr, which just hides the tag; it is set on
		// every bind so recycled rows do not keep it.
		convertView.findViewById(R.id.home_bm_tj).setVisibility("c".equals(data.get("attr")) ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
