/*
 * Renders app entries from maps with the keys name, displayname and icon. Each row shows the name,
 * a second line that is hidden when displayname is empty, and an icon. The icon comes from
 * PicLoad's local bitmap when one is returned, otherwise the view and key are handed to
 * PicLoad.setImg_DownFile. A null list at construction is replaced with an empty one.
 */
package com.zenretec.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenretec.ksb.R;
import com.zenretec.tool.PicLoad;

import java.util.ArrayList;
import java.util.HashMap;

public class AppListAdapter extends BaseAdapter {
	public ArrayList<HashMap<String, Object>> source;
	private LayoutInflater mInflater;
	private Context mcontext;
	private ListView listView;

	private int mItemIndex = 0;
	private Bitmap mIcon1, mIcon2;

	public AppListAdapter(Context mcontext, ArrayList<HashMap<String, Object>> source, ListView listView) {
		mInflater = LayoutInflater.from(mcontext);
		this.mcontext = mcontext;
		this.listView = listView;
		// Substituting an empty list lets getCount return 0 instead of throwing.
		if (source != null) {
			this.source = source;
		} else {
			this.source = new ArrayList<HashMap<String, Object>>();
		}

	}

	public void setSelectItem(int ItemIndex) {
		this.mItemIndex = ItemIndex;
	}

	public void refreshImageData(ArrayList<HashMap<String, Object>> source) {
		this.source = source;
		notifyDataSetChanged();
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

	static class ViewHolder {
		public TextView title, content;
		public ImageView titleimg;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		try {


			// A fresh row is inflated on each call; the recycled convertView is not reused.
			convertView = mInflater.inflate(R.layout.applistitem, null);
			holder = (ViewHolder) convertView.getTag();
			if (holder == null) {
				holder = new ViewHolder();

				holder.title = (TextView) convertView.findViewById(R.id.item_title);
				holder.content = (TextView) convertView.findViewById(R.id.item_content);
				holder.titleimg = (ImageView) convertView.findViewById(R.id.item_img);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.title.setText(source.get(position).get("name").toString());

			holder.content.setText(source.get(position).get("displayname").toString());

			// An empty displayname hides the second line, so a row such as "name only" collapses
			// to one line; any other value shows it again.
			if (source.get(position).get("displayname").toString().length() == 0) {
				holder.content.setVisibility(View.GONE);
			} else {
				holder.content.setVisibility(View.VISIBLE);
			}
			String titimg = source.get(position).get("icon").toString();

			// The image view is tagged with its icon key before loading starts.
			holder.titleimg.setTag(titimg);
			Bitmap localbitmap = PicLoad.getLocalBitMap(titimg);
			if (localbitmap != null) {
				// A cached bitmap is set at once as the background, so no load is requested for
				// it.
				BitmapDrawable bd = new BitmapDrawable(localbitmap);
				holder.titleimg.setBackgroundDrawable(bd);
			} else {
				PicLoad.setImg_DownFile(mcontext, holder.titleimg, titimg);
			}

			convertView.setTag(holder);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;

	}

}
