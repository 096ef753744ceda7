/*
 * Shows a list of exams passed in as JSON through the launching Intent and starts registration for
 * a chosen row. setData parses the "info" extra into the source list, and goBM and asyncSubmitBm
 * both index into that list, so setData must have filled it before a row action runs. goBM opens a
 * signed protocol page in an external viewer, or the login screen when no login is found.
 * asyncSubmitBm instead posts the same signed fields on a background thread and shows the returned
 * page in Content_Web. The background methods report problems through errormes, and onPostExecute
 * reads it on the UI thread after dismissing the dialog that showProDialog created.
 */
package com.zenretec.bm;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.zenretec.adapter.JSJBM_BMList_ChildAdapter;
import com.zenretec.home.Content_Web;
import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;
import com.zenretec.tool.LmqTools;

import java.util.ArrayList;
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
import org.json.JSONObject;

public class JSJBM_Zzbm_Child extends MyActivity {
	private JSJBM_BMList_ChildAdapter sa;
	private ListView lv;
	private ProgressDialog pdialog;
	/**
	 * Message written by getBMlist or bmsubmit on the worker thread and shown in a toast by the
	 * tasks' onPostExecute; it keeps its last value between requests.
	 */
	private String errormes="";
	public void onCreate() {
		// requestWindowFeature has to run before setContentView, because Android rejects window
		// features once content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.jsjbm_zzbm_child);
		init();
	}

	public void init() {
		Button back=(Button)findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				finish();
			}
		});
		Button title=(Button)findViewById(R.id.title);
		lv=(ListView)findViewById(R.id.list);
		String titled=this.getIntent().getStringExtra("title");
		// A missing or empty "title" extra both end up as an empty title.
		if(titled!=null&&titled.length()!=0){
			title.setText(titled);
		}else{
			title.setText("");
		}
		setData();
	}
	/**
	 * One map per exam, in the order of the JSON array, so a list position is also the index that
	 * goBM and asyncSubmitBm use.
	 */
	private ArrayList<HashMap<String, Object>> source;
	public void setData(){
		try{
			// A fresh list is assigned before parsing, so a parse failure leaves source empty
			// rather than null.
			source=new ArrayList<HashMap<String,Object>>();
			String infoStr=this.getIntent().getStringExtra("info");
			// If "info" is not a valid JSON array, this throws and the catch below only prints the
			// trace, so no adapter is ever attached.
			JSONArray jsonArray=new JSONArray(infoStr);
			if(jsonArray!=null&&jsonArray.length()>0){
				for(int j=0;j<jsonArray.length();j++){
					// getString throws when a key is missing, which stops the loop; rows added
					// before the bad element stay in source, but the adapter is not created.
					JSONObject data0=jsonArray.getJSONObject(j);
					HashMap<String, Object> info=new HashMap<String, Object>();
					info.put("jsj_examid", data0.getString("jsj_examid"));
					info.put("jsj_examname", data0.getString("jsj_examname"));
					info.put("jsj_areaid", data0.getString("jsj_areaid"));
					info.put("jsj_entrybdate", data0.getString("jsj_entrybdate"));
					info.put("jsj_entryedate", data0.getString("jsj_entryedate"));
					info.put("jsj_paybdate", data0.getString("jsj_paybdate"));
					info.put("jsj_payedate", data0.getString("jsj_payedate"));
					source.add(info);
				}
			}
			sa=new JSJBM_BMList_ChildAdapter(this, source);
			// The light grey divider is 10 pixels high, so it shows as a gap between rows; a cache
			// color hint of 0 keeps the list background transparent while scrolling.
			lv.setDivider(new ColorDrawable(Color.rgb(239, 239, 244)));
			lv.setDividerHeight(10);
			lv.setCacheColorHint(0);
			lv.setAdapter(sa);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){

				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
				}});
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * index is a position in source; sid and tid are that row's area id and exam id, while id and
	 * urlkey come from the Intent extras.
	 */
	public void goBM(int index){
		if(LmqTools.checkBMLogin(this)){
			// When logged in, the page is opened directly in a viewer; the POST path in
			// asyncSubmitBm is a separate route to the same page.
			goXieY(this.getIntent().getStringExtra("id"),LmqTools.getBM_Accid(this),
					source.get(index).get("jsj_areaid").toString(), source.get(index).get("jsj_examid").toString(), this.getIntent().getStringExtra("urlkey"));
		}else{
			// When not logged in, the login activity is started and index is not used.
			Intent it=new Intent(this,JSJBM_Login.class);
			startActivity(it);
		}
	}
	public void goInfo(int index){
		
	}
	public void asyncGetApplist() {
		android.os.AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>> mytask = new android.os.AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>>() {
			@Override
			protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
				if (pdialog != null) {
					pdialog.cancel();
					pdialog.dismiss();
					pdialog = null;
				}
				// A null or empty result shows whatever errormes currently holds.
				if (result == null || result.size() <= 0) {
					Toast.makeText(JSJBM_Zzbm_Child.this, errormes, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			protected void onPreExecute() {
				// onPreExecute runs on the UI thread, but showProDialog builds the dialog on its
				// own thread.
				showProDialog("请稍后...");
			}

			@Override
			protected ArrayList<HashMap<String, Object>> doInBackground(Void... params) {
				return getBMlist();
			}
		};
		mytask.execute();
	}


	/**
	 * Sends a POST with no body to examplan.ashx. The reply must be a JSON array whose first
	 * element holds "status": "success" leads into the "info" array, "fail" copies "failinfo" into
	 * errormes, "no records" or an empty array sets a fixed message, and a non-200 status or any
	 * exception sets the fetch-failure message.
	 */
	public ArrayList<HashMap<String, Object>> getBMlist() {
		String url = LmqTools.BMBaseServerUrl+ "examplan.ashx";
		System.out.println(url);
		try {
			HttpPost httpPost = new HttpPost(url);
			// Creating HTTP client
			DefaultHttpClient httpclient = LmqTools.getHttpClient();

			// Making HTTP Request
			HttpResponse response = httpclient.execute(httpPost);
			HttpEntity entity = response.getEntity();
			// The body is read before the status code is checked, so error responses are also
			// printed.
			String str = EntityUtils.toString(entity);
			System.out.println(str);
			int status_code = response.getStatusLine().getStatusCode();
			if (status_code == 200) {
				JSONArray jsonArray = new JSONArray(str);
				if (jsonArray != null && jsonArray.length() != 0) {
					JSONObject jsonObject = jsonArray.getJSONObject(0);
					String stus = jsonObject.getString("status");
					if (stus.equals("success")) {
						jsonArray = jsonObject.getJSONArray("info");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject0 = jsonArray.getJSONObject(i);
							HashMap<String, Object> data = new HashMap<String, Object>();
							data.put("examid", jsonObject0.getString("examid"));
							data.put("examsecid", jsonObject0
									.getString("examsecid"));
							data.put("examname", jsonObject0
									.getString("examname"));
							data.put("examtypes", jsonObject0
									.getString("examtypes"));
							data.put("entrybdate", jsonObject0
									.getString("entrybdate"));
							data.put("entryedate", jsonObject0
									.getString("entryedate"));
							data.put("paybdate", jsonObject0
									.getString("paybdate"));
							data.put("payedate", jsonObject0
									.getString("payedate"));
							// exam type 5 carries extra computer exam info
							int type=Integer.valueOf(jsonObject0.getString("examtypes"));
							if (type == 5) {
									data.put("jsj_examinfo", jsonObject0
											.getString("jsj_examinfo"));
							}else{
								data.put("jsj_examinfo","");
							}
						}
					}else if(stus.equals("fail")){
						errormes=jsonObject.getString("failinfo");
					}else if(stus.equals("no records")){
						errormes="没有记录";
					}
				}else{
					errormes="没有记录";
				}
			} else {

				errormes = "获取数据失败！";
			}
		} catch (Exception e) {
			System.out.println("login error happened  ");
			errormes = "获取数据失败！";

		}
		return null;
	}
	/**
	 * Starts a new thread that prepares a Looper, creates and shows a cancelable spinner with mes,
	 * and then blocks in Looper.loop to handle that dialog's messages; pdialog is assigned on that
	 * thread.
	 */
	public void showProDialog(final String mes){
		Thread t=new Thread(new Runnable(){

			public void run() {
				Looper.prepare();
				pdialog=new ProgressDialog(JSJBM_Zzbm_Child.this);
				pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pdialog.setTitle("");
				pdialog.setMessage(mes);
				pdialog.setIndeterminate(false);
				pdialog.setCancelable(true);
				pdialog.show();
				Looper.loop();
	
			}});
		t.start();
	}
	/**
	 * index is a position in source; the row's area id and exam id are sent together with the
	 * Intent's "id" and "urlkey" extras.
	 */
	public void asyncSubmitBm(final int index) {
		android.os.AsyncTask<Void, Void, String> mytask = new android.os.AsyncTask<Void, Void, String>() {
			@Override
			protected void onPostExecute(String result) {
				if (pdialog != null) {
					pdialog.cancel();
					pdialog.dismiss();
					pdialog = null;
				}
				// bmsubmit returns an empty string rather than null on every failure, so a
				// non-empty body means a 200 response, and that body is passed as HTML content to
				// Content_Web.
				if (result.length()>0) {
					Intent it=new Intent(JSJBM_Zzbm_Child.this,Content_Web.class);
					it.putExtra("content", result);
					startActivity(it);
					
				} else {
					Toast.makeText(JSJBM_Zzbm_Child.this, errormes, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			protected void onPreExecute() {
				showProDialog("请稍后...");
			}

			@Override
			protected String doInBackground(Void... params) {
				// source is read from the worker thread, so index must still be valid for the list
				// when the task runs.
				return bmsubmit(JSJBM_Zzbm_Child.this.getIntent().getStringExtra("id"),
						LmqTools.getBM_Accid(JSJBM_Zzbm_Child.this),source.get(index).get("jsj_areaid").toString(), 
						source.get(index).get("jsj_examid").toString(), JSJBM_Zzbm_Child.this.getIntent().getStringExtra("urlkey"));
			}
		};
		mytask.execute();
	}
	
	/**
	 * The signature is the MD5 of id, accid, sid and tid joined with no separator; for example
	 * "7", "42", "3", "15" give MD5("742315"). urlkey and the millisecond timestamp t are sent but
	 * are not signed, and the values are appended without URL encoding.
	 */
	public void goXieY(String id,String accid,String sid,String tid,String urlkey){
		String sign=LmqTools.getMD5Str(id+accid+sid+tid);
		String par="id="+id+"&accid="+accid+"&sid="+sid+"&tid="+tid+"&u="+urlkey+"&sign="+sign+"&t="+System.currentTimeMillis();
		String url=LmqTools.SCPTAURL + "mybm/protocol.aspx?";
		Uri uri = Uri.parse(url+par);   
		// ACTION_VIEW hands the URL to whichever app on the device handles it, usually a browser.
		Intent intent = new Intent(Intent.ACTION_VIEW,uri);   
		startActivity(intent);
	}
	/**
	 * Posts the same fields as goXieY, UTF-8 form-encoded and without the timestamp, using a new
	 * DefaultHttpClient instead of LmqTools.getHttpClient; it returns the response body, or an
	 * empty string on a non-200 status or any exception.
	 */
	public String bmsubmit(String id,String accid,String sid,String tid,String urlkey) {
		String url = LmqTools.SCPTAURL + "mybm/protocol.aspx";
		System.out.println(url);
		String s="";
		DefaultHttpClient httpclient = null;
		try {
			String sign=LmqTools.getMD5Str(id+accid+sid+tid);
			HttpPost httpPost = new HttpPost(url);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("id", id));
			params.add(new BasicNameValuePair("accid", accid));
			params.add(new BasicNameValuePair("sid", sid));
			params.add(new BasicNameValuePair("tid", tid));
			params.add(new BasicNameValuePair("u", urlkey));
			params.add(new BasicNameValuePair("sign", sign));
			httpPost.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
			// Creating HTTP client
			httpclient = new DefaultHttpClient();

			// Making HTTP Request
			HttpResponse response = httpclient.execute(httpPost);
			HttpEntity entity = response.getEntity();
			s=EntityUtils.toString(entity);
			System.out.println(s);
			int status_code=response.getStatusLine().getStatusCode();
			// On a non-200 status the body already read is thrown away, so the caller only sees
			// the message in errormes.
			if(status_code!=200){
				errormes = "获取数据失败！";
				s="";
			}

		} catch (Exception e) {
			System.out.println("login error happened  ");
			errormes = "获取数据失败！";
			s="";
		} finally {
			// Runs on every path once the client exists, including after an exception, and shuts
			// the client's connection manager down.
			if (httpclient != null) {
				httpclient.getConnectionManager().shutdown();
			}
		}
		return s;
	}
	
}
