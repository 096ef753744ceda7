/*
 * Fills myorderlistitem rows with one order map each: the number after 订单号:, the price after ￥,
 * then the date and status as given. getItem returns the order map. Every key read must be
 * present, since each value goes through toString.
 */
package com.zenretec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenretec.ksb.R;

import java.util.ArrayList;
import java.util.HashMap;

/** Rows of the legacy order lists (MyOrder, MyOrderList): order number, price, date and status. */
public class MyOrderListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<HashMap<String, Object>> source;

	public MyOrderListAdapter(Context context, ArrayList<HashMap<String, Object>> source) {
		mInflater = LayoutInflater.from(context);
		this.source = source;
	}

	public int getCount() {
		return source.size();
	}

	public Object getItem(int position) {
		return source.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.myorderlistitem, null);
		}
		// Every text is overwritten on each bind, so recycled rows never show stale values.
		// Example: orderid 1001 and orderprice 25.00 show 订单号:1001 and ￥25.00.
		HashMap<String, Object> order = source.get(position);
		((TextView) convertView.findViewById(R.id.item_orderid)).setText("订单号:" + order.get("orderid").toString());
		((TextView) convertView.findViewById(R.id.item_price)).setText("￥" + order.get("orderprice").toString());
		((TextView) convertView.findViewById(R.id.item_date)).setText(order.get("orderdate").toString());
		((TextView) convertView.findViewById(R.id.item_status)).setText(order.get("status").toString());
		return convertView;
	}
}
