package com.zenretec.member;

import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;

import com.zenretec.adapter.SearchResultListAdapter;
import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;
import com.zenretec.ksb.SearchChengJi;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The answer of a password recovery ("info", the data of findPassword): one row per field, or the
 * text itself when it is not an object.
 */
public class Member_FindPwd_Result extends MyActivity {

	@Override
	public void onCreate() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.member_findpwd_result);
		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		String info = getIntent().getStringExtra("info");
		ArrayList<HashMap<String, Object>> rows = SearchChengJi.getResult_BM(info);
		if (rows.size() == 0) {
			HashMap<String, Object> row = new HashMap<String, Object>();
			row.put("label", "");
			row.put("value", info);
			rows.add(row);
		}
		ListView lv = (ListView) findViewById(R.id.list);
		lv.setAdapter(new SearchResultListAdapter(this, rows));
	}
}
