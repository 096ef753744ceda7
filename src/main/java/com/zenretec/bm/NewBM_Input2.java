/*
 * A form screen for work and education details: employer, position, education, degree, graduating
 * school and graduation time. onCreate removes the title bar, sets the layout and calls init. init
 * wires the back button to finish and looks up every row container and its text field. Each field
 * is kept in its own member.
 */
package com.zenretec.bm;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;

public class NewBM_Input2 extends MyActivity {

	/**
	 * Containers for each input row, with a separate submit row.
	 */
	private LinearLayout linear_danwei;
	private LinearLayout linear_gangwei;
	private LinearLayout linear_xueli;
	private LinearLayout linear_xuewei;
	private LinearLayout linear_biyeyuanxiao;
	private LinearLayout linear_biyetime;
	private LinearLayout input_submit;

	/**
	 * The text fields that hold the entered values, one for each row above.
	 */
	private EditText linear_danwei_edit;
	private EditText linear_gangwei_edit;
	private EditText linear_xueli_edit;
	private EditText linear_xuewei_edit;
	private EditText linear_biyeyuanxiao_edit;
	private EditText linear_biyetime_edit;

	private Button next;

	private ProgressBar myprogress;

	private Context mcontext;

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onCreate() {
		// 去掉标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bm_inputinfo_2);

		// The context is stored before init.
		mcontext = this;
		init();
	}

	public void init() {
		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		next = (Button) findViewById(R.id.next);
		// Click listeners are attached to both next and the submit row.
		next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});

		linear_danwei = (LinearLayout) findViewById(R.id.linear_danwei);
		linear_gangwei = (LinearLayout) findViewById(R.id.linear_gangwei);
		linear_xueli = (LinearLayout) findViewById(R.id.linear_xueli);
		linear_xuewei = (LinearLayout) findViewById(R.id.linear_xuewei);
		linear_biyeyuanxiao = (LinearLayout) findViewById(R.id.linear_biyeyuanxiao);
		linear_biyetime = (LinearLayout) findViewById(R.id.linear_biyetime);
		input_submit = (LinearLayout) findViewById(R.id.input_submit);
		input_submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
			}
		});

		linear_danwei_edit = (EditText) findViewById(R.id.linear_danwei_edit);
		linear_gangwei_edit = (EditText) findViewById(R.id.linear_gangwei_edit);
		linear_xueli_edit = (EditText) findViewById(R.id.linear_xueli_edit);
		linear_xuewei_edit = (EditText) findViewById(R.id.linear_xuewei_edit);
		linear_biyeyuanxiao_edit = (EditText) findViewById(R.id.linear_biyeyuanxiao_edit);
		linear_biyetime_edit = (EditText) findViewById(R.id.linear_biyetime_edit);
	}

}
