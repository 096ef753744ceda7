/*
 * Shows a paged shopping list for one category by posting a page number and cid to a server
 * endpoint, turning the JSON reply into maps and feeding them to a ShoppingListItemAdapter. The
 * first page comes from asyncgetList, which runs from onActivityCreated or refresh; on success,
 * initListView builds the adapter and hooks pull-to-refresh and load-more to loadData. loadData
 * fetches on a worker thread and passes the rows to _Handler, which replaces or appends newssource
 * on the main thread. pageIndex and errormes are shared across these paths: getList reads
 * pageIndex and writes errormes, which the UI shows whenever a fetch yields nothing.
 */
package com.zenretec.ksb.shopping;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenretec.ksb.R;
import com.zenretec.tool.LikeNeteasePull2RefreshListView;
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

@SuppressLint("ValidFragment")
public class ShoppingListFragment extends Fragment {
	private ShoppingListItemAdapter newssa;
	private ArrayList<HashMap<String, Object>> newssource;
	private String typeid = "";
	private int pageSize = 20;// 每页大小
	private int pageIndex = 1;// 页数
	/**
	 * Overwritten by each getList call with the server's msg field or a local text for an empty
	 * list, a non-200 status or an exception; toasts and the no-data text display it.
	 */
	private String errormes = "";
	private View mView;
	private Context mcontext;
	private TextView nodatatext;
	private LikeNeteasePull2RefreshListView lv;
	private String method = "";
	private String examid = "";
	/**
	 * Message codes for _Handler: load-more results are appended, while refresh results replace
	 * the list.
	 */
	private static final int LOAD_DATA_FINISH = 10;
	private static final int REFRESH_DATA_FINISH = 11;
	private int errorcode = 0;
	private ProgressDialog pdialog;
	Handler handler = new Handler();

	/**
	 * Receives results from loadData's worker thread; msg.obj holds the fetched rows or null.
	 */
	final Handler _Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 加载更多
			case LOAD_DATA_FINISH:
				// newssa exists only after initListView, so before the first successful load the
				// rows are dropped and only the list's loading state is ended.
				if (newssa != null) {
					@SuppressWarnings("unchecked")
					ArrayList<HashMap<String, Object>> datas = (ArrayList<HashMap<String, Object>>) msg.obj;
					if (datas != null && datas.size() > 0) {
						newssource.addAll(datas);
						newssa.notifyDataSetChanged();
					} else {
						// A null or empty result leaves the current rows untouched and shows why,
						// as recorded by getList.
						Toast.makeText(mcontext, errormes, Toast.LENGTH_SHORT)
								.show();
					}
				}
				// Runs whether or not rows arrived, so the list's load-more state also ends on
				// failure.
				if (lv != null) {
					lv.onLoadMoreComplete();
				}
				break;
			// 刷新数据
			case REFRESH_DATA_FINISH:
				if (newssa != null) {
					@SuppressWarnings("unchecked")
					ArrayList<HashMap<String, Object>> datas = (ArrayList<HashMap<String, Object>>) msg.obj;
					if (datas != null && datas.size() > 0) {
						// Refresh replaces rather than appends because it fetched page 1 again.
						newssource.clear();
						newssource.addAll(datas);
						newssa.notifyDataSetChanged();
					} else {
						Toast.makeText(mcontext, errormes, Toast.LENGTH_SHORT)
								.show();
					}
				}
				if (lv != null) {
					lv.onRefreshComplete();
				}
				break;
			}
		}
	};

	/**
	 * typeid goes to the adapter and into each row, examid is posted as cid, and method is
	 * appended to the server base URL.
	 */
	public ShoppingListFragment(String typeid, String examid, String method) {
		super();
		this.examid = examid;
		this.typeid = typeid;
		this.method = method;
	}

	/**
	 * Restarts from page 1 for a new cid; the list stays hidden until asyncgetList gets rows, and
	 * on an empty result only the no-data text shows.
	 */
	public void refresh(String examid) {
		this.pageIndex = 1;
		lv.setAdapter(null);
		lv.setVisibility(View.GONE);
		this.examid = examid;
		asyncgetList();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across onCreateView calls, but the lookups below still run
		// each time.
		if (mView == null) {
			mView = inflater.inflate(R.layout.shoppinglistfragmentlist, null);
		}

		lv = (LikeNeteasePull2RefreshListView) mView.findViewById(R.id.lv);
		nodatatext = (TextView) mView.findViewById(R.id.nodatatext);
		mcontext = getActivity();// 定义context
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The first load happens here, after onCreateView has set mcontext and the views.
		asyncgetList();
	}

	/**
	 * Fetches the current pageIndex off the main thread; on success it replaces newssource and
	 * rebinds the list through initListView.
	 */
	public void asyncgetList() {
		AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>> mytask = new AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>>() {

			@Override
			protected ArrayList<HashMap<String, Object>> doInBackground(
					Void... params) {
				return getList();
			}

			@Override
			protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
				if (pdialog != null) {
					pdialog.cancel();
					pdialog.dismiss();
					pdialog = null;
				}
				if (result != null && result.size() > 0) {
					newssource = result;
					initListView();
				} else {
					// On null or empty rows, the list is left as it was and the error text is
					// shown instead.
					nodatatext.setVisibility(View.VISIBLE);
					nodatatext.setText(errormes);
				}
			}

			@Override
			protected void onPreExecute() {
			}
		};
		mytask.execute();
	}

	/**
	 * Fetches the current pageIndex on a plain thread and appends through handler; unlike
	 * loadData, it does not change pageIndex.
	 */
	public void loadMore() {
		new Thread(new Runnable() {
			public void run() {
				final ArrayList<HashMap<String, Object>> datas = getList();
				handler.post(new Runnable() {
					public void run() {
						if (datas != null && datas.size() > 0) {
							newssource.addAll(datas);
						} else {
							Toast.makeText(mcontext, errormes,
									Toast.LENGTH_LONG).show();
						}
						newssa.notifyDataSetChanged();
					}
				});
			}
		}).start();
	}

	/**
	 * Does nothing until the views exist; otherwise it builds a new adapter over newssource and
	 * reattaches every listener.
	 */
	private void initListView() {
		if (lv != null) {
			newssa = new ShoppingListItemAdapter(mcontext, newssource, typeid);
			lv.setVisibility(View.VISIBLE);
			nodatatext.setVisibility(View.GONE);
			lv.setAdapter(newssa);
			lv.setDivider(new ColorDrawable(Color.rgb(204, 204, 204)));
			lv.setDividerHeight(1);// 表项分隔线;
			lv.setCacheColorHint(Color.TRANSPARENT);// 去白色背景
			lv.setCanRefresh(true);// 开启下拉刷新
			lv.setCanLoadMore(true);// 开启上滑
			lv.setAutoLoadMore(true);
			lv.setMoveToFirstItemAfterRefresh(true);// 刷新数据后移到第一条
			lv.setDoRefreshOnUIChanged(false);// UI变化时不刷新UI
			// 下拉刷新
			lv.setOnRefreshListener(new LikeNeteasePull2RefreshListView.OnRefreshListener() {
				@Override
				public void onRefresh() {
					// 0 means pull-to-refresh and 1 means load more, as handled in loadData.
					loadData(0);
				}
			});
			// 上滑
			lv.setOnLoadListener(new LikeNeteasePull2RefreshListView.OnLoadMoreListener() {
				@Override
				public void onLoadMore() {
					loadData(1);
				}
			});

			// 设置ListView的选择事件
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
				}
			});
		}
	}

	/**
	 * 数据加载
	 * 
	 * @param pType
	 *            0 下拉刷新 1加载更多
	 */
	public void loadData(final int pType) {
		// getList does blocking network I/O, so it runs on a new thread and its result returns to
		// the main thread through _Handler.
		new Thread() {
			@Override
			public void run() {
				ArrayList<HashMap<String, Object>> _List = null;
				switch (pType) {
				case 0:
					// Refresh fetches page 1; if that comes back empty, the previous page number
					// is restored so load-more continues where it was.
					int oldIndex = pageIndex;
					pageIndex = 1;
					_List = getList();
					if (_List == null || _List.size() == 0) {
						pageIndex = oldIndex;
					}
					break;
				case 1:
					// Advances before fetching and steps back on an empty result: for example, 3
					// becomes 4, and returns to 3 if page 4 has no rows, so the next attempt asks
					// for page 4 again.
					pageIndex++;
					_List = new ArrayList<HashMap<String, Object>>();
					_List = getList();
					if (_List == null || _List.size() == 0) {
						pageIndex--;
					}
					break;
				}
				// The message code follows pType so _Handler knows whether to replace or append;
				// any other pType sends nothing.
				if (pType == 0) {
					// 装载数据
					Message _Msg = _Handler.obtainMessage(REFRESH_DATA_FINISH,
							_List);
					// 发送消息
					_Handler.sendMessage(_Msg);
				} else if (pType == 1) {
					// 装载数据
					Message _Msg = _Handler.obtainMessage(LOAD_DATA_FINISH,
							_List);
					// 发送消息
					_Handler.sendMessage(_Msg);
				}
			}

		}.start();
	}

	/**
	 * Blocks on the network, so call it off the main thread; it returns null on every failure path
	 * and leaves the reason in errormes.
	 */
	public ArrayList<HashMap<String, Object>> getList() {
		String url = LmqTools.BaseServerShoppingUrl + method;
		ArrayList<HashMap<String, Object>> list = null;
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// page is the current pageIndex, and cid is the examid from the constructor or
			// refresh.
			params.add(new BasicNameValuePair("page", "" + this.pageIndex));
			params.add(new BasicNameValuePair("cid", this.examid));
			HttpPost post = new HttpPost(url);
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			DefaultHttpClient cilent = LmqTools.getHttpClient();
			HttpResponse responst = cilent.execute(post);
			HttpEntity entity = responst.getEntity();
			String str = EntityUtils.toString(entity);
			int status = responst.getStatusLine().getStatusCode();
			System.out.println(status + "   " + str);
			// The body is read and printed before the status check; a non-200 reply leaves list
			// null.
			if (status == 200) {
				JSONObject jb = new JSONObject(str);
				JSONArray jArr = new JSONArray();
				// A ret of 0 means success; any other value returns null with the server's msg. A
				// missing ret, msg or data field throws and ends in the catch.
				int error = jb.getInt("ret");
				errormes = jb.getString("msg");
				if (error == 0) {
					JSONArray jArray = jb.getJSONArray("data");
					String tem = jArray.toString();
					// An empty data array becomes null with a local no-data message, so callers
					// treat it like a failure.
					if (tem.equalsIgnoreCase("[]")) {
						list = null;
						errormes = "没有相关数据";
					} else {
						list = tranShopList(jArray.toString(), "" + this.typeid);
					}
				} else {
					list = null;
				}
			} else {
				errormes = "服务器请求失败";
			}
		} catch (Exception e) {
			e.printStackTrace();
			errormes = "数据处理异常";
			list = null;
		}

		return list;
	}

	/**
	 * Maps each JSON object to a HashMap with id as an int, the other fields as strings and the
	 * given typeid added; an empty array gives null.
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
					app.put("typeid", mtypeid);
					app.put("description", jObj.getString("description"));
					childs.add(app);
				}
			} else {
				childs = null;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A JSONException stops the loop, but the rows parsed before it are still returned, or an
		// empty list if the string itself is not an array.
		return childs;
	}

}
