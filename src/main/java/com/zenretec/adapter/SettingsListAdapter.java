/*
 * Backs the settings list, where each row is one string from the source list shown with an
 * accessory image, with the second title and the push switch area hidden. The list given to the
 * constructor is kept as is. refreshImageData replaces it and calls notifyDataSetChanged, so the
 * list asks again for counts and rows.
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

public class SettingsListAdapter extends BaseAdapter {
	private int mItemIndex = 0;
	public ArrayList<String> source;
	private LayoutInflater mInflater;
	private Context mcontext;
	private Bitmap mIcon1, mIcon2;
	private ListView listView;

	public SettingsListAdapter(Context context, ArrayList<String> data,
			ListView listView) {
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
		// The source list must be non-null before the list first asks for a count, since neither
		// the constructor nor refreshImageData substitutes an empty list.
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

			// Every call inflates a new settingsitem row and never reuses convertView.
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
			// This layout is shared with SettingsListAdapter_Notification, which shows the switch
			// area and hides the accessory instead, so the visibility of each part is set here on
			// every call.
			holder.title2.setVisibility(View.GONE);
			holder.title.setText(source.get(position));
			holder.pushrelative.setVisibility(View.GONE);
			holder.asscessory.setVisibility(View.VISIBLE);
			convertView.setTag(holder);

		} catch (Exception e) {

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
