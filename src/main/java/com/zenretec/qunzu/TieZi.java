/*
 * Shows the posts of one thread, named by the tid and tagid extras, and lets a logged-in user
 * reply. init starts asyncGetData, whose background searchTieziList posts tid and page to the
 * server and getTieziChild turns the JSON into maps; initListView puts them in a TieziAdapter on a
 * pull-to-refresh list. Refresh and load-more run loadData on a worker thread, which hands results
 * back through _Handler to replace or extend tiezisource. The reply button opens TieZi_Repeat for
 * a result, and onActivityResult sends the text through asyncAddPost, which reloads the first page
 * on success. The page counter and the static errormes carry state between background work and the
 * UI.
 */
package com.zenretec.qunzu;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import com.zenretec.ksb.Login;
import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;
import com.zenretec.tool.LikeNeteasePull2RefreshListView;
import com.zenretec.tool.LmqTools;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TieZi extends MyActivity
{
	private Context mcontext;
	private ProgressDialog pdialog;
	private LikeNeteasePull2RefreshListView lv;//帖子列表
	/**
	 * Message codes for _Handler: LOAD_DATA_FINISH appends a load-more page, REFRESH_DATA_FINISH
	 * replaces the list after a pull-to-refresh.
	 */
	private static final int LOAD_DATA_FINISH = 10;
	private static final int REFRESH_DATA_FINISH = 11;

	/**
	 * Static so the request methods can leave the latest error text for the UI to show in a toast;
	 * every request overwrites it, even with the server's error_message when the request succeeds.
	 */
	public static String errormes = "";

	private String tagid = "";
	private String tid;
	/**
	 * Zero-based page index sent with each posts request; asyncGetData and refresh reset it to 0
	 * and load-more increments it.
	 */
	private int page = 0;

	private HashMap<String, Object> tiezhu;
	private HashMap<String, Object> zhuti;
	/**
	 * Backing list shared with the adapter sa: asyncGetData replaces the reference, while _Handler
	 * changes it in place and then calls notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, Object>> tiezisource;
	private TieziAdapter sa;

	/**
	 * Applies results posted by loadData's worker thread; in both cases the list's refresh or
	 * load-more indicator is completed even when no data came back.
	 */
	final Handler _Handler = new Handler()
	{
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case LOAD_DATA_FINISH:
				{
					if(sa != null)
					{
						ArrayList<HashMap<String, Object>> datas = (ArrayList<HashMap<String, Object>>) msg.obj;
						// A null or empty page leaves the list unchanged and shows whatever error
						// text the failed request left in errormes.
						if(datas != null && datas.size() > 0)
						{
							tiezisource.addAll(datas);
							sa.notifyDataSetChanged();
						}
						else
						{
							Toast.makeText(mcontext, errormes, Toast.LENGTH_SHORT).show();
						}
					}
					if(lv != null)
					{
						lv.onLoadMoreComplete();
					}

					break;
				}
				case REFRESH_DATA_FINISH:
				{
					if(sa != null)
					{
						ArrayList<HashMap<String, Object>> datas = (ArrayList<HashMap<String, Object>>) msg.obj;
						if(datas != null && datas.size() > 0)
						{
							tiezisource.clear();
							tiezisource.addAll(datas);
							sa.notifyDataSetChanged();
						}
						else
						{
							Toast.makeText(mcontext, errormes, Toast.LENGTH_SHORT).show();
						}
						// Rebuilding the adapter re-checks the 20-item threshold in initListView,
						// so load-more is switched on or off to match the refreshed list's size.
						initListView();
					}
					if(lv != null)
					{
						lv.onRefreshComplete();
					}

					break;
				}
			}
		}
	};

	/**
	 * TieZi_Repeat is started with request code 0 by the reply button, which is the only result
	 * this activity asks for, and it puts content in every RESULT_OK reply.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(resultCode == RESULT_OK)
		{
			String content = data.getStringExtra("content");

			if(content.length() > 0)
			{
				asyncAddPost(tagid, tid, content);
			}
		}
	}

	public void onCreate()
	{
		// 去掉titlebar栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The layout must be set before init, which looks up its views.
		setContentView(R.layout.tiezilist);

		init();
	}

	/**
	 * 初始化布局
	 */
	public void init()
	{
		mcontext = this;

		Button iv = (Button) findViewById(R.id.back);
		iv.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				finish();
			}
		});

		Button repeattiezi = (Button) findViewById(R.id.repeattiezi);
		repeattiezi.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				// An empty session token means no login, so the user is sent to Login instead of
				// the reply form; tag 1 opens TieZi_Repeat in reply mode, without a title field.
				String username = LmqTools.getSessionToken(mcontext);

				if(username.length() == 0)
				{
					// 直接进入登录界面
					Intent it = new Intent(mcontext, Login.class);
					startActivity(it);
				}
				else
				{
					Intent it = new Intent(TieZi.this, TieZi_Repeat.class);
					it.putExtra("tag", 1);
					startActivityForResult(it, 0);
				}
			}
		});

		lv = (LikeNeteasePull2RefreshListView) findViewById(R.id.lv);

		tagid = getIntent().getStringExtra("tagid");
		tid = getIntent().getStringExtra("tid");


		// Without a tagid no request is made and the list stays empty; otherwise the data extra is
		// kept as zhuti for TieziAdapter and the first page is fetched.
		if(tagid == null || tagid.equalsIgnoreCase(""))
		{
			Toast.makeText(getApplicationContext(), "获取群组信息失败！", Toast.LENGTH_SHORT).show();
		}
		else
		{
			zhuti = (HashMap<String, Object>)getIntent().getSerializableExtra("data");
			// 获取帖子
			asyncGetData();
		}
	}

	public void showProDialog(final String mes)
	{
		// Dismissing a dialog still showing before the reference is replaced keeps an earlier one
		// from staying on screen with no way to close it.
		if(pdialog != null && pdialog.isShowing())
		{
			pdialog.dismiss();
		}
		pdialog = new ProgressDialog(TieZi.this);
		pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pdialog.setTitle("");
		pdialog.setMessage(mes);
		pdialog.setIndeterminate(false);
		pdialog.setCancelable(true);
		pdialog.show();
	}

	// 异步加载接口数据
	public void asyncGetData()
	{
		AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>> searchtask = new AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>>()
		{
			@Override
			protected void onPreExecute()
			{
				// Runs on the UI thread before doInBackground, so searchTieziList reads page 0.
				page = 0;
			}

			@Override
			protected void onPostExecute(ArrayList<HashMap<String, Object>> result)
			{
				if(pdialog != null)
				{
					pdialog.cancel();
					pdialog.dismiss();
				}

				if(result != null && result.size() > 0)
				{
					// The result replaces tiezisource outright and initListView builds a new
					// adapter over it; on failure the previous list and adapter stay as they were.
					tiezisource = result;

					// 初始化记录列表
					initListView();
				}
				else
				{
					Toast.makeText(mcontext, errormes, Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			protected ArrayList<HashMap<String, Object>> doInBackground(Void... params)
			{
				return searchTieziList();
			}

		};

		showProDialog("请稍后...");
		searchtask.execute();
	}

	// 搜索帖子
	public ArrayList<HashMap<String, Object>> searchTieziList()
	{
		ArrayList<HashMap<String, Object>> examslist = null;
		String url = LmqTools.BaseServerExamUrl + "posts?";
		try
		{
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The body carries the current page field, so callers must set page before calling.
			params.add(new BasicNameValuePair("tid", tid));
			params.add(new BasicNameValuePair("page", page + ""));

			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			DefaultHttpClient httpclient = LmqTools.getHttpClient();
			HttpResponse resp = httpclient.execute(httpPost);
			HttpEntity entity = resp.getEntity();

			String str = EntityUtils.toString(entity);
			int status_code = resp.getStatusLine().getStatusCode();
			System.out.println(status_code + "  " + str);
			// A non-200 status returns null with a status-prefixed message; a 200 with a non-zero
			// error_code also returns null, leaving the server's error_message in errormes.
			if(status_code != 200)
			{
				errormes = status_code + "服务器连接失败！";
			}
			else
			{
				JSONArray jArr = new JSONArray();
				JSONObject jb = new JSONObject(str);
				int error = jb.getInt("error_code");
				errormes = jb.getString("error_message");
				if(error == 0)
				{
					jArr = jb.getJSONArray("data");

					// An empty data array counts as failure too, so callers get null both for
					// errors and for a page with no posts.
					if(!jArr.toString().equalsIgnoreCase("[]"))
					{
						examslist = getTieziChild(jArr.toString());
					}
					else
					{
						errormes = "没有相关数据！";
					}
				}
			}

		}
		catch(Exception e)
		{
			System.out.println("gettiezi error happened  ");
			errormes = "获取帖子出现异常错误！";
			e.printStackTrace();
		}

		return examslist;
	}

	// 解析帖子列表信息
	public ArrayList<HashMap<String, Object>> getTieziChild(String str)
	{
		ArrayList<HashMap<String, Object>> childs = new ArrayList<HashMap<String, Object>>();
		try
		{
			// Maps each JSON object to a HashMap with the same ten keys; an empty array yields
			// null rather than an empty list. A JSONException is only printed, so the entries
			// parsed before the bad object are still returned, and an unparseable string gives an
			// empty list.
			JSONArray jArr = new JSONArray(str);
			if(jArr.length() > 0)
			{

				JSONObject jb1 = jArr.getJSONObject(0);

				for(int i = 0; i < jArr.length(); i++)
				{
					HashMap<String, Object> app = new HashMap<String, Object>();
					JSONObject jObj = jArr.getJSONObject(i);

					app.put("id", jObj.getInt("id"));
					app.put("tid", jObj.getInt("tid"));
					app.put("tagid", jObj.getInt("tagid"));
					app.put("uid", jObj.getInt("uid"));
					app.put("username", jObj.getString("username"));
					app.put("dateline", jObj.getString("dateline"));
					app.put("isthread", jObj.getBoolean("isthread"));
					app.put("message", jObj.getString("message"));
					app.put("num", jObj.getInt("num"));
					app.put("avatar", jObj.getString("avatar"));

					childs.add(app);
				}

			}
			else
			{
				childs = null;
			}
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
		return childs;
	}

	/**
	 * 初始化数据
	 */
	private void initListView()
	{
		if(lv != null)
		{
			// An empty or missing list hides the view and sets no adapter or listeners.
			if(tiezisource == null || tiezisource.size() == 0)
			{
				lv.setVisibility(View.GONE);
			}
			else
			{
				sa = new TieziAdapter(mcontext, tiezisource, zhuti);

				lv.setVisibility(View.VISIBLE);
				lv.setAdapter(sa);
				// A fully transparent divider with a height of 10 spaces the rows apart without
				// drawing a line.
				lv.setDivider(new ColorDrawable(0x00000000));
				lv.setDividerHeight(10);
				lv.setCacheColorHint(0);

				lv.setCanRefresh(true);
				// Load-more is enabled only when the list holds at least 20 entries: 20 posts turn
				// auto-loading on, 19 turn it off.
				if(tiezisource.size() >= 20)
				{
					lv.setCanLoadMore(true);
					lv.setAutoLoadMore(true);
				}
				else
				{
					lv.setCanLoadMore(false);
					lv.setAutoLoadMore(false);
				}
				lv.setMoveToFirstItemAfterRefresh(true);
				lv.setDoRefreshOnUIChanged(false);

				lv.setOnRefreshListener(new LikeNeteasePull2RefreshListView.OnRefreshListener()
				{
					@Override
					public void onRefresh()
					{
						//执行下拉刷新的操作
						loadData(0);
					}
				});

				if(tiezisource.size() >= 20)
				{
					// The listener is attached only under the same 20-entry condition that enables
					// load-more above.
					lv.setOnLoadListener(new LikeNeteasePull2RefreshListView.OnLoadMoreListener()
					{
						@Override
						public void onLoadMore()
						{
							//执行加载更多的操作
							loadData(1);
						}
					});
				}

				lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id)
					{
						//查看回帖，暂时不启用！
					}
				});
			}
		}
	}

	/***
	 *
	 * 加载帖子列表数据
	 * @param pType 类型，为0分时刷新数据，1为加载更多
	 *
	 ***/
	public void loadData(final int pType)
	{
		// The fetch runs on a plain worker thread and reports through _Handler, because Android
		// views and the adapter may only be changed on the UI thread.
		new Thread()
		{
			@Override
			public void run()
			{
				//执行耗时的方法之后发送消给handler
				ArrayList<HashMap<String, Object>> _List = null;

				// Holding the activity's lock while page changes and the request runs keeps a
				// refresh and a load-more from interleaving their page updates.
				synchronized(TieZi.this)
				{
				switch (pType)
				{
					case 0:
					{
						page = 0;
						_List = searchTieziList();

						break;
					}
					case 1:
					{
						page++;

						ArrayList<HashMap<String, Object>> tidata = new ArrayList<HashMap<String, Object>>();
						tidata = searchTieziList();
						// A failed or empty load-more rolls page back so the next attempt asks for
						// the same page: page 2 becomes 3 for the request and returns to 2 if
						// nothing came back.
						if(tidata == null)
						{
							page--;
						}

						// 直接向后添加数据
						_List = tidata;

						break;
					}
				}
				}

				// The message is sent even when _List is null, so the handler always ends the
				// list's refresh or load indicator.
				if(pType == 0)
				{
					Message _Msg = _Handler.obtainMessage(REFRESH_DATA_FINISH, _List);
					_Handler.sendMessage(_Msg);
				}
				else
				{
					if(pType == 1)
					{
						Message _Msg = _Handler.obtainMessage(LOAD_DATA_FINISH, _List);
						_Handler.sendMessage(_Msg);
					}
				}
			};
		}.start();
	}

	/** 异步添加回帖 **/
	public void asyncAddPost(final String tagid, final String tid, final String message)
	{
		AsyncTask<Void, Void, HashMap<String, Object>> addposttask = new AsyncTask<Void, Void, HashMap<String, Object>>()
		{
			@Override
			protected void onPostExecute(HashMap<String, Object> result)
			{
				if(pdialog != null)
				{
					pdialog.cancel();
					pdialog.dismiss();
				}

				if(result != null)
				{
					Toast.makeText(getApplicationContext(), "回复成功！", Toast.LENGTH_SHORT).show();

					// 重新刷新列表
					asyncGetData();
				}
				else
				{
					Toast.makeText(getApplicationContext(), errormes, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			protected HashMap<String, Object> doInBackground(Void... params)
			{
				HashMap<String, Object> thread = null;

				// Posting needs the cookie kept by LmqTools; when none is present one is requested
				// for the session and saved under appcookie first. If that request returns
				// nothing, no post is sent and onPostExecute shows the current errormes.
				boolean iscookie = LmqTools.isCookId(TieZi.this);
				if(!iscookie)
				{
					// 获取session换取的cookie
					String sessiontoken = LmqTools.getCookie_Request(mcontext);
					if(sessiontoken != null && sessiontoken.length() > 0)
					{
						LmqTools.saveCookiePreference(mcontext, "appcookie", "ksb=ksbid=" + sessiontoken);

						thread = addPost(tagid, tid, message);
					}
				}
				else
				{
					thread = addPost(tagid, tid, message);
				}

				return thread;
			}

		};

		showProDialog("请稍后...");
		addposttask.execute();
	}

	// 添加回帖
	public HashMap<String, Object> addPost(String tagid, String tid, String message)
	{
		HashMap<String, Object> result = new HashMap<String, Object>();
		// Only the message is URL-encoded below; tagid and tid are appended as given.
		String url = LmqTools.BaseServerExamUrl + "addpost?" + "tagid=" + tagid + "&tid=" + tid + "&message=";
		try
		{
			// 回帖内容需编码后再拼入查询串
			HttpGet httpGet = new HttpGet(url + URLEncoder.encode(message, HTTP.UTF_8));
			// Attaches the cookie saved by asyncAddPost or an earlier login.
			httpGet.addHeader("Cookie", LmqTools.getCookiePreference(this));
			DefaultHttpClient httpclient = LmqTools.getHttpClient();
			HttpResponse resp = httpclient.execute(httpGet);
			HttpEntity entity = resp.getEntity();

			String str = EntityUtils.toString(entity);
			int status_code = resp.getStatusLine().getStatusCode();
			System.out.println(status_code + "  " + str);
			if(status_code != 200)
			{
				errormes = status_code + "服务器连接失败！";
				// Null marks failure for asyncAddPost; any returned map means success there and
				// triggers a full reload, so the fields copied below are not read by that caller.
				result = null;
			}
			else
			{
				JSONObject jb = new JSONObject(str);
				int error = jb.getInt("error_code");
				errormes = jb.getString("error_message");
				if(error == 0)
				{
					JSONObject jArr = jb.getJSONObject("data");
					result.put("id", jArr.getInt("id"));
					result.put("tid", jArr.getInt("tid"));
					result.put("tagid", jArr.getInt("tagid"));
					result.put("uid", jArr.getInt("uid"));
					result.put("username", jArr.getString("username"));
					result.put("dateline", jArr.getString("dateline"));
					result.put("isthread", jArr.getBoolean("isthread"));
					result.put("message", jArr.getString("message"));
					result.put("num", jArr.getInt("num"));
				}
				else
				{
					result = null;
				}
			}
		}
		catch (Exception e)
		{
			System.out.println("addpost error happened  ");
			errormes = "回帖出现异常错误！";
			result = null;
			e.printStackTrace();
		}
		return result;
	}

	// 发送请求获取cookie信息
	public String getCookie()
	{
		// Trades the stored session token for the value in the response's data field, reading ret
		// and msg instead of error_code and error_message; returns null on a non-200 status, a
		// non-zero ret or any exception, with errormes set to match.
		String result = null;
		String url = LmqTools.BAseServerCookieUrl + "?session=" + LmqTools.getSessionToken(this);

		try
		{
			HttpGet httpGet = new HttpGet(url);

			DefaultHttpClient httpclient = LmqTools.getHttpClient();
			HttpResponse resp = httpclient.execute(httpGet);
			HttpEntity entity = resp.getEntity();

			String str = EntityUtils.toString(entity);
			int status_code = resp.getStatusLine().getStatusCode();
			// 响应中含cookie，不输出内容
			System.out.println(status_code);
			if(status_code != 200)
			{
				errormes = status_code + "服务器连接失败！";
			}
			else
			{
				JSONObject jb = new JSONObject(str);
				int error = jb.getInt("ret");
				errormes = jb.getString("msg");
				if(error == 0)
				{
					result = jb.getString("data");

				}
			}
		}
		catch(Exception e)
		{
			System.out.println("login error happened  ");
			errormes = "登录服务器出现异常！";
			e.printStackTrace();
		}
		return result;
	}

	//发送post请求用于存储cookie信息
	public boolean LoginCookie()
	{
		boolean bool = false;
		String url = LmqTools.BaseServerExamUrl + "login?";
		// The saved user name's password is sent as an MD5 hash; when error_code is 0,
		// LmqTools.getAndCookie is handed this same httpclient after execute, so it works on the
		// client that made this login.
		String md5pd = LmqTools.getMD5Str(LmqTools.getLoginUserPwd(this, LmqTools.getLoginUserName(this)));

		try
		{
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("username", LmqTools.getLoginUserName(this)));
			params.add(new BasicNameValuePair("password", md5pd));

			HttpPost httpPost = new HttpPost(url);

			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			DefaultHttpClient httpclient = LmqTools.getHttpClient();
			HttpResponse resp = httpclient.execute(httpPost);
			HttpEntity entity = resp.getEntity();

			String str = EntityUtils.toString(entity);
			int status_code = resp.getStatusLine().getStatusCode();
			System.out.println(status_code + "  " + str);
			if(status_code != 200)
			{
				errormes = status_code + "服务器连接失败！";
			}
			else
			{
				JSONObject jb = new JSONObject(str);
				int error = jb.getInt("error_code");
				errormes = jb.getString("error_message");
				if(error == 0)
				{
					// 保存cookie信息
					LmqTools.getAndCookie(httpclient, this);

					bool = true;
				}
			}

		}
		catch(Exception e)
		{
			System.out.println("login error happened  ");
			errormes = "登录服务器出现异常！";
			e.printStackTrace();
		}
		return bool;
	}

}
