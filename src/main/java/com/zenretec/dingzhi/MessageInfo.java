/*
 * Shows the detail screen for one message. onCreate sets the layout, wires the back button, calls
 * setData once and then starts a background fetch from the messagelist endpoint. When the fetch
 * returns a record it is stored in info and setData runs again, which then shows the intent's
 * "message" extra in the content view. errormes is written by getKSContent on the worker thread
 * and shown as a toast in onPostExecute when the result is null.
 */
package com.zenretec.dingzhi;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;
import com.zenretec.tool.LmqTools;

import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class MessageInfo extends MyActivity {

	private ProgressDialog pdialog;
	private String errormes="";
	private HashMap<String, Object> info;
	private TextView ks_address;

	@Override
	public void onCreate() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.messagecontent);
		init();
		// info is still null here, so this first call leaves the content view empty until the
		// fetch succeeds.
		setData();
		asyncGetKSContent();
	}

	public void init() {
		ks_address = (TextView) findViewById(R.id.content);

		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				finish();
			}
		});
	}

	public void setData() {
		if (info != null) {
			ks_address.setText(this.getIntent().getStringExtra("message"));
		}
	}

	public void asyncGetKSContent() {
		AsyncTask<Void, Void, HashMap<String, Object>> mytask = new AsyncTask<Void, Void, HashMap<String, Object>>() {

			@Override
			protected void onPostExecute(HashMap<String, Object> result) {
				// showProDialog assigns pdialog from its own thread, so the field is null-checked
				// before the spinner is cancelled and cleared.
				if (pdialog != null) {
					pdialog.cancel();
					pdialog.dismiss();
					pdialog = null;
				}
				try {
					if (result != null) {
						// Setting info is what makes the following setData call write the text.
						info=result;
						setData();
					}else{
						Toast.makeText(MessageInfo.this, errormes,
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			protected void onPreExecute() {
				showProDialog("请稍后...");
			}

			@Override
			protected HashMap<String, Object> doInBackground(Void... params) {
				return getKSContent();
			}
		};
		mytask.execute();
	}

	/**
	 * The spinner is built on a new thread that prepares its own Looper; loop() keeps that thread
	 * alive until the dialog is dismissed, and pdialog is assigned from that thread.
	 */
	public void showProDialog(final String mes) {
		Thread t = new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				pdialog = new ProgressDialog(MessageInfo.this);
				pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pdialog.setTitle("");
				pdialog.setMessage(mes);
				pdialog.setIndeterminate(false);
				pdialog.setCancelable(true);
				pdialog.setOnDismissListener(LmqTools.QUIT_LOOPER_ON_DISMISS);
				pdialog.show();
				Looper.loop();
			}
		});
		t.start();
	}
	
	public HashMap<String, Object> getKSContent() {
		HashMap<String, Object> map=null;
		// The request combines the logged-in user id with the "eventid" extra this screen was
		// started with.
		String url = LmqTools.NewServerApi + "messagelist?uid="+LmqTools.getLoginUId(this)+"&eventid="+this.getIntent().getStringExtra("eventid");

		System.out.println(url);
		try {

			HttpGet httpGet = new HttpGet(url);
			DefaultHttpClient httpclient = LmqTools.getHttpClient();
			HttpResponse response = httpclient.execute(httpGet);
			HttpEntity entity = response.getEntity();

			String str = EntityUtils.toString(entity);
			System.out.println(str);
			int status_code = response.getStatusLine().getStatusCode();
			if (status_code == 200) {
				JSONObject jb = new JSONObject(str);
				// Only ret 0 fills the map; any other value returns null with the server's msg
				// left in errormes for the toast.
				int error = jb.getInt("ret");
				errormes=jb.getString("msg");
				if (error == 0) {
					// A JSON null in "data" reads back as the text "null", which is reported as no
					// data.
					if(jb.getString("data")==null||jb.getString("data").equalsIgnoreCase("null")){
						errormes="没有相关数据";
						return null;
					}
					JSONArray array = jb.getJSONArray("data");

					if (array.length() > 0) {
							// Only the first element of the array is kept; further records are
							// ignored.
							JSONObject jb0 = array.getJSONObject(0);
							map = new HashMap<String, Object>();
							map.put("id", jb0.getString("id"));
							map.put("message", jb0.getString("message"));
							map.put("uid", jb0.getString("uid"));
							map.put("createdon", jb0.getString("createdon"));
							map.put("eventid", jb0.getString("eventid"));
							map.put("url", jb0.getString("url"));
					} else {
						errormes="没有相关数据";
						return null;
					}
				}

			} else {
				errormes="获取信息失败！";
				return null;
			}

		} catch (Exception e) {
			System.out.println("login error happened  ");
			// Any network, status or JSON failure, including a missing key in the record, ends
			// here and yields null.
			errormes="获取信息失败！";
			e.printStackTrace();
			map=null;
		}
		return map;
	}
	

}
