/*
 * Lets the user change the quantity of one cart line with the plus and minus buttons or by typing.
 * The user then confirms, deletes, or leaves by tapping the surrounding layout. The prefilled
 * count comes from the intent, and the result goes out only as a broadcast, never as an activity
 * result.
 */
package com.zenretec.ksb.shopping;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.Selection;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;

/**
 * Edits one cart line. Reads "name", "price" and "scount" as string extras. It replies by
 * broadcasting "com.zenretec.shoppingcarreceiver" with shoppingtype 1 to delete, or 2 with the int
 * "scount".
 */
public class EditShoppingCar extends MyActivity {

	/**
	 * The quantity box read by the plus, minus and confirm buttons.
	 */
	private EditText procount;

	@Override
	public void onCreate() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shoppingcaritemdialog3);
		init();
	}

	public void init() {
		TextView proname = (TextView) this.findViewById(R.id.proname);
		TextView proprice = (TextView) this.findViewById(R.id.price);
		TextView addcount = (TextView) this.findViewById(R.id.addcount);
		TextView jiancount = (TextView) this.findViewById(R.id.jiancount);
		procount = (EditText) this.findViewById(R.id.procount);
		Button delete = (Button) this.findViewById(R.id.delete);
		Button sure = (Button) this.findViewById(R.id.sure);
		proname.setText(this.getIntent().getStringExtra("name"));
		proprice.setText(this.getIntent().getStringExtra("price"));
		procount.setText(this.getIntent().getStringExtra("scount"));
		Editable editable = procount.getText();
		// Puts the caret after the prefilled count so typing appends to it.
		Selection.setSelection(editable, procount.length());
		// 加减号
		addcount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Parses the field as typed; empty or non-numeric text counts as 0, and there is
				// no upper limit.
				int count = currentCount();
				count++;
				procount.setText(count + "");
			}
		});
		jiancount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				int count = currentCount();
				count--;
				// Clamps at 1: from empty text, 0 - 1 = -1 becomes 1, while 5 becomes 4.
				if (count < 1) {
					count = 1;
				}
				procount.setText(count + "");
			}
		});
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Type 1 asks the receiver to delete the line; no count is sent.
				Intent it3 = new Intent("com.zenretec.shoppingcarreceiver");
				it3.putExtra("shoppingtype", 1);
				EditShoppingCar.this.sendBroadcast(it3);
				finish();
			}
		});
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Hides the keyboard first, on every path, including failed checks.
				closeKeyBoard();
				// Empty text, text that does not parse (letters, or values beyond int range such
				// as 99999999999) and counts of 0 or less each show a toast and keep the screen
				// open; only a positive count is broadcast, with type 2.
				if (procount.getText().toString().trim().length() == 0) {
					Toast.makeText(EditShoppingCar.this, "请输入数量！",
							Toast.LENGTH_SHORT).show();
				} else {
					int count;
					try {
						count = Integer.valueOf(procount.getText().toString()
								.trim());
					} catch (NumberFormatException e) {
						Toast.makeText(EditShoppingCar.this, "请输入数量！",
								Toast.LENGTH_SHORT).show();
						return;
					}
					if (count <= 0) {
						Toast.makeText(EditShoppingCar.this, "请输入大于0的数字！",
								Toast.LENGTH_SHORT).show();
					} else {
						Intent it3 = new Intent("com.zenretec.shoppingcarreceiver");
						it3.putExtra("shoppingtype", 2);
						it3.putExtra("scount", count);
						EditShoppingCar.this.sendBroadcast(it3);
						finish();
					}
				}
			}
		});
		RelativeLayout rl = (RelativeLayout) this
				.findViewById(R.id.relativelayout);
		rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Tapping the backdrop closes without a broadcast, so no change is reported.
				finish();
			}
		});
	}

	public void closeKeyBoard() {
		try {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// A failure to hide the keyboard is only logged.
			inputmanger.hideSoftInputFromWindow(procount.getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Unlike the confirm check, this does not trim: " 3" fails to parse and counts as 0, so
	 * pressing plus then shows 1.
	 */
	private int currentCount() {
		try {
			return Integer.valueOf(procount.getText().toString());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
