/*
 * Adapts a list of maps to one-line rows that show each map's "name" value in the appidslistitem
 * layout. The list is fixed at construction, and the adapter has no method that replaces it.
 * getItem and getItemId return the position itself.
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

public class AppidsListAdapter extends BaseAdapter {
	public ArrayList<HashMap<String, Object>> source;
	private LayoutInflater mInflater;
	private Context mcontext;
	private ListView listView;

	private int mItemIndex = 0;
	private Bitmap mIcon1, mIcon2;

	public AppidsListAdapter(Context mcontext, ArrayList<HashMap<String, Object>> source) {
		mInflater = LayoutInflater.from(mcontext);
		this.mcontext = mcontext;
		this.listView = listView;

		this.source = source;

	}

	public void setSelectItem(int ItemIndex) {
		this.mItemIndex = ItemIndex;
	}

	/**
	 * Counts the list passed to the constructor, so a null list makes this throw.
	 */
	public int getCount() {
		return source.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder {
		public TextView itemname;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		try {


			// A new row is inflated on every call, so the holder is created here and stored as the
			// row's tag afterwards.
			convertView = mInflater.inflate(R.layout.appidslistitem, null);
			holder = (ViewHolder) convertView.getTag();
			if (holder == null) {
				holder = new ViewHolder();

				holder.itemname = (TextView) convertView.findViewById(R.id.itemname);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The map must hold a "name" entry; if it is missing, toString throws and the catch
			// below returns the unfilled row.
			holder.itemname.setText(source.get(position).get("name").toString());

			convertView.setTag(holder);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;

	}

}
