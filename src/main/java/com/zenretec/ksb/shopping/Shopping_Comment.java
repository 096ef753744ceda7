/*
 * Shows a paged list of comments for one item, fetched as JSON from the server. onCreate reads the
 * item id and goods type from the launching intent, init wires the views, and asyncgetList loads
 * the first page in an AsyncTask behind a spinner. A non-empty result becomes newssource, and
 * initListView builds the adapter over it. Pull-to-refresh and load-more go through loadData,
 * whose worker thread passes the fetched page to _Handler; that handler merges the page into
 * newssource and notifies the adapter. getList shares pageIndex with its callers and leaves
 * errormes set for the toasts that report empty or failed loads.
 */
package com.zenretec.ksb.shopping;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import com.zenretec.adapter.NewsTypeAdapter3;
import com.zenretec.adapter.Shopping_CommentListAdapter;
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

public class Shopping_Comment extends MyActivity {

	private Shopping_CommentListAdapter newssa;

	/**
	 * Backing list of the adapter; loads add to it or replace its contents, so the adapter keeps
	 * showing this same list.
	 */
	private ArrayList<HashMap<String, Object>> newssource;

	private NewsTypeAdapter3 sa;

	private LikeNeteasePull2RefreshListView lv3;
	private ProgressDialog pdialog;
	private Context mcontext;
	/**
	 * Message from the most recent getList call; every empty or failed load shows it in a toast.
	 */
	private String errormes = "";
	private static final int LOAD_DATA_FINISH = 10;
	private static final int REFRESH_DATA_FINISH = 11;
	private int pageSize = 20;
	/**
	 * Zero-based page requested by getList; refresh resets it to 0 and load-more increments it
	 * before fetching.
	 */
	private int pageIndex = 0;

	private String item_id = "";
	private String goodstype = "";

	/**
	 * Created with the activity, so posted runnables run on the thread that built the activity.
	 */
	Handler handler = new Handler();

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onCreate() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shopping_comment);
		// Both extras go straight into the request query.
		item_id = getIntent().getStringExtra("id");
		goodstype = getIntent().getStringExtra("goodstype");
		init();
		asyncgetList();
	}

	public void init() {
		lv3 = (LikeNeteasePull2RefreshListView) this.findViewById(R.id.lv3);
		mcontext = this;
		pageIndex = 0;
		// 添加返回按钮事件
		Button back = (Button) this.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Shopping_Comment.this.finish();
			}
		});
	}

	@Override
	public void showProDialog(final String mes) {
		// The dialog is built and shown on the UI thread through the main-thread handler.
		handler.post(new Runnable() {
			@Override
			public void run() {
				pdialog = new ProgressDialog(mcontext);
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
	 * Initial load: the spinner appears in onPreExecute, getList runs off the UI thread, and the
	 * result is applied in onPostExecute.
	 */
	public void asyncgetList() {
		AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>> mytask = new AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>>() {
			@Override
			protected void onPostExecute(
					ArrayList<HashMap<String, Object>> result) {
				// Clears the spinner from showProDialog before either branch, so it never stays up
				// after a load.
				if (pdialog != null) {
					pdialog.cancel();
					pdialog.dismiss();
					pdialog = null;
				}
				// A null result (error or exception) and an empty page take the same path: the
				// list is hidden and errormes is shown.
				if (result != null && result.size() > 0) {
					newssource = result;
					initListView();
				} else {
					lv3.setVisibility(View.GONE);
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
	 * Server error_code from the last response; 0 means success.
	 */
	private int errorcode = 0;

	/**
	 * Builds the request from the current pageIndex and returns one page as maps keyed id, title,
	 * content, createdon and nickname, or null. For example, with pageIndex 0 the query ends in
	 * pagesize=20&pageIndex=0.
	 */
	public ArrayList<HashMap<String, Object>> getList() {

		ArrayList<HashMap<String, Object>> list = null;
		try {

			// The query carries the item id, goods type, page size and page index.
			String url = LmqTools.BaseServerExamUrl + "Comment?id="
					+ item_id + "&goodstype=" + goodstype + "&pagesize="
					+ pageSize + "&pageIndex=" + pageIndex;
			System.out.println(url);
			HttpGet httpGet = new HttpGet(url);

			DefaultHttpClient httpclient = LmqTools.getHttpClient();
			// 设置连接超时时间
			httpclient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			HttpResponse response = httpclient.execute(httpGet);
			HttpEntity entity = response.getEntity();
			// The body is read before the status check, so a non-200 reply still consumes the
			// entity.
			String body = EntityUtils.toString(entity);
			int status_code = response.getStatusLine().getStatusCode();
			// For example, a 500 reply sets errormes to "500" followed by the failure text and
			// returns null.
			if (status_code != 200) {
				errormes = status_code + "服务器连接失败";
			} else {
				JSONObject jb = new JSONObject(body);
				errorcode = jb.getInt("error_code");
				errormes = jb.getString("error_message");
				// A non-zero code leaves list null, so the caller toasts the server's
				// error_message.
				if (errorcode != 0) {

				} else {
					JSONArray array = jb.getJSONArray("data");
					// An empty data array also returns null, with errormes replaced by the no-data
					// text.
					if (array != null && array.length() > 0) {

						list = new ArrayList<HashMap<String, Object>>();
						for (int i = 0; i < array.length(); i++) {
							HashMap<String, Object> data = new HashMap<String, Object>();
							JSONObject jb0 = array.getJSONObject(i);

							data.put("id", jb0.getString("id"));
							data.put("title", jb0.getString("title"));
							data.put("content", jb0.getString("content"));
							data.put("createdon", jb0.getString("createdon"));
							data.put("nickname", jb0.getString("nickname"));
							list.add(data);
						}

					} else {
						errormes = "没有数据";
					}

				}
			}

		} catch (Exception e) {
			System.out.println("getgotoschoollist error happened  ");
			e.printStackTrace();
			// Any network or JSON failure, including a missing key in one entry, drops the whole
			// page and returns null.
			errormes = "获取数据失败！！";
		}

		return list;
	}

	/**
	 * The worker thread only posts to handler, so getList runs on the handler's thread. It fetches
	 * with pageIndex unchanged.
	 */
	public void loadMore() {

		new Thread(new Runnable() {
			public void run() {
				// handler里面填写你需要在UI线程做的操作
				handler.post(new Runnable() {
					public void run() {

						ArrayList<HashMap<String, Object>> datas = getList();
						if (datas != null && datas.size() > 0) {
							newssource.addAll(datas);

						} else {
							Toast.makeText(mcontext, errormes,
									Toast.LENGTH_LONG).show();

						}
						newssa.notifyDataSetChanged();// 修改适配器里的数据
					}
				});
			}
		}).start();

	}

	/**
	 * pType 0 is refresh and 1 is load-more. The fetch runs on a new thread, and the result is
	 * sent to _Handler as a message for the UI thread.
	 */
	public void loadData(final int pType) {

		new Thread() {
			public void run() {
				ArrayList<HashMap<String, Object>> _List = null;
				switch (pType) {
				case 0: {
					// 下拉刷新处理数据
					pageIndex = 0;
					_List = getList();
				}
					break;
				case 1: {
					// 上拉加载更多处理数据
					pageIndex++;
					_List = new ArrayList<HashMap<String, Object>>();
					_List = getList();
				}
					break;

				}

				// Each type has its own message code, so _Handler can append or replace; other
				// pType values send nothing.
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
	 * Applies loadData results on the main thread and always ends the list's refresh or load-more
	 * state, even when no adapter exists yet.
	 */
	final Handler _Handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_DATA_FINISH: {
				if (newssa != null) {

					@SuppressWarnings("unchecked")
					ArrayList<HashMap<String, Object>> datas = (ArrayList<HashMap<String, Object>>) msg.obj;
					// Appends the new page. An empty page leaves the list as it was and shows
					// errormes.
					if (datas != null && datas.size() > 0) {
						newssource.addAll(datas);
						newssa.notifyDataSetChanged();

					} else {
						Toast.makeText(mcontext, errormes, Toast.LENGTH_SHORT)
								.show();

					}
				}
				if (lv3 != null) {
					lv3.onLoadMoreComplete();
				}
			}
				break;
			case REFRESH_DATA_FINISH: {

				if (newssa != null) {

					@SuppressWarnings("unchecked")
					ArrayList<HashMap<String, Object>> datas = (ArrayList<HashMap<String, Object>>) msg.obj;
					if (datas != null && datas.size() > 0) {
						// Replaces the contents in place, so newssource stays the same list object
						// the adapter holds.
						newssource.clear();
						newssource.addAll(datas);
						newssa.notifyDataSetChanged();

					} else {
						Toast.makeText(mcontext, errormes, Toast.LENGTH_SHORT)
								.show();
					}
					// Rebuilds the adapter and listeners after every refresh, even a failed one,
					// so the load-more setting is recomputed from the new size.
					initListView();

				}
				if (lv3 != null) {
					lv3.onRefreshComplete();
				}
			}
				break;

			}
		}
	};

	/**
	 * Hides the list when there is no data. Otherwise it attaches a new adapter over newssource
	 * and configures refresh and paging.
	 */
	private void initListView() {
		if (lv3 != null) {
			if (newssource == null || newssource.size() == 0) {
				lv3.setVisibility(View.GONE);
			} else {
				newssa = new Shopping_CommentListAdapter(mcontext, newssource);
				lv3.setVisibility(View.VISIBLE);
				lv3.setAdapter(newssa);
				lv3.setDivider(new ColorDrawable(Color.rgb(245, 245, 245)));
				lv3.setDividerHeight(10);
				lv3.setCacheColorHint(0);
				lv3.setCanRefresh(true);
				// Load-more is enabled only above 10 rows. A full first page of 20 enables it,
				// while 8 rows remove the footer.
				if (newssource.size() > 10) {
					lv3.setCanLoadMore(true);
					lv3.setAutoLoadMore(true);
				} else {
					lv3.setCanLoadMore(false);
					lv3.setAutoLoadMore(false);
					lv3.removeFooterView();
				}
				lv3.setMoveToFirstItemAfterRefresh(true);
				lv3.setDoRefreshOnUIChanged(false);
				lv3.setOnRefreshListener(new LikeNeteasePull2RefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						loadData(0);
					}

				});
				// The load-more listener uses the same threshold, so a short list never triggers
				// loadData(1).
				if (newssource.size() > 10) {
					lv3.setOnLoadListener(new LikeNeteasePull2RefreshListView.OnLoadMoreListener() {
						@Override
						public void onLoadMore() {
							loadData(1);
						}
					});
				}

				lv3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

					}
				});

			}

		}
	}
}
