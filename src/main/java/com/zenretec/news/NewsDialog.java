/*
 * Shows a share and collect menu as its own activity and reports the user's choice back to the
 * activity that started it for a result. onCreate reads the "type" and "isbaoming" extras, then
 * init finds the views, sets labels and visibility from the intent, and attaches the click
 * listeners. Each option listener puts a NEWS_DIALOG_* code under the "result" extra, sets
 * RESULT_OK and finishes. The close, back and login-redirect paths finish without setResult, so
 * the caller sees RESULT_CANCELED.
 */
package com.zenretec.news;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenretec.ksb.Login;
import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;
import com.zenretec.newwys.util.LogUtils;
import com.zenretec.tool.LmqTools;

public class NewsDialog extends MyActivity {
	/**
	 * Values sent back under the "result" extra of the reply intent.
	 */
	public static final int NEWS_DIALOG_WECHATFRIEND = 2;
	public static final int NEWS_DIALOG_SHOUCANG = 3;
	public static final int NEWS_DIALOG_BAOMING = 4;
	public static final int NEWS_DIALOG_QQ = 5;
	public static final int NEWS_DIALOG_WB = 6;
	public static final int NEWS_DIALOG_WECHAT = 7;
	/**
	 * Has the same value, 7, as NEWS_DIALOG_WECHAT, so a receiver cannot tell the two apart; init
	 * never sends it.
	 */
	public static final int NEWS_DIALOG_SC = 7;
	private String callbackActivityPackageName;// activity的包名
	private String callbackActivityClassName;// activity的类名
	private LinearLayout new_shoucang;
	private LinearLayout new_wx;
	private LinearLayout new_qq;
	private LinearLayout new_wb;
	private LinearLayout new_wxs;
	private Button new_back;
	private int dialogtype;

	/**
	 * Copy of the "type" extra, -1 when absent; only the value 1 shows the new_shoucang option.
	 */
	private int type;

	/**
	 * Set from the "isbaoming" extra; decides at the end of init whether baominglinear is shown.
	 */
	private boolean isbaoming = false;

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes without setResult, so the caller gets RESULT_CANCELED and no
		// "result" extra; returning true stops the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onCreate() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.newsdialog);
		// Read before the try, so this field is set even when init fails.
		type = getIntent().getIntExtra("type", -1);

		// Any exception from init, such as a view missing from the layout, is only printed; the
		// activity stays open with whatever listeners were attached before the failure.
		try {
			isbaoming = getIntent().getBooleanExtra("isbaoming", false);
			init();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The layout holds two sets of options, the *linear views and the new_* views; options with
	 * the same meaning send the same result code.
	 */
	public void init() {
		TextView closebt = (TextView) this.findViewById(R.id.closebt);
		LinearLayout wechat_friendlinear = (LinearLayout) this
				.findViewById(R.id.wechat_friendlinear);
		LinearLayout wechat_friendslinear = (LinearLayout) this
				.findViewById(R.id.wechat_friendslinear);
		LinearLayout shoucanglinear = (LinearLayout) this
				.findViewById(R.id.shoucanglinear);
		LinearLayout baominglinear = (LinearLayout) this
				.findViewById(R.id.baominglinear);
        
		
		TextView new_tv_sc = (TextView)findViewById(R.id.new_tv_sc);
		new_wx = (LinearLayout)findViewById(R.id.new_wx);
		new_qq = (LinearLayout)findViewById(R.id.new_qq);
		new_wb = (LinearLayout)findViewById(R.id.new_wb);
		new_wxs = (LinearLayout)findViewById(R.id.new_wxs);
		new_back = (Button)findViewById(R.id.new_back);
		new_shoucang = (LinearLayout)findViewById(R.id.new_shoucang);
		new_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		
		// scinfo only changes the label; the click sends NEWS_DIALOG_SHOUCANG in both cases.
		boolean issc =getIntent().getBooleanExtra("scinfo", false);
		if (!issc) {
			new_tv_sc.setText("收藏");
		}else {
			new_tv_sc.setText("已收藏");
		}
		
		
		// Any type other than 1, including the -1 default, hides the option with GONE so it takes
		// no space.
		if (type==1) {
			new_shoucang.setVisibility(View.VISIBLE);
		}else {
			new_shoucang.setVisibility(View.GONE);
		}
		
		// Unlike shoucanglinear below, this path sends the collect code without checking for a
		// login session.
		new_shoucang.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.putExtra("result", NEWS_DIALOG_SHOUCANG);
				NewsDialog.this.setResult(Activity.RESULT_OK, it);
				NewsDialog.this.finish();
			}
		});
		new_wx.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 Intent it = new Intent();
					it.putExtra("result", NEWS_DIALOG_WECHAT);
					NewsDialog.this.setResult(Activity.RESULT_OK, it);
					NewsDialog.this.finish();
			}
		});
		new_wxs.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 Intent it = new Intent();
					it.putExtra("result", NEWS_DIALOG_WECHATFRIEND);
					NewsDialog.this.setResult(Activity.RESULT_OK, it);
					NewsDialog.this.finish();
			}
		});
		new_qq.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 Intent it = new Intent();
					it.putExtra("result", NEWS_DIALOG_QQ);
					NewsDialog.this.setResult(Activity.RESULT_OK, it);
					NewsDialog.this.finish();
			
			}
		});
		new_wb.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 LogUtils.d("我被电击了5");
				 Intent it = new Intent();
				 it.putExtra("result", NEWS_DIALOG_WB);
				 NewsDialog.this.setResult(Activity.RESULT_OK, it);
				 NewsDialog.this.finish();
			}
		});
		closebt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NewsDialog.this.finish();
			}
		});

		wechat_friendlinear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.putExtra("result", NEWS_DIALOG_WECHAT);
				NewsDialog.this.setResult(Activity.RESULT_OK, it);
				NewsDialog.this.finish();
			}
		});

		wechat_friendslinear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.putExtra("result", NEWS_DIALOG_WECHATFRIEND);
				NewsDialog.this.setResult(Activity.RESULT_OK, it);
				NewsDialog.this.finish();
			}
		});

		shoucanglinear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty session token means no login: the dialog opens Login and finishes
				// without a result, so the caller receives RESULT_CANCELED rather than a collect
				// request.
				String usersession = LmqTools.getSessionToken(NewsDialog.this);
				if (usersession.length() == 0) {
					Toast.makeText(NewsDialog.this, "请先登录！", Toast.LENGTH_SHORT).show();
					Intent it31 = new Intent(NewsDialog.this, Login.class);
					NewsDialog.this.startActivity(it31);
					NewsDialog.this.finish();
				} else {
					Intent it = new Intent();
					it.putExtra("result", NEWS_DIALOG_SHOUCANG);
					NewsDialog.this.setResult(Activity.RESULT_OK, it);
					NewsDialog.this.finish();
				}

			}
		});

		baominglinear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.putExtra("result", NEWS_DIALOG_BAOMING);
				NewsDialog.this.setResult(Activity.RESULT_OK, it);
				NewsDialog.this.finish();
			}
		});
		// INVISIBLE rather than GONE keeps the option's space in the layout when signing up is not
		// offered.
		if (isbaoming)
			baominglinear.setVisibility(View.VISIBLE);
		else
			baominglinear.setVisibility(View.INVISIBLE);

	}

}
