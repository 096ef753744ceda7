/*
 * Binds favourite entries, each a map with title, description, createdon and isselected, to rows
 * that can show a selection box. The mode is fixed by isEdit at construction; in edit mode the
 * box's background reflects isselected and tapping it calls the owning screen's onItemClick with
 * the row position, leaving any state change and refresh to that screen.
 */
package com.zenretec.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenretec.ksb.R;
import com.zenretec.tool.LmqTools;
import com.zenretec.ui.NewsShoucang;

import java.util.ArrayList;
import java.util.HashMap;

public class NewsShoucangListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<HashMap<String, Object>> source;
	/**
	 * Typed as the owning screen rather than a plain Context because the check box click calls
	 * back into it.
	 */
	private NewsShoucang mcontext;
	private boolean isEdit=false;

	public NewsShoucangListAdapter(NewsShoucang context, ArrayList<HashMap<String, Object>> data,boolean isedit) {
		mInflater = LayoutInflater.from(context);
		source = data;
		this.isEdit=isedit;
		mcontext = context;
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

	static class ViewHolder {
		TextView itemName;
		TextView itemContent;
		TextView itemTime;
		TextView itemCount;
		TextView itemcheck;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.shoucanglistitem, null);
			holder = new ViewHolder();
			holder.itemContent = (TextView) convertView.findViewById(R.id.item_content);
			holder.itemcheck = (TextView) convertView.findViewById(R.id.item_checkbox);
			holder.itemName = (TextView) convertView.findViewById(R.id.item_title);
			holder.itemTime = (TextView) convertView.findViewById(R.id.item_time);
			holder.itemCount = (TextView) convertView.findViewById(R.id.item_count);
			// The holder is tagged once at inflation, so recycled rows skip the view lookups.
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

			final int index = position;
			holder.itemName.setText(source.get(position).get("title").toString());
			String contentstr = source.get(position).get("description").toString();
			holder.itemContent.setText(contentstr);
			holder.itemTime.setText(LmqTools.convert2(source.get(position).get("createdon").toString()));
			// Cleared on every bind so a recycled row never keeps a count.
			holder.itemCount.setText("");

			if (isEdit) {
				holder.itemcheck.setVisibility(View.VISIBLE);
				// The value is parsed as an integer: "0" means unselected and any other integer
				// selected, e.g. "1" draws the selected background; a non-numeric value throws out
				// of getView since nothing here catches it.
				boolean isselected = Integer.valueOf(source.get(index).get("isselected").toString()) == 0 ? false:true ;
				if (isselected) {
					holder.itemcheck.setBackgroundResource(R.drawable.chooseservice_item_selected);
				} else {
					holder.itemcheck.setBackgroundResource(R.drawable.chooseservice_item_nomal);
				}
				holder.itemcheck.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mcontext.onItemClick(index);
					}
				});
			}else {
				// Hidden outside edit mode, and no click listener is set then.
				holder.itemcheck.setVisibility(View.GONE);
			}

		return convertView;
	}

}
