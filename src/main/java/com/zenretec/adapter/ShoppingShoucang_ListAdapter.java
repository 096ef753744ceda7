/*
 * Binds a list of shop item maps to inflated rows for the NewsShoucang activity, which also serves
 * as the Context for inflation, resources and image loading. Each map supplies name, price and
 * image, and in edit mode also isselected. The edit flag is fixed at construction and decides
 * whether the selection button is shown with a selected or normal mark or is hidden. Taps on the
 * selection button go to the activity's onItemClick and taps on the name go to openShopping, each
 * with the row position.
 */
package com.zenretec.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenretec.ksb.R;
import com.zenretec.tool.LmqTools;
import com.zenretec.tool.PicLoad;
import com.zenretec.ui.NewsShoucang;

import java.util.ArrayList;
import java.util.HashMap;

public class ShoppingShoucang_ListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	public ArrayList<HashMap<String, Object>> source;
	private int mItemIndex = 0;
	private Bitmap mIcon1;
	private Bitmap mIcon2;
	/**
	 * Set only by the constructor; getView reads it for every row.
	 */
	private boolean isEdit = false;

	public ShoppingShoucang_ListAdapter(
			ArrayList<HashMap<String, Object>> data, NewsShoucang activity, boolean isEdit) {
		mInflater = LayoutInflater.from(activity);
		this.activity = activity;
		this.isEdit = isEdit;
		if (null != data) {
			source = data;
		} else {
			source = new ArrayList<HashMap<String, Object>>();
		}
	}

	public void setSelectItem(int selectItem) {
		this.mItemIndex = selectItem;
	}

	private NewsShoucang activity;

	static class ViewHolder {
		Button item_chose;
		ImageView item_img;
		TextView item_name;
		TextView item_shopprice;
	}

	/**
	 * Replaces the list reference and redraws. msource must be non-null, since no empty-list
	 * fallback applies here and getCount reads its size.
	 */
	public void refreshImageData(ArrayList<HashMap<String, Object>> msource) {
		source = msource;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return source.size();
	}

	/**
	 * Returns the position, not the row's map.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A fresh row is inflated on every call, so its tag is empty and a new holder is built. Any
	 * exception while binding is caught and printed, and the partly filled view is returned.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		try {
			final int index = position;
			convertView = mInflater.inflate(R.layout.shoppingshoucanglistitem,
					null);
			holder = (ViewHolder) convertView.getTag();
			if (holder == null) {
				holder = new ViewHolder();
				holder.item_chose = (Button) convertView
						.findViewById(R.id.exam_chose);
				holder.item_img = (ImageView) convertView
						.findViewById(R.id.exam_img);
				holder.item_name = (TextView) convertView
						.findViewById(R.id.exam_name);
				holder.item_shopprice = (TextView) convertView
						.findViewById(R.id.exam_shopprice);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// In edit mode the button shows the pressed mark when isselected parses to 1, and the
			// normal mark for any other integer. Outside edit mode it is set to GONE, so it also
			// takes no space in the row.
			if (isEdit) {
				if ((Integer.valueOf(source.get(position).get("isselected")
						.toString())) == 1) {
					Drawable dr = activity.getResources().getDrawable(
							R.drawable.addorder_select_pressed);
					dr.setBounds(0, 0, dr.getIntrinsicWidth(),
							dr.getIntrinsicHeight());
					holder.item_chose
							.setCompoundDrawables(dr, null, null, null);
				} else {
					Drawable dr = activity.getResources().getDrawable(
							R.drawable.addorder_select_nomal);
					dr.setBounds(0, 0, dr.getIntrinsicWidth(),
							dr.getIntrinsicHeight());
					holder.item_chose
							.setCompoundDrawables(dr, null, null, null);
				}
			} else {
				holder.item_chose.setVisibility(View.GONE);
			}

			holder.item_name.setText(source.get(position).get("name")
					.toString());
			holder.item_shopprice.setText(source.get(position).get("price")
					.toString());
			// Image address from the shop base URL and the row's file name; an image value of
			// a.jpg yields file=a.jpg&mobile=1.
			String imageUrl = LmqTools.BaseUrlMall
					+ "photoPageAction.axd?file="
					+ source.get(position).get("image").toString()
					+ "&mobile=1";
			holder.item_img.setTag(imageUrl);
			// Uses a locally held bitmap when there is one, and otherwise lets PicLoad download
			// the image into the view.
			Bitmap localbitmap = PicLoad.getLocalBitMap(imageUrl);
			if (localbitmap != null) {
				BitmapDrawable bd = new BitmapDrawable(localbitmap);
				holder.item_img.setBackgroundDrawable(bd);
			} else {
				PicLoad.setImg_DownFile(activity, holder.item_img, imageUrl);
			}
			// 设置事件
			holder.item_chose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					activity.onItemClick(index);

				}
			});
			holder.item_name.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					activity.openShopping(index);
				}
			});
			convertView.setTag(holder);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}


}
