/*
 * Lists entries from source in member_search_historylistitem rows, each with a delete control. A
 * click on that control calls onDelete on the OnDeleteListioner given through
 * setOnDeleteListioner, passing the row's position; removing the entry is left to that listener.
 * Any exception while binding is caught and printed.
 */
package com.zenretec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenretec.ksb.R;
import com.zenretec.tool.huadongdelete.OnDeleteListioner;

import java.util.ArrayList;
import java.util.HashMap;

public class Member_Search_History_FragmentListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<HashMap<String, Object>> source;
	private Context mcontext;
	private OnDeleteListioner mOnDeleteListioner;
	public Member_Search_History_FragmentListAdapter(Context context,
			ArrayList<HashMap<String, Object>> list) {
		mInflater = LayoutInflater.from(context);
		source = list;
		mcontext = context;
	}
	/**
	 * Can be set after the adapter is attached: each click reads the field at click time, so a
	 * later listener replaces the earlier one for all rows.
	 */
	public void setOnDeleteListioner(OnDeleteListioner mOnDeleteListioner) {
		this.mOnDeleteListioner = mOnDeleteListioner;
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

	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.member_search_historylistitem, null);
				holder = new ViewHolder();
				holder.itemName = (TextView) convertView
						.findViewById(R.id.itemname);
				holder.delete = (TextView) convertView
						.findViewById(R.id.delete_action);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The position is copied into a final local for the anonymous listener. A fresh
			// listener is set on every bind, so a recycled row reports its current position, not
			// the one it was first built for.
			final int pos = position;
			View.OnClickListener mOnClickListener = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					 if(mOnDeleteListioner!=null){
						 mOnDeleteListioner.onDelete(pos);
					 }
					
				}
			};
			holder.delete.setOnClickListener(mOnClickListener);
			
			// Fall back to the query result when the entry has no name
			String Truename =  source.get(position).get("name").toString();
			// Only an empty string triggers the fallback; a name made of spaces is shown as it is.
			// The result key must then exist, or the exception is caught and the row keeps its old
			// text.
			if(Truename.length()  == 0){
				Truename = source.get(position).get("result").toString();
			}
			holder.itemName.setText(Truename);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;

	}

	static class ViewHolder {
		TextView itemName;
		TextView delete;
	}

}
