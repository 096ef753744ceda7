/*
 * Shows a small prompt Activity whose texts and buttons depend on the integer "dialogtype" extra
 * of the launching Intent. Types 1 and 2 ask for a yes or no answer and broadcast it with action
 * "com.zenretec.familyeye.mainreceiver", carrying cmdtype, an allow flag and the "id" extra. Type
 * 3 leads to the login screen or the message list, depending on the session token, and type 4 only
 * displays a title and content. The back key just closes the dialog without broadcasting anything.
 */
package com.zenretec.tool;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zenretec.dingzhi.MessageList_Delete;
import com.zenretec.ksb.Login;
import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;

/**
 * 提示框
 * 提示系统消息
 *
 */

public class MyDialog extends MyActivity {
	/**
	 * Read once in onCreate and 0 when the extra is missing; 0 matches no case, so the layout's
	 * own texts stay and no button gets a listener.
	 */
	private int dialogtype;
	private String callbackActivityPackageName;
	private String callbackActivityClassName;

	@Override
	public void onBackPressed() {
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so super.onKeyDown does not handle it a second
		// time.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onCreate() {
		// Must run before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mydialog);
		TextView tv_title = (TextView) findViewById(R.id.dialogtitle);
		TextView tv_title1 = (TextView) findViewById(R.id.dialogtitle1);
		Button btn_sure = (Button) findViewById(R.id.dialogsure);
		Button btn_cancle = (Button) findViewById(R.id.dialogcancle);

		Intent intent = getIntent();
		dialogtype = intent.getIntExtra("dialogtype", 0);

		switch (dialogtype) {
		case 1:
			tv_title.setText(intent.getStringExtra("title"));
			btn_sure.setText("接受邀请");
			btn_cancle.setText("取消");
			btn_sure.setVisibility(View.VISIBLE);
			btn_cancle.setVisibility(View.VISIBLE);

			btn_sure.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					Intent it1 = new Intent();
					// cmdtype 4 with allow true accepts the invitation; the cancel handler sends
					// the same broadcast with allow false.
					it1.putExtra("cmdtype", 4);
					it1.putExtra("allow", true);
					it1.putExtra("id", getIntent().getStringExtra("id"));
					it1.setAction("com.zenretec.familyeye.mainreceiver");
					sendBroadcast(it1);

					finish();
				}
			});
			btn_cancle.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it1 = new Intent();
					it1.putExtra("cmdtype", 4);
					it1.putExtra("allow", false);
					it1.putExtra("id", getIntent().getStringExtra("id"));
					it1.setAction("com.zenretec.familyeye.mainreceiver");
					sendBroadcast(it1);
					finish();
				}
			});
			break;
		case 2:
			tv_title.setText(intent.getStringExtra("title"));
			btn_sure.setText("签到");
			btn_cancle.setText("取消");
			btn_sure.setVisibility(View.VISIBLE);
			btn_cancle.setVisibility(View.VISIBLE);
			btn_sure.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					Intent it = new Intent();
					// cmdtype 3 tells the receiver that this answer is for a sign-in; allow is
					// true for the sign-in button and false for cancel.
					it.putExtra("cmdtype", 3);
					it.putExtra("allow", true);
					it.putExtra("id", getIntent().getStringExtra("id"));
					it.setAction("com.zenretec.familyeye.mainreceiver");
					sendBroadcast(it);

					finish();
				}
			});

			btn_cancle.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it1 = new Intent();
					it1.putExtra("cmdtype", 3);
					it1.putExtra("allow", false);
					it1.putExtra("id", getIntent().getStringExtra("id"));
					it1.setAction("com.zenretec.familyeye.mainreceiver");
					sendBroadcast(it1);

					finish();
				}
			});
			break;
		case 4:
			final String str1 = intent.getStringExtra("title");
			// This case swaps the roles of the views: the title goes to the second TextView and
			// the content to the first.
			tv_title1.setText(str1);
			final String str4 = intent.getStringExtra("content");
			// The second view shows the content. Only the cancel button stays, and it closes
			// the dialog.
			tv_title.setText(str4);
			// GONE also frees the button's space, and the cancel button keeps the text and
			// visibility set in the layout.
			btn_sure.setVisibility(View.GONE);
			btn_cancle.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		
            break;
		case 3:
			final String title = intent.getStringExtra("title");
			tv_title.setText(title);
			btn_cancle.setText("取消");
			btn_cancle.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
									
					finish();
				}
			});
			
			btn_sure.setText("查看");
			//---缺省都是要显示的---		
			btn_sure.setVisibility(View.VISIBLE);
			btn_cancle.setVisibility(View.VISIBLE);				
			btn_sure.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
				// sessionToken为空
				if (LmqTools.getSessionToken(MyDialog.this).length() == 0) {
					// With no session, Login opens but this dialog is not finished, so it stays
					// under the login screen; with a session, the message list opens with id "0"
					// and the dialog closes.
					Intent it = new Intent(MyDialog.this, Login.class);
					startActivity(it);
				} else {
					Intent it = new Intent(MyDialog.this,MessageList_Delete.class);
					it.putExtra("id", "0");
					startActivity(it);
					finish();
				}
				}
			});								
			break;
		}
	}
}
