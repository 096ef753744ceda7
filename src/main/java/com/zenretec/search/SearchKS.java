/*
 * Lists the exams for the category, year and typeId passed in by SearchCondition, lets the user
 * filter them by keyword, and opens SearchChengJi for the tapped exam. onCreate reads the three
 * string extras, wires the search bar in init and starts asyncGetKSlist, which loads the full list
 * into source on a background thread. Search narrows source into sourcetemp, and setListView
 * always draws sourcetemp, so click positions refer to the filtered list. A tap forwards all the
 * incoming extras plus the exam's id and title.
 */
package com.zenretec.search;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenretec.adapter.ExamGroupsItem;
import com.zenretec.adapter.ExamTypeListAdapter;
import com.zenretec.home.AppHome_New;
import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;
import com.zenretec.ksb.SearchChengJi;
import com.zenretec.tool.LmqTools;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 考试名称查询
 * 
 * @ClassName: SearchKS
 * 
 */
public class SearchKS extends MyActivity {
	private ListView lv;
	private Button clearButton;
	private ProgressDialog pdialog;
	private ArrayList<ExamGroupsItem> source;
	private ArrayList<ExamGroupsItem> sourcetemp;
	private ExamTypeListAdapter sa;
	private EditText search_keyword;
	private Button search_searchbt;
	private String typeId = "";
	private String selectedYear = "";
	private String kstype = "";
	private String errormes = "";
	private String selectedks = "";

	@Override
	public void onCreate() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.searchks);
		try {
			// These are read as strings because SearchCondition puts them as strings; they go
			// straight into the request URL.
			typeId = getIntent().getStringExtra("typeId");
			selectedYear = getIntent().getStringExtra("selectedYear");
			kstype = getIntent().getStringExtra("kstype");
			init();
			asyncGetKSlist();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void init() {
		lv = (ListView) findViewById(R.id.lv);
		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		search_keyword = (EditText) findViewById(R.id.searchbar_keyword);
		clearButton = (Button) findViewById(R.id.searchbar_clearbt);
		search_searchbt = (Button) findViewById(R.id.searchbar_searchbt);

		search_searchbt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(
							search_keyword.getWindowToken(), 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The prompt does not stop the search. An empty keyword still reaches Search,
				// which then shows the whole list again.
				if (search_keyword.getText().toString().length() == 0) {
					Toast.makeText(SearchKS.this, "请输入关键字！",
							Toast.LENGTH_SHORT).show();

				}
				Search(search_keyword.getText().toString());
			}

		});
		search_keyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int actionId,
					KeyEvent keyEvent) {
				// Runs the same search as the button when the keyboard's search key is used.
				// Returning false leaves the default editor handling in place.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					try {
						InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						inputmanger.hideSoftInputFromWindow(
								search_keyword.getWindowToken(), 0);
					} catch (Exception e) {
						e.printStackTrace();
					}
					Search(search_keyword.getText().toString());

				}
				return false;
			}
		});
		search_keyword.addTextChangedListener(mTextWatcher);
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting empty text also fires mTextWatcher. The shown list is not refiltered
				// until the next search.
				search_keyword.setText("");
				clearButton.setVisibility(View.INVISIBLE);
				closeKeyBoard();

			}
		});
		Button gohome = (Button) findViewById(R.id.gohome);
		gohome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SearchKS.this, AppHome_New.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});

	}

	public void closeKeyBoard() {
		try {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(search_keyword.getWindowToken(),
					0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Shows the clear button only while the field holds text.
			if (search_keyword.getText().toString() == null
					|| search_keyword.getText().toString().equals("")) {
				clearButton.setVisibility(View.INVISIBLE);
			} else {
				clearButton.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Matching is a case-sensitive substring test on the title. The keyword "ab" keeps "xaby" but
	 * not "AB".
	 */
	public void Search(String keystr) {
		// Before the list has loaded there is nothing to filter, so searching does nothing.
		if (source == null || source.size() == 0) {
			return;
		}
		if (keystr.length() == 0) {
			// An empty keyword reuses the source list itself, restoring the full list.
			sourcetemp = source;
		} else {
			sourcetemp = new ArrayList<ExamGroupsItem>();
			for (int i = 0; i < source.size(); i++) {
				if (source.get(i).getTitle().contains(keystr)) {
					sourcetemp.add(source.get(i));
				}
			}
		}
		setListView();
	}

	public void setListView() {
		// No matches, or a failed load, hides the list instead of showing an empty one.
		if (sourcetemp == null || sourcetemp.size() == 0) {
			lv.setVisibility(View.GONE);
			return;
		}
		lv.setVisibility(View.VISIBLE);
		sa = new ExamTypeListAdapter(SearchKS.this, sourcetemp);
		lv.setAdapter(sa);
		// White 5-pixel dividers, and a cache color hint of 0 so scrolling draws no solid
		// background.
		lv.setDivider(new ColorDrawable(0XFFFFFFFF));
		lv.setDividerHeight(5);
		lv.setCacheColorHint(0);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				sa.setSeclection(arg2);
				sa.notifyDataSetChanged();
				// The position indexes sourcetemp, the same list this adapter was built from, so
				// the filtered view maps correctly.
				selectedks = sourcetemp.get(arg2).getId();
				Intent it = new Intent(SearchKS.this, SearchChengJi.class);
				it.putExtra("typeId", typeId);
				it.putExtra("selectedYear", selectedYear);
				it.putExtra("kstype", kstype);
				// The title extra received from SearchCondition is passed along unchanged.
				it.putExtra("title", getIntent().getStringExtra("title"));
				it.putExtra("selectedks", selectedks);
				it.putExtra("ksname", sourcetemp.get(arg2).getTitle());

				startActivity(it);
			}

		});
	}

	/**
	 * 异步获取考试列表
	 */
	public void asyncGetKSlist() {
		// Same flow as the category fetch: spinner before, network in the background, result
		// stored on the UI thread.
		AsyncTask<Void, Void, ArrayList<ExamGroupsItem>> mytask = new AsyncTask<Void, Void, ArrayList<ExamGroupsItem>>() {
			@Override
			protected void onPostExecute(ArrayList<ExamGroupsItem> result) {
				if (pdialog != null) {
					pdialog.cancel();
					pdialog.dismiss();
					pdialog = null;
				}
				if (result != null && result.size() > 0) {
					source = result;
				} else {
					source = null;
					Toast.makeText(SearchKS.this, errormes, Toast.LENGTH_SHORT)
							.show();
				}
				// The list is initially unfiltered. On failure sourcetemp becomes null and
				// setListView hides the list.
				sourcetemp = source;
				setListView();
			}

			@Override
			protected void onPreExecute() {
				showProDialog("请稍后...");
			}

			@Override
			protected ArrayList<ExamGroupsItem> doInBackground(Void... params) {
				return getServicelist();
			}
		};
		mytask.execute();
	}

	public ArrayList<ExamGroupsItem> getServicelist() {
		ArrayList<ExamGroupsItem> list = null;
		// Uses the chosen category (kstype), year and typeId as query parameters.
		String url = LmqTools.BaseServerService + "servid=F0000041&appid="
				+ LmqTools.getCurrentAppid(SearchKS.this) + "&catid=" + kstype
				+ "&year=" + selectedYear + "&typeid=" + typeId;
		System.out.println(url);
		try {
			HttpGet httpGet = new HttpGet(url);
			DefaultHttpClient httpclient = LmqTools.getHttpClient();
			HttpResponse response = httpclient.execute(httpGet);
			HttpEntity entity = response.getEntity();

			String str = EntityUtils.toString(entity);
			System.out.println(str);
			int status_code = response.getStatusLine().getStatusCode();
			if (status_code == 200) {
				JSONObject jb = new JSONObject(str);
				int error = jb.getInt("ret");
				errormes = jb.getString("msg");
				if (error == 0) {
					// Besides a literal "null", an empty array "[]" also counts as no data and
					// sets the no-data message.
					if (jb.getString("data") != null
							&& !jb.getString("data").equalsIgnoreCase("null")
							&& !jb.getString("data").equalsIgnoreCase("[]")) {
						JSONArray jarray = jb.getJSONArray("data");

						if (jarray != null || jarray.length() > 0) {
							list = new ArrayList<ExamGroupsItem>();

							for (int i = 0; i < jarray.length(); i++) {
								JSONObject jb0 = jarray.getJSONObject(i);
								ExamGroupsItem ni = new ExamGroupsItem(
										jb0.getString("id"), "",
										jb0.getString("title"), "", false, "");
								list.add(ni);
							}
						} else {
							errormes = "没有相关数据";
						}
					} else {
						errormes = "没有相关数据";
					}
				}
			} else {
				errormes = "获取考试列表失败！";
			}
		} catch (Exception e) {
			System.out.println("login error happened  ");
			errormes = "获取考试列表失败！";
			e.printStackTrace();
		}
		return list;
	}

	@Override
	public void showProDialog(final String mes) {
		// Builds the spinner on the UI thread and stores it where onPostExecute dismisses it.
		// Cancelling the dialog does not stop the fetch.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				pdialog = new ProgressDialog(SearchKS.this);
				pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pdialog.setTitle("");
				pdialog.setMessage(mes);
				pdialog.setIndeterminate(false);
				pdialog.setCancelable(true);
				pdialog.show();
			}
		});
	}

}
