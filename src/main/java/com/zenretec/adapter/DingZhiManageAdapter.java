/*
 * Shows one dingzhimanageitem row per map with its "title". In edit mode each row also shows edit
 * and delete buttons, which call editDingZhi or cancelDingYue on the owning DingZhiManage with the
 * row position. The edit flag is fixed at construction, so switching modes means building a new
 * adapter. getItem returns the position rather than the map.
 */
package com.zenretec.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.zenretec.dingzhi.DingZhiManage;
import com.zenretec.ksb.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The custom exam services of a site: each row shows its "title"; in edit mode it also shows an edit
 * button and a delete button, which call back the manage screen for that row.
 */
public class DingZhiManageAdapter extends BaseAdapter
{
	private ArrayList<HashMap<String, Object>> source;
	private LayoutInflater mInflater;
	private DingZhiManage activity;
	/**
	 * Read on every bind: true shows both buttons, and false removes them with GONE.
	 */
	private boolean isedit;

	public DingZhiManageAdapter(DingZhiManage activity, ArrayList<HashMap<String, Object>> data, boolean isedit)
	{
		mInflater = LayoutInflater.from(activity);
		this.activity = activity;
		this.isedit = isedit;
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
		// convertView is ignored and a new row is inflated each time, so the listeners set below
		// always belong to this position.
		convertView = mInflater.inflate(R.layout.dingzhimanageitem, null);
		((TextView) convertView.findViewById(R.id.item_title)).setText(source.get(position).get("title").toString());
		Button edit = (Button) convertView.findViewById(R.id.item_edit);
		Button cancel = (Button) convertView.findViewById(R.id.cancel);
		// GONE rather than INVISIBLE, so the hidden buttons also give up the space they would
		// take.
		edit.setVisibility(isedit ? View.VISIBLE : View.GONE);
		cancel.setVisibility(isedit ? View.VISIBLE : View.GONE);
		edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				activity.editDingZhi(position);
			}
		});
		// Listeners are attached even when the buttons are hidden; a GONE view receives no clicks,
		// so both buttons act only in edit mode.
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				activity.cancelDingYue(position);
			}
		});
		return convertView;
	}
}
