/*
 * Lets the user pick one app from a list that the server returns for a module id, and hands the
 * choice back to the calling screen. onCreate reads the module id from the launching intent, then
 * asyncgetList runs getList on a background thread behind a spinner dialog. getList fetches the
 * JSON and tranNewsData turns each array entry into a map of eight string fields. On completion
 * setListView binds those maps to the list; a tap stores the app through LmqTools and returns its
 * name and id as the activity result. Fields such as errormes and source are shared between the
 * background and UI steps.
 */
package com.zenretec.member;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.zenretec.adapter.AppidsListAdapter;
import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;
import com.zenretec.tool.LmqTools;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class Member_AppIds extends MyActivity{
	private ListView lv;
	public void onCreate() {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.member_appids);
		// The id comes from the "funid" extra and falls back to 24 (FuncId_Pwd); getList later
		// sends it to the server as moduleid.
		funcid = this.getIntent().getIntExtra("funid",FuncId_Pwd);
		mcontext = this;
		init();
		// init has to run first because setListView, reached from the task's onPostExecute,
		// dereferences lv.
		asyncgetList();
	}
	private AppidsListAdapter sa;
	private ProgressDialog pdialog;
	private Context mcontext;
	private String errormes = "";
	/**
	 * Holds the last non-empty result; an empty or failed fetch leaves it unchanged, so on the
	 * first load it stays null and the list is hidden.
	 */
	private ArrayList<HashMap<String, Object>> source;
	private int funcid = FuncId_Pwd;
	/**
	 * Module ids the caller can pass in "funid"; only FuncId_Pwd is used by the launcher shown
	 * here.
	 */
	public static int FuncId_Pwd = 24;
	public static int FuncId_ZKZ = 23;
	public static int FuncId_ZS = 22;
	public static int FuncId_CJ = 21;
    private int errorcode = 0;
	public void init(){
		Button back = (Button)this.findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			  Member_AppIds.this.finish();
			}
		});
		lv = (ListView)this.findViewById(R.id.list);
	}
	
    public void asyncgetList(){
    	AsyncTask<Void,Void,ArrayList<HashMap<String,Object>>> mytask = new AsyncTask<Void,Void,ArrayList<HashMap<String,Object>>>(){

    	  
    	  @Override
    	  protected void onPostExecute(
    	    ArrayList<HashMap<String, Object>> result) {
    	   // The dialog is cancelled, dismissed and cleared so a later showProDialog call starts
    	   // from a fresh instance.
    	   if (pdialog != null) {
    	    pdialog.cancel();
    	    pdialog.dismiss();
    	    pdialog = null;
    	   }
    	   // getList returns null for every failure path and for an empty array, so any non-list
    	   // outcome shows whatever errormes the background step left behind.
    	   if (result != null && result.size() > 0)
    	    source = result;
    	   else
    	    Toast.makeText(mcontext, errormes,
    	      Toast.LENGTH_SHORT).show();
    	   // Called on both branches: with a null source it hides the list instead of leaving it
    	   // blank.
    	   setListView();
    	  }

    	  @Override
    	  protected void onPreExecute() {
    	   super.onPreExecute();
    	   showProDialog("");
    	  }

    	  @Override
    	  protected ArrayList<HashMap<String, Object>> doInBackground(
    	    Void... params) {
    	   return getList();
    	  }
    	 };
    	 mytask.execute();
    }

    public ArrayList<HashMap<String, Object>> getList() {
    	  // Stays null unless the full success path is reached, which is what onPostExecute tests.
    	  ArrayList<HashMap<String, Object>> list = null;
    	  try {
    	   LmqTools.getHuanZhuIds(mcontext);
    	   // With the default funcid the query ends in "applist?moduleid=24".
    	   String url = LmqTools.NewServerApi+"applist?moduleid="+funcid;
    	   System.out.println(url);
    	   HttpGet httpGet = new HttpGet(url);
    	   DefaultHttpClient httpclient = LmqTools.getHttpClient();
    	   // Connection timeout in milliseconds, so an unreachable server fails after about 10
    	   // seconds and lands in the catch block.
    	   httpclient.getParams().setParameter(
    	     CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
    	   HttpResponse response = httpclient.execute(httpGet);
    	   HttpEntity entity = response.getEntity();
   		// The body is read before the status is checked, so a non-200 response is consumed but not
   		// parsed.
   		String str = EntityUtils.toString(entity);
    	   int status = response.getStatusLine().getStatusCode();
    	   if(status==200){
    	    JSONObject jb = new JSONObject(str);
    	    // A non-zero ret leaves list null and keeps the server's msg as the text that will be
    	    // shown.
    	    errorcode = jb.getInt("ret");
   		errormes = jb.getString("msg");
   		if(errorcode==0){
    	     JSONArray array = jb.getJSONArray("data");
    	     // An empty data array is reported with its own message instead of reaching
    	     // tranNewsData.
    	     if (array.toString().equalsIgnoreCase("[]")) {
    	      errormes = "没有相关数据";
    	     } else {
    	      // The array is serialised again and reparsed inside tranNewsData.
    	      list = tranNewsData(array.toString());
    	     }
    		}
    	   }else{
    	    errormes = status+"服务器连接失败";
    	   }
    	  } catch (Exception e) {
    	   System.out.println("getgotoschoollist error happened  ");
    	   e.printStackTrace();
    		// Any network or JSON failure replaces errormes with a generic message and returns
    		// null.
    		errormes = "获取数据失败！！";
    	  }
    	  
    	  
    	  return list;
    }

    public ArrayList<HashMap<String, Object>> tranNewsData(String str) {
    	  ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
    	  // An empty string, an empty array, or any entry missing one of the eight keys yields
    	  // null rather than a partial list.
    	  if (str.length() == 0)
    	   return null;
    	  try {
    	   JSONArray array = new JSONArray(str);
    	   if (array != null && array.length() > 0) {
    	    for (int i = 0; i < array.length(); i++) {
    	     HashMap<String, Object> data = new HashMap<String, Object>();
    	     // getString throws for a missing key, so one malformed entry sends control to the
    	     // catch and discards the whole list.
    	     JSONObject jb0 = array.getJSONObject(i);
    	     data.put("appid", jb0.getString("appid"));
    	     data.put("name", jb0.getString("name"));
    	     data.put("displayname", jb0.getString("displayname"));
    	     data.put("icon", jb0.getString("icon"));
    	     data.put("description",jb0.getString("description"));
    	     data.put("createdon",jb0.getString("createdon"));
    	     data.put("areaid",jb0.getString("areaid"));
    	     data.put("cityid",jb0.getString("cityid"));
    	     list.add(data);
    	    }
    	   } else
    	    return null;
    	  } catch (Exception e) {
    	   e.printStackTrace();
    	   return null;
    	  }
    	 
    	  return list;
    }

    /**
     * The dialog is built on the UI thread, so pdialog is set before the task can finish.
     */
    public void showProDialog(final String mes) {
    	  

    	  runOnUiThread(new Runnable() {
    	   public void run() {
    	    // Cancelable means Back closes the spinner; the background task itself keeps running.
    	    pdialog = new ProgressDialog(Member_AppIds.this);
    	    pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    	    pdialog.setTitle("");
    	    pdialog.setMessage(mes);
    	    pdialog.setIndeterminate(false);
    	    pdialog.setCancelable(true);
    	    pdialog.show();
    	   }
    	  });
    }
    
    public void setListView(){
    	try{
    			// The click listener indexes source by position, so it relies on source being the
    			// same list handed to the adapter.
    			if(source!=null && source.size()!=0){
    				sa = new AppidsListAdapter(mcontext , source);
                lv.setVisibility(View.VISIBLE);
                lv.setDivider(getResources().getDrawable(
                  R.drawable.line2));
                lv.setDividerHeight(1);
                // A transparent cache colour hint keeps the list background from being filled
                // while it scrolls.
                lv.setCacheColorHint(0);
                lv.setAdapter(sa);
                lv.setOnItemClickListener(new OnItemClickListener(){

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

		    	    	// The chosen app is stored through LmqTools with two empty trailing fields
		    	    	// before the result is returned.
		    	    	LmqTools.setCurrentAppId(mcontext, source
		    	    		.get(position).get("appid")
		        		.toString(), source
		        		.get(position).get("name")
		        		.toString(), "", "");
						Intent it = new Intent();
						it.putExtra("appname",source.get(position).get("name").toString());
						it.putExtra("appid", source.get(position).get("appid").toString());
						// Member_FindPwd reads "appname" and "appid" back from this intent in
						// onActivityResult.
						setResult(Activity.RESULT_OK,it);
						Member_AppIds.this.finish();
					}
                	
                });
    			}else{
    				lv.setVisibility(View.GONE);
    			}
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }
}
