/*
 * Binds product maps to rows showing a picture, a name and a yuan-prefixed shop price, with the
 * picture loaded by Glide. Rows are inflated once and their views cached in a ViewCache tag. The
 * whole bind runs inside one try, so a bad item is printed and its row returned as far as binding
 * got.
 */
package com.zenretec.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenretec.ksb.R;
import com.zenretec.tool.LmqTools;

import java.util.ArrayList;
import java.util.HashMap;

public class Shopping_ListItemAdapter3 extends BaseAdapter {
	private Context context;
	private Fragment fr;
	ArrayList<HashMap<String, Object>> source;

	public Shopping_ListItemAdapter3(Context context, ArrayList<HashMap<String, Object>> source,Fragment fr) {
		this.context = context;
		this.source = source;
		this.fr=fr;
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
		try {
			final ViewCache viewCache;

			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.shopping_listitem3, null);
				viewCache = new ViewCache();
				viewCache.exam_img = (ImageView) convertView.findViewById(R.id.exam_img);
				viewCache.exam_name = (TextView) convertView.findViewById(R.id.exam_name);
				viewCache.exam_shopprice = (TextView) convertView.findViewById(R.id.exam_shopprice);

				convertView.setTag(viewCache);
			} else {
				viewCache = (ViewCache) convertView.getTag();
			}
			final HashMap<String, Object> exam = source.get(position);
			// Same URL form as the PicLoad-based shopping adapter plus a type=1 parameter; a
			// missing "image" key throws here and lands in the catch, so name and price keep
			// whatever the recycled row last showed.
			final String imageUrl = LmqTools.BaseUrlMall + "photoPageAction.axd?file="
					+ exam.get("image").toString() + "&type=1&mobile=1";

			// The image is center-cropped to fill the view and faded in once loaded.
			Glide.with(context).load(imageUrl).centerCrop().crossFade().into(viewCache.exam_img);

			viewCache.exam_name.setText(exam.get("name").toString());
			// Needs a non-null "shopprice"; a value of 30 shows as "￥30".
			viewCache.exam_shopprice.setText("￥" + exam.get("shopprice").toString());
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	/**
	 * Trims and keeps at most the first 20 characters; null or blank input gives an empty string.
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
	 * Caches the row's child views so a recycled row skips findViewById.
	 */
	static class ViewCache {

		ImageView exam_img;
		TextView exam_name;
		TextView exam_shopprice;
		
	}

}
