/*
 * Binds each map in source to a row of the ksrc_ks_childlistitem layout. Four text fields are
 * filled from the bmstart, name, area and time keys. A fifth field is filled from text and is
 * shown only when the bmid given at construction is nonzero. getView inflates a new row on every
 * call and catches any exception, such as a missing key, so a failing row is returned as far as
 * binding got rather than stopping the list. getStatus is separate from rendering: it classifies
 * one entry by which of its four date windows contains the current time.
 */
package com.zenretec.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenretec.ksb.R;
import com.zenretec.tool.LmqTools;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class Ksrc_Ks_ChildListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	public ArrayList<HashMap<String, Object>> source;
	private Context mcontext;
	private Bitmap mIcon1;
	private Bitmap mIcon2;
	private int mItemIndex = 0;
	private int bmid;
	/**
	 * A null list is replaced with an empty one, so getCount returns 0. A non-null list is kept by
	 * reference, so later changes to it appear once the adapter is told to redraw.
	 */
	public Ksrc_Ks_ChildListAdapter(Context context,
			ArrayList<HashMap<String, Object>> list, int bmid) {
		mInflater = LayoutInflater.from(context);
		mcontext = context;
		this.bmid = bmid;
		if (list != null) {
			source = list;
		} else {
			source = new ArrayList();
		}
	}

	public void setSelectItem(int index) {
		mItemIndex = index;
	}

	public int getCount() {
		return source.size();
	}

	/**
	 * Returns the position itself rather than the map at it, so getItem(3) yields 3.
	 */
	public Object getItem(int position) {
		return position;
	}
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		try {
			// The row is inflated fresh on each call instead of being taken from convertView, so
			// the tag check below always looks at a newly built view.
			convertView = mInflater.inflate(R.layout.ksrc_ks_childlistitem,
					null);
			holder = (ViewHolder) convertView.getTag();
			if (holder == null) {
				holder = new ViewHolder();
				holder.title = (TextView) convertView
						.findViewById(R.id.item_title);
				holder.content1 = (TextView) convertView
						.findViewById(R.id.item_content1);
				holder.content2 = (TextView) convertView
						.findViewById(R.id.item_content2);
				holder.content3 = (TextView) convertView
						.findViewById(R.id.item_content3);
				holder.content4 = (TextView) convertView
						.findViewById(R.id.item_content4);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.title.setText(source.get(position).get("bmstart").toString());
			holder.content1.setText(source.get(position).get("name").toString()); 
			holder.content3.setText("考区："+source.get(position).get("area").toString());
			holder.content2.setText(source.get(position).get("time").toString());
			holder.content4.setText(source.get(position).get("text").toString());
			// bmid is fixed at construction, so every row hides or shows content4 the same way: 0
			// hides it and any other value shows it.
			if(bmid == 0){
				holder.content4.setVisibility(View.GONE);
			}else{
				holder.content4.setVisibility(View.VISIBLE);
			}
			// The holder is attached as the tag only after binding, so if a setText above throws,
			// this step is skipped.
			convertView.setTag(holder);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	static class ViewHolder {
		TextView title;
		TextView content1;
		TextView content2;
		TextView content3;
		TextView content4;
	}

	/**
	 * Returns 1, 2, 3 or 4 for the first of the bm, pay, zkz and bs windows whose start and stop
	 * both convert to dates and strictly enclose the current time, else 0. Windows are tested in
	 * that order, so if now lies inside both the pay and zkz windows the result is 2. All eight
	 * keys must be present, since toString on a missing one throws.
	 */
	public int getStatus(HashMap<String, Object> source) {
		String bmstart = source.get("bmstart").toString();
		String bmstop = source.get("bmstop").toString();
		String paystart = source.get("paystart").toString();
		String paystop = source.get("paystop").toString();
		String zkzstart = source.get("zkzstart").toString();
		String zkzstop = source.get("zkzstop").toString();
		String bsstart = source.get("bsstart").toString();
		String bsstop = source.get("bsstop").toString();
		Date bmstartdate = LmqTools.convertToDate(bmstart);
		Date bmstopdate = LmqTools.convertToDate(bmstop);
		Date paystartdate = LmqTools.convertToDate(paystart);
		Date paystopdate = LmqTools.convertToDate(paystop);
		Date zkzstartdate = LmqTools.convertToDate(zkzstart);
		Date zkzstopdate = LmqTools.convertToDate(zkzstop);
		Date bsstartdate = LmqTools.convertToDate(bsstart);
		Date bsstopdate = LmqTools.convertToDate(bsstop);
		Date date = new Date();
		// after and before are strict, so a current time equal to bmstart to the millisecond does
		// not count as inside the window.
		if (bmstartdate != null && bmstopdate != null && date.after(bmstartdate)
				&& date.before(bmstopdate)) {
			return 1;
		} else if (paystartdate != null && paystopdate != null
				&& date.after(paystartdate) && date.before(paystopdate)) {
			return 2;
		} else if (zkzstartdate != null && zkzstopdate != null
				&& date.after(zkzstartdate) && date.before(zkzstopdate)) {
			return 3;
		} else if (bsstartdate != null && bsstopdate != null
				&& date.after(bsstartdate) && date.before(bsstopdate)) {
			return 4;
		}
		return 0;
	}
}
