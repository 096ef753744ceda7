/*
 * Shows a static text page, a title plus a string resource in the settings_text layout, with a
 * back button that closes it; subclasses call show with their own title and text.
 */
package com.zenretec.ksb;

import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

//设置里的“帮助”页：显示一段说明文字
public class Settings_Help extends MyActivity
{
	@Override
	public void onCreate()
	{
		show("帮助", R.string.settings_help_text);
	}

	/** The page: title and the text of string resource text. */
	protected void show(String title, int text)
	{
		// This must come before setContentView, because Android rejects window features once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.settings_text);
		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});
		((TextView) findViewById(R.id.title)).setText(title);
		((TextView) findViewById(R.id.content)).setText(text);
	}
}
