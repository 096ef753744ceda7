/*
 * Binds coupon maps to rows showing name, amount, minimum spend and validity period, with an
 * optional selection box and an optional delete control. ischoose, set at construction, decides
 * whether the box shows, and tapping it calls the owning screen's onCheckItemClick. The delete
 * flag, read on each bind, decides whether the delete control shows, and tapping it passes the
 * position to the registered delete listener. refreshImageData swaps in a new list and asks the
 * list view to redraw.
 */
package com.zenretec.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenretec.ksb.R;
import com.zenretec.member.Quan;
import com.zenretec.tool.huadongdelete.OnDeleteListioner;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class Quan_ListAdapter_Delete extends BaseAdapter {
	private LayoutInflater mInflater;
	public ArrayList<HashMap<String, Object>> source;
	private Quan mcontext;
	private int mItemIndex = 0;
	private boolean ischoose;
	private OnDeleteListioner mOnDeleteListioner;
	private boolean delete = false;
	
	public void setDelete(boolean delete) {
		this.delete = delete;
	}

	public boolean isDelete() {
		return delete;
	}
    
    public void setOnDeleteListioner(OnDeleteListioner mOnDeleteListioner) {
		this.mOnDeleteListioner = mOnDeleteListioner;
	}

	public Quan_ListAdapter_Delete(Quan context, ArrayList<HashMap<String, Object>> data,boolean ischoose) {
		mInflater = LayoutInflater.from(context);
		mcontext = context;
		this.ischoose = ischoose;
		// A null list becomes an empty one so getCount can call size without a check.
		if (data != null) {
			source = data;
		} else {
			source = new ArrayList<HashMap<String, Object>>();
		}
	}

	public void setSelectItem(int index) {
		mItemIndex = index;
	}

	public void refreshImageData(ArrayList<HashMap<String, Object>> msource) {
		source = msource;
		notifyDataSetChanged();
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

	static class ViewHolder {
		ImageView item_choose;
		TextView item_name;
		TextView item_price;
		TextView item_full;
		TextView item_time;
		public TextView delete_action;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		try {
			final int index = position;
			// Inflates a new row on every call, so the holder is built here and tagged at the end.
			convertView = mInflater.inflate(R.layout.quanlistitem, null);
			holder = (ViewHolder) convertView.getTag();
			if (holder == null) {
				holder = new ViewHolder();
				holder.item_choose = (ImageView)convertView.findViewById(R.id.item_checkbox);
				holder.item_price = (TextView) convertView.findViewById(R.id.item_price);
				holder.item_full = (TextView) convertView.findViewById(R.id.item_full);
				holder.item_time = (TextView) convertView.findViewById(R.id.item_time);
				holder.item_name = (TextView) convertView.findViewById(R.id.item_name);
				holder.delete_action=(TextView) convertView.findViewById(R.id.delete_action);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			if (ischoose) {
				holder.item_choose.setVisibility(View.VISIBLE);
				// "0" means unselected and any other integer selected; a non-numeric value throws
				// and is caught below, leaving the row partly filled.
				boolean isselected = Integer.valueOf(source.get(index).get("isselected").toString()) == 0? false:true ;
				if (isselected) {
					holder.item_choose.setBackgroundResource(R.drawable.chooseservice_item_selected);
				} else {
					holder.item_choose.setBackgroundResource(R.drawable.chooseservice_item_nomal);
				}
				holder.item_choose.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mcontext.onCheckItemClick(index);
					}
				});
			}else {
				holder.item_choose.setVisibility(View.GONE);
			}
			String pr=source.get(position).get("price").toString();
			// Trims only a two-zero fraction: "20.00" shows as "20" while "20.50" stays as is.
			if(pr.endsWith(".00")) {
				pr=pr.substring(0, pr.length()-3);
			}
			holder.item_price.setText(pr);
			String fu=source.get(position).get("full").toString();
			if(fu.endsWith(".00")) {
				fu=fu.substring(0, fu.length()-3);
			}
			// Wraps the minimum-spend amount, trimmed the same way as the price, in a bracketed
			// label.
			holder.item_full.setText("【满"+fu+"可用】");		
			holder.item_name.setText(source.get(position).get("name").toString());
			 // Each start and stop string is parsed as year-month-day with hyphens and reformatted
			 // with dots, the two joined by a hyphen; a string not matching the pattern throws
			 // ParseException, caught below.
			 DateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
			 DateFormat format2 = new SimpleDateFormat("yyyy.MM.dd");  
			 String startstr=source.get(position).get("start").toString();
			 String stopstr=source.get(position).get("stop").toString();
			 
			 holder.item_time.setText(format2.format(format1.parse(startstr))+"-"+format2.format(format1.parse(stopstr)));
			 final int pos=position;
		        
		 View.OnClickListener mOnClickListener=new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (mOnDeleteListioner !=null) {
						mOnDeleteListioner.onDelete(pos);
					}
					
				}
		};
		    
			 // A change made through setDelete shows only when rows are bound again, for example
			 // after notifyDataSetChanged.
			 if (delete) {
				 holder.delete_action.setVisibility(View.VISIBLE);
				 holder.delete_action.setOnClickListener(mOnClickListener);
			 }else {
				 holder.delete_action.setVisibility(View.GONE);
			 }
			
			convertView.setTag(holder);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return convertView;
	}

}
