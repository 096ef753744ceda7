/*
 * Shows a three-row settings list, filled directly in onCreate, plus a logout button that is
 * hidden when no session token is stored. Logout clears the stored session token, head icon and
 * card id and calls LmqTools.asyncExitJPush. It then returns to AppHome_New with the activities
 * above it cleared. The bind-check methods asynccheckBind, asyngetBind and isbind follow the same
 * server flow as Settings, sharing pdialog and errormes between the background task and its UI
 * callbacks. showProDialog here builds the dialog on a new thread that runs its own Looper.
 */
package com.zenretec.ksb;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.zenretec.about.About;
import com.zenretec.adapter.SettingsListAdapter;
import com.zenretec.home.AppHome_New;
import com.zenretec.member.ModefyPassword;
import com.zenretec.tool.LmqTools;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class Settings_New extends MyActivity {

	private ProgressDialog pdialog;
	private ListView lv;
	private ArrayList<String> source;
	private SettingsListAdapter sa;
	private String errormes="";
	/**
	 * Its visibility is decided once in init from the session token, so it does not change while
	 * this screen stays open.
	 */
	private Button exitlogin;

	@Override
	protected void onResume() {
		super.onResume();
	}
	

	@Override
	public void onCreate() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.settings);
		init();
		// Rows are filled right away, with no server round trip before them.
		setData();
	}

	public void init() {
		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		exitlogin = (Button) findViewById(R.id.exitlogin);
		exitlogin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Push exit and the stored login values are cleared before navigating, so
				// AppHome_New starts with an empty session token.
				LmqTools.asyncExitJPush(Settings_New.this);
				LmqTools.setSessionToken(Settings_New.this, "");
				LmqTools.setLoginHeadIcon(Settings_New.this, "");
				LmqTools.setLoginCardId(Settings_New.this, "");
                Intent intent = new Intent();
                intent.setClass(Settings_New.this, AppHome_New.class);
                // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing AppHome_New in the
                // task, and finish() also closes this screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
			}
		});
		// An empty token means no login, so there is nothing to log out of and the button is
		// removed from the layout.
		if(LmqTools.getSessionToken(Settings_New.this).length()==0){
			exitlogin.setVisibility(View.GONE);
		}
		lv = (ListView) findViewById(R.id.list);
		source = new ArrayList<String>();
	}

	/**
	 * Positions 0 to 2 match the branches in onItemClick; each call replaces any earlier adapter
	 * with a new one.
	 */
	public void setData() {
		source = new ArrayList<String>();

		source.add("修改密码");
		source.add("消息通知");
		source.add("关于我们");

		sa = new SettingsListAdapter(Settings_New.this, source, lv);
		lv.setDivider(new ColorDrawable(Color.rgb(204, 204, 204)));
		lv.setDividerHeight(1);
		lv.setCacheColorHint(0); // 防止黑屏
		lv.setAdapter(sa);
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
				// Changing the password needs a login, checked the same way as for the logout
				// button: an empty session token shows a toast instead of opening ModefyPassword.
				if (arg2 == 0) {
					if(LmqTools.getSessionToken(Settings_New.this).length()==0){
			        	 Toast.makeText(Settings_New.this, "请先登录！",
 		            		Toast.LENGTH_SHORT).show();
			        }else{
			        	Intent it = new Intent(Settings_New.this, ModefyPassword.class);
			        	startActivity(it);
			        }
				}else if (arg2 == 1) {
					Intent it = new Intent(Settings_New.this, Settings_Notification.class);
					startActivity(it);
				}
				else{
						Intent it = new Intent(Settings_New.this, About.class);
						startActivity(it);
				}
			}
		});
	}

	/**
	 * A stored bind flag of true opens BindPhoneInfo at once. Otherwise isbind decides: 0 shows a
	 * toast and opens BindPhone, 1 opens BindPhoneInfo, and -1 shows errormes.
	 */
	public void asynccheckBind() {
		if(LmqTools.getIsBind(this)){
			Intent it = new Intent(Settings_New.this, BindPhoneInfo.class);
			startActivity(it);
		}else{
			AsyncTask<Void, Void, Integer> mytask = new AsyncTask<Void, Void, Integer>() {
				@Override
				protected void onPostExecute(Integer result) {
					if (pdialog != null) {
						pdialog.cancel();
						pdialog.dismiss();
						pdialog = null;
					}
					
					if (result.intValue() == 0) {
						Toast.makeText(Settings_New.this, "您的手机还未绑定请绑定！",
								Toast.LENGTH_SHORT).show();
						Intent it = new Intent(Settings_New.this, BindPhone.class);
						startActivity(it);
					} else if (result.intValue() == 1) {
						Intent it = new Intent(Settings_New.this, BindPhoneInfo.class);
						startActivity(it);
					} else if (result.intValue() == -1) {
						Toast.makeText(Settings_New.this, errormes,
								Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				protected void onPreExecute() {
					showProDialog("请稍后...");
				}

				@Override
				protected Integer doInBackground(Void... params) {
					return isbind();
				}
			};
			mytask.execute();
		}
		
	}
	public void asyngetBind() {
		AsyncTask<Void, Void, Integer> mytask = new AsyncTask<Void, Void, Integer>() {
			@Override
			protected void onPostExecute(Integer result) {
				if (pdialog != null) {
					pdialog.cancel();
					pdialog.dismiss();
					pdialog = null;
				}
				
				// Results 0 and 1 both rebuild the list through setData; -1 shows the message that
				// isbind left in errormes.
				if (result.intValue() == 0) {
					setData();
				} else if (result.intValue() == 1) {
					setData();
				} else if (result.intValue() == -1) {
					Toast.makeText(Settings_New.this, errormes,
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			protected void onPreExecute() {
				showProDialog("请稍后...");
			}

			@Override
			protected Integer doInBackground(Void... params) {
				return isbind();
			}
		};
		mytask.execute();
	}

	@Override
	public void showProDialog(final String mes) {
		// Any previous dialog is torn down on the caller's thread before a new one is made.
		if (pdialog != null) {
			pdialog.cancel();
			pdialog.dismiss();
			pdialog = null;
		}

		// The dialog is created and shown on a new thread that prepares its own Looper.
		// Looper.loop() blocks after show(), so that thread keeps running and handles the dialog's
		// messages.
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				pdialog = new ProgressDialog(Settings_New.this);
				pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置风格为圆形进度条
				pdialog.setTitle("");
				pdialog.setMessage(mes);
				pdialog.setIndeterminate(false);// 设置进度条是否为不明确
				pdialog.setCancelable(true);// 设置进度条是否可以按退回键取消
				pdialog.setOnCancelListener(new OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {

					}
				});

				pdialog.show();
				Looper.loop();// 消息循环队列
			}
		});
		t.start();
	}

	/**
	 * Queries the isbind endpoint with the device number and session token. It returns 1 for bound
	 * and 0 for unbound. It returns -1 for a non-200 status, a nonzero ret or any exception.
	 */
	public int isbind() {
		String url = LmqTools.BaseServerAPI + "isbind?"
				+ "devno=" + LmqTools.getDevno(Settings_New.this) + "&"
				+ "session=" + LmqTools.getSessionToken(Settings_New.this);
		HttpGet httpGet = null;
		int i = 0;
		try {
			httpGet = new HttpGet(url);
			DefaultHttpClient httpclient = LmqTools.getHttpClient();
			// Every cookie in KSBApp.cookies is added to the client's store before the request; a
			// null or empty list skips the loop.
			if(KSBApp.cookies!=null&&KSBApp.cookies.size()>0){
				for(int k=0;k<KSBApp.cookies.size();k++){
					httpclient.getCookieStore().addCookie(KSBApp.cookies.get(k));
				}
			}
			HttpResponse response;
			response = httpclient.execute(httpGet);
			HttpEntity entity;
			entity = response.getEntity();
			String str = EntityUtils.toString(entity);
			System.out.println(str);
			
			// On a 200 response, msg is copied to errormes. With ret 0, the data object's mobile
			// and isbind values are saved through LmqTools.setIsBind. For example, ret 0 with a
			// msg and data holding a mobile and isbind false returns 0.
			if (response.getStatusLine().getStatusCode() == 200) {
				JSONObject jb = new JSONObject(str);
				int error = jb.getInt("ret");
				errormes = jb.getString("msg");
				if (error == 0) {
					jb = jb.getJSONObject("data");
					String bindphone=jb.getString("mobile");
					LmqTools.setIsBind(Settings_New.this, bindphone, jb.getBoolean("isbind"));
					i = jb.getBoolean("isbind") ? 1 : 0;
				} else {
					i = -1;
				}
			} else {
				i = -1;
				errormes = "获取数据失败！";
			}
		} catch (Exception e) {
			System.out.println("login error happened  ");
			errormes = "获取数据失败！";
			e.printStackTrace();
			i = -1;
		}

		return i;
	}
}
