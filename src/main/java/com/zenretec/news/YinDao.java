/*
 * Presents a choice dialog for a news item and reports the chosen option to the activity that
 * started it. Each row finishes with RESULT_OK and an Intent whose "result" extra is one of the
 * four NEWS_DIALOG constants. The collect row first requires a non-empty session token; without
 * one it opens Login and finishes without setting a result. The signup row is visible only when
 * the "isbaoming" extra is true.
 */
package com.zenretec.news;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenretec.ksb.Login;
import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;
import com.zenretec.tool.LmqTools;

public class YinDao extends MyActivity {
	/**
	 * Values returned in the "result" extra; the calling activity compares against these to pick
	 * the action.
	 */
	public final static int NEWS_DIALOG_WECHAT=1;
	public final static int NEWS_DIALOG_WECHATFRIEND=2;
	public final static int NEWS_DIALOG_SHOUCANG=3;
	public final static int NEWS_DIALOG_BAOMING=4;
	
	private int dialogtype;
	
	private String callbackActivityPackageName ;
	private String callbackActivityClassName ;
	
	private boolean isbaoming=false;
	
	@Override
	public void onBackPressed() {
		// Finishing without setResult gives the caller RESULT_CANCELED and no "result" extra.
		finish();			
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			// Consumes the back key so the default handling does not also run.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onCreate() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.newsdialog);
		try {
			// Read before init, which uses it to decide whether the signup row is shown.
			isbaoming=getIntent().getBooleanExtra("isbaoming", false);
			init();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void init() {
		TextView closebt = (TextView)findViewById(R.id.closebt);
		LinearLayout wechat_friendlinear = (LinearLayout)findViewById(R.id.wechat_friendlinear);
		LinearLayout wechat_friendslinear = (LinearLayout)findViewById(R.id.wechat_friendslinear);
		LinearLayout shoucanglinear = (LinearLayout)findViewById(R.id.shoucanglinear);
		LinearLayout baominglinear = (LinearLayout)findViewById(R.id.baominglinear);

		closebt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		wechat_friendlinear.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it=new Intent();
				it.putExtra("result", NEWS_DIALOG_WECHAT);
				setResult(RESULT_OK, it);
				finish();
			}
		});
		
		wechat_friendslinear.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it=new Intent();
				it.putExtra("result", NEWS_DIALOG_WECHATFRIEND);
				setResult(RESULT_OK, it);
				finish();
			}
		});
		
		shoucanglinear.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty session token means no login; Login is started and this dialog closes
				// without a result.
				if(LmqTools.getSessionToken(YinDao.this).length()==0){
					Toast.makeText(YinDao.this, "请先登录！", Toast.LENGTH_SHORT).show();
					Intent it31 = new Intent(YinDao.this,Login.class);
					startActivity(it31);
					finish();
				}else{
					Intent it=new Intent();
					it.putExtra("result", NEWS_DIALOG_SHOUCANG);
					setResult(RESULT_OK, it);
					finish();
				}
			}
		});
		
		baominglinear.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it=new Intent();
				it.putExtra("result", NEWS_DIALOG_BAOMING);
				setResult(RESULT_OK, it);
				finish();
			}
		});
		
		// INVISIBLE keeps the row's space in the layout, unlike GONE.
		if(isbaoming)baominglinear.setVisibility(View.VISIBLE);
		else baominglinear.setVisibility(View.INVISIBLE);
		
	}
	
}
