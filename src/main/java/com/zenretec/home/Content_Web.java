package com.zenretec.home;

/**
 * Shows the HTML of the extra "content" under the extra "title".
 */
public class Content_Web extends Ad_Web {
	@Override
	protected void load() {
		wv.loadDataWithBaseURL(null, getIntent().getStringExtra("content"), "text/html", "UTF-8", null);
	}
}
