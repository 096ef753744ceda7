/*
 * Binds a list of product maps to rows that show a picture, a name and a yuan-prefixed shop price.
 * getView inflates a row once and caches its three child views in a ViewCache kept as the row's
 * tag, then rebinds them for each position. The picture comes from PicLoad's local bitmap when it
 * has one; otherwise the default image is shown and PicLoad.setImg is handed the view and URL.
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

public class Shopping_ListItemAdapter2 extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference, so edits the caller makes to this list are what later getCount and
	 * getView calls see.
	 */
	ArrayList<HashMap<String, Object>> source;

	public Shopping_ListItemAdapter2(Context context, ArrayList<HashMap<String, Object>> source) {
		this.context = context;
		this.source = source;
	}

	@Override
	public int getCount() {
		return source.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the row's map.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewCache viewCache;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.shopping_listitem2, null);
			viewCache = new ViewCache();
			viewCache.exam_img = (ImageView) convertView.findViewById(R.id.exam_img);
			viewCache.exam_name = (TextView) convertView.findViewById(R.id.exam_name);
			viewCache.exam_shopprice = (TextView) convertView.findViewById(R.id.exam_shopprice);

			convertView.setTag(viewCache);
		} else {
			viewCache = (ViewCache) convertView.getTag();
		}
		// Each map must carry non-null "image", "name" and "shopprice" values; a missing one
		// throws NullPointerException from toString, and nothing here catches it.
		final HashMap<String, Object> exam = source.get(position);
		final String imageUrl = LmqTools.BaseUrlMall + "photoPageAction.axd?file="
				+ exam.get("image").toString() + "&mobile=1";
		viewCache.exam_img.setTag(imageUrl);
		Bitmap pic =PicLoad.getLocalBitMap(imageUrl);
		if (pic != null) {

			BitmapDrawable  bd = new BitmapDrawable(pic);
			viewCache.exam_img.setBackgroundDrawable(bd);
		} else {
			viewCache.exam_img.setBackgroundResource(R.drawable.examimgdefault);
			PicLoad.setImg(context, viewCache.exam_img, imageUrl);
		}
		viewCache.exam_name.setText(exam.get("name").toString());
		// A shopprice of 12.5 shows as "￥12.5".
		viewCache.exam_shopprice.setText("￥" + exam.get("shopprice").toString());
		return convertView;
	}


	/**
	 * Trims the input and keeps at most its first 20 characters: a 26-character trimmed string is
	 * cut to 20, a 12-character one comes back whole, and null or blank input yields an empty
	 * string.
	 */
	public static String cutStr(String str) {
		if (str != null && !str.trim().equalsIgnoreCase("")) {

			if (str.trim().length() < 20)
				return str.trim();
			else
				return str.trim().substring(0, 20);

		} else {
			return "";
		}

	}

	/**
	 * Holds the row's child views so a recycled row skips findViewById.
	 */
	static class ViewCache {

		ImageView exam_img;
		TextView exam_name;
		TextView exam_shopprice;

	}

}
