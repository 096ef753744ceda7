/*
 * Lists items to review, each a map with name and iscomment, showing either a reviewed label or a
 * review-now label with an arrow drawable on its right. A new row is inflated on every call rather
 * than reusing convertView, so the holder is built fresh here and then stored as the tag.
 */
package com.zenretec.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenretec.ksb.R;

import java.util.ArrayList;
import java.util.HashMap;

public class PingjiaListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	public ArrayList<HashMap<String,Object>> source;
	private Context mcontext;

	public PingjiaListAdapter(Context context, ArrayList<HashMap<String,Object>> source) {
		mInflater = LayoutInflater.from(context);
		mcontext=context;	
		this.source=source;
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
		TextView item_name;
		TextView item_status;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		try {
			convertView = mInflater.inflate(R.layout.pingjialistitem, null);
			holder = (ViewHolder) convertView.getTag();
			if (holder == null) {
				holder = new ViewHolder();
				holder.item_name = (TextView) convertView.findViewById(R.id.item_name);
				holder.item_status = (TextView) convertView.findViewById(R.id.item_status);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.item_name.setText(source.get(position).get("name").toString());	
				// Boolean.valueOf is true only for the text "true", ignoring case, so any other
				// value, such as "1", shows the review-now state.
				boolean iscomment=Boolean.valueOf(source.get(position).get("iscomment").toString());
				if(iscomment) {
					holder.item_status.setText("已评价");
					holder.item_status.setCompoundDrawables(null, null, null, null);
				}else {
					holder.item_status.setText("立即评价");
					Drawable dr = mcontext.getResources().getDrawable(R.drawable.leftmenu_accessory);
					// setCompoundDrawables needs explicit bounds, so the drawable is sized to its
					// intrinsic width and height before being placed on the right.
					dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());  
					holder.item_status.setCompoundDrawables(null, null, dr, null);
				}
			convertView.setTag(holder);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

}
