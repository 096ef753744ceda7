/*
 * Lists the sites the user has subscribed to (tag 0) or customised (any other tag), read from
 * strings that LmqTools keeps on the device. The tag from the intent picks which store is read,
 * the title, the AppList mode of the manage button and the screen a tap opens. onResume rebuilds
 * source each time through getAppList, which parses the stored entries and keeps only sites that
 * have saved data, then setListView binds them. itemClick, removeDingYue and showWaring take
 * positions in the current source, so they must run against the list that is currently shown.
 */
package com.zenretec.dingyue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.zenretec.adapter.DingYueAppListAdapter;
import com.zenretec.dingzhi.DingZhiManage;
import com.zenretec.ksb.AppList;
import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;
import com.zenretec.tool.LmqTools;

import java.util.ArrayList;
import java.util.HashMap;

public class MyDingYue extends MyActivity {
	private DingYueAppListAdapter sa;
    private  ListView lv;
	@Override
    protected void onResume() {
    	super.onResume();
    	// Rebuilding on every resume makes changes made in AppList or DingZhiManage appear when
    	// the user returns.
    	getAppList();
    }
	@Override
    public void onCreate() {
 		 requestWindowFeature(Window.FEATURE_NO_TITLE);
 		 setContentView(R.layout.dingyueapplist);
 		 init();
	}
	
	public void init(){
		lv=(ListView)findViewById(R.id.lv);
		Button back=(Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button add=(Button) findViewById(R.id.manage);
		add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it=new Intent(MyDingYue.this,AppList.class);
				// tag is read at click time, so this uses the value that init assigns a few lines
				// below.
				it.putExtra("tag",tag==0?AppList.APPTAg_AddDingYue:AppList.APPTAg_AddDingZhi);
				startActivity(it);
			}
		});
		Button title=(Button) findViewById(R.id.title);
		// Defaults to 0 (subscriptions) when the intent has no tag extra.
		tag=getIntent().getIntExtra("tag", 0);
		if(tag==0){
			title.setText("我的订阅");
		}else{
			title.setText("我的定制");
		}
	}
	
	public void itemClick(int index){
		// Stores the chosen site as the current selection before opening its screen.
		LmqTools.setCurrentSellectedAppId(this, source.get(index).get("appid").toString(), source.get(index).get("name").toString(), source.get(index).get("icon").toString(), LmqTools.getCurrentCity(this));
		if(tag==0){
			Intent it=new Intent(this,DingYueListFragment.class);
			it.putExtra("appid", source.get(index).get("appid").toString());
			startActivity(it);
		}else{
			Intent it=new Intent(this,DingZhiManage.class);
			it.putExtra("appid", source.get(index).get("appid").toString());
			startActivity(it);
		}
	}
	
	public void removeDingYue(int index){
		if(tag==0){
			// Removing a subscription deletes both the site's stored list string and its app
			// entry; removing a customisation deletes only the app entry.
			LmqTools.removeDingYueListStr(this, source.get(index).get("appid").toString());
			LmqTools.removeDingYueApp(this, source.get(index).get("name").toString(),source.get(index).get("appid").toString(), source.get(index).get("icon").toString());
		}else{
			LmqTools.removeDingZhiApp(this, source.get(index).get("name").toString(),source.get(index).get("appid").toString(), source.get(index).get("icon").toString());
		}
		// Rebuilding at once removes the deleted row and shifts later indexes down.
		getAppList();
	}
	
	public void showWaring(final int index) {
        Dialog alert = new AlertDialog.Builder(this).setTitle(
                "您确认要删除该网站下所有订阅内容？").setPositiveButton("删除",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    	// Removal happens only on the positive button; the negative one just
                    	// closes the dialog.
                    	removeDingYue(index);
                    }
                }).setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    	 dialog.cancel();
                    	 dialog.dismiss();
                    }
                }).create();
        alert.show();
	 }
	
	public void setListView(){
	       if(source!=null&&source.size()!=0){
	    	   // The adapter gets this activity both as context and as the target of its
	    	   // callbacks, plus tag.
	    	   sa=new DingYueAppListAdapter(this, source,MyDingYue.this,tag);
			   lv.setAdapter(sa);
		       lv.setDivider(new ColorDrawable(Color.WHITE));
		       lv.setDividerHeight(10);
		       lv.setCacheColorHint(0);
	        	lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Unlike itemClick, a tap on a subscription does not update the current
						// selected site.
						if(tag==0){
							Intent it=new Intent(MyDingYue.this,DingYueListFragment.class);
							it.putExtra("appid", source.get(position).get("appid").toString());
							startActivity(it);
						}else{
							LmqTools.setCurrentSellectedAppId(MyDingYue.this, source.get(position).get("appid").toString(), source.get(position).get("name").toString(), source.get(position).get("icon").toString(), LmqTools.getCurrentCity(MyDingYue.this));
							Intent it=new Intent(MyDingYue.this,DingZhiManage.class);
							it.putExtra("appid", source.get(position).get("appid").toString());
							startActivity(it);
						}
					}
			   });
	        }else{
	        	sa=null;
	        	// Clearing the adapter makes the last deleted row disappear instead of staying on
	        	// screen.
	        	lv.setAdapter(null);
	        }
	}
	private ArrayList<HashMap<String, Object>> source;
	private  int tag=0;
	public void  getAppList(){
		// A new list on each call keeps repeated resumes from stacking duplicate rows.
		source=new ArrayList<HashMap<String,Object>>();
		//获取已经订阅的应用列表
		String localapp="";
		if(tag==0){
			localapp=LmqTools.getDingYueApp(this);	
		}else{
			localapp=LmqTools.getDingZhiApp(this);
		}
        if(localapp.length()==0){
        	if(tag==0){
        		Toast.makeText(this, "您还没有订阅任何新闻！", Toast.LENGTH_SHORT).show();   
        	}else{
        		Toast.makeText(this, "您还没有定制任何考试！", Toast.LENGTH_SHORT).show();   
        	}
        	setListView();
        }else{
        	// Entries are separated by "@@" and their fields are "icon,appid,name". For example,
        	// "i1,a1,N1@@i2,a2,N2" gives two entries whose appids are a1 and a2.
        	String[]  list=localapp.split("@@");
        	for(int i=0;i<list.length;i++){
        		//icon,appid,name
        		String[]  infos=list[i].split(",");
        		if(tag==0){
        			String localDingyue=LmqTools.getDingYueListStr(this, infos[1]);
        			// A subscribed site whose stored list string is empty is left out of the list.
        			if(localDingyue.length()>0){
        				HashMap<String, Object> data=new HashMap<String, Object>();
            			data.put("appid", infos[1]);
            			data.put("name",infos[2]);
            			data.put("displayname","");
            			data.put("icon", infos[0]);
            			source.add(data);
        			}
        		}else{
        			// A customised site is listed only when getDingZhiData reports saved data for
        			// its appid.
        			boolean hasdata=LmqTools.getDingZhiData(this, infos[1]);
        			if(hasdata){
        				HashMap<String, Object> data=new HashMap<String, Object>();
            			data.put("appid", infos[1]);
            			data.put("name",infos[2]);
            			data.put("displayname","");
            			data.put("icon", infos[0]);
            			source.add(data);
        			}
        		}
        	}
        	setListView();
        }
	}
}
