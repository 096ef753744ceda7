/*
 * Shows search results as rows of a title and content taken from each map's label and value keys.
 * The list is replaced through refreshImageData, which also triggers a redraw, and each row is
 * inflated anew with its holder stored as the tag.
 */
package com.zenretec.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenretec.ksb.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchResultListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	public ArrayList<HashMap<String,Object>> source;
	private Bitmap mIcon1;
	private Bitmap mIcon2;
	private int mItemIndex = 0;
	private Context mcontext;
	private ListView listView;

	public void setSelectItem(int index) {
		mItemIndex = index;
	}

	public void refreshImageData(ArrayList<HashMap<String, Object>> msource) {
			// Swaps the backing list by reference, so later changes to that list appear on the
			// next redraw.
			source = msource;
		notifyDataSetChanged();
	}


	public SearchResultListAdapter(Context context, ArrayList<HashMap<String,Object>> data) {
		mInflater = LayoutInflater.from(context);
		mcontext=context;
		// A null list becomes an empty one so getCount can call size without a check.
		if(data!=null)
		source=data;
		else
			source=new ArrayList<HashMap<String,Object>>();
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
		TextView title;
		TextView content;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		try {
			// Inflates a new row on every call, so the holder is built here rather than taken from
			// a recycled view.
			convertView = mInflater.inflate(R.layout.searchresult_listitem, null);
			holder = (ViewHolder) convertView.getTag();
			if (holder == null) {
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.item_title);
				holder.content = (TextView) convertView.findViewById(R.id.item_content);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			
			holder.title.setText(source.get(position).get("label").toString());				
			holder.content.setText(source.get(position).get("value").toString());
			convertView.setTag(holder);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return convertView;
	}

}
