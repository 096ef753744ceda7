/*
 * Shows a web page under a title bar. It sets the optional title, hides the bar when "hidetitle"
 * is true, hides the progress view, and turns on JavaScript and DOM storage. It then calls load(),
 * which subclasses override to change what is shown.
 */
package com.zenretec.home;

import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;

/**
 * In-app web page (ads, banners): loads the extra "url"; optional "title" and "hidetitle".
 */
public class Ad_Web extends MyActivity {
	protected WebView wv;

	@Override
	public void onCreate() {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ad_web);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		String title = getIntent().getStringExtra("title");
		if (title != null && title.length() > 0) {
			((Button) findViewById(R.id.title)).setText(title);
		}
		if (getIntent().getBooleanExtra("hidetitle", false)) {
			findViewById(R.id.titlelinear).setVisibility(View.GONE);
		}
		findViewById(R.id.progress).setVisibility(View.GONE);
		wv = (WebView) findViewById(R.id.webkitWebView1);
		wv.setWebViewClient(new WebViewClient());
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setDomStorageEnabled(true);
		load();
	}

	/**
	 * Loads the "url" extra. It is called last in onCreate, after wv is set up, so overrides can
	 * rely on wv.
	 */
	protected void load() {
		wv.loadUrl(getIntent().getStringExtra("url"));
	}
}
