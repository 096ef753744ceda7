/*
 * Loads one exam's details from the server and fills six text views with them. onCreate wires the
 * views and buttons in init. Then asyncGetKSContent shows a progress dialog and runs getKSContent
 * in the background with the "ksid" extra. On the UI thread it stores the returned map in info and
 * calls setData. A null map means failure, and the text that getKSContent left in errormes is
 * shown instead.
 */
package com.zenretec.dingzhi;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zenretec.ksb.KSBApp;
import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;
import com.zenretec.tool.LmqTools;

import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Shows the details for the id in the "ksid" intent extra, and passes that id and the "ksname"
 * extra on to ChooseService.
 */
public class KSInfo extends MyActivity  {
	private TextView ks_address,ks_bmtime,ks_dytime,ks_jftime,ks_kstime,ks_zlcount;
	private String errormes="";
	private ProgressDialog pdialog;
	/**
	 * Holds the keys "addr", "bmtime", "jftime", "dytime", "kstime" and "count"; it is assigned
	 * only from a non-null result of getKSContent.
	 */
	private HashMap<String, Object> info;
	
	@Override
	public void onCreate() {
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ksinfo);
		
		// init must run first so the text views exist before setData writes to them once the load
		// finishes.
		init();
		asyncGetKSContent();
	}
	public void init(){
		ks_address=(TextView)findViewById(R.id.ks_address);
		ks_bmtime=(TextView)findViewById(R.id.ks_bmtime);
		ks_jftime=(TextView)findViewById(R.id.ks_jftime);
		ks_dytime=(TextView)findViewById(R.id.ks_dytime);
		ks_kstime=(TextView)findViewById(R.id.ks_kstime);
		ks_zlcount=(TextView)findViewById(R.id.ks_zlcount);
		
		Button back=(Button)findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener(){
			public void onClick(View arg0) {
				
				KSInfo.this.finish();
			}
			
		});
		Button dingzhi=(Button)findViewById(R.id.submit);
		dingzhi.setOnClickListener(new OnClickListener(){
			public void onClick(View arg0) {
				Intent it2=new Intent(KSInfo.this,ChooseService.class);
				// Forwards the same "ksid" and "ksname" extras this screen was opened with, unchanged.
				it2.putExtra("ksid",getIntent().getStringExtra("ksid"));
				it2.putExtra("ksname",getIntent().getStringExtra("ksname"));
				KSInfo.this.startActivity(it2);
			}
			
		});
	}
	public void setData(){
		// Each entry is read with toString, so all six keys must be present; getKSContent puts all
		// six whenever it returns a map.
		if(info!=null){
			ks_address.setText(info.get("addr").toString());
			ks_bmtime.setText(info.get("bmtime").toString());
			ks_jftime.setText(info.get("jftime").toString());
			ks_dytime.setText(info.get("dytime").toString());
			ks_kstime.setText(info.get("kstime").toString());
			ks_zlcount.setText(info.get("count").toString());
		}
	}

	public void asyncGetKSContent(){
		AsyncTask<Void, Void, HashMap<String, Object>> mytask = new AsyncTask<Void, Void, HashMap<String, Object>>() {
			protected void onPostExecute(HashMap<String, Object> result) {
				if(pdialog!=null){
					pdialog.cancel();
					pdialog.dismiss();
					pdialog=null;
				}//end if
				// An exception thrown while filling the views is printed here rather than
				// propagated out of the callback.
				try {
					if(result!=null){
						info=result;
						setData();
					}//end if
					else{

						Toast.makeText(KSInfo.this, errormes, Toast.LENGTH_SHORT).show();
					}//end else
				} catch (Exception e) {
					e.printStackTrace();
				}//end catch
			}

			protected void onPreExecute() {
				showProDialog("请稍后...");
			}

			@Override
			protected HashMap<String, Object> doInBackground(Void... params) {
				return getKSContent();
			}
		};
		mytask.execute();
	}
	@Override
	public void showProDialog(final String mes) {
		 // Unlike the other screens, the dialog is built on a new thread that prepares its own
		 // Looper. Looper.loop() then blocks that thread, processing the dialog's messages, until
		 // the looper is quit.
		 Thread t=new  Thread(new Runnable(){
	    		public void run(){
	    			Looper.prepare();//准备loop
	    			pdialog = new ProgressDialog(KSInfo.this);
	    			pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    			pdialog.setTitle("");
	    			pdialog.setMessage(mes);
	    			pdialog.setIndeterminate(false);
	    			pdialog.setCancelable(true);
	    			pdialog.setOnDismissListener(LmqTools.QUIT_LOOPER_ON_DISMISS);
	    			pdialog.show();
	    			Looper.loop();///进入loop中的循环，查看消息队列
	    		}
	    	});
		  t.start();
		  
	}
	/**
	 * Returns the map for HTTP 200 with ret 0 and a non-null "data" object; otherwise it returns
	 * null. On null, errormes holds the server "msg" when ret is not 0, the no-data text for null
	 * data, or a fixed failure text for a non-200 status or an exception.
	 */
	public HashMap<String, Object> getKSContent(){
		// the "data" object of the response holds the exam's address, dates and count
		String url=LmqTools.BaseServerService
				+"appid="+LmqTools.getCurrentAppid(this)
				+"&servid=F0000040"
				+"&id="+getIntent().getStringExtra("ksid");
		
		System.out.println(url);
		HashMap<String, Object> hashMap;
		try {
			HttpGet httpGet = new HttpGet(url);
			DefaultHttpClient httpclient=LmqTools.getHttpClient();
			
			// Each cookie in KSBApp.cookies is added to the client's store so this request carries
			// it.
			if (KSBApp.cookies!=null&&KSBApp.cookies.size()>0) {
				for (int i = 0; i < KSBApp.cookies.size(); i++) {
					httpclient.getCookieStore().addCookie(KSBApp.cookies.get(i));
				}//end for  
			}//end if
			HttpResponse response = httpclient.execute(httpGet);
			HttpEntity entity=response.getEntity();
			String str=EntityUtils.toString(entity);
			System.out.println(str);
			int status_code = response.getStatusLine().getStatusCode();
			if(status_code == 200){
				JSONObject   jb=new JSONObject(str);
				int ret=jb.getInt("ret");
				errormes=jb.getString("msg");
				if(ret==0){
					// If "data" is absent, getString throws and the catch takes over. A JSON null
					// reads back as the string "null", which is handled here as no data.
					if(jb.getString("data")==null||jb.getString("data").equalsIgnoreCase("null")){
						errormes="没有相关数据";
						return null;
					}//end if
					JSONObject   jarray=jb.getJSONObject("data");
					
						
						hashMap = new HashMap<String, Object>();  
						// A missing field makes getString throw, so the whole result becomes null
						// rather than a partly filled map.
						hashMap.put("addr", jarray.getString("addr"));
						hashMap.put("bmtime", jarray.getString("bmtime"));
						hashMap.put("jftime",jarray.getString("jftime"));
						hashMap.put("dytime", jarray.getString("dytime"));
						hashMap.put("kstime", jarray.getString("kstime"));
						hashMap.put("count", jarray.getString("count"));
		
				}//end if
				else
					hashMap=null;
			}//end if
			else{
				errormes="获取考试信息失败！";
				hashMap=null;
			}
			
		} catch (Exception e) {
			System.out.println( "login error happened  "  );
			errormes="获取考试信息失败！";
			e.printStackTrace();
			hashMap=null;
		} 	
	
		return hashMap;
	}
	
	}
