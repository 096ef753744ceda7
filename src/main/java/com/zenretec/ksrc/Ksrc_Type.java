/*
 * Lets the user pick an exam type from a two-column grid and returns the choice to the calling
 * activity. onCreate starts asyncgetList. Its background step, getGZList, posts to the examtype
 * endpoint and converts the data array with tranShopList. onPostExecute then stores the rows in
 * source and calls setGridView, or shows errormes when nothing came back. A tap returns the row's
 * id and name as result extras with RESULT_OK and closes the screen.
 */
package com.zenretec.ksrc;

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

import com.zenretec.adapter.Ksrc_TypeListAdapter;
import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;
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

/**
 * 考试tab种类选择界面(比如会计电算化考试)
 * 
 * 
 */
public class Ksrc_Type extends MyActivity {

	private Context mcontext;
	private ArrayList<HashMap<String, Object>> source;// 适配器源
	private Ksrc_TypeListAdapter sa;// 适配器

	// 控件定义
	private GridView gv;
	private String errormes = "";
	private ProgressDialog pdialog;// 进度条对话框
	private int tag = 0;

	/**
	 * 界面加载
	 */
	@Override
	public void onCreate() {
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉title
		setContentView(R.layout.fenleiguanzhu2);
		mcontext = this;

		tag = getIntent().getIntExtra("ismanage", 0);
		init();
		// The list is fetched only after init, so gv already exists when onPostExecute calls
		// setGridView.
		asyncgetList();
	}

	/**
	 * 控件初始化
	 */
	public void init() {

		Button backbt = (Button) findViewById(R.id.back);
		backbt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		gv = (GridView) findViewById(R.id.gridView1);
	}

	/**
	 * 设置适配器
	 */
	public void setGridView() {

		if (source == null || source.size() == 0) {
			gv.setAdapter(null);
		} else {
			try {
				sa = new Ksrc_TypeListAdapter(this, source);
				gv.setAdapter(sa);
				// Two columns are set, so each grid row shows two exam types from source.
				gv.setNumColumns(2);
				gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View view, int index, long arg3) {
						Intent it = new Intent();
						// id was stored as an Integer, so it is returned in its string form.
						it.putExtra("typeid", source.get(index).get("id").toString());
						it.putExtra("typename", source.get(index).get("name").toString());
						// RESULT_OK with typeid and typename is the only result this screen sets;
						// leaving by the back button finishes without a result, which the caller
						// receives as RESULT_CANCELED.
						setResult(RESULT_OK, it);
						finish();
					}
				});

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * AsyncTask异步刷新
	 */
	public void asyncgetList() {
		AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>> mytask = new AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>>() {
			@Override
			protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
				// onPreExecute shows no dialog, so this only closes one left by a separate
				// showProDialog call.
				if (pdialog != null) {
					pdialog.cancel();
					pdialog.dismiss();
					pdialog = null;
				}
				// A null or empty result keeps the previous source and shows errormes, which
				// getGZList sets on each failure path.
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
			protected ArrayList<HashMap<String, Object>> doInBackground(Void... arg0) {
				return getGZList();
			}
		};
		mytask.execute();
	}

	/**
	 * 联网获取考试种类列表数据
	 * 
	 */
	public ArrayList<HashMap<String, Object>> getGZList() {
		ArrayList<HashMap<String, Object>> list = null;
		String url = LmqTools.NewServerApi + "examtype";
		try {
			HttpPost post = new HttpPost(url);
			DefaultHttpClient cilent = LmqTools.getHttpClient();
			// The endpoint is called with an empty POST body through the client from LmqTools.
			HttpResponse responst = cilent.execute(post);
			HttpEntity entity = responst.getEntity();
			String responseText = EntityUtils.toString(entity);
			int status = responst.getStatusLine().getStatusCode();
			System.out.println(status + "   " + responseText);
			if (status == 200) {
				JSONObject jb = new JSONObject(responseText);
				JSONArray jArray = new JSONArray();
				int error = jb.getInt("ret");
				errormes = jb.getString("msg");
				if (error == 0) {
					jArray = jb.getJSONArray("data");
					// An empty data array is detected by its string form "[]" and reported as
					// having no data instead of being parsed.
					if (jArray.toString().equalsIgnoreCase("[]")) {
						list = null;
						errormes = "没有相关数据";
					} else {
						// The array is turned back into a string and parsed again by tranShopList.
						list = tranShopList(jArray.toString());
					}
				}
			} else {
				errormes = "服务器请求失败";
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Network, status-line and JSON errors all end here with a null list and a generic
			// message.
			errormes = "数据处理异常";
			list = null;
		}
		return list;
	}

	/**
	 * 进度条弹出
	 */
	@Override
	public void showProDialog(final String mes) {
		if (pdialog != null) {
			pdialog.cancel();
			pdialog.dismiss();
			pdialog = null;
		}
		Thread t = new Thread(new Runnable() {
			@Override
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
					public void onCancel(DialogInterface dialog) {

					}
				});
				pdialog.show();
				Looper.loop();
			}
		});
		t.start();
	}

	/**
	 * 将获得的json转换为list
	 * 
	 * @param jString
	 * @return
	 */
	public ArrayList<HashMap<String, Object>> tranShopList(String jString) {
		ArrayList<HashMap<String, Object>> childs = new ArrayList<HashMap<String, Object>>();

		try {
			JSONArray jArr = new JSONArray(jString);
			// An empty array gives null rather than an empty list, which matches the null check in
			// onPostExecute.
			if (jArr.length() > 0) {
				for (int i = 0; i < jArr.length(); i++) {
					HashMap<String, Object> app = new HashMap<String, Object>();
					JSONObject jObj = jArr.getJSONObject(i);
					// id is stored as an Integer; name, atcount, icon, description and arctype are
					// stored as strings, and getString throws if any of these keys is missing.
					app.put("id", jObj.getInt("id"));
					app.put("name", jObj.getString("name"));
					app.put("atcount", jObj.getString("atcount"));
					app.put("icon", jObj.getString("icon"));
					app.put("description", jObj.getString("description"));
					app.put("arctype", jObj.getString("arctype"));
					childs.add(app);
				}
			} else {
				childs = null;
			}

		} catch (JSONException e) {
			// A JSONException stops the loop and returns the rows parsed so far, for example two
			// rows if the third object lacks "icon".
			e.printStackTrace();
		}
		return childs;
	}
}
