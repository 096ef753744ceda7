/*
 * Renders a menu from a list of ExamGroupsItem entries, one memberlistitem row each. Each entry's
 * title serves both as the shown text and as the key that picks the row's icon. setSeclection
 * records one position whose title is drawn white while all others are dark grey. Rows are
 * recycled through convertView with a ViewHolder kept in the tag.
 */
package com.zenretec.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenretec.ksb.R;

import java.util.ArrayList;

public class MemberListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<ExamGroupsItem> source;
	private Context mcontext;
	/**
	 * The position drawn in white. It starts at -1, which matches no row, so all titles are grey
	 * until setSeclection is called.
	 */
	private int tempindex = -1;

	public MemberListAdapter(Context context,
			ArrayList<ExamGroupsItem> list) {
		mInflater = LayoutInflater.from(context);
		source = list;
		mcontext = context;
	}

	/**
	 * Takes effect when rows are next bound, for example after notifyDataSetChanged.
	 */
	public void setSeclection(int position) {
		tempindex = position;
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.memberlistitem, null);
			holder = new ViewHolder();
			holder.itemName = (TextView) convertView
					.findViewById(R.id.itemname);
			holder.layout = (LinearLayout) convertView
					.findViewById(R.id.linear);
			holder.accessory = (TextView) convertView
					.findViewById(R.id.accessory);
			holder.img = (ImageView) convertView.findViewById(R.id.item_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();

		}

		String title = source.get(position).getTitle();
		holder.itemName.setText(title);

		// Both branches set the colour so a recycled row never keeps the white of a previously
		// selected position.
		if (tempindex == position) {
			holder.itemName.setTextColor(Color.WHITE);
		} else {
			holder.itemName.setTextColor(Color.DKGRAY);
		}

		// Made visible on every bind, whatever the title.
		holder.accessory.setVisibility(View.VISIBLE);
		// Titles are matched case-insensitively against fixed labels. "修改密码" and "注册/登录" share
		// membercenter_pwd. A title matching none leaves the row's previous background in place.
		if (title.equalsIgnoreCase("修改密码")) {
			holder.img.setBackgroundResource(R.drawable.membercenter_pwd);
		} else if (title.equalsIgnoreCase("消息中心")) {
			holder.img.setBackgroundResource(R.drawable.membercenter_message);
		} else if (title.equalsIgnoreCase("我的订阅")) {
			holder.img.setBackgroundResource(R.drawable.membercenter_dingyue);
		} else if (title.equalsIgnoreCase("我的定制")) {
			holder.img.setBackgroundResource(R.drawable.membercenter_dingzhi);
		} else if (title.equalsIgnoreCase("退出")) {
			holder.img.setBackgroundResource(R.drawable.membercenter_exit);
		} else if (title.equalsIgnoreCase("我的订单")) {
			holder.img.setBackgroundResource(R.drawable.membercenter_dingdan);
		} else if (title.equalsIgnoreCase("我的收藏")) {
			holder.img.setBackgroundResource(R.drawable.membercenter_shoucang);
		} else if (title.equalsIgnoreCase("注册/登录")) {
			holder.img.setBackgroundResource(R.drawable.membercenter_pwd);
		}else if (title.equalsIgnoreCase("购物车")) {
			holder.img.setBackgroundResource(R.drawable.membercenter_shoppingcar);
		} else if (title.equalsIgnoreCase("收货地址")) {
			holder.img.setBackgroundResource(R.drawable.membercenter_address);
		}else if (title.equalsIgnoreCase("我的准考证")) {
			holder.img.setBackgroundResource(R.drawable.membercenter_zhunkaozheng);
		}else if (title.equalsIgnoreCase("我的证书")) {
			holder.img.setBackgroundResource(R.drawable.membercenter_zhengshu);
		}else if (title.equalsIgnoreCase("我的成绩")) {
			holder.img.setBackgroundResource(R.drawable.membercenter_chengji);
		}

		return convertView;

	}

	static class ViewHolder {
		TextView itemName;
		TextView accessory;
		LinearLayout layout;
		ImageView img;
	}

}
