/*
 * A search screen over a list of ExamGroupsItem received in the "data" intent extra. It filters
 * items whose title contains the typed key, both on every text change and on the keyboard's search
 * or done action. Matches appear in a ListView. Tapping one returns its id and title as the
 * activity result and closes the screen. The full list and the current matches live in two fields
 * shared by searchData, setListView and the item click handler.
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

import com.zenretec.adapter.ExamGroupsItem;
import com.zenretec.adapter.ItemSearchListAdapter;
import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;

import java.util.ArrayList;

public class Item_Search extends MyActivity {
	private ListView lv;
	private EditText ed;
	private TextView clearbt;
	/**
	 * source is the full list from the intent and is never changed; tempsource holds the current
	 * matches and is null after a clear; list clicks index into tempsource.
	 */
	private ArrayList<ExamGroupsItem> source, tempsource;
	private ItemSearchListAdapter sa;

	@Override
	public void onCreate() {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.city_list_search);
		// Any exception here is only printed and the screen stays open. A missing "data" extra
		// leaves source null, which searchData treats as nothing to search.
		try{
			source = (ArrayList<ExamGroupsItem>) getIntent().getSerializableExtra(
							"data");
			init();
			// Focusing the field and forcing the soft input visible opens the keyboard as soon as
			// the screen appears.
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
				Item_Search.this.finish();
			}
		});

		lv = (ListView) findViewById(R.id.city_list);
		ed = (EditText) findViewById(R.id.keyword);
		ed.setHint("请输入关键字");
		ed.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the search and done actions are handled; returning false leaves the event
				// unconsumed so the editor's default handling still runs.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| actionId == EditorInfo.IME_ACTION_DONE) {
					closeKeyBoard();
					// An empty field gives a toast, while whitespace-only text is searched as
					// typed.
					if (ed.getText().toString().length() > 0) {
						searchData(ed.getText().toString());
					} else {
						Toast.makeText(Item_Search.this, "请输入关键字",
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
		// Hidden until the first non-empty text change shows it.
		clearbt.setVisibility(View.GONE);

	}

	public void searchData(String key) {
		// 带界面的搜索代码
		if (source != null && source.size() != 0) {
			tempsource = getSelectKsNames(key);
			setListView();
		}
	}

	public void setListView() {
		// An empty result hides the list instead of showing an empty one; every call builds a new
		// adapter and click listener.
		if (tempsource != null && tempsource.size() != 0) {
			lv.setVisibility(View.VISIBLE);
			sa = new ItemSearchListAdapter(this, tempsource);
			lv.setDivider(getResources().getDrawable(R.drawable.line2));
			lv.setDividerHeight(1);
			lv.setCacheColorHint(0);
			lv.setAdapter(sa);
			lv.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					closeKeyBoard();
					Intent intent = new Intent();
					// arg2 is a position in tempsource, because the adapter was built from that
					// same list, so the id and title match the tapped row.
					intent.putExtra("ks", tempsource.get(arg2).getId());
					intent.putExtra("title", tempsource.get(arg2).getTitle());
					setResult(RESULT_OK, intent);
					finish();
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
			// Each non-empty edit reruns the search. Deleting all text only hides the clear
			// button, so the last results stay on screen.
			if (ed.getText().toString() == null
					|| ed.getText().toString().equals("")) {
				clearbt.setVisibility(View.GONE);

			} else {
				clearbt.setVisibility(View.VISIBLE);
				searchData(ed.getText().toString());
			}
		}

	};

	// 关闭键盘
	public void closeKeyBoard() {
		try {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(ed.getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Case-sensitive substring match through String.contains. For example, titles "Math A" and
	 * "math B" with key "Math" yield only "Math A". Order follows source.
	 */
	private ArrayList<ExamGroupsItem> getSelectKsNames(String con) {
		ArrayList<ExamGroupsItem> searchdata = new ArrayList<ExamGroupsItem>();
		for (int i = 0; i < source.size(); i++) {
			if (source.get(i).getTitle().contains(con)) {
				searchdata.add(source.get(i));
			}
		}
		return searchdata;
	}
}
