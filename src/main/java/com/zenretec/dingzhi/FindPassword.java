/*
 * Screen that takes a name and an ID-card number and makes two server calls in sequence to request
 * a password recovery. The submit handler checks the input, disables itself and starts
 * asyncDingzhiSubmit. Its background call to registerpush must return ret 0 before asyncSubmit
 * sends the recovery request. Both background methods write their outcome text into the shared
 * errormes field, which the matching onPostExecute shows on failure after re-enabling submit.
 * After the recovery call the name and ID card are saved through LmqTools, and on success the
 * screen hands over to AppHome_New.
 */
package com.zenretec.dingzhi;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zenretec.home.AppHome_New;
import com.zenretec.ksb.AppList;
import com.zenretec.ksb.KSBApp;
import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;
import com.zenretec.tool.LmqTools;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class FindPassword extends MyActivity  {
	private EditText idcard,username;
	/**
	 * Background methods set this and the onPostExecute callbacks toast it; it holds either the
	 * server's "msg" or a fixed failure text.
	 */
	private String errormes="";
	private Button submit;
	/**
	 * Created by showProDialog, then cancelled, dismissed and set back to null in each
	 * onPostExecute, so null means no dialog is showing.
	 */
	private ProgressDialog pdialog;
	
	@Override
	public void onCreate() {
		
		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dingzhi_findpassword);
		
		init();
		
	}
	public void init(){
		Button back=(Button)findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener(){
			public void onClick(View arg0) {
				
				FindPassword.this.finish();
			}
			
		});
		submit=(Button)findViewById(R.id.submit);
		submit.setOnClickListener(new OnClickListener(){
			public void onClick(View arg0) {
				// Checks run in a fixed order: name present, ID card present, then the ID card
				// passes LmqTools.isIdCard. The first check that fails shows its toast and returns
				// with no network call.
				if(username.getText().toString().length()==0){
					Toast.makeText(FindPassword.this, "请输入姓名！", Toast.LENGTH_SHORT).show();
					return ;
				}
				if(idcard.getText().toString().length()==0){
					Toast.makeText(FindPassword.this, "请输入身份证号！", Toast.LENGTH_SHORT).show();
					return ;
				}
				if(!LmqTools.isIdCard(idcard.getText().toString())){
					Toast.makeText(FindPassword.this, "请输入正确的身份证号！", Toast.LENGTH_SHORT).show();
					return ;
				}
				asyncDingzhiSubmit(idcard.getText().toString(),username.getText().toString());
				// Disabled so a second tap cannot start another chain while one is running. Both
				// failure branches in the two onPostExecute callbacks re-enable it, and success
				// finishes the activity.
				submit.setClickable(false);
			}
			
		});
		
		Button appname=(Button)findViewById(R.id.selectedapp);
		appname.setOnClickListener(new OnClickListener(){
			public void onClick(View arg0) {
				Intent it=new Intent(FindPassword.this,AppList.class);
				FindPassword.this.startActivity(it);
			}
			
		});
		
		idcard=(EditText)findViewById(R.id.idcard);
		username=(EditText)findViewById(R.id.username);
	}
	/**
	 * Second step of the chain, started only after submitdingzhi succeeds. It runs findpassword
	 * off the UI thread while a spinner is shown.
	 */
	public void asyncSubmit(final String idcard, final String name){
		AsyncTask<Void, Void, Boolean> mytask = new AsyncTask<Void, Void, Boolean>() {
			protected void onPostExecute(Boolean result) {
				if(pdialog!=null){
					pdialog.cancel();
					pdialog.dismiss();
					pdialog=null;
				}//end if
				// These saves sit before the result check, so they happen on failure as well as on
				// success.
				LmqTools.setLastSearchIdcard(FindPassword.this, idcard);
				LmqTools.setLastSearchName(FindPassword.this,name);
				if(result==true){
					Toast.makeText(FindPassword.this, "找回密码成功,请稍后注意推送信息！", Toast.LENGTH_SHORT).show();
					Intent intent=new Intent();
					intent.setClass(FindPassword.this, AppHome_New.class);
					// If AppHome_New is already on the back stack, FLAG_ACTIVITY_CLEAR_TOP closes
					// the activities above it and brings it forward; finish() also removes this
					// screen.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//清场式的启动
					startActivity(intent);
					FindPassword.this.finish();
				}
				else{
					submit.setClickable(true);
					Toast.makeText(FindPassword.this, errormes, Toast.LENGTH_SHORT).show();
				}
			}

			protected void onPreExecute() {
				showProDialog("请稍后...");
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				return findpassword(idcard,name);
			}
		};
		mytask.execute();
	}
	@Override
	public void showProDialog(final String mes) {
		 runOnUiThread(new Runnable(){
	    		public void run(){
	    			pdialog = new ProgressDialog(FindPassword.this);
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
	 * Sends the recovery request (servid F0000042) with the device number and returns true only
	 * for HTTP 200 whose JSON "ret" is 0. A non-200 status gives false with a fixed failure
	 * message in errormes. So does any exception from the request or the JSON parsing, such as a
	 * missing "ret" or "msg".
	 */
	public boolean findpassword(String idcard,String name){
		boolean isrelogin=false;
		
		String url=LmqTools.BaseServerService
				+"appid="+LmqTools.getCurrentAppid(this)
				+"&servid=F0000042"
				+"&name="+name
				+"&idcard="+idcard
				+"&devno="+LmqTools.getDevno(this);
				
		System.out.println(url);
		HttpGet httpGet;
		try {
			httpGet = new HttpGet(url);
			DefaultHttpClient httpclient=LmqTools.getHttpClient();
			
			// Copies each cookie held in KSBApp.cookies into the client's cookie store, so the
			// request carries them.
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
				// Set before ret is checked, so errormes holds the server message on success too,
				// although only failures display it.
				this.errormes=jb.getString("msg");
				if(ret==0){
					isrelogin=true;
				}
				else
					isrelogin=false;
			}//end if
			else{
				errormes="找回密码失败！";
				isrelogin=false;
			}
			
		} catch (Exception e) {
			System.out.println( "login error happened  "  );
			errormes="找回密码失败！";
			e.printStackTrace();
			isrelogin=false;
		} 	

		return isrelogin;
	}
	/**
	 * First step of the chain. It runs submitdingzhi with events "0,9" and, if that returns true,
	 * starts asyncSubmit. This dialog is closed before the second step's onPreExecute opens a new
	 * one.
	 */
	public void asyncDingzhiSubmit(final String idcard, final String name){
		AsyncTask<Void, Void, Boolean> mytask = new AsyncTask<Void, Void, Boolean>() {
			protected void onPostExecute(Boolean result) {
				if(pdialog!=null){
					pdialog.cancel();
					pdialog.dismiss();
					pdialog=null;
				}//end if
				if(result==true){
					
					asyncSubmit(idcard, name);
				}
				else{
					submit.setClickable(true);
					Toast.makeText(FindPassword.this, errormes, Toast.LENGTH_SHORT).show();
				}
			}

			protected void onPreExecute() {
				showProDialog("请稍后...");
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				return submitdingzhi("0,9",idcard,name);
			}
		};
		mytask.execute();
	}
	/**
	 * Works like findpassword but calls registerpush (servid F0000023) with the given events and
	 * the session token from LmqTools. It succeeds on the same rule, HTTP 200 and ret 0, and uses
	 * its own fixed failure text.
	 */
	public boolean submitdingzhi(String events,String idcard,String name){
		boolean isrelogin=false;
		
		String url=LmqTools.BaseServerAPI
				+"registerpush?appid="+LmqTools.getCurrentAppid(this)
				+"&servid=F0000023"
				+"&devno="+LmqTools.getDevno(this)
				+"&events="+events
				+"&idcard="+idcard
				+"&name="+name
				+"&session="+LmqTools.getSessionToken(this);
				
		HttpGet httpGet;
		try {
			httpGet = new HttpGet(url);
			DefaultHttpClient httpclient=LmqTools.getHttpClient();
			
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
				this.errormes=jb.getString("msg");
				if(ret==0){
					isrelogin=true;
				}
				else
					isrelogin=false;
			}//end if
			else{
				this.errormes="获取信息失败！";
				isrelogin=false;
			}
			
		} catch (Exception e) {
			System.out.println( "login error happened  "  );
			this.errormes="获取信息失败！";
			e.printStackTrace();
			isrelogin=false;
		} 	

		return isrelogin;
	}
	}
