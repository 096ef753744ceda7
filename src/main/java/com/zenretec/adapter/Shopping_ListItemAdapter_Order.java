/*
 * Binds order line maps to rows showing a picture, name, yuan-prefixed price, a star-prefixed
 * amount and, when present, a course account line parsed from JSON. Each bind first resets every
 * view, then fills them inside a try, so a failing item leaves a blank or partly filled row
 * instead of another item's data. The picture comes from PicLoad's local bitmap if it has one,
 * otherwise the default image is shown and PicLoad.setImg is called.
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

import org.json.JSONObject;

public class Shopping_ListItemAdapter_Order extends BaseAdapter {
	private Context context;
	ArrayList<HashMap<String, Object>> source;

	public Shopping_ListItemAdapter_Order(Context context, ArrayList<HashMap<String, Object>> source) {
		this.context = context;
		this.source = source;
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
		ViewCache viewCache;

		if (convertView == null) {
			// The new ViewCache is attached to the row only at the end of getView, after the try,
			// so it is stored even when binding throws.
			convertView = LayoutInflater.from(context).inflate(R.layout.myorderslistitem_order, null);
			viewCache = new ViewCache();
			viewCache.exam_img = (ImageView) convertView.findViewById(R.id.exam_img);
			viewCache.exam_name = (TextView) convertView.findViewById(R.id.exam_name);
			viewCache.exam_shopprice = (TextView) convertView.findViewById(R.id.exam_shopprice);
			viewCache.exam_count = (TextView) convertView.findViewById(R.id.exam_count);
			viewCache.exam_cursor = (TextView) convertView.findViewById(R.id.exam_cursor);

		} else {
			viewCache = (ViewCache) convertView.getTag();
		}
		// Every field is cleared first, so a bind that throws part-way shows nothing of the item
		// this row showed before.
		viewCache.exam_img.setBackgroundResource(R.drawable.examimgdefault);
		viewCache.exam_name.setText("");
		viewCache.exam_shopprice.setText("");
		viewCache.exam_count.setText("");
		viewCache.exam_cursor.setText("");
		try
		{
		// Reads "price" and "amount" rather than "shopprice"; image, name, price and amount must
		// all be present, or binding stops at the first one missing and the remaining fields stay
		// cleared.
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
		viewCache.exam_shopprice.setText("￥" + exam.get("price").toString());
		// An amount of 2 shows as "*2".
		viewCache.exam_count.setText("*" + exam.get("amount").toString());
		// A non-empty "courseuser" must be a JSON object holding "username" and "password". If
		// parsing fails, control jumps to the catch and the label stays cleared, as it does when
		// the key is absent.
		if (exam.containsKey("courseuser"))
		{
			String sor=exam.get("courseuser").toString();
			if (sor.length()>0)
			{
				 JSONObject jObj=new JSONObject(sor);
				 viewCache.exam_cursor.setText("听课账号："+jObj.getString("username")+"    密码:"+jObj.getString("password"));
			}else
			{
				viewCache.exam_cursor.setText("");
			}
		}
		}catch (Exception e)
		{
			e.printStackTrace();
		}
		convertView.setTag(viewCache);
		return convertView;
	}

	/**
	 * Trims, keeps up to the first 20 characters, and returns an empty string for null or blank
	 * input.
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
	 * exam_count and exam_cursor are the two views this row has beyond the shopping rows.
	 */
	static class ViewCache {

		ImageView exam_img;
		TextView exam_name;
		TextView exam_shopprice;
		TextView exam_count;
		TextView exam_cursor;

	}

}
