/*
 * Activity meant to show a location choice in a grid. setGridViewData builds source with a single
 * entry. setGrid binds source to the grid through a SimpleAdapter that maps the key
 * "channel_gridview_item" to the view with that id in each cell.
 */
package com.zenretec.ui;

import android.graphics.drawable.ColorDrawable;
import android.widget.SimpleAdapter;

import com.zenretec.expandablelistview.CustomGridView;
import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;

import java.util.ArrayList;
import java.util.HashMap;

public class LocationSelect extends MyActivity{
	//定位
	
	private CustomGridView gv;
	private ArrayList<HashMap<String, Object>> source;
	@Override
	public void onCreate() {
		
	}
	/**
	 * 填充拖动那一部分数据
	 */
	public void setGrid() {
		
		SimpleAdapter mSimpleAdapter = new SimpleAdapter(this, source,  R.layout.channel_gridview_item, 
    			new String[] {"channel_gridview_item"}, 
    			new int[] {R.id.channel_gridview_item, });
				gv.setAdapter(mSimpleAdapter);
				// A ColorDrawable of 0 is fully transparent, so pressing or dragging an item shows
				// no highlight.
				gv.setSelector(new ColorDrawable(0));//设置适配器 拖动时没有背景颜色
	}
	
	private void setGridViewData(){
			// Each call replaces the source list rather than appending to it.
			source = new ArrayList<HashMap<String, Object>>();
			
			HashMap<String, Object> hashMap=new HashMap<String, Object>();
			hashMap.put("channel_gridview_item", "全国");
			source.add(hashMap);

	}
}
