/*
 * Lists the customized services for one appid and lets the user add, open, edit or delete them.
 * onCreate runs init, which resolves appid, wires the buttons and registers a broadcast receiver;
 * each onResume then calls asyncGetDingZhi. That task runs getdingzhi off the UI thread, stores
 * the returned rows in source and rebuilds the list through setListView. A delete goes from
 * showDeleteWaring to asyncDeleteDingZhi and deletedingzhi, and a success triggers a fresh fetch.
 * The background calls write errormes and the UI callbacks read it for toasts; pdialog is created
 * by showProDialog and cleared in each onPostExecute.
 */
package com.zenretec.dingzhi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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

import com.zenretec.adapter.DingZhiManageAdapter;
import com.zenretec.ksb.KSBApp;
import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;
import com.zenretec.tool.LmqTools;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class DingZhiManage extends MyActivity {

	private Context mcontext;
	private DingZhiManageAdapter sa;
	private ProgressDialog pdialog;
	/**
	 * Rows built by getdingzhi hold "ksid", "title" and "info", where "info" is the whole
	 * comma-separated record from the server.
	 */
	private ArrayList<HashMap<String, Object>> source;
	/**
	 * Written on the background thread by getdingzhi or deletedingzhi, then shown in a toast by
	 * the matching onPostExecute.
	 */
	private String errormes = "";
	private DingZhiListReceiver myreceiver;
	private boolean refresh = true;
	private ListView lv;
	private Button manage;
	/**
	 * Passed to each new DingZhiManageAdapter, so a change only shows after the adapter is
	 * rebuilt.
	 */
	private boolean isedit = false;
	private String appid = "";

	@Override
	protected void onResume() {
		super.onResume();
		// Refetches on every resume, so changes made in the add, choose or submit screens appear
		// when the user returns here.
		asyncGetDingZhi();
	}

	@Override
	public void onDestroy() {
		// Pairs with the registerReceiver call in init; the receiver would otherwise stay
		// registered past this activity.
		unregisterReceiver(myreceiver);
		super.onDestroy();
	}

	@Override
	public void onCreate() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dingzhimanage);

		init();
	}

	public void init() {
		mcontext = this;

		appid = getIntent().getStringExtra("appid");
		// The intent extra wins; the stored current appid is used only when the extra is missing
		// or empty.
		if(appid==null||appid.length()==0)
		{
			appid=LmqTools.getCurrentAppid(mcontext);
		}
		
		Button back = (Button) this.findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		manage = (Button) this.findViewById(R.id.manage);
		manage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The adapter receives the flag only in its constructor, so setListView must build
				// a new one for the toggle to take effect.
				isedit = !isedit;
				setListView();
			}
		});

		lv = (ListView) this.findViewById(R.id.lv);

		Button add = (Button) this.findViewById(R.id.add);
		add.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// Tag 0 makes DingZhi_Submit return to DingZhiManage after a successful submit.
				KSBApp.getApp().setsoftapptag(0);
				Intent it=new Intent(DingZhiManage.this,AddDingZhi.class);
				it.putExtra("appid", appid);
				startActivity(it);

			}
		});

		myreceiver = new DingZhiListReceiver();
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.zenretec.dingzhilistreceiver");
		registerReceiver(myreceiver, myIntentFilter);
	}

	public void setData() {
		source = new ArrayList<HashMap<String, Object>>();

		// Records are separated by "@@" and fields by commas, with the title at index 1;
		// "a,b,c@@d,e" gives two rows titled "b" and "e", and an empty string clears the adapter.
		String dingyuestr = LmqTools.getDingYueListStr(mcontext,appid);
		if (dingyuestr.length() > 0) {
			String[] dingyuelist = dingyuestr.split("@@");
			for (int i = 0; i < dingyuelist.length; i++) {
				String[] info = dingyuelist[i].split(",");
				HashMap<String, Object> data = new HashMap<String, Object>();
				data.put("info", dingyuelist[i]);
				data.put("title", info[1]);
				source.add(data);
			}

			sa = new DingZhiManageAdapter(this, source, isedit);
			lv.setDivider(new ColorDrawable(Color.rgb(204, 204, 204)));
			lv.setDividerHeight(1);
			lv.setCacheColorHint(0);
			lv.setAdapter(sa);
		} else {
			sa = null;
			lv.setAdapter(sa);
		}
	}

	public void setListView() {
		// The manage button appears only when rows exist, labelled 完成 in edit mode and 编辑
		// otherwise; a null or empty source hides it and detaches the adapter.
		if (source != null && source.size() != 0) {
			manage.setVisibility(View.VISIBLE);
			if(isedit)
			{
				manage.setText("完成");
			}
			else
			{
				manage.setText("编辑");
			}
			sa = new DingZhiManageAdapter(this, source, isedit);
			lv.setDivider(new ColorDrawable(Color.rgb(204, 204, 204)));
			lv.setDividerHeight(1);
			lv.setCacheColorHint(0);
			lv.setAdapter(sa);

			lv.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					showMes(position);
				}

			});

		} else {
			manage.setVisibility(View.GONE);
			sa = null;
			lv.setAdapter(sa);
		}
	}

	public void cancelDingYue(int index) {

		showDeleteWaring(index);

	}

	public void showDeleteWaring(final int index) {
		// The positive button is labelled 取消 and only closes the dialog; the negative button 删除
		// performs the delete.
		Dialog selectDialog = new AlertDialog.Builder(this).setPositiveButton(
				"取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						dialog.dismiss();
					}
				}).setNegativeButton("删除",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						dialog.dismiss();
						// Uses the index captured when the dialog was built, looked up in source
						// at the moment of the click.
						String id = source.get(index).get("ksid").toString();
						asyncDeleteDingZhi(id);

					}
				}).create();

		selectDialog.setTitle("您确定要删除该定制服务吗？");
		selectDialog.show();

	}

	public void showMes(int index) {
		// Opens the detail screen for the row's ksid under the same appid.
		Intent it = new Intent(DingZhiManage.this, DingZhiListFragment.class);
		it.putExtra("id", source.get(index).get("ksid").toString());
		it.putExtra("appid", appid);
		this.startActivity(it);
	}

	public void editDingZhi(int index) {
		childService(index);
	}

	public void childService(int index) {
		// Field 0 is the ksid, field 1 the name, and the rest are the selected items;
		// "K1,Name,a,b" sends ksid K1, ksname Name and selecteditems {"a","b"}.
		String[] infos = source.get(index).get("info").toString().split(",");
		Intent childIntent = new Intent(DingZhiManage.this,
				ChooseService.class);
		childIntent.putExtra("ksid", infos[0]);
        childIntent.putExtra("isManage", true);
        childIntent.putExtra("appid", appid);
		childIntent.putExtra("ksname", infos[1]);
		String[] datas = new String[infos.length - 2];
		for (int i = 2; i < infos.length; i++) {
			datas[i - 2] = infos[i];
		}
		childIntent.putExtra("selecteditems", datas);
		// Tag 0 routes a later successful submit back to this screen.
		KSBApp.getApp().setsoftapptag(0);
		startActivity(childIntent);
	}

	/**
	 * The dialog is built on the UI thread, so pdialog is set before the task can finish.
	 */
	@Override
	public void showProDialog(final String mes) {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {


				pdialog = new ProgressDialog(DingZhiManage.this);
				pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pdialog.setTitle("");
				pdialog.setMessage(mes);
				pdialog.setIndeterminate(false);
				pdialog.setCancelable(true);
				pdialog.show();
			}
		});
	}

	// 查询订制列表;
	public void asyncGetDingZhi() {
		AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>> mytask = new AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>>() {

			@Override
			protected void onPostExecute(
					ArrayList<HashMap<String, Object>> result) {

				// Guarded because showProDialog may not have run or the dialog may already be
				// cleared; setting it to null marks it as gone.
				if (pdialog != null) {
					pdialog.cancel();
					pdialog.dismiss();
					pdialog = null;
				}

				// A null result is stored as well, and setListView then hides the manage button
				// and clears the list.
				source = result;
				if (result != null && result.size() > 0) {
					// Records whether this appid has any customized entries; a failure or an empty
					// list is stored as false.
					LmqTools.setDingZhiData(DingZhiManage.this, true, appid);
					refresh = true;
					manage.setVisibility(View.VISIBLE);

				} else {
					LmqTools.setDingZhiData(DingZhiManage.this, false, appid);
					manage.setVisibility(View.GONE);
					// errormes holds the server message, the "nothing customized" text or the
					// failure text left by getdingzhi.
					Toast.makeText(DingZhiManage.this, errormes, Toast.LENGTH_SHORT).show();
				}
				setListView();

				
			}

			@Override
			protected void onPreExecute() {
				showProDialog("请稍后...");

			}

			@Override
			protected ArrayList<HashMap<String, Object>> doInBackground(
					Void... params) {
				return getdingzhi();

			}
		};

		mytask.execute();
	}

	public ArrayList<HashMap<String, Object>> getdingzhi() {

		// Runs on the background thread and returns null on any failure or empty data, leaving the
		// reason in errormes.
		String url = LmqTools.BaseServerAPI + "userevents?session="
				+ LmqTools.getSessionToken(this) + "&appid="+appid;

		ArrayList<HashMap<String, Object>> list = null;

		try {
			HttpGet httpGet = new HttpGet(url);
			DefaultHttpClient httpclient = LmqTools.getHttpClient();
			// Copies the app-wide cookies into this client so the request carries the same session
			// as earlier calls.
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
				// The server message is kept by default and replaced below when the data turns out
				// to be empty.
				errormes = json.getString("msg");
				if (error == 0) {

					// The "data" value is compared as text first, so a literal null or an empty
					// array counts as no services before it is parsed as an array.
					if (json.getString("data") != null&&!json.getString("data").equalsIgnoreCase("null")&&!json.getString("data").equalsIgnoreCase("[]")) {

						JSONArray jarray = json.getJSONArray("data");

						if (jarray != null && jarray.length() > 0) {
							list = new ArrayList<HashMap<String, Object>>();
							for (int i = 0; i < jarray.length(); i++) {
								String info = jarray.getString(i);
								// Field 0 becomes the ksid and field 1 the title; the full string
								// is kept under "info" for childService.
								String[] infos = info.split(",");
								HashMap<String, Object> item = new HashMap<String, Object>();
								item.put("ksid", infos[0]);
								item.put("title", infos[1]);
								item.put("info", info);
								list.add(item);
							}
						} else {
							errormes = "您尚未定制任何服务";
						}

					} else {
						errormes = "您尚未定制任何服务";
					}

				} else {
					errormes = "获取数据失败！";
				}
			} else {
				errormes = "获取数据失败！";

			}

		} catch (Exception e) {
			System.out.println("login error happened  ");
			errormes = "获取数据失败！";
			e.printStackTrace();
		}

		return list;

	}

	public void asyncDeleteDingZhi(final String id) {
		AsyncTask<Void, Void, Boolean> mytask = new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected void onPostExecute(Boolean result) {

				if (pdialog != null) {
					pdialog.cancel();
					pdialog.dismiss();
					pdialog = null;
				}
				// On success the list is fetched again rather than edited locally, so it matches
				// the server.
				if (result) {

					asyncGetDingZhi();
				} else {
					Toast.makeText(DingZhiManage.this, errormes, Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			protected void onPreExecute() {
				showProDialog("请稍后...");

			}

			@Override
			protected Boolean doInBackground(Void... params) {
				return deletedingzhi(id);

			}
		};

		mytask.execute();
	}

	public Boolean deletedingzhi(String id) {

		// The entry's ksid is sent as the exam parameter together with the session and appid.
		String url = LmqTools.BaseServerAPI + "removeevent?session="
				+ LmqTools.getSessionToken(this)+ "&appid="+appid + "&exam=" + id;

		// True only for HTTP 200 with ret 0; a nonzero ret keeps the server's msg in errormes.
		Boolean success = false;
		try {
			HttpGet httpGet = new HttpGet(url);
			DefaultHttpClient httpclient=LmqTools.getHttpClient();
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

				errormes = "获取信息失败！";

			}

		} catch (Exception e) {
			System.out.println("login error happened  ");
			errormes = "获取信息失败！";
			e.printStackTrace();
		}

		return success;

	}

	public class DingZhiListReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {

				// A missing extra reads as 0; only frametype 1 is handled, and it sets refresh,
				// while other values do nothing.
				int datatype = intent.getIntExtra("frametype", 0);
				System.out.println("订制frametype:"+datatype);
				switch (datatype) {
				case 1:
					refresh=true;
					break;

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
