/*
 * Lets the user filter the website list passed in by WebSiteList and pick one. onCreate reads that
 * list from the "data" extra, and init wires the cancel, clear and keyboard actions. Each text
 * change, or the search or done key, runs searchData, which filters with getSelectCityNames and
 * redraws through setListView. Tapping a result closes the keyboard and returns "name#appid" in
 * "appdata" with RESULT_OK, which WebSiteList splits on '#'.
 */
package com.zenretec.cityselectforcity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenretec.adapter.WebsiteSearchListAdapter;
import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebSite_Search extends MyActivity {
	private EditText ed;
	private ListView lv;
	private WebsiteSearchListAdapter sa;
	private TextView clearbt;
	/**
	 * source is the full list and tempsource holds the current matches; a null or empty tempsource
	 * hides the list.
	 */
	private ArrayList<WebSiteModel> source,tempsource;
	@Override
	public void onCreate() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.city_list_search);
		// An exception while reading the extra or wiring the views is only printed, so the screen
		// can stay without listeners.
		try {
		source=(ArrayList<WebSiteModel>) getIntent().getSerializableExtra("data");
		init();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void init() {
		final TextView canclebt = (TextView) findViewById(R.id.canclebt);
		clearbt = (TextView) findViewById(R.id.clearbt);
		canclebt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WebSite_Search.this.finish();
			}
		});
		lv = (ListView) findViewById(R.id.city_list);
		ed = (EditText) findViewById(R.id.keyword);
		ed.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView view, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| actionId == EditorInfo.IME_ACTION_DONE) {
					closeKeyBoard();
					if (ed.getText().toString().length() > 0) {
						searchData(ed.getText().toString());
					} else {
						Toast.makeText(WebSite_Search.this, "请输入关键字", Toast.LENGTH_SHORT).show();
					}
				}
				// Returning false lets the default editor action handling run as well.
				return false;
			}
		});
		ed.addTextChangedListener(mTextWatcher);
		ed.setHint("请输入人事网中文名称或拼音首字母");
		clearbt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ed.setText("");
				clearbt.setVisibility(View.GONE);
				closeKeyBoard();
				// A null tempsource makes setListView hide the results.
				tempsource = null;
				setListView();
			}
		});
		clearbt.setVisibility(View.GONE);
	}

	TextWatcher mTextWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		// Empty text only hides the clear button, so the last results stay on screen.
		public void afterTextChanged(Editable s) {
			if (ed.getText().toString() == null
					|| ed.getText().toString().equals("")) {
				clearbt.setVisibility(View.GONE);
			} else {
				clearbt.setVisibility(View.VISIBLE);
				searchData(ed.getText().toString());
			}
		}
	};

	public void searchData(String key) {
		// Without a source list, typing does nothing.
		if (source == null || source.size() == 0) {

		} else {
			// Uppercasing lets lowercase Latin input match the uppercase initials, so "rs" becomes
			// "RS".
			tempsource = getSelectCityNames(key.toUpperCase());
			setListView();
		}

	}

	public void setListView() {
		if (tempsource == null || tempsource.size() == 0) {
			lv.setVisibility(View.GONE);
		} else {
			lv.setVisibility(View.VISIBLE);
			sa = new WebsiteSearchListAdapter(WebSite_Search.this, tempsource);
			lv.setDivider(this.getResources().getDrawable(R.drawable.line2));
			lv.setDividerHeight(1);
			lv.setCacheColorHint(0);
			lv.setAdapter(sa);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					
						closeKeyBoard();
						Intent it = new Intent();
						// The name and appid are joined with '#' to match the split in
						// WebSiteList.onActivityResult.
						it.putExtra("appdata", tempsource.get(position).getWebsiteName()+"#"+tempsource.get(position).getAppid()); // WebSite#appid

						WebSite_Search.this.setResult(Activity.RESULT_OK, it);
						WebSite_Search.this.finish();

				}
			});
		}
	}

	public void closeKeyBoard() {
		try {
			InputMethodManager inputmanger = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(ed.getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * When the whole input is one run of CJK characters (the first match equals the input), names
	 * are matched by substring; any other input, including a mix such as "人a", is matched against
	 * the initials string. Both matches are case-sensitive contains checks, so "RS" finds every
	 * site whose initials contain RS.
	 */
	private ArrayList<WebSiteModel> getSelectCityNames(String con) {
		ArrayList<WebSiteModel> names = new ArrayList<WebSiteModel>();
		Pattern p_str = Pattern.compile("[\\u4e00-\\u9fa5]+");
		Matcher m = p_str.matcher(con);
		if (m.find() && m.group(0).equals(con)) {
			// 中文输入按名称匹配
			for (int i = 0; i < source.size(); i++) {
				if (source.get(i).getWebsiteName().contains(con)) {
					names.add(source.get(i));
				}
			}
		} else {
			for (int i = 0; i < source.size(); i++) {
				if (source.get(i).getAllNameSort().contains(con)) {
					names.add(source.get(i));
				}
			}
		}
		return names;
	}
}
