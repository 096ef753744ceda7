/*
 * Shows messages in messagelistitem_delete rows, each with an optional title, the message text,
 * its createdon time and a delete control. The delete flag, true by default and changed through
 * setDelete, decides whether that control is visible on every row. A click on the control is
 * passed to the OnDeleteListioner with the row's position. Binding errors are caught and printed,
 * and the ViewHolder is attached to the row after binding.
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

public class MessageListAdapter_Delete extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<HashMap<String, Object>> source;
	private Context mcontext;
	/**
	 * Applies to all rows at once and takes effect when rows are next bound.
	 */
	private boolean delete = true;
	private OnDeleteListioner mOnDeleteListioner;
	public MessageListAdapter_Delete(Context context,
			ArrayList<HashMap<String, Object>> list) {
		mInflater = LayoutInflater.from(context);
		source = list;
		mcontext = context;
		
	}

	public int getCount() {
		return source.size();
	}
	public void setDelete(boolean delete) {
		this.delete = delete;
	}
	public boolean isDelete() {
		return delete;
	}
	public void setOnDeleteListioner(OnDeleteListioner mOnDeleteListioner) {
		this.mOnDeleteListioner = mOnDeleteListioner;
	}
	public Object getItem(int position) {

		return position;
	}

	public long getItemId(int position) {

		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.messagelistitem_delete,
					null);
			holder = new ViewHolder();
			holder.itemName = (TextView) convertView
					.findViewById(R.id.item_title);
			holder.itemContent = (TextView) convertView
					.findViewById(R.id.item_content);
			holder.itemTime = (TextView) convertView.findViewById(R.id.item_time);
			holder.itemCount = (TextView) convertView.findViewById(R.id.item_count);
			// The new holder is not put in the tag here; that happens after the try block.
			holder.delete_action = (TextView) convertView.findViewById(R.id.delete_action);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {
			// itemCount is hidden on every bind; nothing in this adapter shows it.
			holder.itemCount.setVisibility(View.GONE);
			// Entries without a title key hide the title and clear its text, so a recycled row
			// doesn't keep an earlier message's title.
			if (source.get(position).containsKey("title")) {
				holder.itemName.setVisibility(View.VISIBLE);
				holder.itemName
						.setText(source.get(position).get("title").toString());
			} else {
				holder.itemName.setVisibility(View.GONE);
				holder.itemName.setText("");
			}
		 
			// message and createdon are required. A missing one throws, is caught below, and
			// leaves the rest of that row's binding undone, including the delete listener.
			holder.itemContent.setText(source.get(position).get("message")
					.toString());
			holder.itemTime.setText(source.get(position).get("createdon")
					.toString());
			
			// The listener is rebound on each bind so the button reports this row's position. If
			// no listener has been set, clicks do nothing.
			// Hidden rows show the button once the list's swipe reveals it, so it is bound either way.
			if(delete){
				holder.delete_action.setVisibility(View.VISIBLE);
			}else{
				holder.delete_action.setVisibility(View.GONE);
			}
				final int pos = position;
				View.OnClickListener mOnClickListener = new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						 if(mOnDeleteListioner!=null){
							 mOnDeleteListioner.onDelete(pos);
						 }
						 
					}
				};
				holder.delete_action.setOnClickListener(mOnClickListener);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs even if binding threw, so a newly inflated row always gets its holder and the reuse
		// branch above can read it back.
		convertView.setTag(holder);
		return convertView;

	}

	static class ViewHolder {
		TextView itemName;
		TextView itemContent;
		TextView itemTime;
		TextView itemCount;
		public TextView delete_action;
		TextView cancle;
	}

}
