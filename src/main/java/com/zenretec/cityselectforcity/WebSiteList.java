/*
 * Downloads a list of websites from the server in the background and shows it in a ListView
 * grouped by the uppercase pinyin initial of each name. It also shows a header holding a search
 * bar and a two-column grid of recently picked sites. onCreate starts asyncgetList, whose
 * background step runs getList and tranWebsiteData; its completion step then adds the header and
 * builds ListAdapter. The ListAdapter constructor fills the shared alphaIndexer and sections that
 * the letter sidebar listener reads. A pick from the list, the history grid or the WebSite_Search
 * result is recorded in history and returned as appname and appid with RESULT_OK.
 */
package com.zenretec.cityselectforcity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenretec.adapter.WebsiteGridAdapter;
import com.zenretec.cityselectforprovince.PingYinUtil;
import com.zenretec.ksb.R;
import com.zenretec.tool.LmqTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class WebSiteList extends Activity {
	private Button btn;
	private ListView mCityLit;
	private TextView overlay;
	private MyLetterListView letterListView;
	private HashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置
	/**
	 * Sized to the item count and indexed by list position: only the first position of each run of
	 * equal initials holds a letter, and the other slots stay null.
	 */
	private String[] sections;// 存放存在的汉语拼音首字母
	private Handler handler;
	private OverlayThread overlayThread;// 隐藏首字母提示
	private BaseAdapter adapter;
	private Context mcontext;
	/**
	 * Request code for WebSite_Search, checked again in onActivityResult.
	 */
	public final static  int REquest_Search=16;
	private EditText et;
	private LinearLayout searchbarlinear;
	private RelativeLayout titlelinear;
	/**
	 * Set by getList on the background thread and shown as a toast by onPostExecute when no list
	 * came back.
	 */
	private String errormes = "";
	private String areatxt;
	private ProgressDialog pdialog;
	/**
	 * The inflated header; setGridView looks up the history views inside it, so addHead must
	 * inflate it before calling setGridView.
	 */
	private LinearLayout convertView;
	private int errorcode = 0;
	/**
	 * Stays null unless the fetch returned at least one item; it is also handed to the search
	 * screen as a Serializable extra.
	 */
	private ArrayList<WebSiteModel> datasource;
	/**
	 * The search screen returns "name#appid" in "appdata"; index 0 of the split becomes appname
	 * and index 1 becomes appid, so "X#42" returns appname X and appid 42.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			if(requestCode==REquest_Search){
				String[] ls=data.getStringExtra("appdata").split("#");
				LmqTools.addHistoryWebSite(mcontext, ls[0], ls[1]);
				 Intent it=new Intent();
				 it.putExtra("appname",ls[0]);
				 it.putExtra("appid", ls[1]);
				 setResult(Activity.RESULT_OK,it);
				 finish();
			}
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.website_list);
		mcontext = this;

		overlay = (TextView) findViewById(R.id.overlay);

		titlelinear = (RelativeLayout) findViewById(R.id.titlelinear);
		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		mCityLit = (ListView) findViewById(R.id.city_list);
		letterListView = (MyLetterListView) findViewById(R.id.cityLetterListView);
		letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());
		// Holds an empty map until data arrives, so sidebar touches before then find no key and do
		// nothing; ListAdapter replaces it later.
		alphaIndexer = new HashMap<String, Integer>();
		handler = new Handler();
		overlayThread = new OverlayThread();
		// The list, its header and its item click listener are set only after this task completes.
		asyncgetList();
	}

	/**
	 * onPostExecute calls this before setAdapter, because older Android releases reject
	 * addHeaderView once an adapter is set.
	 */
	public void addHead() {
		convertView = (LinearLayout) LayoutInflater.from(mcontext).inflate(R.layout.website_list_head, null);
		searchbarlinear = (LinearLayout) convertView.findViewById(R.id.searchbarlinear);
		searchbarlinear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent it=new Intent(WebSiteList.this,WebSite_Search.class);
				it.putExtra("data", datasource);
				startActivityForResult(it, REquest_Search);
			}
		});
		GridView gv = (GridView) convertView.findViewById(R.id.gridView1);
		setGridView(gv);
		try {
			mCityLit.addHeaderView(convertView);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Building ListAdapter rebuilds alphaIndexer and sections; when the fetch failed, datasource
	 * is null and the list stays empty.
	 */
	private void setAdapter() {
		if (datasource != null) {
			adapter = new ListAdapter(this, datasource);
			mCityLit.setDivider(getResources().getDrawable(R.drawable.line2));
			mCityLit.setDividerHeight(0);
			mCityLit.setCacheColorHint(0);
			mCityLit.setAdapter(adapter);
		}
	}

	/**
	 * Shows the overlay in its own window that takes neither touches nor focus, so it floats over
	 * the list without blocking it.
	 */
	private void initOverlay() {
		overlay = (TextView) LayoutInflater.from(this).inflate(R.layout.overlay,
				null);
		overlay.setVisibility(View.INVISIBLE);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlay, lp);
	}

	private class LetterListViewListener implements
			MyLetterListView.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(String s) {
			// Letters with no matching site are ignored.
			if (alphaIndexer.get(s) != null) {
				int position = alphaIndexer.get(s);
				// The position counts data items only, but setSelection counts header rows too;
				// with one header and a letter starting at item 5, row 6 is selected.
				mCityLit.setSelection(position + mCityLit.getHeaderViewsCount());
				// The position is the start of that letter's run, so this slot of sections is
				// filled.
				overlay.setText(sections[position]);
				overlay.setVisibility(View.VISIBLE);
				// Removing the pending hide first means repeated touches restart the delay instead
				// of hiding the overlay early.
				handler.removeCallbacks(overlayThread);
				// 延迟1.5秒后执行，让overlay为不可见
				handler.postDelayed(overlayThread, 1500);
			}
		}

	}

	private class OverlayThread implements Runnable {

		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}

	}
	/**
	 * History entries from the last setGridView call, indexed by grid item id.
	 */
	private String[] source;

	/**
	 * History is one string with entries separated by "@", each entry being "name#appid";
	 * "A#1@B#2" gives two cells, and an empty string hides both the grid and its title.
	 */
	public void setGridView(GridView gv) {
		String locitys = LmqTools.getHistoryWebSite(mcontext);
		RelativeLayout historycitylinear = (RelativeLayout) convertView.findViewById(R.id.city_layout);
		if (locitys.length() == 0) {
			historycitylinear.setVisibility(View.GONE);
			gv.setVisibility(View.GONE);
		} else {
			historycitylinear.setVisibility(View.VISIBLE);
			gv.setVisibility(View.VISIBLE);
			source = locitys.split("@");
			WebsiteGridAdapter gridsa = new WebsiteGridAdapter(mcontext, source);
			gv.setAdapter(gridsa);
			gv.setNumColumns(2);
			gv.setOnItemClickListener(new GridView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, final View view,
						int position, long id) {
					// Uses the grid item id as an index into source and splits that entry into
					// name and appid.
					String[] ls=source[(int) id].split("#");
					 LmqTools.addHistoryWebSite(mcontext,ls[0], ls[1]);
					 areatxt = source[(int) id];
					 Intent it=new Intent();
					 it.putExtra("appname",ls[0]);
					 it.putExtra("appid", ls[1]);
					 WebSiteList.this.setResult(Activity.RESULT_OK,it);
					 WebSiteList.this.finish();
				
				}
			});
		}
	}

	/**
	 * Adds up the measured height of every row, measured with unspecified size specs, plus one
	 * divider between each pair of rows: three 40px rows with a 2px divider give 120 + 2*2 = 124.
	 * It returns early when there is no adapter.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter listAdapter = (ListAdapter) listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1)); // listView.getDividerHeight()
																				// 获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}
	/**
	 * onPreExecute and onPostExecute run on the UI thread and doInBackground runs on a worker
	 * thread, so the views are touched only before and after the network call.
	 */
	public void asyncgetList() {
		AsyncTask<Void, Void, ArrayList<WebSiteModel>> mytask = new AsyncTask<Void, Void, ArrayList<WebSiteModel>>() {
			protected void onPostExecute(ArrayList<WebSiteModel> result) {
				// The dialog is cancelable, so the user may already have closed it; the field is
				// still set, and it is cleared here either way.
				if (pdialog != null) {
					pdialog.cancel();
					pdialog.dismiss();
					pdialog = null;
				}
				// A null or empty result means getList failed, and errormes holds its reason.
				if (result != null && result.size() > 0) {
					datasource = result;
					addHead();
				} else {
						Toast.makeText(mcontext, errormes, Toast.LENGTH_SHORT).show();
				}
				// Runs on both paths; setAdapter does nothing when datasource is null.
				setAdapter();
				mCityLit.setOnItemClickListener(new CityListOnItemClick());
			};

			protected void onPreExecute() {
				showProDialog("");
			};

			@Override
			protected ArrayList<WebSiteModel> doInBackground(Void... params) {
				return getList();
			}

		};
		mytask.execute();
	}
	/**
	 * Returns null on a non-200 status, a non-zero "ret", an empty "data" array or any exception,
	 * and leaves the matching message in errormes. Only a "ret" of 0 with a non-empty array yields
	 * a list.
	 */
	public ArrayList<WebSiteModel> getList() {
		// 获取服务器数据
		ArrayList<WebSiteModel> list = null;
		HttpEntity entity;
		try {
			LmqTools.getHuanZhuIds(mcontext);
			String url = LmqTools.NewServerApi + "applist?moduleid=24";
			System.out.println(url);
			HttpGet httpGet = new HttpGet(url);
			DefaultHttpClient httpclient = LmqTools.getHttpClient();
			// Only the connect timeout (10 s) is set here.
			httpclient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			HttpResponse response = httpclient.execute(httpGet);

			entity = response.getEntity();
			// The body is read before the status check, so the entity is consumed on both paths.
			String str = EntityUtils.toString(entity);

			int status_code = response.getStatusLine().getStatusCode();
			if (status_code != 200) {
				
					errormes = status_code + "服务器连接失败";
			}else{
				    JSONObject jb = new JSONObject(str);
				    // On success as well as failure, errormes takes the server's "msg".
				    errorcode = jb.getInt("ret");
				    errormes = jb.getString("msg");
					if (errorcode == 0) {
						JSONArray array=jb.getJSONArray("data");
						if(array.toString().equalsIgnoreCase("[]")){
							errormes = "没有相关数据";
						}else{
							// The array is serialized back to text and parsed again by
							// tranWebsiteData.
							list = tranWebsiteData(array.toString());
						}
					} 
			}
		} catch (Exception e) {
			System.out.println("getgotoschoollist error happened  ");
			e.printStackTrace();
			errormes = "获取数据失败！！";
		}

		return list;
	}
	/**
	 * Each object must have "name" and "appid"; a missing key or a parse error makes the whole
	 * result null rather than a partial list.
	 */
	public ArrayList<WebSiteModel> tranWebsiteData(String str){
		ArrayList<WebSiteModel> list = null;
		if (str.length() == 0) {
			list = null;
		} else {
			try {
				JSONArray array = new JSONArray(str);
				if (array != null && array.length() > 0) {
					list = new ArrayList<WebSiteModel>();
					for (int i = 0; i < array.length(); i++) {
						HashMap<String, String> hm;
						hm = new HashMap<String, String>();
						JSONObject jb0 = array.getJSONObject(i);
						// Takes the first letter of the pinyin of the whole name; an empty pinyin
						// throws here and is caught, so the list becomes null.
						String py = PingYinUtil.getPingYin(jb0.getString("name")).substring(0, 1);
						// These two characters have more than one reading, so the converter's
						// letter is replaced to file them under C.
						if (jb0.getString("name").startsWith("长")) {
							py = "C";
						}
						if (jb0.getString("name").startsWith("重")) {
							py = "C";
						}
						WebSiteModel wm=new WebSiteModel();
						wm.setNameSort(py.toUpperCase());
						wm.setWebsiteName( jb0.getString("name"));
						wm. setAppid(jb0.getString("appid"));
						// Search in WebSite_Search matches typed letters against this initials
						// string.
						wm.setAllNameSort(getAllName(jb0.getString("name")));
						list.add(wm);
					}
				} else {
					list = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				list = null;
			}
		}
		
		return list;
	}
	/**
	 * Concatenates the uppercase first pinyin letter of each character, so characters read "ren"
	 * and "shi" give "RS"; null or empty input gives "".
	 */
	public String getAllName(String appname) {
		String namesort = "";
		if (appname == null || appname.length() == 0) {
			return namesort;
		} else {
			for (int i = 0; i < appname.length(); i++) {
				String z = appname.substring(i, i + 1);
				String py = PingYinUtil.getPingYin(z).substring(0, 1);
				if (z.startsWith("长")) {
					py = "C";
				}
				if (z.startsWith("重")) {
					py = "C";
				}
				namesort = namesort + py.toUpperCase();
			}
		}
		return namesort;
	}
	class CityListOnItemClick implements AdapterView.OnItemClickListener {

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Once a header exists, getAdapter returns the header-wrapping adapter, so a position that
		// counts the header row still maps to the right item.
		WebSiteModel cityModel = (WebSiteModel) mCityLit.getAdapter().getItem(
				position);
		// 点击列表头部时没有对应的网站
		if (cityModel == null) {
			return;
		}
		Toast.makeText(WebSiteList.this, cityModel.getWebsiteName(), Toast.LENGTH_SHORT).show();
		// The pick is saved to history first, so it appears in the grid next time, and then it is
		// returned to the caller.
		LmqTools.addHistoryWebSite(mcontext, cityModel.getWebsiteName(),cityModel.getAppid());
		areatxt = cityModel.getWebsiteName();
		  Intent it=new Intent();
		  it.putExtra("appname", cityModel.getWebsiteName());
		  it.putExtra("appid", cityModel.getAppid());
		  WebSiteList.this.setResult(Activity.RESULT_OK,it); 
		  WebSiteList.this.finish();
		}
	}

		private class ListAdapter extends BaseAdapter {
			private LayoutInflater inflater;
			private List<WebSiteModel> list;

	        /**
	         * Walks the items in order and records the first index of each run of equal initials;
	         * initials A,A,B,B,C give alphaIndexer {A:0,B:2,C:4} and sections [A,null,B,null,C].
	         * If a letter comes back after another letter, its later index overwrites the earlier
	         * one.
	         */
	        public ListAdapter(Context context, List<WebSiteModel> items) {
			inflater = LayoutInflater.from(context);
			this.list = items;
			alphaIndexer = new HashMap<String, Integer>();
			sections = new String[items.size()];

			for (int i = 0; i < items.size(); i++) {
				String currentStr = items.get(i).getNameSort();
				// The " " placeholder makes item 0 start a group for any key that is not itself a
				// single space.
				String previewStr = (i - 1) >= 0 ? items.get(i - 1).getNameSort() : " ";
				if (!previewStr.equals(currentStr)) {
					String name = items.get(i).getNameSort();
					alphaIndexer.put(name, i);
					sections[i] = name;
				}
			}

		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
              try{
	            ViewHolder holder = null;
	            // Recycled rows reuse the ViewHolder kept in the tag, so findViewById runs only
	            // when a row is first inflated.
	            if (convertView == null) {
			    convertView = inflater.inflate(R.layout.list_item, null);
			     holder = new ViewHolder();
			     holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
			     holder.name = (TextView) convertView.findViewById(R.id.name);
			     holder.line = (ImageView)convertView.findViewById(R.id.image_line);
			     holder.line2 = (ImageView)convertView.findViewById(R.id.image_line2);
			     convertView.setTag(holder);
			  } else {
				holder = (ViewHolder)convertView.getTag();
			  }
			  holder.name.setText(this.list.get(position).getWebsiteName());
			  String currentStr = this.list.get(position).getNameSort();
			  String previewStr = (position - 1) >= 0 ? this.list.get(position - 1).getNameSort() : " ";
			  // Same test as the constructor: only the first row of a group shows the letter and
			  // the separator lines, and recycled rows must hide them again.
			  if (!previewStr.equals(currentStr)) {
			  holder.alpha.setVisibility(View.VISIBLE);
			  holder.alpha.setText(currentStr);
			  holder.line.setVisibility(View.VISIBLE);
			  holder.line2.setVisibility(View.VISIBLE);
				} else {
				holder.alpha.setVisibility(View.GONE);
				holder.line.setVisibility(View.GONE);
				holder.line2.setVisibility(View.GONE);
				}
				return convertView;
			}catch(Exception e){
				e.printStackTrace();
			}
			// Reached only when building the row threw.
			return null;
		}

		private class ViewHolder {
			TextView alpha;
			TextView name;
			ImageView line;
			ImageView line2;
		}

	}
	/**
	 * The dialog is built on the UI thread, so pdialog is set before the task can finish.
	 */
	public void showProDialog(String mes) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				pdialog = new ProgressDialog(mcontext);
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
