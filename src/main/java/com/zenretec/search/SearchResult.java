package com.zenretec.search;

import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zenretec.adapter.SearchResultListAdapter;
import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;
import com.zenretec.ksb.SearchChengJi;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A score or certificate found by a lookup (or saved before): the exam name and one row per field
 * of the "result" extra, a label/value array (SearchChengJi) or, from the sign-up servers, a plain
 * object; either form is shown, whatever "isbm" says.
 */
public class SearchResult extends MyActivity {

	@Override
	public void onCreate() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.searchresult);
		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		Button title = (Button) findViewById(R.id.title);
		title.setText(getIntent().getStringExtra("title"));
		TextView ksname = (TextView) findViewById(R.id.ksname);
		ksname.setText(getIntent().getStringExtra("ksname"));
		String result = getIntent().getStringExtra("result");
		ArrayList<HashMap<String, Object>> rows = SearchChengJi.getResult(result);
		if (rows == null) {
			rows = SearchChengJi.getResult_BM(result);
		}
		ListView lv = (ListView) findViewById(R.id.list);
		lv.setAdapter(new SearchResultListAdapter(this, rows));
	}
}
