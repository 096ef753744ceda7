/*
 * Binds shop item maps to rows that show the name, the shopprice value prefixed with ￥, and an
 * image loaded through Glide. Deleting is left to the OnDeleteListioner set by the caller. The
 * row's delete view only reports its position, and the adapter itself removes nothing from source.
 * The list is shared with the caller by reference, so changes show after refreshImageData or
 * notifyDataSetChanged.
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
import com.zenretec.tool.LmqTools;
import com.zenretec.tool.huadongdelete.OnDeleteListioner;
import com.zenretec.ui.NewsShoucang;

import java.util.ArrayList;
import java.util.HashMap;

public class ShoppingShoucang_ListAdapter_Delete extends BaseAdapter {

	private LayoutInflater mInflater;
	public ArrayList<HashMap<String, Object>> source;
	private Context mcontext;
	private int mItemIndex = 0;
	private Bitmap mIcon1;
	private Bitmap mIcon2;
	private boolean delete = false;
	private OnDeleteListioner mOnDeleteListioner;

	/**
	 * A null list becomes an empty one so getCount returns 0; the context is used for inflation
	 * and by Glide.
	 */
	public ShoppingShoucang_ListAdapter_Delete(Context context,
			ArrayList<HashMap<String, Object>> data, NewsShoucang activity) {
		mInflater = LayoutInflater.from(context);
		mcontext = context;
		this.activity = activity;
		if (null != data) {
			source = data;
		} else {
			source = new ArrayList<HashMap<String, Object>>();
		}
	}

	public void setOnDeleteListioner(OnDeleteListioner l) {
		mOnDeleteListioner = l;
	}

	public void setSelectItem(int selectItem) {
		this.mItemIndex = selectItem;
	}

	public void setDelete(boolean b) {
		delete = b;
	}

	public boolean isDelete() {
		return delete;
	}

	private NewsShoucang activity;

	static class ViewHolder {
		TextView item_delete;
		ImageView item_img;
		TextView item_name;
		TextView item_shopprice;
	}

	/**
	 * Replaces the list reference and redraws; msource must be non-null because getCount reads its
	 * size.
	 */
	public void refreshImageData(ArrayList<HashMap<String, Object>> msource) {
		source = msource;
		notifyDataSetChanged();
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

	/**
	 * A new row is inflated on each call, so the holder is always built fresh. Exceptions from a
	 * missing key are caught and printed, and the partly bound row is returned.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		try {
			final int index = position;
			convertView = mInflater.inflate(
					R.layout.shoppingshoucanglistitem_delete, null);
			holder = (ViewHolder) convertView.getTag();
			if (holder == null) {
				holder = new ViewHolder();
				holder.item_delete = (TextView) convertView
						.findViewById(R.id.item_delete);
				holder.item_img = (ImageView) convertView
						.findViewById(R.id.exam_img);
				holder.item_name = (TextView) convertView
						.findViewById(R.id.exam_name);
				holder.item_shopprice = (TextView) convertView
						.findViewById(R.id.exam_shopprice);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.item_name.setText(source.get(position).get("name")
					.toString());
			// Reads the shopprice key, where the cart adapters read price; a value of 12.5 shows
			// as ￥12.5.
			holder.item_shopprice.setText("￥"
					+ source.get(position).get("shopprice").toString());
			// For an image value of a.jpg the query ends file=a.jpg&mobile=1. Glide then loads it
			// into the row, cropping it to fill the view and fading it in.
			String imageUrl = LmqTools.BaseUrlMall
					+ "photoPageAction.axd?file="
					+ source.get(position).get("image").toString()
					+ "&mobile=1";
			// 加载图片
			Glide.with(mcontext).load(imageUrl).centerCrop().crossFade()
					.into(holder.item_img);
			// With no listener set, tapping delete has no effect.
			holder.item_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (null != mOnDeleteListioner) {
						mOnDeleteListioner.onDelete(index);
					}
				}
			});
			convertView.setTag(holder);
			// Colour value 0 is fully transparent, so the row's own background is cleared.
			convertView.setBackgroundColor(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

}
