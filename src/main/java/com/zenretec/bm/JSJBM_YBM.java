/*
 * Shows the exams the user has already registered for, and opens a web page for the one tapped.
 * onCreate binds the views and then starts asyncGetApplist, which shows a spinner, runs getBMlist
 * on a background thread and, back on the UI thread, either hands the rows to setData or toasts
 * whatever errormes getBMlist left behind. Whether the current app name starts with a fixed prefix
 * picks between two server shapes. That choice changes the URLs, whether the accid/sign form is
 * posted, and whether the reply is a JSON object or an array.
 */
package com.zenretec.bm;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.zenretec.adapter.JSJBM_YBMListAdapter;
import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;
import com.zenretec.tool.LmqTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class JSJBM_YBM extends MyActivity {
	private ListView lv;
	private ProgressDialog pdialog;
	/**
	 * Rows from getBMlist; each map holds string values under the exam keys plus entryinfo, and it
	 * is replaced only on a non-empty load.
	 */
	private ArrayList<HashMap<String, Object>> source;
	private JSJBM_YBMListAdapter sa;
	/**
	 * Written by getBMlist on the worker thread and read by onPostExecute for the toast; it starts
	 * empty, so a toast can show no text.
	 */
	private String errormes = "";

	@Override
	public void onCreate() {
		// Must come before setContentView; Android rejects window features requested after content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.jsjbm_ybm);
		init();
		// init has to run first because setData, reached later from the task, uses lv.
		asyncGetApplist();
	}

	public void init() {

		// Any lookup failure is printed and ignored, so fields after the failing step stay unset.
		try {
			Button back = (Button) findViewById(R.id.back);
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			lv = (ListView) this.findViewById(R.id.list);
			Button bt = (Button) findViewById(R.id.title);
			bt.setText("已报名考试");
		} catch (Exception ee) {
			ee.printStackTrace();
		}
	}

	public void setData() {
		sa = new JSJBM_YBMListAdapter(this, source);
		lv.setDivider(new ColorDrawable(Color.rgb(239, 239, 244)));
		lv.setDividerHeight(10);
		// A cache colour hint of 0 is transparent, so scrolling does not paint a solid background
		// behind rows.
		lv.setCacheColorHint(0);
		lv.setAdapter(sa);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row position is passed straight through as the server-side index, so it
				// follows the order of the fetched list.
				goInfo(position);
			}
		});

	}

	public void goInfo(int index) {
		Intent it = new Intent(this, BM_Web.class);

		// Default URL, e.g. tapping the third row gives ...scpta/api/bmlist?accid=<accid>&index=2.
		String url = LmqTools.BaseServer + "scpta/api/bmlist?accid="
				+ LmqTools.getBM_Accid(this) + "&index=" + index;

		// Under the app-name prefix the page is addressed by session token instead of accid.
		if (LmqTools.getCurrentAppName(this).startsWith("考生之家")) {
			url = LmqTools.BAseServiceAccount + "bmlist?index=" + index
					+ "&session=" + LmqTools.getSessionToken(this);
		}
		it.putExtra("url", url);
		it.putExtra("tag", 1);
		startActivity(it);
	}

	// /异步加载
	public void asyncGetApplist() {
		AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>> mytask = new AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>>() {

			@Override
			protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
				// pdialog is set on the dialog's own thread, so it may still be null here if that
				// thread has not run yet.
				if (pdialog != null) {
					pdialog.cancel();
					pdialog.dismiss();
					pdialog = null;
				}
				// A null result and an empty success list both end in the toast; source and the
				// list stay as they were.
				if (result != null && result.size() > 0) {
					source = result;
					setData();
				} else {
					Toast.makeText(JSJBM_YBM.this, errormes, Toast.LENGTH_SHORT)
							.show();
				}
			}

			@Override
			protected void onPreExecute() {
				showProDialog("请稍后...");
			}

			@Override
			protected ArrayList<HashMap<String, Object>> doInBackground(
					Void... params) {

				// Runs off the UI thread because it does blocking network I/O.
				return getBMlist();
			}

		};
		mytask.execute();
	}

	public ArrayList<HashMap<String, Object>> getBMlist() {
		try {

			
			String url = LmqTools.BMBaseServerUrl + "enterinfo.ashx"; 

			// The alternate endpoint carries format and session in the query string instead of a
			// form body.
			if (LmqTools.getCurrentAppName(this).startsWith("考生之家")) {
				url = LmqTools.BAseServiceAccount + "bmlist?format=json&session="
						+ LmqTools.getSessionToken(this);

			}

			System.out.println(url);

			String accid = LmqTools.getBM_Accid(this);
			// The sign field is derived from accid by LmqTools.getMD5Str and posted alongside it.
			String sign = LmqTools.getMD5Str(accid);

			HttpPost httpPost = new HttpPost(url);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("accid", accid));
			params.add(new BasicNameValuePair("sign", sign));
			// Only the default endpoint gets the form body; the alternate request is posted empty.
			if (!LmqTools.getCurrentAppName(this).startsWith("考生之家")) {
				httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			}
			HttpResponse response = LmqTools.getHttpClient()
					.execute(httpPost);
			HttpEntity entity = response.getEntity();

			// The body is read before the status check so it is logged even for non-200 replies.
			String responseBody = EntityUtils.toString(entity);
			System.out.println(responseBody);

			int status_code = response.getStatusLine().getStatusCode();
			if (status_code == HttpStatus.SC_OK) {

				JSONObject jb = null;
				// The alternate server replies with one status object; the default one wraps it as
				// the first element of an array.
				if (LmqTools.getCurrentAppName(this).startsWith("考生之家")) {
					jb = new JSONObject(responseBody);
				} else {
					JSONArray jr = new JSONArray(responseBody);
					if (jr == null || jr.length() == 0) {
						this.errormes = "没有记录";
						return null;
					}
					jb = jr.getJSONObject(0);
				}

				String stus = jb.getString("status");
				if (stus.equals("success")) {

					// Each info element becomes one map; a missing required key makes getString
					// throw, which lands in the catch, so the whole list is dropped. entryinfo
					// alone is optional and defaults to "".
					JSONArray jr = jb.getJSONArray("info");
					ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
					for (int i = 0; i < jr.length(); i++) {
						JSONObject jb0 = jr.getJSONObject(i);
						HashMap<String, Object> data = new HashMap<String, Object>();

						data.put("examid", jb0.getString("examid"));
						data.put("examsecid", jb0.getString("examsecid"));
						data.put("examname", jb0.getString("examname"));
						data.put("examtypes", jb0.getString("examtypes"));

						data.put("entrybdate", jb0.getString("entrybdate"));
						data.put("entryedate", jb0.getString("entryedate"));
						data.put("paybdate", jb0.getString("paybdate"));
						data.put("payedate", jb0.getString("payedate"));
						if (jb0.has("entryinfo")) {
							data.put("entryinfo", jb0.getString("entryinfo"));
						} else {
							data.put("entryinfo", "");
						}
						list.add(data);
					}
					return list;

				} else if (stus.equals("fail")) {
					this.errormes = jb.getString("failinfo");
				} else if (stus.equals("no records")) {
					this.errormes = "没有记录";
				}
			} else {
				this.errormes = "获取数据失败！";
				return null;
			}

		} catch (Exception ee) {
			System.out.println("login error happened  ");
			this.errormes = "获取数据失败！";
		}
		return null;

	}

	@Override
	public void showProDialog(final String mes) {
		// Builds the spinner on a fresh thread that prepares its own Looper, which the dialog
		// needs. Looper.loop then keeps that thread serving the dialog, with the LmqTools dismiss
		// listener attached, while pdialog is shared with onPostExecute.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();

				pdialog = new ProgressDialog(JSJBM_YBM.this);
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

}
