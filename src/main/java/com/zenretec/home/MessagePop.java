/*
 * Shows a popup with two choices; each returns RESULT_OK with an "action" extra, 0 for follow and
 * 1 for scanning a QR code, then finishes.
 */
package com.zenretec.home;

import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenretec.ksb.R;

/**
 * 弹出式窗口
 */
public class MessagePop extends BaseActivity {

	@Override
	public void onCreate() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.messagefragment_addqun);
		init();
	}

	public void init(){
		LinearLayout guanzhu=(LinearLayout)findViewById(R.id.guanzhulinear);
		LinearLayout scan=(LinearLayout)findViewById(R.id.scanlinear);
		TextView bg=(TextView)findViewById(R.id.bg);
		guanzhu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				//关注
				Intent it=new Intent();
				it.putExtra("action",0);
				setResult(RESULT_OK, it);
  	    		finish();
			}
		});
		scan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				//扫二维码
				Intent it=new Intent();
				it.putExtra("action",1);
				setResult(RESULT_OK, it);
  	    		finish();
			}
		});
		bg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Tapping the background finishes without setting a result, so the caller receives
				// RESULT_CANCELED.
				finish();
			}
		});
	}
}
