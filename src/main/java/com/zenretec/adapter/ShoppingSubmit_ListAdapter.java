/*
 * Binds item maps to read-only rows that show quantity, name, price and image, with no listeners
 * attached. Images come from PicLoad's local lookup when present and are otherwise downloaded
 * through PicLoad with the Context passed in. The list is shared with the caller by reference and
 * replaced through refreshImageData.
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
import android.widget.TextView;

import com.zenretec.ksb.R;
import com.zenretec.tool.LmqTools;
import com.zenretec.tool.PicLoad;

import java.util.ArrayList;
import java.util.HashMap;

public class ShoppingSubmit_ListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	public ArrayList<HashMap<String, Object>> source;
	private Context mcontext;
	private int mItemIndex = 0;
	private Bitmap mIcon1;
	private Bitmap mIcon2;

	/**
	 * A null list becomes an empty one so getCount returns 0 instead of throwing.
	 */
	public ShoppingSubmit_ListAdapter(Context context,
			ArrayList<HashMap<String, Object>> data) {
		mInflater = LayoutInflater.from(context);
		mcontext = context;
		if (null != data) {
			source = data;
		} else {
			source = new ArrayList<HashMap<String, Object>>();
		}
	}

	public void setSelectItem(int selectItem) {
		this.mItemIndex = selectItem;
	}

	static class ViewHolder {
		TextView item_countedit;
		ImageView item_img;
		TextView item_name;
		TextView item_shopprice;
	}

	/**
	 * msource must be non-null: no empty-list fallback is applied here, and getCount reads its
	 * size.
	 */
	public void refreshImageData(
			ArrayList<HashMap<String, Object>> msource) {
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
	 * A new row is inflated on every call, so a new holder is always built. Any exception while
	 * binding is caught and printed, and the partly filled row is returned.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		try {
			convertView = mInflater.inflate(R.layout.shoppingsubmitlistitem,
					null);
			holder = (ViewHolder) convertView.getTag();
			if (holder == null) {
				holder = new ViewHolder();
				
				holder.item_countedit = (TextView) convertView
						.findViewById(R.id.item_countedit);
				holder.item_img = (ImageView) convertView
						.findViewById(R.id.exam_img);
				holder.item_name = (TextView) convertView
						.findViewById(R.id.exam_name);
				holder.item_shopprice = (TextView) convertView
						.findViewById(R.id.exam_shopprice);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// The quantity gets a leading asterisk, so a quantity of 3 reads *3.
			holder.item_countedit.setText("*" + source.get(position).get("quantity")
					.toString());
			holder.item_name.setText(source.get(position).get("name")
					.toString());
			holder.item_shopprice.setText(source.get(position).get("price")
					.toString());
			// Image address from the shop base URL and the row's file name; an image value of
			// a.jpg yields file=a.jpg&mobile=1.
			String imageUrl = LmqTools.BaseUrlMall + "photoPageAction.axd?file="
					+ source.get(position).get("image").toString() + "&mobile=1";
			holder.item_img.setTag(imageUrl);
			// A locally held bitmap becomes the background at once; otherwise PicLoad downloads
			// the image into the view.
			Bitmap localbitmap = PicLoad.getLocalBitMap(imageUrl);
			if (localbitmap != null) {
				BitmapDrawable bd = new BitmapDrawable(localbitmap);
				holder.item_img.setBackgroundDrawable(bd);
			} else {
				PicLoad.setImg_DownFile(mcontext, holder.item_img, imageUrl);
			}
			
			convertView.setTag(holder);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

}
