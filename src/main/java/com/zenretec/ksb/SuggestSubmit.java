/*
 * Collects user feedback text, capped by a live character counter, and sends it to a server. The
 * submit button rejects empty text and otherwise calls subitContent, which posts the fields
 * through OkHttpUtils and shows the server's reply in a toast. A second path, asyncSubmit, runs
 * submit on an AsyncTask. It shows a spinner first, then posts a GBK form with the Apache client
 * in the background. On completion it closes the dialog and either finishes the activity or shows
 * errormes, the failure text that submit stores in this shared field.
 */
package com.zenretec.ksb;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenretec.newwys.bm.entity.ResponsefeedbackDateBean;
import com.zenretec.newwys.util.HttpStringCallback;
import com.zenretec.newwys.util.LogUtils;
import com.zenretec.tool.LmqTools;
import com.zhy.http.okhttp.OkHttpUtils;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class SuggestSubmit extends MyActivity{
	private  EditText content;
	private  Button submit;
	/**
	 * Created on its own thread in showProDialog, then cancelled, dismissed and set back to null
	 * in asyncSubmit's onPostExecute.
	 */
	private ProgressDialog pdialog;
	/**
	 * Failure text that submit writes and that onPostExecute shows when the result is false; it
	 * starts empty.
	 */
	private String errormes="";
	private TextView countd;
@Override
public void onCreate(){
	// Window features must be requested before setContentView, or Android throws.
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	setContentView(R.layout.suggest);
	init();
}
public void init(){
	//返回
	 Button back=(Button)findViewById(R.id.back);
	 back.setOnClickListener(new OnClickListener() {
	   @Override
	 public void onClick(View v) {
		   SuggestSubmit.this.finish();
          }
	 });
	 //发送
	content= (EditText) this.findViewById(R.id.content);
	 submit= (Button)findViewById(R.id.submit);
	 submit.setOnClickListener(new OnClickListener() {
	 @Override	public void onClick(View v) {
		 // Only zero-length text is rejected; text made only of spaces still goes to subitContent.
		 if(content.getText().toString().length()==0){
			 Toast.makeText(SuggestSubmit.this, "请输入建议内容！", Toast.LENGTH_SHORT).show();
		 }
		 else{
			 subitContent(content.getText().toString());
		 }
	}
	 });
	 countd=(TextView)findViewById(R.id.count);
	 content.addTextChangedListener(mTextWatcher);
}
TextWatcher mTextWatcher=new TextWatcher() {
	@Override	public void onTextChanged(CharSequence s, int start, int before, int count) {}
	@Override	public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
	@Override
	public void afterTextChanged(Editable s) {
		int length=content.getText().toString().length();
		countd.setText(String.valueOf(length)+"/400");
		// At 400 characters or more the text is cut to its first 399. setText fires this watcher
		// again, which then finds 399 characters, shows "399/400" and cuts nothing. For example,
		// pasting 450 characters ends with 399 kept and the counter at 399/400.
		if(length>=400){
			content.setText(content.getText().toString().substring(0, 399));
		}
	}
};
@Override
public void showProDialog(final String mes){
	// The dialog is built and shown on a fresh thread that prepares its own Looper, not on the UI
	// thread, and Looper.loop() then keeps that thread serving it. This method returns before
	// pdialog is assigned.
	Thread t = new Thread(new Runnable() {
		@Override	public void run() {
			Looper.prepare();
			pdialog=new ProgressDialog(SuggestSubmit.this);
	        pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	        pdialog.setTitle("");
	        pdialog.setMessage(mes);
	        pdialog.setIndeterminate(false);
	        pdialog.setCancelable(true);
	        pdialog.show();
			Looper.loop();
		}
	});
	t.start();
}
public void asyncSubmit(final String content){
	// onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker; the
	// boolean from submit decides which toast appears.
	AsyncTask<Void,Void,Boolean> mytask=new AsyncTask<Void, Void, Boolean>() {
		@Override	protected void onPostExecute(Boolean result) {
			// pdialog is assigned on its own thread, so it can still be null when the task ends;
			// the check skips closing it then.
			if(pdialog!=null){
			pdialog.cancel();
			pdialog.dismiss();
			pdialog=null;
			}
			if(result){
				Toast.makeText(SuggestSubmit.this, "提交成功！非常感谢！", Toast.LENGTH_SHORT).show();
			 	// On success the activity closes; on failure it stays open with the text kept, so
			 	// it can be sent again.
			 	SuggestSubmit.this.finish();
			}
			else{	Toast.makeText(SuggestSubmit.this,errormes , Toast.LENGTH_SHORT).show();
			}	}
		@Override	protected void onPreExecute() {
			showProDialog("请稍后...");	}
		@Override
		protected Boolean doInBackground(Void... params) {
			// Passes the method parameter content to submit, which blocks on the network call.
			return submit(content);
		}
	};
    mytask.execute();
}

public void subitContent(String content){
	// All fields travel in the query string of a POST with no body. username and content go
	// through Uri.encode.
	String url=LmqTools.BaseServerAPI + "feedback?username=" + Uri.encode(LmqTools.getLoginUserName(this)) + "&content=" + Uri.encode(content) + "&platform=Android";
	LogUtils.e("我走了"+url);
	OkHttpUtils
			.post()
			.url(url)
			.build()
			.execute(new HttpStringCallback<ResponsefeedbackDateBean>(){
				@Override
				protected void onSuccess(ResponsefeedbackDateBean bean, List list) {
					// Success is decided by the response data equalling one fixed text, not by the
					// HTTP status. Any other data is reported through onFiled with the bean's
					// message.
					if (bean.getData().equals("反馈成功")) {
						Toast.makeText(SuggestSubmit.this, bean.getData(), Toast.LENGTH_SHORT).show();
						// SuggestSubmit.this.content names the EditText field, because the
						// parameter content hides it. Clearing it also fires the watcher, which
						// resets the counter to 0/400.
						SuggestSubmit.this.content.setText("");
					}else {
						onFiled(bean.getMsg());
					}
				}

				@Override
				protected void onFiled(String err) {
					Toast.makeText(SuggestSubmit.this, err, Toast.LENGTH_SHORT).show();
				}

			});


}

public  Boolean submit(String content){//提交评论//username 用户名 {dede:fields.name/} //content 评论内容 {dede:field.content/} //dede_fields username,text;content,multitext//action post//do	2addtime 时间 {dede:field.addtime/}//comefrom Android//diyid	4
	Boolean success=false;
	String url=LmqTools.SuggestUrl;
	LogUtils.e(url);
	System.out.println(url);
	try {
	HttpPost httpPost=new HttpPost(url);
	List<NameValuePair> params=new ArrayList<NameValuePair>();
	params.add(new BasicNameValuePair("action","post"));
	// addtime is the submission moment to the minute, in the device's default time zone.
	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm"); //获取当前时间
	params.add(new BasicNameValuePair("addtime",formatter.format(new Date())));
	params.add(new BasicNameValuePair("comefrom","Android"));
	params.add(new BasicNameValuePair("diyid","4"));
	params.add(new BasicNameValuePair("do","2"));
	params.add(new BasicNameValuePair("username",LmqTools.getLoginUserName(this)));
	// content is percent-encoded as UTF-8 here, and UrlEncodedFormEntity below encodes every value
	// again using GBK, so the content field is sent as the encoding of already encoded text.
	String newStr = URLEncoder.encode(content,"utf-8");
	params.add(new BasicNameValuePair("content",newStr));
	params.add(new BasicNameValuePair("dede_fields","username,text;content,multitext"));
		
	
     httpPost.setEntity(new UrlEncodedFormEntity(params, "gbk") );               //只是设定参数的格式 
     DefaultHttpClient httpclient = new DefaultHttpClient();  
     HttpResponse response = httpclient.execute(httpPost); 	 //httpResponse httpEntity保存了返回数据
		HttpEntity entity = response.getEntity();
		// The body is read only to be logged; the result depends solely on the status code.
		String responseBody=EntityUtils.toString(entity);
		LogUtils.e(responseBody);
		System.out.println(responseBody);
		// Only 200 counts as success; any other status, for example 201 or 302, sets the failure
		// text and returns false.
		if (response.getStatusLine().getStatusCode()== HttpURLConnection.HTTP_OK) {
			success = true;
		} else {
			errormes = "意见提交失败！";
			success = false;
		}
     }catch (Exception e) {
 		System.out.println("login error happened  ");
 		// Any exception, such as a network failure or an unknown charset name, gives the same
 		// failure text and a false result.
 		errormes = "意见提交失败！";
 		e.printStackTrace();
 		success = false;
 	} 
      return success;
}
}
