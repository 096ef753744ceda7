/*
 * Binds each map in source to a row of the guanzhulistitem2 layout. The name key goes to the
 * title, and the atcount key is wrapped in fixed text for the content line. The icon key is
 * appended to LmqTools.BaseServer to form an image address, which Glide loads into the row's
 * ImageView. A new row is inflated on each call, and any exception while binding is caught and
 * printed, leaving that row as far as it got.
 */
package com.zenretec.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenretec.ksb.R;
import com.zenretec.newwys.util.LogUtils;
import com.zenretec.tool.LmqTools;

import java.util.ArrayList;
import java.util.HashMap;

public class Ksrc_TypeListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	public ArrayList<HashMap<String, Object>> source;
	private Context mcontext;
	private Bitmap mIcon1;
	private Bitmap mIcon2;
	private int mItemIndex = 0;

	/**
	 * A null list becomes an empty one so getCount returns 0 instead of throwing.
	 */
	public Ksrc_TypeListAdapter(Context context,
			ArrayList<HashMap<String, Object>> list) {
		mInflater = LayoutInflater.from(context);
		mcontext = context;
		if (list != null) {
			source = list;
		} else {
			source = new ArrayList();
		}
	}

	public void setSelectItem(int index) {
		mItemIndex = index;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		try {
			convertView = mInflater.inflate(R.layout.guanzhulistitem2,
					null);
			holder = (ViewHolder) convertView.getTag();
			if (holder == null) {
				holder = new ViewHolder();
				holder.title = (TextView) convertView
						.findViewById(R.id.item_title);
				holder.content = (TextView) convertView
						.findViewById(R.id.item_content);
				holder.titleimg = (ImageView) convertView
						.findViewById(R.id.item_img);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.title.setText(source.get(position).get("name").toString());
			holder.content.setText("已有"+source.get(position).get("atcount").toString()+"考生关注");
			// Logs the full icon address built from BaseServer and the icon value, the same string
			// handed to Glide on the next line.
			LogUtils.e(LmqTools.BaseServer+source.get(position).get("icon").toString());
			// Glide.with takes the context passed to the constructor; the image loads
			// asynchronously and fills titleimg after the text fields are already set.
			Glide.with(mcontext).load(LmqTools.BaseServer+source.get(position).get("icon").toString()).into(holder.titleimg);
			convertView.setTag(holder);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	static class ViewHolder {
		TextView title;
		TextView content;
		ImageView titleimg;
	}
}
