/*
 * Binds a list of maps, one per history news entry, to rows showing title, description and a
 * converted creation time, each with a delete control. Tapping that control reports the row's
 * position to the listener registered through setOnDeleteListioner; the adapter itself removes
 * nothing from its list. Rows are recycled, with the holder stored as the view tag at the end of
 * getView.
 */
package com.zenretec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenretec.ksb.R;
import com.zenretec.tool.LmqTools;
import com.zenretec.tool.huadongdelete.OnDeleteListioner;

import java.util.ArrayList;
import java.util.HashMap;

public class NewsHistoryListAdapter_Delete extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<HashMap<String,Object>> source;
    private OnDeleteListioner mOnDeleteListioner;
    private boolean delete = false;
    private Context mcontext;
    public void setDelete(boolean delete) {
		this.delete = delete;
	}

	public boolean isDelete() {
		return delete;
	}
    
    public void setOnDeleteListioner(OnDeleteListioner mOnDeleteListioner) {
		this.mOnDeleteListioner = mOnDeleteListioner;
	}
    
    public NewsHistoryListAdapter_Delete(Context context,
                ArrayList<HashMap<String,Object>> data) {
        mInflater = LayoutInflater.from(context);
        source=data;
        mcontext=context;
    }
    @Override
    public int getCount() {
        return source.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the map at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    static class ViewHolder {
        TextView itemName;
        TextView itemContent;
        TextView itemTime;
        TextView itemCount;
        TextView cancle;
        public TextView delete_action;
    }
    
    
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A fresh row gets its views looked up once; a recycled row reuses the holder tagged on it
        // by an earlier call.
        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.newshistorylistitem_delete, null);
            holder = new ViewHolder();
            holder.itemName = (TextView) convertView.findViewById(R.id.item_title);
            holder.itemContent=(TextView) convertView.findViewById(R.id.item_content);
            holder.itemTime=(TextView) convertView.findViewById(R.id.item_time);
            holder.itemCount=(TextView) convertView.findViewById(R.id.item_count);
            holder.delete_action=(TextView) convertView.findViewById(R.id.delete_action);
            	
        }else {
        	holder = (ViewHolder) convertView.getTag();
        }
        try{

        holder.itemCount.setVisibility(View.GONE);//隐藏数字标记
        holder.itemName.setText(source.get(position).get("title").toString());
        holder.itemContent.setText(source.get(position).get("description").toString());
        
        holder.itemTime.setText(LmqTools.convert2(source.get(position).get("createdon").toString()));

        // Each bind installs a new listener capturing this copy, so a click reports the position
        // the row was most recently bound for.
        final int pos=position;
        
        View.OnClickListener mOnClickListener=new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The listener field is read at click time, so one set after binding still
				// receives the call.
				if (mOnDeleteListioner !=null) {
					mOnDeleteListioner.onDelete(pos);
				}
				
			}
		};
		holder.delete_action.setOnClickListener(mOnClickListener);
		
        }catch(Exception ex){
            ex.printStackTrace();
        }
        convertView.setTag(holder);

        return convertView;
    }
}
