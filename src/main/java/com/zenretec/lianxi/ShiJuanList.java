/*
 * Shows the papers of one exam in a list and opens Test for the tapped paper, fetching data from
 * the exam server off the UI thread. onCreate reads the exam id and title from the launching
 * Intent, then asyncGetShijuan runs getShijuanList in an AsyncTask and, back on the UI thread,
 * binds the result with setListView or shows errormes in a Toast. A second chain fetches a paper's
 * categories into papercategories and dialogitems, shows them in a choice dialog, and a chosen
 * category starts a subject fetch into subjectlist. The three fetch methods share one pattern: a
 * form-encoded POST, an HTTP 200 check, then an envelope of error_code, error_message and data,
 * whose data array becomes a list of HashMaps; on a failed request, a non-zero error_code or an
 * empty array they return null and leave the message in errormes.
 */
package com.zenretec.lianxi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;
import com.zenretec.tool.LmqTools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 试卷列表
 */
public class ShiJuanList extends MyActivity {
	/**
	 * Category names, filled by tranCategoryChild in the same order as papercategories, so a
	 * dialog index also indexes papercategories.
	 */
	private String[] dialogitems;
	/**
	 * Assigned on the helper thread started by showProDialog and dismissed from onPostExecute on
	 * the UI thread.
	 */
	private ProgressDialog pdialog;
	private String examid;
	/**
	 * Written by the fetch methods on the background thread and read in onPostExecute as the Toast
	 * text; after a successful request it holds the server's error_message.
	 */
	private String errormes="";
/**
 * Result of the last category fetch; showListDialog's click handler looks up the category id here
 * by the clicked position.
 */
private ArrayList<HashMap<String, Object>> papercategories;
	private SimpleAdapter sa;
/**
 * Rows bound to the ListView; each map has the keys listed on getShijuanList, and only "title" is
 * shown.
 */
private ArrayList<HashMap<String, Object>> shijuanlist;
private ArrayList<HashMap<String, Object>> subjectlist;

private ListView lv;

private String selectname;


	/**
	 * Sets up the window before the first fetch; setTopMenu must run before asyncGetShijuan,
	 * because it assigns examid and lv, which the task and setListView read.
	 */
	public void onCreate() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shijuanlist);
		setTopMenu();
		asyncGetShijuan();
	}
	public void setTopMenu(){
		final Button iv=(Button)findViewById(R.id.back);
		iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		lv=(ListView)findViewById(R.id.shijuanlist);
		// Read from the launching Intent; if the extra is absent this is null, and getShijuanList
		// then receives the text "null" through examid+"".
		examid=this.getIntent().getStringExtra("id");
		String name=this.getIntent().getStringExtra("title");
		TextView title=(TextView)findViewById(R.id.title);
		title.setText(name);
		
	}
	
	
	
	/**异步获取试卷
	 * 
	 */
	public void asyncGetShijuan(){
		// Runs getShijuanList on a worker thread; onPreExecute and onPostExecute show and hide the
		// probar spinner on the UI thread.
		AsyncTask<Void,Void,ArrayList<HashMap<String, Object>>> getshijuantask=new AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>>(){

			@Override
			protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
				((ProgressBar)findViewById(R.id.probar)).setVisibility(View.INVISIBLE);
// A null result means the fetch failed or found nothing, and errormes already holds the reason.
if(result!=null&&result.size()>0){
setListView();
}else{
	Toast.makeText(ShiJuanList.this, errormes, Toast.LENGTH_SHORT).show();
}
				
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				((ProgressBar)findViewById(R.id.probar)).setVisibility(View.VISIBLE);
			}

			@Override
			protected ArrayList<HashMap<String, Object>> doInBackground(Void... params) {
// The field is set here as well as returned, because setListView reads shijuanlist instead of the
// task result.
shijuanlist=getShijuanList(examid+"");				
return shijuanlist;
			}};
			getshijuantask.execute();
	}

	/**
	 * 异步获取试卷分类
	 * @param paperid
	 */
	public void asyncGetCategory(final String paperid){
		// Fetches the categories of one paper; on success showListDialog lists the names that
		// tranCategoryChild put into dialogitems.
		AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>> getcategorytask=new AsyncTask<Void, Void, ArrayList<HashMap<String,Object>>>(){

			@Override
			protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
				if(pdialog!=null){
					// pdialog is assigned on the dialog thread, which runs at the same time as
					// this task, so it can still be null here; the check avoids a
					// NullPointerException.
					pdialog.cancel();
					pdialog.dismiss();
				}
				if(result!=null&&result.size()>0){
					showListDialog(paperid);
				}else{
					Toast.makeText(ShiJuanList.this, errormes, Toast.LENGTH_SHORT).show();
				}
				
			}

			@Override
			protected ArrayList<HashMap<String, Object>> doInBackground(Void... params) {
				papercategories=getcategoriesList(paperid);
				return papercategories;
			}};
			
			getcategorytask.execute();
			// The wait dialog is shown on its own Looper thread after the task has started, so the
			// two run concurrently.
			showProDialog("请稍后...");
	}
	/**异步获取科目列表
	 * 
	 */
	public void asyncGetSubjectList(final String paperid,final String categoryid){
		// Fetches the subjects of the chosen category into subjectlist; only failures are reported
		// here, and success shows nothing further.
		AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>> getcategorytask=new AsyncTask<Void, Void, ArrayList<HashMap<String,Object>>>(){

			@Override
			protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
				if(pdialog!=null){
					pdialog.cancel();
					pdialog.dismiss();
				}
				if(result==null||result.size()<=0){
					Toast.makeText(ShiJuanList.this, errormes, Toast.LENGTH_SHORT).show();
				}
				
			}

			@Override
			protected ArrayList<HashMap<String, Object>> doInBackground(Void... params) {
				subjectlist=getSubjectList(paperid, categoryid);
				return subjectlist;
			}};
			
			getcategorytask.execute();
			showProDialog("请稍后...");
	}
	
	/**
	 * 设置listview
	 */
public void setListView(){
// A null or empty list clears the adapter so that no stale rows stay on screen.
if(shijuanlist!=null&&shijuanlist.size()>0){
	sa=new SimpleAdapter(ShiJuanList.this,shijuanlist,R.layout.examchild,new String[]{"title"},new int[]{R.id.itemname});
	lv.setDivider(getResources().getDrawable(R.drawable.line2));
	lv.setDividerHeight(1);  
	// A cache colour hint of 0 is transparent, which stops the list from painting a solid
	// background while it scrolls.
	lv.setCacheColorHint(0);
	
	lv.setAdapter(sa);
	lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// LmqTools.isFastClick filters repeated taps so that one paper does not start Test
			// twice; the position arg2 indexes shijuanlist, whose "id" holds an Integer passed on
			// as a String.
			if(!LmqTools.isFastClick()){
			String id=shijuanlist.get(arg2).get("id").toString();
			Intent it=new Intent(ShiJuanList.this,Test.class);
			it.putExtra("id", id);
			startActivity(it);
			}
		}
	});
}else{
	lv.setAdapter(null);
	}
}

	
	/**
	 * 获取试卷列表
	 * 
	 * 返回值字段：id, title, views, time, exp, createdate, description, source
 * @param examid
 * @return
 */
public ArrayList<HashMap<String, Object>> getShijuanList(String examid) {
	ArrayList<HashMap<String, Object>> shijuanlist=null;
	
	// The exam id goes in the POST body, not in the query after "?".
	String url=LmqTools.BaseServerExamUrl+"papers?";
	try{
		JSONArray ja = null;
		List<NameValuePair> params=new ArrayList<NameValuePair>();  
		params.add(new BasicNameValuePair("examid", examid));  
		
		HttpPost httpPost = new HttpPost(url);
		UrlEncodedFormEntity entity2 = new UrlEncodedFormEntity(params, "UTF-8");
		
		httpPost.setEntity(entity2);
		DefaultHttpClient httpclient =  LmqTools.getHttpClient();
		HttpResponse response = httpclient.execute(httpPost);
		 HttpEntity entity = response.getEntity();
		 // The body is read before the status is checked, so a non-200 response is still consumed;
		 // errormes then becomes the code followed by the failure text, e.g. "500请求服务器失败".
		 String str=EntityUtils.toString(entity);

		  int status_code=response.getStatusLine().getStatusCode();
		  if(status_code!=200){
			  errormes=status_code+"请求服务器失败";
			  return null;
		  }
		  System.out.println(status_code+"  "+str);
			  ja = new JSONArray();

			JSONObject jb=new JSONObject(str);
			int error;
			errormes="";
			error=jb.getInt("error_code");
			// Read before the error check, so a non-zero error_code leaves the server's own
			// message for the Toast.
			errormes=jb.getString("error_message");
			if (error != 0)
				return null;
			 ja = jb.getJSONArray("data");
			// An empty data array counts as failure with the "没有数据" message rather than as an
			// empty list.
			if(ja.toString().equalsIgnoreCase("[]")){
				errormes="没有数据";
				return null;
			}

		shijuanlist=tranShiJuanChild(ja.toString());
		
	}catch(Exception e){
		// Any exception, including a JSON parse error or a bad createdate thrown out of
		// JsonDateToDate, ends here; the method then returns null, because shijuanlist is only
		// assigned once parsing has finished.
		System.out.println("getshijuan error happened  ");
		errormes="获取数据失败";
		 e.printStackTrace();
	}
	return shijuanlist;
}


/**
 * Maps each JSON paper to a HashMap, with createdate turned into display text; every listed field
 * is required, since getInt and getString throw when a key is missing.
 */
public static ArrayList<HashMap<String, Object>> tranShiJuanChild(String str) {
	ArrayList<HashMap<String, Object>> childs = new ArrayList<HashMap<String, Object>>();
	JSONArray jArr;
	try {
		jArr = new JSONArray(str);
		HashMap<String, Object> app;
		if (jArr.length() > 0) {
			for (int i = 0; i < jArr.length(); i++) {
				app = new HashMap<String, Object>();
				JSONObject jObj = jArr.getJSONObject(i);
				app.put("id", jObj.getInt("id"));
				app.put("title", jObj.getString("title"));
				app.put("views", jObj.getInt("views"));
				app.put("time", jObj.getInt("time"));
				app.put("exp", jObj.getInt("exp"));
				app.put("createdate", 
						JsonDateToDate(jObj.getString("createdate")));
				app.put("description", jObj.getString("description"));
				app.put("source", jObj.getString("source"));
				childs.add(app);
			}
		}else{
			// An empty array yields null rather than an empty list, matching the callers'
			// null-means-nothing checks.
			childs=null;
		}
		return childs;
	} catch (JSONException e1) {
		e1.printStackTrace();
	}
	return childs;
}

	/**
	 * 将形如 "/Date(毫秒数)/" 的json日期转为 yyyy-MM-dd HH:mm 格式
	 */
	public static String JsonDateToDate(String jsonDate) {
		// Takes the digits between the first "(" and the first ")", e.g. "/Date(86400000)/" gives
		// 86400000 ms, formatted in the device time zone, which is "1970-01-02 00:00" under UTC.
		int idx1 = jsonDate.indexOf("(");
		int idx2 = jsonDate.indexOf(")");

		// Without both brackets the indexes are -1 and substring throws; Long.valueOf throws on
		// non-digits; neither is a JSONException.
		String s = jsonDate.substring(idx1+1, idx2);
		long l = Long.valueOf(s);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return format.format(new Date(l));

	}
	
	
	/**获取试卷分类列表
	 * 
	 * @param paperid
	 * @return
	 */
	public ArrayList<HashMap<String, Object>> getcategoriesList(String paperid) {
		// Same request and envelope handling as getShijuanList, sending paperid to the
		// papercategories endpoint.
		ArrayList<HashMap<String, Object>> shijuanlist=null;
		
		String url=LmqTools.BaseServerExamUrl+"papercategories?";
		try{
			JSONArray ja = null;
			List<NameValuePair> params=new ArrayList<NameValuePair>();  
			params.add(new BasicNameValuePair("paperid", paperid));  
			
			HttpPost httpPost = new HttpPost(url);
			UrlEncodedFormEntity entity2 = new UrlEncodedFormEntity(params, "UTF-8");
			
			httpPost.setEntity(entity2);
			DefaultHttpClient httpclient =  LmqTools.getHttpClient();
			HttpResponse response = httpclient.execute(httpPost);
			 HttpEntity entity = response.getEntity();
			 String str=EntityUtils.toString(entity);

			  int status_code=response.getStatusLine().getStatusCode();
			  System.out.println(status_code+"  "+str);
			  if(status_code!=200){
				  errormes=status_code+"请求服务器失败";
				  return null;
			  }
				  ja = new JSONArray();

				JSONObject jb=new JSONObject(str);
				int error;
				errormes="";
				error=jb.getInt("error_code");
				errormes=jb.getString("error_message");
				if (error != 0)
					return null;
				 ja = jb.getJSONArray("data");
				if(ja.toString().equalsIgnoreCase("[]")){
					errormes="没有数据";
					return null;
				}

			shijuanlist=tranCategoryChild(ja.toString());
			
		}catch(Exception e){
			System.out.println("getshijuanfenlei error happened  ");
			errormes="获取数据失败";
			 e.printStackTrace();
		}
		return shijuanlist;
	}
	
	/**
	 * 解析分类数据
	 * @param str
	 * @return
	 */
public ArrayList<HashMap<String, Object>> tranCategoryChild(String str) {
	// Besides returning id and name maps, it refills dialogitems with the names at the same
	// indexes, a side effect that showListDialog relies on.
	ArrayList<HashMap<String, Object>> childs = new ArrayList<HashMap<String, Object>>();
	JSONArray jArr;
	try {
		jArr = new JSONArray(str);
		HashMap<String, Object> app;
		if (jArr.length() > 0) {
			dialogitems=new String[jArr.length()];
			for (int i = 0; i < jArr.length(); i++) {
				app = new HashMap<String, Object>();
				JSONObject jObj = jArr.getJSONObject(i);
				app.put("id", jObj.getInt("id"));
				app.put("name", jObj.getString("name"));
				dialogitems[i]=jObj.getString("name");
				childs.add(app);
			}
		}else{
			childs=null;
		}
		return childs;
	} catch (JSONException e1) {
		e1.printStackTrace();
	}
	return childs;
}
/**
 * 显示等待对话框
 */
public void showProDialog(final String mes) {
	// The dialog is built and shown on a new thread that prepares its own Looper, so the caller,
	// on the UI thread, is not blocked.
	Thread t=new Thread(new Runnable(){

		@Override
		public void run() {
						Looper.prepare();
						pdialog = new ProgressDialog(ShiJuanList.this);
						// 设置进度条风格，风格为圆形，旋转的   

						pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						// 设置ProgressDialog 标题  
						pdialog.setTitle("");
						// 设置ProgressDialog 提示信息 
						pdialog.setMessage(mes);

						// 设置ProgressDialog 的进度条是否不明确  

						pdialog.setIndeterminate(false);

						// 设置ProgressDialog 是否可以按退回按键取消  

						pdialog.setCancelable(true);
						// The LmqTools dismiss listener is attached before show(); Looper.loop
						// below keeps this thread serving the dialog until its looper is quit.
						pdialog.setOnDismissListener(LmqTools.QUIT_LOOPER_ON_DISMISS);
						// 让ProgressDialog显示

						 pdialog.show();
						Looper.loop();
		}
		
	});
	t.start();
	
	
}

/**
 * 显示试卷分类列表
 */
public void showListDialog(final String paperid) {
	// Empty or missing names show no dialog; onPostExecute calls this only after a non-empty
	// category result.
	if(dialogitems!=null&&dialogitems.length>0){
		Dialog mydialog = new AlertDialog.Builder(ShiJuanList.this)
				.setItems(dialogitems, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Which is the clicked row, and the same position in papercategories holds
						// that category's id.
						asyncGetSubjectList(paperid,papercategories.get(which).get("id").toString());
					}

				}).setPositiveButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						dialog.dismiss();
					}

				}).create();
		mydialog.show();	
	}
	
}

/** 获取科目列表
 * 
 * @param paperid
 * @param categoryid
 * @return
 */
public ArrayList<HashMap<String, Object>> getSubjectList(String paperid,
		String categoryid) {
	// Same request pattern as the other fetches, sending paperid and categoryid to the subjectlist
	// endpoint.
	String url=LmqTools.BaseServerExamUrl+"subjectlist?";
	ArrayList<HashMap<String, Object>> shijuanlist=null;
	try{
		JSONArray ja = null;
		List<NameValuePair> params=new ArrayList<NameValuePair>();  
		params.add(new BasicNameValuePair("paperid", paperid));  
		params.add(new BasicNameValuePair("categoryid", categoryid));  
		
		HttpPost httpPost = new HttpPost(url);
		UrlEncodedFormEntity entity2 = new UrlEncodedFormEntity(params, "UTF-8");
		
		httpPost.setEntity(entity2);
		DefaultHttpClient httpclient =  LmqTools.getHttpClient();
		HttpResponse response = httpclient.execute(httpPost);
		 HttpEntity entity = response.getEntity();
		 String str=EntityUtils.toString(entity);

		  int status_code=response.getStatusLine().getStatusCode();
		  System.out.println(status_code+"  "+str);
		  if(status_code!=200){
			  errormes=status_code+"请求服务器失败";
			  return null;
		  }
			  ja = new JSONArray();

			JSONObject jb=new JSONObject(str);
			int error;
			errormes="";
			error=jb.getInt("error_code");
			errormes=jb.getString("error_message");
			if (error != 0)
				return null;
			 ja = jb.getJSONArray("data");
			if(ja.toString().equalsIgnoreCase("[]")){
				errormes="没有数据";
				return null;
			}
		shijuanlist=tranSubjectChild(ja.toString());
		
	}catch(Exception e){
		System.out.println("getsubjectlist error happened  ");
		errormes="获取数据失败";
		 e.printStackTrace();
	}
	return shijuanlist;
}

/**
 * 解析试题json数据
 * @param str
 * @return
 */
public ArrayList<HashMap<String, Object>> tranSubjectChild(String str) {
	// Maps each JSON subject to a HashMap with its ids, title, answer and score fields; a missing
	// key raises JSONException, and the rows parsed before it are returned.
	ArrayList<HashMap<String, Object>> childs = new ArrayList<HashMap<String, Object>>();
	JSONArray jArr;
	try {
		jArr = new JSONArray(str);
		HashMap<String, Object> app;
		if (jArr.length() > 0) {
			dialogitems=new String[jArr.length()];
			for (int i = 0; i < jArr.length(); i++) {
				app = new HashMap<String, Object>();
				JSONObject jObj = jArr.getJSONObject(i);
				app.put("id", jObj.getInt("id"));
				app.put("categoryid", jObj.getInt("categoryid"));
				app.put("paperid", jObj.getInt("paperid"));
				app.put("parentid", jObj.getInt("parentid"));
				app.put("title", jObj.getString("title"));
				app.put("selectnum", jObj.getInt("selectnum"));
				app.put("subtype", jObj.getInt("subtype"));
				// "otn" is read as a Boolean, unlike the integer fields beside it.
				app.put("otn", jObj.getBoolean("otn"));
				app.put("answer", jObj.getString("answer"));
				app.put("description", jObj.getString("description"));
				app.put("score", jObj.getInt("score"));
				childs.add(app);
			}
		}else{
			// As in the other parsers, an empty array becomes null.
			childs=null;
		}
		return childs;
	} catch (JSONException e1) {
		e1.printStackTrace();
	}
	return childs;
}
	
}
