/*
 * Shows a list of category rows from the lianxiitem layout. Each row takes its name from the name
 * key and an icon picked by matching that name against nine fixed labels. getView reuses
 * convertView and keeps a ViewHolder in its tag, so the findViewById lookups run once per inflated
 * row. setItemWith derives a third of the screen width minus a fixed margin and stores it in
 * itemwith; setSeclection stores a position in tempindex.
 */
package com.zenretec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenretec.ksb.R;

import java.util.ArrayList;
import java.util.HashMap;

public class LianXiListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<HashMap<String, Object>> source;
	private Context mcontext;
 
	
	/**
	 * Starts at -1, a value no row position equals.
	 */
	private int tempindex = -1;
	/**
	 * Stays at 100 until setItemWith replaces it.
	 */
	private int itemwith = 100;
  
  
/**
 * The list is stored as given with no null check, so it must be non-null before getCount is
 * called.
 */
public LianXiListAdapter(Context context,ArrayList<HashMap<String, Object>> list) {
		mInflater = LayoutInflater.from(context);
        source = list;
        mcontext = context;
        
    }
 
  
  /**
   * Uses the default display width in pixels. For a 1080-pixel screen, 1080 - 38 = 1042, and 1042
   * / 3 = 347 by integer division, which drops the remainder.
   */
  public void setItemWith(){
	  WindowManager wm=(WindowManager) mcontext.getSystemService(Context.WINDOW_SERVICE);
	  
	  int with=wm.getDefaultDisplay().getWidth()-38;
	  itemwith = with/3;
  }
	
	public void setSeclection(int position){
		tempindex = position;
	}

	public int getCount() {
	    return source.size();
	}

	public Object getItem(int position) {
	    return position;
	}

	public long getItemId(int position) {
	    return position;
	}	

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
		    convertView = mInflater.inflate(R.layout.lianxiitem, null);
		    holder = new ViewHolder();
            holder.itemName = (TextView) convertView.findViewById(R.id.item_title);
            holder.itempic = (ImageView) convertView.findViewById(R.id.item_img);
		    convertView.setTag(holder);
		} else {
		    holder = (ViewHolder)convertView.getTag();
		    
		}
		
		
        holder.itemName.setText(source.get(position).get("name").toString());
        
        String title = source.get(position).get("name").toString();
       
        // Matching is by equalsIgnoreCase against the exact label. A name matching none of the
        // nine leaves the background unchanged, which on a recycled row keeps the icon set by an
        // earlier bind.
        if(title.equalsIgnoreCase("公务员")){
        	holder.itempic.setBackgroundResource(R.drawable.lianxi_gwy);
        }else if(title.equalsIgnoreCase("事业单位")){
        	holder.itempic.setBackgroundResource(R.drawable.lianxi_sydw);
        }else if(title.equalsIgnoreCase("工程类")){
        	holder.itempic.setBackgroundResource(R.drawable.lianxi_gc);
        }else if(title.equalsIgnoreCase("财经类")){
        	holder.itempic.setBackgroundResource(R.drawable.lianxi_cj);
        }else if(title.equalsIgnoreCase("外语类")){
        	holder.itempic.setBackgroundResource(R.drawable.lianxi_yingyu);
        }else if(title.equalsIgnoreCase("医药类")){
        	holder.itempic.setBackgroundResource(R.drawable.lianxi_yy);
        }else if(title.equalsIgnoreCase("职称类")){
        	holder.itempic.setBackgroundResource(R.drawable.lianxi_zc);
        }else if(title.equalsIgnoreCase("计算机类")){
        	holder.itempic.setBackgroundResource(R.drawable.lianxi_jsj);
        }else if(title.equalsIgnoreCase("继续教育")){
        	holder.itempic.setBackgroundResource(R.drawable.lianxi_jixu);
        } 
        
               
		return convertView;

	}

	static class ViewHolder{
        TextView itemName;
        ImageView itempic;
		}
	
}
