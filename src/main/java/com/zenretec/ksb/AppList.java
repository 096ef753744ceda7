/*
 * Lets the user pick an area from a grid and then an app from that area's list, and acts on the
 * chosen app according to the "tag" extra it was started with. Each time the screen resumes,
 * asyncGetArea loads the areas on a background thread, and setGridView1Data fills the grid, picks
 * a default area and starts asyncGetApplist, whose result setListView binds to the list. The async
 * tasks share the pdialog and errormes fields: each task shows a dialog before its work starts and
 * closes it afterwards. The background methods set errormes, and onPostExecute reads it for
 * toasts. asyncPushRegist and pushRegist send the device number, session and current appid to the
 * server and store the device number that comes back.
 */
package com.zenretec.ksb;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import com.zenretec.adapter.AppListAdapter;
import com.zenretec.adapter.AreaListAdapter;
import com.zenretec.dingyue.AddDingYue;
import com.zenretec.dingzhi.AddDingZhi;
import com.zenretec.tool.LmqTools;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class AppList extends MyActivity {
	private ListView lv;
	private ProgressDialog pdialog;
	private AppListAdapter sa;
	private ArrayList<HashMap<String, Object>> source;
	/**
	 * Holds either the server's "msg" text or a local fallback message. The background fetch
	 * methods write it, and onPostExecute later reads it on the UI thread.
	 */
	private String errormes = "";
	private GridView gridView1;
	private int Indexitem1 = 0;
	private boolean isshowmore = false;
	private ArrayList<HashMap<String, Object>> areas;
	private ArrayList<HashMap<String, Object>> areastemp;
	private AreaListAdapter gridsa;
	private String currentAreaName = "";// 当前正在显示的areaName
	private int tag = 0;//APPTAg_Default---加载这个页面为获取指定地区的应用列表；---APPTAg_AddDingYue---将应用添加到监控；--APPTAg_AddDingZhi--将应用添加到订制
	public static int APPTAg_Default = 0;// 加载这个页面为获取指定地区的应用列表
	public static int APPTAg_AddDingYue = 1;// 将应用添加到监控
	public static int APPTAg_AddDingZhi = 2;// 将应用添加到订制
	private String appid="";
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so returning to this screen reloads the areas and then the app
		// list for the default area.
		asyncGetArea();
	}

	@Override
	public void onCreate() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.applist);
		// Decides what tapping an app does; with no extra the list just switches the current app.
		tag = getIntent().getIntExtra("tag", APPTAg_Default);
		appid = getIntent().getStringExtra("appid");
		// A missing or empty extra falls back to the app currently stored by LmqTools.
		if(appid==null || appid.length()==0)
			appid = LmqTools.getCurrentAppid(this);
		init();
	}

	public void init() {
		lv = (ListView) findViewById(R.id.lv);
		gridView1 = (GridView)findViewById(R.id.gridView1);
		Button back = (Button)findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void setListView() {
		// A null or empty result clears the adapter, so rows from the previously shown area do not
		// stay on screen.
		if (source == null || source.size() == 0) {
			sa = null;
			lv.setAdapter(null);
		} else {
			sa = new AppListAdapter(this, source, lv);
			lv.setAdapter(sa);
			lv.setDivider(new ColorDrawable(Color.WHITE));
			lv.setDividerHeight(10);
			lv.setCacheColorHint(0);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// Runs for every tag before the branch. It relies on each row having appid,
					// name, icon and city, which getApplist guarantees because a row missing any
					// key is never produced.
					LmqTools.setCurrentSellectedAppId(AppList.this,source.get(arg2).get("appid").toString(),source.get(arg2).get("name").toString(), source.get(arg2).get("icon").toString(),source.get(arg2).get("city").toString());
					if (tag == APPTAg_Default) {// 加载这个页面为获取指定地区的应用列表；使用这个应用
						LmqTools.setCurrentAppId(AppList.this,source.get(arg2).get("appid").toString(),source.get(arg2).get("name").toString(), source.get(arg2).get("icon").toString(),source.get(arg2).get("city").toString());// 这里要保存下appid;
						// Stores the province shown in the grid with the app's city, so
						// getDefaultIndex can select the same province next time.
						LmqTools.setLastLoadProvinceAndCity(AppList.this,currentAreaName,source.get(arg2).get("city").toString());
						// 广播刷新首页框架
						Intent frameIntent = new Intent("com.zenretec.myhomeframereceiver");
						frameIntent.putExtra("frametype", 8);
						sendBroadcast(frameIntent);
					} else if (tag == APPTAg_AddDingYue) {// 将应用添加到监控
						// Records which flow opened the next screen before it starts.
						KSBApp.getApp().setsoftapptag(APPTAg_AddDingYue);
						Intent intent = new Intent(AppList.this,AddDingYue.class);
						intent.putExtra("appid",source.get(arg2).get("appid").toString());
						startActivity(intent);
					}else if (tag == APPTAg_AddDingZhi) {// 将应用添加到定制
						KSBApp.getApp().setsoftapptag(APPTAg_AddDingZhi);
						Intent intent = new Intent(AppList.this,AddDingZhi.class);
						intent.putExtra("appid",source.get(arg2).get("appid").toString());
						startActivity(intent);
					}
					// Closes the list after any tap, whichever branch ran.
					finish();
				}
			});

		}

	}

	/**
	 * 异步获取应用列表
	 */
	public void asyncGetApplist(final String area) {
		AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>> mytask = new AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>>() {
			@Override
			protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
				// Cancels and drops the dialog that onPreExecute showed; nulling it keeps later
				// callbacks from closing it again.
				if (pdialog != null) {
					pdialog.cancel();
					pdialog.dismiss();
					pdialog = null;
				}
				if (result != null && result.size() > 0) {
					source = result;
				} else {
					source = null;
					// The no-data message comes from getApplist when the area has no apps, and
					// here it only empties the list without a toast; network errors and server
					// messages are still shown.
					if (!errormes.equalsIgnoreCase("没有相关数据"))
						Toast.makeText(AppList.this, errormes,Toast.LENGTH_SHORT).show();
				}
				// Called in both branches, so a failed fetch also clears the list.
				setListView();
			}

			@Override
			protected void onPreExecute() {
				showProDialog("请稍后...");
			}

			@Override
			protected ArrayList<HashMap<String, Object>> doInBackground(
					Void... arg0) {
				return getApplist(area);
			}
		};
		mytask.execute();
	}

	/**
	 * 异步的方式
	 * 
	 * @param mes
	 */
	@Override
	public void showProDialog(final String mes) {
		// The dialog is built on the calling UI thread, so pdialog is set before the task's
		// background work starts and onPostExecute always sees it.
		pdialog = new ProgressDialog(AppList.this);
		pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pdialog.setTitle("");
		pdialog.setMessage(mes);
		pdialog.setIndeterminate(false);
		pdialog.setCancelable(true);
		pdialog.show();
	}

	/**
	 * 根据地区获取应用列表，不分页
	 * 
	 * @return 如果有数据则返回数据；如果没有数据则返回null并设置错误信息
	 */
	public ArrayList<HashMap<String, Object>> getApplist(String area) {
		ArrayList<HashMap<String, Object>> list;
		// area is the area id taken from the grid, joined into the query string; the request is a
		// POST with no body.
		String url = LmqTools.BaseServerAPI + "applist?" + "area=" + area;
		System.out.println(url);
		try {
			HttpPost httpPost = new HttpPost(url);
			final DefaultHttpClient httpclient = LmqTools.getHttpClient();
			HttpResponse response = httpclient.execute(httpPost);
			HttpEntity entity = response.getEntity();
			// The body is read before the status is checked, so a non-200 reply is still consumed.
			String str = EntityUtils.toString(entity);
			System.out.println(str);
			int status_code = response.getStatusLine().getStatusCode();
			// A non-200 status gives a fixed failure message. A 200 reply with a nonzero "ret"
			// keeps the server's "msg" in errormes and returns null.
			if (status_code == 200) {
				JSONObject jb = new JSONObject(str);
				int error = jb.getInt("ret");
				errormes = jb.getString("msg");
				if (error == 0) {
					// The data value is checked as text, so a JSON null or an empty array counts
					// as no data. For example, {"ret":0,"msg":"ok","data":[]} sets the no-data
					// message and returns null, and asyncGetApplist then shows no toast.
					if (jb.getString("data") == null
							|| jb.getString("data").equalsIgnoreCase(
									"null")
							|| jb.getString("data").equalsIgnoreCase(
									"[]")) {
						errormes = "没有相关数据";
						list = null;
					} else {
						JSONArray jarray = jb
								.getJSONArray("data");
						if (jarray == null || jarray.length() <= 0) {
							errormes = "没有相关数据";
							list = null;
						} else {
							list = new ArrayList<HashMap<String, Object>>();
							// getString throws if a key is missing, so one incomplete entry sends
							// control to the catch and the whole list is dropped with the failure
							// message.
							for (int i = 0; i < jarray.length(); i++) {
								HashMap<String, Object> data = new HashMap<String, Object>();
								JSONObject jb0 = jarray.getJSONObject(i);
								data.put("appid", jb0.getString("appid"));
								data.put("name", jb0.getString("name"));
								data.put("displayname", jb0.getString("displayname"));
								data.put("icon", jb0.getString("icon"));
								data.put("description",jb0.getString("description"));
								data.put("createdon", jb0.getString("createdon"));
								data.put("area", jb0.getString("area"));
								data.put("areaid", jb0.getString("areaid"));
								data.put("city", jb0.getString("city"));
								data.put("cityid", jb0.getString("cityid"));
								list.add(data);
							}
						}
					}
				} else
					list = null;

			} else {
				errormes = "获取应用列表失败！";
				list = null;
			}
		} catch (Exception e) {
			System.out.println("login error happened  ");
			errormes = "获取应用列表失败！";
			e.printStackTrace();
			list = null;
		}
		return list;
	}

	/**
	 * 异步注册设备信息
	 */
	public void asyncPushRegist() {
		// On success the returned device number is stored for the current appid and the screen
		// closes; a null or empty result leaves the screen open and toasts errormes.
		AsyncTask<Void, Void, String> mytask = new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPostExecute(String result) {
				if (pdialog != null) {
					pdialog.cancel();
					pdialog.dismiss();
					pdialog = null;
				}
				if (result != null && result.length() > 0) {
					LmqTools.setCurrnetDeviceId(AppList.this, result,LmqTools.getCurrentAppid(AppList.this));
					if (getIntent().getBooleanExtra("isLogin", true)) {
					}
					finish();

				} else
					Toast.makeText(AppList.this, errormes, Toast.LENGTH_SHORT)
							.show();
			}

			@Override
			protected void onPreExecute() {
				showProDialog("请稍后...");
			}

			@Override
			protected String doInBackground(Void... arg0) {
				return pushRegist();
			}
		};
		mytask.execute();
	}

	public String pushRegist() {
		String s = null;
		// The device number, session token and current appid are all sent in the query string.
		String url = LmqTools.BaseServerAPI + "registerpush?devno="
				+ LmqTools.getDevno(this) + "&session="
				+ LmqTools.getSessionToken(this) + "&appid="
				+ LmqTools.getCurrentAppid(this);
		System.out.println(url);
		try {
			HttpPost httpPost = new HttpPost(url);
			final DefaultHttpClient httpclient = LmqTools.getHttpClient();
			HttpResponse response = httpclient.execute(httpPost);
			HttpEntity entity = response.getEntity();
			String str = EntityUtils.toString(entity);
			System.out.println(str);
			int status_code = response.getStatusLine().getStatusCode();
			if (status_code == 200) {
				JSONObject jb = new JSONObject(str);
				int error = jb.getInt("ret");
				errormes = jb.getString("msg");
				if (error == 0) {
					if (jb.getString("data") == null
							|| jb.getString("data").equalsIgnoreCase(
									"null")) {
						errormes = "没有相关数据";
						s = null;
					} else {
						// "data" must be an object holding "devno"; otherwise getJSONObject or
						// getString throws and the catch returns null.
						JSONObject j = jb.getJSONObject("data");
						s = j.getString("devno");
					}
				} else
					s = null;
			} else {
				errormes = "获取应用列表失败！";
				s = null;
			}
		} catch (Exception e) {
			System.out.println("login error happened  ");
			errormes = "获取应用列表失败！";
			e.printStackTrace();
			s = null;
		}
		return s;
	}

	/**
	 * 异步获取省会列表
	 */
	public void asyncGetArea() {
		AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>> mytask = new AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>>() {
			@Override
			protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
				if (pdialog != null) {
					pdialog.cancel();
					pdialog.dismiss();
					pdialog = null;
				}
				if (result != null && result.size() > 0) {
					areas = result;
				} else {
					areas = null;
					// Unlike the app list, an area failure always shows a toast, even when the
					// message is the no-data text.
					Toast.makeText(AppList.this, errormes,Toast.LENGTH_SHORT).show();
				}
				// With null areas this does nothing, so the grid keeps whatever adapter it already
				// had.
				setGridView1Data();
			}

			@Override
			protected void onPreExecute() {
				showProDialog("请稍后...");
			}

			@Override
			protected ArrayList<HashMap<String, Object>> doInBackground(
					Void... arg0) {
				return getArea();
			}
		};
		mytask.execute();
	}

	/**
	 * 获取省份列表
	 * 
	 * @return 如果有数据则返回数据；如果没有数据则返回null并设置错误信息
	 */
	public ArrayList<HashMap<String, Object>> getArea() {
		ArrayList<HashMap<String, Object>> list;
		String url = LmqTools.BaseServerAPI + "areas";
		System.out.println(url);
		try {
			HttpPost httpPost = new HttpPost(url);
			final DefaultHttpClient httpclient = LmqTools.getHttpClient();
			HttpResponse response = httpclient.execute(httpPost);
			HttpEntity entity = response.getEntity();
			String str = EntityUtils.toString(entity);
			System.out.println(str);
			int status_code = response.getStatusLine().getStatusCode();
			if (status_code == 200) {
				JSONObject jb = new JSONObject(str);
				int error = jb.getInt("ret");
				errormes = jb.getString("msg");
				if (error == 0) {
					if (jb.getString("data") == null
							|| jb.getString("data").equalsIgnoreCase("null")) {
						errormes = "没有相关数据";
						list = null;
					} else {
						JSONArray jarray = jb.getJSONArray("data");
						// An empty array returns null without changing errormes, so the toast
						// shows the server's "msg".
						if (jarray == null || jarray.length() <= 0) {
							list = null;
						} else {
							list = new ArrayList<HashMap<String, Object>>();
							for (int i = 0; i < jarray.length(); i++) {
								HashMap<String, Object> data = new HashMap<String, Object>();
								JSONObject jb0 = jarray.getJSONObject(i);
								// Every area needs both an id and a name; the id is later parsed
								// as an int when its cell is tapped.
								data.put("id", jb0.getString("id"));
								data.put("name", jb0.getString("name"));
								list.add(data);
							}
						}
					}
				} else
					list = null;

			} else {
				errormes = "获取应用列表失败！";
				list = null;
			}
		} catch (Exception e) {
			System.out.println("login error happened  ");
			errormes = "获取应用列表失败！";
			e.printStackTrace();
			list = null;
		}
		return list;
	}


	/**
	 * 设置九宫格
	 * 
	 */
	public void setGridView1Data() {
		if (areas != null) {
			// Folding the list: with 34 areas the grid shows areas 0 to 10 plus "更多" (id -1),
			// which makes 12 cells, or 3 rows of the 4 columns set below. With 12 or fewer areas,
			// every area is shown plus "收起" (id -2).
			if (areas.size() > 12) {
				areastemp = new ArrayList<HashMap<String, Object>>();
				for (int i = 0; i < 11; i++) {
					areastemp.add(areas.get(i));
				}
				HashMap<String, Object> more = new HashMap<String, Object>();
				more.put("name", "更多");
				more.put("id", "-1");
				areastemp.add(more);
			} else {
				areastemp = new ArrayList<HashMap<String, Object>>(areas);
				HashMap<String, Object> more = new HashMap<String, Object>();
				more.put("name", "收起");
				more.put("id", "-2");
				areastemp.add(more);
			}

			gridsa = new AreaListAdapter(this, areastemp);
			gridView1.setAdapter(gridsa);
			gridView1.setNumColumns(4);
			gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// 如果点击的是更多，则将所有的省市展示出来
					int id = Integer.valueOf(areastemp.get(arg2).get("id").toString());
					// Expanding rebuilds the grid from all areas plus a collapse cell; no cell is
					// highlighted afterwards.
					if (id== -1) {
						areastemp = new ArrayList<HashMap<String, Object>>();
						areastemp.addAll(areas);
						HashMap<String, Object> more = new HashMap<String, Object>();
						more.put("name", "收起");
						more.put("id", "-2");
						areastemp.add(more);
						gridsa = new AreaListAdapter(AppList.this, areastemp);
						gridView1.setAdapter(gridsa);
					} else if (id == -2) {
						areastemp = new ArrayList<HashMap<String, Object>>();
						for (int i = 0; i < 11 && i < areas.size(); i++) {
							areastemp.add(areas.get(i));
						}
						HashMap<String, Object> more = new HashMap<String, Object>();
						more.put("name", "更多");
						more.put("id", "-1");
						areastemp.add(more);
						gridsa = new AreaListAdapter(AppList.this, areastemp);
						gridView1.setAdapter(gridsa);

					} else { // 如果点击的是某个省份，则获取该省的项目
						// The area name and id are read from areastemp before it is rebuilt,
						// because rebuilding it changes what arg2 points to.
						gridsa.setSeclection(arg2);// 设置选中状态
						gridsa.notifyDataSetChanged();
						currentAreaName = areastemp.get(arg2).get("name").toString();// 保存
						asyncGetApplist(areastemp.get(arg2).get("id").toString());
						areastemp = new ArrayList<HashMap<String, Object>>();
						for (int i = 0; i < 11 && i < areas.size(); i++) {
							areastemp.add(areas.get(i));
						}
						HashMap<String, Object> more = new HashMap<String, Object>();
						more.put("name", "更多");
						more.put("id", "-1");
						areastemp.add(more);
						gridsa = new AreaListAdapter(AppList.this, areastemp);
						gridView1.setAdapter(gridsa);
						// The collapsed grid shows areas at positions 0 to 10. A pick from further
						// down the expanded list leaves no cell highlighted.
						if(arg2 <11){
							gridsa.setSeclection(arg2);//设置选中状态
						}
						gridsa.notifyDataSetChanged();
					}
				}
			});

			// The index points into the full areas list, not into the grid's cells.
			int index = getDefaultIndex();// 默认加载哪个省
			// A cell is highlighted only when the default area is visible. For example, with 34
			// areas and the saved province at index 15, that province's apps still load, but no
			// cell is marked.
			if (areas.size() <= 12 || index < 11) {
				gridsa.setSeclection(index);// 设置选中状态
			}
			gridsa.notifyDataSetChanged();
			// Reads from areas, so a default index past the collapsed cells is still valid.
			currentAreaName = areas.get(index).get("name").toString();// 保存
			asyncGetApplist(areas.get(index).get("id").toString());
		}
	}

	/**
	 * 获取默认加载哪个省，
	 * 
	 * @return
	 */
	public int getDefaultIndex() {
		// The result stays 0 when no province is saved or none matches. Names are compared
		// ignoring case, and the first match wins.
		int index = 0;
		String lastprovince = LmqTools.getLastProvince(this);
		if (lastprovince.length() != 0) {// 如果有上次加载的省份，则返回该省份的位置
			for (int i = 0; i < areas.size(); i++) {
				if (areas.get(i).get("name").toString()
						.equalsIgnoreCase(lastprovince)) {
					index = i;
					break;
				}
			}
		}
		return index;
	}

}
