/*
 * Shows one forum thread, chosen by the "tid" intent extra, in a custom web view that loads server
 * pages of about twenty replies each, and lets the user post replies. init reads the extras and
 * works out totalpage before initWebView loads the first page. The scroll listener then shows the
 * previous and next buttons only at the top or bottom of the content, and those buttons move the
 * page field and reload. A reply comes back through onActivityResult from TieZi_Repeat and is sent
 * by asyncAddPost, which reloads the thread on success. The background network methods report
 * failures through the static errormes string, which the UI-thread callbacks then show in a toast.
 */
package com.zenretec.qunzu;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zenretec.kdmap.TestWebView;
import com.zenretec.ksb.Login;
import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;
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
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TieZi_Web extends MyActivity {
	private TestWebView wv;
	private ProgressDialog pdialog;
	private String tagid = "";
	private String tid;
	private HashMap<String, Object> zhuti;
	/**
	 * Static and public, so all instances share it: the network methods write it on worker threads
	 * and onPostExecute reads it afterwards, showing whatever message was written last.
	 */
	public static String errormes = "";
	private Context mcontext;
	private ProgressBar myprogress;
	/**
	 * Zero-based page index sent as the "page" query parameter; totalpage is the page count
	 * derived from the reply count in init.
	 */
	private int page = 0;
	private int totalpage = 0;
	private Button lastpage;
	private Button nextpage;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a non-empty reply text is posted, using the tagid and tid read in init; a cancelled
		// reply screen does nothing.
		if (resultCode == RESULT_OK) {
			String content = data.getStringExtra("content");
			if (content.length() > 0) {
				asyncAddPost(tagid, tid, content);
			}
		}
	}

	@Override
	public void onCreate() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The layout must be set before init, because init looks up every button and the web view
		// by id.
		setContentView(R.layout.tiezilist_web);
		init();
	}

	/**
	 * 初始化控件
	 */
	public void init() {
		mcontext = this;

		Button iv = (Button) findViewById(R.id.back);
		iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Button repeattiezi = (Button) findViewById(R.id.repeattiezi);
		repeattiezi.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With an empty session token the user is sent to Login instead; otherwise the
				// reply editor starts for a result with request code 0, which lands in
				// onActivityResult.
				if (LmqTools.getSessionToken(mcontext).length() == 0) {
					Intent it = new Intent(mcontext, Login.class);
					startActivity(it);
				} else {
					Intent it = new Intent(TieZi_Web.this, TieZi_Repeat.class);
					it.putExtra("tag", 1);
					startActivityForResult(it, 0);
				}
			}
		});
		
		lastpage=(Button)findViewById(R.id.tiezi_lastpage);
		nextpage=(Button)findViewById(R.id.tiezi_nextpage);
		
		lastpage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clamped at zero, so pressing on the first page reloads page 0 instead of asking
				// for page -1.
				page--;
				if (page < 0) {
					page = 0;
				}
				String url = LmqTools.BaseServerExamUrl + "threadview?tid="
						+ tid + "&page=" + page;
				wv.loadUrl(url);
				// Hidden on the first page; the scroll listener shows it again only when page is
				// above zero.
				if(page==0)
				{
					lastpage.setVisibility(View.GONE);
				}
			}
		});
		
		
		nextpage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clamped to the last valid index: with totalpage 3 and page 2, page becomes 3,
				// drops back to 2 and the same page reloads; with totalpage 0 it returns to 0.
				page++;
				if (page >= totalpage) {
					page--;
				}
				String url = LmqTools.BaseServerExamUrl + "threadview?tid="
						+ tid + "&page=" + page;
				wv.loadUrl(url);
			}
		});

		wv = (TestWebView) findViewById(R.id.webkitWebView1);
		tagid = getIntent().getStringExtra("tagid");
		tid = getIntent().getStringExtra("tid");
		// Without a tagid only a toast is shown, so the web view is never set up or loaded; tid
		// itself is not checked here.
		if (tagid == null || tagid.equalsIgnoreCase("")) {
			Toast.makeText(getApplicationContext(), "获取群组信息失败！",
					Toast.LENGTH_SHORT).show();
		} else {
			// The "data" extra must be a map holding "replaynum"; its text form is parsed as an
			// int, so a missing key or non-numeric value throws here.
			zhuti = (HashMap<String, Object>) getIntent().getSerializableExtra("data");
			int rep=Integer.valueOf(zhuti.get("replaynum").toString());
			// Ceiling division by 20: 45 replies give 2 full pages plus a remainder, so 3 pages;
			// 40 give exactly 2; 0 give 0.
			totalpage=rep%20==0?rep/20:rep/20+1;
			initWebView();

		}
	}

	/**
	 * 初始化webview
	 */
	public void initWeb() {
		// Alternative setup: its client cancels on SSL errors, lets the web view follow links
		// itself and toasts load errors, then loads the thread without a page parameter.
		try {
			myprogress = (ProgressBar) findViewById(R.id.progress);
			wv.setWebViewClient(new WebViewClient() {
				@Override
				public void onReceivedSslError(WebView view,
						SslErrorHandler handler, SslError error) {
					handler.cancel(); // 证书无效时取消加载
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) // 覆盖URL加载
				{
					return false;
				}

				@Override
				public void onPageFinished(WebView view, String url) // 网页加载完毕
				{
					super.onPageFinished(view, url);
					myprogress.setVisibility(View.GONE);
				}

				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) // 获取网页错误信息
				{
					Toast.makeText(mcontext, errorCode + "/" + description,
							Toast.LENGTH_LONG).show();
				}
			});

			wv.getSettings().setJavaScriptEnabled(true);
			wv.requestFocus();
			wv.getSettings().setDefaultTextEncodingName("UTF-8"); // 设置编码格式

			wv.getSettings().setAllowFileAccess(true); // 设置可以访问文件
			wv.getSettings().setBuiltInZoomControls(true);
			wv.getSettings().setSavePassword(false); // 设置无保存密码提示框

			wv.getSettings().setDomStorageEnabled(true);
			wv.getSettings().setDisplayZoomControls(false); // 设置缩放按钮是否显示
			// The progress bar is hidden before loading starts, and onPageFinished hides it again.
			myprogress.setVisibility(View.GONE);

			wv.getSettings().setSupportZoom(true);
			wv.getSettings().setUseWideViewPort(true);
			wv.getSettings().setLoadWithOverviewMode(true);

			String url = LmqTools.BaseServerExamUrl + "threadview?tid=" + tid;
			wv.loadUrl(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void showProDialog(final String mes) {
		// Posted to the UI thread so any thread may call it; each call makes a new dialog and
		// replaces pdialog, so onPostExecute can dismiss only the most recent one.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				pdialog = new ProgressDialog(TieZi_Web.this);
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
	 * Fetches the thread HTML off the UI thread through searchTieziList and renders it with
	 * loadData; a null or empty result shows errormes instead.
	 */
	public void asyncGetData() {
		AsyncTask<Void, Void, String> searchtask = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				return searchTieziList();
			}

			@Override
			protected void onPreExecute() {
			}

			protected void onPostExecute(String result) {
				if (pdialog != null) {
					pdialog.cancel();
					pdialog.dismiss(); // 关闭进度条
				}

				if (result != null && result.length() > 0) {
					wv.getSettings().setDefaultTextEncodingName("utf-8");
					// The charset is carried in the MIME type, so the encoding argument is left
					// null.
					wv.loadData(result, "text/html; charset=UTF-8", null);// 加载进来
				} else {
					Toast.makeText(mcontext, errormes, Toast.LENGTH_SHORT)
							.show();
				}
			}
		};
		showProDialog("请稍后...");
		searchtask.execute();
	}

	public String searchTieziList() {
		// tid is sent as a form-encoded POST body. The body is read before the status is checked,
		// so a non-200 reply is still logged; it then returns null with errormes set, as does any
		// exception.
		String url = LmqTools.BaseServerExamUrl + "threadview?";
		String s = null;
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("tid", tid));
			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			DefaultHttpClient httpclient = LmqTools.getHttpClient();
			HttpResponse response = httpclient.execute(httpPost);
			HttpEntity entity = response.getEntity();
			s = EntityUtils.toString(entity);
			int status_code = response.getStatusLine().getStatusCode();
			System.out.println(status_code + "  " + s);
			if (status_code != 200) {
				errormes = status_code + "服务器连接失败！";
				s = null;
			}
		} catch (Exception e) {
			System.out.println("gettiezi error happened  ");
			errormes = "获取帖子出现异常错误！";
			e.printStackTrace();
			s = null;
		}
		return s;
	}

	

	/**
	 * Turns a JSON array of reply objects into maps keyed by the field names. An empty array
	 * yields null; if parsing fails partway, the list holds the entries added before the failure.
	 */
	public ArrayList<HashMap<String, Object>> getTieziChild(String str) {
		ArrayList<HashMap<String, Object>> childs = new ArrayList<HashMap<String, Object>>();
		try {
			JSONArray jArr = new JSONArray(str);
			if (jArr.length() > 0) {
				jArr.getJSONObject(0);
				for (int i = 0; i < jArr.length(); i++) {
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
			} else {
				childs = null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return childs;
	}

	/**
	 * 发表回复
	 * 
	 * @param tagid
	 * @param tid
	 * @param message
	 */
	public void asyncAddPost(final String tagid, final String tid,
			final String message) {
		// The post needs a valid cookie: when the cookie check fails, a session is fetched and
		// stored under "appcookie" first. A null or empty session skips the post, and the toast
		// then shows whatever errormes last held.
		AsyncTask<Void, Void, HashMap<String, Object>> addposttask = new AsyncTask<Void, Void, HashMap<String, Object>>() {
			@Override
			protected HashMap<String, Object> doInBackground(Void... params) {

				HashMap<String, Object> result;
				if (!LmqTools.isCookId(TieZi_Web.this)) {
					// 重新获取cookie session
					String session = LmqTools.getCookie_Request(mcontext);
					if (session == null || session.length() == 0) {
						result = null;
					} else {
						LmqTools.saveCookiePreference(mcontext, "appcookie", "ksb="
								+ "ksbid=" + session);
						result = addPost(tagid, tid, message);
					}

				} else {
					result = addPost(tagid, tid, message);
				}
				return result;
			}

			@Override
			protected void onPostExecute(HashMap<String, Object> result) {
				if (pdialog != null) {
					pdialog.cancel();
					pdialog.dismiss(); // 关闭进度条
				}
				if (result != null) {
					Toast.makeText(getApplicationContext(), "回复成功！",
							Toast.LENGTH_SHORT).show();
					// Reloads the thread URL without a page parameter so the new reply is fetched;
					// the page field is left as it is.
					String url = LmqTools.BaseServerExamUrl + "threadview?tid="
							+ tid ;
					wv.loadUrl(url);
				} else {
					Toast.makeText(getApplicationContext(), errormes,
							Toast.LENGTH_SHORT).show();
				}
			}
		};
		showProDialog("请稍后...");
		addposttask.execute();
	}

	/**
	 * Sends the reply as a GET. Only the message is URL-encoded, and the stored cookie preference
	 * goes in the Cookie header. Success needs status 200 and error_code 0, and the returned
	 * "data" fields are copied into the map. errormes takes the server's error_message even on
	 * success, and any exception, such as a missing JSON key, returns null with a generic message.
	 */
	public HashMap<String, Object> addPost(String tagid, String tid,
			String message) {
		HashMap<String, Object> result;
		try {
			result = new HashMap<String, Object>();
			String url = LmqTools.BaseServerExamUrl + "addpost?tagid=" + tagid
					+ "&tid=" + tid + "&message="
					+ URLEncoder.encode(message, "utf-8");
			HttpGet httpGet = new HttpGet(url);
			httpGet.addHeader("Cookie", LmqTools.getCookiePreference(this));
			DefaultHttpClient httpclient = LmqTools.getHttpClient();
			HttpResponse response = httpclient.execute(httpGet);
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
					result.put("tid", jArr.getInt("tid"));
					result.put("tagid", jArr.getInt("tagid"));
					result.put("uid", jArr.getInt("uid"));
					result.put("username", jArr.getString("username"));
					result.put("dateline", jArr.getString("dateline"));
					result.put("isthread", jArr.getBoolean("isthread"));
					result.put("message", jArr.getString("message"));
					result.put("num", jArr.getInt("num"));
				} else {
					result = null;
				}
			}
		} catch (Exception e) {
			System.out.println("addpost error happened  ");
			errormes = "回帖出现异常错误！";
			e.printStackTrace();
			result = null;
		}

		return result;
	}

	/**
	 * Swaps the stored session token for a cookie string. The "data" field is returned only when
	 * status is 200 and "ret" is 0; otherwise the result is null with errormes set from "msg" or
	 * from the failure.
	 */
	public String getCookie() {
		String s = null;
		String url = LmqTools.BAseServerCookieUrl + "?session="
				+ LmqTools.getSessionToken(this);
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
				int error = jb.getInt("ret");
				errormes = jb.getString("msg");
				if (error == 0) {
					s = jb.getString("data");
				}
			}
		} catch (Exception e) {
			System.out.println("login error happened  ");
			errormes = "登录服务器出现异常！";
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * Posts the stored user name with the MD5 of the stored password. When error_code is 0, the
	 * same client object is handed to getAndCookie so that the login response's cookies can be
	 * taken from it, and true is returned. Every other path returns false with errormes set.
	 */
	public boolean LoginCookie() {
		boolean b = false;
		String url = LmqTools.BaseServerExamUrl + "login?";
		String md5pd = LmqTools.getMD5Str(LmqTools.getLoginUserPwd(this,
				LmqTools.getLoginUserName(this)));
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("username", LmqTools
					.getLoginUserName(this)));
			params.add(new BasicNameValuePair("password", md5pd));
			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			DefaultHttpClient httpclient = LmqTools.getHttpClient();
			HttpResponse response = httpclient.execute(httpPost);
			HttpEntity entity = response.getEntity();
			String str = EntityUtils.toString(entity);
			int status_code = response.getStatusLine().getStatusCode();
			System.out.println(status_code + "  " + str);
			if (status_code != 200) {
				errormes = status_code + "服务器连接失败！";
			} else {
				JSONObject jb = new JSONObject(str);
				int error = jb.getInt("error_code");
				errormes = jb.getString("error_message");
				if (error == 0) {
					LmqTools.getAndCookie(httpclient,this);
					b = true;
				}
			}
		} catch (Exception e) {
			System.out.println("login error happened  ");
			errormes = "登录服务器出现异常！";
			e.printStackTrace();
		}
		return b;
	}

	/**
	 * Caching is turned off, so every page change and every reload after a reply fetches fresh
	 * content from the server.
	 */
	private void initWebView() {
		myprogress = (ProgressBar) findViewById(R.id.progress);

		wv.setVerticalScrollBarEnabled(true);
		wv.setHorizontalScrollBarEnabled(false);
		wv.getSettings().setSupportZoom(true);
		wv.getSettings().setBuiltInZoomControls(false);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setDomStorageEnabled(true);
		wv.requestFocus();
		wv.getSettings().setUseWideViewPort(true);
		wv.getSettings().setLoadWithOverviewMode(true);
		wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		String url = LmqTools.BaseServerExamUrl + "threadview?tid=" + tid+"&page="+page;
		wv.loadUrl(url);// 加载进来

		wv.setWebViewClient(new TestWebViewClient());
		// Registered last, so button visibility follows scrolling from the first load onward.
		webViewScroolChangeListener();
	}

	/**
	 * 监听webview滚动
	 */
	private void webViewScroolChangeListener() {
		wv.setOnCustomScroolChangeListener(new TestWebView.ScrollInterface() {
			@Override
			public void onSChanged(int l, int t, int oldl, int oldt) {

				// WebView内容的高度
				int webViewContentHeight =(int) ( wv.getContentHeight() * wv
						.getScale());
				// 当前可见区域底部的位置
				int webViewCurrentHeight = (wv.getHeight() + wv.getScrollY());
				// Only an exact match counts as the bottom, so rounding in the scaled height can
				// leave the next button hidden.
				if ((webViewContentHeight - webViewCurrentHeight) == 0) {
					//设置向后翻页
					if(page<totalpage)
					{
						nextpage.setVisibility(View.VISIBLE);
					}
				} else {
					nextpage.setVisibility(View.GONE);
				}
				

				// At the very top the previous button is shown unless this is the first page; any
				// scroll away from the top hides it.
				if (wv.getScrollY() == 0) {
					if(page>0)
					{
						lastpage.setVisibility(View.VISIBLE);
					}
				}else
				{
					lastpage.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Keeps link clicks inside this web view and hides the progress bar when a page finishes.
	 */
	private class TestWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the link in the same view and returning true keeps navigation in the app
			// instead of opening another browser.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			myprogress.setVisibility(View.GONE);

		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Load errors are only passed to the base class, so unlike the initWeb client no toast
			// is shown.
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	
}
