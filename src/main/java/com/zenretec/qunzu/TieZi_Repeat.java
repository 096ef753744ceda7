/*
 * Collects a post's text and returns it to the calling activity through setResult. The tag extra,
 * 0 by default, picks new-post mode, which shows the title field and its ImageView and requires a
 * title; any other value gives reply mode with content only. On submit, empty content or, in
 * new-post mode, an empty title shows a toast and keeps the screen open; otherwise RESULT_OK is
 * set with content, plus title for new posts, and the activity finishes.
 */
package com.zenretec.qunzu;

import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;

public class TieZi_Repeat extends MyActivity
{

	private EditText content;
	private Button title;
	private EditText tiezi_title;
	private ImageView sp;
	private String tip;
	private int tag;

	public void onCreate()
	{
		// 去掉titlebar栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.tiezi_repeat);

		init();
	}

	public void init()
	{
		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				finish();
			}
		});

		Button submit = (Button) findViewById(R.id.submit);
		submit.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				// content and tag are assigned further down in init, but a click can only arrive
				// after init returns, so both are set by then.
				String contentstr = content.getText().toString();

				if(contentstr.length() == 0)
				{
					Toast.makeText(TieZi_Repeat.this, "请输入内容", Toast.LENGTH_SHORT).show();
				}
				else
				{
					if(tag == 0)
					{
						String titlestr = tiezi_title.getText().toString();

						if(titlestr.length() == 0)
						{
							Toast.makeText(TieZi_Repeat.this, "请输入标题", Toast.LENGTH_SHORT).show();
						}
						else
						{
							Intent it = new Intent();
							it.putExtra("title", titlestr);
							it.putExtra("content", contentstr);
							setResult(RESULT_OK, it);
							finish();
						}
					}
					else
					{
						Intent it = new Intent();
						it.putExtra("content", contentstr);
						setResult(RESULT_OK, it);
						finish();
					}
				}
			}
		});

		title = (Button) findViewById(R.id.title);
		content = (EditText) findViewById(R.id.content);
		// The title input is the view with id tip.
		tiezi_title = (EditText) findViewById(R.id.tip);
		sp = (ImageView) findViewById(R.id.sp);

		tag = getIntent().getIntExtra("tag", 0);
		if(tag == 0)
		{
			title.setText("发帖");
			tiezi_title.setVisibility(View.VISIBLE);
			sp.setVisibility(View.VISIBLE);
		}
		else
		{
			title.setText("回帖");
			tiezi_title.setVisibility(View.GONE);
			sp.setVisibility(View.GONE);
		}
	}
}
