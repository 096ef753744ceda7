/*
 * Backs a list of records, one row each, showing a name, four phase date ranges and a highlight on
 * the phase whose window contains the current time. getView builds each row, getTime formats one
 * phase's range from the row's map, and getStatus picks the phase to highlight by comparing now
 * with the parsed start and stop dates. Tapping a row's detail view calls onItemClick on the
 * KSRC_ChildFragment given at construction. The adapter reads the caller's list directly, so the
 * rows show the caller's current data.
 */
package com.zenretec.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenretec.ksb.R;
import com.zenretec.ksrc.KSRC_ChildFragment;
import com.zenretec.tool.LmqTools;

import java.util.ArrayList;
import java.util.HashMap;

public class Ksrc_HomeListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private int mItemIndex = 0;
	private Bitmap mIcon1;
	private Bitmap mIcon2;
	private Context mcontext;
	KSRC_ChildFragment fragment;
	public ArrayList<HashMap<String, Object>> source;//动态

	
	public Ksrc_HomeListAdapter(Context context,ArrayList<HashMap<String, Object>> data,KSRC_ChildFragment fragment) {
		mInflater = LayoutInflater.from(context);
		this.mcontext = context;
		this.fragment=fragment;
		// A null list is replaced by an empty one, so getCount returns 0 instead of throwing.
		if(data!=null){
			this.source=data;
		}else{
			source=new ArrayList<HashMap<String,Object>>();
		}
	}

	public void setSelectItem(int selectItem) {
		this.mItemIndex = selectItem;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			final ViewHolder holder;
			// A fresh row view is inflated on every call, so no text or colour from an earlier row
			// carries over.
			convertView = mInflater.inflate(R.layout.ksrc_homelistitem, null);

			if ((ViewHolder) convertView.getTag() == null) {
				holder = new ViewHolder();

				holder.item_title = (TextView) convertView
						.findViewById(R.id.item_title);
				holder.item_detail = (TextView) convertView
						.findViewById(R.id.item_detail);

				holder.item_linear1_txt = (TextView) convertView
						.findViewById(R.id.item_linear1_txt);
				holder.item_linear2_txt = (TextView) convertView
						.findViewById(R.id.item_linear2_txt);

				holder.item_linear3_txt = (TextView) convertView
						.findViewById(R.id.item_linear3_txt);
				holder.item_linear4_txt = (TextView) convertView
						.findViewById(R.id.item_linear4_txt);

				holder.item_linear1_txt0 = (TextView) convertView
						.findViewById(R.id.item_linear1_txt0);
				holder.item_linear2_txt0 = (TextView) convertView
						.findViewById(R.id.item_linear2_txt0);

				holder.item_linear3_txt0 = (TextView) convertView
						.findViewById(R.id.item_linear3_txt0);
				holder.item_linear4_txt0 = (TextView) convertView
						.findViewById(R.id.item_linear4_txt0);

				holder.item_linear1 = (LinearLayout) convertView
						.findViewById(R.id.item_linear1);
				holder.item_linear2 = (LinearLayout) convertView
						.findViewById(R.id.item_linear2);
				holder.item_linear3 = (LinearLayout) convertView
						.findViewById(R.id.item_linear3);
				holder.item_linear4 = (LinearLayout) convertView
						.findViewById(R.id.item_linear4);
				
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.item_title.setText(source.get(position).get("name")
					.toString());
			holder.item_linear1_txt.setText(getTime(position, 0));
			holder.item_linear2_txt.setText(getTime(position, 1));
			
			holder.item_linear3_txt.setText(getTime(position, 2));
			holder.item_linear4_txt.setText(getTime(position, 3));
			
			// Every block is reset to gray before the status switch, which then highlights at most
			// one block in white.
			holder.item_linear1.setBackgroundResource(R.drawable.grayconerbg);
			holder.item_linear2.setBackgroundResource(R.drawable.grayconerbg);
			holder.item_linear3.setBackgroundResource(R.drawable.grayconerbg);
			holder.item_linear4.setBackgroundResource(R.drawable.grayconerbg);
			
			holder.item_linear1_txt.setTextColor(Color.rgb(121, 121, 121));
			holder.item_linear2_txt.setTextColor(Color.rgb(121, 121, 121));
			holder.item_linear3_txt.setTextColor(Color.rgb(121, 121, 121));
			holder.item_linear4_txt.setTextColor(Color.rgb(121, 121, 121));
			
			holder.item_linear1_txt0.setTextColor(Color.rgb(121, 121, 121));
			holder.item_linear2_txt0.setTextColor(Color.rgb(121, 121, 121));
			holder.item_linear3_txt0.setTextColor(Color.rgb(121, 121, 121));
			holder.item_linear4_txt0.setTextColor(Color.rgb(121, 121, 121));
			
			// Status 0, meaning no phase window contains now, matches no case and leaves all four
			// blocks gray.
			int st=getStatus(source.get(position));
			switch (st){
			case 1:
				holder.item_linear1.setBackgroundResource(R.drawable.ksrc_itembg);
				holder.item_linear1_txt.setTextColor(Color.WHITE);
				holder.item_linear1_txt0.setTextColor(Color.WHITE);
				break;
			case 2:
				holder.item_linear2.setBackgroundResource(R.drawable.ksrc_itembg);
				holder.item_linear2_txt.setTextColor(Color.WHITE);
				holder.item_linear2_txt0.setTextColor(Color.WHITE);
				break;
				
			case 3:
				holder.item_linear3.setBackgroundResource(R.drawable.ksrc_itembg);
				holder.item_linear3_txt.setTextColor(Color.WHITE);
				holder.item_linear3_txt0.setTextColor(Color.WHITE);
				break;
			case 4:
				holder.item_linear4.setBackgroundResource(R.drawable.ksrc_itembg);
				holder.item_linear4_txt.setTextColor(Color.WHITE);
				holder.item_linear4_txt0.setTextColor(Color.WHITE);
				break;
			}
			
			// The listener captures this row's position, so the fragment receives the index into
			// source of the tapped row.
			holder.item_detail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					fragment.onItemClick(position);
				}
			});
			convertView.setTag(holder);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
	/**
	 * Maps type 0 to 3 onto the bm, pay, zkz and bs key pairs. An empty start gives "待定";
	 * otherwise the result is start + "至" + stop, so start "A" with stop "B" gives "A至B". A type
	 * outside 0 to 3 returns the initial empty value.
	 */
	public String getTime(int position,int type){
		String rc="";
		try {
			
			// All four start values are read before the switch, so a row missing any one of these
			// keys throws for every type, and the catch returns the initial empty value.
			String bmstart=  source.get(position).get("bmstart").toString();
			String paystart= source.get(position).get("paystart").toString();
			String zkzstart= source.get(position).get("zkzstart").toString();
			String bsstart= source.get(position).get("bsstart").toString();
			switch (type){
			case 0:
				if(bmstart==null||bmstart.length()==0){
					rc="待定";
				}else{
					rc= source.get(position).get("bmstart").toString()+"至"+source.get(position).get("bmstop").toString();
				}
				break;
			case 1:
				if(paystart==null||paystart.length()==0){
					rc="待定";
				}else{
					rc= source.get(position).get("paystart").toString()+"至"+source.get(position).get("paystop").toString();
				}
				break;
			case 2:
				if(zkzstart==null||zkzstart.length()==0){
					rc="待定";
				}else{
					rc= source.get(position).get("zkzstart").toString()+"至"+source.get(position).get("zkzstop").toString();
				}
				break;
			case 3:
				if(bsstart==null||bsstart.length()==0){
					rc="待定";
				}else{
					rc= source.get(position).get("bsstart").toString()+"至"+source.get(position).get("bsstop").toString();
				}
				break;
			}
		} catch (Exception e) {
		    e.printStackTrace();
		}
		return rc;
	}
	/**
	 * Checks the bm, pay, zkz and bs windows in that order and returns 1 to 4 for the first one
	 * that strictly contains now, or 0 if none does. If now lies inside both the bm and pay
	 * windows, the result is 1. A boundary exactly equal to now counts as outside. A phase is
	 * skipped when either of its dates converts to null. Any missing key throws to the caller.
	 */
	public int getStatus(HashMap<String, Object> data){
		String bmstart=  data.get("bmstart").toString();
		String bmstop= data.get("bmstop").toString();
		String paystart= data.get("paystart").toString();
		String paystop= data.get("paystop").toString();
		String zkzstart= data.get("zkzstart").toString();
		String zkzstop= data.get("zkzstop").toString();
		String bsstart= data.get("bsstart").toString();
		String bsstop= data.get("bsstop").toString();
		java.util.Date  bmstartdate =LmqTools. convertToDate(bmstart);
		java.util.Date  bmstopdate =LmqTools. convertToDate(bmstop);
		
		java.util.Date  paystartdate =LmqTools. convertToDate(paystart);
		java.util.Date  paystopdate =LmqTools. convertToDate(paystop);
		
		java.util.Date  zkzstartdate =LmqTools. convertToDate(zkzstart);
		java.util.Date  zkzstopdate =LmqTools. convertToDate(zkzstop);
		java.util.Date  bsstartdate =LmqTools. convertToDate(bsstart);
		java.util.Date  bsstopdate =LmqTools. convertToDate(bsstop);
		java.util.Date ndate =new java.util.Date();
		int rc=0;
		if(bmstartdate!=null&&bmstopdate!=null&&ndate.after(bmstartdate)&&ndate.before(bmstopdate)){
			rc=1;
		}else if(paystartdate!=null&&paystopdate!=null&&ndate.after(paystartdate)&&ndate.before(paystopdate)){
			rc=2;
			
		}else if(zkzstartdate!=null&&zkzstopdate!=null&&ndate.after(zkzstartdate)&&ndate.before(zkzstopdate)){
			rc=3;
			
		}else if(bsstartdate!=null&&bsstopdate!=null&&ndate.after(bsstartdate)&&ndate.before(bsstopdate)){
			rc=4;
			
		}
		return rc;
	}
	static class ViewHolder {
		TextView item_title;
		TextView item_detail;

		TextView item_linear1_txt;
		TextView item_linear2_txt;
		TextView item_linear3_txt;
		TextView item_linear4_txt;
		TextView item_linear1_txt0;
		TextView item_linear2_txt0;
		TextView item_linear3_txt0;
		TextView item_linear4_txt0;
		LinearLayout item_linear1;
		LinearLayout item_linear2;
		LinearLayout item_linear3;
		LinearLayout item_linear4;
		
	}
}
