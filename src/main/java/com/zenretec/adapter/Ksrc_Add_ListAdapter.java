/*
 * Binds a list of exam records to list rows, where each record is a HashMap holding
 * string-convertible values under keys such as "title", "area", "addr", "id" and paired start/stop
 * time strings. getView inflates a row and fills in the title. It asks getStatus which time window
 * holds the current moment and shows the place, time range and status text for that phase. It also
 * sets up a follow toggle whose label and look come from LmqTools.hasKsrc_gz for the record's
 * "id". A click on the toggle passes the row position and the follow state seen at bind time to
 * the listener set through setonGuanzhuListener; until one is set, clicks do nothing.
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

public class Ksrc_Add_ListAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	/**
	 * Holds the caller's own list, not a copy, or a new empty list when null was passed, so
	 * getCount never dereferences null.
	 */
	public ArrayList<HashMap<String, Object>> source = null;
	private int mItemIndex = 0;  
	private Bitmap mIcon1; 
	private Bitmap mIcon2;
	private Ksrc_KsList.onGuanZhuListener listener;
	private Context mcontext;
	public Ksrc_Add_ListAdapter(Context context,ArrayList<HashMap<String, Object>> mAppList){
		mInflater = LayoutInflater.from(context);
		mcontext=context;
		if(mAppList!=null){
			source = mAppList;
		}else{
			source = new ArrayList<HashMap<String,Object>>();
		}
	}

	static class  ViewHolder{
		public TextView name;
		public TextView content1;
		public TextView content2;
		public TextView status;//状态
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
			
			// Each call inflates a fresh row instead of reusing convertView; the holder is
			// attached as the row's tag only at the end of the try block.
			convertView = mInflater.inflate(R.layout.ksrc_add_listitem, null);
			ViewHolder holder = (ViewHolder) convertView.getTag();
			if (holder == null) {
				holder = new ViewHolder();
				
				holder.name = (TextView) convertView.findViewById(R.id.item_name);
				
				holder.content1 = (TextView)convertView.findViewById(R.id.item_content1);
				holder.content2 = (TextView)convertView.findViewById(R.id.item_content2);
				holder.status = (TextView)convertView.findViewById(R.id.item_status);
				holder.guanzhu=(TextView)convertView.findViewById(R.id.item_guanzhu);
			}else {
				holder = (ViewHolder)convertView.getTag();
			}
			// Any map lookup followed by toString throws if its key is absent; the catch below
			// logs it and the row is still returned with whatever fields were already set.
			holder.name.setText(source.get(position).get("title").toString());
			// For example, a record whose bmstart-to-bmstop window contains the current time gets
			// 1, so the row shows its "addr" value and the registration range, with status text
			// 报名中.
			int st=getStatus(source.get(position));
			switch (st) {
			// Phases 0 and 4 display the same exam place and time; only the status text differs,
			// and it is left empty for 0.
			case 0:
				holder.content1.setText("考试地点："+source.get(position).get("area").toString());
				holder.content2.setText("考试时间："+LmqTools.convertToDate2(source.get(position).get("bsstart").toString())+"-"+LmqTools.convertToDate2(source.get(position).get("bsstop").toString()));
				holder.status.setText("");
				break;
				
			case 1:
				holder.content1.setText("报名地点："+source.get(position).get("addr").toString());
				holder.content2.setText("报名时间："+LmqTools.convertToDate2(source.get(position).get("bmstart").toString())+"-"+LmqTools.convertToDate2(source.get(position).get("bmstop").toString()));
				holder.status.setText("报名中");
				break;
			case 2:
				// The payment and admission-ticket phases take their place from "area", while the
				// registration phase alone uses "addr".
				holder.content1.setText("缴费地点："+source.get(position).get("area").toString());
				holder.content2.setText("缴费时间："+LmqTools.convertToDate2(source.get(position).get("paystart").toString())+"-"+LmqTools.convertToDate2(source.get(position).get("paystop").toString()));
				holder.status.setText("缴费中");
				break;
			case 3:
				holder.content1.setText("准考证打印地点："+source.get(position).get("area").toString());
				holder.content2.setText("准考证打印时间："+LmqTools.convertToDate2(source.get(position).get("zkzstart").toString())+"-"+LmqTools.convertToDate2(source.get(position).get("zkzstop").toString()));
				holder.status.setText("准考证打印中");
				break;
			case 4:
				holder.content1.setText("考试地点："+source.get(position).get("area").toString());
				holder.content2.setText("考试时间："+LmqTools.convertToDate2(source.get(position).get("bsstart").toString())+"-"+LmqTools.convertToDate2(source.get(position).get("bsstop").toString()));
				holder.status.setText("考试中");
				break;
			}
			final String id=source.get(position).get("id").toString();
			final int index=position;
			// The follow state is read once per bind, and both click handlers capture it together
			// with the position, so the listener receives the state as it was when the row was
			// drawn.
			final boolean hasguanzhu=LmqTools.hasKsrc_gz(mcontext, id);
			if(hasguanzhu){
				
				holder.guanzhu.setText("取消关注");
				// A followed row shows the unfollow label in red (243,78,78) on the pressed
				// background; an unfollowed row uses blue (47,154,222) on the normal background.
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
	 * Checks four windows in fixed order (registration, payment, admission ticket, exam) and
	 * returns the first one that holds the current time, so overlapping windows resolve to the
	 * earlier phase: a moment inside both the payment and ticket windows gives 2. Comparisons are
	 * strict, so the exact start or stop instant counts as outside. A window is skipped when
	 * either of its dates comes back null from convertToDate. All eight keys must exist, because
	 * each is read with toString before any check.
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
		
		
		// The time is taken once so all four checks compare against the same instant.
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
