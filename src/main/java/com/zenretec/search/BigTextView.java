/*
 * Full-screen, title-less page that shows the text passed in the "data" extra and closes on a tap
 * or the back key. Pairs of spaces are stripped from the text before it is shown.
 */
package com.zenretec.search;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;

public class BigTextView extends MyActivity {

	private TextView textView;
	private String callbackActivityPackageName;
	private String callbackActivityClassName;
	private int dialogtype;

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the page and the event is consumed here.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onCreate() {
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bigtextview);
		try {
			textView = (TextView) findViewById(R.id.img);
			Intent intent = this.getIntent();
			String data = intent.getStringExtra("data");
			// Each pair of spaces is removed: four spaces vanish entirely, three leave one. A
			// missing extra throws here, and the catch leaves the text empty.
			data = data.replaceAll("  ", "");
			textView.setText(data);

			textView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					BigTextView.this.finish();
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Decodes Base64 text and then the image bytes; the result is null when either step fails.
	 */
	public Bitmap stringtoBitmap(String string) {
		// 将字符串转换成Bitmap类型
		Bitmap bitmap = null;
		try {
			byte[] bitmapArray;
			bitmapArray = Base64.decode(string, Base64.DEFAULT);
			bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,
					bitmapArray.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
}
