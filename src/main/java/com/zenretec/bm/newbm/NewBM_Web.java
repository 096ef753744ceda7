/*
 * Hosts the registration web pages in a WebView and links them to native screens. onCreate sets up
 * the views, configures the WebView, sets the stored cookie for the registration server, and loads
 * either the "url" extra or a default home address built from the login card id. Pages call back
 * by navigating to URLs with kszj: markers, which shouldOverrideUrlLoading turns into going home,
 * opening NewBM_Input or starting a photo upload. The upload runs through chosepic,
 * onActivityResult and upload_Photo, with the id number and entry id kept in fields between these
 * steps.
 */
package com.zenretec.bm.newbm;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenretec.bm.NewBM_Input;
import com.zenretec.home.AppHome_New;
import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;
import com.zenretec.newwys.util.LogUtils;
import com.zenretec.newwys.util.UploadImageUtil;
import com.zenretec.tool.LmqTools;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class NewBM_Web extends MyActivity {
	private WebView wv;
	private ProgressBar myprogress;
	private Context mcontext;
	private RelativeLayout titlelinear;
	private ImageView photo_rl;

	/**
	 * Path of the last uploaded file. It is cleared when an upload starts and set again when the
	 * response arrives.
	 */
	private String currentuploadfilepath = "";
	private TextView  upload_clear, upload_xc, upload_pz;
	private Dialog dialog;
	/**
	 * Both values are taken from the upload marker URL and read later by upload_Photo, so that URL
	 * must be handled before the photo result comes back.
	 */
	public	String useridcode = "";//身份证号码
	public   String enryid = "";//报考编号


	private  boolean  hasuploadHead = false;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key walks the web history first and leaves only from the first page. Unless the
		// "goback" extra is true, it then reopens the home screen with CLEAR_TOP. Returning true
		// stops the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (wv.canGoBack()) {
				wv.goBack();
			} else {
				if(!getIntent().getBooleanExtra("goback", false)){
					Intent intent=new Intent();
					intent.setClass(NewBM_Web.this, AppHome_New.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request codes above 3020 with an OK result are passed to UploadImageUtil, which
		// turns the result into a file. Of those, only code 3024 leads to an upload.
		if (resultCode == Activity.RESULT_OK && requestCode > 3020) {
			try {
				File file = UploadImageUtil.dealWithUploadImageOnActivityResult(NewBM_Web.this, requestCode, resultCode, data, null);
				if (requestCode == 3024) {
					upload_Photo(file);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onCreate() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bminfo_web);
		mcontext = this;
		// init must run first, because initWebView uses wv, myprogress and titlelinear, which init
		// looks up.
		init();
		initWebView();
		// The cookie is set before loadUrl, so the first request already carries the stored value
		// for the registration server.
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setCookie(LmqTools.BMBaseServerUrl,LmqTools.getCookiePreference_BM(this));

		wv.getSettings().setDefaultTextEncodingName("utf-8");
		int tag=getIntent().getIntExtra("tag", 0);
		String url = getIntent().getStringExtra("url");
		LogUtils.e("请求url:" + url);
		// With no url extra, the page is Home/index followed by the string getBMRSAStr builds from
		// the login card id. istest is 1 only for one fixed card id and 0 otherwise.
		if (url == null || url.length() == 0) {
			int istest=0;
			if(LmqTools.getLoginCardId(mcontext).equalsIgnoreCase("110105190001010011")){
				istest=1;
			}
			url=LmqTools.BM_H5Server+"Home/index"+(LmqTools.getBMRSAStr(mcontext,LmqTools.getLoginCardId(mcontext),istest));
			LogUtils.e("默认请求url:" + url);
		}
		wv.loadUrl(url);
	}

	public void init() {
		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (wv.canGoBack()) {
					wv.goBack();
				} else {
					if(!getIntent().getBooleanExtra("goback", false)){
						Intent intent=new Intent();
						intent.setClass(NewBM_Web.this, AppHome_New.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
					finish();
				}
			}
		});
		titlelinear = (RelativeLayout) findViewById(R.id.titlelinear);
		wv = (WebView) findViewById(R.id.webkitWebView1);
		myprogress = (ProgressBar) findViewById(R.id.progress);
		Button title = (Button) findViewById(R.id.title);
		String titlestyr = getIntent().getStringExtra("title");
		 // Keeps the layout's own title when the extra is missing or empty.
		 if (titlestyr != null && titlestyr.length() > 0) {
			 title.setText(titlestyr);
		 }
		// The title bar starts hidden. The error callbacks below show it, and an ordinary
		// navigation hides it again.
		titlelinear.setVisibility(View.GONE);
	}
	
	public void initWebView() {
        try {
            wv.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedSslError(WebView view,SslErrorHandler handler, SslError error) {
					// On any certificate error the load is cancelled rather than continued, and
					// the title bar is shown.
					handler.cancel();
					titlelinear.setVisibility(View.VISIBLE);
                }
                @Override
                public boolean shouldOverrideUrlLoading(WebView view,String url) {
					Log.d("KSZJ", "页面url:" + url);
                    /** * 判断是否是易宝支付的url */
					if (url.startsWith("https://gateway.yeepay.com")) {
						Uri uri = Uri.parse(url);
						// 将拦截的URL重新在浏览器中请求
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
						return true;
					} else if (url.contains("kszj:gohome")) {
						Intent intent = new Intent();
						intent.setClass(NewBM_Web.this, AppHome_New.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
						return true;
					} else if (url.contains("kszj:bm")) {
						Intent it;
						// Each value comes from the query of the kszj:bm URL and is passed to
						// NewBM_Input as a String extra, together with the default home address.
						// An empty test value is sent as "0".
						String examid = LmqTools.getUrlValueByName(url, "examid");
						String entryid = LmqTools.getUrlValueByName(url, "entryid");
						String zgName = LmqTools.getUrlValueByName(url, "zgName");
						String dwId = LmqTools.getUrlValueByName(url, "dwId");
						String dwName = LmqTools.getUrlValueByName(url, "dwName");
						String gwName = LmqTools.getUrlValueByName(url, "gwName");
						String gwId = LmqTools.getUrlValueByName(url, "gwId");
						String test = LmqTools.getUrlValueByName(url, "test");
						if (test.length() == 0) {
							test = "0";
						}
						it = new Intent(mcontext, NewBM_Input.class);
						it.putExtra("url", LmqTools.BM_H5Server+"Home/index");
						it.putExtra("examid", "" + examid);
						it.putExtra("entryid", "" + entryid);
						it.putExtra("zgName", "" + zgName);
						it.putExtra("dwId", "" + dwId);
						it.putExtra("dwName", "" + dwName);
						it.putExtra("gwName", "" + gwName);
						it.putExtra("gwId", "" + gwId);
						it.putExtra("test", "" + test);
						mcontext.startActivity(it);
						return true;
					}else if (url.contains("kszj:uploadfiles?s")) {
						 useridcode = LmqTools.getUrlValueByName(url, "s");
						 enryid = LmqTools.getUrlValueByName(url, "id");
						// A missing id number or entry id stops the flow with a toast. Every
						// branch returns true, so the marker URL itself is never loaded.
						if(useridcode.length() == 0){
							Toast.makeText(mcontext, "身份证号为空!", Toast.LENGTH_SHORT).show();
							return true;
						}else if(enryid.length() == 0){
							Toast.makeText(mcontext, "考试编号为空!", Toast.LENGTH_SHORT).show();
							return true;
						}else {//有些条件完成就去调拍照上传
							chosepic();
							return true;
						}
					}
					// Any other URL is loaded by the WebView as usual, and the title bar is hidden
					// again.
					titlelinear.setVisibility(View.GONE);
					return false;
                }
                // 加载完成
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    myprogress.setVisibility(View.GONE);
                }
				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					// The older error callback shows the code and description in a long toast
					// before revealing the title bar.
					Toast.makeText(mcontext, errorCode + "/" + description, Toast.LENGTH_LONG).show();
					titlelinear.setVisibility(View.VISIBLE);
				}

				@Override
				public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
					super.onReceivedError(view, request, error);
					titlelinear.setVisibility(View.VISIBLE);
				}
			});
            WebSettings settings = wv.getSettings();
            // JavaScript and DOM storage are on for the pages, while file access and access from
            // file URLs are off. Pinch zoom works, but the on-screen zoom buttons are hidden.
            settings.setJavaScriptEnabled(true);
            wv.requestFocus();
            wv.getSettings().setDefaultTextEncodingName("UTF-8");
            wv.getSettings().setAllowFileAccess(false);
            wv.getSettings().setAllowFileAccessFromFileURLs(false);
            wv.getSettings().setAllowUniversalAccessFromFileURLs(false);
            wv.getSettings().setSupportZoom(true);
            wv.getSettings().setBuiltInZoomControls(true);
			wv.getSettings().setSavePassword(false);
			wv.getSettings().setDomStorageEnabled(true);
			wv.getSettings().setDisplayZoomControls(false);
			myprogress.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	public void chosepic() {
		// Builds a bottom sheet that spans the full width, takes its content's height and has no
		// padding.
		LinearLayout uploadPhotoDialog = (LinearLayout) LayoutInflater.from(mcontext).inflate(R.layout.upload_photo, null);
		dialog = new Dialog(mcontext, R.style.ActionSheetDialogStyle);
		upload_clear = (TextView) uploadPhotoDialog.findViewById(R.id.upload_clear);
		upload_xc = (TextView) uploadPhotoDialog.findViewById(R.id.upload_xc);
		upload_pz = (TextView) uploadPhotoDialog.findViewById(R.id.upload_pz);
		dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(layoutParams);
		dialog.setContentView(uploadPhotoDialog);
		dialog.show();
		// Each of the three options closes the sheet. The camera and gallery options first start
		// an activity through UploadImageUtil, whose result arrives in onActivityResult.
		upload_clear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
				dialog.dismiss();
			}
		});
		upload_pz.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				UploadImageUtil.doTakePhoto(NewBM_Web.this);
				dialog.cancel();
				dialog.dismiss();
			}
		});
		upload_xc.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				UploadImageUtil.doPickPhotoFromGallery(NewBM_Web.this);
				dialog.cancel();
				dialog.dismiss();
			}
		});
	}

	private void upload_Photo(final File file) {
		// A null file does nothing, so no request is sent.
		if (file != null) {
			LogUtils.e(file.toString());
			LogUtils.e(file.getAbsolutePath());
			String url = LmqTools.NewBMServerApi+"uploadfiles.ashx?";
			currentuploadfilepath = "";

			String s = useridcode;
			String id = enryid;
			// The hash is getBMMd5Str over the id number followed by the entry id; for example, s
			// "A" and id "B" hash the string "AB". The photo goes as the multipart field
			// "file_photo" with the name upload.jpg.
			String hash = LmqTools.getBMMd5Str(s+id);
			Map<String, String> params = new HashMap<>();
			params.put("s",s);
			params.put("id",id);
			params.put("u", LmqTools.MD5_USER);
			params.put("hash", hash);
			 url = LmqTools.NewBMServerApi+"uploadfiles.ashx?";
			Log.d("KSZJ","上传照片:"+url);
			// This query-style string is only logged; the request itself sends params.
			String str = "s="+s+"&id="+id+"&u="+LmqTools.MD5_USER+"&hash="+hash;
			Log.d("KSZJ","照片参数:"+str);
			OkHttpUtils.post().addFile("file_photo", "upload.jpg", file).url(url).params(params).build().execute(new StringCallback() {
				@Override
				public void onError(Call call, Exception e, int id) {
					LogUtils.d(e.getMessage());
					Toast toast = Toast.makeText(mcontext, "头像上传失败！", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0,0);
					toast.show();
				}
				@Override
				public void onResponse(String response, int id) {
					LogUtils.d("上传图片回调的结果:" + response);
					// An empty body skips parsing. On "success" the current URL is reloaded so the
					// page shows the new photo; any other status shows failinfo. A body that is
					// not JSON, or lacks a key, is only logged.
					if (response.length() > 0) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							String status = jsonObject.getString("status");
							if ("success".equals(status)) {
								currentuploadfilepath = file.getAbsolutePath();
								hasuploadHead=true;
								Toast.makeText(NewBM_Web.this, "上传成功", Toast.LENGTH_SHORT).show();
								//上传成功，重新载入当前页面
								String url = wv.getUrl();
								LogUtils.e("请求url:" + url);
								wv.loadUrl(url);
							} else {
								String failinfo = jsonObject.getString("failinfo");
								Toast.makeText(NewBM_Web.this, "上传失败！"+failinfo, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					// These two lines run after every response, whatever its status or body.
					currentuploadfilepath = file.getAbsolutePath();
					hasuploadHead=true;
				}
			});
		}

	}
}
