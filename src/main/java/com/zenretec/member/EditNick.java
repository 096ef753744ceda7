/*
 * A dialog-style screen for editing the user's login nickname, prefilled from LmqTools. The sure
 * button hides the keyboard and rejects input that is blank after trimming. Otherwise it
 * broadcasts the trimmed nickname on two intent actions and closes. The cancel button and a tap on
 * the outer layout close the screen without sending anything. A text watcher and the clear button
 * together keep the clear button visible only while the field holds text.
 */
package com.zenretec.member;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;
import com.zenretec.tool.LmqTools;

public class EditNick extends MyActivity {

	/**
	 * Shown only while the field has text; mTextWatcher and its own click handler toggle it.
	 */
	private Button clearButton;
	private EditText nickname;
	@Override
	public void onCreate() {
		// The window feature has to be requested before setContentView, because Android rejects
		// feature requests after content is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.membercenter_editnickname_dialog);
		init();
	}
	
	public void init(){
		clearButton=(Button)findViewById(R.id.searchbar_clearbt);
		nickname = (EditText)findViewById(R.id.nickname);
		// The prefill runs before mTextWatcher is attached, so it does not change the clear
		// button; its first visibility comes from the layout.
		nickname.setText(LmqTools.getLoginNickName(this));
		Button cancle = (Button)findViewById(R.id.cancle);
		Button sure = (Button)findViewById(R.id.sure);
		// Puts the caret after the prefilled text so that typing appends to it.
		nickname.setSelection(nickname.getText().length());
		nickname.addTextChangedListener(mTextWatcher);
		
		sure.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				closeKeyBoard();
				
				// Trimming makes whitespace-only input count as empty: "  " trims to length 0, so
				// only the toast shows and nothing is sent.
				if(nickname.getText().toString().trim().length()==0){
					Toast.makeText(EditNick.this, "请输入昵称！", Toast.LENGTH_SHORT).show();
				}else{
					// Both broadcasts carry the same trimmed nickname, each tagged with its own
					// type extra (membertype 1 here, frametype 13 below).
					Intent memberIntent = new Intent("com.zenretec.memberreceiver");
		    		memberIntent.putExtra("membertype", 1);
		    		memberIntent.putExtra("nickname", nickname.getText().toString().trim());
		    		sendBroadcast(memberIntent);
		    		
		    		Intent myhomeframeIntent = new Intent("com.zenretec.myhomeframereceiver");
		    		myhomeframeIntent.putExtra("frametype", 13);
		    		myhomeframeIntent.putExtra("nickname", nickname.getText().toString().trim());
		    		sendBroadcast(myhomeframeIntent);
					// The screen closes only after both broadcasts have been sent.
					EditNick.this.finish();
				}
			}
		});
		
		cancle.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EditNick.this.finish();
			}
		});
		
		// A tap on the root layout dismisses the screen the same way cancle does.
		RelativeLayout rl=(RelativeLayout)findViewById(R.id.relativelayout);
		rl.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EditNick.this.finish();
			}
		});
		clearButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing the text also fires afterTextChanged, which hides the button in the
				// same way.
				nickname.setText("");
				clearButton.setVisibility(View.INVISIBLE);
			}
		});
		
	}
	
	/**
	 * Only afterTextChanged does work; it reads the field's current text rather than the Editable
	 * argument.
	 */
	TextWatcher mTextWatcher=new TextWatcher(){

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
			
		}

		@Override
		public void afterTextChanged(Editable arg0) {
			
			if(nickname.getText().toString()==null||nickname.getText().toString().equals("")){
				clearButton.setVisibility(View.INVISIBLE);
			}else{
				clearButton.setVisibility(View.VISIBLE);
			}
		}
		
	};
	
	//关闭键盘
	public void closeKeyBoard(){
		// Hides the soft keyboard tied to the nickname field's window; any exception is printed
		// and swallowed, so the confirm flow continues.
		try{
			InputMethodManager inputmanger = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(nickname.getWindowToken(), 0);
		}catch(Exception e){
			e.printStackTrace();
		}		
	}

}
