/*
 * Shows two lists of saved items. One is news kept in the local DataBase helper and read one page
 * at a time. The other is shopping items fetched from the server's "userfav" endpoint using a
 * session cookie. The two header tabs call setTitle, which flips isnewsshoucang and goes through
 * setData to load or rebuild the matching list; onResume reloads the active tab through
 * refreshData. Background AsyncTasks and threads fetch rows and hand them back on the UI thread,
 * either in onPostExecute or through _Handler messages. The shared fields source, source_shopping,
 * pageIndex, errormes and pdialog carry state between these steps. Deletion marks rows through
 * each row map's "isselected" flag, and deleteSelectedData or deleteData then removes them locally
 * or through server requests.
 */
package com.zenretec.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenretec.adapter.NewsHistoryListAdapter_Delete;
import com.zenretec.adapter.ShoppingShoucang_ListAdapter_Delete;
import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;
import com.zenretec.ksb.shopping.Shopping_List_ItemInfo;
import com.zenretec.news.AllNewsContent;
import com.zenretec.tool.DataBase;
import com.zenretec.tool.LikeNeteasePull2RefreshListView_Delete;
import com.zenretec.tool.LikeNeteasePull2RefreshListView_Delete.OnLoadMoreListener;
import com.zenretec.tool.LikeNeteasePull2RefreshListView_Delete.OnRefreshListener;
import com.zenretec.tool.LmqTools;
import com.zenretec.tool.huadongdelete.ActionSheet;
import com.zenretec.tool.huadongdelete.ActionSheet.OnActionSheetSelected;
import com.zenretec.tool.huadongdelete.ListViewonSingleTapUpListenner;
import com.zenretec.tool.huadongdelete.OnDeleteListioner;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the swipe-delete list callbacks, the action sheet selection callback and dialog
 * cancellation, so the list views and the sheet report their events back to this activity.
 */
public class NewsShoucang extends MyActivity implements

		OnDeleteListioner, ListViewonSingleTapUpListenner,

		OnActionSheetSelected,DialogInterface.OnCancelListener{

	private Context mcontext;


	private Button backbt, menubt;

	private TextView shoucang_news, shoucang_shopping;

	/**
	 * lv shows the news rows and lv2 the shopping rows; refreshData and setData keep only the list
	 * of the active tab visible.
	 */
	private LikeNeteasePull2RefreshListView_Delete lv, lv2;// listview部件
	private NewsHistoryListAdapter_Delete sa; 
	private ShoppingShoucang_ListAdapter_Delete shoppingsa;

	/**
	 * Each row is a map keyed by field name, and its "isselected" entry is 0 or 1. Shopping rows
	 * built by getListSS carry id, name, price, shopprice, goodstype, image and isselected.
	 */
	private ArrayList<HashMap<String, Object>> source,

	source_shopping;

	private NewsShoucangListReceiver myreceiver;

	private LinearLayout funclinear;

	/**
	 * Last error text written by the background methods and shown later in toasts; when it is
	 * empty, the UI falls back to its own default message.
	 */
	private String errormes = "";

	/**
	 * One spinner shared by every task; each onPostExecute cancels it and sets the field back to
	 * null.
	 */
	private ProgressDialog pdialog;

	/**
	 * The shown code only ever sets this false, at start and in setTitle; it decides whether
	 * funclinear is shown when a list is rebuilt.
	 */
	private boolean isEdit = false;

	private int pageSize = 20;

	/**
	 * 1-based page number passed to queryNLLimitData together with pageSize; loadData resets it or
	 * advances it before reading.
	 */
	private int pageIndex = 1;

	/**
	 * True while the news tab is active, false while the shopping tab is active; most methods
	 * branch on it.
	 */
	private boolean isnewsshoucang = true;

	/**
	 * Makes only the first asyncgetList show a spinner, so later reloads (onResume, broadcasts,
	 * deletes) run without one.
	 */
	private boolean hasload = false;

	private int errorcode = 0;

	/**
	 * Created on the UI thread, so runnables posted to it by loadMore run on that thread.
	 */
	Handler handler = new Handler();
	// 两个常量：下拉刷新、加载完毕
	private static final int REFRESH_DATA_FINISH = 11;
	private static final int LOAD_DATA_FINISH = 10;

	// 读取数据完毕
	final Handler _Handler = new Handler() {
		@Override
		public void handleMessage(Message mMessage) {
			switch (mMessage.what) {
			// Load-more appends the new page. A null or empty page toasts errormes or "no more
			// data". The footer is completed in every case so the list stops waiting.
			case LOAD_DATA_FINISH:
				if (sa != null) {
					ArrayList<HashMap<String, Object>> datas = (ArrayList<HashMap<String, Object>>) mMessage.obj;
					if (datas != null && datas.size() > 0) {
						source.addAll(datas);
						sa.notifyDataSetChanged();
					} else {
						Toast
								.makeText(NewsShoucang.this,
										errormes.length() == 0 ? "没有更多数据！"
												: errormes, Toast.LENGTH_SHORT)
								.show();
					}
				}
				if (lv != null) {
					lv.onLoadMoreComplete();
				}
				break;
			// Refresh replaces the rows. An empty result still clears source, so rows from before
			// the refresh are not left on screen.
			case REFRESH_DATA_FINISH:

				if (sa != null) {
					ArrayList<HashMap<String, Object>> datas = (ArrayList<HashMap<String, Object>>) mMessage.obj;
					if (datas != null && datas.size() > 0) {
						source.clear();
						source.addAll(datas);
						sa.notifyDataSetChanged();
					} else {
						source.clear();
						sa.notifyDataSetChanged();
						Toast.makeText(NewsShoucang.this,
								errormes.length() == 0 ? "没有数据！" : errormes,
								Toast.LENGTH_SHORT).show();
					}
				}
				if (lv != null) {
					lv.onRefreshComplete();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		if (LmqTools.getSessionToken(mcontext).length() > 0) {
			shoucang_shopping.setVisibility(View.VISIBLE);
		} else {
			shoucang_shopping.setVisibility(View.GONE);
		}
		refreshData();
	}

	@Override
	public void onDestroy() {
		this.unregisterReceiver(myreceiver);
		super.onDestroy();

	}

	@Override
	public void onCreate() {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.newsshoucanglist);
		mcontext = this;
		init();
	}

	/**
	 * Wires the back, delete and tab buttons, hides the edit controls, registers the broadcast
	 * receiver and looks up both list views; no data is loaded here.
	 */
	public void init() {

		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		shoucang_news = (TextView) findViewById(R.id.shoucang_news);
		shoucang_shopping = (TextView) findViewById(R.id.shoucang_shopping);
		funclinear = (LinearLayout) findViewById(R.id.funclinear);
		funclinear.setVisibility(View.GONE);
		Button edit = (Button) findViewById(R.id.edit);
		edit.setVisibility(View.GONE);
		Button deleteselected = (Button) findViewById(R.id.deleteselected);
		deleteselected.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteSelectedData();

			}
		});
		shoucang_news.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setTitle(0);

			}
		});
		if (LmqTools.getSessionToken(mcontext).length() > 0) {
			shoucang_shopping.setVisibility(View.VISIBLE);
		} else {
			shoucang_shopping.setVisibility(View.GONE);
		}
		shoucang_shopping.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setTitle(1);

			}
		});

		// 清理按钮
		Button clearall = (Button) findViewById(R.id.clearall);
		// Clearing asks for confirmation first; deleteData then clears whichever tab is active.
		clearall.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Dialog d = new AlertDialog.Builder(NewsShoucang.this).setTitle(

				"您确定要清空所有的收藏吗？").setPositiveButton("确定",

				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						deleteData();

					}

				}).setNegativeButton("取消",

				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						dialog.cancel();
						dialog.dismiss();

					}

				}).create();
				d.show();

			}
		});

		// Broadcasts with this action reach NewsShoucangListReceiver, which reloads the news list
		// when shoucangtype is 1.
		myreceiver = new NewsShoucangListReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zenretec.newsshoucanglistreceiver");
		this.registerReceiver(myreceiver, filter);

		lv = (LikeNeteasePull2RefreshListView_Delete) findViewById(R.id.lv);
		lv2 = (LikeNeteasePull2RefreshListView_Delete) findViewById(R.id.list);
		pageIndex = 1;
		// initListView builds a new adapter over the loaded rows once data arrives.
		sa = new NewsHistoryListAdapter_Delete(this, source);
	}

	/**
	 * Reloads the first news page in the background. A non-empty result replaces source and
	 * rebuilds lv. A null or empty result (getList returns null on any exception) sets source to
	 * null and hides lv.
	 */
	public void asyncgetList() {
		pageIndex = 1; // a reload starts again at the first page
		AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>> mytask = new AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>>() {

			protected void onPostExecute(
					ArrayList<HashMap<String, Object>> result) {
				if (pdialog != null) {
					pdialog.cancel();
					pdialog.dismiss();
					pdialog = null;
				}
				if (result != null && result.size() > 0) {
					source = result;
					lv.setVisibility(View.VISIBLE);
					if (isEdit) {
						funclinear.setVisibility(View.VISIBLE);
					}
					initListView();
				} else {
					// source becomes null, so later readers such as setData test for null before
					// using it.
					source = null;
					lv.setAdapter(null);
					lv.setVisibility(View.GONE);
					funclinear.setVisibility(View.GONE);
					Toast.makeText(NewsShoucang.this, "没有数据！",
							Toast.LENGTH_SHORT).show();
				}
			}

			// onPreExecute runs on the UI thread; the hasload check limits the spinner to the
			// first load.
			protected void onPreExecute() {
				if (!hasload) {
					showProDialog("");
					hasload = true;
				}
			}

			protected ArrayList<HashMap<String, Object>> doInBackground(
					Void... params) {

				return getList();
			}
		};
		mytask.execute();
	}

	/**
	 * Loads the shopping favourites. Before calling getListS it makes sure a cookie exists: when
	 * isCookId is false, it requests a session and saves "ksb=ksbid=" plus that session under
	 * "appcookie". With no session it returns null and the empty branch runs.
	 */
	public void asyncgetListS() {
		AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>> mytask = new AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>>() {

			protected void onPostExecute(
					ArrayList<HashMap<String, Object>> result) {
				if (pdialog != null) {
					pdialog.cancel();
					pdialog.dismiss();
					pdialog = null;
				}
				if (result != null && result.size() > 0) {
					source_shopping = result;
					if (isEdit) {
						funclinear.setVisibility(View.VISIBLE);
					}
					// The result is drawn into lv2 only while the shopping tab is active;
					// otherwise the news list is rebuilt instead.
					if (isnewsshoucang) {
						initListView();
					} else {
						setListView();
					}

				} else {
					// The empty branch hides both lists and toasts errormes, which getListSS may
					// have set from the server's error_message.
					source_shopping = null;
					lv.setVisibility(View.GONE);
					lv2.setVisibility(View.GONE);
					lv2.setAdapter(null);
					funclinear.setVisibility(View.GONE);
					Toast.makeText(NewsShoucang.this,
							errormes.length() == 0 ? "没有数据！" : errormes,
							Toast.LENGTH_SHORT).show();

				}
			}

			protected void onPreExecute() {
				showProDialog("正在获取数据请稍后...");
			}

			protected ArrayList<HashMap<String, Object>> doInBackground(
					Void... params) {
				if (LmqTools.isCookId(NewsShoucang.this)) {

					return getListSS();

				} else {
					String session = LmqTools
							.getCookie_Request(NewsShoucang.this);

					if (session != null && session.length() > 0) {

						LmqTools.saveCookiePreference(NewsShoucang.this,
								"appcookie", "ksb=ksbid=" + session);
						return getListSS();
					} else {
						return null;
					}
				}
			}
		};
		mytask.execute();
	}

	@Override
	public void showProDialog(final String mes) {

		// The dialog is built and shown on the UI thread, so pdialog is set before the task can
		// finish.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				pdialog = new ProgressDialog(NewsShoucang.this);
				pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pdialog.setTitle("");
				pdialog.setMessage(mes);
				pdialog.setIndeterminate(false);
				pdialog.setCancelable(true);
				pdialog.show();
			}
		});
	}

	/**
	 * Opens the database, reads one page of news rows for the current pageSize and pageIndex, and
	 * closes it. On any exception it sets errormes and returns null.
	 */
	public ArrayList<HashMap<String, Object>> getList() {
		ArrayList<HashMap<String, Object>> list;
		try {
			DataBase db = new DataBase(this);
			db.open();
			list = db.queryNLLimitData(pageSize, pageIndex);
			db.close();
		} catch (Exception e) {
			System.out.println("getgotoschoollist error happened  ");
			e.printStackTrace();
			errormes = "获取数据失败！！";
			list = null;
		}
		return list;
	}

	/**
	 * Same pattern as getList, but reads every row through queryAlldataSS instead of a single
	 * page.
	 */
	public ArrayList<HashMap<String, Object>> getListS() {
		ArrayList<HashMap<String, Object>> list;
		try {
			DataBase db = new DataBase(this);
			db.open();
			list = db.queryAlldataSS();

			db.close();
		} catch (Exception e) {
			System.out.println("getgotoschoollist error happened  ");
			e.printStackTrace();
			errormes = "获取数据失败！！";
			list = null;
		}
		return list;
	}

	/**
	 * Posts to the "userfav" endpoint with the stored cookie and expects JSON holding error_code,
	 * error_message and data. It returns null when the status is not 200, when error_code is
	 * nonzero, when data is "[]", or on any exception. Otherwise it returns one map per array
	 * element.
	 */
	public ArrayList<HashMap<String, Object>> getListSS() {

		ArrayList<HashMap<String, Object>> shoplist = new ArrayList<HashMap<String, Object>>();
		JSONObject jb;

		String url = LmqTools.BaseServerExamUrl + "userfav";
		try {

			HttpPost post = new HttpPost(url);
			post.addHeader("Cookie",

			LmqTools.getCookiePreference(this));
			DefaultHttpClient cilent = LmqTools.getHttpClient();
			HttpResponse responst = cilent.execute(post);
			HttpEntity entity = responst.getEntity();
			String str = EntityUtils.toString(entity);

			int status = responst.getStatusLine().getStatusCode();
			System.out.println(status + "   " + str);

			if (status == 200) {
				jb = new JSONObject(str);
				JSONArray jArray = new JSONArray();
				int error = jb.getInt("error_code");
				// errormes takes the server's message even on success, so a later empty-list toast
				// may show that text.
				errormes = jb.getString("error_message");
				if (error == 0) {
					String datas = jb.getString("data");
					// data is compared as text before it is parsed as an array. An empty array
					// gives null rather than an empty list, and callers treat both as "no data".
					if (datas.equalsIgnoreCase("[]")) { // 没有数据的情况
						errormes = "没有相关数据";
						shoplist = null;
					} else { // 成功的情况

						jArray = jb.getJSONArray("data");
						if (jArray.length() > 0) {
							for (int i = 0; i < jArray.length(); i++) {
								HashMap<String, Object> app = new HashMap<String, Object>();
								jb = jArray.getJSONObject(i);
								app.put("id", jb.getString("id"));
								app.put("name", jb.getString("name"));
								app.put("price", jb.getString("price"));
								app.put("shopprice", jb.getString("shopprice"));
								app.put("goodstype", jb.getString("goodstype"));
								app.put("image", jb.getString("image"));
								// Every row starts unselected, so onItemClick and the action sheet
								// toggle the flag between 0 and 1.
								app.put("isselected", 0);
								shoplist.add(app);
							}
						}
					}
				} else { // 异常情况
					shoplist = null;
				}
			} else { // 请求失败
				errormes = "服务器请求失败";
				shoplist = null;
			}
		} catch (Exception e) {

			e.printStackTrace();
			errormes = "数据处理异常";
			shoplist = null;
		}
		return shoplist;
	}

	/**
	 * The new thread only posts to handler, so getList runs inside the posted runnable on the
	 * handler's thread. The rows it reads for the current pageIndex are appended to source, and
	 * the adapter is told to redraw either way.
	 */
	public void loadMore() {
		new Thread(new Runnable() {
			public void run() {

				handler.post(new Runnable() {
					public void run() {
						ArrayList<HashMap<String, Object>> datas = getList();
						if (datas != null && datas.size() > 0) {
							source.addAll(datas);
						} else {
							Toast.makeText(NewsShoucang.this, errormes,
									Toast.LENGTH_LONG).show();
						}
						sa.notifyDataSetChanged();
					}

				});
			}
		}).start();
	}

	/**
	 * Builds a new adapter over the current source each time and configures lv. Pull-to-refresh
	 * calls loadData(0).
	 */
	private void initListView() {

		if (lv != null) {
			if (isEdit) {
				funclinear.setVisibility(View.VISIBLE);
			} else {
				funclinear.setVisibility(View.GONE);
			}
			sa = new NewsHistoryListAdapter_Delete(this, source);
			lv.setDivider(mcontext.getResources().getDrawable(
					R.drawable.login_sp));

			lv.setDividerHeight(1);
			lv.setCacheColorHint(0);

			lv.setAdapter(sa);
			lv.setDeleteListioner(NewsShoucang.this);
			lv.setSingleTapUpListenner(this);
			sa.setOnDeleteListioner(this);
			// These calls leave refresh enabled and load-more disabled until the size check below
			// decides.
			lv.setCanRefresh(false);
			lv.setCanLoadMore(false);

			lv.setCanRefresh(true);

			lv.setAutoLoadMore(true);
			lv.setMoveToFirstItemAfterRefresh(true);
			lv.setDoRefreshOnUIChanged(false);
			// listView刷新监听器
			lv.setOnRefreshListener(new OnRefreshListener() {
				public void onRefresh() {

					loadData(0); // 下拉刷新数据
				}

			});
			// Load-more is turned on only when at least 20 rows are present, one full pageSize.
			// For example, 20 rows enable it, while 19 rows mean the first page was not full and
			// no next page is expected.
			if (source.size() > 19) {
				lv.setCanLoadMore(true);
				lv.setOnLoadListener(new OnLoadMoreListener() {

					public void onLoadMore() {
						loadData(1);
					}
				});
			}

			// Opens the article view with the whole source list as an extra and the clicked row's
			// id as the starting index.
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent(NewsShoucang.this,
							AllNewsContent.class);

					intent.putExtra("isshoucang", true);
					intent.putExtra("source", source);
					intent.putExtra("index", (int) id);
					startActivity(intent);
				}

			});

		}
	}

	/**
	 * Toggles the tapped row's "isselected" flag on the active tab and redraws that tab's adapter;
	 * for example, a stored 0 becomes 1 and a 1 becomes 0.
	 */
	public void onItemClick(int position) {

		if (isnewsshoucang) {
			int isselected = Integer.valueOf(source.get(position)
					.get("isselected").toString());
			source.get(position).put("isselected", isselected == 0 ? 1 : 0);
			sa.notifyDataSetChanged();

		} else {
			int isselected = Integer.valueOf(source_shopping.get(position)
					.get("isselected").toString());
			source_shopping.get(position)
					.put("isselected", isselected == 0 ? 1 : 0);

			shoppingsa.notifyDataSetChanged();
		}

	}

	// 获取数据
	public void loadData(final int pType) {
		new Thread() {
			@Override
			public void run() {
				ArrayList<HashMap<String, Object>> _List = null;
				switch (pType) {
				case 0:
					pageIndex = 1;
					_List = getList();
					break;
				case 1:
					pageIndex += 1;
					_List = new ArrayList<HashMap<String, Object>>();
					_List = getList();
					break;
				}
				if (pType == 0) {
					Message _Msg = _Handler.obtainMessage(REFRESH_DATA_FINISH,
							_List);
					_Handler.sendMessage(_Msg);

				}
				// 如果是上拉加载
				else if (pType == 1) {
					Message _Msg = _Handler.obtainMessage(LOAD_DATA_FINISH,
							_List);
					_Handler.sendMessage(_Msg);
				}
			}
		}.start();
	}

	/**
	 * On the news tab, every row with a nonzero flag is deleted by id from both tables (deleteNL
	 * and deleteNC) on the calling thread, and the list is then reloaded. The shopping tab hands
	 * off to asyncDeleteShouCang(false).
	 */
	public void deleteSelectedData() {
		boolean isselected;
		String id = "";
		if (isnewsshoucang) {
			DataBase db = new DataBase(this);
			db.open();
			for (int i = 0; i < source.size(); i++) {
				isselected = Integer.valueOf(

				source.get(i).get("isselected").toString()).intValue() == 0 ? false
						: true;
				if (isselected) {
					id = source.get(i).get("id").toString();
					db.deleteNL(id);
					db.deleteNC(id);
				}
			}
			db.close();
			asyncgetList();
		} else {
			asyncDeleteShouCang(false);
		}
	}

	// 删除收藏信息
	public void asyncDeleteShouCang(final boolean isall) {
		AsyncTask<Void, Void, Boolean> mytask = new AsyncTask<Void, Void, Boolean>() {

			protected void onPostExecute(Boolean result) {
				if (pdialog != null) {
					pdialog.cancel();
					pdialog.dismiss();
					pdialog = null;
				}
				if (result) {
					asyncgetListS();
					Toast.makeText(mcontext, "取消收藏成功！", Toast.LENGTH_SHORT)
							.show();

				} else {
					Toast.makeText(mcontext, "取消收藏失败！", Toast.LENGTH_SHORT)
							.show();
				}

			}

			protected void onPreExecute() {
				showProDialog("请稍后...");
			}

			protected Boolean doInBackground(Void... params) {
				boolean b;
				// This branch is empty, so a new session is requested only when isCookId reports
				// no cookie.
				if (LmqTools.isCookId(mcontext)) {

				} else {
					String session = LmqTools.getCookie_Request(mcontext);

					if (session != null && session.length() > 0) {

						LmqTools.saveCookiePreference(mcontext, "appcookie",
								"ksb=ksbid=" + session);
					}
				}

				// The result is the AND of all calls, so one failed request gives false. If no row
				// qualifies, it stays true.
				boolean result = true;
				for (int i = 0; i < source_shopping.size(); i++) {
					boolean isselected = Integer.valueOf(

					source_shopping.get(i).get("isselected").toString())

					.intValue() == 0 ? false : true;
					if (isall) {
						String id = source_shopping.get(i).get("id").toString();
						b = addShouCang(

						id,
								source_shopping.get(i).get("goodstype")
										.toString());
						result = result && b;
					} else {
						if (isselected) {
							String id = source_shopping.get(i).get("id").toString();
							b = addShouCang(

							id,
									source_shopping.get(i).get("goodstype")
											.toString());
							result = result && b;
						}
					}
				}
				return result;
			}
		};
		mytask.execute();
	}

	/**
	 * On the news tab, it deletes everything from both tables and reports success only when both
	 * counts are above zero. For example, if one table was already empty its count is 0, so a
	 * failure toast appears and no reload happens. Exceptions are printed and swallowed.
	 */
	public void deleteData() {
		try {
			if (isnewsshoucang) {
				DataBase db = new DataBase(this);
				db.open();
				long result = db.deleteNLAll();

				long result2 = db.deleteNCAll();

				db.close();

				if (result > 0 && result2 > 0) {
					Toast.makeText(this, "清除成功！", Toast.LENGTH_SHORT).show();
					asyncgetList();
				} else {
					Toast.makeText(this, "清除失败！", Toast.LENGTH_SHORT).show();
				}
			} else {
				asyncDeleteShouCang(true);
			}
		} catch (Exception e) {
			System.out.println("getgotoschoollist error happened  ");
			e.printStackTrace();
		}
	}

	/**
	 * Always reloads the active tab, unlike setData, which reuses rows already in memory.
	 */
	public void refreshData() {

		if (isnewsshoucang) {
			lv.setVisibility(View.VISIBLE);
			lv2.setVisibility(View.GONE);
			asyncgetList();
		} else {
			lv.setVisibility(View.GONE);
			lv2.setVisibility(View.VISIBLE);
			asyncgetListS();
		}

	}

	@Override
	public void onBack() {
	}

	/**
	 * Shows the active tab's list, reusing cached rows when there are any and fetching only when
	 * the cache is null or empty.
	 */
	public void setData() { // 设置list的显示隐藏状态的方法

		if (isnewsshoucang) {
			lv.setVisibility(View.VISIBLE);
			lv2.setVisibility(View.GONE);
			if (source == null || source.size() == 0) {
				asyncgetList();
			} else {
				initListView();
			}
		} else {
			lv.setVisibility(View.GONE);
			lv2.setVisibility(View.VISIBLE);
			if (source_shopping == null || source_shopping.size() == 0) {
				asyncgetListS();
			} else {
				setListView();
			}
		}
	}

	/**
	 * With no rows, shoppingsa becomes null and lv2 is hidden; otherwise a new adapter is bound
	 * with refresh and load-more turned off.
	 */
	public void setListView() { // 设置购物收藏list状态的方法

		if (source_shopping == null || source_shopping.size() == 0) {

			shoppingsa = null;
			lv2.setVisibility(View.GONE);
		} else {

			if (isEdit) {

				funclinear.setVisibility(View.VISIBLE);
			} else {
				funclinear.setVisibility(View.GONE);
			}

			lv2.setVisibility(View.VISIBLE);
			shoppingsa = new ShoppingShoucang_ListAdapter_Delete(this,
					source_shopping, this);
			lv2.setDivider(getResources().getDrawable(R.drawable.line2));
			lv2.setDividerHeight(1);

			lv2.setAdapter(shoppingsa);
			lv2.setDeleteListioner(NewsShoucang.this);
			lv2.setSingleTapUpListenner(this);
			shoppingsa.setOnDeleteListioner(this);
			lv2.setCanRefresh(false);
			lv2.setCanLoadMore(false);
			lv2.setMoveToFirstItemAfterRefresh(true);
			lv2.setDoRefreshOnUIChanged(false);

			// Opens the detail screen for the clicked row. The cast selects the Serializable
			// overload of putExtra, which HashMap satisfies. Any exception, such as an
			// out-of-range index, is caught and printed.
			lv2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					try {

						Intent it = new Intent(NewsShoucang.this,
								Shopping_List_ItemInfo.class);
						it.putExtra("info", (Serializable) source_shopping
								.get((int) id));
						startActivity(it);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

			});

		}

	}

	/**
	 * Opens the detail screen for the shopping row at index; openShopping below does the same.
	 */
	public void openItem(int index) {
		Intent it = new Intent(this, Shopping_List_ItemInfo.class);
		it.putExtra("info", source_shopping.get(index));
		startActivity(it);
	}

	public void openShopping(int index) {

		Intent it = new Intent(this, Shopping_List_ItemInfo.class);
		it.putExtra("info", source_shopping.get(index));
		startActivity(it);
	}

	@Override
	public void setTitle(int index) {
		try {
			switch (index) {
			case 0:
				shoucang_news
						.setBackgroundResource(R.drawable.ksrc_title_left_pressed);
				shoucang_shopping.setBackgroundResource(0);
				shoucang_news.setTextColor(Color.parseColor("#ffffff"));
				shoucang_shopping.setTextColor(Color.parseColor("#000000"));
				isnewsshoucang = true;
				break;
			case 1:
				shoucang_news.setBackgroundResource(0);
				shoucang_shopping
						.setBackgroundResource(R.drawable.ksrc_title_right_pressed);
				shoucang_news.setTextColor(Color.parseColor("#000000"));
				shoucang_shopping.setTextColor(Color.parseColor("#ffffff"));
				isnewsshoucang = false;
				break;
			}

			// Every tab switch leaves edit mode and hides the function bar.
			isEdit = false;
			funclinear.setVisibility(View.GONE);

			setData();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reads the shoucangtype extra, defaulting to 0. Only type 1 reloads the news list; every
	 * other value is ignored.
	 */
	public class NewsShoucangListReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				int datatype = intent.getIntExtra("shoucangtype", 0);
				System.out.println("收藏shoucangtype:" + datatype);
				switch (datatype) {
				case 1:
					asyncgetList();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Sends one item through addShouCang with the same cookie setup. With no session it returns
	 * null, and the null check in onPostExecute avoids unboxing that null. No spinner is shown.
	 */
	public void asyncAddShouCang(final String id, final String goodstype) {
		AsyncTask<Void, Void, Boolean> mytask = new AsyncTask<Void, Void, Boolean>() {

			protected void onPostExecute(Boolean result) {
				if (pdialog != null) {
					pdialog.cancel();
					pdialog.dismiss();
					pdialog = null;
				}
				if (result != null && result) {

					Toast.makeText(mcontext, "取消收藏成功！", Toast.LENGTH_SHORT)
							.show();

				} else {
					Toast.makeText(mcontext, "取消收藏失败！", Toast.LENGTH_SHORT)
							.show();
				}

			}

			protected void onPreExecute() {
			}

			protected Boolean doInBackground(Void... params) {
				if (LmqTools.isCookId(mcontext)) {
					return addShouCang(id, goodstype);
				} else {
					String session = LmqTools.getCookie_Request(mcontext);

					if (session != null && session.length() > 0) {

						LmqTools.saveCookiePreference(mcontext, "appcookie",
								"ksb=ksbid=" + session);

						return addShouCang(id, goodstype);
					} else {
						return null;
					}
				}
			}
		};
		mytask.execute();
	}

	// 添加收藏信息
	public boolean addShouCang(String id, String goodstype) {

		ArrayList<HashMap<String, Object>> shoplist = new ArrayList<HashMap<String, Object>>();
		JSONObject jb;
		boolean result = false;
		String url = LmqTools.BaseServerExamUrl + "Addfav?id=" + id
				+ "&goodstype=" + goodstype;
		try {

			HttpPost post = new HttpPost(url);
			post.addHeader("Cookie",

			LmqTools.getCookiePreference(mcontext));
			DefaultHttpClient cilent = LmqTools.getHttpClient();
			HttpResponse responst = cilent.execute(post);
			HttpEntity entity = responst.getEntity();
			String str = EntityUtils.toString(entity);
			int status = responst.getStatusLine().getStatusCode();
			System.out.println(status + "   " + str);

			if (status == 200) {
				jb = new JSONObject(str);
				JSONArray jArray = new JSONArray();
				int error = jb.getInt("error_code");
				errormes = jb.getString("error_message");
				if (error == 0) {
					return true;
				} else { // 异常情况
					result = false;
				}
			} else { // 请求失败
				errormes = "服务器请求失败";
				result = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			errormes = "数据处理异常";
			result = false;
		}
		return result;
	}

	/**
	 * Row index stored by onDelete and used by onClick once the user picks an action sheet button.
	 */
	private int deleteid = 0;

	@Override
	public void onDelete(int ID) {
		deleteid = ID;
		ActionSheet.showSheet(mcontext, this, this);

	}

	// 是否可以删除
	@Override
	public boolean isCandelete(int position) {
		// Every row may be swiped for deletion.
		return true;
	}

	@Override
	public void onSingleTapUp() {

	}

	@Override
	public void onClick(int whichButton) {
		switch (whichButton) {
		case 0: {

			if (isnewsshoucang) {
				int isselected = Integer.valueOf(source.get(deleteid)

				.get("isselected").toString());
				source.get(deleteid).put("isselected", isselected == 0 ? 1 : 0);
				deleteSelectedData();

			} else {
				int isselected = Integer.valueOf(source_shopping.get(deleteid)

				.get("isselected").toString());
				source_shopping.get(deleteid).put("isselected",

				isselected == 0 ? 1 : 0);

				deleteSelectedData();

			}
		}
			break;
		default:
			break;
		}

	}

	@Override
	public void onCancel(DialogInterface arg0) {
	}

}
