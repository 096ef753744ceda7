/*
 * Lets the user pick news categories to subscribe to for one appid. `init` takes the appid from
 * the intent, falling back to the current one, and loads the saved selections into
 * `localdingyuelist` as "id,title" strings. Each `onResume` fetches the categories in an
 * AsyncTask: `getNewsTypelist` parses the JSON reply and pre-marks items already in the list, then
 * `onPostExecute` fills a three-column grid or hides it and toasts `errormes`. Tapping a grid cell
 * toggles that item and its entry in the list. Submit saves the list and navigates according to
 * the app tag.
 */
package com.zenretec.dingyue;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import com.zenretec.adapter.DingyueTypeListAdapter;
import com.zenretec.adapter.NewsGroupsItem;
import com.zenretec.expandablelistview.CustomGridView;
import com.zenretec.ksb.KSBApp;
import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;
import com.zenretec.tool.LmqTools;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class AddDingYue extends MyActivity{
	private CustomGridView gridView1;
	private DingyueTypeListAdapter sa;
	private DingyueTypeListAdapter sa2;
	private ArrayList<NewsGroupsItem> source;
	private ArrayList<NewsGroupsItem> tempsource;
	private ProgressDialog pdialog;
	private Context mcontext;
	/**
	 * Written by getNewsTypelist on the background thread and read in onPostExecute on the UI
	 * thread, which runs after it.
	 */
	private String errormes="";
	private boolean ischild=false;//默认为第一层
	private int Indexitem_child=0;//孩子被选中的索引
	private int Indexitem1=0;//父类被选中的索引
	private String appid="";//请在打开界面的时候提供该参数
	/**
	 * Each entry is "id,title", the same key the grid builds, so contains() matches saved and
	 * fetched items.
	 */
	private ArrayList<String> localdingyuelist=new ArrayList<String>();
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refetches the categories each time the screen resumes, rebuilding source and the grid.
		asyncGetTypelist();
	}
	@Override
	public void onCreate() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.adddingyue);
		mcontext=this;		
		init();
	}
	public void init(){
		gridView1 = (CustomGridView)findViewById(R.id.gridView1);
		Button back=(Button)findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				AddDingYue.this.finish();
			}	
		});
		Button submit=(Button)findViewById(R.id.submit);
		submit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Saving is refused when nothing is selected.
				if(localdingyuelist==null||localdingyuelist.size()==0){
					Toast.makeText(mcontext, "请选择订阅内容！", Toast.LENGTH_SHORT).show();
					return;
				}
				saveDingYue();
				// Tag 0 broadcasts frametype 1 and closes this screen. Tags 1 and 2 open MyDingYue
				// with CLEAR_TOP. Any other tag only saves.
				int tag=KSBApp.getApp().getsoftapptag();
				if(tag==0){
					Intent it3 = new Intent("com.zenretec.dingyuelistreceiver"); 
					it3.putExtra("frametype", 1);
					AddDingYue.this.sendBroadcast(it3);
					AddDingYue.this.finish();
				}else if(tag==1){
					Intent intent = new Intent();
					intent.setClass(AddDingYue.this, MyDingYue.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}else if(tag==2){
					Intent intent = new Intent();
					intent.setClass(AddDingYue.this, MyDingYue.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}	
			}	
		});	
		// Falls back to the current appid when the intent has none or an empty one.
		appid=this.getIntent().getStringExtra("appid");
		if(appid==null||appid.length()==0){
			appid=LmqTools.getCurrentAppid(mcontext);	
		}
		setLocalDingYue();
	}
	public void setLocalDingYue(){
		String localDingyue=LmqTools.getDingYueListStr(mcontext, appid);
		// Example: "12,A@@15,B" splits into two entries, "12,A" and "15,B". An empty stored string
		// adds nothing.
		if(localDingyue.length()>0){
		   String[] dingyuelist=localDingyue.split("@@");
		   for (int i = 0; i < dingyuelist.length; i++) {
			   localdingyuelist.add(dingyuelist[i]);
		   }
		}
	}
	public void saveDingYue(){
		LmqTools.saveDingYue(mcontext, localdingyuelist, appid);
		Toast.makeText(mcontext, "订阅成功！", Toast.LENGTH_SHORT).show();
		// Records the app under the current app's name and icon when the appid is the current one,
		// otherwise under the selected app's name and icon.
		if(appid.equalsIgnoreCase(LmqTools.getCurrentAppid(mcontext))){
			LmqTools.addDingYueApp(mcontext, LmqTools.getCurrentAppName(mcontext), appid, LmqTools.getCurrentAppIcon(mcontext));
		 }else{
			LmqTools.addDingYueApp(mcontext, LmqTools.getCurrentSellectedAppName(mcontext), appid, LmqTools.getCurrentSellectedAppIcon(mcontext));
		 }
	}
	
	public void setGridView1Data(){
		// A null or empty category list hides the grid instead of binding an adapter.
		if(source==null||source.size()==0){
			gridView1.setVisibility(View.GONE);
		}else{
			sa = new DingyueTypeListAdapter(this,source);
			gridView1.setAdapter(sa);
			gridView1.setNumColumns(3);
			gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// The new state is the opposite of the item's current isselected flag.
					boolean hasselected=false;
					if(source.get(arg2).isselected){
						hasselected=false;
					}else{
						hasselected=true;
					}
					String selectedId=source.get(arg2).id+","+source.get(arg2).title;
					// The contains checks keep the list free of duplicates and avoid removing
					// missing keys.
					if(hasselected){//从无到有
						if(!localdingyuelist.contains(selectedId)){
							localdingyuelist.add(selectedId);
						}
					}else{//从有到无
						if(localdingyuelist.contains(selectedId)){
							localdingyuelist.remove(selectedId);
						}
					}
					source.get(arg2).setIsselected(hasselected);
					// Redraws the grid so the toggled cell shows its new state.
					sa.notifyDataSetChanged();
				}	
			});
		}		
	}
	
	public void setGridView2Data(){
		
	}	
	
	public void asyncGetTypelist(){
		AsyncTask<Void, Void, ArrayList<NewsGroupsItem>> mytask=new AsyncTask<Void, Void, ArrayList<NewsGroupsItem>>(){
			@Override
			protected void onPostExecute(ArrayList<NewsGroupsItem> result) {
				if(pdialog!=null){
					pdialog.cancel();
					pdialog.dismiss();
					pdialog=null;
				}
				// A null or empty result clears source and shows errormes, then setGridView1Data
				// hides the grid.
				if(result!=null&&result.size()>0){
					source=result;
				}else{
					source=null;
					Toast.makeText(AddDingYue.this, errormes, Toast.LENGTH_SHORT).show();
				}
				setGridView1Data();	
			}
			@Override
			protected void onPreExecute() {
				showProDialog("请稍后...");
			}
			
			@Override
			protected ArrayList<NewsGroupsItem> doInBackground(
					Void... params) {
				return getNewsTypelist();
			}	
		};
		mytask.execute();
	}
	
	@Override
	public void showProDialog(final String mes){
		// The dialog is built on the UI thread, so pdialog is set before the task can finish.
		runOnUiThread(
				new Runnable(){
					public void run() {
						pdialog = new ProgressDialog(AddDingYue.this);
						pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置进度条风格，风格为圆形，旋转的
						pdialog.setTitle("");// 设置ProgressDialog 标题
						pdialog.setMessage(mes);// 设置ProgressDialog 提示消息
						pdialog.setIndeterminate(false);// 设置ProgressDialog 的进度条是否不明确
						pdialog.setCancelable(true);// 设置ProgressDialog
														// 是否可以按退回按键取消
						pdialog.show();
					}	
		});
	}


	public  ArrayList<NewsGroupsItem> getNewsTypelist() {	
		ArrayList<NewsGroupsItem> list=null;
		// Requests the category list for the current appid with service id F0000022.
		String url=LmqTools.BaseServerService+"appid="+appid+"&servid=F0000022";//获取新闻类别
		System.out.println(url);
		try{
			HttpGet httpGet = new HttpGet(url);
			DefaultHttpClient httpclient=LmqTools.getHttpClient();
			// Copies the app-wide cookies into this client's store so the request carries them.
			if(KSBApp.cookies!=null&&KSBApp.cookies.size()>0){
				for(int i=0;i<KSBApp.cookies.size();i++){
					httpclient.getCookieStore().addCookie(KSBApp.cookies.get(i));
				}
			}
			HttpResponse response = httpclient.execute(httpGet);
			HttpEntity entity = response.getEntity();
			// The body is read before the status check, so its text is available for logging even
			// on a non-200 reply.
			String str = EntityUtils.toString(entity);
			System.out.println(str);
			final int status_code = response.getStatusLine().getStatusCode();
			if(status_code==200){
				JSONObject jb = new JSONObject(str);
				// ret 0 means success. msg is stored in errormes either way, so a nonzero ret
				// shows the server's message.
				int error=jb.getInt("ret");
				errormes=jb.getString("msg");
				if(error==0){	
					// A "data" value of the text "null" or "[]" counts as no data and sets the
					// no-data message.
					if(jb.getString("data")!=null&&!jb.getString("data").equalsIgnoreCase("null")&&!jb.getString("data").equalsIgnoreCase("[]")){		
						JSONArray jarray=jb.getJSONArray("data");
						if(jarray==null&&jarray.length()<=0){
							list=null;
						}else{
							list=new ArrayList<NewsGroupsItem>();
							for(int i=0;i<jarray.length();i++){
								JSONObject jb0=jarray.getJSONObject(i); 
								// Builds the same "id,title" key as the grid, so items already
								// subscribed start as selected.
								String dingyuestr=jb0.getString("id")+","+jb0.getString("title");
								boolean hasselected=false;
								if(localdingyuelist!=null&&localdingyuelist.size()>0&&localdingyuelist.contains(dingyuestr)){
									hasselected=true;
								}
								NewsGroupsItem ni = new NewsGroupsItem(jb0.getString("id"), "", jb0.getString("title"), true, "",hasselected);
								list.add(ni);
							}
						}	
					}else{
						errormes="没有相关数据";
						list=null;
					}
				}else{
					list=null;
				}
			}else{
				errormes="获取新闻类别失败！";
				list=null;
			}	
		}catch(Exception e){
			System.out.println("login error happened  ");
			errormes="获取新闻类别失败！";
			e.printStackTrace();
			list=null;
		}
		return list;
	}	

	/**
	 * Parses a JSON array into maps holding id (from "appid"), title (from "name") and children
	 * (the raw "children" string). For example, [{"appid":"a","name":"N","children":"[]"}] yields
	 * one map. A null or empty input, or any parse error, returns null.
	 */
	public  ArrayList<HashMap<String,Object>> getChildrenData(String childrenstr) {	
		ArrayList<HashMap<String,Object>> list=null;
		if(childrenstr==null||childrenstr.length()==0){
			return null;
		}else{
		try{
				JSONArray jarray=new JSONArray(childrenstr);
				if(jarray==null&&jarray.length()<=0){
					list=null;
				}else{
					list=new ArrayList<HashMap<String,Object>>();
					for(int i=0;i<jarray.length();i++){
						HashMap<String,Object> data= new HashMap<String,Object>();
						JSONObject jb0=jarray.getJSONObject(i); 
						data.put("id", jb0.getString("appid"));
						data.put("title", jb0.getString("name"));
						data.put("children", jb0.getString("children"));
						list.add(data);
					}
				}
		}catch(Exception e){
			e.printStackTrace();
			list=null;
		   }
		}
		return list;
	}
	
}
