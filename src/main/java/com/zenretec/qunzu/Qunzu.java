/*
 * Shows the threads (posts) of one group, identified by the "tagid" extra of the starting intent,
 * in a pull-to-refresh list. The first page comes from an AsyncTask that posts the tag id and a
 * page number to the server and parses the JSON reply into one map per thread. Refresh and
 * load-more run the same request on a plain thread and return the result through a Handler on the
 * UI thread. New threads are posted through TieZi_Repeat's result or an input dialog, and threads
 * announced by broadcast are appended to the list. The static network helpers all report failures
 * through the shared static errormes text, which the UI shows in toasts.
 */
package com.zenretec.qunzu;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenretec.ksb.Login;
import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;
import com.zenretec.tool.LikeNeteasePull2RefreshListView;
import com.zenretec.tool.LmqTools;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Qunzu extends MyActivity {
	private LikeNeteasePull2RefreshListView lv;
	private QunZu_TieziAdapter sa;
	private Context mcontext;
	/**
	 * List of thread maps given to the adapter in initListView; refresh, load-more and the
	 * broadcast receiver change this list in place and then call notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, Object>> tiezisource;
	/**
	 * Holds only the most recent progress dialog; each showProDialog call replaces the reference,
	 * and each onPostExecute dismisses whichever one it holds.
	 */
	private ProgressDialog pdialog;
	private Button addtiezi;
	private boolean isshow = true;
	/**
	 * Static, so one value is shared by every instance and by background threads; each network
	 * helper overwrites it, and the last writer's text is what a later toast shows.
	 */
	public static String errormes = "";
	/**
	 * Zero-based page index sent with every list request; reset to 0 for a first load or refresh,
	 * raised by load-more and rolled back when that load fails.
	 */
	private int page = 0;
	private int nowplace = 0;
	private AddTieziListenerReceiver listener;
	/**
	 * Filled from the intent in InitList; it stays empty until then, and every request for this
	 * screen sends it.
	 */
	private String tagid = "";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode is checked, so any child activity finishing with RESULT_OK and "content"
		// and "title" extras leads to a post; the only request in this class is to TieZi_Repeat.
		switch (resultCode) {
		case RESULT_OK:
			String content = data.getStringExtra("content");
			String title = data.getStringExtra("title");
			// Both fields must be non-empty; otherwise the result is dropped without a message.
			if (content.length() > 0 && title.length() > 0)
				asyncAddThread(tagid, title, content);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(listener);
		super.onDestroy();
	}

	@Override
	public void onCreate() {
		// Android needs the window feature requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.qunzu);
		mcontext = this;
		// Must run before InitList, because setDMenu there uses the addtiezi button that
		// setTopMenu looks up.
		setTopMenu();
		InitList();

		listener = new AddTieziListenerReceiver();
		IntentFilter intentfilter = new IntentFilter();
		// A sender must use this exact action, the package name plus ".AddTieziListenerReceiver",
		// for the broadcast to reach this screen.
		intentfilter.addAction(getPackageName() + ".AddTieziListenerReceiver");
		registerReceiver(listener, intentfilter);

	}

	public void setTopMenu() {
		Button backButton = (Button) findViewById(R.id.back);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		addtiezi = (Button) findViewById(R.id.addtiezi);
		addtiezi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty session token counts as logged out and opens Login; otherwise
				// TieZi_Repeat's answer comes back through onActivityResult.
				if (LmqTools.getSessionToken(mcontext).length() == 0) {
					Intent it = new Intent(mcontext, Login.class);
					startActivity(it);
				} else {
					Intent it = new Intent(Qunzu.this, TieZi_Repeat.class);
					it.putExtra("tag", 0);
					startActivityForResult(it, 0);
				}
			}
		});
		lv = (LikeNeteasePull2RefreshListView) findViewById(R.id.lv);
		TextView title = (TextView) findViewById(R.id.title);
		// The same "title" extra is passed on to TieZi_Web when a thread is opened.
		title.setText(getIntent().getStringExtra("title"));
	}

	public void InitList() {
		// Read before asyncGetData, since searchTieziList sends this value.
		tagid = getIntent().getStringExtra("tagid");
		setDMenu();
		asyncGetData();
	}

	/**
	 * Loads the first page: onPreExecute resets page and shows the spinner, the request runs off
	 * the UI thread, and onPostExecute replaces tiezisource and rebuilds the list. It is also
	 * called after a successful post to reload from page 0.
	 */
	public void asyncGetData() {
		AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>> searchtask = new AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>>() {

			@Override
			protected void onPreExecute() {
				page = 0;
				showProDialog("请稍后...");
			}

			@Override
			protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
				if (pdialog != null) {
					pdialog.cancel();
					pdialog.dismiss();
				}
				// A null or empty result leaves the old list and its adapter as they were and only
				// shows errormes.
				if (result != null && result.size() > 0) {
					tiezisource = result;
					initListView();
				} else {
					Toast.makeText(getApplicationContext(), errormes, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			protected ArrayList<HashMap<String, Object>> doInBackground(Void... params) {
				return searchTieziList();
			}

		};
		searchtask.execute();
	}

	@Override
	public void showProDialog(final String mes) {
		// runOnUiThread lets callers on any thread use this; on the UI thread the runnable runs at
		// once.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The dialog is shown from a separate thread that runs its own looper
				pdialog = new ProgressDialog(Qunzu.this);
				pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pdialog.setTitle("");
				pdialog.setMessage(mes);
				pdialog.setIndeterminate(false);
				// A user can cancel the spinner with back, but the task keeps running and its
				// onPostExecute still runs.
				pdialog.setCancelable(true);
				pdialog.show();
			}
		});
	}

	/**
	 * Blocking request, so it must not run on the UI thread. It returns null after a non-200
	 * status, a non-zero error_code, an empty data array or any exception, and sets errormes in
	 * each of these cases.
	 */
	public ArrayList<HashMap<String, Object>> searchTieziList() {
		ArrayList<HashMap<String, Object>> examslist = null;
		String url = LmqTools.BaseServerExamUrl + "threads?";
		try {

			List<NameValuePair> params = new ArrayList<NameValuePair>();

			params.add(new BasicNameValuePair("tagid", tagid));
			params.add(new BasicNameValuePair("page", "" + page));

			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			DefaultHttpClient httpclient = LmqTools.getHttpClient();
			HttpResponse response = httpclient.execute(httpPost);
			HttpEntity entity = response.getEntity();
			String str = EntityUtils.toString(entity);
			int status_code = response.getStatusLine().getStatusCode();
			System.out.println(status_code + "  " + str);
			if (status_code != 200) {
				errormes = status_code + "服务器连接失败";
				examslist = null;
			} else {
				JSONArray jArr = new JSONArray();
				JSONObject jb = new JSONObject(str);
				int error = jb.getInt("error_code");
				// Copied before error_code is tested so a server-side refusal message reaches the
				// toast.
				errormes = jb.getString("error_message");
				if (error == 0) {
					jArr = jb.getJSONArray("data");
					// An empty array is recognised by its text "[]", and the server message is
					// replaced by a local no-data message.
					if (jArr.toString().equalsIgnoreCase("[]")) {
						examslist = null;
						errormes = "没有相关数据！";
					} else {
						// The array is turned back into text and parsed again by getTieziChild.
						examslist = getTieziChild(jArr.toString());
					}
				} else {
					examslist = null;
				}

			}
		} catch (Exception e) {
			System.out.println("getqunzu" + " error happened " + " ");
			examslist = null;
			errormes = "获取群组出现异常错误！";
			e.printStackTrace();
		}
		return examslist;
	}

	/**
	 * Each JSON object becomes a map with fixed keys, numbers read with getInt and the rest as
	 * strings; "when" repeats lastpost. An empty array gives null. A JSONException, such as a
	 * missing key, is caught, and the maps built before the bad element are returned; text that
	 * does not parse as an array gives an empty list, which asyncGetData treats as a failure.
	 */
	public static ArrayList<HashMap<String, Object>> getTieziChild(String str) {
		ArrayList<HashMap<String, Object>> childs = new ArrayList<HashMap<String, Object>>();
		try {
			JSONArray jArr = new JSONArray(str);
			if (jArr.length() > 0) {
				for (int i = 0; i < jArr.length(); i++) {
					HashMap<String, Object> app = new HashMap<String, Object>();
					JSONObject jObj = jArr.getJSONObject(i);
					app.put("id", jObj.getInt("id"));
					app.put("topicid", jObj.getInt("topicid"));
					app.put("tagid", jObj.getInt("tagid"));
					app.put("uid", jObj.getInt("uid"));
					app.put("username", jObj.getString("username"));
					app.put("dateline", jObj.getString("dateline"));
					app.put("viewnum", jObj.getInt("viewnum"));
					app.put("replaynum", jObj.getInt("replaynum"));
					app.put("lastpost", jObj.getString("lastpost"));
					app.put("lastauthor", jObj.getString("lastauthor"));
					app.put("lastauthorid", jObj.getInt("lastauthorid"));
					app.put("subject", jObj.getString("subject"));
					app.put("displayorder", jObj.getString("displayorder"));
					app.put("digest", jObj.getString("digest"));
					app.put("color", jObj.getString("color"));
					app.put("hot",jObj.getString("hot"));
					app.put("when", jObj.getString("lastpost"));
					childs.add(app);
				}
			} else
				childs = null;

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return childs;
	}

	/**
	 * Returns the text between the first "(" and the first ")", e.g. "/Date(1400000000000)/" gives
	 * "1400000000000"; input without both brackets makes substring throw
	 * StringIndexOutOfBoundsException.
	 */
	public static String JsonDateToTime(String jsonDate) {
		int idx1 = jsonDate.indexOf("(");
		int idx2 = jsonDate.indexOf(")");
		return jsonDate.substring(idx1 + 1, idx2);
	}

	/**
	 * Same extraction, read as epoch milliseconds and formatted with the device's default time
	 * zone; text that is not a number throws NumberFormatException.
	 */
	public static String JsonDateToDate(String jsonDate) {
		int idx1 = jsonDate.indexOf("(");
		int idx2 = jsonDate.indexOf(")");
		String s = jsonDate.substring(idx1 + 1, idx2);
		long l = Long.valueOf(s);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return format.format(new Date(l));
	}

	/**
	 * The argument is epoch milliseconds as text, and each step uses integer division. For
	 * example, 10800 seconds gives 180 minutes, which is over 60, so 3 hours, which is not over
	 * 24, so "3小时前". Exactly 60 minutes stays "60分钟前", under a minute gives "0分钟前", and a time not
	 * in the past gives "".
	 */
	public static String countTime(String time) {
		String timestr = "";
		long costtime = (System.currentTimeMillis() - Long.valueOf(time)) / 1000;
		if (costtime > 0) {
			costtime = costtime / 60;
			if (costtime > 60) {
				costtime = costtime / 60;
				if (costtime > 24) {
					costtime = costtime / 24;
					// Past 30 days the count is divided by 31 and then by 12; e.g. 45 days gives 1
					// month, and 400 days gives 12, which is over 11, so 12/12 = 1 year.
					if (costtime > 30) {
						costtime = costtime / 31;
						if (costtime > 11) {
							timestr = costtime / 12 + "年前";
						} else {
							timestr = costtime + "个月前";
						}
					} else {
						timestr = costtime + "天前";
					}
				} else {
					timestr = costtime + "小时前";
				}
			} else {
				timestr = costtime + "分钟前";
			}
		}
		return timestr;
	}

	public void setDMenu() {
		addtiezi.setText("发贴");
	}

	/**
	 * Blocking POST of the tag id; returns the integer "data" only when error_code is 0, and -1 on
	 * a non-200 status, a non-zero code or any exception, including "data" that is not an integer.
	 */
	public static int checkPower(String tagid) {
		int resutl = -1;
		String url = LmqTools.BaseServerExamUrl + "tagspace?";
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("tagid", tagid));
			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			DefaultHttpClient httpclient = LmqTools.getHttpClient();
			HttpResponse response = httpclient.execute(httpPost);
			HttpEntity entity = response.getEntity();
			String str = EntityUtils.toString(entity);
			int status_code = response.getStatusLine().getStatusCode();
			System.out.println(status_code + "  " + str);
			if (status_code != 200) {
				errormes = status_code + "服务器连接失败！";
				resutl = -1;
			} else {
				JSONArray jArray = new JSONArray();
				JSONObject jb = new JSONObject(str);
				int error = jb.getInt("error_code");
				errormes = jb.getString("error_message");
				if (error == 0) {
					resutl = jb.getInt("data");
				}
			}
		} catch (Exception e) {
			System.out.println("getquanxian" + " error happened " + " ");
			errormes = "获取权限出现异常错误！";
			resutl = -1;
			e.printStackTrace();
		}
		return resutl;
	}

	/**
	 * Same request shape as checkPower but to the join endpoint; returns the boolean "data" on
	 * success and false in every other case.
	 */
	public static boolean joinGroup(String tagid) {
		boolean resutl = false;
		String url = LmqTools.BaseServerExamUrl + "jointagspace?";
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("tagid", tagid));
			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			DefaultHttpClient httpclient = LmqTools.getHttpClient();
			HttpResponse response = httpclient.execute(httpPost);
			HttpEntity entity = response.getEntity();
			String str = EntityUtils.toString(entity);
			int status_code = response.getStatusLine().getStatusCode();
			System.out.println(status_code + "  " + str);
			if (status_code != 200) {
				errormes = status_code + "服务器连接失败！";
				resutl = false;
			} else {
				JSONArray jArray = new JSONArray();
				JSONObject jb = new JSONObject(str);
				int error = jb.getInt("error_code");
				errormes = jb.getString("error_message");
				if (error == 0) {
					resutl = jb.getBoolean("data");
				}

			}
		} catch (Exception e) {
			System.out.println("joingroup" + " error happened " + " ");
			errormes = "加入群组出现异常错误！";
			resutl = false;
			e.printStackTrace();
		}
		return resutl;
	}

	/**
	 * The spinner is shown before execute and dismissed in onPostExecute; on success the button
	 * label is set again to the posting label.
	 */
	public void asyncJoinGropy() {
		AsyncTask<Void, Void, Boolean> jointask = new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected void onPostExecute(Boolean result) {
				if (pdialog != null) {
					pdialog.cancel();
					pdialog.dismiss();
				}
				// joinGroup returns a primitive boolean, so the boxed result here is never null.
				if (result) {
					Toast.makeText(getApplicationContext(), "加入成功！", Toast.LENGTH_SHORT).show();
					addtiezi.setText("发贴");
				} else {
					Toast.makeText(getApplicationContext(), "加入失败！", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				return joinGroup(tagid);
			}
		};
		showProDialog("请稍后...");
		jointask.execute();
	}

	public void showAddThread() {
		// The inflated layout supplies the title and message fields that the positive button
		// reads.
		View view = LayoutInflater.from(this).inflate(R.layout.qunzu_addthread, null);
		final EditText title = (EditText) view.findViewById(R.id.addtitle);
		final EditText message = (EditText) view.findViewById(R.id.addmessage);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("发起新话题！");
		builder.setView(view);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					// With Dialog's mShowing flag set to false, the dismiss that follows a button
					// click finds the dialog "not showing" and leaves it on screen, so a failed
					// check below keeps the user's text.
					Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
					field.setAccessible(true);
					// 将mShowing变量设为false，表示对话框已关闭
					field.set(dialog, false);
				} catch (Exception e) {
					e.printStackTrace();
				}
				String addtitle = title.getText().toString().trim();
				String addmessage = message.getText().toString().trim();
				// Checks run on trimmed text, so whitespace-only input counts as empty and the
				// dialog stays open.
				if (addtitle.equalsIgnoreCase("")) {
					Toast.makeText(Qunzu.this, "请输入标题！", Toast.LENGTH_SHORT).show();
				} else if (addmessage.equalsIgnoreCase("")) {
					Toast.makeText(Qunzu.this, "请输入内容！", Toast.LENGTH_SHORT).show();
				} else {
					try {
						// 获得dialog的类
						Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
						field.setAccessible(true);
						// Setting the flag back to true lets the click's dismissal close the
						// dialog once input is valid.
						field.set(dialog, true);
					} catch (Exception e) {
						e.printStackTrace();
					}
					asyncAddThread(tagid, addtitle, addmessage);
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				try {
					// Restores the flag in case an earlier invalid positive click left it false;
					// without this, cancel and dismiss would not close the dialog.
					Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
					field.setAccessible(true);
					field.set(dialog, true);
				} catch (Exception e) {
					e.printStackTrace();
				}
				dialog.cancel();
				dialog.dismiss();
			}
		});
		AlertDialog adialog = builder.create();
		adialog.show();
	}

	/**
	 * The tagid parameter shadows the field. If LmqTools.isCookId reports a cookie, the post goes
	 * out at once; otherwise a session is fetched first, and an empty session ends with null and a
	 * toast of whatever errormes holds.
	 */
	public void asyncAddThread(final String tagid, final String subject, final String message) {
		AsyncTask<Void, Void, HashMap<String, Object>> addthreadtask = new AsyncTask<Void, Void, HashMap<String, Object>>() {

			@Override
			protected void onPostExecute(HashMap<String, Object> result) {
				if (pdialog != null) {
					pdialog.cancel();
					pdialog.dismiss();
				}
				if (result != null) {
					Toast.makeText(getApplicationContext(), "发帖成功！", Toast.LENGTH_SHORT).show();
					// A successful post reloads from page 0, which shows a new spinner after this
					// one is dismissed.
					asyncGetData();
				} else {
					Toast.makeText(getApplicationContext(), errormes, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			protected HashMap<String, Object> doInBackground(Void... params) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				if (LmqTools.isCookId(Qunzu.this)) {
					map = addThread(tagid, subject, message);
				} else {
					String session = LmqTools.getCookie_Request(mcontext);
					if (session != null && session.length() > 0) {
						// Saved under "appcookie" before addThread runs, since addThread sends
						// LmqTools.getCookiePreference as its Cookie header.
						LmqTools.saveCookiePreference(mcontext, "appcookie", "ksb=ksbid=" + session);
						map = addThread(tagid, subject, message);
					} else
						map = null;
				}
				return map;
			}
		};
		showProDialog("请稍后...");
		addthreadtask.execute();
	}

	/**
	 * Blocking request that sends the session token in the URL, the cookie preference as a header
	 * and tagid, subject and message as form fields. It returns the created thread's fields, with
	 * "when" copying lastpost as in getTieziChild, or null on any failure; asyncAddThread only
	 * checks for null.
	 */
	public HashMap<String, Object> addThread(String tagid, String subject, String message) {
		HashMap<String, Object> result = new HashMap<String, Object>();
		String url = LmqTools.BaseServerExamUrl + "addthread?session=" + LmqTools.getSessionToken(this);
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			params.add(new BasicNameValuePair("tagid", tagid));
			params.add(new BasicNameValuePair("subject", subject));
			params.add(new BasicNameValuePair("message", message));

			HttpPost httpPost = new HttpPost(url);
			httpPost.addHeader("Cookie", LmqTools.getCookiePreference(this));
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			DefaultHttpClient httpclient = LmqTools.getHttpClient();
			HttpResponse response = httpclient.execute(httpPost);
			HttpEntity entity = response.getEntity();
			String str = EntityUtils.toString(entity);
			int status_code = response.getStatusLine().getStatusCode();
			System.out.println(status_code + "  " + str);
			if (status_code != 200) {
				errormes = status_code + "服务器连接失败！";
				result = null;
			} else {
				JSONObject jb = new JSONObject(str);
				int error = jb.getInt("error_code");
				errormes = jb.getString("error_message");
				if (error == 0) {
					JSONObject jArr = jb.getJSONObject("data");
					result.put("id", jArr.getInt("id"));
					result.put("tagid", jArr.getInt("tagid"));
					result.put("uid", jArr.getInt("uid"));
					result.put("username", jArr.getString("username"));
					result.put("dateline", jArr.getString("dateline"));
					result.put("viewnum", jArr.getInt("viewnum"));
					result.put("replaynum", jArr.getInt("replaynum"));
					result.put("lastpost", jArr.getString("lastpost"));
					result.put("lastauthor", jArr.getString("lastauthor"));
					result.put("lastauthorid", jArr.getInt("lastauthorid"));
					result.put("subject", jArr.getString("subject"));
					result.put("when", jArr.getString("lastpost"));
				} else {
					result = null;
				}
			}
		} catch (Exception e) {
			System.out.println("addthread" + " error happened " + " ");
			errormes = "发帖出现异常错误！";
			result = null;
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Blocking POST of a fixed id to the item endpoint, copying the group's data fields into a
	 * map; any failure gives null and sets errormes.
	 */
	public static HashMap<String, Object> getOneThread() {
		HashMap<String, Object> result = new HashMap<String, Object>();
		String url = LmqTools.BaseServerExamUrl + "mtagitem?";
		try {

			List<NameValuePair> params = new ArrayList<NameValuePair>();

			params.add(new BasicNameValuePair("id", "490"));

			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			DefaultHttpClient httpclient = LmqTools.getHttpClient();
			HttpResponse response = httpclient.execute(httpPost);
			HttpEntity entity = response.getEntity();
			String str = EntityUtils.toString(entity);
			int status_code = response.getStatusLine().getStatusCode();
			System.out.println(status_code + "  " + str);
			if (status_code != 200) {
				errormes = status_code + "服务器连接失败！";
				result = null;
			} else {
				JSONObject jb = new JSONObject(str);
				int error = jb.getInt("error_code");
				errormes = jb.getString("error_message");
				if (error == 0) {
					JSONObject jArr = jb.getJSONObject("data");
					if (jArr == null)
						result = null;
					else {
						result.put("id", jArr.getInt("id"));
						result.put("name", jArr.getString("name"));
						result.put("fieldid", jArr.getInt("fieldid"));
						result.put("fieldname", jArr.getString("fieldname"));
						result.put("image", jArr.getString("image"));
						result.put("close", jArr.getBoolean("close"));
						result.put("membernum", jArr.getInt("membernum"));
						result.put("threadnum", jArr.getInt("threadnum"));
						result.put("postnum", jArr.getInt("postnum"));
						result.put("joinperm", jArr.getInt("joinperm"));
						result.put("threadperm", jArr.getInt("threadperm"));
						result.put("postperm", jArr.getInt("postperm"));
						result.put("viewperm", jArr.getInt("viewperm"));
					}
				} else {
					result = null;
				}

			}
		} catch (Exception e) {
			System.out.println("addthread" + " error happened " + " ");
			errormes = "发帖出现异常错误！";
			result = null;
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Builds a new adapter and sets up the list on every call, including after each refresh, so
	 * the load-more setting is recomputed from the current size. For example, 25 items turn on
	 * automatic load-more and 15 turn it off.
	 */
	private void initListView() {
		if (lv != null) {
			if (tiezisource == null || tiezisource.size() == 0) {
				lv.setVisibility(View.GONE);
			} else {
				sa = new QunZu_TieziAdapter(mcontext, tiezisource);
				lv.setVisibility(View.VISIBLE);
				lv.setAdapter(sa);
				lv.setDivider(new ColorDrawable(Color.rgb(245, 245, 245)));
				lv.setDividerHeight(20);
				lv.setCacheColorHint(0);
				lv.setCanRefresh(true);
				if (tiezisource.size() >= 20) {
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
						loadData(0);
					}
				});
				// The load-more listener is set only when the list is large enough, matching the
				// flags set above.
				if (tiezisource.size() >= 20) {
					lv.setOnLoadListener(new LikeNeteasePull2RefreshListView.OnLoadMoreListener() {
						@Override
						public void onLoadMore() {
							loadData(1);
						}
					});
				}
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						String title = getIntent().getStringExtra("title");
						Intent it = new Intent(Qunzu.this, TieZi_Web.class);
						it.putExtra("title", title);
						// The row id, not the position, is used as the index into tiezisource, so
						// this relies on the adapter reporting each row's index as its id.
						it.putExtra("data", (Serializable) tiezisource.get((int) id));
						it.putExtra("tagid", tagid);
						it.putExtra("tid", tiezisource.get((int) id).get("id").toString());
						startActivity(it);
					}
				});
			}
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so results posted from
	 * loadData's worker thread are handled on the UI thread, where touching the list is allowed.
	 */
	final Handler _Handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Load-more appends the new page; an empty or failed page only shows errormes. The
			// list's loading state is ended in either case.
			case LOAD_DATA_FINISH: {
				if (sa != null) {
					ArrayList<HashMap<String, Object>> datas = (ArrayList<HashMap<String, Object>>) msg.obj;
					if (datas != null && datas.size() > 0) {
						tiezisource.addAll(datas);
						sa.notifyDataSetChanged();
					} else {
						Toast.makeText(mcontext, errormes, Toast.LENGTH_SHORT).show();
					}
				}
				if (lv != null) {
					lv.onLoadMoreComplete();
				}
				break;
			}
			// Refresh replaces the contents in place, then rebuilds the list via initListView even
			// when the refresh failed. If no adapter exists yet because the first load failed,
			// only the refresh state is ended.
			case REFRESH_DATA_FINISH: {
				if (sa != null) {
					ArrayList<HashMap<String, Object>> datas = (ArrayList<HashMap<String, Object>>) msg.obj;
					if (datas != null && datas.size() > 0) {
						tiezisource.clear();
						tiezisource.addAll(datas);
						sa.notifyDataSetChanged();
					} else {
						Toast.makeText(mcontext, errormes, Toast.LENGTH_SHORT).show();
					}
					initListView();
				}
				if (lv != null) {
					lv.onRefreshComplete();
				}
				break;
			}
			default:
				break;
			}

		}
	};

	/**
	 * The two codes only need to differ from each other.
	 */
	private static final int LOAD_DATA_FINISH = 10;

	private static final int REFRESH_DATA_FINISH = 11;

	/**
	 * Type 0 refreshes from page 0, and type 1 loads the next page; the blocking request runs on a
	 * new thread and its result goes to _Handler. On failure page is rolled back so the next try
	 * asks for the same page: for example, page 2 becomes 3 for load-more and returns to 2 if that
	 * request fails.
	 */
	public void loadData(final int pType) {
		new Thread() {
			@Override
			public void run() {

				ArrayList<HashMap<String, Object>> _List = null;
				switch (pType) {
				case 0: {
					int oldPage = page;
					page = 0;
					_List = searchTieziList();
					if (_List == null) page = oldPage;
					break;
				}
				case 1: {
					// 加载更多
					page++;
					_List = new ArrayList<HashMap<String, Object>>();
					_List = searchTieziList();
					if (_List == null) page--;
					break;
				}
				}

				// Any other pType sends no message, so the list never leaves its loading state.
				if (pType == 0) {
					Message _Msg = _Handler.obtainMessage(REFRESH_DATA_FINISH, _List);
					_Handler.sendMessage(_Msg);
				} else if (pType == 1) {
					Message _Msg = _Handler.obtainMessage(LOAD_DATA_FINISH, _List);
					_Handler.sendMessage(_Msg);
				}
			}
		}.start();
	}

	/**
	 * GETs the cookie URL with the session token; this reply uses the "errcode" and "msg" keys. On
	 * success it returns the cookies in the client's store, and null in every other case.
	 */
	public List<Cookie> getCookie() {
		List<Cookie> list = null;
		String url = LmqTools.BAseServerCookieUrl + "?session=" + LmqTools.getSessionToken(this);
		try {
			HttpGet httpGet = new HttpGet(url);
			DefaultHttpClient httpclient = LmqTools.getHttpClient();
			HttpResponse response = httpclient.execute(httpGet);
			HttpEntity entity = response.getEntity();
			String str = EntityUtils.toString(entity);
			int status_code = response.getStatusLine().getStatusCode();
			System.out.println(status_code + "  " + str);
			if (status_code != 200) {
				errormes = status_code + "服务器连接失败！";
			} else {
				JSONObject jb = new JSONObject(str);
				int error = jb.getInt("errcode");
				errormes = jb.getString("msg");
				if (error == 0) {
					list = httpclient.getCookieStore().getCookies();
				}
			}
		} catch (Exception e) {
			System.out.println("login" + " error happened " + " ");
			errormes = "登录服务器出现异常！";
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Posts the stored user name with an MD5 of the stored password; on success
	 * LmqTools.getAndCookie receives the client that made the request. A non-200 status, a
	 * non-zero code or an exception leaves the result false.
	 */
	public boolean LoginCookie() {
		boolean result = false;
		String url = LmqTools.BaseServerExamUrl + "login?";
		String md5pd = LmqTools.getMD5Str(LmqTools.getLoginUserPwd(this, LmqTools.getLoginUserName(this)));
		try {

			List<NameValuePair> params = new ArrayList<NameValuePair>();

			params.add(new BasicNameValuePair("username", LmqTools.getLoginUserName(this)));
			params.add(new BasicNameValuePair("password", md5pd));

			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			DefaultHttpClient httpclient = LmqTools.getHttpClient();
			HttpResponse response = httpclient.execute(httpPost);
			HttpEntity entity = response.getEntity();
			String str = EntityUtils.toString(entity);
			int status_code = response.getStatusLine().getStatusCode();
			System.out.println(status_code + "  " + str);
			if (status_code != 200) {
				errormes = status_code + "服务器连接失败！";
				result = false;
			} else {
				JSONObject jb = new JSONObject(str);
				int error = jb.getInt("error_code");
				errormes = jb.getString("error_message");
				if (error == 0) {
					LmqTools.getAndCookie(httpclient, this);
					result = true;
				} else
					result = false;
			}
		} catch (Exception e) {
			System.out.println("login" + " error happened " + " ");
			errormes = "登录服务器出现异常！";
			e.printStackTrace();
		}
		return result;
	}

	class AddTieziListenerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 加载到数据
			HashMap<String, Object> tiezi = (HashMap<String, Object>) intent.getSerializableExtra("tiezi");
			tiezisource.add(tiezi);
			sa.notifyDataSetChanged();
		}
	}
}
