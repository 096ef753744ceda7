/*
 * Shows a three-column grid of exam categories fetched from the server and opens a follow-up
 * screen when one is tapped. onCreate reads the tag extra, then asyncgetExamClass shows a spinner
 * and runs getExamList off the UI thread. getExamList posts the parent id and the typeid extra,
 * and getChildExam turns the returned data array into maps. On success the list is stored in
 * source and setGridView1Data binds it. The tag value picks which screen an item click starts.
 */
package com.zenretec.lianxi;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenretec.adapter.LianXiListAdapter;
import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;
import com.zenretec.ksb.shopping.Shopping_FenLei;
import com.zenretec.tool.LmqTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LianXi extends MyActivity {
	private Context mcontext;
	private GridView gv;
	private ProgressDialog pdialog;
	/**
	 * Rows with keys id, name, parentid and examid. It is filled by onPostExecute and read by the
	 * click handler by grid position.
	 */
	private ArrayList<HashMap<String, Object>> source;
	private LianXiListAdapter gridsa;
	/**
	 * Written on the background thread by getExamList and shown in the failure toast in
	 * onPostExecute.
	 */
	private String errormes = "";
	/**
	 * 0 opens Examdownload on item click; any other value opens Shopping_FenLei.
	 */
	private int tag = 0;

	@Override
	public void onCreate() {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lianxi);
		mcontext = this;
		init();
		// The tag extra defaults to 0 when the launching intent does not carry it.
		tag = getIntent().getIntExtra("tag", 0);
		TextView title = (TextView) findViewById(R.id.title);
		if (tag == 1) {
			title.setText("分类浏览");
		}
		asyncgetExamClass(0);
	}

	public void init() {
		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		gv = (GridView) findViewById(R.id.gridView1);
	}

	/***
	 * 给gridView 设置数据
	 */
	public void setGridView1Data() {
		// Both onPostExecute and this method cancel the spinner, so it is gone even when the list
		// is empty and nothing is bound.
		if (pdialog != null) {
			pdialog.cancel();
			pdialog.dismiss();
		}
		if ((source != null) && (source.size() > 0)) {
			gridsa = new LianXiListAdapter(mcontext, source);
			gv.setAdapter(gridsa);
			gv.setNumColumns(3);
			gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// With tag 0 the item's name and id go to the download screen. Any other tag
					// forwards typeid and method from this screen's own intent.
					if (tag == 0) {
						Intent it0 = new Intent(mcontext, Examdownload.class);
						it0.putExtra("name", source.get(arg2).get(
								"name").toString());
						it0.putExtra("id", source.get(arg2).get(
								"id").toString());
						it0.putExtra("tag", tag);
						if (tag == 1) {
							it0.putExtra("title", getIntent().getStringExtra(
									"title"));
							it0.putExtra("typeid", getIntent().getStringExtra(
									"typeid"));
							it0.putExtra("method", getIntent().getStringExtra(
									"method"));
						}
						startActivity(it0);
					} else {
						Intent it = new Intent(mcontext, Shopping_FenLei.class);
						it.putExtra("title", source.get(arg2).get(
								"name").toString());
						it.putExtra("pid", source.get(arg2).get(
								"id").toString());
						it.putExtra("typeid", getIntent().getStringExtra(
								"typeid"));
						it.putExtra("method", getIntent()
								.getStringExtra("method"));
						// The item's id is sent both as pid and as examid.
						it.putExtra("examid",
								source.get(arg2).get("id")
										.toString());
						startActivity(it);
					}

				}

			});
		}
	}

	/**
	 * 显示加载，等待框，并提示消息
	 * 
	 * @param mes
	 */
	@Override
	public void showProDialog(final String mes) {
		// Only one dialog is kept: any earlier one is cancelled and dropped before a new one is
		// made.
		if (pdialog != null) {
			// 已有对话框，先取消
			pdialog.cancel();
			pdialog.dismiss();
			pdialog = null;
		}
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				// The dialog is built on a new worker thread, which needs its own Looper.
				// Looper.loop blocks this thread so it can keep handling the dialog's messages.
				Looper.prepare();
				pdialog = new ProgressDialog(mcontext);
				pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); // 设置进度条的形式为圆形转动的进度条
				pdialog.setTitle("");
				pdialog.setMessage(mes);
				pdialog.setIndeterminate(false);// 设置进度条是否为不明确
				pdialog.setCancelable(true);// 设置进度条是否可以按退回键取消
				pdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// 点击“返回键”后的操作,这里不设置没有任何反应
					}
				});
				// The dismiss listener comes from LmqTools.
				pdialog.setOnDismissListener(LmqTools.QUIT_LOOPER_ON_DISMISS);
				pdialog.show();
				Looper.loop();
			}
		});
		t.start();
	}

	public void asyncgetExamClass(int classid) {
		showProDialog("");
		// doInBackground runs getExamList off the UI thread, and onPostExecute runs back on it, so
		// touching views there is allowed.
		AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>> getlisttask = new AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>>() {
			@Override
			protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
				if (pdialog != null) {
					pdialog.cancel();
					pdialog.dismiss();
				}
				// Both null and an empty list count as failure and show the toast with errormes.
				if ((result != null) && (result.size() > 0)) {
					source = result;
					setGridView1Data();
				} else {
					Toast.makeText(mcontext, "获取分类失败\n" + errormes,Toast.LENGTH_SHORT)
							.show();
				}
			}

			@Override
			protected ArrayList<HashMap<String, Object>> doInBackground(
					Void... params) {
				// Passes "0" as the parent id.
				return getExamList("0");
			}

		};
		getlisttask.execute();
	}

	/**
	 * 从服务器中获得分类信息
	 * 
	 * @param parentid
	 *            通过parentid 获得下级分类
	 */
	public ArrayList<HashMap<String, Object>> getExamList(String parentid) {
		String url = LmqTools.BaseServerExamUrl + "exams";
		ArrayList<HashMap<String, Object>> examslist = null;
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("pid", parentid));
			// The goodstype value is the typeid extra from the intent that started this activity.
			params.add(new BasicNameValuePair("goodstype", getIntent()
					.getStringExtra("typeid")));
			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			DefaultHttpClient httpclient = LmqTools.getHttpClient();
			HttpResponse response = httpclient.execute(httpPost);
			HttpEntity entity = response.getEntity();
			// The body is read before the status code is checked, so the println shows it for any
			// status.
			String str = EntityUtils.toString(entity);
			int status_code = response.getStatusLine().getStatusCode();
			System.out.println(status_code + "  " + str);
			if (status_code == 200) {

				new JSONArray();
				JSONObject jb;
				jb = new JSONObject(str);
				int error = jb.getInt("error_code");
				// errormes is set from the reply even when error_code is 0.
				errormes = jb.getString("error_message");
				// For example, a reply with error_code 0 and a data array of two objects gives a
				// list of two maps. Any nonzero code gives null.
				if (error == 0) {
					examslist = getChildExam(jb.getJSONArray("data")
							.toString());
				} else {
					examslist = null;
				}
			} else {
				errormes = status_code + "服务器连接失败！";
				return null;
			}

		} catch (Exception e) {
			System.out.println("getexamlist error happened  ");
			examslist = null;
			e.printStackTrace();
		}
		return examslist;

	}

	/**
	 * 获得一个课程下的所有子课程
	 * 
	 * @param str
	 * @return
	 */
	public static ArrayList<HashMap<String, Object>> getChildExam(String str) {
		ArrayList<HashMap<String, Object>> childs = new ArrayList<HashMap<String, Object>>();
		try {
			JSONArray jArr = new JSONArray(str);
			// An empty array gives null, not an empty list.
			if (jArr.length() > 0) {
				jArr.getJSONObject(0);
				for (int i = 0; i < jArr.length(); i++) {
					HashMap<String, Object> app = new HashMap<String, Object>();
					JSONObject jObj = jArr.getJSONObject(i);
					// getInt and getString throw if a key is missing. The catch then returns only
					// the maps added before the bad entry.
					app.put("id", jObj.getInt("id"));
					app.put("name", jObj.getString("name"));
					app.put("parentid", jObj.getInt("parentid"));
					app.put("examid", jObj.getInt("examid"));
					childs.add(app);
				}
			} else {
				childs = null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return childs;

	}

}
