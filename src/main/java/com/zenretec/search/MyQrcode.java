/*
 * Shows a QR code built from the "data" extra and closes on a tap or the back key. The text is
 * URL-encoded as UTF-8, encrypted by DESUtil with the key from LmqTools, and prefixed with a fixed
 * scheme before being drawn as a 320 dp square image.
 */
package com.zenretec.search;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;

import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;
import com.zenretec.tool.DESUtil;
import com.zenretec.tool.DisplayUtils;
import com.zenretec.tool.LmqTools;

import java.net.URLEncoder;

public class MyQrcode extends MyActivity {

	private ImageView sweepIV;
	private String callbackActivityPackageName;
	private String callbackActivityClassName;
	private int dialogtype;

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onCreate() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.myqrcode2);
		try {
			sweepIV = (ImageView) findViewById(R.id.img);
			Intent intent = this.getIntent();
			String data = intent.getStringExtra("data");
			// URL-encoding first turns spaces into "+" and non-ASCII characters into %XX escapes,
			// so only ASCII text is encrypted.
			String jiamistr = DESUtil.encode2(URLEncoder.encode(data,"utf-8"),
					LmqTools.getZKZDesPassword());
			final String finalstr="e21cnzkz://"+jiamistr;
			
			// The same 320 dp value is used for both sides, so the code is square.
			int with = DisplayUtils.dp2px(mContext,320.0f);
			int height = DisplayUtils.dp2px(mContext,320.0f);
			// Any failure up to here, such as a missing extra, skips the rest; the image stays
			// empty and no tap-to-close listener is attached.
			Bitmap bitmap = CreateQRImageTest.trantoQRImage(finalstr, with, height);
			sweepIV.setImageBitmap(bitmap);
			sweepIV.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					MyQrcode.this.finish();
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
