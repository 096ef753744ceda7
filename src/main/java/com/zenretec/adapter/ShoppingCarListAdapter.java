/*
 * Backs the shopping cart list in ShoppingCar2, one row per product map with picture, name, price,
 * count and a selection mark. Unlike the other adapters here, it recycles rows: a holder is built
 * only when convertView is null and is taken from the tag after that. Because rows are reused,
 * every visible field is set again on each call. Pictures come from PicLoad's local cache when
 * present; otherwise a default picture is shown while PicLoad loads the image into the view.
 */
package com.zenretec.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenretec.ksb.R;
import com.zenretec.ksb.shopping.ShoppingCar2;
import com.zenretec.tool.PicLoad;

import java.util.ArrayList;
import java.util.HashMap;

public class ShoppingCarListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;

	static class ViewHolder {
		ImageView itemImg;
		ImageView itemcheck;
		TextView itemTitle;
		TextView itemPrice;
		TextView itemCount;
	}

	private ArrayList<HashMap<String, Object>> source;
	private ShoppingCar2 mcontext;

	public ShoppingCarListAdapter(ShoppingCar2 context,
			ArrayList<HashMap<String, Object>> data) {
		mInflater = LayoutInflater.from(context);
		this.source = data;
		this.mcontext = context;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.shoppingcaritem, null);
			holder = new ViewHolder();
			holder.itemImg = (ImageView) convertView
					.findViewById(R.id.item_img);
			holder.itemcheck = (ImageView) convertView
					.findViewById(R.id.item_checkbox);
			holder.itemTitle = (TextView) convertView
					.findViewById(R.id.item_title);
			holder.itemPrice = (TextView) convertView
					.findViewById(R.id.item_price);
			holder.itemCount = (TextView) convertView
					.findViewById(R.id.item_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.itemTitle.setText(source.get(position).get("name").toString());
		holder.itemPrice.setText(source.get(position).get("price").toString());
		// The count is prefixed with "x", so an "scount" of 3 shows as x3.
		holder.itemCount
				.setText("x" + source.get(position).get("scount").toString());
		// "isselected" must hold an integer string: 0 means not selected, and any other value,
		// such as 1 or 2, means selected. There is no try/catch in this method, so a missing key
		// or non-numeric text throws out of getView.
		final boolean isselected = Integer.valueOf(source.get(position)
				.get("isselected").toString()) == 0 ? false : true;
		if (isselected)
			holder.itemcheck
					.setBackgroundResource(R.drawable.chooseservice_item_selected);
		else
			holder.itemcheck
					.setBackgroundResource(R.drawable.chooseservice_item_nomal);
		holder.itemcheck.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		// For an "image" of a.jpg, the URL is BaseUrlMall followed by
		// photoPageAction.axd?file=a.jpg.
		String imageUrl = com.zenretec.tool.LmqTools.BaseUrlMall
				+ "photoPageAction.axd?file="
				+ source.get(position).get("image").toString();
		Bitmap pic = PicLoad.getLocalBitMap(imageUrl);
		if (pic != null) {
			BitmapDrawable bd = new BitmapDrawable(pic);
			holder.itemImg.setBackgroundDrawable(bd);
		} else {
			holder.itemImg.setBackgroundResource(R.drawable.examimgdefault);
			PicLoad.setImg(mcontext.getApplicationContext(), holder.itemImg,
					imageUrl);
		}
		return convertView;
	}

}
