/*
 * Logs a user into the registration server with an ID number or email plus a password. The login
 * button checks that both trimmed fields are non-empty, then calls asyncLogin. asyncLogin runs
 * login on an AsyncTask, showing a progress dialog before and dismissing it after. login posts
 * key, pwd and an MD5 sign, parses the JSON reply, and on "success" stores the cookie and account
 * info; on failure it leaves a message in errormes. On success onPostExecute saves the account,
 * sets result code 0 and closes the screen; otherwise it shows errormes.
 */
package com.zenretec.bm;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;
import com.zenretec.tool.LmqTools;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class JSJBM_Login extends MyActivity {
	
	/**
	 * Created on the UI thread by showProDialog and cleared in onPostExecute.
	 */
	private ProgressDialog pdialog;
	/**
	 * login writes this on the background thread before returning false, and onPostExecute reads
	 * it on the UI thread.
	 */
	private String errormes="";
	@Override
	public void onCreate() {
		

		 requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题栏
		 setContentView(R.layout.jsjbm_login);
		  init();
		
	}
	
	public void init(){
		Button back = (Button) this.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				JSJBM_Login.this.finish();
			}
		});
		final  EditText username=(EditText)this.findViewById(R.id.username);
		final  EditText userpwd=(EditText)this.findViewById(R.id.userpwd);
		Button loginbt=(Button)findViewById(R.id.loginbt);
		loginbt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				String key=username.getText().toString().trim();
				String pwd=userpwd.getText().toString().trim();
				if(key.length()==0){
					Toast.makeText(JSJBM_Login.this, "请输入身份证号或电子邮件", Toast.LENGTH_SHORT).show();
				}else if(pwd.length()==0){
					Toast.makeText(JSJBM_Login.this, "请输入密码", Toast.LENGTH_SHORT).show();
				}else{
					asyncLogin(key,pwd);
				}
			}
		});
		
	}
	
	/**
	 * phone receives the trimmed ID-or-email text from the username field.
	 */
	public void asyncLogin(final String phone,final String pwd){
		
		AsyncTask<Void, Void, Boolean> mytask=new AsyncTask<Void, Void, Boolean>(){

			

			@Override
			protected void onPostExecute(Boolean result) {

				// The dialog is both cancelled and dismissed, then set to null, so a later login
				// creates a fresh one.
				if(pdialog!=null){
					pdialog.cancel();
					pdialog.dismiss();
					pdialog=null;
				}
				
				if(result){
					JSJBM_Login.this.setResult(0);
					Toast.makeText(JSJBM_Login.this, "登录成功！", Toast.LENGTH_SHORT).show();
					
					// The account is saved only after the server reports success and the cookie
					// and info are already stored.
					LmqTools.saveBMAccount(JSJBM_Login.this,phone,pwd);
					JSJBM_Login.this.finish();
				}else{
					Toast.makeText(JSJBM_Login.this, errormes, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			protected void onPreExecute() {
				showProDialog("请稍后...");
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				// login runs off the UI thread, and each of its paths returns true or false.
				return login(phone,pwd);
			}  
			
		};
		
		mytask.execute();
	}
	
	public Boolean login(String phone,String pwd){
		
		String url=LmqTools.BMBaseServerUrl+"login.ashx";
		System.out.println(url);
		
		String sign="";
		
		try {
			
			// The signature is the MD5 of key and password concatenated, for example key "abc"
			// with pwd "123" signs "abc123".
			sign=LmqTools.getMD5Str(phone+pwd);
			
			HttpPost httpPost = new HttpPost(url);
			 
	        List <NameValuePair> params = new ArrayList <NameValuePair>();
	        params.add(new BasicNameValuePair("key", phone));
	        params.add(new BasicNameValuePair("pwd", pwd));
	        params.add(new BasicNameValuePair("sign", sign));
	        
	        // The fields are sent as a form body encoded in UTF-8.
	        httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
	        
	        DefaultHttpClient httpclient = LmqTools.getHttpClient();
	        HttpResponse response = httpclient.execute(httpPost);
	        
	        // The body is read before the status check, so it is printed even for error responses.
	        String str = EntityUtils.toString(response.getEntity());
	        
	        System.out.println(str);
	        
	        int status_code = response.getStatusLine().getStatusCode();
	        if (status_code != HttpStatus.SC_OK) {
	        	errormes="登录失败！";
	        	return false;
	        }
	        
	        // The reply must be a JSON array. Any other text throws JSONException, which is
	        // reported as the generic failure.
	        JSONArray jr =new JSONArray(str);
	        if(jr==null||jr.length()==0){
	        	errormes="没有记录";
	        	return false;
	        }
	        JSONObject jb=jr.getJSONObject(0);
	        String stus=jb.getString("status");
	        if(stus.equals("success")){
	        	
	        	// The cookie is taken from the same client that ran the post, so it holds this
	        	// session's cookies.
	        	LmqTools.getAndCookie_BM(httpclient,this);
	        	
	        	// The first element of "info" supplies accid, sfzh and email. If a key is missing
	        	// it throws, and the result is reported as the generic failure.
	        	jr=jb.getJSONArray("info");
	        	jb=jr.getJSONObject(0);
	        	
	        	String accid=jb.getString("accid");
	        	String sfzh=jb.getString("sfzh");
	        	String email=jb.getString("email");
	        	
	        	LmqTools.saveBMInfo(this,accid,sfzh,email);
	        	return true;
	        }else if(stus.equals("fail")){
	        	errormes=jb.getString("failinfo");
	        	return false;
	        }else if(stus.equals("no records")){
	        	errormes="没有记录";
	        	return false;
	        }else{
	        	// Any other status returns false and leaves errormes as it was.
	        	return false;
	        }
        
		}catch(Exception ex){
			// Network, HTTP and JSON errors all end here with the same message.
			System.out.println("login error happened  ");
			errormes="登录失败！";
			return false;
		}
		
	}
	
	@Override
	public void showProDialog(final String mes){

	   // When called from onPreExecute on the UI thread, the runnable runs immediately, so pdialog
	   // is set before onPostExecute can run.
	   runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				pdialog=new ProgressDialog(JSJBM_Login.this);
				pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pdialog.setTitle("");

				pdialog.setMessage(mes);
				pdialog.setIndeterminate(false);
				// Cancelling the dialog does not stop the task, and onPostExecute still runs when
				// login returns.
				pdialog.setCancelable(true);
				pdialog.show();
			}
	     });
	}
	
}
