/*
 * Drives password recovery: the user picks an app, enters a phone number and ID card number,
 * requests a verification code, then submits everything. Tapping appname opens Member_AppIds for a
 * result, and onActivityResult copies the chosen name and id into the label and the appid field.
 * The code button validates its inputs, then asyncgetcode runs sendcode in the background; on
 * success autoPlay starts a one-second Timer that posts to mhandler, which shows a countdown and
 * re-enables the button. The submit button validates all fields, then asyncsubmit runs submit; a
 * non-empty "data" string opens Member_FindPwd_Result and closes this screen. errormes, pdialog
 * and stime are shared between background work and the UI thread.
 */
package com.zenretec.member;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;
import com.zenretec.newwys.util.LogUtils;
import com.zenretec.tool.LmqTools;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class Member_FindPwd extends MyActivity{
	public void onCreate() {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.member_findpwd);
		mcontext = this;
		init();
	}
	private Context mcontext;
	private ProgressDialog pdialog;
	private String errormes = "";
	private EditText idcard,phoneno,vertifycode;
	private Button getcode;
	private TextView appname;
	/**
	 * Replaced by the id returned from Member_AppIds; submit is refused while it is empty.
	 */
	private String appid = "YOUR_APP_ID";
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK reply with data updates the selection, so backing out of the picker
		// keeps the previous choice.
		if(resultCode == Activity.RESULT_OK && data != null){
			String appnametxt = data.getStringExtra("appname");
			appname.setText(appnametxt);
			appid = data.getStringExtra("appid");
			LogUtils.e(appid+"：四川人事");
		}
	}
	public void init(){
		Button back = (Button)this.findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			  Member_FindPwd.this.finish();
			}
		});
		appname = (TextView)this.findViewById(R.id.appname);
		idcard = (EditText)this.findViewById(R.id.idcard);
		phoneno = (EditText)this.findViewById(R.id.phoneno);
		vertifycode = (EditText)this.findViewById(R.id.vertifycode);
		getcode = (Button)this.findViewById(R.id.codebt);
		// Unlike the submit button, this path checks the ID card format with isIdCard, not just
		// that it is non-empty.
		getcode.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String  phonestr = phoneno.getText().toString();
				if (phonestr.length() == 0) {
					Toast.makeText(Member_FindPwd.this, "请输入手机号！", Toast.LENGTH_SHORT).show();
					return;
				}
				if (!LmqTools.isPhone(phonestr)) {
					Toast.makeText(Member_FindPwd.this, "请输入正确的手机号！", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				// The variable named pwd holds the ID card text.
				String pwd  =  idcard.getText().toString();
				if(pwd.length() == 0){
					Toast.makeText(Member_FindPwd.this, "请输入身份证号！", Toast.LENGTH_SHORT)
					.show();
					return ;
				}
				if(!LmqTools.isIdCard(pwd)){
					Toast.makeText(Member_FindPwd.this, "身份证号不正确！", Toast.LENGTH_SHORT)
					.show();
					return ;
				}
				asyncgetcode(phonestr,pwd);
			}
		});
		
		appname.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mcontext,Member_AppIds.class);
				it.putExtra("funid",Member_AppIds.FuncId_Pwd);
				// The request code 1 is not checked in onActivityResult; any OK result with data
				// is taken as an app choice.
				startActivityForResult(it,1);
			}
		});
		
		
		Button submit = (Button)this.findViewById(R.id.nextbt);
		submit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String 	ph  =  phoneno.getText().toString();
				String	pwd  =  idcard.getText().toString();
				String code =   vertifycode.getText().toString();
				String appnamed = appname.getText().toString();
				
				if(ph.length() == 0){
					Toast.makeText(Member_FindPwd.this, "请输入手机号！", Toast.LENGTH_SHORT)
					.show();
					return ;
				}
				if (!LmqTools.isPhone(ph)) {
					Toast.makeText(Member_FindPwd.this, "请输入正确的手机号！", Toast.LENGTH_SHORT)
							.show();
					return ;
				}
				if(pwd.length() == 0){
					Toast.makeText(Member_FindPwd.this, "请输入身份证号！", Toast.LENGTH_SHORT)
					.show();
					return ;
				}
				if(code.length() == 0){
					Toast.makeText(Member_FindPwd.this, "请输入验证码！", Toast.LENGTH_SHORT)
					.show();
					return ;
				}
				// The label still holding this prompt text means no app has been picked yet.
				if(appnamed.equalsIgnoreCase("请选择需要找回的人事网")){
					Toast.makeText(Member_FindPwd.this, "请选择需要找回的人事网！", Toast.LENGTH_SHORT)
					.show();
					return ;
				}
				if (appid.length() == 0) {
					Toast.makeText(Member_FindPwd.this, "请选择需要找回的人事网！", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				// The arguments are passed in asyncsubmit's own order: idcard, mobile, code,
				// appid.
				asyncsubmit(pwd,ph,code,appid);
			}
		});
	}
	public void asyncgetcode(final String phoneno,final String idcard){
		AsyncTask<Void,Void,Boolean> mytask = new AsyncTask<Void,Void,Boolean>(){


			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (pdialog != null) {
					pdialog.cancel();
					pdialog.dismiss();
					pdialog = null;
				}
				// On success the countdown starts; on failure stime is set to 0 and the server's
				// or the generic message is shown.
				if (result){
					Toast.makeText(Member_FindPwd.this, "验证码已发送到您的手机！", Toast.LENGTH_SHORT)
					.show();
					autoPlay();
				}
					else{
						stime = 0;
					Toast.makeText(Member_FindPwd.this, errormes,
						Toast.LENGTH_SHORT).show();
					}
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showProDialog("请稍后...");
			}
			@Override
			protected Boolean doInBackground(Void... params) {
				return sendcode(phoneno,idcard);
			}
		};
		mytask.execute();
	}
	public boolean sendcode(String phoneno,String idcard){
		boolean ret = false;
		
		// The phone number, ID card and session token go into the query string unencoded.
		String url = LmqTools.NewServerApi+"findPassword2?mobile="
				+phoneno+"&idcard="+idcard+"&session="+LmqTools.getSessionToken(this);
		try{
			HttpGet httpGet = new HttpGet(url);
			DefaultHttpClient httpclient = LmqTools.getHttpClient();
			HttpResponse response = httpclient.execute(httpGet);
			HttpEntity entity = response.getEntity();
			String str = EntityUtils.toString(entity);
			System.out.println(str);
			int status = response.getStatusLine().getStatusCode();
			// Success needs both HTTP 200 and ret == 0; msg is kept either way and becomes the
			// toast text on failure.
			if(status == 200){
				JSONObject jb = new  JSONObject(str);
				int error = jb.getInt("ret");
				errormes = jb.getString("msg");
				if(error == 0){
					ret=true;
				}

			}else{
				errormes = "发送失败！";
			}
		}catch(Exception e){
			System.out.println("login error happened  ");
			errormes = "发送失败！";
			e.printStackTrace();
		}
		return ret;
	}
	public void showProDialog(final String mes) {
		  

		  // the dialog is created on the UI thread, so pdialog is set before the task can finish
		  runOnUiThread(new Runnable() {
		   public void run() {
		    pdialog = new ProgressDialog(Member_FindPwd.this);
		    pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		    pdialog.setTitle("");
		    pdialog.setMessage(mes);
		    pdialog.setIndeterminate(false);
		    pdialog.setCancelable(true);
		    pdialog.show();
		   }
		  });
	}
	private Timer timer;
	private TimerTask task;
	/**
	 * Seconds left in the countdown; autoPlay resets it and the timer thread decrements it.
	 */
	private int stime = 59;

	/**
	 * Runs on the main thread, so the timer thread can update the button only through messages
	 * sent here.
	 */
	private Handler mhandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// -1 marks the end of the countdown: the button text and colour are restored and
				// it becomes clickable again.
				if (stime == -1) {
					getcode.setText("获取验证码");
					getcode.setClickable(true);
					getcode.setTextColor(Color.rgb(47, 154, 222));
				} else {
					getcode.setText(stime + "s后重新获取");
					// While counting the button is not clickable, so a second code request cannot
					// start during the countdown.
					getcode.setClickable(false);
					getcode.setTextColor(Color.rgb(93, 93, 93));
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	public void autoPlay() {
		timer = new Timer();
		// The first tick fires after one second and decrements first, so the display runs 58, 57,
		// ... 0, and the button is restored on the tick that reaches -1.
		stime = 60-1;
		getcode.setBackgroundResource(0);
		task = new TimerTask() {

			@Override
			public void run() {
				stime--;
				// The tick that takes stime from -1 to -2 stops the timer without sending another
				// message.
				if (stime < -1) {

					timer.cancel();
				} else {
					Message msg = new Message();
					msg.what = 0;
					mhandler.sendMessage(msg);
				}
			}
		};
		// One-second delay, then one-second period.
		timer.schedule(task, 1000, 1000);
	}

	@Override
	protected void onDestroy() {
		// Stopping the timer and dropping queued messages keeps the handler from touching the
		// button after the screen is destroyed.
		if (timer != null)
			timer.cancel();
		mhandler.removeMessages(0);
		super.onDestroy();
	}
	public void asyncsubmit(final String idcard,final String mobile,final String code,final String appid){
		AsyncTask<Void,Void,String> mytask = new AsyncTask<Void,Void,String>(){


			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (pdialog != null) {
					pdialog.cancel();
					pdialog.dismiss();
					pdialog = null;
				}
				// submit returns an empty string for every failure, so length alone separates
				// success from error.
				if (result.length() > 0) {
					// The ID card number is stored as the last searched value before the raw
					// "data" string is passed on as the "info" extra.
					LmqTools.setLastSearchIdcard(mcontext,idcard);
					Intent it = new Intent(mcontext,Member_FindPwd_Result.class);
					it.putExtra("info", result);
					startActivity(it);
			    	Member_FindPwd.this.finish();
				}
					else{
					Toast.makeText(Member_FindPwd.this, errormes,
						Toast.LENGTH_SHORT).show();
					}
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showProDialog("请稍后...");
			}
			@Override
			protected String doInBackground(Void... params) {
				return submit(idcard,mobile,code,appid);
			}
		};
		mytask.execute();
	}
	public String submit(String idcard,String mobile,String code,String appid){
		String jsondata = "";
		String url = LmqTools.NewServerApi+"findPassword?idcard="
				+idcard+"&mobile="+mobile+"&appid="+appid+"&code="+code+"&session="+LmqTools.getSessionToken(this);
		try{
			HttpGet httpGet = new HttpGet(url);
			DefaultHttpClient httpclient = LmqTools.getHttpClient();
			HttpResponse response = httpclient.execute(httpGet);
			HttpEntity entity = response.getEntity();
			String str = EntityUtils.toString(entity);
			int status = response.getStatusLine().getStatusCode();
			if(status == 200){
				JSONObject jb = new  JSONObject(str);
				int error = jb.getInt("ret");
				errormes = jb.getString("msg");
				if(error == 0){
				    
					// A JSON null in "data" comes back from getString as the text "null", which is
					// treated as no data; a missing key throws and ends in the catch block.
					if(jb.getString("data") == null || jb.getString("data")
							.equalsIgnoreCase("null")){
						errormes = "没有相关数据";
					}else
					 jsondata = jb.getString("data");
				}

			}else{
				errormes = "发送失败！";
			}
		}catch(Exception e){
			System.out.println("login error happened  ");
			errormes = "发送失败！";
			e.printStackTrace();
		}
		// Returns the server's "data" text unparsed, or "" with errormes set.
		return jsondata;
	}
}
