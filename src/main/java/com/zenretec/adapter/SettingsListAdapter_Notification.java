/*
 * Backs the notification settings list, where each row is a label from the source list with an
 * on/off switch graphic. The switch state is not kept in the adapter: getView reads it from
 * LmqTools on every call and picks the setting by row position. After a setting changes, calling
 * notifyDataSetChanged or refreshImageData redraws the switch.
 */
package com.zenretec.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenretec.ksb.R;

import java.util.ArrayList;

public class SettingsListAdapter_Notification extends BaseAdapter {
	private int mItemIndex = 0;
	public ArrayList<String> source;
	private LayoutInflater mInflater;
	private Context mcontext;
	private Bitmap mIcon1, mIcon2;
	private ListView listView;

	public SettingsListAdapter_Notification(Context context,
			ArrayList<String> data, ListView listView) {
		mInflater = LayoutInflater.from(context);
		mcontext = context;
		this.listView = listView;

		source = data;

	}

	public void setSelectItem(int ii) {
		mItemIndex = ii;
	}

	public void refreshImageData(ArrayList<String> msource) {
		source = msource;
		this.notifyDataSetChanged();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {

			convertView = mInflater.inflate(R.layout.settingsitem, null);
			ViewHolder holder = (ViewHolder) convertView.getTag();
			if (holder == null) {
				holder = new ViewHolder();
				holder.title = (TextView) convertView
						.findViewById(R.id.itemname);
				holder.title2 = (TextView) convertView
						.findViewById(R.id.itemname_2);
				holder.asscessory = (ImageView) convertView
						.findViewById(R.id.accessory);
				holder.pushrelative = (RelativeLayout) convertView
						.findViewById(R.id.pushrelative);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.title2.setVisibility(View.GONE);
			holder.title.setText(source.get(position));
			// This uses the same settingsitem layout as SettingsListAdapter, but here the switch
			// area is shown and the accessory image is hidden.
			holder.pushrelative.setVisibility(View.VISIBLE);
			holder.asscessory.setVisibility(View.GONE);
			// Position picks the setting: row 0 reads getEnablePush, row 1 reads
			// getEnablePush_Voice, and every later row reads getEnablePush_Virate, so a source
			// with four labels shows the same getEnablePush_Virate state on rows 2 and 3.
			if (position == 0) {
				if (com.zenretec.tool.LmqTools.getEnablePush(mcontext)) {
					// A true setting gives the push_on background and false gives push_off; all
					// three branches use the same pair.
					holder.pushrelative
							.setBackgroundResource(R.drawable.push_on);
				} else {
					holder.pushrelative
							.setBackgroundResource(R.drawable.push_off);
				}
			} else if (position == 1) {
				if (com.zenretec.tool.LmqTools.getEnablePush_Voice(mcontext)) {
					holder.pushrelative
							.setBackgroundResource(R.drawable.push_on);
				} else {
					holder.pushrelative
							.setBackgroundResource(R.drawable.push_off);
				}

			} else {
				if (com.zenretec.tool.LmqTools.getEnablePush_Virate(mcontext)) {
					holder.pushrelative
							.setBackgroundResource(R.drawable.push_on);
				} else {
					holder.pushrelative
							.setBackgroundResource(R.drawable.push_off);
				}

			}

			convertView.setTag(holder);

		} catch (Exception e) {

			// Any exception from reading the settings or binding the row is printed, and the
			// partly bound row is still returned.
			e.printStackTrace();
		}

		return convertView;

	}

	static class ViewHolder {
		TextView title, title2;
		ImageView asscessory;
		RelativeLayout pushrelative;
	}

}
