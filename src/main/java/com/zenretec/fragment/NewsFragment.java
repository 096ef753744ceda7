/*
 * Shows news categories in a horizontal strip and a grid, and the news list for the selected
 * category, with a title search over rows already loaded. On creation it fetches the categories on
 * a background task. setListView then selects the first category, stores its id through LmqTools
 * and starts asyncgetList, whose rows go into newssource and are shown by initListView. Both
 * fetches build their URL from LmqTools values and the pageIndex and pageSize fields, so the
 * category and page must be set before a fetch starts. Pull-to-refresh and load-more run through
 * loadData on a worker thread and hand results to _Handler, which replaces or appends newssource.
 */
package com.zenretec.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.zenretec.adapter.NewsGroupsItem;
import com.zenretec.adapter.NewsListAdapter;
import com.zenretec.adapter.NewsTypeAdapter3;
import com.zenretec.adapter.NewsTypeAdapter4;
import com.zenretec.adapter.NewsTypeListAdapter;
import com.zenretec.expandablelistview.CustomGridView;
import com.zenretec.horizontal.HorizontalListView;
import com.zenretec.ksb.KSBApp;
import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;
import com.zenretec.news.AllNewsContent;
import com.zenretec.newwys.util.LogUtils;
import com.zenretec.tool.LikeNeteasePull2RefreshListView;
import com.zenretec.tool.LikeNeteasePull2RefreshListView.OnLoadMoreListener;
import com.zenretec.tool.LikeNeteasePull2RefreshListView.OnRefreshListener;
import com.zenretec.tool.LmqTools;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extends MyActivity, whose onCreate takes no arguments and which declares showProDialog, since
 * that method is overridden here; the instance is its own Context, kept in mcontext.
 */
@SuppressWarnings("deprecation")
public class NewsFragment extends MyActivity
{
	/**
	 * Row holding the category strip; hidden while the full category grid is open and shown again
	 * when a grid item is picked.
	 */
	private LinearLayout toplinear;
	private LinearLayout searchlinear;
	private Context mcontext;
	private HorizontalListView lv;
	private CustomGridView gridView1;
	private LikeNeteasePull2RefreshListView lv3;
	private ProgressDialog pdialog;
	private NewsTypeAdapter4 sa;
	private NewsTypeAdapter3 sa2;
	private NewsTypeListAdapter newstypesa;
	private NewsTypeListAdapter newstypesa2;
	/**
	 * Categories from the server in server order; the strip and the grid are both built from it,
	 * so a position in either one is a position in this list.
	 */
	private ArrayList<NewsGroupsItem> source;
	private ArrayList<NewsGroupsItem> typesource;
	/**
	 * Rows of the current category, one map per article with string values; null until the first
	 * successful fetch, replaced by asyncgetList and refresh, appended to by load-more.
	 */
	private ArrayList<HashMap<String, Object>> newssource;
	/**
	 * Rows of newssource whose titles contain the keyword, rebuilt by every searchNews call; it
	 * holds the same map objects as newssource.
	 */
	private ArrayList<HashMap<String,Object>> searchnewssource;
	/**
	 * The list initListView last bound; the row click handler passes it to the detail screen, so
	 * indices match what is on screen.
	 */
	private ArrayList<HashMap<String,Object>> tempnewssource;
	private ArrayList<NewsGroupsItem> typetempsource;
	private ArrayList<NewsGroupsItem> typetempsource_more;
	private ArrayList<NewsGroupsItem> typesource_more;
	private ArrayList<NewsGroupsItem> source2;
	/**
	 * Message from the last request, written on worker threads and shown in toasts on the main
	 * thread.
	 */
	private String errormes = "";
	private int errorcode = 0;
	private NewsListReceiver myreceiver;
	/**
	 * Position in source of the selected category; its flag is cleared before another position is
	 * flagged.
	 */
	private int lastitem = 0;
	private int lastitem2 = 0;
	private EditText keywordedit;
	private NewsListAdapter newssa;
	private Button clearButton;
	private Button searchbt;
    private TextView showmorebt;
    /**
     * Rows per page and the 1-based page number sent to the server; loadData moves pageIndex and
     * rolls it back when a fetch returns nothing.
     */
    private int pageSize = 20;
    private int pageIndex = 1;
    /**
     * Set to true by the broadcast receiver for frametype 1 and set back to false after the
     * category fetch.
     */
    private boolean refresh = true;
    /**
     * When true, initListView shows searchnewssource and turns off refresh and load-more.
     */
    private boolean issearch = false;
   //===========================================================
	@Override
	public void onDestroy()
	{
		// Pairs with the registerReceiver call in init.
		unregisterReceiver(myreceiver);
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onCreate() {
		// The title bar is removed before setContentView, because window features must be
		// requested before content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.newstypelist3);
		init();
	}
	
	/**
	 * Looks up views, registers the receiver for the news-list action, attaches listeners and
	 * starts the category fetch; the news list loads only after that fetch finishes, through
	 * setListView.
	 */
	public void init()
	{
		keywordedit = (EditText)findViewById(R.id.keyword);
		clearButton = (Button) findViewById(R.id.searchbar_clearbt);
		searchbt = (Button)findViewById(R.id.searchbt);
		lv = (HorizontalListView) findViewById(R.id.lv);
		gridView1 = (CustomGridView)findViewById(R.id.gridView1);
		lv3 = (LikeNeteasePull2RefreshListView) findViewById(R.id.lv3);
		showmorebt = (TextView)findViewById(R.id.showmorebt);
		toplinear = (LinearLayout)findViewById(R.id.toplinear);  
		searchlinear = (LinearLayout)findViewById(R.id.searchlinear);  
		mcontext = this;
		pageIndex = 1;
		// This adapter is built before any rows exist; initListView replaces it once data arrives.
		newssa = new NewsListAdapter(mcontext, newssource);
		myreceiver = new NewsListReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zenretec.newslistreceiver");
		mcontext.registerReceiver(myreceiver, filter);
		
	   showmorebt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Opens the full category grid in place of the strip row and the search row.
				toplinear.setVisibility(View.GONE);
				searchlinear.setVisibility(View.GONE);
				setGridView1Data();
			}
		});
		
		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
			 finish();
			}
		});
		
		//软件盘搜索事件
		keywordedit.setOnEditorActionListener(new OnEditorActionListener() {
			public boolean onEditorAction(TextView textView, int actionId,KeyEvent keyEvent) {
				// Both the search and done keys start a search; returning false lets the editor
				// run its own handling of the action too.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
					closeKeyBoard();
					if (keywordedit.getText().toString().length() > 0)
					{
						searchNews();
					}
					else
					{
						Toast.makeText(NewsFragment.this, "请输入关键字", Toast.LENGTH_SHORT).show();
					}
				}
				return false;
			}
		});
		
		//输入框监控事件
		keywordedit.addTextChangedListener(mTextWatcher);
		//输入框的清空按钮
		clearButton.setOnClickListener(new OnClickListener() {
			// Clearing leaves search mode and redraws the list from newssource without a new
			// fetch.
			public void onClick(View v) {
				keywordedit.setText("");
				clearButton.setVisibility(View.INVISIBLE);
				closeKeyBoard();
				issearch = false;
				initListView();
			}
		});
		asyncGetTypelist();		
		refresh = false;
	}
	
	/**
	 *输入框监控，有内容时显示清空按钮
	 */
	TextWatcher mTextWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before,int count) {
		}
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		
		}
		public void afterTextChanged(Editable s) {
			// toString never returns null, so only the empty check decides whether the clear
			// button shows.
			if (keywordedit.getText().toString() != null && !keywordedit.getText().toString().equals(""))
			{
				clearButton.setVisibility(View.VISIBLE);
			}
			else
			{
				clearButton.setVisibility(View.INVISIBLE);
			}
		}
	};
	
	
	
	
	
	
	
	/**
	 * 关闭软件盘
	 */
	public void closeKeyBoard()
	{
		// An exception while hiding the keyboard is printed and otherwise ignored.
		try{
		InputMethodManager inputmanger = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		inputmanger.hideSoftInputFromWindow(keywordedit.getWindowToken(),0);}catch(Exception ee){ee.printStackTrace();}
	}
	
	
	
	
	
	
	
	
	
	
	
	
	/**
	 *初始化listview
	 */
	public void setListView()
	{
		// With no categories the strip is hidden and no news is requested.
		if (source == null || source.size() == 0)
		{
			sa = null;
			lv.setVisibility(View.GONE);
		}
		else
		{			
			lv.setVisibility(View.VISIBLE);
			sa = new NewsTypeAdapter4(mcontext, source); 
	    	lv.setAdapter(sa);
	    	lv.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					try{
					// Moves the selected flag from lastitem to the tapped position, resets paging
					// to page 1, stores the new category id and leaves search mode before fetching
					// that category.
					source.get(lastitem).setIsselected(false);
					source.get(position).setIsselected(true);
					lastitem = position;
					lastitem2 = 0;
					pageIndex = 1;
					sa.notifyDataSetChanged();
					lv.setSelection(position);
					LmqTools.setCurrentNewsTypeId(mcontext, source.get(position).id);
					keywordedit.setText("");
					clearButton.setVisibility(View.INVISIBLE);
					closeKeyBoard();
					issearch = false;
					asyncgetList();
					}
					catch(Exception ee)
					{
						ee.printStackTrace();
					}
				}
			});
	    	
	    	// This listener is attached only when categories exist; an empty keyword leaves search
	    	// mode and shows the full list again.
	    	searchbt.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					try{
					InputMethodManager inputmanger = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(keywordedit.getWindowToken(),0);
					if (keywordedit.getText().toString().length() > 0)
					{
						 searchNews();
					}
					else
					{
						issearch = false;
						initListView();
					}
					}
					catch(Exception ee)
					{
						ee.printStackTrace();
					}
					}
			});
	    	// The first category is selected by default, so page 1 of its news is fetched as soon
	    	// as the categories arrive.
	    	source.get(0).setIsselected(true);
			lastitem = 0;
			lastitem2 = 0;
			sa.notifyDataSetChanged();
			LmqTools.setCurrentNewsTypeId(mcontext, source.get(0).id);
	    	asyncgetList();
		}
	}
	
	//================在本地新闻列表中按标题查询，结果另存于searchnewssource，与基本的source区分开
	public void searchNews()
	{
		// Search is local and makes no network call: it filters newssource with a case-sensitive
		// contains on each title. For example, titles "Rain today" and "Sun" with keyword "Rain"
		// give one row, while keyword "rain" gives none.
		issearch = true;
		String keystr = keywordedit.getText().toString();
		searchnewssource = new ArrayList<HashMap<String,Object>>();
	 if (newssource != null && newssource.size() > 0)
	 {
		 for (int i = 0; i < newssource.size(); i++)
		 {
			 if ((newssource.get(i).get("title")).toString().contains(keystr))
			 {
				 searchnewssource.add(newssource.get(i));
			 }
		 }
	 }
	 else
	 {
		 Toast.makeText(this, "没有新闻可供搜索！", Toast.LENGTH_SHORT).show();
	 }
	 
	 // searchnewssource is never null at this point; with no match initListView still runs and
	 // hides the list, because the chosen list is empty.
	 if (searchnewssource == null || searchnewssource.size() == 0 )
	 {
		 Toast.makeText(this, "没有相关新闻！", Toast.LENGTH_SHORT).show();
	 }
	 
	 initListView();

	}
	
	/**
	 *填充grid
	 */
	public void setGridView1Data()
	{
		if (source == null || source.size() == 0)
		{
			gridView1.setVisibility(View.GONE);
		}
		else
		{
			// Works on a copy of source plus one extra collapse item, so grid positions 0 to n-1
			// match source positions and position n is the collapse entry.
			typesource_more = new ArrayList<NewsGroupsItem>();
			typesource_more.addAll(source);
			NewsGroupsItem ni = new NewsGroupsItem("-1", "", "收起",true, "", false);
			typesource_more.add(ni);

			gridView1.setVisibility(View.VISIBLE);
			newstypesa = new NewsTypeListAdapter(mcontext, typesource_more);
			gridView1.setAdapter(newstypesa);
			// Four columns; for example, 9 categories plus the collapse entry give 10 cells in 3
			// rows.
			gridView1.setNumColumns(4);
			
			gridView1.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					// The collapse entry is found by its title, compared without regard to case,
					// not by its position.
					if (typesource_more.get(position).title.equalsIgnoreCase("收起"))
					{
						toplinear.setVisibility(View.VISIBLE);
						searchlinear.setVisibility(View.VISIBLE);
						gridView1.setVisibility(View.GONE);
					}
					else
					{
					    keywordedit.setText("");
				        clearButton.setVisibility(View.INVISIBLE);
				        closeKeyBoard();
						issearch = false;
				        searchlinear.setVisibility(View.VISIBLE);      
				        newstypesa.setSeclection(position);
				        newstypesa.notifyDataSetChanged();
						// Because the grid mirrors source, the grid position is used directly to
						// move the strip's selection.
						source.get(lastitem).setIsselected(false);
						source.get(position).setIsselected(true);
						lastitem = position;
						sa.notifyDataSetChanged();
						lv.setSelection(position); 
						LmqTools.setCurrentNewsTypeId(mcontext, typesource_more.get(position).id);
						asyncgetList();
						toplinear.setVisibility(View.VISIBLE);
					    gridView1.setVisibility(View.GONE);
					}
				}
			});
			// Highlights in the grid the category that is selected in the strip.
			newstypesa.setSeclection(lastitem);			
			newstypesa.notifyDataSetChanged();
		}
	}
	
	/**
	 *设置到第一次访问的us对应值
	 */
   public void setDefaultGData()
   {
	   // Returns without effect while typesource is null or empty; otherwise selects the first
	   // grid cell and fetches the first entry of typesource.
	   if (typesource == null || typesource.size() == 0)
	   {
		  return; 
	   }
	   newstypesa.setSeclection(0);
	   newstypesa.notifyDataSetChanged();
	   LmqTools.setCurrentNewsTypeId(mcontext, typesource.get(0).id);
	   asyncgetList();
   }
	
	
	
	
	/**
	 *获取分组资源 
	 */
	public void asyncGetTypelist()
	{
		// onPreExecute and onPostExecute run on the main thread and doInBackground on a worker.
		// The result becomes source even when it is null, and setListView runs in both cases, so
		// the strip is shown or hidden to match.
		AsyncTask<Void, Void, ArrayList<NewsGroupsItem>> mytask = new AsyncTask<Void, Void, ArrayList<NewsGroupsItem>>()
		{
			@Override
			protected void onPostExecute(ArrayList<NewsGroupsItem> result) {
				// Closes the dialog opened in onPreExecute and clears the field, so a later
				// showProDialog starts fresh.
				if (pdialog != null)
				{
					 pdialog.cancel();
					 pdialog.dismiss();
					 pdialog = null;
				}
			
				if (result == null || result.size() <= 0)
				{
					source = null;
					Toast.makeText(mcontext, errormes, Toast.LENGTH_SHORT).show();
				}
				else
				{
					source = result;
				}
			 refresh = false;
			 setListView();
			}

			@Override
			protected void onPreExecute() {
				showProDialog("请稍后...");
			}

			@Override
			protected ArrayList<NewsGroupsItem> doInBackground(Void... params) {
				return getNewsTypelist();
			}
		};
		mytask.execute();
	}
	
	@Override
	public void showProDialog(final String mes)
	{
		// Can be called from any thread: on the main thread the dialog is built at once, otherwise
		// the work is posted to handler.
		Runnable t = new Runnable()
		{
			public void run()
			{
				 // The dialog is built on the main thread, replacing any dialog still shown.
				 if (pdialog != null)
				 {
					 pdialog.dismiss();
				 }
				 pdialog = new ProgressDialog(mcontext);
		         pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);//进度条风格为圆形
				 pdialog.setTitle("");
				 pdialog.setMessage(mes);
				 pdialog.setIndeterminate(false);
				 // The user can close the dialog with the back key; the tasks still finish and
				 // clear pdialog.
				 pdialog.setCancelable(true);
		         pdialog.show();
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper())
		{
			t.run();
		}
		else
		{
			handler.post(t);
		}
	}
	/**
	 *访问接口获取新闻分组数据
	 */
	public ArrayList<NewsGroupsItem> getNewsTypelist()
	{
		// Runs on a worker thread and returns the categories or null; each null path leaves a
		// message in errormes, which onPostExecute shows.
		ArrayList<NewsGroupsItem> list = null;
		String url = LmqTools.BaseServerService + "appid=" + LmqTools.getCurrentAppid(mcontext) + "&servid=F0000022";
		LogUtils.e("测试的URL" + url);
		System.out.println(url);
		try
		{
			HttpGet httpGet = new HttpGet(url); 
			DefaultHttpClient httpclient = LmqTools.getHttpClient();
			
			// Cookies held in KSBApp.cookies are copied into the client's cookie store, so the
			// request carries them.
			if (KSBApp.cookies != null)
			{
				if (KSBApp.cookies.size() > 0)
				{
					for(int i = 0;i < KSBApp.cookies.size(); i++) { 
						httpclient.getCookieStore().addCookie(KSBApp.cookies.get(i)); 
					}
				}
			}
			HttpResponse response = httpclient.execute(httpGet);
			HttpEntity entity = response.getEntity();
			String responseText = EntityUtils.toString(entity);
			System.out.println(responseText);
			int status_code = response.getStatusLine().getStatusCode();
			// The body is read before the status is checked, but only a 200 response is parsed.
			if (status_code == 200)
			{
				JSONObject jb = new JSONObject(responseText);
				int error = jb.getInt("ret");
				errormes = jb.getString("msg");
				if (error == 0)
				{
					// data counts as empty when its text is the literal null or an empty JSON
					// array; getString throws when a key is absent, which lands in the catch
					// below.
					if (jb.getString("data") == null || jb.getString("data").equalsIgnoreCase("null") || jb.getString("data").equalsIgnoreCase("[]") )
					{
						errormes = "没有相关数据";
						list = null;
					}
					else
					{
						JSONArray jarray = jb.getJSONArray("data");
						if (jarray == null && jarray.length() <= 0)
						{
							list = null;
						}
						else
						{
							list = new ArrayList<NewsGroupsItem>();
							for (int i = 0 ; i < jarray.length(); i++)
							{
								JSONObject jb0 = jarray.getJSONObject(i);
							    // Each category keeps only the server's id and shorttitle; the
							    // other constructor arguments are fixed values.
							    NewsGroupsItem ni = new NewsGroupsItem(jb0.getString("id"),"", jb0.getString("shorttitle"), true, "", false);
								list.add(ni);
							}
						}
					}
				}
				else
				{
					list = null;
				}
			}
			else
			{
				 errormes = "获取新闻类别失败！";
				 list = null;
			}
		}
		catch(Exception e)
		{
			System.out.println("login error happened  ");
			errormes = "获取新闻类别失败！";
			e.printStackTrace();
			list = null;
		}
		return list;	
	}
	
	/**
	 *转换访问得到的json子集
	 */
	public ArrayList<HashMap<String,Object>> getChildrenData(String childrenstr)
	{
		// Parses a JSON array string into maps with id taken from appid, title from name, and
		// children kept as raw JSON text; returns null for null or empty input or on any parse
		// error.
		ArrayList<HashMap<String,Object>> list;
		if (childrenstr == null || childrenstr.length() == 0)
		{
			list = null;
		}
		else
		{
			 try
			   {
				   JSONArray jarray = new JSONArray(childrenstr);
				   if (jarray == null && jarray.length() <= 0)
					{
						list = null;
					}
					else
					{
						list = new ArrayList<HashMap<String,Object>>();
						for (int i = 0 ; i<jarray.length(); i++)
						{
							HashMap<String, Object> data = new HashMap<String,Object>();
							JSONObject jb0 = jarray.getJSONObject(i);
							data.put("id", jb0.getString("appid"));
							data.put("title", jb0.getString("name"));
							data.put("children",jb0.getString("children"));
							list.add(data);
						}
					}
			   }
			   catch(Exception e)
			   {
				   e.printStackTrace();
				   list = null;
			   }
		}
		   return list;
	}
	
	
	/** 
	 *获取新闻列表
	 */
	public void asyncgetList()
	{
		 // Fetches the page named by pageIndex for the stored category. When nothing comes back,
		 // the search row and the list are hidden and errormes is shown, while newssource keeps
		 // its previous rows.
		 AsyncTask<Void, Void, ArrayList<HashMap<String,Object>>> mytask = new AsyncTask<Void, Void, ArrayList<HashMap<String,Object>>>()
		 {
			@Override
			protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
			 if (pdialog != null)
			 {
				 pdialog.cancel();
				 pdialog.dismiss();
				 pdialog = null;
			 }
			 if (result == null ||result.size() <= 0 )
			 {
				 searchlinear.setVisibility(View.GONE);
				 lv3.setVisibility(View.GONE);
				 Toast.makeText(mcontext, errormes, Toast.LENGTH_SHORT).show();
			 }
			else
			{
				 newssource = result;
			     searchlinear.setVisibility(View.VISIBLE);
			     initListView();
			}
			}
			@Override
			protected void onPreExecute() {
				showProDialog("");
			}
			@Override
			protected ArrayList<HashMap<String, Object>> doInBackground(Void... params) {
				return getList();
			} 
		 };
		 mytask.execute(); 
	}
	
	
	public ArrayList<HashMap<String,Object>> getList()
	{		
		ArrayList<HashMap<String,Object>> list;
		try
		{
			 // The query carries the appid, the stored category id, pageIndex and pageSize; for
			 // example, page 2 with the default size sends page=2&pagesize=20.
			 String url = LmqTools.BaseServerService + "appid=" + LmqTools.getCurrentAppid(mcontext) + "&servid=F0000018&catid=" + LmqTools.getCurrentNewsTypeId(mcontext) + "&page=" + pageIndex + "&pagesize="+ pageSize;
			 LogUtils.e("测试的URL" + url);
			 System.out.println(url);
		     HttpGet httpGet = new HttpGet(url);     
	         DefaultHttpClient httpclient = LmqTools.getHttpClient();
	         // Sets a connection timeout of 10000 ms on the client returned by LmqTools.
	         httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,10000);
	          HttpResponse response = httpclient.execute(httpGet);
	         HttpEntity entity = response.getEntity();
	         String responseText = EntityUtils.toString(entity);
	         int status_code = response.getStatusLine().getStatusCode();
	         if (status_code != 200)
	 		 {
	 			errormes =  status_code + "服务器连接失败";
	 			list = null;
	 		 }
	 		 else
	 		 {
	 			JSONObject jb = new JSONObject(responseText);
	  			// errorcode and errormes are fields, so the values from the last response stay
	  			// readable on the main thread after this method returns.
	  			errorcode = jb.getInt("ret");
	  			errormes = jb.getString("msg");
	  			
	  			if (errorcode != 0)
	  			{
	  				list = null;
	  			}
	  			else
	  			{
	  				JSONArray array = jb.getJSONArray("data");
	  				if (array == null || array.length() <= 0)
	  				{
	  					errormes = "没有数据";
	  					list = null;
	  				}
	  				else
	  				{
	  				       list = new ArrayList<HashMap<String,Object>>();
	  				       for (int i = 0; i < array.length(); i++)
	  				       {
	  							HashMap<String, Object> data  = new HashMap<String, Object>();
	  							JSONObject jb0 = array.getJSONObject(i);
	  							data.put("id", jb0.getString("id"));
	  							data.put("title", jb0.getString("title"));
	  							data.put("catid",jb0.getString("catid"));
	  							data.put("click",jb0.getString("click"));
	  							data.put("shorttitle",jb0.getString("shorttitle"));
	  							data.put("description",jb0.getString("description"));
	  							data.put("createdon",jb0.getString("createdon"));
	  							
   						// shareurl is optional; a missing or empty value becomes an empty string,
   						// so every row has the key.
   						if (jb0.has("shareurl"))
   						{
   							if (jb0.getString("shareurl") == null || jb0.getString("shareurl").length() <= 0)
   							{
			    				data.put("shareurl","");
   							}
   							else
   							{
   								data.put("shareurl", jb0.getString("shareurl"));
   							}
   						}
   						else
   						{
   							 data.put("shareurl","");
   						}
  							// Each row also gets the current appid, read from LmqTools at parse
  							// time.
  							data.put("appid", LmqTools.getCurrentAppid(this));
  							list.add(data);
	  				       }
	  				}
	  			}
	 		 }
		}catch(Exception e)
		{
			System.out.println("getgotoschoollist error happened  ");
			e.printStackTrace();		
			// Any network or JSON failure, including a missing required key, yields null with a
			// general message.
			errormes = "获取数据失败！！";
			list = null;
		}
		return list;
	}
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	
	/**
	 *接收广播动作 
	 */
	public class NewsListReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			try{
		    // Only frametype 1 has an effect; any other value, including the default 0 when the
		    // extra is missing, is ignored.
		    int datatype = intent.getIntExtra("frametype", 0);
		    System.out.println("frametype:" + datatype);
		    switch(datatype)
		    {
		    case 1:refresh = true;break;		    
		    }
			}catch(Exception ee)
			{
				ee.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Created along with the object, so it posts to that thread's looper; showProDialog and
	 * loadMore post to it.
	 */
	Handler handler = new Handler();
	
	
	/**
	 *动态加载更多
	 */
	public void loadMore() {
		// The new thread only posts back to handler, so getList and the append both run on
		// handler's thread; pageIndex is not changed here, so the current page is fetched.
		new Thread(new Runnable() {
			public void run() {
				handler.post(new Runnable() {

					public void run() {
						
						ArrayList<HashMap<String, Object>> datas = getList();
						
						if (datas != null && datas.size() > 0) {
							newssource.addAll(datas);
						} else {
							
							Toast.makeText(mcontext, errormes, Toast.LENGTH_LONG).show();
						}
						newssa.notifyDataSetChanged();
					}
				});
			}
		}).start();
	}

	
	/**
	 * Message codes sent by loadData: LOAD_DATA_FINISH appends a page and REFRESH_DATA_FINISH
	 * replaces the rows.
	 */
	private static final int LOAD_DATA_FINISH  = 10;
	private static final int REFRESH_DATA_FINISH  = 11;
	/**
	 * Runs on the thread that created this object, where the list views are updated.
	 */
	final Handler _Handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_DATA_FINISH:
				if(newssa != null) {
					@SuppressWarnings("unchecked")
					ArrayList<HashMap<String, Object>> datas = (ArrayList<HashMap<String, Object>>) msg.obj;
					if(datas != null && datas.size() > 0) {
						// Appends to newssource; lv3 is told that loading has finished whether or
						// not rows came back.
						newssource.addAll(datas);
						newssa.notifyDataSetChanged();
					}else {
						Toast.makeText(mcontext, errormes, Toast.LENGTH_SHORT).show();
					}
				}
				if(lv3 != null) {
					lv3.onLoadMoreComplete();
				}
				break;
			case REFRESH_DATA_FINISH:
				if(newssa != null) {
					@SuppressWarnings("unchecked")
					ArrayList<HashMap<String, Object>> datas = (ArrayList<HashMap<String, Object>>) msg.obj;
					
					if(datas != null && datas.size() > 0) {
						// A successful refresh replaces the rows in place, then initListView
						// rebuilds the adapter and sets load-more again for the new row count; on
						// failure the old rows stay.
						newssource.clear();
						newssource.addAll(datas);
						newssa.notifyDataSetChanged();
					}else {
						Toast.makeText(mcontext, errormes, Toast.LENGTH_SHORT).show();
					}
					initListView();
				}
				if(lv3 != null) {
					lv3.onRefreshComplete();
				}
					break;
			}
		};
	};
	
	/**
	 * Chooses searchnewssource or newssource by issearch and binds a new NewsListAdapter to it. In
	 * search mode refresh and load-more are turned off; otherwise refresh is on, and load-more is
	 * on only above 10 rows, so a first page of 20 allows it and 8 rows do not. A null or empty
	 * list hides lv3.
	 */
	private void initListView() {
		if(lv3 != null) { //如果根据id查到的就用特殊变量，如果是关键字查询出来的另选变量区分
			if(issearch) {
				tempnewssource = searchnewssource;
			}else {
				tempnewssource = newssource;
			}
			
			if(tempnewssource != null && tempnewssource.size() != 0) {
				newssa = new NewsListAdapter(mcontext, tempnewssource);
				lv3.setVisibility(View.VISIBLE);
				lv3.setAdapter(newssa);
				//设置分割线的颜色与高度
				lv3.setDivider(new ColorDrawable(Color.rgb(245, 245, 245)));
				lv3.setDividerHeight(10);
				lv3.setCacheColorHint(0);
				if(issearch) {//如果是搜索直接干掉刷新和更多
					lv3.setCanRefresh(false);
					lv3.setCanLoadMore(false);
					lv3.setAutoLoadMore(false);
					lv3.removeFooterView();
				}else {
					lv3.setCanRefresh(true);
					// Setting the text fires mTextWatcher, which hides the clear button.
					keywordedit.setText("");
					if(tempnewssource.size() > 10) {//超过10条时允许加载更多
						lv3.setCanLoadMore(true);
						lv3.setAutoLoadMore(true);
					}else {
						lv3.setCanLoadMore(false);
						lv3.setAutoLoadMore(false);
						lv3.removeFooterView();
					}
				}
				lv3.setMoveToFirstItemAfterRefresh(true);
				lv3.setDoRefreshOnUIChanged(false); //是否在第一次进度  和搜索后刷新数据
				if(!issearch) { //不是搜索的话进行刷新操作
					lv3.setOnRefreshListener(new OnRefreshListener() {
						public void onRefresh() {
							loadData(0);
						}
					});
				}
				if(!issearch && tempnewssource.size() > 10) { 
					lv3.setOnLoadListener(new OnLoadMoreListener() {
						public void onLoadMore() {
							// issearch is checked again when the callback runs, because the flag
							// can change after the listener is set.
							if(issearch) {//如果是搜索不允许刷新列表
								return;
							}else {
								loadData(1);
							}
						}
					});
				}
				lv3.setOnItemClickListener(new OnItemClickListener() {
					public void onItemClick(final AdapterView<?> parent,final View arg1, final int index,
						long id) {		
				// Passes the list being shown and the row id, as index, to the detail screen.
				Intent it2 = new Intent(mcontext, AllNewsContent.class);
				it2.putExtra("isshoucang", false);
				it2.putExtra("source", tempnewssource);
				it2.putExtra("index", (int) id);
				startActivity(it2);
					}
				});
			}else {
				lv3.setVisibility(View.GONE);
			}
		}
	}
	
	
	/**
	 * 刷新(0)或加载更多(1)数据
	 */
	public void loadData(final int pType) {
		// pType 0 refreshes and 1 loads the next page; any other value sends no message. getList
		// runs on a new thread and the result goes to _Handler under the matching code.
		new Thread() {
			
			public void run() {
				ArrayList<HashMap<String, Object>> _List = null;
				switch(pType) {
				case 0:
					issearch = false;
					// A refresh restarts from page 1 and leaves search mode; a failed one keeps the
					// old page number with the old rows.
					int oldIndex = pageIndex;
					pageIndex = 1;
					_List = getList();
					if (_List == null || _List.size() <= 0) {
						pageIndex = oldIndex;
					}
					break;
				case 1:
					// The page is advanced first and stepped back when the fetch returns nothing,
					// so a retry asks for the same page; for example, pageIndex 2 becomes 3, and a
					// failure returns it to 2.
					pageIndex++;
					 _List = new ArrayList<HashMap<String,Object>>();
					_List = getList();
					if (_List == null || _List.size() <= 0) {
						pageIndex--;
					}
					break;
				}
				if(pType == 0) {
				Message _Msg = _Handler.obtainMessage(REFRESH_DATA_FINISH, _List);
				_Handler.sendMessage(_Msg);
				}else if(pType == 1) {
					Message _Msg = _Handler.obtainMessage(LOAD_DATA_FINISH, _List);
					_Handler.sendMessage(_Msg);
				}
			}
		}.start();
	}
	
	
	
	
	
	
	
	
	
	
}
