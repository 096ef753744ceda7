/*
 * Shows the HTML from the content extra in a WebView and closes on the back button.
 */
package com.zenretec.ksb.shopping;

import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;

import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;

/** The goods description (HTML in the extra content), opened from the goods detail. */
public class Shopping_List_ItemInfo_Content extends MyActivity {
	@Override
	public void onCreate() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shopping_list_item_info_content);
		WebView content = (WebView) findViewById(R.id.content);
		// With a null base URL, relative paths in the HTML resolve against about:blank.
		content.loadDataWithBaseURL(null, getIntent().getStringExtra("content"), "text/html", "utf-8", null);
		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
