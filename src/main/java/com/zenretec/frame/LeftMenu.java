/*
 * Shows a fixed side menu of nine entries in a ListView and passes taps on to the hosting
 * activity. onAttach checks that the host implements SLMenuListOnItemClickListener, and
 * onItemClick hands it the tapped position. After the activity is created, init builds the rows
 * and binds the adapter. A receiver for "com.zenretec.leftmenulistreceiver" is registered on the
 * activity so that a broadcast with frametype 1 rebuilds the menu; onDestroy unregisters it.
 */
package com.zenretec.frame;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenretec.adapter.MenuAdapter;
import com.zenretec.ksb.R;
import com.zenretec.tool.LmqTools;

import java.util.ArrayList;
import java.util.HashMap;

public class LeftMenu extends Fragment implements AdapterView.OnItemClickListener
{
	private ListView lv;	
	private LeftMenuReceiver myreceiver;
	private MenuAdapter sa;
	/**
	 * Row maps with the keys imgid (a drawable resource), name and id, where id is the string "0"
	 * to "8" and matches the row position.
	 */
	private ArrayList<HashMap<String,Object>> source;
	private SLMenuListOnItemClickListener mCallback;
	
	@Override
	public void onDestroy()
	{
		// Pairs with the registration in onActivityCreated on the same activity.
		getActivity().unregisterReceiver(myreceiver);
		super.onDestroy();
	}
	@Override	
	public void onAttach(Activity activity){
		try{
			// Fails at attach time if the host does not implement the callback, so onItemClick can
			// rely on it later.
			mCallback=(SLMenuListOnItemClickListener)activity;		
		}
		catch(ClassCastException e){
			throw new ClassCastException(activity.toString()+  " must implement OnResolveTelsCompletedListener");
		}	
		super.onAttach(activity);
	}
	
	public interface SLMenuListOnItemClickListener
	{
		/**
		 * Receives the zero-based position of the tapped row, which equals that row's id string in
		 * initData.
		 */
		public void selectItem(int position);
	}
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);						
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.leftmenu, null);
		lv = (ListView)view.findViewById(R.id.menulist);
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		init();
		//初始化消息接收对象
		if(myreceiver==null){
			myreceiver=new LeftMenuReceiver();
			IntentFilter myfilter=new IntentFilter();
			myfilter.addAction("com.zenretec.leftmenulistreceiver");
			getActivity().registerReceiver(myreceiver, myfilter);
		}
	}	
	@Override
	public void onResume(){
		super.onResume();
		try{
			// Binds a new adapter over the current source on every resume; the list is cleared
			// only when source is null or empty.
			if(source!=null && source.size()!=0){
				sa = new MenuAdapter(getActivity(), source);
			}
			else{
				sa=null;
			}
			lv.setAdapter(sa);	
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Replaces source with a new list on each call, and reads the last entry's name from LmqTools
	 * at that moment, so calling it again picks up a changed value.
	 */
	public void initData() {
		source = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("imgid", R.drawable.leftmenu_member);
		data.put("name", "\u4e2a\u4eba\u4e2d\u5fc3");
		data.put("id", "0");	
		source.add(data);
		
		data = new HashMap<String, Object>();
		data.put("imgid", R.drawable.leftmenu_message);
		data.put("name", "\u6d88\u606f\u4e2d\u5fc3");
		data.put("id", "1");	
		source.add(data);
		
		data = new HashMap<String, Object>();
		data.put("imgid", R.drawable.leftmenu_dingyue);
		data.put("name", "\u8ba2\u9605\u7ba1\u7406");
		data.put("id", "2");	
		source.add(data);
		
		data = new HashMap<String, Object>();
		data.put("imgid", R.drawable.leftmenu_dingzhi);
		data.put("name", "\u5b9a\u5236\u7ba1\u7406");
		data.put("id", "3");	
		source.add(data);
		
		data = new HashMap<String, Object>();
		data.put("imgid", R.drawable.leftmenu_zhengshu);
		data.put("name", "\u8bc1\u4e66\u67e5\u8be2");
		data.put("id", "4");	
		source.add(data);
		
		data = new HashMap<String, Object>();
		data.put("imgid", R.drawable.leftmenu_chengji);
		data.put("name", "\u6210\u7ee9\u67e5\u8be2");
		data.put("id", "5");	
		source.add(data);
		
		data = new HashMap<String, Object>();
		data.put("imgid", R.drawable.leftmenu_zhun);
		data.put("name", "\u51c6\u8003\u8bc1\u67e5\u8be2");
		data.put("id", "6");	
		source.add(data);
		
		data = new HashMap<String, Object>();
		data.put("imgid", R.drawable.leftmenu_push);
		data.put("name", "\u8f6f\u4ef6\u8bbe\u7f6e");
		data.put("id", "7");	
		source.add(data);	
		
		data = new HashMap<String, Object>();
		data.put("imgid", R.drawable.leftmenu_app);
		data.put("name", LmqTools.getCurrentAppName(getActivity()));
		data.put("id", "8");	
		source.add(data);
	}
	
	public void init()
	{
		initData();
		// setDivider resets the divider height, so the 2-pixel height is set afterwards; with no
		// drawable this leaves a plain gap between rows, and a cache color hint of 0 keeps it
		// transparent while scrolling.
		lv.setDivider(null);
		lv.setDividerHeight(2);
		lv.setCacheColorHint(0);
		if(source!=null && source.size()!=0){
			sa = new MenuAdapter(getActivity(), source);
		}
		else{
			sa=null;
		}
		lv.setAdapter(sa);
		lv.setOnItemClickListener(this);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id){
		// Does nothing if no host callback was captured in onAttach.
		if(mCallback!=null){
			mCallback.selectItem(position);
		}
	}
	

	/**
	 * Listens for "com.zenretec.leftmenulistreceiver".
	 */
	public class LeftMenuReceiver extends BroadcastReceiver{//广播接收对象类
	@Override
	public void onReceive(Context context, Intent intent){
		try{
			// frametype defaults to 0 when it is absent; that value, like any other value except
			// 1, is ignored.
			int datatype=intent.getIntExtra("frametype",0);
			System.out.println("frametype:"+datatype);
			switch(datatype){
			case 1:
				// A receiver registered without a handler gets onReceive on the main thread, so
				// init can rebuild source and rebind the list directly.
				init();
				break;
			}		
		}catch(Exception e){
			e.printStackTrace();
		}
		}
	}
	
}
