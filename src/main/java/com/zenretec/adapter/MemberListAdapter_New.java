/*
 * Renders a menu of ExamGroupsItem entries in memberlistitem rows. Each row shows the entry's
 * title in the name field and its short title in the accessory field. The title also selects the
 * row icon from a chain of fixed labels. Rows are recycled through convertView with a ViewHolder
 * kept in the tag, and setSeclection stores a position in tempindex.
 */
package com.zenretec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenretec.ksb.R;

import java.util.ArrayList;

public class MemberListAdapter_New extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<ExamGroupsItem> source;
	private Context mcontext;
	/**
	 * Starts at -1; only setSeclection changes it.
	 */
	private int tempindex = -1;

	public MemberListAdapter_New(Context context,
			ArrayList<ExamGroupsItem> list) {
		mInflater = LayoutInflater.from(context);
		source = list;
		mcontext = context;
	}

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
		// The accessory text is rewritten on every bind, so a recycled row shows its own short
		// title rather than an earlier one.
		holder.accessory.setText(source.get(position).getShortTitle());

		// Several labels share one drawable: "收藏" and "我的优惠券" both use member_shoucang, and "查询"
		// and "报名人数查询" both use member_search. Matching is exact but case-insensitive, and an
		// unmatched title keeps whatever background the row already had.
		if (title.equalsIgnoreCase("密码找回")) {
			holder.img.setBackgroundResource(R.drawable.member_findpwd);
		} else if ( title.equalsIgnoreCase("收藏") || title.equalsIgnoreCase("我的优惠券")) {
			holder.img.setBackgroundResource(R.drawable.member_shoucang);
		} else if (title.equalsIgnoreCase("浏览历史") ) {
			holder.img.setBackgroundResource(R.drawable.member_history);
		} else if (title.equalsIgnoreCase("查询")) {
			holder.img.setBackgroundResource(R.drawable.member_search);
		}else if (title.equalsIgnoreCase("报名人数查询")) {
			holder.img.setBackgroundResource(R.drawable.member_search);
		} else if (title.equalsIgnoreCase("我的报名")) {
			holder.img.setBackgroundResource(R.drawable.meber_mybm);
		} else if (title.equalsIgnoreCase("我的准考证")) {
			holder.img.setBackgroundResource(R.drawable.newhome_zkz);
		}else if (title.equalsIgnoreCase("我的订单")) {
			holder.img.setBackgroundResource(R.drawable.member_order);
		} else if (title.equalsIgnoreCase("考试缴费")) {
			holder.img.setBackgroundResource(R.drawable.member_jiaofei);
		} else if (title.equalsIgnoreCase("设置")) {
			holder.img.setBackgroundResource(R.drawable.member_settings);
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
