/*
 * Backs a list whose first row is a detail header for one record and whose later rows are news
 * entries. getCount adds one row for the header. getView inflates one layout for every row and
 * shows either its header section (linear_rc) or its news section (linear_news), depending on
 * position. setDetail fills the header from headdata, using RCTool for the four phase texts and
 * the current phase. Tab and button clicks call back into the owning Ksrc_ChildDetail.
 * refreshsource swaps the news list and the tab flag, while headdata stays as given to the
 * constructor.
 */
package com.zenretec.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenretec.ksb.R;
import com.zenretec.ksrc.Ksrc_ChildDetail;
import com.zenretec.ksrc.RCTool;
import com.zenretec.tool.LmqTools;

import java.util.ArrayList;
import java.util.HashMap;

public class Ksrc_Child_DetailAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private int mItemIndex = 0;
	private Ksrc_ChildDetail mcontext;// 引入Activity
	 /**
	  * Header record; setDetail reads "name" and "bmid" from it directly and passes it to RCTool
	  * for the phase texts and status.
	  */
	 HashMap<String, Object> headdata;
	public ArrayList<HashMap<String, Object>> source;//动态
	/**
	 * true highlights the xiangguanzixun tab in the header, false highlights bkziliao.
	 */
	private boolean isnews=true;
	public Ksrc_Child_DetailAdapter(Ksrc_ChildDetail context,ArrayList<HashMap<String, Object>> source,HashMap<String, Object> headdata,boolean isnews) {
		mInflater = LayoutInflater.from(context);
		this.mcontext = context;
		this.source=source;
		this.headdata=headdata;
		this.isnews=isnews;
	}

	public void setSelectItem(int selectItem) {
		this.mItemIndex = selectItem;
	}
	/**
	 * Keeps the passed list itself rather than a copy, then asks the list view to redraw so both
	 * the news rows and the tab highlight update.
	 */
	public void refreshsource(ArrayList<HashMap<String, Object>> source,boolean isnews) {
		this.source=source;
		this.isnews=isnews;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		// One extra row for the header: with 3 news entries there are 4 rows, position 0 is the
		// header and positions 1 to 3 show entries 0 to 2.
		return (source.size()+1);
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
		ViewHolder holder = null;
		try {
			// Every row uses the same layout, so a recycled view of either kind can be reused; the
			// position check below picks which section is visible.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.home_ksrc_detail_head, null);

				holder.item_title = (TextView) convertView
						.findViewById(R.id.item_title);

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
				holder.actionbt = (Button) convertView
						.findViewById(R.id.actionbt);
				holder.xiangguanzixun = (TextView) convertView
						.findViewById(R.id.xiangguanzixun);
				holder.bkziliao = (TextView) convertView
						.findViewById(R.id.bkziliao);
				holder.linear_rc= (LinearLayout) convertView
						.findViewById(R.id.linear_rc);
				holder.linear_news= (LinearLayout) convertView
						.findViewById(R.id.linear_news);
				holder.news_title =(TextView) convertView.findViewById(R.id.news_title);
				holder.news_time =(TextView) convertView.findViewById(R.id.news_time);
				
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Both sections' visibility is set every time because a recycled view may last have
			// shown the other kind of row.
			if(position==0){
				holder.linear_rc.setVisibility(View.VISIBLE);
				holder.linear_news.setVisibility(View.GONE);
				setDetail(holder);
				// Both tabs are reset to gray first so a recycled header does not keep an old
				// highlight; then only the selected tab turns blue.
				holder.xiangguanzixun.setTextColor(Color.rgb(153, 153, 153));
				holder.bkziliao.setTextColor(Color.rgb(153, 153, 153));
				if(isnews){
					holder.xiangguanzixun.setTextColor(Color.rgb(88, 164, 238));
				}else{
					holder.bkziliao.setTextColor(Color.rgb(88, 164, 238));
				}
				holder.xiangguanzixun.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mcontext.setNewsType(0);
					}
				});
				holder.bkziliao.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mcontext.setNewsType(1);
					}
				});
			}else{
				holder.linear_rc.setVisibility(View.GONE);
				holder.linear_news.setVisibility(View.VISIBLE);
				// position-1 skips the header row; a missing "title" or "createdon" key makes
				// toString throw, and the catch below leaves the row with its previous text.
				holder.news_title.setText(source.get(position-1).get("title").toString());
				holder.news_time.setText(LmqTools.convert2(source.get(position-1).get("createdon").toString()));
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
	/**
	 * All four phase blocks are reset to gray first because the holder may come from a recycled
	 * header; the switch then highlights at most one block.
	 */
	public void setDetail(ViewHolder holder){
		holder.item_title.setText(headdata.get("name").toString());
		
		holder.item_linear1_txt.setText(RCTool.getTime(headdata, 0));
		holder.item_linear2_txt.setText(RCTool.getTime(headdata, 1));
		holder.item_linear3_txt.setText(RCTool.getTime(headdata, 2));
		holder.item_linear4_txt.setText(RCTool.getTime(headdata, 3));
		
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
		// A status outside 1 to 4 matches no case, so every block stays gray and the button stays
		// hidden.
		int st=RCTool.getStatus(headdata);
		// Hidden and unhooked before the switch so a recycled header cannot keep an earlier
		// button; only phases 1 to 3 with a non-zero bmid show it again.
		holder.actionbt.setVisibility(View.GONE);
		holder.actionbt.setOnClickListener(null);
		// A missing or non-numeric "bmid" throws here, skipping the switch and ending in getView's
		// catch.
		int bmid=Integer.valueOf(headdata.get("bmid").toString());
		switch (st){
		case 1:
			holder.item_linear1.setBackgroundResource(R.drawable.ksrc_itembg);
			holder.item_linear1_txt.setTextColor(Color.WHITE);
			holder.item_linear1_txt0.setTextColor(Color.WHITE);
			if(bmid!=0){
				holder.actionbt.setText("报名");
				holder.actionbt.setVisibility(View.VISIBLE);
				holder.actionbt.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mcontext.goBM();
					}
				});
			}
			break;
		case 2:
			holder.item_linear2.setBackgroundResource(R.drawable.ksrc_itembg);
			holder.item_linear2_txt.setTextColor(Color.WHITE);
			holder.item_linear2_txt0.setTextColor(Color.WHITE);
			if(bmid!=0){
				holder.actionbt.setText("缴费");
				holder.actionbt.setVisibility(View.VISIBLE);
				holder.actionbt.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mcontext.gojf();
					}
				});
			}
			break;
		case 3:
			holder.item_linear3.setBackgroundResource(R.drawable.ksrc_itembg);
			holder.item_linear3_txt.setTextColor(Color.WHITE);
			holder.item_linear3_txt0.setTextColor(Color.WHITE);
			if(bmid!=0){
				holder.actionbt.setText("准考证打印");
				holder.actionbt.setVisibility(View.VISIBLE);
				holder.actionbt.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mcontext.goZKZ();
					}
				});
			}
			break;
		// The last phase only highlights its block and offers no button.
		case 4:
			holder.item_linear4.setBackgroundResource(R.drawable.ksrc_itembg);
			holder.item_linear4_txt.setTextColor(Color.WHITE);
			holder.item_linear4_txt0.setTextColor(Color.WHITE);
			break;
		}
		
	}
	static class ViewHolder {
		TextView item_title;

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
		
		Button  actionbt;
		TextView xiangguanzixun;
		TextView bkziliao;
		LinearLayout linear_rc;
		LinearLayout linear_news;
		TextView news_title;
		TextView news_time;
		
	}
}
