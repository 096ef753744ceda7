/*
 * Shows a pull-to-refresh list of exam records fetched from the server, with the endpoint chosen
 * by typeid: 0 asks myatten with history=false, 1 asks exams for the last loaded city, and any
 * other number asks myatten with history=true. asyncgetList runs getList on an AsyncTask and
 * rebuilds the adapter around the returned list. Pull-to-refresh goes through loadData, a plain
 * thread that hands its list to _Handler. getList reports failure by returning null and leaving a
 * message in errormes, which the UI paths then show as a toast. onCreateView sets lv and mcontext,
 * which the loaders read.
 */
package com.zenretec.ksrc;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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

import com.zenretec.adapter.Ksrc_HomeListAdapter;
import com.zenretec.ksb.R;
import com.zenretec.newwys.util.LogUtils;
import com.zenretec.tool.LikeNeteasePull2RefreshListView;
import com.zenretec.tool.LmqTools;

import java.io.Serializable;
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
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class KSRC_ChildFragment extends Fragment {
	private View mView;
	private LikeNeteasePull2RefreshListView lv;
	private Ksrc_HomeListAdapter sa;
	private Context mcontext;
	/**
	 * Stays empty with the no-argument constructor; Integer.valueOf then throws in getList, and
	 * the catch there turns that into a null result.
	 */
	private String typeid = "";
	/**
	 * Backing list shared with the adapter; asyncgetList replaces the reference, while _Handler
	 * and loadMore add to it or clear it in place.
	 */
	private ArrayList<HashMap<String, Object>> source;
	private int pageSize = 20;
	private int pageIndex = 1;
	/**
	 * Written by getList on a worker thread and read by UI code that shows it when a load brings
	 * no rows.
	 */
	private String errormes = "";
	Handler handler = new Handler();
	private ProgressDialog pdialog;

	private static final int LOAD_DATA_FINISH = 10;
	private static final int REFRESH_DATA_FINISH = 11;
	/**
	 * Runs on the thread that created the fragment. LOAD_DATA_FINISH appends the rows in msg.obj,
	 * and REFRESH_DATA_FINISH replaces the whole list. A null or empty list leaves source
	 * unchanged and shows errormes, and a failed refresh also hides the list. Both cases end the
	 * list view's loading state.
	 */
	final Handler _Handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_DATA_FINISH:
				if (sa != null) {
					ArrayList<HashMap<String, Object>> datas = (ArrayList<HashMap<String, Object>>) msg.obj;
					if (datas != null && datas.size() > 0) {
						source.addAll(datas);
						sa.notifyDataSetChanged();
					} else {
						Toast.makeText(mcontext, errormes, Toast.LENGTH_SHORT)
								.show();
					}
				}
				if (lv != null) {
					lv.onLoadMoreComplete();
				}
				break;
			case REFRESH_DATA_FINISH:
				if (sa != null) {
					ArrayList<HashMap<String, Object>> datas = (ArrayList<HashMap<String, Object>>) msg.obj;
					if (datas != null && datas.size() > 0) {
						source.clear();
						source.addAll(datas);
						sa.notifyDataSetChanged();
					} else {
						lv.setVisibility(View.GONE);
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
	 * typeid is parsed with Integer.valueOf in several places, so it must be a decimal string such
	 * as "0" or "1".
	 */
	public KSRC_ChildFragment(String typeid) {
		super();
		this.typeid = typeid;
	}

	public KSRC_ChildFragment() {
		super();
	}

	public void refreshRc() {
		refreshData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			// The inflated view is kept in mView and reused when the view is recreated, so
			// inflation happens once per instance; the lookups below still run every time.
			if (mView == null) {
				try {
					mView = inflater.inflate(R.layout.myorders_list, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			lv = (LikeNeteasePull2RefreshListView) mView.findViewById(R.id.list);
			TextView nodatatext = (TextView) mView.findViewById(R.id.nodatatext);
			nodatatext.setVisibility(View.GONE);
			mcontext = getActivity();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return mView;
	}

	/**
	 * Resets paging to the first page before reloading. Because onResume calls this, a load starts
	 * both here and in onActivityCreated on first display.
	 */
	public void refreshData() {
		pageIndex = 1;
		asyncgetList();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {
			init();
			asyncgetList();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		refreshData();
	}

	public void init() {

	}

	private ArrayList<HashMap<String, Object>> orders;

	public void asyncgetList() {
		// Loads only when a session token exists or typeid is 1; for example, typeid "0" with no
		// token starts nothing. The length test keeps Integer.valueOf away from an empty typeid.
		if (LmqTools.getSessionToken(getActivity()).length() > 0
				|| (typeid.length() > 0 && Integer.valueOf(typeid) == 1)) {
			AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>> mytask = new AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>>() {

				@Override
				protected void onPostExecute(
						ArrayList<HashMap<String, Object>> result) {
					try {
						// Closes any dialog opened through showProDialog; clearing the field stops
						// a later run from dismissing it again.
						if (pdialog != null) {
							pdialog.cancel();
							pdialog.dismiss();
							pdialog = null;
						}
						if (result != null && result.size() > 0) {
							// The result list itself becomes source, and initListView builds a new
							// adapter around it, so the earlier rows are dropped.
							source = result;
							if(Integer.valueOf(typeid) != 1){
								for (int i = 0; i < result.size(); i++) {
									LmqTools.addKsrc_gz(mcontext, result.get(i).get("id").toString());
								}	
							}
							
							initListView();
						} else {
							if (Integer.valueOf(typeid) == 0) {

							}

							// A null or empty result hides the list but leaves source as it was.
							lv.setVisibility(View.GONE);

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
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
	}

	public void loadMore() {
		// Fetches on a new thread and posts the append back through handler, so source and the
		// adapter change only on handler's thread; sa must already exist when the post runs.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final ArrayList<HashMap<String, Object>> datas = getList();
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (datas != null && datas.size() > 0) {
							source.addAll(datas);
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

	public void onItemClick(int index) {
		Intent it = new Intent(getActivity(), Ksrc_ChildDetail.class);
		it.putExtra("data", source.get(index));
		startActivity(it);
	}

	private void initListView() {
		if (lv != null) {

			sa = new Ksrc_HomeListAdapter(mcontext, source, this);
			lv.setVisibility(View.VISIBLE);
			lv.setAdapter(sa);
			lv.setDivider(new ColorDrawable(Color.rgb(245, 245, 245)));
			lv.setDividerHeight(20); // listview分割线的高度
			lv.setCacheColorHint(0);
			// Only refresh is switched on here, and it always calls loadData with type 0.
			lv.setCanRefresh(true);
			lv.setCanLoadMore(false);
			lv.setAutoLoadMore(false);
			lv.setMoveToFirstItemAfterRefresh(true);
			lv.setDoRefreshOnUIChanged(false);

			lv.setOnRefreshListener(new LikeNeteasePull2RefreshListView.OnRefreshListener() {
				public void onRefresh() {
					loadData(0);
				}

			});
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent it = new Intent(getActivity(), Ksrc_ChildDetail.class);
					// Rows are looked up in source by the click's row id cast to int, not by
					// position.
					it.putExtra("data", (Serializable) source.get((int) id));
					startActivity(it);
				}
			});
		}
	}

	/**
	 * 动态刷新加载
	 * 
	 * @param pType
	 *            类型
	 */
	public void loadData(final int pType) {
		// pageIndex is changed on this worker thread. Type 0 restarts at page 1 and type 1 moves
		// to the next page; any other pType fetches nothing and sends no message, so the list's
		// loading state is never ended.
		new Thread() {
			@Override
			public void run() {
				ArrayList<HashMap<String, Object>> _List = null;
				switch (pType) {
				case 0://下拉刷新
					pageIndex = 1;
					_List = getList();
					break;
				case 1://向上翻页
					pageIndex++;
					_List = new ArrayList<HashMap<String, Object>>();
					_List = getList();
					break;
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
	 * The dialog is kept in pdialog so that onPostExecute in asyncgetList can close it.
	 */
	public void showProDialog(final String mes) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The dialog is built and shown on the thread that owns handler.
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

	private int errorcode = 0;

	public ArrayList<HashMap<String, Object>> getList() {
		ArrayList<HashMap<String, Object>> list = null;
		try {
			String url;
			// For typeid "1" the URL is NewServerApi + "exams?typeid=0&area=" followed by the city
			// encoded with the one-argument URLEncoder.encode, which uses the platform default
			// charset.
			if (Integer.valueOf(typeid) == 0) {
				url = LmqTools.NewServerApi
						+ "myatten" + "?uid="
						+ LmqTools.getLoginUId(mcontext) +"&history=false";
			} else if (Integer.valueOf(typeid) == 1) {
				String area = LmqTools.getLastLoadCity(mcontext);
				url = LmqTools.NewServerApi
						+ "exams?typeid=0" + "&area=" + URLEncoder.encode(area);
			} else {
				url = LmqTools.NewServerApi
						+ "myatten" + "?uid="
						+ LmqTools.getLoginUId(mcontext) +"&history=true";
			}
			System.out.println(url);
			HttpGet httpGet = new HttpGet(url);
			DefaultHttpClient httpclient = LmqTools.getHttpClient();
			// The connection timeout is in milliseconds, so 100000 allows 100 seconds.
			httpclient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 100000);
			HttpResponse response = httpclient.execute(httpGet);
			HttpEntity entity = response.getEntity();
			// The body is read before the status is checked, so a non-200 reply still has its
			// entity consumed.
			String str = EntityUtils.toString(entity);
			
			
			int status_code = response.getStatusLine().getStatusCode();
			// For status 500, errormes becomes "500" followed by the connection-failure text, and
			// null is returned.
			if (status_code != 200) {
				list = null;
				errormes = status_code + "服务器连接失败";
				
			} else {
				JSONObject jb = new JSONObject(str);
				// A ret of 0 means success; any other value keeps the server's msg as errormes and
				// returns null. A missing ret or msg key throws into the catch below.
				errorcode = jb.getInt("ret");
				errormes = jb.getString("msg");
				if (errorcode != 0) {
					list = null;

				} else {
					JSONArray array = jb.getJSONArray("data");
					// An empty data array is reported as null with the no-data message instead of
					// being passed to tranKSList.
					if (array.toString().equalsIgnoreCase("[]")) {
						errormes = "没有相关数据";
						list = null;
					} else {
						list = tranKSList(array.toString());
					}

				}
			}
		} catch (Exception e) {
			// Any failure, such as a bad typeid, a network error or malformed JSON, ends here with
			// null and a generic failure message.
			System.out.println("getgotoschoollist error happened  ");
			e.printStackTrace();
			errormes = "获取数据失败！！";
			list = null;
		}
		return list;
	}

	/**
	 * Turns JSON array text into one map per element, with id stored as an Integer and every other
	 * field as a String.
	 */
	public ArrayList<HashMap<String, Object>> tranKSList(String str) {
		ArrayList<HashMap<String, Object>> childs = null;
		if (str == null || str.length() == 0) {
			return null;
		}
		childs = new ArrayList<HashMap<String, Object>>();

		try {
			LogUtils.e(str);
			JSONArray jArr = new JSONArray(str);

			// An empty array returns null, as does null or empty text above.
			if (jArr.length() > 0) {
				for (int i = 0; i < jArr.length(); i++) {
					HashMap<String, Object> app = new HashMap<String, Object>();
					JSONObject jObj = jArr.getJSONObject(i);
					app.put("id", jObj.getInt("id"));
					app.put("name", jObj.getString("name"));
					app.put("typeid", jObj.getString("typeid"));
					app.put("description", jObj.getString("description"));
					app.put("area", jObj.getString("area"));
					app.put("areaid", jObj.getString("areaid"));
					app.put("bmid", jObj.getString("bmid"));
					app.put("examid", jObj.getString("examid"));
					app.put("title", jObj.getString("title"));

					app.put("year", jObj.getString("year"));
					app.put("addr", jObj.getString("addr"));
					app.put("bmstart", jObj.getString("bmstart"));
					app.put("bmstop", jObj.getString("bmstop"));
					app.put("shstart", jObj.getString("shstart"));
					app.put("shstop", jObj.getString("shstop"));
					app.put("paystart", jObj.getString("paystart"));
					app.put("paystop", jObj.getString("paystop"));
					app.put("zkzstart", jObj.getString("zkzstart"));
					app.put("zkzstop", jObj.getString("zkzstop"));
					app.put("bsstart", jObj.getString("bsstart"));
					app.put("bsstop", jObj.getString("bsstop"));
					app.put("cjstart", jObj.getString("cjstart"));
					app.put("cjstop", jObj.getString("cjstop"));
					app.put("msstart", jObj.getString("msstart"));
					app.put("msstop", jObj.getString("msstop"));
					childs.add(app);
				}

			} else {
				childs = null;
			}

		} catch (JSONException e) {
			// A missing key or unparsable text stops the loop and returns the rows built so far,
			// so a failure on the first element yields an empty list rather than null.
			e.printStackTrace();
		}

		return childs;
	}

}
