/*
 * Shows a two-level menu: a three-column grid of hard-coded entries, each a map holding a "name",
 * a "child" list of sub-entries and an "isshow" flag of 0 or 1. Tapping a grid cell calls
 * initPopWindow, which points tempsource at that entry's child list and shows those children in a
 * popup grid placed below the cell. Inside the popup, mListener moves a highlight colour from the
 * cell at Indexitem to the tapped one. showAllgv and showDetail flip an entry's isshow flag in
 * tempsource, then rebuild the main grid with either every entry in three columns or only that
 * entry in one column.
 */
package com.zenretec.ui;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zenretec.adapter.SecondMenuAppListAdapter;
import com.zenretec.expandablelistview.CustomGridView;
import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 *二级菜单
 */
public class SecondMenu extends MyActivity {
	private CustomGridView gv;
	/**
	 * Top-level entries built in init; showAllgv hands this same list to a new adapter, so flag
	 * changes made through it carry over when the grid is rebuilt.
	 */
	private ArrayList<HashMap<String, Object>> source;
	/**
	 * The list the other methods index by position: the tapped entry's child list after
	 * initPopWindow, the full source after showAllgv, or a one-element list after showDetail. It
	 * is null until one of these runs.
	 */
	private ArrayList<HashMap<String, Object>> tempsource;
	private SecondMenuAppListAdapter sa;
	private PopupWindow mPop ;
	private View layout;
	private CustomGridView popgv;
	/**
	 * Position in popgv of the highlighted cell; initPopWindow resets it to 0 for each new popup,
	 * so the first child is the one cleared on the first tap.
	 */
	private int Indexitem = 0;
	@Override
	public void onCreate() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.secondmenu);
		init();
	}

	public void init() {
		gv = (CustomGridView) findViewById(R.id.secondmenu_gridView);
		// Every entry has the same shape: name text, a child list of five maps keyed by "name",
		// and isshow starting at 0, which the toggle methods read back through toString and
		// Integer.valueOf.
		source = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map1 = new HashMap<String, Object>();
		map1.put("name", "测网速");
		ArrayList<HashMap<String, Object>> childdata = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> m0 = new HashMap<String, Object>();
		m0.put("name", "户籍0");
		HashMap<String, Object> m1 = new HashMap<String, Object>();
		m1.put("name", "户籍1");
		HashMap<String, Object> m2 = new HashMap<String, Object>();
		m2.put("name", "户籍2");
		HashMap<String, Object> m3 = new HashMap<String, Object>();
		m3.put("name", "户籍3");
		HashMap<String, Object> m4 = new HashMap<String, Object>();
		m4.put("name", "户籍4");
		childdata.add(m0);
		childdata.add(m1);
		childdata.add(m2);
		childdata.add(m3);
		childdata.add(m4);
		map1.put("child", childdata);
		map1.put("isshow", 0);
		
		HashMap<String, Object> map2 = new HashMap<String, Object>();
		map2.put("name", "测网速2");
		ArrayList<HashMap<String, Object>> childdata2 = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> m20 = new HashMap<String, Object>();
		m20.put("name", "户籍20");
		HashMap<String, Object> m21 = new HashMap<String, Object>();
		m21.put("name", "户籍21");
		HashMap<String, Object> m22 = new HashMap<String, Object>();
		m22.put("name", "户籍22");
		HashMap<String, Object> m23 = new HashMap<String, Object>();
		m23.put("name", "户籍23");
		HashMap<String, Object> m24 = new HashMap<String, Object>();
		m24.put("name", "户籍24");
		childdata2.add(m20);
		childdata2.add(m21);
		childdata2.add(m22);
		childdata2.add(m23);
		childdata2.add(m24);
		map2.put("child", childdata2);
		map2.put("isshow", 0);
		
		HashMap<String, Object> map3 = new HashMap<String, Object>();
		map3.put("name", "测网速3");
		ArrayList<HashMap<String, Object>> childdata3 = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> m30 = new HashMap<String, Object>();
		m30.put("name", "户籍30");
		HashMap<String, Object> m31 = new HashMap<String, Object>();
		m31.put("name", "户籍31");
		HashMap<String, Object> m32 = new HashMap<String, Object>();
		m32.put("name", "户籍32");
		HashMap<String, Object> m33 = new HashMap<String, Object>();
		m33.put("name", "户籍33");
		HashMap<String, Object> m34 = new HashMap<String, Object>();
		m34.put("name", "户籍34");
		childdata3.add(m30);
		childdata3.add(m31);
		childdata3.add(m32);
		childdata3.add(m33);
		childdata3.add(m34);
		map3.put("child", childdata3);
		map3.put("isshow", 0);
		
		// map4 has the same name and child names as map3 but is a separate map with its own child
		// list, so changing one leaves the other untouched.
		HashMap<String, Object> map4 = new HashMap<String, Object>();
		map4.put("name", "测网速3");
		ArrayList<HashMap<String, Object>> childdata4 = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> m40 = new HashMap<String, Object>();
		m40.put("name", "户籍30");
		HashMap<String, Object> m41 = new HashMap<String, Object>();
		m41.put("name", "户籍31");
		HashMap<String, Object> m42 = new HashMap<String, Object>();
		m42.put("name", "户籍32");
		HashMap<String, Object> m43 = new HashMap<String, Object>();
		m43.put("name", "户籍33");
		HashMap<String, Object> m44 = new HashMap<String, Object>();
		m44.put("name", "户籍34");
		childdata4.add(m40);
		childdata4.add(m41);
		childdata4.add(m42);
		childdata4.add(m43);
		childdata4.add(m44);
		map4.put("child", childdata4);
		map4.put("isshow", 0);
		
		source.add(map1);
		source.add(map2);
		source.add(map3);
		source.add(map4);

		sa = new SecondMenuAppListAdapter(SecondMenu.this, source);
		gv.setAdapter(sa);
		// With four entries and three columns the grid has two rows: three cells, then one.
		gv.setNumColumns(3);
		gv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes both the grid and source, because the adapter was built from
				// source in the same order.
				initPopWindow(position);
			}
		});
	}
	
	public void showAllgv(int position) {
		int ispresssed = 0;
		ispresssed = Integer.valueOf(tempsource.get(position).get("isshow").toString());
		HashMap<String, Object> temp = tempsource.get(position);
		// Turns 1 into 0 and any other value into 1; for example, an isshow of 0 becomes 1.
		temp.put("isshow", ispresssed ==1 ?0 : 1);
		// Points tempsource back at the full list, so later position lookups index top-level
		// entries again.
		tempsource = source;
		sa = new SecondMenuAppListAdapter(SecondMenu.this, tempsource);
		gv.setAdapter(sa);
		gv.setNumColumns(3);
	}

	public void showDetail(int position) {
		int ispresssed = 0;
		ispresssed = Integer.valueOf(tempsource.get(position).get("isshow").toString());
		HashMap<String, Object> temp = tempsource.get(position);
		temp.put("isshow", ispresssed ==1 ?0 : 1);
		// Replaces tempsource with a new list holding only the toggled map, so afterwards 0 is the
		// only valid position; the map is the same object as in the previous list.
		tempsource = new ArrayList<HashMap<String, Object>>();
		tempsource.add(temp);
		sa = new SecondMenuAppListAdapter(SecondMenu.this, tempsource);
		gv.setAdapter(sa);
		gv.setNumColumns(1);
	}

	/** 
	 * 添加子元素点击事件 
	 *  
	 * @param groupPosition 
	 * @param childPosition 
	 */  
	public void onChildItemClickListenr(int groupPosition, int childPosition) {
		ArrayList<HashMap<String, Object>> childdata = (ArrayList<HashMap<String, Object>>) tempsource.get(groupPosition).get("child");
	}
	
	/**
	 * 二级菜单列表点击事件
	 */
	private OnItemClickListener mListener =new OnItemClickListener() {  
        @Override  
        public void onItemClick(AdapterView<?> gridView, View view,  
                int position, long id)  
        { 
        	/////取消上一次的颜色
        	TextView curtxt = (TextView) popgv.getChildAt(Indexitem)
					.findViewById(R.id.channel_gridview_item);
			// Restores the resting colour on the previously highlighted cell first; getChildAt
			// counts visible child views, which line up with adapter positions when the grid
			// starts at its first item.
			curtxt.setBackgroundColor(Color.rgb(173, 221, 242));
        	/////改变新一次的颜色
        	if(popgv.getChildAt(position).getId() == view.getId())
        	{
	        	TextView curtxt2 = (TextView) popgv.getChildAt(position)
						.findViewById(R.id.channel_gridview_item);
				curtxt2.setBackgroundColor(Color.rgb(56, 160, 206));
				// Remembered so the next tap can clear this cell's colour.
				Indexitem = position;
        	}
        }  
    } ;



	private void initPopWindow(int position){
        //popwindow关闭方法
        if (mPop != null && mPop.isShowing())
        {
            mPop.dismiss();
        }
        // Dropping the reference means a new window is always built below, so the later isShowing
        // check finds it hidden and takes the show branch.
        mPop = null;
        Indexitem = 0;
        // Unchecked cast: the entry's "child" value must be a list of maps, as init builds it.
        tempsource = (ArrayList<HashMap<String, Object>>) source.get(position).get("child");
        // Puts each child's "name" value into the channel_gridview_item view of its cell; this
        // local adapter shadows the sa field.
        SimpleAdapter sa = new SimpleAdapter(SecondMenu.this, tempsource, R.layout.channel_gridview_item, new String[] { "name" },
				new int[] { R.id.channel_gridview_item });
    	layout = View.inflate(SecondMenu.this, R.layout.channel_expandablelistview_item, null);
    	popgv = (CustomGridView) layout.findViewById(R.id.channel_item_child_gridView);
    	popgv.setAdapter(sa);
    	popgv.setOnItemClickListener(mListener);
        if (mPop == null)
        {
            mPop = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if (mPop.isShowing())
        {
            mPop.dismiss();
        }else
        {
        	// Places the popup under the tapped main-grid cell, found by the same position.
        	mPop.showAsDropDown(gv.getChildAt(position));
        }
    }
	
}
