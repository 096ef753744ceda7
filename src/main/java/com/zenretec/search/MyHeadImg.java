/*
 * Full-screen page that shows the picture passed in the "data" extra, either as an address loaded
 * by Glide when "isurl" is true or as Base64 image data decoded here. A decoded picture narrower
 * than two thirds of the screen width is scaled up to that width, keeping its proportions. A tap
 * or the back key closes the page.
 */
package com.zenretec.search;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;

public class MyHeadImg extends MyActivity {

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
		setContentView(R.layout.myheadimg);
		try {
			sweepIV = (ImageView) findViewById(R.id.img);
			Intent intent = this.getIntent();
			String data = intent.getStringExtra("data");
			boolean isurl=intent.getBooleanExtra("isurl", false);
			if(isurl){
				Glide.with(mContext).load(data).into(sweepIV);
			}else{
				// If decoding gives null, the next line throws; the catch logs it, and the
				// tap-to-close listener is not attached.
				Bitmap bitmap = stringtoBitmap(data);
				int w = bitmap.getWidth(); // 得到图片的宽，高
				int h = bitmap.getHeight();
				DisplayMetrics metric = new DisplayMetrics();
				this.getWindowManager().getDefaultDisplay().getMetrics(metric);
				int scwidth = metric.widthPixels;
				int with = scwidth * 2 / 3;

				// 图片过窄时按比例放大到屏幕宽度的 2/3
				if (w < with) {
					float sp = (with * 1.0f) / (w * 1.0f);
					w = with;
					h = (int) (h * sp);
				}

				sweepIV.setImageBitmap(bitmap);

				// Gives the view the computed size.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h);
				sweepIV.setLayoutParams(lp);
			}
			
			
			sweepIV.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					MyHeadImg.this.finish();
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
