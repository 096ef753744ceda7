/*
 * Shows a list of menu entries, each a name row that can expand into a grid of child entries.
 * getView reads the row's "isshow" flag: 1 shows a grid filled by a SimpleAdapter from the row's
 * "child" list, and any other value hides it. Each row's holder carries its own click listener
 * that moves a highlight between grid cells.
 */
package com.zenretec.adapter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zenretec.expandablelistview.CustomGridView;
import com.zenretec.ksb.R;
import com.zenretec.ui.SecondMenu;

import java.util.ArrayList;
import java.util.HashMap;

public class SecondMenuAppListAdapter extends BaseAdapter {
	private int mItemIndex = 0;
	public ArrayList<HashMap<String, Object>> source;
	private LayoutInflater mInflater;
	private SecondMenu mcontext;
	private Bitmap mIcon1, mIcon2;

	public SecondMenuAppListAdapter(SecondMenu context,
			ArrayList<HashMap<String, Object>> data) {
		mInflater = LayoutInflater.from(context);
		mcontext = context;
		source = data;
	}

	public void setSelectItem(int ii) {
		mItemIndex = ii;
	}

	public void refreshImageData(ArrayList<HashMap<String, Object>> msource
			) {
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

			convertView = mInflater.inflate(
					R.layout.channel_expandablelistview_item2, null);
			ViewHolder holder = (ViewHolder) convertView.getTag();
			if (holder == null) {
				holder = new ViewHolder();
				holder.title = (TextView) convertView
						.findViewById(R.id.item_name);
				holder.gv = (CustomGridView) convertView
						.findViewById(R.id.channel_item_child_gridView);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// "isshow" must hold an integer string; a missing key or non-numeric text throws, the
			// catch prints it, and the row is left without its title or grid state.
			int isshowchild = Integer.valueOf(source.get(position).get("isshow")
					.toString());
			holder.title.setText(source.get(position).get("name").toString());
			if (isshowchild==1) {
				holder.gv.setVisibility(View.VISIBLE);
				// The "child" value must be a list of maps; each map's "name" is bound into the
				// channel_gridview_item text view of one grid cell.
				ArrayList<HashMap<String, Object>> secondsource=(ArrayList<HashMap<String, Object>>)source.get(position).get("child");
				SimpleAdapter sa = new SimpleAdapter(mcontext, secondsource,
						R.layout.channel_gridview_item, new String[] { "name" },
						new int[] { R.id.channel_gridview_item });
				holder.gv.setAdapter(sa);
				holder.gv.setOnItemClickListener(holder.mListener);
			} else {
				holder.gv.setVisibility(View.GONE);
			}

			convertView.setTag(holder);

		} catch (Exception e) {

			e.printStackTrace();
		}

		return convertView;

	}

	static class ViewHolder {
		TextView title;
		CustomGridView gv;
		/**
		 * Position of the highlighted grid cell, starting at 0, so the first click repaints cell 0
		 * with the default background before highlighting the tapped one.
		 */
		private int Indexitem = 0;

		private AdapterView.OnItemClickListener mListener = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 将上次选中的设为默认背景
				gv.getChildAt(Indexitem).setBackgroundColor(
						Color.rgb(173, 221, 242));

				// 将当前选中的设为选中背景
				if (gv.getChildAt(position).getId() == view.getId()) {
					// The highlight is applied only when the child at the clicked position has the
					// same id as the view the grid reported, and only then is the new position
					// remembered.
					gv.getChildAt(position).setBackgroundColor(
							Color.rgb(56, 160, 206));
					Indexitem = position;
				}
			}
		};
	}

}
