package com.zenretec.ksb.shopping;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zenretec.ksb.R;

/**
 * The goods list of one category, opened by Shopping_FenLei with the extras title, typeid, method
 * and examid: hosts a ShoppingListFragment under a title bar.
 */
public class Shopping_List extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shopping_list);
		((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));
		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		getSupportFragmentManager().beginTransaction().add(R.id.content,
				new ShoppingListFragment(getIntent().getStringExtra("typeid"), getIntent().getStringExtra("examid"),
						getIntent().getStringExtra("method"))).commit();
	}
}
