/*
 * Loads the stored address into the field. On submit it trims the text, rejects an empty one with
 * a toast, stores it through ShoppingTools, and then closes.
 */
package com.zenretec.ksb.shopping;

import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;

/**
 * Edits the one delivery address of the local-cart checkout (ShoppingTools); with the extra setadd
 * 1 it returns the saved address to its caller as result code 1 with "useraddress".
 */
public class EditUserAddress extends MyActivity {
	@Override
	public void onCreate() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.edituseraddress);
		final EditText address = (EditText) findViewById(R.id.useraddress);
		address.setText(ShoppingTools.getUserAddress(this));
		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button submit = (Button) findViewById(R.id.submit);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String s = address.getText().toString().trim();
				// Input of only whitespace trims to empty and is rejected here, so nothing is
				// stored and the screen stays open.
				if (s.length() == 0) {
					Toast.makeText(getApplicationContext(), "请输入您的收货地址！", Toast.LENGTH_SHORT).show();
					return;
				}
				ShoppingTools.setUserAddress(EditUserAddress.this, s);
				// Without the extra, the default 0 skips setResult and the caller gets the default
				// cancelled result; the address is stored either way.
				if (getIntent().getIntExtra("setadd", 0) == 1) {
					Intent it = new Intent();
					it.putExtra("useraddress", s);
					setResult(1, it);
				}
				finish();
			}
		});
	}
}
