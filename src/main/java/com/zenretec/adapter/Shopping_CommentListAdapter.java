/*
 * Binds comment maps to recycled rows, showing each map's title, content, nickname followed by a
 * colon, and createdon value. The ViewHolder is stored as the tag when a row is first inflated and
 * is reused on later binds, so every field is overwritten each time. Title and content are also
 * written to the log before binding.
 */
package com.zenretec.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenretec.ksb.R;
import com.zenretec.newwys.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class Shopping_CommentListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Stored as passed with no null fallback, so it must be non-null by the time the list asks for
	 * getCount.
	 */
	private ArrayList<HashMap<String, Object>> source;
	private Context mcontext;

	public Shopping_CommentListAdapter(Context context,
			ArrayList<HashMap<String, Object>> data) {
		mInflater = LayoutInflater.from(context);
		source = data;
		mcontext = context;
	}

	@Override
	public int getCount() {
		return source.size();
	}

	/**
	 * Returns the row's map itself, unlike the shop adapters, which return the position.
	 */
	@Override
	public Object getItem(int position) {
		return source.get(position);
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
	}

	/**
	 * A recycled convertView supplies its holder from the tag; otherwise a row is inflated and its
	 * holder attached. If a key is missing, toString on null throws and the exception is printed.
	 * The view is then returned with whatever text an earlier row left in the fields not yet
	 * written.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		try {
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.shopping_commentlistitem, null);
				holder = new ViewHolder();
				holder.itemName = (TextView) convertView
						.findViewById(R.id.item_title);
				holder.itemContent = (TextView) convertView
						.findViewById(R.id.item_content);
				holder.itemTime = (TextView) convertView
						.findViewById(R.id.item_time);
				holder.itemCount = (TextView) convertView
						.findViewById(R.id.item_count);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			LogUtils.e("title:"+source.get(position).get("title").toString());
			LogUtils.e("content:"+source.get(position).get("content").toString());
			String contentstr = source.get(position).get("content").toString();
			// Each field is written when non-empty; otherwise the reused TextView is cleared so it
			// does not keep its previous text.
			if(!TextUtils.isEmpty(source.get(position).get("title").toString())){
				holder.itemName.setText(source.get(position).get("title").toString());
			} else {
				holder.itemName.setText("");
			}
			if(!TextUtils.isEmpty(contentstr)){
				holder.itemContent.setText(contentstr);
			} else {
				holder.itemContent.setText("");
			}
			
			// A nickname of Ann is shown as "Ann:" in the count view.
			if(!TextUtils.isEmpty(source.get(position).get("nickname").toString())){
				holder.itemCount.setText(source.get(position).get("nickname").toString()+ ":");
			} else {
				holder.itemCount.setText("");
			}
			
			if(!TextUtils.isEmpty(source.get(position).get("createdon").toString())){
				holder.itemTime.setText(source.get(position).get("createdon").toString());
			} else {
				holder.itemTime.setText("");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;

	}

}
