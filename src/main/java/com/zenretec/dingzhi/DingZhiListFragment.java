/*
 * Shows a paged list of pushed messages for an exam id and an app id, fetched from a server
 * endpoint, in a pull-to-refresh list. init wires the buttons and starts asyncGetDingZhilist,
 * whose background getList fills source, and initListView then builds the adapter over source.
 * Refresh and load-more run loadData on a plain thread, which moves pageIndex, calls getList and
 * posts the rows to _Handler to merge into source on the main thread. Deletion runs from
 * deleteMessage's confirm dialog through asyncDeleteMesage to deletemes. The network methods write
 * errormes, and the toasts read it.
 */
package com.zenretec.dingzhi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.Toast;

import com.zenretec.adapter.DingZhiListAdapter;
import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;
import com.zenretec.tool.LikeNeteasePull2RefreshListView;
import com.zenretec.tool.LmqTools;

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

public class DingZhiListFragment extends MyActivity {
	private LikeNeteasePull2RefreshListView lv;
	private Context mcontext;
	private ProgressDialog pdialog;
	private Button adddingzhi;
	private DingZhiListAdapter sa;
	/**
	 * what codes for _Handler: LOAD_DATA_FINISH appends a page, REFRESH_DATA_FINISH replaces the
	 * rows.
	 */
	private final static int LOAD_DATA_FINISH = 10;
	private final static int REFRESH_DATA_FINISH = 11;
	/**
	 * Last error or server message, set by getList and deletemes on background threads and shown
	 * in toasts on the main thread.
	 */
	private String errormes = "";
	/**
	 * Rows shown in the list, each map holding the "id", "message" and "createdon" strings; null
	 * after a first load that returned nothing.
	 */
	private ArrayList<HashMap<String, Object>> source = null;
	private int errorcode = 0;
	/**
	 * Exam id from the intent's "id" extra, sent as examid; "0" selects the "我的消息" title.
	 */
	private String ksid = "0";
	private Button manage;
	private String appid = "";

	/**
	 * One-based page number sent as the page parameter by getList.
	 */
	private int pageIndex = 1;

	@SuppressWarnings("unchecked")
	final Handler _Handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_DATA_FINISH:
				// With no adapter (the first load found nothing), arriving rows are dropped, but
				// the list still leaves its loading state below.
				if (sa != null) {
					ArrayList<HashMap<String, Object>> _List = (ArrayList<HashMap<String, Object>>) msg.obj;
					if (_List != null && _List.size() > 0) {
						// Appends in place to the list object that initListView passed to the
						// adapter, then tells the adapter to redraw.
						source.addAll(_List);
						sa.notifyDataSetChanged();
					} else {
						Toast.makeText(mcontext, errormes,
								Toast.LENGTH_SHORT)
								.show();
					}
				}
				// Called whether or not rows arrived, so a failed page still ends the load-more
				// state.
				if (lv != null)
					lv.onLoadMoreComplete();
				break;
			case REFRESH_DATA_FINISH:
				if (sa != null) {
					ArrayList<HashMap<String, Object>> _List = (ArrayList<HashMap<String, Object>>) msg.obj;
					if (_List != null && _List.size() > 0) {
						// Clears and refills the same list object rather than replacing it, so the
						// adapter keeps its reference.
						source.clear();
						source.addAll(_List);
						sa.notifyDataSetChanged();
					} else {
						Toast.makeText(mcontext, errormes,
								Toast.LENGTH_SHORT)
								.show();
					}
				}
				if (lv != null)
					lv.onRefreshComplete();// 下拉刷新完成
				break;
			}

		}
	};

	@Override
	public void onCreate() {
		// requestWindowFeature has to run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dingzhilist);
		try {
			// ksid must be set before init, which uses it for the title and the request URL.
			ksid = getIntent().getStringExtra("id");
			init();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void init() {
		mcontext = this;
		lv = (LikeNeteasePull2RefreshListView) this.findViewById(R.id.lv);
		Button back = (Button) this.findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button title = (Button) this.findViewById(R.id.title);
		if (ksid.equalsIgnoreCase("0")) {
			title.setText("我的消息");
		} else {
			title.setText("定制消息");
		}

		manage = (Button) this.findViewById(R.id.manage);
		manage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flipping edit mode rebuilds the adapter through initListView, so the new isedit
				// value reaches it.
				isedit = !isedit;
				if (isedit)
					manage.setText("完成");
				else
					manage.setText("编辑");
				initListView();
			}
		});
		// Uses the intent's appid when present and non-empty, otherwise the one LmqTools reports
		// as current.
		appid = getIntent().getStringExtra("appid");
		if (appid == null || appid.length() == 0)
			appid = LmqTools.getCurrentAppid(mcontext);

		asyncGetDingZhilist();
	}

	public void asyncGetDingZhilist() {
		AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>> mytask = new AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>>() {
			@Override
			protected void onPostExecute(
					ArrayList<HashMap<String, Object>> result) {
				if (pdialog != null) {
					pdialog.cancel();
					pdialog.dismiss();
					pdialog = null;
				}
				// A non-empty result becomes source and LmqTools records true for this appid; null
				// or empty stores false and shows errormes.
				if (result != null && result.size() > 0) {
					source = result;
					LmqTools.setDingZhiData(mcontext, true, appid);
				} else {
					source = null;
					LmqTools.setDingZhiData(mcontext, false, appid);
					Toast.makeText(mcontext, errormes, Toast.LENGTH_SHORT)
							.show();
				}
				// Runs on failure too, so an empty source clears the list's adapter.
				initListView();
			}

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected ArrayList<HashMap<String, Object>> doInBackground(
					Void... params) {
				return getList();
			}
		};
		mytask.execute();
	}

	private void initListView() {
		if (lv == null)
			return;
		if (source == null || source.size() == 0) {
			lv.setAdapter(null);
			return;
		}
		// A fresh adapter is built on each call, with the current source and edit flag.
		sa = new DingZhiListAdapter(this, source,isedit);
		lv.setAdapter(sa);
		lv.setDivider(new ColorDrawable(android.graphics.Color.rgb(245, 245,
				245)));
		lv.setDividerHeight(10);
		lv.setCacheColorHint(0);
		lv.setCanRefresh(true);
		// Load-more is enabled only when the list holds more than nine rows: ten rows turn it on,
		// nine leave it off.
		if (source.size() > 9) {
			lv.setCanLoadMore(true);
			lv.setAutoLoadMore(true);
		} else {
			lv.setCanLoadMore(false);
			lv.setAutoLoadMore(false);
		}
		lv.setMoveToFirstItemAfterRefresh(true);
		lv.setDoRefreshOnUIChanged(false);

		lv.setOnRefreshListener(new LikeNeteasePull2RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// 0 asks loadData for a refresh from page 1, 1 for the next page.
				loadData(0);
			}
		});
		if (source.size() > 9) {
			lv.setOnLoadListener(new LikeNeteasePull2RefreshListView.OnLoadMoreListener() {
				@Override
				public void onLoadMore() {
					loadData(1);
				}
			});
		}
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
	}

	/**
	 * Runs getList on a new thread so the request stays off the main thread, then hands the result
	 * to _Handler; pType 0 means refresh, 1 means next page, and any other value posts nothing.
	 */
	public void loadData(final int pType) {
		new Thread() {
			@Override
			public void run() {
				ArrayList<HashMap<String, Object>> _List = null;
				switch (pType) {
				case 0:
					// A refresh restarts at page 1; a failed one keeps the old rows and page.
					int oldIndex = pageIndex;
					pageIndex = 1;
					_List = getList();
					if (_List == null) pageIndex = oldIndex;
					break;
				case 1:
					// Example: from page 1 this requests page 2; if that fails, pageIndex drops
					// back to 1, so the next attempt asks for page 2 again.
					pageIndex++;
					_List = new ArrayList<HashMap<String, Object>>();
					_List = getList();
					if (_List == null) pageIndex--;
					break;
				}
				if (pType == 0) {
					Message _Msg = _Handler.obtainMessage(
							REFRESH_DATA_FINISH, _List);
					_Handler.sendMessage(_Msg);
				} else if (pType == 1) {
					Message _Msg = _Handler.obtainMessage(
							LOAD_DATA_FINISH, _List);
					_Handler.sendMessage(_Msg);
				}
				getList();

			};
		}.start();
	}

	/**
	 * Does a blocking GET, so it must run off the main thread. It returns null on a non-200
	 * status, a nonzero ret, an empty data array or any exception, setting errormes each time;
	 * otherwise it returns one map per array element.
	 */
	public ArrayList<HashMap<String, Object>> getList() {
		ArrayList<HashMap<String, Object>> newslist = null;
		try {
			String url = LmqTools.BaseServerAPI + "pushlog?appid="
					+ appid + "&examid=" + ksid
					+ "&session=" + LmqTools.getSessionToken(mcontext)
					+ "&page=" + pageIndex;
			HttpGet httpGet = new HttpGet(url);
			DefaultHttpClient httpclient = LmqTools.getHttpClient();
			// Ten-second connection timeout, set on the client object that LmqTools hands out.
			httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			HttpResponse response = httpclient.execute(httpGet);
			HttpEntity entity = response.getEntity();
			String str = EntityUtils.toString(entity);
			int status_code = response.getStatusLine().getStatusCode();
			if (status_code != 200) {
				errormes = status_code + "服务器连接失败";
				return newslist;
			}

			JSONObject jb = new JSONObject(str);

			// getInt and getString throw if a key is missing, which lands in the catch and returns
			// null.
			errorcode = jb.getInt("ret");
			// errormes takes the server's msg even on success, so later toasts may show that text.
			errormes = jb.getString("msg");
			if (errorcode != 0) {
				return newslist;
			}
			JSONArray array = jb.getJSONArray("data");
			if (array == null || array.length() <= 0) {
				errormes = "没有数据";
				return newslist;
			}
			newslist = new ArrayList<HashMap<String, Object>>();
			for (int i = 0; i < array.length(); i++) {
				HashMap<String, Object> data = new HashMap<String, Object>();
				JSONObject jb0 = array.getJSONObject(i);
				data.put("id", jb0.getString("id"));
				data.put("message", jb0.getString("message"));
				data.put("createdon", jb0.getString("createdon"));
				newslist.add(data);
			}
		} catch (Exception e) {
			System.out.println("getgotoschoollist error happened  ");
			e.printStackTrace();
			errormes = "获取数据失败！！";
			return null;
		}
		return newslist;
	}

	/**
	 * index is a position in source; nothing is deleted unless the user confirms.
	 */
	public void deleteMessage(final int index) {
		Dialog d = new AlertDialog.Builder(this)
				.setTitle("您确定要删除该消息吗？")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								asyncDeleteMesage(index);
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int idx) {
								dialog.cancel();
								dialog.dismiss();
							}
						}).create();
		d.show();
	}

	public void asyncDeleteMesage(final int index) {
		AsyncTask<Void, Void, Boolean> mytask = new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected void onPostExecute(Boolean result) {
				if (pdialog != null) {
					pdialog.cancel();
					pdialog.dismiss();
					pdialog = null;
				}
				if (result) {
					Toast.makeText(mcontext, "删除成功", Toast.LENGTH_SHORT).show();
					// The row leaves source only after the server confirms, then the adapter is
					// rebuilt.
					source.remove(index);
					initListView();
				} else {
					Toast.makeText(mcontext, errormes, Toast.LENGTH_SHORT)
							.show();
				}
			}

			@Override
			protected void onPreExecute() {
				showProDialog("请稍后...");
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				// Reads the row's id from source on the background thread, using the index given
				// when the dialog was confirmed.
				return deletemes(source.get(index).get("id").toString());
			}
		};
		mytask.execute();
	}

	@Override
	public void showProDialog(final String mes) {
		// Builds the dialog on a new thread that prepares and runs its own Looper, so the dialog
		// is shown from that thread. The shared pdialog field is what onPostExecute later cancels
		// and clears.
		Thread t = new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				pdialog = new ProgressDialog(DingZhiListFragment.this);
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

	/**
	 * Returns true only when the status is 200 and the JSON ret is 0; any other status, ret value
	 * or exception returns false with errormes set.
	 */
	public boolean deletemes(String messageid) {
		boolean res = false;
		try {
			String url = LmqTools.BaseServerAPI + "pushlogremove?id="
					+ messageid + "&session=" + LmqTools.getSessionToken(mcontext);
			HttpGet httpGet = new HttpGet(url);
			DefaultHttpClient httpclient = LmqTools.getHttpClient();
			httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			HttpResponse response = httpclient.execute(httpGet);
			HttpEntity entity = response.getEntity();
			String str = EntityUtils.toString(entity);
			int status_code = response.getStatusLine().getStatusCode();
			if (status_code != 200) {
				errormes = status_code + "服务器连接失败";
				return res;
			}
			JSONObject jb = new JSONObject(str);
			errorcode = jb.getInt("ret");
			errormes = jb.getString("msg");
			if (errorcode == 0) {
				res = true;
				return res;
			}

		} catch (Exception e) {
			System.out.println("getgotoschoollist error happened  ");
			e.printStackTrace();
			errormes = "删除失败！！";
			return res;
		}
		return res;
	}

	/**
	 * Edit mode passed to each new adapter; the manage button flips it and swaps its label between
	 * "完成" and "编辑".
	 */
	private boolean isedit = false;
}
