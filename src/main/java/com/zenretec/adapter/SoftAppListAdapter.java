/*
 * Adapts a list of maps, each with a "title", into tiles that show the title text and an icon
 * picked by matching that title. getView reuses rows through a ViewHolder tag. The adapter also
 * stores a selected position and a tile width computed from the screen width, set through
 * setSeclection and setItemWith.
 */
package com.zenretec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenretec.ksb.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SoftAppListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<HashMap<String, Object>> source;
	private Context mcontext;
	/**
	 * Stays -1 until setSeclection is called.
	 */
	private int tempindex = -1;
	/**
	 * Defaults to 100 until setItemWith replaces it.
	 */
	private int itemwith = 100;

	public SoftAppListAdapter(Context context,
			ArrayList<HashMap<String, Object>> data) {
		mInflater = LayoutInflater.from(context);
		source = data;
		mcontext = context;

	}

	public void setItemWith() {
		WindowManager wm = (WindowManager) mcontext
				.getSystemService(Context.WINDOW_SERVICE);

		// A third of the display width less 38 pixels, with integer division: on a 720-pixel-wide
		// display, (720 - 38) / 3 = 227.
		int w = wm.getDefaultDisplay().getWidth() - 38;
		itemwith = w / 3;

	}

	public void setSeclection(int position) {
		tempindex = position;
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

			convertView = mInflater.inflate(R.layout.softappitem, null);
			holder = new ViewHolder();
			holder.itemName = (TextView) convertView
					.findViewById(R.id.item_title);
			holder.itempic = (ImageView) convertView
					.findViewById(R.id.item_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A missing "title" throws NullPointerException here.
		holder.itemName.setText(source.get(position).get("title").toString());
		//根据title 区分
		String title=source.get(position).get("title").toString();
		// Titles are compared whole, ignoring case, so "报名列表" reaches its own branch rather than
		// the "报名" one; a title matching none of the fifteen branches leaves the image's
		// background as it was, which on a recycled row is the previous item's icon.
		if (title.equalsIgnoreCase("新闻动态"))
		{
			holder.itempic.setBackgroundResource(R.drawable.softapp_news);
		}else if (title.equalsIgnoreCase("成绩查询"))
		{
			holder.itempic.setBackgroundResource(R.drawable.softapp_search_chengji);
		}else if (title.equalsIgnoreCase("证书查询"))
		{
			holder.itempic.setBackgroundResource(R.drawable.softapp_search_zhengshu);
		}else if (title.equalsIgnoreCase("准考证查询"))
		{
			holder.itempic.setBackgroundResource(R.drawable.softapp_search_zhunkaozheng);
		}else if (title.equalsIgnoreCase("找回密码"))
		{
			holder.itempic.setBackgroundResource(R.drawable.softapp_findpassword);
		}else if (title.equalsIgnoreCase("订阅"))
		{
			holder.itempic.setBackgroundResource(R.drawable.softapp_dingyue);
		}else if (title.equalsIgnoreCase("定制提醒"))
		{
			holder.itempic.setBackgroundResource(R.drawable.softapp_dingzhi);
		}else if (title.equalsIgnoreCase("商城"))
		{
			holder.itempic.setBackgroundResource(R.drawable.softapp_shopping);
		}else if (title.equalsIgnoreCase("个人中心"))
		{
			holder.itempic.setBackgroundResource(R.drawable.softapp_member);
		}else if (title.equalsIgnoreCase("软件设置"))
		{
			holder.itempic.setBackgroundResource(R.drawable.softapp_settings);
		}else if (title.equalsIgnoreCase("模拟练习"))
		{
			holder.itempic.setBackgroundResource(R.drawable.softapp_moni);
		}else if (title.equalsIgnoreCase("考点地图"))
		{
			holder.itempic.setBackgroundResource(R.drawable.softapp_map);
		}else if (title.equalsIgnoreCase("报名"))
		{
			holder.itempic.setBackgroundResource(R.drawable.softapp_jsjbm);
		}
		else if (title.equalsIgnoreCase("考生群组"))
		{
			holder.itempic.setBackgroundResource(R.drawable.softapp_qunzu);
		}
		else if (title.equalsIgnoreCase("报名列表"))
		{
			holder.itempic.setBackgroundResource(R.drawable.softapp_bmlb);
		}
		return convertView;
	}

	/**
	 * Caches the row's title and icon views so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		TextView itemName;
		ImageView itempic;
	}

}
