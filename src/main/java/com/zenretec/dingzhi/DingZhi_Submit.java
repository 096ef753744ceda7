/*
 * Collects a name and an ID-card number and submits them with the chosen events to register a push
 * customization for one appid. onCreate reads the ksid, events and appid extras, falling back to
 * the currently selected appid, then init wires the back, submit and home buttons. Submit
 * validates the input and calls asyncSubmit, which runs submitdingzhi off the UI thread. Its
 * onPostExecute always saves the entered values; on success it records the app as customized,
 * routes by the app's soft-app tag and finishes, and on failure it shows errormes.
 */
package com.zenretec.dingzhi;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zenretec.dingyue.MyDingYue;
import com.zenretec.home.AppHome_New;
import com.zenretec.ksb.KSBApp;
import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;
import com.zenretec.tool.LmqTools;

import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class DingZhi_Submit extends MyActivity {

	private EditText idcard;
	private EditText username;
	private ProgressDialog pdialog;
	private String ksid = "";
	private String events = "";
	private String errormes = "";
	private String appid="";

	@Override
	public void onCreate() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dingzhi_submitidcard);

		ksid = this.getIntent().getStringExtra("ksid");
		events = this.getIntent().getStringExtra("events");
		appid = this.getIntent().getStringExtra("appid");
		if(appid==null||appid.length()==0)
		{
			appid=LmqTools.getCurrentSelectedAppid(this);
		}
		init();
	}

	public void init() {

		Button back = (Button) this.findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Button submit = (Button) this.findViewById(R.id.submit);
		submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				closeKeyBoard();
				// Checks run in order (empty name, empty ID, then the LmqTools.isIdCard format
				// check); the first failure shows its toast and nothing is sent.
				if(username.getText().toString().length()==0)
				{
					Toast.makeText(DingZhi_Submit.this, "请输入姓名！",
							 Toast.LENGTH_SHORT).show();
				}
				else if(idcard.getText().toString().length()==0)
				{
					Toast.makeText(DingZhi_Submit.this, "请输入身份证号！",
							 Toast.LENGTH_SHORT).show();
				}
				else if(!LmqTools.isIdCard(idcard.getText().toString()))
				{
					Toast.makeText(DingZhi_Submit.this, "请输入正确的身份证号！",
							 Toast.LENGTH_SHORT).show();
				}
				else
				{
					asyncSubmit(events, idcard.getText().toString(), username.getText().toString());
				}
				
			}
		});

		// Assigned after the submit listener is set, which is fine because the listener reads
		// these fields only on a click, after init has finished.
		idcard = (EditText) this.findViewById(R.id.idcard);
		username = (EditText) this.findViewById(R.id.username);

		Button gohome = (Button) this.findViewById(R.id.gohome);
		gohome.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {

				Intent intent = new Intent();
				intent.setClass(DingZhi_Submit.this,
						AppHome_New.class);

				// Clears the activities above an existing home screen in the task, and finish
				// removes this screen as well.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				startActivity(intent);
				finish();
			}

		});

	}

	public void closeKeyBoard() {
		try {
			InputMethodManager inputmanger = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(this.idcard.getWindowToken(), 0);
			inputmanger.hideSoftInputFromWindow(
					this.username.getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void asyncSubmit(final String param, final String idcard,
			final String name) {
		AsyncTask<Void, Void, Boolean> mytask = new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected void onPostExecute(Boolean resultlist) {

				if (pdialog != null) {
					pdialog.cancel();
					pdialog.dismiss();
					pdialog = null;
				}
				
				// Saved whether or not the submission succeeded, so the last entered ID and name
				// are kept either way.
				LmqTools.setLastSearchIdcard(DingZhi_Submit.this, idcard);
				LmqTools.setLastSearchName(DingZhi_Submit.this, name);

				if (resultlist) {
					Toast.makeText(DingZhi_Submit.this, "定制成功！",
							 Toast.LENGTH_SHORT).show();
					
					// Adds the currently selected app's name, appid and icon to the stored
					// customized apps, then marks this appid as having data.
					LmqTools.addDingZhiApp(DingZhi_Submit.this, LmqTools.getCurrentSellectedAppName(DingZhi_Submit.this), appid, LmqTools.getCurrentSellectedAppIcon(DingZhi_Submit.this));
					
					LmqTools.setDingZhiData(DingZhi_Submit.this, true,appid);
					
				// Tag 1 goes to MyDingYue; every other value goes to DingZhiManage.
				int tag=KSBApp.getApp().getsoftapptag();
					
				if(tag==0)
				{
					Intent it=new Intent();
				it.setClass(DingZhi_Submit.this, DingZhiManage.class);
				
				// Clears the screens above the list in the task; its onResume then fetches the
				// updated list.
				it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				it.putExtra("appid", appid);
				startActivity(it);
				}
				else if(tag==1)
				{
				Intent it=new Intent();
				it.setClass(DingZhi_Submit.this, MyDingYue.class);
				
				it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				it.putExtra("appid", appid);
				startActivity(it);
				}
				else
				{					
					Intent it=new Intent();
					it.setClass(DingZhi_Submit.this, DingZhiManage.class);
					
					it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					it.putExtra("appid", appid);
					startActivity(it);
				}
				// Runs in every success branch, so this screen never stays on the back stack after
				// a successful submit.
				finish();
				} else {
					Toast.makeText(DingZhi_Submit.this, errormes,
						 Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			protected void onPreExecute() {
				showProDialog("请稍后...");

			}

			@Override
			protected Boolean doInBackground(Void... params) {
				return submitdingzhi(param, idcard, name);

			}
		};

		mytask.execute();

	}

	@Override
	public void showProDialog(final String mes) {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				// Built inside runOnUiThread; when called from onPreExecute, which is already on
				// the UI thread, it runs at once, so onPostExecute finds pdialog set.
				pdialog = new ProgressDialog(DingZhi_Submit.this);
				pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pdialog.setTitle("");
				pdialog.setMessage(mes);
				pdialog.setIndeterminate(false);
				pdialog.setCancelable(true);
				pdialog.show();
			}
		});
	}

	public boolean submitdingzhi(String events, String idcard, String name) {
		// Events and name are URL-encoded, the ID number is appended as typed, and servid is a
		// fixed value; runs on the background thread.
		String url = LmqTools.BaseServerAPI + "registerpush?appid="+appid+"&servid=F0000023"
				+ "&devno=" + LmqTools.getDevno(this) + "&events="
				+ URLEncoder.encode(events) + "&idcard=" + idcard + "&name="
				+ URLEncoder.encode(name) + "&session="
				+ LmqTools.getSessionToken(this);

		// True only for HTTP 200 with ret 0; a nonzero ret leaves the server's msg in errormes,
		// and a non-200 status or an exception leaves the generic failure text.
		boolean success = false;

		try {
			HttpGet httpGet = new HttpGet(url);
			DefaultHttpClient httpclient =LmqTools.getHttpClient();
			if(KSBApp.cookies!=null&&KSBApp.cookies.size()>0){
				for (int i = 0; i < KSBApp.cookies.size(); i++){
				    httpclient.getCookieStore().addCookie(KSBApp.cookies.get(i));
				}				
			}
			HttpResponse response = httpclient.execute(httpGet);
			HttpEntity entity = response.getEntity();
			String body = EntityUtils.toString(entity);
			System.out.println(body);

			int status_code = response.getStatusLine().getStatusCode();
			if (status_code == 200) {
				JSONObject json = new JSONObject(body);
				int error = json.getInt("ret");

				errormes = json.getString("msg");
				if (error == 0) {
					success = true;

				} else {
					success = false;
				}
			} else {
				errormes = "获取数据失败！";

			}

		} catch (Exception e) {
			System.out.println("login error happened  ");
			errormes = "获取数据失败！";
			e.printStackTrace();
		}

		return success;

	}

}
