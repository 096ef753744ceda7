/*
 * A list screen loads one level of exams from the server for the id passed in its Intent and lets
 * the user open each entry. onCreate sets the title, reads tag and calls asyncgetNextMenu, which
 * shows a progress dialog and runs getExamList on a background thread. getExamList posts pid,
 * parses the reply through getChildExam and leaves error text in errormes. Back on the UI thread,
 * a non-empty result is stored in the static exams list and bound by setData, and tapping an item
 * opens ShiJuanList when tag is 0 and Shopping_List otherwise.
 */
package com.zenretec.lianxi;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;
import com.zenretec.ksb.shopping.Shopping_List;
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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 考试列表，点击进入试卷列表或商品列表
 */
public class Examdownload extends MyActivity {
	/**
	 * Incremented only when getExamList reaches its end, after a successful parse or a caught
	 * exception; the early returns skip it.
	 */
	private int call_id = 0;

	/**
	 * Set true by the progress dialog's cancel listener.
	 */
	private boolean isStop = false;

	private ProgressDialog pdialog;

	private SimpleAdapter sa;

	/**
	 * Static, so it is shared by every Examdownload instance; the click handler indexes it by list
	 * position, so it must hold the same rows the adapter shows.
	 */
	public static ArrayList<HashMap<String, Object>> exams;

	/**
	 * Written on the background thread in getExamList and read in onPostExecute on the UI thread.
	 */
	private String errormes = "";

	private int typeid = 1;

	private boolean isshow = true;

	private ListView lv;

	/**
	 * 0 sends item taps to the paper list; any other value sends them to the product list.
	 */
	private int tag = 0;

	@Override
	public void onCreate() {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.downloadexam);
		String name = this.getIntent().getStringExtra("name");
		TextView title = (TextView) this.findViewById(R.id.title);
		title.setText(name);
		tag = this.getIntent().getIntExtra("tag", 0);
		init();
		// The id extra becomes the pid posted to the server; init must run first so lv exists when
		// setData binds the result.
		asyncgetNextMenu(this.getIntent().getStringExtra("id"));
	}

	public void init() {
		lv = (ListView) this.findViewById(R.id.examlist);
		Button back = (Button) this.findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Examdownload.this.finish();
			}
		});
	}

	public void setData() {
		sa = new SimpleAdapter(this, exams, R.layout.examchild,
				new String[] { "name" }, new int[] { R.id.itemname });
		lv.setAdapter(sa);
		lv.setDivider(getResources().getDrawable(R.drawable.line2));
		lv.setDividerHeight(1);
		// 00000000 is an octal literal equal to 0, a fully transparent colour hint.
		lv.setCacheColorHint(00000000);
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (tag == 0) {
					Integer.valueOf(exams.get(position).get("parentid")
							.toString());
					// getChildExam stored id as an Integer, so the round trip through a string
					// yields the same number.
					int examId = Integer.valueOf(exams.get(position).get("id")
							.toString());
					Intent it = new Intent(Examdownload.this, ShiJuanList.class);
					it.putExtra("id", "" + examId);
					it.putExtra("title", exams.get(position).get("name").toString());
					startActivity(it);
				} else {
					Intent it = new Intent(Examdownload.this, Shopping_List.class);
					// The new title joins the received title and the item name with a slash, e.g.
					// A and B give A/B; typeid and method are passed on unchanged.
					it.putExtra(
							"title",
							Examdownload.this.getIntent().getStringExtra("title")
									+ "/" + exams.get(position).get("name").toString());
					it.putExtra("typeid", Examdownload.this.getIntent()
							.getStringExtra("typeid"));
					it.putExtra("method", Examdownload.this.getIntent()
							.getStringExtra("method"));
					it.putExtra("examid", exams.get(position).get("id").toString());
					startActivity(it);
				}
			}

		});
	}

	public void asyncgetNextMenu(final String rid) {
		this.showProDialog("请稍后...");
		AsyncTask<Integer, Void, ArrayList<HashMap<String, Object>>> getlisttask = new AsyncTask<Integer, Void, ArrayList<HashMap<String, Object>>>() {

			@Override
			protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
				// cancel also fires the dialog's OnCancelListener, so isStop becomes true here too
				// before dismiss.
				if (pdialog != null) {
					pdialog.cancel();
					pdialog.dismiss();
				}
				if (result != null && result.size() > 0) {
					exams = result;
					setData();
				} else {
					// The literal null check covers an error_message that was JSON null, which
					// getString returns as the text null.
					if (!errormes.equalsIgnoreCase("") && !errormes.equalsIgnoreCase("null"))
						Toast.makeText(getApplicationContext(), errormes,
								Toast.LENGTH_SHORT).show();
					else
						Toast.makeText(getApplicationContext(), "没有数据",
								Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			protected ArrayList<HashMap<String, Object>> doInBackground(
					Integer... params) {
				// Runs off the UI thread; rid is captured from the enclosing asyncgetNextMenu
				// call.
				return getExamList(rid);
			}
		};
		getlisttask.execute();
	}

	public ArrayList<HashMap<String, Object>> getExamList(String parentid) {
		ArrayList<HashMap<String, Object>> examslist = null;
		// The pid is sent in a form-encoded POST body, not in the query string after the question
		// mark.
		String url = LmqTools.BaseServerExamUrl + "subjectexams?";
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("pid", parentid));
			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			DefaultHttpClient httpclient = LmqTools.getHttpClient();
			HttpResponse response = httpclient.execute(httpPost);
			HttpEntity entity = response.getEntity();
			String body = EntityUtils.toString(entity);
			int status_code = response.getStatusLine().getStatusCode();
			System.out.println(status_code + "  " + body);
			// A non-200 reply returns null with the status code placed before the error text, e.g.
			// 500获取数据失败！.
			if (status_code != 200) {
				errormes=status_code+"获取数据失败！";
				return null;
			} 
			else {
				JSONArray jArr = new JSONArray();
				JSONObject jb = new JSONObject(body);
				int error = jb.getInt("error_code");
				// error_message is copied even when error_code is 0, so a successful reply can
				// still leave text in errormes.
				errormes = jb.getString("error_message");
				if (error != 0)
					return null;
				jArr = jb.getJSONArray("data");
				// An empty data array returns the still-null examslist, so onPostExecute shows
				// 没有数据.
				if (jArr.toString().equalsIgnoreCase("[]")) {
					errormes = "没有数据";
					return examslist;
				} else
					examslist = getChildExam(jArr.toString());
			}

		} catch (Exception e) {
			System.out.println("getexamlist error happened  ");
			// Any network or JSON failure ends here with null, including a missing error_code,
			// error_message or data key.
			errormes="获取数据失败";
			examslist=null;
			e.printStackTrace();
		}
		call_id++;
		return examslist;
	}

	@Override
	public void showProDialog(final String mes) {
		// The dialog is built on the UI thread, so pdialog is set before the task can finish.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				pdialog = new ProgressDialog(Examdownload.this);
				pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pdialog.setTitle("");
				pdialog.setMessage(mes);
				pdialog.setIndeterminate(false);
				// Cancelable, so the back key cancels the dialog and runs the listener that sets
				// isStop.
				pdialog.setCancelable(true);
				pdialog.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						isStop = true;
					}

				});
				pdialog.show();
			}
		});
	}

	/**
	 * An empty array yields null rather than an empty list; each object must carry integer id,
	 * parentid and examid and a string name.
	 */
	public static ArrayList<HashMap<String, Object>> getChildExam(String json) {
		ArrayList<HashMap<String, Object>> childs = new ArrayList<HashMap<String, Object>>();
		try {
			JSONArray jArr = new JSONArray(json);
			if (jArr.length() > 0) {
				jArr.getJSONObject(0);
				for (int i = 0; i < jArr.length(); i++) {
					HashMap<String, Object> app = new HashMap<String, Object>();
					JSONObject jObj = jArr.getJSONObject(i);
					app.put("id", jObj.getInt("id"));
					app.put("name", jObj.getString("name"));
					app.put("parentid", jObj.getInt("parentid"));
					app.put("examid", jObj.getInt("examid"));
					childs.add(app);
				}
			} else
				childs = null;

		} catch (JSONException e) {
			// If a later object fails to parse, the rows added before it are still returned;
			// invalid JSON text returns an empty list.
			e.printStackTrace();
		}
		return childs;
	}

}
