/*
 * Completes a registration by binding a phone number. The user requests a code, and sendcode
 * issues a GET to the server's sendCode endpoint off the UI thread. On success, autoPlay starts a
 * one-second Timer whose ticks post to mhandler to count the code button down. Submitting posts
 * the phone, the code and the stored login details to register2; a zero ret stores the returned
 * session and profile fields through LmqTools and moves on to Login. The background methods write
 * errormes, which onPostExecute then shows, and this class keeps its own pdialog created on the UI
 * thread.
 */
package com.zenretec.ksb;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zenretec.tool.LmqTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class Regist_Buchong extends MyActivity {
	private ProgressDialog pdialog;
	private Button getcode;
	private EditText phoneno,vertifycode;
	/**
	 * Written by sendcode and submit on the worker thread and read in onPostExecute as the toast
	 * text. Being private here, it hides the inherited field of the same name.
	 */
	private String errormes = "";
	
	private Timer timer;
	private TimerTask task;
	/**
	 * Seconds left before the code can be requested again; -1 means the countdown has ended and
	 * the button is restored.
	 */
	private int stime = 59;	
	// Updates the code button with the resend countdown
	private Handler mhandler = new Handler() {  
        public void handleMessage(Message msg) {   
            switch (msg.what) {   
            case 0: 
            	// Example: after autoPlay the first tick shows (58), and the 60th tick lowers
            	// stime to -1. That resets the text, makes the button clickable and restores its
            	// original background.
            	if(stime == -1){
            		getcode.setText("获取验证码");
            		getcode.setClickable(true);
            		getcode.setBackgroundResource(R.drawable.bindphonebtbg);
            	}else{
            		getcode.setText("重新获取\n(" +  stime + ")");
            		getcode.setClickable(false);
            	}
            	
                break;  
            }  
            super.handleMessage(msg);  
        }  
    };   
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		 // Only request code 1 returning RESULT_OK closes this screen; other results are ignored.
		 if (resultCode == RESULT_OK) {
			 if(requestCode == 1){
				finish(); 
			 }
		 }
	}
	
	@Override
	public void onCreate() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.regist_buchong);
		init();
	}
	
	public void init(){
		Button back = (Button)findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View arg0) {
				closeKeyBoard();
				Regist_Buchong.this.finish();
			}
		});
		
		phoneno = (EditText)findViewById(R.id.phoneno);
		vertifycode= (EditText)findViewById(R.id.vertifycode);
		getcode = (Button)findViewById(R.id.codebt);
		getcode.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View arg0) {
				String phonestr = phoneno.getText().toString();
				// The code button checks both emptiness and LmqTools.isPhone, so a request is sent
				// only for a number that passes that check.
				if(phonestr.length() == 0){
					Toast.makeText(Regist_Buchong.this, "请输入手机号！", Toast.LENGTH_SHORT).show();
					return;
				}
				if(!LmqTools.isPhone(phonestr)){
					Toast.makeText(Regist_Buchong.this, "请输入正确的手机号！", Toast.LENGTH_SHORT).show();
					return;
				}
				asyncgetcode(phonestr);
			}
		});
		
		Button next = (Button)findViewById(R.id.nextbt);
		next.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View arg0) {
				String ph = phoneno.getText().toString();
				String co = vertifycode.getText().toString();
				// Submit checks only that both fields are non-empty; the phone format is not
				// checked again here.
				if(ph.length() == 0){
					Toast.makeText(Regist_Buchong.this, "请输入手机号！", Toast.LENGTH_SHORT).show();
					return;
				}
				if(co.length() == 0){
					Toast.makeText(Regist_Buchong.this, "请输入验证码！", Toast.LENGTH_SHORT).show();
					return;
				}
				asyncsubmit(ph, co);
			}
		});
	}
	
	public void closeKeyBoard(){
		// Hiding is tried for the windows of both fields, and any exception is only printed.
		try{
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
			inputmanger.hideSoftInputFromWindow(phoneno.getWindowToken(), 0);  
			inputmanger.hideSoftInputFromWindow(vertifycode.getWindowToken(), 0); 
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void asyncgetcode(String phoneno) {
		final String pno = phoneno;

		AsyncTask<Void, Void, Boolean> mytask = new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected void onPostExecute(Boolean result) {
				// Closes the dialog from showProDialog. onPostExecute runs on the UI thread, the
				// same thread that created it.
				if (pdialog != null) {
					pdialog.cancel();
					pdialog.dismiss();
					pdialog = null;
				}
				if (result) {
					Toast.makeText(Regist_Buchong.this, "验证码已发送到您的手机！", Toast.LENGTH_SHORT).show();
					autoPlay();
				} else {
					// On failure stime drops to 0, so if an earlier countdown is still running,
					// its next tick reaches -1 and re-enables the button.
					stime = 0;
					Toast.makeText(Regist_Buchong.this, errormes, Toast.LENGTH_SHORT).show();
				}
			}

			protected void onPreExecute() {
				showProDialog("请稍后...");
			}

			protected Boolean doInBackground(final Void... args) {
				return sendcode(pno);
			}
		};
		mytask.execute();
	}


	public boolean sendcode(String phoneno){
		boolean backvalue = false;
		
		// Builds a GET URL from LmqTools.NewServerApi with the mobile number and check=false as
		// query parameters.
		String url = LmqTools.NewServerApi+ "sendCode?mobile=" + phoneno + "&check=false";
		System.out.println(url);
		try {
			HttpGet httpGet = new HttpGet(url);
			DefaultHttpClient httpclient = LmqTools.getHttpClient();
			HttpResponse response = httpclient.execute(httpGet);
			HttpEntity entity = response.getEntity();
			String str = EntityUtils.toString(entity);
			System.out.println(str);
			int statecode = response.getStatusLine().getStatusCode();
			// For a 200 reply the server msg always becomes errormes, but only ret 0 counts as
			// sent. Any other status, or any exception including a malformed body or a missing
			// key, yields the fixed failure text and false.
			if (statecode == 200) {
				JSONObject jb = new JSONObject(str);
				int error = jb.getInt("ret");
				errormes = jb.getString("msg");
				if (error == 0) {
					backvalue = true;
				}				
			}else{
				errormes = "发送失败！";
			}
		} catch (Exception e) {
			System.out.println("login error happened  ");
			errormes = "发送失败！";
			e.printStackTrace();
		}
		
		return backvalue;
	}
	
	public void showProDialog(final String mes){
		// Unlike the base version, the dialog is created on the UI thread and stored in this
		// class's own pdialog, which the onPostExecute handlers then dismiss.
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				
				pdialog = new ProgressDialog(Regist_Buchong.this);
				pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pdialog.setTitle("");
				pdialog.setMessage(mes);
				pdialog.setIndeterminate(false);
				pdialog.setCancelable(true);
				pdialog.show();
			}			
		});		
	}
	
	public void autoPlay() {		
		timer = new Timer();
		stime = 59;	
		getcode.setBackgroundResource(R.drawable.bindphone_codebg);
		// Each tick lowers stime and posts message 0 to mhandler, because the Timer thread does
		// not touch the button itself. Once stime passes -1, the timer cancels itself.
		task = new TimerTask() {
			public void run() {
				stime--;
				if (stime < -1) {
					timer.cancel();
				} else {
					Message msg = new Message();
					msg.what = 0;
					mhandler.sendMessage(msg);
				}
			}
		};
		// The first tick comes after one second, then one every second.
		timer.schedule(task, 1000, 1000);
	}

	@Override
	protected void onDestroy() {
		// Stops the countdown and drops pending messages so no tick updates the button after the
		// activity is gone; super then unregisters the exit receiver.
		if (timer != null)
			timer.cancel();
		mhandler.removeMessages(0);
		super.onDestroy();
	}
	
	public void asyncsubmit(String mobile,String code) {
		final String ph = mobile;
		final String co = code;

		AsyncTask<Void, Void, Boolean> mytask = new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected void onPostExecute(Boolean result) {
				if (pdialog != null) {
					pdialog.cancel();
					pdialog.dismiss();
					pdialog = null;
				}
				// On success the user is sent to Login to sign in again, and this screen is
				// closed.
				if (result) {    
					Toast.makeText(Regist_Buchong.this, "资料已完善！请重新登录",Toast.LENGTH_SHORT).show();
					Intent it = new Intent(Regist_Buchong.this, Login.class);
					startActivity(it);
					finish();
				} else {
					Toast.makeText(Regist_Buchong.this, errormes, Toast.LENGTH_SHORT).show();
				}
			}

			protected void onPreExecute() {
				showProDialog("请稍后...");
			}

			protected Boolean doInBackground(final Void... args) {
				return submit(ph,co);
			}
		};
		mytask.execute();
	}

	public boolean submit(String mobile,String code) {
		boolean backvalue = false;
		String url = LmqTools.NewServerApi + "register2";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userName", LmqTools.getLoginUserName(Regist_Buchong.this)));
		// When getLoginType is true an empty password is sent; otherwise the stored password for
		// the current user name is used.
		if (LmqTools.getLoginType(Regist_Buchong.this)) {
			params.add(new BasicNameValuePair("password", ""));
		}else{
			params.add(new BasicNameValuePair("password", LmqTools.getLoginUserPwd(Regist_Buchong.this, LmqTools.getLoginUserName(Regist_Buchong.this))));
		}
		params.add(new BasicNameValuePair("mobile", mobile));
		params.add(new BasicNameValuePair("code", code));
		params.add(new BasicNameValuePair("nickname", LmqTools.getLoginNickName(Regist_Buchong.this)));
		params.add(new BasicNameValuePair("avatar", LmqTools.getLoginHeadIcon(Regist_Buchong.this)));
		
		try {
			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			DefaultHttpClient httpclient = LmqTools.getHttpClient();
			HttpResponse response = httpclient.execute(httpPost);
			HttpEntity entity = response.getEntity();
			String str = EntityUtils.toString(entity);
			int statecode = response.getStatusLine().getStatusCode();
			if (statecode == 200) {
				JSONObject jb = new JSONObject(str);
				int error = jb.getInt("ret");
				errormes = jb.getString("msg");
				// A zero ret requires data with session and avatar. getString throws when a key is
				// absent, so the catch turns that into the failure text and false.
				if (error == 0) {
					JSONObject shell = jb.getJSONObject("data");
					String session = shell.getString("session");
					LmqTools.setSessionToken(Regist_Buchong.this,session);
					LmqTools.getAndCookie(httpclient,Regist_Buchong.this);
					LmqTools.setLoginHeadIcon(Regist_Buchong.this,shell.getString("avatar"));
					if(shell.has("mid")){
						LmqTools.setLoginId(Regist_Buchong.this,shell.getString("mid"));
					}
					if(shell.has("uid")){        								
						LmqTools.setLoginUId(Regist_Buchong.this, shell.getString("uid"));
					}
					// Account state defaults to false when the reply has no reg flag.
					if(shell.has("reg")){        								
						LmqTools.setAccountState(Regist_Buchong.this, shell.getBoolean("reg"));
					}else{
						LmqTools.setAccountState(Regist_Buchong.this, false);
					}
					if(shell.has("ksbid")){        								
						LmqTools.setKsbId(Regist_Buchong.this, shell.getString("ksbid"));
						// The ksbid is also saved as the appcookie preference, in the form
						// ksb=ksbid=<id>.
						LmqTools.saveCookiePreference(Regist_Buchong.this,"appcookie","ksb=ksbid=" + shell.getString("ksbid"));
					}
					String nick;
					// The nickname comes from nickname, else from name, and an empty result falls
					// back to username. A missing name or username key also ends in failure
					// through the catch.
					if(shell.has("nickname")){
						nick = shell.getString("nickname");
					}else{
						nick = shell.getString("name");
					}
					if(nick == null || nick.length() == 0){
						nick = shell.getString("username");
					}
					if(shell.has("mobile")){        								
						LmqTools.setLoginPhone(Regist_Buchong.this,shell.getString("mobile"));
					}
					if(shell.has("cardid")){        								
						LmqTools.setLoginCardId(Regist_Buchong.this,shell.getString("cardid"));
					}
					if(shell.has("saltkey")){        								
						LmqTools.setLoginSa(Regist_Buchong.this,shell.getString("saltkey"));
					}
					// The nickname is stored after all the other fields and just before success is
					// reported.
					LmqTools.setLoginNickName(Regist_Buchong.this,nick);
					backvalue = true;					
				}				
			}else{
				errormes = "发送失败！";
			}
		} catch (Exception e) {
			System.out.println("login error happened  ");
			errormes = "发送失败！";
			e.printStackTrace();
		}
		
		return backvalue;
	}
}
