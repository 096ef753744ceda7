/*
 * Searches shop goods by keyword and shows the results in a two-column grid with pull-to-refresh.
 * onCreate reads the intent extras, init wires up the search bar, and asyncgetList fetches page 0
 * on an AsyncTask and builds the adapter over newssource. searchList posts the page number and
 * keyword to the server and turns the JSON reply into item maps through tranShopList. Pull-down
 * and pull-up gestures call loadData on a worker thread, which passes its result to _Handler; the
 * handler either replaces or appends to newssource. pageIndex and errormes are shared by every
 * fetch path, and errormes supplies the text of the failure toasts.
 */
package com.zenretec.ksb.shopping;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenretec.adapter.Shopping_ListItemAdapter;
import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;
import com.zenretec.pulltorefresh.PullToRefreshView;
import com.zenretec.tool.LmqTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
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
 * 类说明 商铺搜索
 * 
 */
public class Shopping_Search extends MyActivity implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	private Context mcontext;
	private Button searchbt;
	private ProgressDialog pdialog;
	private EditText keywordedit;
	PullToRefreshView mPullToRefreshView;
	private GridView gv;
	// 价格是否升序
	private boolean ispriceup = true;
	private boolean priceclick = false;

	/**
	 * Set by searchList to the server's error_message or to a local message, and shown in a toast
	 * whenever a fetch yields no items.
	 */
	private String errormes = "";
	private String method = "";
	/**
	 * Copied into every parsed item map by tranShopList under the "typeid" key.
	 */
	private String typeid = "";
	private String examid = "";

	/**
	 * The list the adapter displays: it is replaced on the first load, cleared and refilled on
	 * pull-down, and appended to on load-more.
	 */
	private ArrayList<HashMap<String, Object>> newssource;
	private Shopping_ListItemAdapter sa;
	/**
	 * Page number sent as "page". asyncgetList and pull-down reset it to 0, pull-up increments it,
	 * and it is rolled back when the requested page comes back null.
	 */
	private int pageIndex = 0;
	TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

			// Shows the clear button only while there is text; clearButton is assigned in init
			// before this watcher is attached.
			if (keywordedit.getText().toString() != null
					&& !keywordedit.getText().toString().equals("")) {
				clearButton.setVisibility(View.VISIBLE);
			} else {
				clearButton.setVisibility(View.INVISIBLE);
			}

		}
	};
	private Button clearButton;

	@Override
	public void onCreate() {

		// requestWindowFeature must run before setContentView adds content, or the platform
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shopping_search);
		mcontext = Shopping_Search.this;
		method = getIntent().getStringExtra("method");
		typeid = getIntent().getStringExtra("typeid");
		examid = getIntent().getStringExtra("examid");
		// init must come first because searchList reads keywordedit; the first load uses the
		// intent's keyword, or an empty key if none was passed.
		init();
		asyncgetList();

	}

	public void init() {

		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		searchbt = (Button) findViewById(R.id.searchbt);

		keywordedit = (EditText) findViewById(R.id.keyword);

		clearButton = (Button) findViewById(R.id.searchbar_clearbt);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		gv = (GridView) findViewById(R.id.gridview);
		

		keywordedit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView textView, int i,
					KeyEvent keyEvent) {
				// Both the search and the done key trigger a search; returning false leaves the
				// IME's default handling in place.
				if (i == EditorInfo.IME_ACTION_SEARCH
						|| i == EditorInfo.IME_ACTION_DONE) {
					closeKeyBoard();
					if (keywordedit.getText().toString().length() > 0) {
						asyncgetList();
					} else {
						Toast.makeText(mcontext, "请输入关键字", Toast.LENGTH_SHORT)
								.show();
					}

				}
				return false;
			}
		});

		keywordedit.addTextChangedListener(mTextWatcher);
		clearButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unlike the search button, clearing reloads with an empty key instead of refusing
				// to search.
				keywordedit.setText("");
				clearButton.setVisibility(View.INVISIBLE);
				closeKeyBoard();
				asyncgetList();

			}
		});
		searchbt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(
							keywordedit.getWindowToken(), 0);

					if (keywordedit.getText().toString().length() > 0) {
						asyncgetList();
					} else {
						Toast.makeText(mcontext, "请输入关键字", Toast.LENGTH_SHORT)
								.show();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// Filled in after the text watcher is attached, so a prefilled keyword also makes the
		// clear button visible.
		String k = getIntent().getStringExtra("keyword");
		if (k != null && k.length() > 0)
			keywordedit.setText(k);

	}

	public void closeKeyBoard() {

		try {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(keywordedit.getWindowToken(), 0);

		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	private ArrayList<HashMap<String, Object>> tempsource;

	/**
	 * Sorts newssource in place. Type 1 orders by shopprice, ascending or descending depending on
	 * ispriceup; any other type orders by id descending (ids 3, 7, 5 become 7, 5, 3). Values are
	 * parsed with Double.valueOf, so a non-numeric value throws NumberFormatException.
	 */
	public void SortList(final int type) {
		if (newssource == null || newssource.size() == 0)
			return;
		// tempsource is pointed at the current list whenever it is unset, empty or shorter;
		// asyncgetList then shows tempsource instead of fresh results whenever it is non-empty.
		if (tempsource == null || tempsource.size() == 0
				|| tempsource.size() < newssource.size()) {
			tempsource = newssource;
		}

		Collections.sort(newssource,
				new Comparator<HashMap<String, Object>>() {

					@Override
					public int compare(HashMap<String, Object> object1,
							HashMap<String, Object> object2) {
						if (type == 1) {
							return ispriceup ? Double.valueOf(
									object1.get("shopprice").toString())
									.compareTo(Double.valueOf(object2.get(
											"shopprice").toString()))
									: Double.valueOf(
											object2.get("shopprice").toString())
											.compareTo(Double.valueOf(object1
													.get("shopprice")
													.toString()));
						} else {
							return Double
									.valueOf(object2.get("id").toString())
									.compareTo(
											Double.valueOf(object1.get("id")
													.toString()));
						}
					}
				});

		// Assumes sa exists, which holds once setPullrefresh_Grid has run for a non-empty result.
		sa.notifyDataSetChanged();
	}

	public void asyncgetList() {
		// Every call restarts from the first page, so earlier load-more pages are dropped.
		pageIndex = 0;
		AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>> mytask = new AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>>() {
			@Override
			protected void onPostExecute(
					ArrayList<HashMap<String, Object>> result) {
				// The dialog is torn down before the result is handled, whether or not items
				// arrived.
				if (pdialog != null) {
					pdialog.cancel();
					pdialog.dismiss();
					pdialog = null;
				}
				if (result != null && result.size() > 0) {
					newssource = result;
					// A non-empty tempsource wins over the fresh result, so after a sort the grid
					// keeps showing that list.
					if (tempsource != null && tempsource.size() > 0)
						newssource = tempsource;
					setPullrefresh_Grid();
				} else {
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
				// Runs off the UI thread; searchList reads the keyword text from here.
				return searchList();
			}
		};
		mytask.execute();
	}

	public void setPullrefresh_Grid() {
		try {
			// A new adapter is built on every successful asyncgetList. The refresh listeners are
			// registered below, so pull gestures only start working after the first non-empty
			// load.
			sa = new Shopping_ListItemAdapter(mcontext, newssource);
			gv.setAdapter(sa);
			gv.setNumColumns(2);//设置每行列数  
			gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {

					Intent it = new Intent(mcontext,
							Shopping_List_ItemInfo.class);
					// arg3 is the row id and is used as the index into newssource; the item's
					// whole map is passed to the detail screen as "info".
					it.putExtra("info", newssource.get((int) arg3));
					startActivity(it);
				}
				
				public void setListViewHeightBasedOnChildren(ListView listView) {   
				    // 获取ListView对应的Adapter   
				    ListAdapter listAdapter = listView.getAdapter();   
				    if (listAdapter == null) {   
				        return;   
				    }   
				  
				    int totalHeight = 0;   
				    for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目   
				        View listItem = listAdapter.getView(i, null, listView);   
				        listItem.measure(0, 0); // 计算子项View 的宽高   
				        totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度   
				    }   
				  
				    ViewGroup.LayoutParams params = listView.getLayoutParams();   
				    params.height = totalHeight  
				            + (listView.getDividerHeight() * (listAdapter.getCount() - 1));   
				    listView.setLayoutParams(params);   
				}
			});
			mPullToRefreshView.setOnHeaderRefreshListener(this);
			mPullToRefreshView.setOnFooterRefreshListener(this);
			// 设置更新时间
			mPullToRefreshView.setLastUpdated(new Date().toLocaleString());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	final Handler handler = new Handler();

	/**
	 * Appends the results for the current pageIndex without changing it. The worker thread only
	 * posts a runnable, so both the fetch and the list update run on the thread that created
	 * handler.
	 */
	public void loadMore() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						ArrayList<HashMap<String, Object>> datas = searchList();
						if (datas != null && datas.size() > 0) {
							newssource.addAll(datas);
						} else {
							Toast.makeText(mcontext, errormes, Toast.LENGTH_LONG)
									.show();
						}
						sa.notifyDataSetChanged();
					}
				});
			}
		}).start();
	}

	private int errorcode = 0;

	/**
	 * Message codes that tell _Handler whether to replace or append the list.
	 */
	private static final int REFRESH_DATA_FINISH = 11;
	private static final int LOAD_DATA_FINISH = 10;

	/**
	 * Receives loadData results on the UI thread. Both branches skip the list update when sa is
	 * null, meaning no successful initial load has happened, but they still end the refresh
	 * animations.
	 */
	final Handler _Handler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {

			case LOAD_DATA_FINISH:
				// 加载一页记录完毕
				if (sa != null) {
					ArrayList<HashMap<String, Object>> datas = (ArrayList<HashMap<String, Object>>) msg.obj;
					if (datas != null && datas.size() > 0) {
						newssource.addAll(datas);
						sa.notifyDataSetChanged();
					} else {
						Toast.makeText(mcontext, errormes, Toast.LENGTH_SHORT)
								.show();
					}
				}
				//完成分页加载
				mPullToRefreshView.onFooterRefreshComplete();
				// 完成刷新
				mPullToRefreshView.onHeaderRefreshComplete("更新于:"
						+ new java.util.Date().toLocaleString());

				break;
			case REFRESH_DATA_FINISH:
				// 下拉刷新完毕
				if (sa != null) {
					ArrayList<HashMap<String, Object>> datas = (ArrayList<HashMap<String, Object>>) msg.obj;
					if (datas != null && datas.size() > 0) {
						// Clearing and refilling keeps the same list object the adapter holds, so
						// notifyDataSetChanged is enough to redraw.
						newssource.clear();
						newssource.addAll(datas);
						sa.notifyDataSetChanged();
						Toast.makeText(mcontext, "刷新成功", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(mcontext, errormes, Toast.LENGTH_SHORT)
								.show();
					}
				}
				// 完成刷新
				mPullToRefreshView.onHeaderRefreshComplete("更新于:"
						+ new java.util.Date().toLocaleString());
				break;
			}

		}

	};

	/**
	 * pType 0 is pull-down (first page, replace) and 1 is pull-up (next page, append); any other
	 * value fetches nothing and sends no message, leaving the refresh view spinning.
	 */
	public void loadData(final int pType) {
		new Thread() {
			ArrayList<HashMap<String, Object>> _List = null;

			public void run() {
				switch (pType) {
				// 下拉刷新
				case 0:
					pageIndex = 0;
					_List = searchList();

					break;
				// 上拉加载
				case 1:
					pageIndex++;// 页码
					_List = new ArrayList<HashMap<String, Object>>();
					_List = searchList();
					// Undoing the increment makes the next pull-up ask for the same page again.
					// For example, if page 2 fails, pageIndex returns to 1 and the next attempt
					// requests 2.
					if (_List == null) pageIndex--;

					break;
				}
					// 下拉刷新
					if (pType == 0) {
						Message _Msg = _Handler.obtainMessage(
								REFRESH_DATA_FINISH, _List);
						_Handler.sendMessage(_Msg);
							
					} else if (pType == 1) {
						//加载完毕发送通知并将数据返回
						Message _Msg = _Handler.obtainMessage(
									LOAD_DATA_FINISH, _List);
						_Handler.sendMessage(_Msg);
					}
			}
		}.start();
	}

	/**
	 * Sends a UTF-8 form POST with page and key. It returns null, with errormes set, for a non-200
	 * status, a non-zero error_code, an empty data array, or any exception such as a network or
	 * JSON failure.
	 */
	public ArrayList<HashMap<String, Object>> searchList() {

		String url = LmqTools.BaseServerExamUrl + "Search?";
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("page", pageIndex + ""));
			params.add(new BasicNameValuePair("key", keywordedit.getText()
					.toString()));
			HttpPost post = new HttpPost(url);
			post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			DefaultHttpClient cilent = LmqTools.getHttpClient();
			HttpResponse responst = cilent.execute(post);
			HttpEntity entity = responst.getEntity();
			String str = EntityUtils.toString(entity);
			int status = responst.getStatusLine().getStatusCode();
			System.out.println(status + "   " + str);

			if (status == 200) {
				JSONObject jb = new JSONObject(str);
				JSONArray jArray = new JSONArray();
				int error = jb.getInt("error_code");
				// errormes takes the server's message before error_code is checked, so a failure
				// toast shows the server's own text.
				errormes = jb.getString("error_message");
				if (error == 0) {
					jArray = jb.getJSONArray("data");
					// An empty data array is treated as "no results" rather than as an empty list.
					if (jArray.toString().equalsIgnoreCase("[]")) {
						errormes = "没有相关数据";
						return null;
					}
					ArrayList<HashMap<String, Object>> shoplist = tranShopList(
							jArray.toString(), "" + typeid);
					return shoplist;

				} else {
					return null;
				}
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

	/**
	 * Converts a JSON array string into item maps with id stored as an Integer and the other
	 * fields as strings, tagging each map with mtypeid. An empty array yields null. A
	 * JSONException partway through still returns the items parsed before the failing one.
	 */
	public static ArrayList<HashMap<String, Object>> tranShopList(String str,
			String mtypeid) {
		ArrayList<HashMap<String, Object>> childs = new ArrayList<HashMap<String, Object>>();
		try {
			JSONArray jArr = new JSONArray(str);
			if (jArr.length() > 0) {
				for (int i = 0; i < jArr.length(); i++) {
					HashMap<String, Object> app = new HashMap<String, Object>();
					JSONObject jObj = jArr.getJSONObject(i);
					app.put("id", jObj.getInt("id"));
					app.put("name", jObj.getString("name"));
					app.put("price", jObj.getString("price"));
					app.put("shopprice", jObj.getString("shopprice"));
					app.put("image", jObj.getString("image"));
					app.put("goodstype", jObj.getString("goodstype"));
					app.put("typeid", mtypeid);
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

	/**
	 * Builds the dialog on the UI thread, so pdialog is set before the task can finish.
	 */
	@Override
	public void showProDialog(final String mes) {
		runOnUiThread(new Runnable() {
			public void run() {
				pdialog = new ProgressDialog(mcontext);
				pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pdialog.setTitle("");
				pdialog.setMessage(mes);
				pdialog.setIndeterminate(false);
				// The cancel listener does nothing, so cancelling only hides the dialog; the
				// running task still finishes and updates the grid.
				pdialog.setCancelable(true);
				pdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {

					}
				});
				pdialog.show();
			}
		});
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		 // Pull-down always refetches page 0 and replaces the grid contents.
		 loadData(0);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		
		// Pull-up requests the next page and appends it to the grid.
		loadData(1);
	}

}
