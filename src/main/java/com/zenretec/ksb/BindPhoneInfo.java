/*
 * Shows the bound phone number in masked form and offers a button that opens BindPhone in removal
 * mode (isjiechu = 1), then closes this screen.
 */
package com.zenretec.ksb;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zenretec.tool.LmqTools;

//显示绑定手机信息
public class BindPhoneInfo extends MyActivity
{
	private TextView phoneno;
	private Button submit;
	private ProgressDialog pdialog;
	private String errormes = "";
	private int isjiechu = 0;

	@Override
	public void onCreate()
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bindphone2);
		init();
	}

	public void init()
	{
		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}

		});
		isjiechu = getIntent().getIntExtra("isjiechu", 0);
		if (isjiechu == 1)
			back.setText("解除绑定");

		phoneno = (TextView) findViewById(R.id.phoneno);

		submit = (Button) findViewById(R.id.submit);
		submit.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				Intent it = new Intent(BindPhoneInfo.this, BindPhone.class);
				it.putExtra("isjiechu", 1);
				startActivity(it);
				// Closes this screen, so returning from BindPhone does not come back here.
				finish();
			}

		});

		String bindphone = LmqTools.getBindPhone(this);
		// Only 11-character numbers are masked, keeping the first 3 and last 4 characters; for
		// example, "12345678901" becomes "123****8901". Any other length leaves the layout's text
		// as it is.
		if (bindphone.length() == 11)
			phoneno.setText("您已绑定手机："
					+ bindphone.substring(0, 3)
					+ "****"
					+ bindphone.substring(7, 11));
	}

}
