/*
 * Shows one web page in a WebView on a screen without a title bar, and the intent's "tag" extra
 * picks how it loads. onCreate calls init to bind the buttons, title, WebView and progress bar. It
 * then calls initWebView to install the WebViewClient and settings. Next it copies a stored cookie
 * into the shared CookieManager for the server base URL, and only then starts the load. The client
 * cancels pages with SSL errors, passes links for one fixed gateway address to an external viewer,
 * and shows load errors as toasts.
 */
package com.zenretec.bm;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;
import com.zenretec.tool.LmqTools;

import org.apache.http.util.EncodingUtils;

public class BM_Web extends MyActivity {

	private WebView wv;
	private ProgressBar myprogress;
	private Context mcontext;
	@Override
	public void onCreate() {

		 requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题栏
		setContentView(R.layout.bminfo_web);
		// The toasts in the WebViewClient callbacks use this context.
		mcontext=this;
		init();
		
		// initWebView uses wv and myprogress, which init assigns. If it ran first, the resulting
		// NullPointerException would be caught and the page would get no client or settings.
		initWebView();
		
		// The cookie is set before postUrl or loadUrl, so the first request already carries it.
		CookieManager cm = CookieManager.getInstance();

		 cm.setCookie(LmqTools.BMBaseServerUrl,
		 LmqTools.getCookiePreference_BM(this));
		
        wv.getSettings().setDefaultTextEncodingName("utf-8");
        
        
        // A missing "tag" extra counts as 0, the POST path. Any value other than 0 or 1 loads
        // nothing.
        int tag=this.getIntent().getIntExtra("tag", 0);
		if(tag==0){
			String url=this.getIntent().getStringExtra("content");
			String par=this.getIntent().getStringExtra("par");
			// The "par" string is sent as the POST body to the "content" URL.
			wv.postUrl(url,
					EncodingUtils.getBytes(par, "base64"));
			
		}else if(tag==1){
			String url=this.getIntent().getStringExtra("url");
			wv.loadUrl(url);
		}
	}

	public void init() {
		Button back = (Button) this.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BM_Web.this.finish();
			}
		});
		Button goback = (Button) this.findViewById(R.id.gotolist);
		goback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BM_Web.this.finish();
			}
		});
		
		wv = (WebView) this.findViewById(R.id.webkitWebView1);
		
		myprogress=(ProgressBar)this.findViewById(R.id.progress);
		
		Button title=(Button)this.findViewById(R.id.title);
		String titlestyr=this.getIntent().getStringExtra("title");
		// A missing or empty "title" extra leaves the text from the layout.
		if(titlestyr!=null&&titlestyr.length()>0){
			title.setText(titlestyr);
		}

	}

	
	public void initWebView(){

		try {	
			wv.setWebViewClient(new WebViewClient() {
				
				@Override
				public void onReceivedSslError(WebView view,
						SslErrorHandler handler, SslError error) {
					// SSL errors cancel the load and are reported
					handler.cancel();
					Toast.makeText(mcontext, error.toString(), Toast.LENGTH_LONG).show();
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					
					// Returning true stops the WebView loading the URL itself, because the
					// ACTION_VIEW intent hands it to another app. Returning false lets the WebView
					// load every other link in place.
					if(url.startsWith("https://gateway.yeepay.com"))
					{
						Uri uri = Uri.parse(url);  
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						BM_Web.this.startActivity(intent);
						return true;
					}else
						return false;

				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					myprogress.setVisibility(View.GONE);
				}
				
				@Override
				public void onReceivedError(WebView view,int errorCode,String description,	String failingUrl)
				{
					Toast.makeText(mcontext, errorCode+"/"+description, Toast.LENGTH_LONG).show();
				}

			});

			wv.getSettings().setJavaScriptEnabled(true);
			wv.requestFocus();
			wv.getSettings().setDefaultTextEncodingName("UTF-8");
			wv.getSettings().setAllowFileAccess(true);// 设置可以访问文件
			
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
	
	
}
