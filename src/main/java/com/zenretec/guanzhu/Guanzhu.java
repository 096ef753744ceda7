/*
 * Screen that fetches categories from the server and shows them in a two-column grid. onCreate
 * reads the ismanage extra into tag; init then sets the button texts and the finish action, and
 * asyncgetList loads the list in the background. The list is handed through the source field to
 * setGridView. getGZList reports failures through the shared errormes field, which the toast in
 * onPostExecute shows. Leaving the screen requires the stored LmqTools.getGuanZhu value to be
 * non-empty.
 */
package com.zenretec.guanzhu;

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
import android.widget.Toast;

import com.zenretec.adapter.GuanzhuListAdapter;
import com.zenretec.home.AppHome_New;
import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;
import com.zenretec.newwys.util.LogUtils;
import com.zenretec.tool.LmqTools;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Guanzhu extends MyActivity {
	private GridView gv;
	private GuanzhuListAdapter sa;
	private Context mcontext;
	private ArrayList<HashMap<String, Object>> source;
	private String errormes = "";
	private ProgressDialog pdialog;
	/**
	 * 0, the default when the extra is absent, selects the first-run flow; any other value selects
	 * manage mode.
	 */
	private int tag = 0;

	@Override
	public void onCreate() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fenleiguanzhu);

		mcontext = this;
		tag = getIntent().getIntExtra("ismanage", 0);
		init();
		asyncgetList();
		LogUtils.d("没什么用的测试");
	}

	public void init() {
		Button next = (Button) findViewById(R.id.actiondone);
		Button title = (Button) findViewById(R.id.title);
		if (tag == 0) {
			next.setText("下一步");
			title.setText("分类关注");
		} else {
			next.setText("完成");
			title.setText("关注管理");
		}

		next.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// An empty stored value blocks leaving and shows a prompt whose text depends on
				// the mode.
				if (LmqTools.getGuanZhu(Guanzhu.this).length() == 0) {
					Toast.makeText(Guanzhu.this,
							tag == 0 ? "请选择分类关注" : "请至少关注一个分类", Toast.LENGTH_SHORT).show();
				} else {
					// First-run mode opens AppHome_New, while manage mode returns RESULT_OK to the
					// caller; both then finish this screen.
					if (tag == 0) {
						Intent it = new Intent(Guanzhu.this, AppHome_New.class);
						startActivity(it);
					} else {
						setResult(RESULT_OK);
					}
					finish();
				}
			}
		});

		gv = (GridView) findViewById(R.id.gridView1);
	}

	public void setGridView() {
		// A null or empty source clears the grid instead of building an adapter.
		if (source == null || source.size() == 0) {
			gv.setAdapter(null);
		} else {
			try {
				sa = new GuanzhuListAdapter(Guanzhu.this, source);
				gv.setAdapter(sa);
				gv.setNumColumns(2);
				gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * No dialog is shown in onPreExecute. onPostExecute runs on the main thread, so source and the
	 * grid are only changed there.
	 */
	public void asyncgetList() {
		AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>> mytask = new AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>>() {
			@Override
			protected void onPostExecute(
					ArrayList<HashMap<String, Object>> result) {
				if (pdialog != null) {
					pdialog.cancel();
					pdialog.dismiss();
					pdialog = null;
				}
				// getGZList returns null for every failure and for an empty list, so this branch
				// shows errormes.
				if (result != null && result.size() > 0) {
					source = result;
					setGridView();
				} else {
					Toast.makeText(mcontext, errormes, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected ArrayList<HashMap<String, Object>> doInBackground(
					Void... params) {
				return getGZList();
			}
		};
		mytask.execute();
	}

	/**
	 * Blocking POST with no body to the examtype endpoint. It returns null on a non-200 status, a
	 * non-zero ret (keeping the server's msg), an empty data array or any exception.
	 */
	public ArrayList<HashMap<String, Object>> getGZList() {
		String url = LmqTools.NewServerApi + "examtype";
		try {

			HttpPost post = new HttpPost(url);
			DefaultHttpClient cilent = LmqTools.getHttpClient();
			HttpResponse responst = cilent.execute(post);
			HttpEntity entity = responst.getEntity();
			String str = EntityUtils.toString(entity);
			int status = responst.getStatusLine().getStatusCode();
			System.out.println(status + "   " + str);
			if (status == 200) {
				JSONObject jb = new JSONObject(str);
				JSONArray jArray = new JSONArray();
				int error = jb.getInt("ret");
				errormes = jb.getString("msg");
				if (error == 0) {
					jArray = jb.getJSONArray("data");
					if (jArray.toString().equalsIgnoreCase("[]")) {
						errormes = "没有相关数据";
						return null;
					} else {
						// The data array is turned back into a string and parsed again by
						// tranShopList.
						ArrayList<HashMap<String, Object>> shoplist = tranShopList(jArray
								.toString());
						return shoplist;
					}
				} else
					return null;
			} else {
				errormes = "服务器请求失败";
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			errormes = "数据处理异常";
			return null;
		}
	}

	@Override
	public void showProDialog(final String mes) {
		if (pdialog != null) {
			pdialog.cancel();
			pdialog.dismiss();
			pdialog = null;
		}
		Thread t = new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				pdialog = new ProgressDialog(mcontext);
				pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pdialog.setTitle("");
				pdialog.setMessage(mes);
				pdialog.setIndeterminate(false);
				pdialog.setCancelable(true);
				pdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface arg0) {

					}
				});
				pdialog.show();
				Looper.loop();
			}
		});
		t.start();
	}

	/**
	 * Maps each JSON object to id, name, atcount, icon, description and arctype. An empty array
	 * gives null, and objects with an empty arctype are skipped, so the result can still be an
	 * empty list. On a JSONException, the items added so far are returned.
	 */
	public ArrayList<HashMap<String, Object>> tranShopList(String str) {
		ArrayList<HashMap<String, Object>> childs = new ArrayList<HashMap<String, Object>>();
		JSONArray jArr;
		try {
			jArr = new JSONArray(str);
			if(jArr.length() > 0){
			for (int i = 0; i < jArr.length(); i++) {
				HashMap<String, Object> app = new HashMap<String, Object>();
				JSONObject jObj = jArr.getJSONObject(i);
				if(jObj.getString("arctype") == null || jObj.getString("arctype").length() == 0)continue;
				app.put("id", jObj.getInt("id"));
				app.put("name", jObj
						.getString("name"));
				app.put("atcount", jObj.getString("atcount"));
				app.put("icon", jObj.getString("icon"));
				app.put("description", jObj.getString("description"));
				app.put("arctype", jObj.getString("arctype"));
				childs.add(app);
			}
			}else{
				childs = null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return childs;
	}

}
