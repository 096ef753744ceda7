/*
 * Builds a settings screen whose list appears only after a server bind check. Each onResume runs
 * asyngetBind, which shows a spinner through showProDialog and calls isbind on a background
 * thread. On a result of 0 or 1 it calls setData to fill the eight-row list, and on -1 it shows
 * errormes instead. Row taps toggle the push flag, open other screens or clear caches; the
 * phone-binding row goes through asynccheckBind, which reuses isbind. The fields pdialog and
 * errormes are shared between the background work and the UI callbacks.
 */
package com.zenretec.ksb;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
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
import com.zenretec.tool.FileCache;
import com.zenretec.tool.LmqTools;
import com.zenretec.tool.PicLoad;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class Settings extends MyActivity {

	/**
	 * Latest spinner; showProDialog replaces it, and each onPostExecute cancels it and sets the
	 * field back to null.
	 */
	private ProgressDialog pdialog;
	private ListView lv;
	private ArrayList<String> source;
	private SettingsListAdapter sa;
	/**
	 * Written by isbind on the background thread and read by onPostExecute when the result is -1;
	 * starts empty.
	 */
	private String errormes="";

	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs on every resume, not only after creation, so the bind state and the list are
		// fetched again after returning from any screen opened here.
		asyngetBind();
	}
	

	@Override
	public void onCreate() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.settings);
		init();
	}

	/**
	 * Only wires the back button and finds the list; the rows stay empty until asyngetBind
	 * completes and calls setData.
	 */
	public void init() {
		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lv = (ListView) findViewById(R.id.list);
		source = new ArrayList<String>();
	}

	/**
	 * Each call rebuilds the list from scratch with a new adapter, so repeated resumes replace
	 * rows rather than append them. Positions 0 to 7 follow the order of these adds, and
	 * onItemClick branches on those positions, so the two must change together.
	 */
	public void setData() {
		source = new ArrayList<String>();

		source.add("开启推送");
		source.add("手机绑定");
		source.add("解除绑定");
		source.add("隐私协议");
		source.add("意见反馈");
		source.add("帮助");
		source.add("关于");
		source.add("清除缓存");

		sa = new SettingsListAdapter(Settings.this, source, lv);
		lv.setDivider(new ColorDrawable(Color.rgb(204, 204, 204)));
		lv.setDividerHeight(1);
		lv.setCacheColorHint(0); // 防止黑屏
		lv.setAdapter(sa);
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
				// Position 0 flips the stored push flag, e.g. true becomes false, then notifies
				// the adapter so the row redraws.
				if (arg2 == 0) {
					boolean ison = LmqTools.getEnablePush(Settings.this);
					LmqTools.setEnablePush(Settings.this, ison?false:true);
					sa.notifyDataSetChanged();
				}
				else {
					if (arg2 == 1) {
						asynccheckBind();
					}
					
					// Unbinding checks only the locally stored bind flag, with no server call, and
					// opens BindPhone with isjiechu set to 1; asynccheckBind opens the same screen
					// without that extra.
					if (arg2 == 2) {
						//检查原有的绑定状态？再跳转
						boolean isbind=LmqTools.getIsBind(Settings.this);
						if(!isbind){
							Toast.makeText(Settings.this, "亲，您还没有绑定手机号哦！",
									Toast.LENGTH_SHORT).show();
							return;
						}
						Intent it = new Intent(Settings.this, BindPhone.class);
						it.putExtra("isjiechu", 1);
						startActivity(it);
					}
					if(arg2==3){
						Intent it = new Intent(Settings.this, Settings_Private.class);
						startActivity(it);
					}else if(arg2==4){
						Intent it = new Intent(Settings.this, SuggestSubmit.class);
						startActivity(it);
					}else if(arg2==5){
						Intent it = new Intent(Settings.this, Settings_Help.class);
						startActivity(it);
					}else if (arg2 == 6) {
						Intent it = new Intent(Settings.this, About.class);
						startActivity(it);
					}else if(arg2==7){
						// Clears both the file cache and PicLoad's cache on the UI thread before
						// the toast is shown.
						FileCache fc=new FileCache(Settings.this);
						fc.clear();
						PicLoad.clear();
						Toast.makeText(Settings.this, "清除成功！",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	/**
	 * A stored bind flag of true opens BindPhoneInfo with no network call. Otherwise the server is
	 * asked: 0 shows a toast and opens BindPhone, 1 opens BindPhoneInfo, and -1 shows errormes.
	 */
	public void asynccheckBind() {
		if(LmqTools.getIsBind(this)){
			Intent it = new Intent(Settings.this, BindPhoneInfo.class);
			startActivity(it);
		}else{
			AsyncTask<Void, Void, Integer> mytask = new AsyncTask<Void, Void, Integer>() {
				@Override
				protected void onPostExecute(Integer result) {
					// The spinner is torn down before the result is acted on; asyngetBind does the
					// same.
					if (pdialog != null) {
						pdialog.cancel();
						pdialog.dismiss();
						pdialog = null;
					}
					
					if (result.intValue() == 0) {
						Toast.makeText(Settings.this, "您的手机还未绑定请绑定！",
								Toast.LENGTH_SHORT).show();
						Intent it = new Intent(Settings.this, BindPhone.class);
						startActivity(it);
					} else if (result.intValue() == 1) {
						Intent it = new Intent(Settings.this, BindPhoneInfo.class);
						startActivity(it);
					} else if (result.intValue() == -1) {
						Toast.makeText(Settings.this, errormes,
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
				
				// Results 0 and 1 both lead to the same list; the bind state itself was already
				// saved inside isbind through LmqTools.setIsBind.
				if (result.intValue() == 0) {
					setData();
				} else if (result.intValue() == 1) {
					setData();
				} else if (result.intValue() == -1) {
					Toast.makeText(Settings.this, errormes,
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

	/**
	 * Tears down any previous dialog first. It then builds the new one through runOnUiThread,
	 * which runs at once on the UI thread or is posted there from another thread, so pdialog is
	 * assigned only when that Runnable runs.
	 */
	@Override
	public void showProDialog(final String mes) {
		if (pdialog != null) {
			pdialog.cancel();
			pdialog.dismiss();
			pdialog = null;
		}

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				pdialog = new ProgressDialog(Settings.this);
				pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置风格为圆形进度条
				pdialog.setTitle("");
				pdialog.setMessage(mes);
				pdialog.setIndeterminate(false);// 设置进度条是否为不明确
				pdialog.setCancelable(true);// 设置进度条是否可以按退回键取消
				// The cancel listener is empty, so backing out hides the dialog while the
				// AsyncTask keeps running and still delivers its result.
				pdialog.setOnCancelListener(new OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {

					}
				});

				pdialog.show();
			}
		});
	}

	/**
	 * Returns 1 when the server reports the device bound and 0 when it reports unbound. It returns
	 * -1 on any failure and leaves the message to show in errormes.
	 */
	public int isbind() {
		String url = LmqTools.BaseServerAPI + "isbind?"
				+ "devno=" + LmqTools.getDevno(Settings.this) + "&"
				+ "session=" + LmqTools.getSessionToken(Settings.this);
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
			
			// Only HTTP 200 bodies are parsed. ret and msg are read first, and msg lands in
			// errormes even on success. Example: ret 0 with data.isbind true stores the mobile and
			// the flag and returns 1; a nonzero ret returns -1 and shows that msg. A missing key
			// or malformed JSON throws and falls to the catch.
			if (response.getStatusLine().getStatusCode() == 200) {
				JSONObject jb = new JSONObject(str);
				int error = jb.getInt("ret");
				errormes = jb.getString("msg");
				if (error == 0) {
					jb = jb.getJSONObject("data");
					String bindphone=jb.getString("mobile");
					LmqTools.setIsBind(Settings.this, bindphone, jb.getBoolean("isbind"));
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
