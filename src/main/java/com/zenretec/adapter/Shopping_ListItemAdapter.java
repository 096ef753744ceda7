/*
 * Binds shop item maps to recycled rows that show an image, the name and the shopprice value
 * prefixed with ￥. The holder is created with the row, stored as its tag and reused on later
 * binds. getView has no exception handling, so a missing image, name or shopprice key throws out
 * of it.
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

public class Shopping_ListItemAdapter extends BaseAdapter {
	private Context context;
	ArrayList<HashMap<String, Object>> source;
	static class ViewCache {
		ImageView exam_img;
		TextView exam_name;
		TextView exam_shopprice;
	}

	public Shopping_ListItemAdapter(Context context,
			ArrayList<HashMap<String, Object>> source) {
		this.context = context;
		this.source = source;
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

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewCache view = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.shopping_listitem, null);
			view = new ViewCache();
			view.exam_img = (ImageView) convertView.findViewById(R.id.exam_img);
			view.exam_name = (TextView) convertView
					.findViewById(R.id.exam_name);
			view.exam_shopprice = (TextView) convertView
					.findViewById(R.id.exam_shopprice);
			convertView.setTag(view);
		} else {
			view = (ViewCache) convertView.getTag();
		}
		HashMap<String, Object> exam = source.get(position);
		String imageUrl = LmqTools.BaseUrlMall + "photoPageAction.axd?file="
				+ exam.get("image").toString() + "&mobile=1";
		view.exam_img.setTag(imageUrl);
		Bitmap pic = PicLoad.getLocalBitMap(imageUrl);
		if (pic != null) {
			BitmapDrawable bd = new BitmapDrawable(pic);
			view.exam_img.setBackgroundDrawable(bd);
		} else {
			// A default picture is set while PicLoad.setImg fetches the image, so a recycled row
			// does not keep the previous row's picture in the meantime.
			view.exam_img.setBackgroundResource(R.drawable.examimgdefault);
			PicLoad.setImg(context, view.exam_img, imageUrl);
		}

		view.exam_name.setText(exam.get("name").toString());

		// A shopprice of 12.5 shows as ￥12.5.
		view.exam_shopprice.setText("￥"+exam.get("shopprice").toString());

		return convertView;
	}

	/**
	 * Returns the trimmed string cut to at most 20 characters, or an empty string for null or
	 * blank input. "  abc  " gives "abc", and a 25-character string keeps its first 20 characters.
	 * A string of exactly 20 characters goes through substring(0, 20) and comes back whole.
	 */
	public static String cutStr(String str) {
		if (str == null || str.trim().equalsIgnoreCase("")) {
			return "";
		} else {
			if (str.trim().length() < 20) {
				return str.trim();
			} else {
				return str.trim().substring(0, 20);
			}
		}
	}
}
