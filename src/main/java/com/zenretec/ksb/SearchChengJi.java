/*
 * Provides a screen where the user enters a name and ID card number, checks them, queries a remote
 * service on a background task, and opens a result screen with the returned data. Start-up reads
 * the search type and exam id from the launching intent, wires the buttons, and lists saved past
 * results for that type; tapping one reopens a result screen without a network call. A search runs
 * closeKeyBoard, then checkData, then asyncSearch, whose worker step calls search; search writes
 * errormes, which the UI-thread completion reads to choose its toast. The static helpers turn JSON
 * strings into label/value lists, maps or string arrays for callers to display.
 */
package com.zenretec.ksb;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenretec.adapter.HistorySearchResultListAdapter;
import com.zenretec.bm.MySearchResultList;
import com.zenretec.home.AppHome_New;
import com.zenretec.search.SearchResult;
import com.zenretec.search.SearchResult_ZhunKaoZheng;
import com.zenretec.tool.LmqTools;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class SearchChengJi extends MyActivity {

	private EditText name, idcard;
	private ProgressDialog pdialog;
	/**
	 * Message from the last search, written by search on the worker thread and read in
	 * onPostExecute; an empty string makes the failure toast fall back to the generic text.
	 */
	private String errormes = "";
	/**
	 * The three search types are compared against currentSearchTag to choose the service code, the
	 * result screen and the history title.
	 */
	public static int SEARCHTAG_CHENGJI = 1;
	public static int SEARCHTAG_ZHENGSHU = 2;
	public static int SEARCHTAG_ZHUNKAOZHENG = 3;
	/**
	 * Stays 0 when the "typeId" extra can't be parsed; onCreate then skips init and setHistory, so
	 * no button gets a listener.
	 */
	public int currentSearchTag = 0;
	private LinearLayout historylinear;
	private ListView listview;
	/**
	 * Saved results for the current tag as loaded by LmqTools; rows are read by the keys "name",
	 * "result" and "picpath".
	 */
	private ArrayList<HashMap<String, Object>> historysource;
	private TextView morehistory;
	private ArrayList<HashMap<String, Object>> results;
	/**
	 * Static, so it is shared by every instance; each onCreate overwrites it, and it is sent as
	 * examid and saved with each result.
	 */
	private static String ksid = "";

	@Override
	public void onCreate() {
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.searchchengji_submit);
		try { // 传入的类型参数可能无法解析，这里统一捕获异常
			// Integer.valueOf throws on a null or non-numeric extra; the catch below then leaves
			// init and setHistory unrun.
			currentSearchTag = Integer
					.valueOf(getIntent().getStringExtra("typeId"));
			ksid = getIntent().getStringExtra("selectedks");
			// init must run first because setHistory uses the views it looks up.
			init();
			setHistory();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void init() {
		Button back = (Button) this.findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button title = (Button) this.findViewById(R.id.title);
		title.setText(getIntent().getStringExtra("title"));
		TextView ksname = (TextView) this.findViewById(R.id.ksname);
		ksname.setText(getIntent().getStringExtra("ksname"));

		idcard = (EditText) this.findViewById(R.id.idcard);
		name = (EditText) this.findViewById(R.id.name);
		Button search = (Button) this.findViewById(R.id.searchbt);
		search.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				closeKeyBoard();
				// The search starts only when checkData passes, and it sends the raw text of both
				// fields.
				if (checkData()) {
					asyncSearch(name.getText().toString(), idcard.getText()
							.toString());
				}
			}
		});
		Button gohome = (Button) this.findViewById(R.id.gohome);
		gohome.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				 Intent intent = new Intent();
                 intent.setClass(SearchChengJi.this, AppHome_New.class);
                 // CLEAR_TOP removes any activities above an existing home instance; this screen
                 // also finishes itself right after.
                 intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                 startActivity(intent);
				SearchChengJi.this.finish();
			}
		});

		historylinear = (LinearLayout) this.findViewById(R.id.historylinear);
		listview = (ListView) this.findViewById(R.id.list);
		morehistory = (TextView) this.findViewById(R.id.morehistory);
	}

	/**
	 * Hides the history section when the list is null or empty; otherwise it fills the list and
	 * wires the "more" link, which passes the tag as an int extra named "typeid".
	 */
	public void setHistory() {
		historysource = LmqTools.getZhengShuList(this, currentSearchTag);
		if (historysource == null || historysource.size() == 0) {
			historylinear.setVisibility(View.GONE);
		} else {
			historylinear.setVisibility(View.VISIBLE);
			setHistoryListView();
			morehistory.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent it2 = new Intent(SearchChengJi.this,
							MySearchResultList.class);
					it2.putExtra("typeid", currentSearchTag);
					startActivity(it2);
				}
			});
		}

	}

	public void setHistoryListView() {
		HistorySearchResultListAdapter sa = new HistorySearchResultListAdapter(
				this, historysource);
		listview.setDivider(this.getResources().getDrawable(R.drawable.line2));
		listview.setDividerHeight(1);
		// A cache color hint of 0 keeps the list background transparent while scrolling.
		listview.setCacheColorHint(0);
		listview.setAdapter(sa);
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				// The title depends on the tag; a tag outside 1 to 3 leaves it empty.
				String mytitle = "";
				if (currentSearchTag == SearchChengJi.SEARCHTAG_CHENGJI) {
					mytitle = "我的成绩";
				} else if (currentSearchTag == SearchChengJi.SEARCHTAG_ZHENGSHU) {
					mytitle = "我的证书";
				} else if (currentSearchTag == SearchChengJi.SEARCHTAG_ZHUNKAOZHENG) {
					mytitle = "我的准考证";
				}
				// SEARCHTAG_ZHUNKAOZHENG opens SearchResult_ZhunKaoZheng and every other tag opens
				// SearchResult, both with the same extras; isLocal is set to 1 here, which the
				// live-search path never sends.
				if (currentSearchTag == SearchChengJi.SEARCHTAG_ZHUNKAOZHENG) {
					Intent it = new Intent(SearchChengJi.this,
							SearchResult_ZhunKaoZheng.class);
					it.putExtra("TypeId", currentSearchTag);
					it.putExtra("isLocal", 1);
					// arg2 is the clicked position and indexes historysource directly; a row
					// missing "name", "result" or "picpath" throws a NullPointerException on
					// toString.
					it.putExtra("ksname", historysource.get(arg2).get("name")
							.toString());
					it.putExtra("result",
							historysource.get(arg2).get("result").toString());
					it.putExtra("path",
							historysource.get(arg2).get("picpath").toString());
					it.putExtra("title", mytitle);
					startActivity(it);

				} else {
					Intent it = new Intent(SearchChengJi.this,
							SearchResult.class);
					it.putExtra("TypeId", currentSearchTag);
					it.putExtra("isLocal", 1);
					it.putExtra("ksname", historysource.get(arg2).get("name")
							.toString());
					it.putExtra("result",
							historysource.get(arg2).get("result").toString());
					it.putExtra("path",
							historysource.get(arg2).get("picpath").toString());
					it.putExtra("title", mytitle);
					startActivity(it);

				}
			}
		});

	}

	/**
	 * Checks run in order (empty name, empty ID, then LmqTools.isIdCard), and only the first
	 * failure is toasted; the result is true only when all pass. Lengths are not trimmed, so a
	 * name of spaces counts as filled.
	 */
	public boolean checkData() {
		boolean flag = false;
		if (name.getText().toString().length() == 0) {
			Toast.makeText(this, "请输入姓名！", Toast.LENGTH_SHORT).show();

		} else {
			if (idcard.getText().toString().length() == 0) {
				Toast.makeText(this, "请输入身份证号！", Toast.LENGTH_SHORT).show();
			} else {
				if (!LmqTools.isIdCard(idcard.getText().toString())) {
					Toast.makeText(this, "请输入正确的身份证号！", Toast.LENGTH_SHORT)
							.show();
				} else {
					flag = true;
				}
			}
		}
		return flag;
	}

	public void closeKeyBoard() {
		try {
			// 获取软键盘
			InputMethodManager inputmanger = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides the keyboard for both fields; any exception is printed and ignored.
			inputmanger
					.hideSoftInputFromWindow(name.getWindowToken(), 0);
			inputmanger
					.hideSoftInputFromWindow(idcard.getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void asyncSearch(String name, String idcard) {
		// Copied into final locals so the anonymous task can capture them.
		final String names = name;
		final String idcards = idcard;
		// doInBackground runs on a worker thread; onPreExecute and onPostExecute run on the UI
		// thread.
		AsyncTask<Void, Void, String> mytask = new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPostExecute(String result) {
				// The dialog is cleared so the next search builds a new one.
				if (pdialog != null) {
					pdialog.cancel();
					pdialog.dismiss();
					pdialog = null;
				}
				// A non-null, non-empty result means success; it is saved through
				// LmqTools.addZhengShu with the intent's ksname, the tag, the exam id and the app
				// id before the result screen opens.
				if (result != null && result.length() > 0) {
					LmqTools.addZhengShu(SearchChengJi.this, result, "",
							getIntent().getStringExtra("ksname"),
							currentSearchTag, ksid,
							LmqTools.getCurrentAppid(SearchChengJi.this));
					if (currentSearchTag == SearchChengJi.SEARCHTAG_ZHUNKAOZHENG) {
						Intent it = new Intent(SearchChengJi.this,
								SearchResult_ZhunKaoZheng.class);
						it.putExtra("result", result);
						it.putExtra("TypeId", currentSearchTag);
						it.putExtra("examid", ksid);
						it.putExtra("title",
								getIntent().getStringExtra("title"));
						it.putExtra("ksname",
								getIntent().getStringExtra("ksname"));
						startActivity(it);
					} else {
						Intent it = new Intent(SearchChengJi.this,
								SearchResult.class);
						it.putExtra("result", result);
						it.putExtra("TypeId", currentSearchTag);
						it.putExtra("title",
								getIntent().getStringExtra("title"));
						it.putExtra("ksname",
								getIntent().getStringExtra("ksname"));
						it.putExtra("examid", ksid);
						startActivity(it);
					}
				} else {
					Toast.makeText(
							SearchChengJi.this,
							SearchChengJi.this.errormes.length() == 0 ? "查询失败！"
									: SearchChengJi.this.errormes,
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			protected void onPreExecute() {
				showProDialog("请稍后...");
			}

			@Override
			protected String doInBackground(Void... params) {
				return search(names, idcards);
			}

		};
		// Each click builds and starts a new task.
		mytask.execute();
	}

	@Override
	public void showProDialog(final String mes) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The dialog is built on the UI thread, so pdialog is set before the task can
				// finish.
				pdialog = new ProgressDialog(SearchChengJi.this);
				pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pdialog.setTitle("");
				pdialog.setMessage(mes);
				pdialog.setIndeterminate(false);
				// Cancelable, so the user can close the dialog with Back; the task keeps running
				// and onPostExecute still opens the result.
				pdialog.setCancelable(true);
				pdialog.show();
			}
		});
	}

	/**
	 * Runs on the worker thread. Returns the "data" string only when HTTP status is 200, "ret" is
	 * 0 and data is present; otherwise it returns null and sets errormes.
	 */
	public String search(String name, String idcard) {
		String result = null;
		String searchcode = "";
		// An unknown tag leaves the service code empty.
		if (currentSearchTag == SearchChengJi.SEARCHTAG_CHENGJI) {
			searchcode = "F0000037";
		} else if (currentSearchTag == SearchChengJi.SEARCHTAG_ZHENGSHU) {
			searchcode = "F0000038";
		} else if (currentSearchTag == SEARCHTAG_ZHUNKAOZHENG) {
			searchcode = "F0000039";
		}
		// Only name goes through URLEncoder.encode (the default-charset overload); idcard and ksid
		// are appended unchanged.
		String url = LmqTools.BaseServerService + "appid="
				+ LmqTools.getCurrentAppid(this) + "&servid="
				+ searchcode + "&name=" + URLEncoder.encode(name)
				+ "&idcard=" + idcard + "&examid=" + ksid;
		System.out.println(url);
		try {
			HttpGet httpGet = new HttpGet(url);
			DefaultHttpClient httpclient = LmqTools.getHttpClient();
			HttpResponse response = httpclient.execute(httpGet);
			HttpEntity entity = response.getEntity();
			// The body is read before the status check; for a non-200 status it is discarded and
			// null is returned.
			String str = EntityUtils.toString(entity);
			System.out.println(str);
			if (response.getStatusLine().getStatusCode() == 200) {
				JSONObject jb = new JSONObject(str);
				// A missing "ret" or "msg" throws JSONException, which lands in the catch and sets
				// the generic message.
				int error = jb.getInt("ret");
				this.errormes = jb.getString("msg");
				if (error == 0) {
					// Data counts as absent when its string is "null" (any case) or "[]". For
					// example, {"ret":0,"msg":"ok","data":[]} gives "[]", so the method returns
					// null with the no-data message. A non-zero ret keeps the server's msg as
					// errormes.
					if (jb.getString("data") != null
							&& !jb.getString("data")
									.equalsIgnoreCase("null")
							&& !jb.getString("data").equalsIgnoreCase("[]")) {
						result = jb.getString("data");
					} else {
						this.errormes = "没有相关数据";
					}
				}
			}
		} catch (Exception e) {
			// Any network or parse failure ends here, and the method returns null.
			System.out.println("login error happened  ");
			errormes = "查询失败！";
			e.printStackTrace();
		}
		return result;
	}

	// 解析报名结果（忽略 examname 和 examid）
	public static ArrayList<HashMap<String, Object>> getResult_BM(String datastr) {
		// Each key of one JSON object becomes a {label, value} row, in the object's key iteration
		// order. Unparseable input returns an empty list, not null.
		ArrayList<HashMap<String, Object>> result = new ArrayList<HashMap<String, Object>>();
		try {
			JSONObject jb = new JSONObject(datastr);
			Iterator<String> it = jb.keys();
			while (it.hasNext()) {
				String key = it.next();
				if (!key.equalsIgnoreCase("examname")
						&& !key.equalsIgnoreCase("examid")) {
					String value = jb.getString(key);
					HashMap<String, Object> data = new HashMap<String, Object>();
					data.put("label", key);
					data.put("value", value);
					result.add(data);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	// 解析成绩(科目和分数)
	public static ArrayList<HashMap<String, Object>> getResultKeMuFrag(
			String datastr) {
		try {
			// The format is chosen by a substring test. Text containing both "label" and "value"
			// anywhere is parsed as an array of {label, value} objects; anything else is parsed as
			// a flat object. For example, {"math":"90"} gives one row with label "math" and value
			// "90". A parse failure returns null.
			if (datastr.contains("label") && datastr.contains("value")) {
				JSONArray jarray = new JSONArray(datastr);
				if (jarray != null || jarray.length() > 0) {
					ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
					for (int i = 0; i < jarray.length(); i++) {
						JSONObject jb0 = jarray.getJSONObject(i);
						HashMap<String, Object> data = new HashMap<String, Object>();
						data.put("label", jb0.getString("label"));
						data.put("value", jb0.getString("value"));
						list.add(data);
					}
					return list;
				}
			} else {
				JSONObject jb = new JSONObject(datastr);
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				Iterator<String> it = jb.keys();
				while (it.hasNext()) {
					String key = it.next();
					String value = jb.getString(key);
					HashMap<String, Object> data = new HashMap<String, Object>();
					data.put("label", key);
					data.put("value", value);
					// Each row is also keyed by its original key, so row.get("math") returns "90".
					data.put(key, value);
					list.add(data);
				}
				return list;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Expects an array of objects that each have "label" and "value"; a missing key or non-array
	 * text returns null, and an empty array returns an empty list.
	 */
	public static ArrayList<HashMap<String, Object>> getResult(String datastr) {
		try {
			JSONArray jarray = new JSONArray(datastr);
			if (jarray != null || jarray.length() > 0) {
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				for (int i = 0; i < jarray.length(); i++) {
					JSONObject jb0 = jarray.getJSONObject(i);
					HashMap<String, Object> data = new HashMap<String, Object>();
					data.put("label", jb0.getString("label"));
					data.put("value", jb0.getString("value"));
					list.add(data);
				}
				return list;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String[] getResult_KM_BM(String datastr) {
		try {
			JSONArray jarray = new JSONArray(datastr);
			if (jarray != null || jarray.length() > 0) {
				// JSONArray.getString converts non-string elements, so 5 becomes "5".
				String[] ss = new String[jarray.length()];
				for (int i = 0; i < jarray.length(); i++) {
					ss[i] = jarray.getString(i);
				}
				return ss;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String[] getResult_KM(String datastr) {
		try {
			JSONArray jarray = new JSONArray(datastr);
			if (jarray != null || jarray.length() > 0) {
				// Works the same way as getResult_KM_BM.
				String[] ss = new String[jarray.length()];
				for (int i = 0; i < jarray.length(); i++) {
					ss[i] = jarray.getString(i);
				}
				return ss;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static HashMap<String, Object> getResultForHash(String datastr) {
		try {
			JSONArray jarray = new JSONArray(datastr);
			// Maps each label to its value, so a duplicate label keeps the later value. For
			// example, [{"label":"a","value":"1"},{"label":"a","value":"2"}] gives {a=2}.
			HashMap<String, Object> map = new HashMap<String, Object>();
			if (jarray != null || jarray.length() > 0) {
				for (int i = 0; i < jarray.length(); i++) {
					JSONObject jb0 = jarray.getJSONObject(i);
					map.put(jb0.getString("label"), jb0.getString("value"));
				}
				return map;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
