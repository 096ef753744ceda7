/*
 * Builds each OrderFragment row from an order map. The row shows the status text, a goods summary
 * parsed from the JSON array string under "items", and the order price plus the shipping price
 * formatted to two decimals. Three buttons call back into the fragment with the row position:
 * GoInfo, SureOrder and PingJia. The last two are shown only for matching status values. getItem
 * returns the map and getItemId the position.
 */
package com.zenretec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.zenretec.ksb.R;
import com.zenretec.order.OrderFragment;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of an OrderFragment tab: order number, status, goods and total, with the actions the
 * status allows (detail always; confirm receipt once shipped; review once done).
 */
public class MyOrdersListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<HashMap<String, Object>> source;
	/**
	 * Fragment that receives the button callbacks; the adapter keeps no state beyond the list and
	 * this reference.
	 */
	private OrderFragment fr;

	public MyOrdersListAdapter(Context context, ArrayList<HashMap<String, Object>> source, OrderFragment fr) {
		mInflater = LayoutInflater.from(context);
		this.source = source;
		this.fr = fr;
	}

	public int getCount() {
		return source.size();
	}

	public Object getItem(int position) {
		return source.get(position);
	}

	/** The position in source: OrderFragment reads the row from source by this id. */
	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.myorderslistitem, null);
		}
		HashMap<String, Object> order = source.get(position);
		String status = order.get("status").toString();
		// Example: items [{goodsname A, amount 2},{goodsname B, amount 1}] gives "A *2" and "B *1"
		// on two lines, with no newline before the first.
		String goods = "";
		try {
			JSONArray items = new JSONArray(order.get("items").toString());
			for (int i = 0; i < items.length(); i++) {
				goods += (i > 0 ? "\n" : "") + items.getJSONObject(i).getString("goodsname") + " *" + items.getJSONObject(i).getString("amount");
			}
		} catch (JSONException e) {
			// On a parse error the row keeps whatever lines were joined before it and is still
			// shown; the error is only printed.
			e.printStackTrace();
		}
		// Both prices are parsed as doubles and summed; a non-numeric value throws
		// NumberFormatException and stops the bind. Example: orderprice 30 and shipprice 5.5 show
		// ￥35.50 through the %.2f format below.
		double total = Double.valueOf(order.get("orderprice").toString()) + Double.valueOf(order.get("shipprice").toString());
		((TextView) convertView.findViewById(R.id.item_orderid)).setText("订单号:" + order.get("orderid").toString());
		((TextView) convertView.findViewById(R.id.item_status)).setText(status);
		((TextView) convertView.findViewById(R.id.item_goods)).setText(goods);
		((TextView) convertView.findViewById(R.id.item_price)).setText("￥" + String.format("%.2f", total));
		Button info = (Button) convertView.findViewById(R.id.item_info);
		Button sure = (Button) convertView.findViewById(R.id.item_sure);
		Button pingjia = (Button) convertView.findViewById(R.id.item_pingjia);
		// Visibility is recomputed on each bind, so recycled rows follow the current order's
		// status; any status other than these two leaves only the detail button.
		sure.setVisibility(status.equals("已发货") ? View.VISIBLE : View.GONE);
		pingjia.setVisibility(status.equals("已完成") ? View.VISIBLE : View.GONE);
		// New listeners are set on every bind and replace those of the recycled row, so each click
		// reports the position now shown.
		info.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				fr.GoInfo(position);
			}
		});
		sure.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				fr.SureOrder(position);
			}
		});
		pingjia.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				fr.PingJia(position);
			}
		});
		return convertView;
	}
}
