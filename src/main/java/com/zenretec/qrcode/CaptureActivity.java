/*
 * QrCamera runs only between onResume and onPause and reports decoded text to onDecoded, which
 * returns it with RESULT_OK and finishes the screen. Leaving through the back button finishes
 * without setting a result.
 */
package com.zenretec.qrcode;

import android.content.Intent;
import android.view.View;
import android.view.Window;

import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;

import qrcamera.QrCamera;

/**
 * The scan screen: opens the camera and returns the text of the first code it reads under
 * "qrcodescanresult".
 */
public class CaptureActivity extends MyActivity implements QrCamera.OnDecodedListener {

	@Override
	public void onCreate() {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.capture);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		QrCamera.open(this);
	}

	@Override
	protected void onPause() {
		QrCamera.close();
		super.onPause();
	}

	@Override
	public void onDecoded(String text) {
		Intent it = new Intent();
		it.putExtra("qrcodescanresult", text);
		setResult(RESULT_OK, it);
		finish();
	}
}
