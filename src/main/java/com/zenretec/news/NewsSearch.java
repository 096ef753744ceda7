/*
 * Searches news by keyword and shows the hits in a pull-to-refresh list with paging. asyncgetList
 * runs a first-page query on an AsyncTask, replaces newssource and calls initListView, which
 * builds the adapter and hooks refresh, load-more and item clicks. Refresh and load-more go
 * through loadData on a plain thread, which calls getList and posts the rows to _Handler so the UI
 * thread can replace or append them. getList builds each request from the shared keyword,
 * pageIndex and pageSize fields. Every failure path returns null and leaves its text in errormes,
 * which the UI shows as a toast.
 */
package com.zenretec.news;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.zenretec.adapter.NewsListAdapter;
import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;
import com.zenretec.tool.LikeNeteasePull2RefreshListView;
import com.zenretec.tool.LikeNeteasePull2RefreshListView.OnLoadMoreListener;
import com.zenretec.tool.LikeNeteasePull2RefreshListView.OnRefreshListener;
import com.zenretec.tool.LmqTools;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class NewsSearch extends MyActivity {
	/**
	 * Message codes for _Handler: LOAD_DATA_FINISH appends a page, REFRESH_DATA_FINISH replaces
	 * the list.
	 */
	private static final int LOAD_DATA_FINISH = 10;
	private static final int REFRESH_DATA_FINISH = 11;
	private ProgressDialog pdialog;
	private Context mcontext;
	private LikeNeteasePull2RefreshListView lv3;
	private NewsListAdapter newssa;
	/**
	 * Rows shown by the list; replaced whole by asyncgetList, null when a search finds nothing,
	 * and passed whole to AllNewsContent on a click.
	 */
	private ArrayList<HashMap<String, Object>> newssource;
	private int pageSize = 20;
	/**
	 * 1-based page requested by getList; asyncgetList and refresh reset it to 1, and load-more
	 * raises it.
	 */
	private int pageIndex = 1;
	private int catid = 0;
	private String keyword = "";
	private EditText search_keyword;
	private Button search_searchbt;
	/**
	 * Last error text set by getList or getList2, read later on the UI thread for the toast when a
	 * load returns nothing.
	 */
	private String errormes = "";

	@Override
	public void onCreate() {

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.newssearch);
		init();
	}

	public void init() {
		mcontext = this;
        
		if (getIntent().hasExtra("keyword")) {
			keyword = getIntent().getStringExtra("keyword");
		} else {
			keyword = "";
		}

		// catid is used only by getList2; getList filters by the ids from LmqTools.getHuanZhuIds
		// instead.
		catid = getIntent().getIntExtra("catid", 0);

		search_keyword = (EditText) findViewById(R.id.searchbar_keyword);
		search_searchbt = (Button) findViewById(R.id.searchbar_searchbt);

		// The text is set before the watcher is added further down, so the prefilled keyword does
		// not trigger a search of its own.
		search_keyword.setText(keyword);

		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NewsSearch.this.finish();
			}
		});

		search_searchbt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// A failure to hide the keyboard is only printed, so the search still runs.
				try {
					InputMethodManager inputmanger = (InputMethodManager) NewsSearch.this
							.getSystemService(INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(
							search_keyword.getWindowToken(), 0);
				} catch (Exception e) {
					e.printStackTrace();
				}

				keyword = search_keyword.getText().toString().trim();

				// Blank or all-space input does nothing and keeps the current results.
				if (keyword.length() > 0) {
					asyncgetList();
				}

			}
		});

		search_keyword.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {

					try {
						InputMethodManager inputmanger = (InputMethodManager) NewsSearch.this
								.getSystemService(INPUT_METHOD_SERVICE);
						inputmanger.hideSoftInputFromWindow(
								search_keyword.getWindowToken(), 0);
					} catch (Exception e) {
						e.printStackTrace();
					}
					keyword = search_keyword.getText().toString().trim();

					if (keyword.length() > 0) {
						asyncgetList();
					}
				}
				// Returning false lets the editor also apply its default handling of the action.
				return false;
			}
		});

		search_keyword.addTextChangedListener(watcher);
		lv3 = (LikeNeteasePull2RefreshListView) findViewById(R.id.lv3);

		// This first search runs even with an empty keyword, because asyncgetList does not check
		// it; the request then carries an empty title.
		asyncgetList();
	}

	/**
	 * 监测输入框内输入的内容
	 */
	private TextWatcher watcher = new TextWatcher() {

		// Every edit that leaves non-blank text starts a new asyncgetList, so typing "abc" sends
		// three first-page requests, and whichever finishes last sets newssource. Clearing the box
		// leaves the old results in place.
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			keyword = search_keyword.getText().toString().trim();

			if (keyword.length() > 0) {
				asyncgetList();
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	final Handler _Handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message nMsg) {
			switch (nMsg.what) {
			// Nothing is appended unless an adapter exists, and one exists only after initListView
			// has seen rows.
			case LOAD_DATA_FINISH: {
				if (newssa != null) {
					ArrayList<HashMap<String, Object>> datas = (ArrayList<HashMap<String, Object>>) nMsg.obj;
					// An empty page ends paging here: getList returns null for "[]", so the toast
					// shows the no-data text and loadData has already stepped pageIndex back.
					if (datas != null && datas.size() > 0) {
						newssource.addAll(datas);
						newssa.notifyDataSetChanged();
					} else {
						Toast.makeText(mcontext, errormes,
								Toast.LENGTH_SHORT).show();
					}
				}
				if (lv3 != null) {
					lv3.onLoadMoreComplete();
				}
				break;
			}
			case REFRESH_DATA_FINISH: {

				if (newssa != null) {
					ArrayList<HashMap<String, Object>> datas = (ArrayList<HashMap<String, Object>>) nMsg.obj;
					if (datas != null && datas.size() > 0) {
						newssource.clear();
						newssource.addAll(datas);
						newssa.notifyDataSetChanged();
					} else {
						Toast.makeText(mcontext, errormes,
								Toast.LENGTH_SHORT).show();
					}
					// Runs even when the refresh failed, rebuilding the adapter over the unchanged
					// newssource.
					initListView();
				}

				if (lv3 != null) {
					lv3.onRefreshComplete();
				}
				break;
			}

			}
		}
	};

	/**
	 * Shows the list only when there are rows. Each call builds a new NewsListAdapter around
	 * newssource and sets all listeners again, so it is rerun after every first-page load.
	 */
	private void initListView() {
		if (lv3 != null) {
			if (newssource == null || newssource.size() == 0) {
				lv3.setVisibility(View.GONE);
			} else {
				newssa = new NewsListAdapter(mcontext, newssource);

				lv3.setVisibility(View.VISIBLE);
				lv3.setAdapter(newssa);

				lv3.setDivider(new ColorDrawable(Color.TRANSPARENT));
				lv3.setDividerHeight(10);
				lv3.setCacheColorHint(Color.TRANSPARENT);

				// 顶部下拉刷新
				lv3.setCanRefresh(true);
				// 底部加载分页
				lv3.setCanLoadMore(true);
				// 设置能否自动加载更多，即当底部view出现在屏幕中时，自动触发获取下一页
				lv3.setAutoLoadMore(true);
				// 当由于数据更新，adapter中数据增多时，listView自动刷新数据，这种情况下，listView应该自动滚动到顶部
				lv3.setMoveToFirstItemAfterRefresh(true);
				lv3.setDoRefreshOnUIChanged(false);

				lv3.setOnRefreshListener(new OnRefreshListener() {
					@Override
					public void onRefresh() {
						// loadData understands two request kinds: 0 refreshes from page 1, and 1
						// fetches the next page.
						loadData(0);
					}
				});
				lv3.setOnLoadListener(new OnLoadMoreListener() {
					@Override
					public void onLoadMore() {
						loadData(1);
					}
				});
				lv3.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						Intent i2 = new Intent(mcontext, AllNewsContent.class);
						i2.putExtra("isshoucang", false);
						i2.putExtra("source", newssource);

						// The row id, not the position, becomes the index into source, so it
						// points at the right entry only as far as NewsListAdapter's getItemId
						// returns the entry's index.
						i2.putExtra("index", (int) id);
						startActivity(i2);

					}
				});
			}
		}
	}

	/**
	 * Runs getList off the UI thread and posts the outcome to _Handler. pType 0 refreshes from
	 * page 1 and restores the old page on failure. pType 1 asks for the next page and steps back
	 * on failure: pageIndex 3 becomes 4, and a null reply turns it back to 3. Any other pType
	 * posts nothing.
	 */
	public void loadData(final int pType) {
		new Thread() {
			public void run() {
				ArrayList<HashMap<String, Object>> _List = null;
				switch (pType) {
				case 0: {
					int oldIndex = pageIndex;
					pageIndex = 1;
					_List = getList();
					if (_List == null) pageIndex = oldIndex;
					break;
				}
				case 1: {
					pageIndex++;
					// This empty list is replaced at once by getList's result.
					_List = new ArrayList<HashMap<String, Object>>();
					_List = getList();
					if (_List == null) pageIndex--;
					break;
				}
				}
				if (pType == 0) {
					Message _Msg = _Handler.obtainMessage(REFRESH_DATA_FINISH,
							_List);
					_Handler.sendMessage(_Msg);
				} else if (pType == 1) {
					Message _Msg = _Handler.obtainMessage(LOAD_DATA_FINISH,
							_List);
					_Handler.sendMessage(_Msg);
				}
			}
		}.start();
	}

	/**
	 * Searches through the BaseServerService endpoint using the box text, catid, pageIndex and
	 * pageSize. It maps each row without the type, shareurl and appid keys that tranNewsData adds.
	 */
	public ArrayList<HashMap<String, Object>> getList2() {
		ArrayList<HashMap<String, Object>> list = null;

		try {
			String url = LmqTools.BaseServerService + "appid="
					+ LmqTools.getCurrentAppid(mcontext) + "&servid="
					+ "F0000033" + "&keywords="
					+ URLEncoder.encode(search_keyword.getText().toString().trim(), "UTF-8") + "&catid="
					+ catid + "&page=" + pageIndex + "&pagesize=" + pageSize;
			System.out.println(url);
			HttpGet httpGet = new HttpGet(url);
			DefaultHttpClient httpclient = LmqTools.getHttpClient();
			httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
					10000);
			HttpResponse response = httpclient.execute(httpGet);
			HttpEntity entity = response.getEntity();
			String str = EntityUtils.toString(entity);
			// The body is read before the status is checked; a non-200 reply returns null with the
			// status code at the front of errormes, e.g. 500 followed by the failure text.
			int status_code = response.getStatusLine().getStatusCode();
			if (status_code != 200) {
				errormes = status_code + "服务器连接失败";
				return null;
			}

			JSONObject jb = new JSONObject(str);
			errorcode = jb.getInt("ret");
			errormes = jb.getString("msg");

			if (errorcode != 0) {
				return null;
			}
			JSONArray array = jb.getJSONArray("data");

			if (array == null || array.length() <= 0) {
				errormes = "没有数据";
				return null;
			}

			list = new ArrayList<HashMap<String, Object>>();

			for (int i = 0; i < array.length(); i++) {
				HashMap<String, Object> data = new HashMap<String, Object>();
				JSONObject jb0 = array.getJSONObject(i);
				data.put("id", jb0.getString("id"));
				data.put("title", jb0.getString("title"));
				data.put("catid", jb0.getString("catid"));
				data.put("click", jb0.getString("click"));
				data.put("shorttitle", jb0.getString("shorttitle"));
				data.put("description", jb0.getString("description"));
				data.put("createdon", jb0.getString("createdon"));
				list.add(data);
			}

		} catch (Exception e) {
			System.out.println("getgotoschoollist error happened  ");
			e.printStackTrace();
			errormes = "获取数据失败！！";
			return null;
		}
		return list;

	}

	/**
	 * 异步获取新闻数据列表
	 */
	public void asyncgetList() {
		pageIndex = 1; // a new keyword starts at the first page

		AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>> mytask = new AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>>() {

			@Override
			protected void onPostExecute(
					ArrayList<HashMap<String, Object>> result) {

				// Closes whichever dialog pdialog holds at this moment, which after several quick
				// searches is the newest one; the other tasks then find null.
				if (pdialog != null) {
					pdialog.cancel();
					pdialog.dismiss();
					pdialog = null;
				}

				// A failed or empty search sets newssource to null, so initListView hides the list
				// and the toast shows errormes.
				if (result != null && result.size() > 0) {
					newssource = result;
					initListView();
				} else {
					newssource = null;
					initListView();
					Toast.makeText(mcontext, errormes, Toast.LENGTH_SHORT)
							.show();
				}

			}

			@Override
			protected void onPreExecute() {
				showProDialog("");

			}

			@Override
			protected ArrayList<HashMap<String, Object>> doInBackground(
					Void... params) {
				return getList();
			}

		};

		mytask.execute();

	}

	/**
	 * ret value of the last reply; it is only compared with 0.
	 */
	private int errorcode = 0;

	/***
	 * 获取数据列表
	 * 
	 * @return
	 */
	public ArrayList<HashMap<String, Object>> getList() {
		ArrayList<HashMap<String, Object>> list = null;
		try {
			String ids = LmqTools.getHuanZhuIds(mcontext);
			// The keyword is URL-encoded as UTF-8, and area is sent empty.
			String url = LmqTools.NewServerApi + "news?" + "typeid=" + ids
					+ "&area=" + "&page=" + pageIndex + "&pageSize=" + pageSize+"&title="+URLEncoder.encode(String.valueOf(keyword), "UTF-8");
			//获得站内新闻
			System.out.println(url);
			HttpGet httpGet = new HttpGet(url);
			DefaultHttpClient httpclient = LmqTools.getHttpClient();
			httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
					10000);
			HttpResponse response = httpclient.execute(httpGet);
			HttpEntity entity = response.getEntity();
			String str = EntityUtils.toString(entity);
			int status_code = response.getStatusLine().getStatusCode();
			if (status_code != 200) {
				errormes = status_code + "服务器连接失败";
				return null;
			}

			JSONObject jb = new JSONObject(str);
			errorcode = jb.getInt("ret");
			errormes = jb.getString("msg");
			if (errorcode != 0) {
				return null;
			}
			JSONArray array = jb.getJSONArray("data");

			// An empty data array is recognised by its text form "[]"; otherwise the array is
			// turned back into text and parsed again by tranNewsData.
			if (array.toString().equalsIgnoreCase("[]")) {
				errormes = "没有相关数据";
				return null;
			}
			// If tranNewsData fails it returns null without touching errormes, so the toast then
			// shows the server's msg.
			list = tranNewsData(array.toString());
		} catch (Exception e) {
			System.out.println("getgotoschoollist error happened  ");
			e.printStackTrace();
			errormes = "获取数据失败！！";
			return null;
		}
		return list;

	}

	/**
	 * Turns the JSON text of the data array into row maps. Each row also gets type 0, an appid
	 * from LmqTools, and a shareurl of "" when that key is missing or empty. A missing required
	 * field throws inside the loop and drops the whole page as null, not just that row.
	 */
	public ArrayList<HashMap<String, Object>> tranNewsData(String str) {
		ArrayList<HashMap<String, Object>> datas = null;
		if (str.length() == 0)
			return null;
		try {

			JSONArray array = new JSONArray(str);

			if (array == null || array.length() <= 0) {
				return null;
			}
			datas = new ArrayList<HashMap<String, Object>>();
			for (int i = 0; i < array.length(); i++) {
				HashMap<String, Object> data = new HashMap<String, Object>();
				JSONObject jb0 = array.getJSONObject(i);
				data.put("type", 0);
				data.put("id", jb0.getString("id"));
				data.put("title", jb0.getString("title"));
				data.put("catid", jb0.getString("catid"));
				data.put("click", jb0.getString("click"));
				data.put("shorttitle", jb0.getString("shorttitle"));
				data.put("description", jb0.getString("description"));
				data.put("createdon", jb0.getString("createdon"));

				if (jb0.has("shareurl")) {
					if (jb0.getString("shareurl") == null
							|| jb0.getString("shareurl").length() <= 0) {
						data.put("shareurl", "");
					} else {
						data.put("shareurl", jb0.getString("shareurl"));
					}
				} else {
					data.put("shareurl", "");
				}

				data.put("appid", LmqTools.getCurrentAppid(mcontext));
				datas.add(data);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return datas;
	}

	@Override
	public void showProDialog(final String mes) {

		// Each keystroke starts a search, so the earlier search's dialog is closed rather than
		// lost. The dialog is built on the UI thread, so pdialog is set before the task can finish.
		if (pdialog != null) {
			pdialog.cancel();
			pdialog.dismiss();
			pdialog = null;
		}
		runOnUiThread(new Runnable() {
			public void run() {
				pdialog = new ProgressDialog(mcontext);
				// 设置进度条风格，风格为圆形进度条
				pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				// 设置ProgressDialog 标题
				pdialog.setTitle("");
				// 设置ProgressDialog 提示信息
				pdialog.setMessage(mes);
				// 设置ProgressDialog 的进度条是否不明确
				pdialog.setIndeterminate(false);
				// 设置ProgressDialog 是否可以按退回按键取消
				pdialog.setCancelable(true);

				// The cancel listener does nothing, so cancelling with back only closes the
				// dialog; the search keeps running and its onPostExecute still fills the list.
				pdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {

					}
				});

				// 让ProgressDialog显示
				pdialog.show();
			}
		});

	}

}
