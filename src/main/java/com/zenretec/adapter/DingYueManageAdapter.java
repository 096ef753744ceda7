/*
 * Feeds dingyuemanageitem rows, one per map in the list, and sends each row's cancel click back to
 * the owning DingYueManage with that row's position. The list is held by reference, so the screen
 * that changes it must call notifyDataSetChanged for the rows to follow. getItem returns the
 * position.
 */
package com.zenretec.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.zenretec.dingyue.DingYueManage;
import com.zenretec.ksb.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The subscribed categories of a site: each row shows its "title" and a cancel button that asks the
 * manage screen to cancel that row.
 */
public class DingYueManageAdapter extends BaseAdapter
{
	private ArrayList<HashMap<String, Object>> source;
	private LayoutInflater mInflater;
	private DingYueManage activity;

	public DingYueManageAdapter(DingYueManage activity, ArrayList<HashMap<String, Object>> data)
	{
		mInflater = LayoutInflater.from(activity);
		this.activity = activity;
		source = data;
	}

	@Override
	public int getCount()
	{
		return source.size();
	}

	@Override
	public Object getItem(int position)
	{
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// A fresh row is inflated on every call and convertView is ignored, so each row gets its
		// own listener bound to its own position, at the cost of one inflation per bind.
		convertView = mInflater.inflate(R.layout.dingyuemanageitem, null);
		((TextView) convertView.findViewById(R.id.item_title)).setText(source.get(position).get("title").toString());
		((Button) convertView.findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// position is final so the listener captures the row it was made for; the screen
				// maps it back to its list entry.
				activity.cancelDingYue(position);
			}
		});
		return convertView;
	}
}
