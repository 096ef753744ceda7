/*
 * Binds exam records, each a HashMap of string-convertible values, to a denser row that shows the
 * area, title, address and all four time ranges at once: registration, payment, admission ticket
 * and exam. Each range is built from a start and stop string, formatted separately through
 * LmqTools.convertToDate2. The follow toggle takes its label and look from LmqTools.hasKsrc_gz for
 * the record's "id". A click on it hands the row position and that bind-time state to the listener
 * registered with setonGuanzhuListener; with no listener registered, clicks are ignored. getStatus
 * classifies a record by which of its four windows contains the current time.
 */
package com.zenretec.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenretec.ksb.R;
import com.zenretec.ksrc.Ksrc_KsList;
import com.zenretec.tool.LmqTools;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class Ksrc_Add_ListAdapter2 extends BaseAdapter{
	private LayoutInflater mInflater;
	/**
	 * Holds the caller's list itself when one is given, otherwise a new empty list, so getCount
	 * always has a list to size.
	 */
	public ArrayList<HashMap<String, Object>> source = null;
	private int mItemIndex = 0;  
	private Bitmap mIcon1; 
	private Bitmap mIcon2;
	private Ksrc_KsList.onGuanZhuListener listener;
	private Context mcontext;
	public Ksrc_Add_ListAdapter2(Context context,ArrayList<HashMap<String, Object>> mAppList){
		mInflater = LayoutInflater.from(context);
		mcontext=context;
		if(mAppList!=null){
			source = mAppList;
		}else{
			source = new ArrayList<HashMap<String,Object>>();
		}
	}

	static class  ViewHolder{
		public TextView item_kq;
		public TextView item_kqname;
		public TextView item_jftime;
		public TextView item_zkztime;
		public TextView item_bmtime;
		public TextView item_kstime;
		public TextView item_ksdd;
		public TextView guanzhu;
	}
	public void setSelectItem(int index) {  
		mItemIndex = index;  
	}  

	@Override
	public int getCount() {
		return source.size();
	}
	public void setonGuanzhuListener(Ksrc_KsList.onGuanZhuListener listener){
		this.listener=listener;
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
			
			// A new row is inflated on every call rather than reusing convertView; the holder is
			// stored as its tag only after every field is set.
			convertView = mInflater.inflate(R.layout.ksrc_add_listitem2, null);
			ViewHolder holder = (ViewHolder) convertView.getTag();
			if (holder == null) {
				holder = new ViewHolder();
				
				holder.item_kq = (TextView) convertView.findViewById(R.id.item_kq);
				holder.item_kqname=(TextView)convertView.findViewById(R.id.item_kqname);
				
				holder.item_bmtime = (TextView)convertView.findViewById(R.id.item_bmtime);
				holder.item_jftime = (TextView)convertView.findViewById(R.id.item_jftime);
				holder.item_zkztime = (TextView)convertView.findViewById(R.id.item_zkztime);
				holder.item_kstime = (TextView)convertView.findViewById(R.id.item_kstime);
				holder.item_ksdd=(TextView)convertView.findViewById(R.id.item_ksdd);
				holder.guanzhu=(TextView)convertView.findViewById(R.id.item_guanzhu);
			}else {
				holder = (ViewHolder)convertView.getTag();
			}
			// A missing key among those read here makes toString throw; the catch logs it and the
			// row comes back partly filled.
			holder.item_kq.setText(source.get(position).get("area").toString());
			holder.item_kqname.setText(source.get(position).get("title").toString());
			holder.item_ksdd.setText(source.get(position).get("addr").toString());
			// Start and stop are formatted separately and joined by "-", so item_bmtime reads as
			// the formatted bmstart, a dash, then the formatted bmstop.
			holder.item_bmtime.setText(LmqTools.convertToDate2(source.get(position).get("bmstart").toString())+"-"+LmqTools.convertToDate2(source.get(position).get("bmstop").toString()));
			holder.item_jftime.setText(LmqTools.convertToDate2(source.get(position).get("paystart").toString())+"-"+LmqTools.convertToDate2(source.get(position).get("paystop").toString()));
			holder.item_zkztime.setText(LmqTools.convertToDate2(source.get(position).get("zkzstart").toString())+"-"+LmqTools.convertToDate2(source.get(position).get("zkzstop").toString()));
			holder.item_kstime.setText(LmqTools.convertToDate2(source.get(position).get("bsstart").toString())+"-"+LmqTools.convertToDate2(source.get(position).get("bsstop").toString()));
			final String id=source.get(position).get("id").toString();
			final int index=position;
			// The follow state is fixed at bind time and captured by the click handlers along with
			// the position, so the listener learns what the row showed, not a fresh lookup.
			final boolean hasguanzhu=LmqTools.hasKsrc_gz(mcontext, id);
			if(hasguanzhu){
				
				holder.guanzhu.setText("取消关注");
				// Followed rows get the unfollow label in red (243,78,78) on the pressed
				// background; the other branch uses blue (47,154,222) on the normal background.
				holder.guanzhu.setTextColor(Color.rgb(243, 78, 78));
				holder.guanzhu.setBackgroundResource(R.drawable.guanzhuselector_pressed);
				holder.guanzhu.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(listener!=null){
							listener.onGuanzhu(index, hasguanzhu);
						}
					}
				});
				
			}else{
				holder.guanzhu.setText("关注");
				holder.guanzhu.setTextColor(Color.rgb(47, 154, 222));
				holder.guanzhu.setBackgroundResource(R.drawable.guanzhuselector_nomal);
				holder.guanzhu.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(listener!=null){
							listener.onGuanzhu(index, hasguanzhu);
						}
					}
				});
			}
			
			
			convertView.setTag(holder);
			}catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
	}
	
	
	/**
	 * Returns the first of registration (1), payment (2), admission ticket (3) or exam (4) whose
	 * window strictly contains the current time, checked in that order, otherwise 0. For example,
	 * if now falls inside both the ticket and exam windows, it returns 3. A window is ignored when
	 * convertToDate yields null for either end. A missing key throws before any check runs.
	 */
	public int getStatus(HashMap<String, Object> ksrcmap){
		//返回类型 0 不在任何时段 1 报名中 2 缴费中 3 准考证打印中 4 考试中
		String startbmtime=ksrcmap.get("bmstart").toString();
		String endbmtime=ksrcmap.get("bmstop").toString();
		String startjftime=ksrcmap.get("paystart").toString();
		String endjftime=ksrcmap.get("paystop").toString();
		String startzkztime=ksrcmap.get("zkzstart").toString();
		String endzkztime=ksrcmap.get("zkzstop").toString();
		String kskaitime=ksrcmap.get("bsstart").toString();
		String kskaiendtime=ksrcmap.get("bsstop").toString();
		Date startBmdate=LmqTools.convertToDate(startbmtime);
		Date endBmdate=LmqTools.convertToDate(endbmtime);
		
		Date StartJfDate=LmqTools.convertToDate(startjftime);
		Date EndJfDate=LmqTools.convertToDate(endjftime);
		
		Date beginzkzdate=LmqTools.convertToDate(startzkztime);
		Date endzkzdate=LmqTools.convertToDate(endzkztime);
		
		Date beginkskdate=LmqTools.convertToDate(kskaitime);
		Date endkskdate=LmqTools.convertToDate(kskaiendtime);
		
		
		// The time is read once so every window is tested against the same moment.
		Date curdate=new Date();
		if(startBmdate!=null&&endBmdate!=null){
			if(curdate.after(startBmdate)&&curdate.before(endBmdate)){
				return 1;
			}
		}
		if(StartJfDate!=null&&EndJfDate!=null){
			if(curdate.after(StartJfDate)&&curdate.before(EndJfDate)){
				return 2;
			}
		}
		if(beginzkzdate!=null&&endzkzdate!=null){
			if(curdate.after(beginzkzdate)&&curdate.before(endzkzdate)){
				return 3;
			}
		}
		if(beginkskdate!=null&&endkskdate!=null){
			if(curdate.after(beginkskdate)&&curdate.before(endkskdate)){
				return 4;
			}
		}
		return 0;
}
}
