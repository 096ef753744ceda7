/*
 * Backs a list of records whose rows show a date, the name, a date span, the area and a delete
 * control. Tapping delete passes the row position to the DeleteFriendsListener given to the
 * constructor. getStatus sorts a record into phase 1 to 4, or 0, by the current time, the same way
 * as in Ksrc_HomeListAdapter.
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
import com.zenretec.ksrc.Ksrc_KsList;
import com.zenretec.newwys.util.LogUtils;
import com.zenretec.tool.LmqTools;

import java.util.ArrayList;
import java.util.HashMap;

public class Ksrc_KsListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private int mItemIndex = 0;
	private Bitmap mIcon1;
	private Bitmap mIcon2;
	private Context mcontext;
    private Ksrc_KsList.onGuanZhuListener listener;
	public ArrayList<HashMap<String, Object>> source;//动态
	private DeleteFriendsListener df ;
    /**
     * Receives the position of the row whose delete control was tapped; the value is an index into
     * source, not an id read from the record.
     */
    public interface DeleteFriendsListener {
           public void getUserId(int i);

}
	public Ksrc_KsListAdapter(Context context,ArrayList<HashMap<String, Object>> data,DeleteFriendsListener df) {
		mInflater = LayoutInflater.from(context);
		this.mcontext = context;
		this.df =df;
		// A null list is replaced by an empty one, so getCount returns 0.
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
    public void setonGuanzhuListener(Ksrc_KsList.onGuanZhuListener listener) {
		this.listener = listener;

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
			// Inflated anew on every call, so each row starts from the layout's defaults.
			convertView = mInflater.inflate(R.layout.ksrc_kslistitem, null);

			if ((ViewHolder) convertView.getTag() == null) {
				holder = new ViewHolder();

				holder.name = (TextView) convertView
						.findViewById(R.id.item_name);
				holder.content1 = (TextView) convertView
						.findViewById(R.id.item_content1);
				holder.content2 = (TextView) convertView
						.findViewById(R.id.item_content2);
				holder.content3 = (TextView) convertView
						.findViewById(R.id.item_content3);
				holder.delete_action=(TextView) convertView
						.findViewById(R.id.delete_action);
				
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
            // The name view shows the bm start value, and content2 joins the bm start with the bs
            // stop, spanning from the first phase checked by getStatus to the last.
            holder.name.setText(source.get(position).get("bmstart").toString());
            holder.content1.setText(source.get(position).get("name")
					.toString());
			holder.content2.setText(source.get(position).get("bmstart").toString()+"-"+
					source.get(position).get("bsstop").toString());
			holder.content3.setText("考试地区："+source.get(position).get("area").toString());
			holder.delete_action.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LogUtils.e("我是开始删除"+position);
					// position is the index captured when this row was bound.
					df.getUserId(position);

				}
			});
			convertView.setTag(holder);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
	
	/**
	 * Returns 1 to 4 for the first of the bm, pay, zkz and bs windows that strictly contains now,
	 * else 0; a missing key throws to the caller.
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
		TextView name;
		TextView content1;

		TextView content2;
		TextView content3;
		TextView delete_action;
		
	}
}
