package com.zenretec.ui;

import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;

/**
 * 意见提交界面
 */
public class SubSuggestion extends MyActivity {
	private EditText suggestmes;
	@Override
	public void onCreate() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.subsuggestion);
		init();
	}

	public void init() {
		Button back = (Button) findViewById(R.id.back);
		Button submit = (Button) findViewById(R.id.action);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back only closes the screen. Nothing here stores the text typed into the
				// suggestion box.
				SubSuggestion.this.finish();
			}
		});
		
		submit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		
		// This is looked up after the listeners are set, so suggestmes stays null until init
		// finishes.
		suggestmes = (EditText) SubSuggestion.this
				.findViewById(R.id.suggestinput);
		

	}
}
