/*
 * A search screen over a list of maps received in the "data" intent extra, filtering entries whose
 * "title" contains the typed key on each edit or on the search or done action. Tapping a match
 * does not return a result. Instead it builds a one-item source from the match's id, opens
 * AllNewsContent at index 0, and closes the search screen. The fields source and tempsource hold
 * the full list and the current matches across searchData, setListView and the click handler.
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

import com.zenretec.adapter.ItemSearchListAdapter_Map;
import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;
import com.zenretec.news.AllNewsContent;
import com.zenretec.tool.LmqTools;

import java.util.ArrayList;
import java.util.HashMap;

public class Item_Search2 extends MyActivity {
	private ListView lv;
	private EditText ed;
	private TextView clearbt;
	/**
	 * source is the full list from the intent; tempsource holds the current matches, is null after
	 * a clear, and is indexed by list clicks.
	 */
	private ArrayList<HashMap<String, Object>> source, tempsource;
	private ItemSearchListAdapter_Map sa;

	@Override
	public void onCreate() {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.city_list_search);
		// A missing extra leaves source null and searches do nothing; any other exception is
		// printed and the screen stays open.
		try{
			source = (ArrayList<HashMap<String, Object>>) getIntent()
						.getSerializableExtra("data");
			init();
			// Focuses the field and forces the keyboard open on entry.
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
				Item_Search2.this.finish();
			}
		});

		lv = (ListView) findViewById(R.id.city_list);
		ed = (EditText) findViewById(R.id.keyword);
		ed.setHint("请输入关键字");
		ed.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Returning false lets the editor's default handling of the action continue.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| actionId == EditorInfo.IME_ACTION_DONE) {
					closeKeyBoard();
					if (ed.getText().toString().length() > 0) {
						searchData(ed.getText().toString());
					} else {
						Toast.makeText(Item_Search2.this, "请输入关键字",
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
				// A null tempsource makes setListView hide the list.
				tempsource = null;
				setListView();
			}
		});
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
		// No matches hides the list; every call creates a new adapter and listener.
		if (tempsource != null && tempsource.size() != 0) {
			lv.setVisibility(View.VISIBLE);
			sa = new ItemSearchListAdapter_Map(this, tempsource);
			lv.setDivider(getResources().getDrawable(R.drawable.line2));
			lv.setDividerHeight(1);
			lv.setCacheColorHint(0);
			lv.setAdapter(sa);
			lv.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					closeKeyBoard();
					// Each matched map needs a non-null "id" value, because it is read with
					// toString.
					String id = tempsource.get(arg2).get("id").toString();
					// The news screen gets a one-item list, so index 0 selects the tapped entry.
					ArrayList<HashMap<String, Object>> adNewsSource = setAdNewsSource(id);
					Intent intent = new Intent(Item_Search2.this, AllNewsContent.class);
					intent.putExtra("isshoucang", false);
					intent.putExtra("source", adNewsSource);
					intent.putExtra("index", 0);
					startActivity(intent);
					// Finishing after startActivity takes the search screen off the back stack, so
					// back from the news screen skips it.
					finish();
				}
			});
		} else {
			lv.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds a one-entry list whose map has the id, LmqTools.BaseUrl as shareurl and the current
	 * appid, with every other key an empty string. The local source shadows the field, so the
	 * search list is untouched.
	 */
	public ArrayList<HashMap<String,Object>> setAdNewsSource(String id){
		ArrayList<HashMap<String,Object>> source = new ArrayList<HashMap<String,Object>>();
		HashMap<String,Object> data = new HashMap<String,Object>();
		data.put("id", id);
		data.put("title", "");
		data.put("attr", "");
		data.put("catid", "");
		data.put("click", "");
		data.put("shorttitle","");
		data.put("description", "");
		data.put("createdon", "");
		data.put("imageurl","");
		data.put("shareurl",LmqTools.BaseUrl);
		data.put("appid",LmqTools.getCurrentAppid(this));
		source.add(data);
		return source;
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

		// Every non-empty edit reruns the search; clearing the text by hand hides only the clear
		// button and keeps the last results visible.
		@Override
		public void afterTextChanged(Editable arg0) {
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
		// Hides the keyboard tied to the search field's window; any failure is printed and
		// ignored.
		try {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(ed.getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Case-sensitive substring test on each map's "title" through toString, so every entry needs a
	 * non-null title. Matches keep their source order.
	 */
	private ArrayList<HashMap<String, Object>> getSelectKsNames(String con) {
		ArrayList<HashMap<String, Object>> searchdata = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < source.size(); i++) {
			if (source.get(i).get("title").toString().contains(con)) {
				searchdata.add(source.get(i));
			}
		}
		return searchdata;
	}

}
