/*
 * Lists the subscriptions stored for one appid and lets the user cancel one or open AddDingYue.
 * onResume rebuilds the list each time, so entries added elsewhere appear on return. Changes reach
 * DingYueListFragment only through broadcasts: a cancel sends type 1 so that screen reloads, and
 * back sends type 2 so it closes when nothing is left.
 */
package com.zenretec.dingyue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.zenretec.adapter.DingYueManageAdapter;
import com.zenretec.ksb.KSBApp;
import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;
import com.zenretec.tool.LmqTools;

import java.util.ArrayList;
import java.util.HashMap;

public class DingYueManage extends MyActivity {
	
	private ListView lv;
	private ArrayList<HashMap<String, Object>> source;
	private DingYueManageAdapter sa;
	private Context mcontext;
	private String appid="";
	
	
	@Override
	protected void onResume() {
		super.onResume();
		setData();
	}

	@Override
	public void onCreate() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dingyuemanage);
		init();
	}

	public void init() {
		mcontext = this;
		appid=getIntent().getStringExtra("appid");
		if(appid==null||appid.length()==0){
			appid=LmqTools.getCurrentAppid(mcontext);
		}
		
		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Type 2 makes the list screen check on its next resume whether any subscription
				// remains.
				Intent it3 = new Intent("com.zenretec.dingyuelistreceiver");  
		        it3.putExtra("frametype", 2);  
		        sendBroadcast(it3);
		        
				finish();
			}
		});
		lv=(ListView)findViewById(R.id.lv);
		
		Button add = (Button) findViewById(R.id.add);
		add.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				KSBApp.getApp().setsoftapptag(0);
				Intent it = new Intent(DingYueManage.this,AddDingYue.class);
				it.putExtra("appid", appid);
				startActivity(it);
			}
		});
		
	}

	/**
	 * Each row keeps its whole raw record under "info", which cancelDingYue hands back to
	 * LmqTools, and its second field as the title; for example "7,Sport" is listed as Sport.
	 */
	public void setData() {
		source=new ArrayList<HashMap<String, Object>>();
		String localDingyue=LmqTools.getDingYueListStr(mcontext,appid);
		if(localDingyue.length()>0){
	        String[] dingyuelist=localDingyue.split("@@");
	        
	        for(int i=0;i<dingyuelist.length;i++){
	        	String[] info=dingyuelist[i].split(",");
	        	HashMap<String, Object> data = new HashMap<String, Object>();
	        	data.put("info", dingyuelist[i]);
				data.put("title", info[1]);
				source.add(data);
	        }
	        sa=new DingYueManageAdapter(this,source);
	        lv.setDivider(new ColorDrawable(Color.rgb(204, 204, 204)));
	        lv.setDividerHeight(1);
	        lv.setCacheColorHint(0);
	        lv.setAdapter(sa);
		}else{
			// With nothing stored the adapter is set to null, which clears rows left from an
			// earlier call.
			sa=null;
			lv.setAdapter(sa);
		}
        
	}

	/**
	 * index is a row position in source, so it must match the list from the last setData; on
	 * success the list is rebuilt before the type-1 broadcast tells the list screen to reload.
	 */
	public void cancelDingYue(int index){
		boolean result=LmqTools.cancelDingYue(this,source.get(index).get("info").toString(),appid);
		if(result){
			Toast.makeText(this, "取消成功！", Toast.LENGTH_SHORT).show();
			setData();
			
			Intent it2 = new Intent("com.zenretec.dingyuelistreceiver");  
	        it2.putExtra("frametype", 1);  
	        sendBroadcast(it2);
		}
		
	}
	
}
