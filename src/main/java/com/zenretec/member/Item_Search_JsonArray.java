/*
 * A search screen over a JSON array received as a string in the "data" extra. It filters objects
 * whose "examname" contains the typed key on each edit or on the search or done action. Tapping a
 * match returns that object serialized back to a JSON string under "data" with RESULT_OK, then
 * closes the screen. The fields source and tempsource carry the full array and the current matches
 * between the search, list and click code.
 */
package com.zenretec.member;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.zenretec.adapter.JsonListAdapter;
import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;

import org.json.JSONArray;

public class Item_Search_JsonArray extends MyActivity {
	private ListView lv;
	private EditText ed;
	private TextView clearbt;
	/**
	 * source is parsed once in onCreate; tempsource is the current filtered array, null after a
	 * clear or a failed filter.
	 */
	private JSONArray source, tempsource;
	private JsonListAdapter sa;

	@Override
	public void onCreate() {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.city_list_search);
		try{
			// A parse failure jumps to the catch before init() runs, so no listeners are attached
			// and the views stay unbound.
			source = new JSONArray(getIntent().getStringExtra("data"));
			init();
			// Focuses the field and forces the soft keyboard open when the screen appears.
			ed.setFocusable(true);
			ed.setFocusableInTouchMode(true);
			ed.requestFocus();
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public void init() {
		TextView canclebt = (TextView) findViewById(R.id.canclebt);
		clearbt = (TextView) findViewById(R.id.clearbt);
		canclebt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Item_Search_JsonArray.this.finish();
			}
		});

		lv = (ListView) findViewById(R.id.city_list);
		ed = (EditText) findViewById(R.id.keyword);
		ed.setHint("请输入关键字");
		ed.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Returning false leaves the action unconsumed so default editor handling still
				// runs.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| actionId == EditorInfo.IME_ACTION_DONE) {
					closeKeyBoard();
					if (ed.getText().toString().length() > 0) {
						searchData(ed.getText().toString());
					} else {
						Toast.makeText(Item_Search_JsonArray.this, "请输入关键字",
								Toast.LENGTH_SHORT).show();
					}
				}
				return false;
			}
		});
		ed.addTextChangedListener(mTextWatcher);
		clearbt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ed.setText("");
				clearbt.setVisibility(View.GONE);
				closeKeyBoard();
				// Nulling tempsource makes setListView hide the list.
				tempsource = null;
				setListView();
			}
		});
		clearbt.setVisibility(View.GONE);

	}

	public void searchData(String key) {
		// 带界面的搜索代码
		if (source != null && source.length() != 0) {
			tempsource = getSelectKsNames(key);
			setListView();
		}
	}

	public void setListView() {
		// A null or empty match array hides the list; otherwise a new adapter and click listener
		// are installed on every call.
		if (tempsource != null && tempsource.length() != 0) {
			lv.setVisibility(View.VISIBLE);
			sa = new JsonListAdapter(this, tempsource);
			lv.setDivider(getResources().getDrawable(R.drawable.line2));
			lv.setDividerHeight(1);
			lv.setCacheColorHint(0);
			lv.setAdapter(sa);
			lv.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					closeKeyBoard();
					try{
						Intent intent = new Intent();
						// arg2 indexes tempsource, the same array the adapter shows; the caller
						// gets that object's JSON text and must parse it back.
						intent.putExtra("data", tempsource.getJSONObject(arg2).toString());
						setResult(RESULT_OK, intent);
						finish();
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
		} else {
			lv.setVisibility(View.GONE);
		}
	}

	TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {

		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {

		}

		@Override
		public void afterTextChanged(Editable arg0) {
			// Only non-empty text triggers a search; emptying the field hides the clear button but
			// keeps the last results.
			if (ed.getText().toString() == null
					|| ed.getText().toString().equals("")) {
				clearbt.setVisibility(View.GONE);

			} else {
				clearbt.setVisibility(View.VISIBLE);
				// 带界面的搜索代码
				searchData(ed.getText().toString());
			}
		}

	};

	// 关闭键盘
	public void closeKeyBoard() {
		// Hides the keyboard tied to the search field; exceptions are printed and swallowed.
		try {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(ed.getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Appends each object whose "examname" contains con, matching case-sensitively and in source
	 * order. Any exception, such as an object without "examname", discards the partial result and
	 * returns null, which setListView treats as no match. Example: names "Java" and "java" with
	 * key "Ja" give a one-element array.
	 */
	private JSONArray getSelectKsNames(String con) {
		JSONArray array = null;
		try{
				array = new JSONArray();
			for (int i = 0; i < source.length(); i++) {
				if (source.getJSONObject(i).getString("examname").contains(con)) {
					// Putting at index array.length() appends to the end of the array.
					array.put(array.length(), source.getJSONObject(i));
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			array = null;
		}
		return array;
	}
}
