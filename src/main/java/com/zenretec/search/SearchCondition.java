/*
 * Lets the user pick an exam category and, for most search types, one of three recent years, then
 * opens SearchKS with both choices. onCreate reads the typeId extra and sets up the header buttons
 * in init. It then loads the category list off the UI thread through asyncGetTypelist, whose
 * result becomes source and is drawn by setGridView1Data. The taps on the two grids share the
 * selectedId and selectedYear fields, and the next screen opens only once both are set. The
 * exception is the SEARCHTAG_ZHUNKAOZHENG type, which uses the current year and shows no year
 * grid.
 */
package com.zenretec.search;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zenretec.adapter.ExamGroupsItem;
import com.zenretec.adapter.ExamTypeListAdapter;
import com.zenretec.adapter.SearchConditionListAdapter;
import com.zenretec.expandablelistview.CustomGridView;
import com.zenretec.home.AppHome_New;
import com.zenretec.ksb.KSBApp;
import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;
import com.zenretec.ksb.SearchChengJi;
import com.zenretec.tool.LmqTools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 成绩查询：
 * 
 * @ClassName: SearchCondition
 * 
 */
public class SearchCondition extends MyActivity {
	private CustomGridView gridView1, gridView2;
	private TextView gridView1Title, ksyeartext;
	private ProgressDialog pdialog;
	private String errormes = "";
	private ArrayList<ExamGroupsItem> source;
	private ArrayList<ExamGroupsItem> tempsource;

	private ExamTypeListAdapter sa;
	private SearchConditionListAdapter sa2;
	private boolean ischild = false;
	private int Indexitem_child = 0, Indexitem1 = 0;
	private String typeId = "", selectedId = "";
	private String selectedYear = "";

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws from categories already loaded. Clearing both selections afterwards means the
		// user has to pick again after coming back from SearchKS.
		if (source != null && source.size() > 0) {
			setGridView1Data();
		}
		selectedId = "";
		selectedYear = "";
	}

	@Override
	public void onCreate() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.searchcondition);
		try {
			// The integer extra defaults to 1 when absent and is kept as a string, for example
			// "1". It is forwarded as a string extra and parsed back with Integer.valueOf for the
			// type checks.
			typeId = getIntent().getIntExtra("typeId", 1) + "";
			init();
			// source is assigned only in the fetch's onPostExecute, so a newly created screen
			// starts by fetching.
			if (source == null) {
				asyncGetTypelist();
			} else {
				setGridView1Data();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void init() {
		gridView1 = (CustomGridView) findViewById(R.id.gridView1);
		gridView2 = (CustomGridView) findViewById(R.id.gridView2);
		gridView1Title = (TextView) findViewById(R.id.gridView1_title);
		ksyeartext = (TextView) findViewById(R.id.grid2ksyeartext);
		// Tapping the title hides it, resets ischild and redraws the category grid from source.
		gridView1Title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ischild = false;
				gridView1Title.setVisibility(View.GONE);
				setGridView1Data();
			}
		});
		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Button gohome = (Button) findViewById(R.id.gohome);
		gohome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SearchCondition.this, AppHome_New.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
		Button title = (Button) findViewById(R.id.title);
		// The same "title" extra is forwarded unchanged to every SearchKS launch.
		title.setText(getIntent().getStringExtra("title"));
		ischild = false;
	}

	/**
	 * Builds a one-column category grid and, for every type except SEARCHTAG_ZHUNKAOZHENG, the
	 * year grid as well. Each call replaces the adapter and listener, which is why onResume and
	 * the title click can call it again.
	 */
	public void setGridView1Data() {
		// With no categories the grid is hidden and the year grid is never built.
		if (source == null || source.size() == 0) {
			gridView1.setVisibility(View.GONE);
			return;
		}

		sa = new ExamTypeListAdapter(SearchCondition.this, source);

		gridView1.setAdapter(sa);
		gridView1.setNumColumns(1);

		gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				sa.setSeclection(arg2);
				sa.notifyDataSetChanged();
				selectedId = source.get(arg2).getId();
				// typeId always holds a number here because it comes from getIntExtra.
				if(Integer.valueOf(typeId)==SearchChengJi.SEARCHTAG_ZHUNKAOZHENG){
					//准考证查询
					Intent it = new Intent(SearchCondition.this, SearchKS.class);
					// This path skips the year grid entirely. If the clock reads year Y, "Y" is
					// sent as selectedYear.
					int currentyear = Calendar.getInstance().get(Calendar.YEAR);

					it.putExtra("typeId", typeId);
					it.putExtra("title", getIntent().getStringExtra("title"));
					it.putExtra("selectedYear", currentyear + "");
					it.putExtra("kstype", selectedId);
					startActivity(it);
				}else{
					//正常查询
					if(selectedYear.length()==0){
						Toast.makeText(SearchCondition.this,"请选择考试年份！", Toast.LENGTH_SHORT).show();
					}else{
						Intent it = new Intent(SearchCondition.this, SearchKS.class);
						it.putExtra("typeId", typeId);
						it.putExtra("title", getIntent().getStringExtra("title"));
						it.putExtra("selectedYear", selectedYear);
						it.putExtra("kstype", selectedId);
						startActivity(it);
					}
				}

			}

		});
		// The year caption and grid appear only for types that need a year.
		if(Integer.valueOf(typeId)!=SearchChengJi.SEARCHTAG_ZHUNKAOZHENG){
			setGridView2Data();
			ksyeartext.setVisibility(View.VISIBLE);
		}else{
			ksyeartext.setVisibility(View.GONE);
		}
	}

	/**
	 * Assumes setGridView1Data has already built sa from a non-empty source; otherwise sa or
	 * source.get(0) fails.
	 */
	public void setDefaultData(){
		sa.setSeclection(0);
		selectedId = source.get(0).getId();
		sa.notifyDataSetChanged();
	}
	/**
	 * Offers the current year and the two before it in one row of three columns. For year Y the
	 * entries are Y, Y-1 and Y-2, and each is stored only in the item's title, which the listener
	 * reads back as selectedYear.
	 */
	public void setGridView2Data() {
		int currentyear = Calendar.getInstance().get(Calendar.YEAR);
		tempsource = new ArrayList<ExamGroupsItem>();
		ExamGroupsItem ni = new ExamGroupsItem("", "", currentyear + "", "",
				false, "");
		ExamGroupsItem ni2 = new ExamGroupsItem("", "", (currentyear - 1) + "",
				"", false, "");
		ExamGroupsItem ni3 = new ExamGroupsItem("", "", (currentyear - 2) + "",
				"", false, "");
		tempsource.add(ni);
		tempsource.add(ni2);
		tempsource.add(ni3);
		sa2 = new SearchConditionListAdapter(SearchCondition.this, tempsource);

		gridView2.setAdapter(sa2);
		gridView2.setNumColumns(3);

		gridView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				sa2.setSeclection(arg2);
				sa2.notifyDataSetChanged();
				selectedYear = tempsource.get(arg2).title;
				// Mirror of the category listener: a year alone is not enough to launch SearchKS.
				if(selectedId.length()==0){
					Toast.makeText(SearchCondition.this,"请选择考试类别！", Toast.LENGTH_SHORT).show();
				}
				else{
					Intent it = new Intent(SearchCondition.this, SearchKS.class);
					it.putExtra("typeId", typeId);
					it.putExtra("title", getIntent().getStringExtra("title"));
					it.putExtra("selectedYear", selectedYear);
					it.putExtra("kstype", selectedId);
					
					startActivity(it);
				}
			}

		});
	}

	/**
	 * 异步获取考试类别列表
	 */
	public void asyncGetTypelist() {
		// onPreExecute shows the spinner on the UI thread, doInBackground does the network call,
		// and onPostExecute runs back on the UI thread to store the result.
		AsyncTask<Void, Void, ArrayList<ExamGroupsItem>> mytask = new AsyncTask<Void, Void, ArrayList<ExamGroupsItem>>() {
			@Override
			protected void onPostExecute(ArrayList<ExamGroupsItem> result) {
				// The dialog field is cleared after dismissal so a later showProDialog creates a
				// fresh one.
				if (pdialog != null) {
					pdialog.cancel();
					pdialog.dismiss();
					pdialog = null;
				}
				if (result != null && result.size() > 0) {
					source = result;
				} else {
					// errormes was set by getNewsTypelist on the background thread and is shown
					// here. setGridView1Data then hides the grid because source is null.
					source = null;
					Toast.makeText(SearchCondition.this, errormes,
							Toast.LENGTH_SHORT).show();
				}
				setGridView1Data();
			}

			@Override
			protected void onPreExecute() {
				showProDialog("请稍后...");
			}

			@Override
			protected ArrayList<ExamGroupsItem> doInBackground(Void... params) {
				return getNewsTypelist();
			}
		};
		mytask.execute();
	}

	@Override
	public void showProDialog(final String mes) {
		// Creates the dialog on the UI thread and stores it in pdialog for onPostExecute to
		// dismiss. Being cancelable only closes the dialog; the task keeps running.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				pdialog = new ProgressDialog(SearchCondition.this);
				pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pdialog.setTitle("");
				pdialog.setMessage(mes);
				pdialog.setIndeterminate(false);
				pdialog.setCancelable(true);
				pdialog.show();
			}
		});
	}

	/**
	 * Returns null on any failure and reports the reason through errormes, which onPostExecute
	 * reads.
	 */
	public ArrayList<ExamGroupsItem> getNewsTypelist() {
		ArrayList<ExamGroupsItem> list = null;
		String url = LmqTools.BaseServerService + "appid="
				+ LmqTools.getCurrentAppid(SearchCondition.this)
				+ "&servid=F0000032";
		System.out.println(url);
		try {
			HttpGet httpGet = new HttpGet(url);
			DefaultHttpClient httpclient = LmqTools.getHttpClient();
			// Copies the app-wide KSBApp cookies into this client's store before the request.
			if (KSBApp.cookies != null && KSBApp.cookies.size() > 0) {
				for (int i = 0; i < KSBApp.cookies.size(); i++) {
					httpclient.getCookieStore().addCookie(KSBApp.cookies.get(i));
				}
			}
			HttpResponse response = httpclient.execute(httpGet);
			HttpEntity entity = response.getEntity();

			String str = EntityUtils.toString(entity);
			System.out.println(str);
			int status_code = response.getStatusLine().getStatusCode();
			if (status_code == 200) {
				JSONObject jb = new JSONObject(str);
				int error = jb.getInt("ret");
				// The server's msg is kept as the message unless a later branch replaces it.
				errormes = jb.getString("msg");
				if (error == 0) {
					// A missing "data" key makes getString throw and lands in the catch. A literal
					// "null" value is treated as having no data.
					if (jb.getString("data") != null
							&& !jb.getString("data").equalsIgnoreCase("null")) {
						JSONArray jarray = jb.getJSONArray("data");

						if (jarray != null || jarray.length() > 0) {
							list = new ArrayList<ExamGroupsItem>();

							for (int i = 0; i < jarray.length(); i++) {
								JSONObject jb0 = jarray.getJSONObject(i);
								// An empty children string marks a leaf. Leaves get an empty
								// shorttitle, so only non-leaf items must carry that key.
								String childrenstr = jb0.getString("children");
								boolean isleaf = false;
								if (childrenstr.length() == 0) {
									isleaf = true;
								}
								ExamGroupsItem ni = new ExamGroupsItem(
										jb0.getString("id"),
										jb0.getString("parentid"),
										jb0.getString("title"),
										isleaf ? "" : jb0
												.getString("shorttitle"),
										isleaf, childrenstr);
								list.add(ni);
							}
						}
					} else {
						errormes = "没有相关数据";
					}

				}
			} else {
				errormes = "获取数据失败！";
			}
		} catch (Exception e) {
			System.out.println("login error happened  ");
			errormes = "获取数据失败！";
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 根据子类数据转换成list<Hashmap>
	 */
	public ArrayList<HashMap<String, Object>> getChildrenData(String childrenstr) {
		ArrayList<HashMap<String, Object>> list = null;
		if (childrenstr == null || childrenstr.length() == 0) {
			return list;
		}
		try {
			JSONArray jarray = new JSONArray(childrenstr);
			if (jarray != null || jarray.length() > 0) {
				list = new ArrayList<HashMap<String, Object>>();
				for (int i = 0; i < jarray.length(); i++) {
					HashMap<String, Object> data = new HashMap<String, Object>();
					JSONObject jb0 = jarray.getJSONObject(i);
					data.put("id", jb0.getString("appid"));
					data.put("title", jb0.getString("name"));
					data.put("children", jb0.getString("children"));
					list.add(data);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
}
