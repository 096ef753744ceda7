/*
 * Shows one pushed news item fetched from the server and lets the user save it locally or share it
 * to WeChat. onCreate reads the "tsid" extra, wires the views, then starts asyncGetNewsInfo; its
 * background call returns a metadata map, and on success the map is stored in info, the title is
 * shown and asyncGetNewsContent fetches the HTML body into the WebView. getNewsContent, saveData
 * and share all read info, so they depend on the metadata step having succeeded first. The
 * background methods report problems through the shared errormes field, which the UI-thread
 * callbacks show as toasts.
 */
package com.zenretec.news;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenretec.ksb.KSBApp;
import com.zenretec.ksb.R;
import com.zenretec.tool.DataBase;
import com.zenretec.tool.LmqTools;
import com.zenretec.ui.DialogItem;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class SingleNews extends FragmentActivity {

	private WebView wv;
	private Context mcontext;

	private ProgressDialog pdialog;
	private LayoutInflater lf;
	/**
	 * Written by getNewsContent and getNewsInfo on a background thread and read in the
	 * onPostExecute callbacks for toasts, so it holds the message of whichever request ran last.
	 */
	private String errormes = "";
	/**
	 * Sent as the id query parameter in getNewsInfo; if the intent has no "tsid" extra this is
	 * null and the URL ends in the text null.
	 */
	private String tsid = "";
	/**
	 * HTML body last loaded into the WebView, stored with a favourite by saveData; it stays empty
	 * until the content request returns a non-empty result.
	 */
	private String newsContent = "";

	private static final String WeixinApp_Id = "WEIXIN_APP_ID";// 微信开放平台

	private IWXAPI weiapi;// 微信api

	/**
	 * Metadata map from getNewsInfo (appid, newsid, id, shareurl, title, createdon); null until
	 * that request succeeds.
	 */
	private HashMap<String, Object> info;

	private Button action;

	private ProgressBar myprogress;
	private TextView newstitle;

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.singlenews);
		try {
			mcontext = this;
			tsid = this.getIntent().getStringExtra("tsid");
			init();
			// init must run first, because the task callbacks use the progress bar, title view and
			// WebView that init looks up.
			asyncGetNewsInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void init() {
		lf = this.getLayoutInflater();
		lf = LayoutInflater.from(mcontext);

		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		action = (Button) findViewById(R.id.action);
		action.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Before the metadata request succeeds info is null, so tapping the action button
				// does nothing.
				if (info != null)
					showAction();
			}
		});

		wv = (WebView) this.findViewById(R.id.webkitWebView1);
		myprogress = (ProgressBar) findViewById(R.id.progress);
		newstitle = (TextView) findViewById(R.id.news_title);
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Cancelling the handler stops loading any page whose certificate check fails.
				handler.cancel();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false keeps link navigation inside this WebView.
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Hides the spinner that asyncGetNewsContent shows in onPreExecute once the loaded
				// HTML has rendered.
				myprogress.setVisibility(View.GONE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Toast.makeText(mcontext, errorCode + "/" + description, Toast.LENGTH_LONG).show();
			}
		});

		WebSettings settiings = wv.getSettings();
		settiings.setJavaScriptEnabled(true);
		wv.requestFocus();

		wv.getSettings().setDefaultTextEncodingName("UTF-8");
		wv.getSettings().setAllowFileAccess(true);
		wv.getSettings().setBuiltInZoomControls(true);
		wv.getSettings().setSavePassword(false);
		wv.getSettings().setDomStorageEnabled(true);
		wv.getSettings().setDisplayZoomControls(false);

		// Hidden at start; only the content task shows it, while the metadata task uses the
		// progress dialog instead.
		myprogress.setVisibility(View.GONE);
	}

	public void showAction() {
		ArrayList<DialogItem> items = new ArrayList<DialogItem>();
		// The first three items override onClick to save or share; the last item overrides
		// nothing.
		items.add(new DialogItem("收藏", R.layout.custom_dialog_normal2) {
			public void onClick() {
				saveData();
			}
		});
		items.add(new DialogItem("分享给微信好友", R.layout.custom_dialog_normal2) {
			public void onClick() {
				share(false);
			}
		});
		items.add(new DialogItem("分享到微信朋友圈", R.layout.custom_dialog_normal2) {
			public void onClick() {
				share(true);
			}
		});
		items.add(new DialogItem("取消", R.layout.custom_dialog_normal2));
		LmqTools.createCustomDialog(mcontext, items, R.style.CustomDialogNew);
	}

	public void saveData() {
		try {
			// Copies the title into a "description" key before the insert; the key stays in info
			// for later calls.
			info.put("description", info.get("title").toString());
			DataBase da = new DataBase(mcontext);
			da.open();
			// Looks up an existing favourite by newsid and appid, so the same item is inserted at
			// most once.
			boolean hasdata = da.queryHasNL(info.get("newsid").toString(), info.get("appid").toString());
			if (!hasdata) {
				long result1 = da.insertNL(info);
				long result2 = da.insertNC(info.get("newsid").toString(), newsContent, info.get("appid").toString());
				da.close();
				// Both inserts must return a positive row id for the success toast; a row from the
				// first insert is kept even if the second returns a non-positive id.
				if (result1 > 0 && result2 > 0) {
					Toast.makeText(mcontext, "收藏成功！", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mcontext, "收藏失败！", Toast.LENGTH_SHORT).show();
				}
			} else {
				da.close();
				Toast.makeText(mcontext, "已经收藏！", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void share(boolean istofriendgroup) {
		// With an empty share URL the title is sent as a plain text message; otherwise a webpage
		// message is sent with the title as both its title and its description.
		String shareurl = info.get("shareurl").toString();
		if (shareurl == null || shareurl.length() == 0) {
			// The WeChat API object is created and registered on every share, and both send
			// methods use weiapi, so this must run before them.
			regToWx();
			sendToWXFriend(info.get("title").toString(), istofriendgroup);
		} else {
			regToWx();
			sendToWXRul(info.get("shareurl").toString(), info.get("title").toString(), istofriendgroup, info.get("title").toString());
		}
	}

	private void regToWx() {
		weiapi = WXAPIFactory.createWXAPI(mcontext, WeixinApp_Id);
		weiapi.registerApp(WeixinApp_Id);
	}

	public void sendToWXFriend(String text, boolean istofriendgroup) {
		// Checks that WeChat is installed before building any message; otherwise only a toast is
		// shown.
		if (!weiapi.isWXAppInstalled()) {
			Toast.makeText(mcontext, "您还没有安装微信，请安装后再试！", Toast.LENGTH_SHORT).show();
		} else {
			WXTextObject textObj = new WXTextObject();
			textObj.text = text;
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = textObj;
			msg.description = text;

			// 构造一个Req
			Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.sharelogo);
			msg.setThumbImage(thumb);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("text"); // transaction字段用于唯一标识一个请求
			req.message = msg;
			// true sends to the timeline scene, false to a chat session.
			req.scene = istofriendgroup ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
			// 调用api接口发送数据到微信
			weiapi.sendReq(req);
		}
	}

	public void sendToWXRul(String shareurl, String title, boolean istofriendgroup, String detail) {
		try {
			if (!weiapi.isWXAppInstalled()) {
				Toast.makeText(mcontext, "您还没有安装微信，请安装后再试！", Toast.LENGTH_SHORT).show();
			} else {
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = shareurl;
				WXMediaMessage msg = new WXMediaMessage(webpage);
				msg.title = title;
				msg.description = detail;
				Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.sharelogo);// 缩略图
				msg.setThumbImage(thumb);
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("webpage");
				req.message = msg;
				req.scene = istofriendgroup ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
				weiapi.sendReq(req);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String buildTransaction(final String type) {
		// Prefixes the current millisecond count with the type, so a webpage share yields
		// "webpage" followed by that count, unique per request in practice.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	public void asyncGetNewsContent() {
		// onPreExecute and onPostExecute run on the UI thread around the network call in
		// doInBackground.
		AsyncTask<Void, Void, String> mytask = new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPostExecute(String result) {
				try {
					myprogress.setVisibility(View.GONE);
					if (result != null && result.length() > 0) {
						// newsContent changes only when a non-empty body arrives, so a failed
						// fetch keeps the previous value.
						newsContent = result;
						wv.getSettings().setDefaultTextEncodingName("utf-8");
						// The charset is carried in the MIME type, so no separate encoding
						// argument is passed.
						wv.loadData(result, "text/html; charset=UTF-8", null);
					} else {
						// An empty or null result shows the errormes set by getNewsContent.
						Toast.makeText(mcontext, errormes, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			protected void onPreExecute() {
				myprogress.setVisibility(View.VISIBLE);
			}

			@Override
			protected String doInBackground(Void... params) {
				return getNewsContent();
			}
		};
		mytask.execute();
	}

	public void asyncGetNewsInfo() {
		AsyncTask<Void, Void, HashMap<String, Object>> mytask = new AsyncTask<Void, Void, HashMap<String, Object>>() {
			@Override
			protected void onPostExecute(HashMap<String, Object> result) {
				// Closes the dialog opened by showProDialog in onPreExecute.
				if (pdialog != null) {
					pdialog.cancel();
					pdialog.dismiss();
					pdialog = null;
				}
				// On a null result info stays null, the content request is skipped and the action
				// button stays inert.
				if (result != null) {
					info = result;
					newstitle.setText(info.get("title").toString());
					asyncGetNewsContent();
				}
				// Runs on both paths, showing the server's msg text after a successful load as
				// well.
				Toast.makeText(mcontext, errormes, Toast.LENGTH_SHORT).show();
			}

			@Override
			protected void onPreExecute() {
				showProDialog("请稍后...");
			}

			@Override
			protected HashMap<String, Object> doInBackground(Void... params) {
				return getNewsInfo();
			}
		};
		mytask.execute();
	}

	public String getNewsContent() {
		// Reads appid and newsid from info, so this throws if called before the metadata request
		// succeeds; it is only started from that request's success path.
		String url = LmqTools.BaseServerService + "appid=" + info.get("appid").toString() + "&servid=" + "F0000031" + "&id=" + info.get("newsid").toString();
		System.out.println(url);

		HttpGet httpGet = null;
		DefaultHttpClient httpclient = null;
		HttpResponse response = null;
		HttpEntity entity = null;
		String st = null;

		try {
			httpGet = new HttpGet(url);
			httpclient = LmqTools.getHttpClient();
			// Copies the app-wide cookies into this client's store before the request so the
			// server sees the session.
			if (KSBApp.cookies != null && KSBApp.cookies.size() > 0) {
				for (int i = 0; i < KSBApp.cookies.size(); i++) {
					httpclient.getCookieStore().addCookie(KSBApp.cookies.get(i));
				}
			}
			response = httpclient.execute(httpGet);
			entity = response.getEntity();
			st = EntityUtils.toString(entity);
			System.out.println(st);
			// The body is read before the status check; any status other than 200 discards it.
			if (response.getStatusLine().getStatusCode() == 200) {
				JSONObject jb = new JSONObject(st);
				int error = jb.getInt("ret");
				// The server's msg is kept even when ret is non-zero, and it becomes the toast
				// text in that case.
				errormes = jb.getString("msg");
				if (error == 0) {
					// A JSON null in "data" comes back from getString as the text null, which is
					// treated as no data.
					if (jb.getString("data") == null || jb.getString("data").equalsIgnoreCase("null")) {
						errormes = "没有相关数据";
						return null;
					} else {
						JSONObject jb1 = jb.getJSONObject("data");
						st = jb1.getString("content");
						System.out.println(st);
						return st;
					}
				} else {
					// A non-zero ret returns null with errormes already holding the server's msg.
					return null;
				}
			} else {
				errormes = "获取新闻内容失败！";
				return null;
			}

		} catch (Exception e) {
			System.out.println("login error happened  ");
			// Network, parsing and missing-key failures all end here with the same generic
			// message.
			errormes = "获取新闻内容失败！";
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Runs on the background thread. Returns a map with keys appid, newsid (also under id), shareurl, title and
	 * createdon, or null with errormes set. The "params" field holds a JSON string, so it is
	 * parsed a second time to reach id, shareurl and title.
	 */
	public HashMap<String, Object> getNewsInfo() {
		try {
			String url = LmqTools.BaseServerAPI + "pushlogitem?id=" + tsid;

			HttpGet httpGet = new HttpGet(url);

			DefaultHttpClient httpclient = LmqTools.getHttpClient();
			// Connect timeout of 10000 ms, that is 10 seconds, set only for this request.
			httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			HttpResponse response = httpclient.execute(httpGet);

			HttpEntity entity = response.getEntity();
			String st = EntityUtils.toString(entity);

			int status_code = response.getStatusLine().getStatusCode();
			if (status_code == 200) {
				JSONObject jb = new JSONObject(st);

				int errorcode = jb.getInt("ret");
				errormes = jb.getString("msg");

				if (errorcode == 0) {
					try {
						JSONObject jb1 = jb.getJSONObject("data");
						String appid = jb1.getString("appid");
						String createdon = jb1.getString("createdon");

						String par = jb1.getString("params");

						JSONObject jb2 = new JSONObject(par);
						String newsid = jb2.getString("id");
						String shareurl = jb2.getString("shareurl");
						String title = jb2.getString("title");

						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("appid", appid);
						map.put("newsid", newsid);
						map.put("id", newsid); // DataBase.insertNL reads "id"
						map.put("shareurl", shareurl);
						map.put("title", title);
						map.put("createdon", createdon);

						return map;
					} catch (Exception e) {
						// This inner catch separates a malformed data or params payload from
						// network failures caught below.
						errormes = "处理数据失败！！";
						e.printStackTrace();
						return null;
					}

				} else {
					return null;
				}
			} else {
				// The status code is prepended to the message, so a 500 reply shows "500" followed
				// by the text.
				errormes = status_code + "服务器连接失败";
				return null;
			}
		} catch (Exception e) {
			System.out.println("getdata error happened  ");
			e.printStackTrace();
			errormes = "获取数据失败！！";
			return null;
		}
	}

	/**
	 * Closes any earlier dialog, then builds and shows the new one on the UI thread, so pdialog is
	 * set before the task can finish.
	 * asyncGetNewsInfo closes the dialog through pdialog.
	 */
	public void showProDialog(final String mes) {
		// The earlier dialog is closed right away; the caller here is onPreExecute, which already
		// runs on the UI thread.
		if (pdialog != null) {
			pdialog.cancel();
			pdialog.dismiss();
			pdialog = null;
		}
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				pdialog = new ProgressDialog(mcontext);
				pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置进度条的形式为圆形转动的进度条
				pdialog.setTitle("");// 设置标题
				pdialog.setMessage(mes);
				pdialog.setIndeterminate(false);// 设置进度条是否为不明确
				// Back cancels only the dialog; the empty listener leaves the running task going.
				pdialog.setCancelable(true);// 设置进度条是否可以按退回键取消
				pdialog.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
					}
				});
				pdialog.show();
			}
		});
	}

}
