/*
 * Collects one piece of free text and returns it to the calling activity as the "result" extra.
 * The launching intent supplies the heading ("title"), optional prefilled text ("defultmes") and a
 * length limit ("wordslength"). init wires the two buttons and a length watcher first, then reads
 * those extras.
 */
package com.zenretec.bm.newbm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;

public class NewBM_InputMes extends MyActivity {
	private EditText inputmes;
	private Button next;
	private String defaultmes;
	private TextView linear_inputinfo_title;
	private Context mcontext;
	/**
	 * The length limit, read from the intent at the end of init. It is 0 until then, and the
	 * watcher enforces it only when it is above 10.
	 */
	private int wordslength=0;

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onCreate() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bm_inputinfo_5);
		mcontext=this;
		init();
	}
	
	
	public void init() {
		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			// Back still returns the typed text when there is any. With an empty box no result is
			// set, so the caller receives the default cancelled result.
			public void onClick(View v) {
				String mes=inputmes.getText().toString();
				if(mes.length()>0){
					Intent it=new Intent();
					it.putExtra("result", mes);
					setResult(Activity.RESULT_OK,it);
				}
				finish();
			}
		});

		next=(Button) findViewById(R.id.next);
		next.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String mes=inputmes.getText().toString();
				// Next will not close on an empty box; it shows a prompt toast instead.
				if(mes.length()>0){
					Intent it=new Intent();
					it.putExtra("result", mes);
					setResult(Activity.RESULT_OK,it);
					finish();
				}else{
					Toast.makeText(mcontext, "请输入信息!", Toast.LENGTH_SHORT).show();
				}
			}
		});
		inputmes=(EditText) findViewById(R.id.inputmes);
		inputmes.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			// 在文本框内容变化之后执行的方法
			@Override
			public void afterTextChanged(Editable s) {
				int length = inputmes.getText().toString().length();
				// Example: with a limit of 20, pasting 25 characters cuts the text to its first
				// 20, shows a warning and puts the cursor at the end. setText re-enters this
				// method, but the new length equals the limit, so it stops there.
				if(wordslength>10){
					if(length>wordslength){
						inputmes.setText(inputmes.getText().toString().substring(0,wordslength));
						Toast.makeText(mcontext, "最多只能输入"+wordslength+"个字符!",Toast.LENGTH_SHORT).show();
						inputmes.setSelection(inputmes.getText().toString().length());
					}
				}

			}
		});
		Button title = (Button) findViewById(R.id.title);
		String titlestr=getIntent().getStringExtra("title");
		linear_inputinfo_title=(TextView) findViewById(R.id.linear_inputinfo_title);
		linear_inputinfo_title.setText(titlestr);
		title.setText("请填写");

		// The prefilled text is inserted before wordslength is read, so the watcher still sees a
		// limit of 0 and leaves that text untrimmed.
		defaultmes=getIntent().getStringExtra("defultmes");
		if(defaultmes!=null&&defaultmes.length()>0){
			inputmes.setText(defaultmes);
		}
		wordslength= Integer.valueOf(getIntent().getStringExtra("wordslength"));
	}
}
