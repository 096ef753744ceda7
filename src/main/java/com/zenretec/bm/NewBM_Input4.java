/*
 * Activity that submits a stored entry form and fetches exam and position details from the
 * LmqTools.NewBMServerApi endpoints. Action_SubForm, GetExamInfo and GetZWnfo each build a GET URL
 * from the same id, LmqTools.MD5_USER and a hash from LmqTools.getBMMd5Str, queue it on a new
 * Volley queue, and show a spinner. Every response or error path ends in LoginDone, which closes
 * that spinner. The shared fields errormes, examname and zwinfo carry results out of the
 * callbacks. getParStr turns the stored form data into the query pairs used by the submit call.
 */
package com.zenretec.bm;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;
import com.zenretec.tool.LmqTools;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewBM_Input4 extends MyActivity{
	/**
	 * Summary text views bound in init; nothing in this class writes to them.
	 */
	private TextView linear_ksname_txt,
	linear_bkdanwei_txt,
	linear_bkzhuguandanwei_txt,
	linear_bkgangwei_txt,
	linear_bkgangwei_txtinfo;
	private LinearLayout input_submit;
	private Context mcontext;
	/**
	 * Holds the server's failinfo text or an exception message from the most recent request; each
	 * request method resets it to empty before queueing.
	 */
	private String errormes="";
	private ProgressDialog pdialog;
	private ProgressBar myprogress;
	private String examname="";
	/**
	 * Target unit and position ids for GetZWnfo; nothing in this class assigns them, so they stay
	 * null unless set elsewhere.
	 */
	private String zwid,dwid;
	private JSONObject zwinfo;
	@Override
	protected void onResume(){
		super.onResume();
	}
	
	@Override
	public void onCreate() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bm_inputinfo_4);
		mcontext=this;
		init();
	}
	
	public void init(){
		Button back=(Button)this.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		linear_ksname_txt=(TextView)findViewById(R.id.linear_ksname_txt);
		linear_bkdanwei_txt=(TextView)findViewById(R.id.linear_bkdanwei_txt);
		linear_bkzhuguandanwei_txt=(TextView)findViewById(R.id.linear_bkzhuguandanwei_txt);
		linear_bkgangwei_txt=(TextView)findViewById(R.id.linear_bkgangwei_txt);
		linear_bkgangwei_txtinfo=(TextView)findViewById(R.id.linear_bkgangwei_txtinfo);
	}
	
	public void Action_SubForm(){
		RequestQueue mQueue = Volley.newRequestQueue(mcontext);
		String id="Dw1U%2bTv8O%2f5jkDPDM6TW7w%3d%3d";
		String uid="123";
		// The hash covers id followed by uid, so both must match the values placed in the URL.
		String md5strString=LmqTools.getBMMd5Str(id+uid);
		String par=getParStr();
		// The pairs from getParStr sit between atypes and u; if getParStr fails it returns "" and
		// the URL then holds an empty segment "&&".
		String url=LmqTools.NewBMServerApi+"entryForm.ashx?id="+id+"&uid="+uid+"&atypes=2&"+par+"&u="+LmqTools.MD5_USER+"&hash="+md5strString;
		Log.d("KSZJ","请求表单:"+url);
		errormes="";
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								Log.d("TAG", response.toString());
								ChuliData(response.toString());
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								Log.e("TAG", error.getMessage(), error);
								LoginDone(false);
							}
						});
			mQueue.add(jsonObjectRequest);    
			showProDialog("请稍后...");
	}
	
	public void ChuliData(String str){
		try{
			JSONObject jb=new JSONObject(str);
			// A missing "status" key throws, so the catch reports failure with the exception
			// message; the comparison ignores case, so "SUCCESS" also counts.
			String code=jb.getString("status");
			// failinfo is optional; without it errormes stays empty.
			errormes=jb.has("failinfo")?jb.getString("failinfo"):"";
			if(code.equalsIgnoreCase("success")){
				LoginDone(true);
			}else{
				LoginDone(false);
			}
		}catch(Exception e){
			e.printStackTrace();
			errormes=e.getLocalizedMessage();
			LoginDone(false);
		}
		
	}
	/**
	 * Cancels and dismisses the spinner, then nulls the field so a second call skips it.
	 */
	public void LoginDone(Boolean b){
		if(pdialog!=null){
			pdialog.cancel();
			pdialog.dismiss();
			pdialog = null;
		}
		if(b){
		}
	}
	/*屏幕中央出现一个进度转轮*/
	@Override
	public void showProDialog(final String mes)
	{
		// The dialog is built on the UI thread, so pdialog is set before the answer can close it.
		runOnUiThread(new Runnable(){
			@Override
			public void run() {	
				pdialog = new ProgressDialog(mcontext);
				pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pdialog.setTitle("");
				pdialog.setMessage(mes);
				pdialog.setIndeterminate(false);
				pdialog.setCancelable(true);
				pdialog.show();
			}
		});
	}
	
	/**
	 * Builds "formname=content" pairs from the "base" array, then the "other" array, joined by
	 * "&". For example, base [{formname:a,content:1},{formname:b}] and other
	 * [{formname:c,content:3}] give "a=1&b=&c=3". An entry without content gives an empty value. A
	 * missing "base" or "other" array, or an entry without formname, throws, and the whole result
	 * is then "".
	 */
	public String getParStr(){
		String str="";
		try{
			str=LmqTools.getNewBMData(mcontext);
			JSONObject jb=new JSONObject(str);
			JSONArray base=jb.getJSONArray("base");
			JSONArray other=jb.getJSONArray("other");
			String data="";
			if(base!=null&&base.length()>0){
				for(int i=0;i<base.length();i++){
					// The empty check only decides whether a leading "&" is needed, so the first
					// pair has none.
					if(data.length()==0){
						data=base.getJSONObject(i).has("content")?base.getJSONObject(i).getString("content"):"";
						data=base.getJSONObject(i).getString("formname")+"="+data;
					}else{
						String content=base.getJSONObject(i).has("content")?base.getJSONObject(i).getString("content"):"";
						data=data+"&"+base.getJSONObject(i).getString("formname")+"="+content;
					}
				}
			}
			if(other!=null&&other.length()>0){
				for(int i=0;i<other.length();i++){
					if(data.length()==0){
						data=other.getJSONObject(i).has("content")?other.getJSONObject(i).getString("content"):"";
						data=other.getJSONObject(i).getString("formname")+"="+data;
					}else{
						String content=other.getJSONObject(i).has("content")?other.getJSONObject(i).getString("content"):"";
						data=data+"&"+other.getJSONObject(i).getString("formname")+"="+content;
					}
				}
			}
			str=data;
		}catch(Exception e){
			e.printStackTrace();
			// Resets str, which otherwise would still hold the raw stored JSON read on the first
			// line of the try.
			str="";
		}
		return str;
	}
	
	public void GetExamInfo(){
		RequestQueue mQueue = Volley.newRequestQueue(mcontext);
		String id="Dw1U%2bTv8O%2f5jkDPDM6TW7w%3d%3d";
		// The hash here covers only the id, unlike the submit call, which also includes uid.
		String md5strString=LmqTools.getBMMd5Str(""+id+"");
		String par=getParStr();
		String url=LmqTools.NewBMServerApi+"entrydetails.ashx?id="+id+"&u="+LmqTools.MD5_USER+"&hash="+md5strString;
		Log.d("KSZJ","请求表单:"+url);
		errormes="";
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								Log.d("TAG", response.toString());
								// A parse failure here is already caught inside
								// Action_getExamInfo; this catch handles anything thrown outside
								// it.
								try{
									Action_getExamInfo(response.toString());
								}catch(Exception e){
									e.printStackTrace();
									errormes=e.getLocalizedMessage();
									LoginDone(false);
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								Log.e("TAG", error.getMessage(), error);
								LoginDone(false);
							}
						});
			mQueue.add(jsonObjectRequest);    
			showProDialog("请稍后...");
	}
	
	public void Action_getExamInfo(String str){
		try{
			JSONObject jb=new JSONObject(str);
			// A response without "examname" throws and is reported as failure, and examname keeps
			// its previous value.
			examname=jb.getString("examname");
			LoginDone(true);
		}catch(Exception e){
			e.printStackTrace();
			errormes=e.getLocalizedMessage();
			LoginDone(false);
		}
	}
	
	public void GetZWnfo(){
		RequestQueue mQueue = Volley.newRequestQueue(mcontext);
		String id="Dw1U%2bTv8O%2f5jkDPDM6TW7w%3d%3d";
		String md5strString=LmqTools.getBMMd5Str(""+id+"");
		String par=getParStr();
		String url=LmqTools.NewBMServerApi+"posts.ashx?id="+id+"&u="+LmqTools.MD5_USER+"&hash="+md5strString;
		Log.d("KSZJ","请求表单:"+url);
		errormes="";
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								Log.d("TAG", response.toString());
								try{
									// zwinfo can be null even on this success path, when the
									// status is not success or no unit/position pair matches.
									zwinfo=Action_getZWInfo(response.toString(),dwid,zwid);
									LoginDone(true);
								}catch(Exception e){
									e.printStackTrace();
									errormes=e.getLocalizedMessage();
									LoginDone(false);
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								Log.e("TAG", error.getMessage(), error);
								LoginDone(false);
							}
						});
			mQueue.add(jsonObjectRequest);    
			showProDialog("请稍后...");
	}
	
	/**
	 * Scans the "dwinfo" array for the first unit whose dwid equals destdwid, ignoring case. It
	 * then scans that unit's "zwinfo" array for the first entry whose BKZwId equals destzwid, and
	 * returns that entry. A non-success status, no match or a parse error gives null. A null
	 * target id never matches, since equalsIgnoreCase(null) is false.
	 */
	public JSONObject Action_getZWInfo(String str,String destdwid,String destzwid){
		JSONObject jb=null;
		try{
			JSONObject all=new JSONObject(str);
			String code=all.getString("status");
			errormes=all.has("failinfo")?all.getString("failinfo"):"";
			if(code.equalsIgnoreCase("success")){
				JSONArray dwinfoarray=all.getJSONArray("dwinfo");
				if(dwinfoarray!=null&&dwinfoarray.length()>0){
					for(int i=0;i<dwinfoarray.length();i++){
						jb=dwinfoarray.getJSONObject(i);
						String dwdestid=jb.getString("dwid");
						// When ids repeat, the scan goes on to later units with the same dwid, so
						// the first matching position across all of them wins.
						if(dwdestid.equalsIgnoreCase(destdwid)){
							JSONArray zwinfoarray=jb.getJSONArray("zwinfo");
							if(zwinfoarray!=null&&zwinfoarray.length()>0){
								for(int j=0;j<zwinfoarray.length();j++){
									jb=zwinfoarray.getJSONObject(j);
									String zwidt=jb.getString("BKZwId");
									if(zwidt.equalsIgnoreCase(destzwid)){
										return jb;
									}
								}
							}
						}
					}
				}
				// jb is reused as the loop cursor, so without this reset a failed search would
				// return the last object inspected.
				jb=null;
			}else{
				jb=null;
			}
		}catch(Exception e){
			e.printStackTrace();
			errormes=e.getLocalizedMessage();
			jb=null;
		}
		return jb;
	}
}
