/*
 * Shows a detail screen with a year-month title, a seven-cell weekday grid, a paged
 * pull-to-refresh list and a follow toggle, all driven by the map passed in the Intent extra
 * "data". onCreate reads that map, builds the views, then fetches the first page through
 * asyncgetList. Two lists are kept side by side, each with its own page counter, and isnews picks
 * which one backs the adapter, which fetch runs and which list refresh or load-more touches.
 * Pull-to-refresh and load-more fetch on a plain thread and post results to the handler, which
 * merges them on the main thread. A follow tap runs asyncGuanzhu, which calls the server in
 * guanzhu and then updates the label through guanzhuAction.
 */
package com.zenretec.ksrc;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenretec.adapter.KSRCDateAdapter;
import com.zenretec.adapter.Ksrc_Child_DetailAdapter;
import com.zenretec.bm.newbm.NewBM_Web;
import com.zenretec.ksb.Login;
import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;
import com.zenretec.ksb.Regist_Buchong_Idcard;
import com.zenretec.member.Member_Search_FromeHome;
import com.zenretec.news.AllNewsContent;
import com.zenretec.newwys.util.LogUtils;
import com.zenretec.newwys.verupdate.ToolUtils;
import com.zenretec.tool.LikeNeteasePull2RefreshListView;
import com.zenretec.tool.LmqTools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class Ksrc_ChildDetail extends MyActivity{
	/**
	 * Filled by getList from the exam-area endpoint and shown while isnews is true; a refresh
	 * empties and refills it, and a load-more adds to the end.
	 */
	private ArrayList<HashMap<String, Object>> newssource;// 列表数据源
	/**
	 * Filled by getList_BK from the typeid endpoint and shown while isnews is false; kept
	 * separately so switching with setNewsType can reuse already loaded rows.
	 */
	private ArrayList<HashMap<String, Object>> bksource;// 列表数据源
	Ksrc_Child_DetailAdapter sa;
	LikeNeteasePull2RefreshListView lv;
	Context mcontext;
	/**
	 * Must carry "id", "areaid" and "typeid". setGuanzhu and asyncGuanzhu call toString on them
	 * outside any try, so a missing key there throws.
	 */
	private HashMap<String, Object> data;
	TextView titledate;
	GridView dategv;
	KSRCDateAdapter datesa;
	TextView ksrc_guanzhu;
	TextView item_title;
	LinearLayout item_linear1;
	TextView item_linear1_txt;
	TextView item_linear1_txt0;
	LinearLayout item_linear2;
	TextView item_linear2_txt;
	TextView item_linear2_txt0;
	LinearLayout item_linear3;
	TextView item_linear3_txt;
	TextView item_linear3_txt0;
	LinearLayout item_linear4;
	TextView item_linear4_txt;
	TextView item_linear4_txt0;
	/**
	 * Written by whichever request ran last, including from background threads, and read by every
	 * failure toast, so a toast shows the most recent request's message.
	 */
	private String errormes;// 错误信息
	private int errorcode = 0;// 错误类型
	private int pageSize = 20;// 分页大小
	/**
	 * Page numbers start at 1, one counter per list, so paging one list never shifts the other.
	 */
	private int pageIndex = 1;// 页码
	private int bkpageIndex = 1;// 页码
 
	private static final int LOAD_DATA_FINISH = 10;// 加载数据完成
	private static final int REFRESH_DATA_FINISH = 11;// 刷新数据完成
	private static final int REFRESH_DATA_FINISS = 12;
	private static final int REFRESH_DATA_FINISF = 13;
	private boolean isnews = true;
	private ArrayList<HashMap<String, Object>> datesource = new ArrayList<HashMap<String, Object>>();// 列表数据源
	/**
	 * 1-based position of today in the seven-entry weekday grid, taken from RCTool.getNo and used
	 * by initDate to mark one entry.
	 */
	int currentno;
	@Override
	public void onCreate() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.home_ksrc_detail);
		mcontext = this;
		data = (HashMap<String, Object>) getIntent().getSerializableExtra(
				"data");
		newssource = new ArrayList<HashMap<String, Object>>();
		bksource = new ArrayList<HashMap<String, Object>>();
		init();
		sa = new Ksrc_Child_DetailAdapter(Ksrc_ChildDetail.this, newssource,
				data, isnews);
		initListView();
		asyncgetList();
		 
	}

	public  void init(){
		dategv = (GridView) findViewById(R.id.gridView);
		titledate = (TextView) findViewById(R.id.ksrc_date);
		ksrc_guanzhu = (TextView) findViewById(R.id.ksrc_guanzhu);
		lv = (LikeNeteasePull2RefreshListView)findViewById(R.id.lv3);
		LinearLayout back = (LinearLayout) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});
		setDate();
		setGuanzhu();
	}
	

	/**
	 * The label reads "已关注" only when the id is stored locally and a session token exists. The
	 * listener captures hasguanzhu at call time, so this is called again after each change so that
	 * the next tap sends the opposite request.
	 */
	public void setGuanzhu(){
		final String id = data.get("id").toString();
		final boolean hasguanzhu = LmqTools.hasKsrc_gz(mcontext,id);
		if(hasguanzhu&&LmqTools.getSessionToken(mcontext).length()>0){
			ksrc_guanzhu.setText("已关注");
		}else{
			ksrc_guanzhu.setText("关注");
		}
		ksrc_guanzhu.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					if(LmqTools.getSessionToken(mcontext).length()>0){
						// Passes the current followed state, and true leads to an unfollow request
						// (extist=1) and removal of the local record.
						asyncGuanzhu(hasguanzhu);
					}else{
						Intent it = new Intent(mcontext,Login.class);
						startActivity(it);
					}
				}
			});
	}
	
	/**
	 * Type 0 selects the exam-area list and any other value selects the typeid list. A cached
	 * non-empty list is rebound at once, while an empty one triggers a fresh fetch of page one.
	 */
	public void setNewsType(int type){
		if(type==0){
			isnews = true;
			if(newssource==null||newssource.size()==0)
				asyncgetList();
			else{
				sa = new Ksrc_Child_DetailAdapter(Ksrc_ChildDetail.this, newssource,
						data, isnews);
				initListView();
			}
		}else{
			isnews = false;
			if(bksource==null||bksource.size()==0)
				asyncgetList_BK();
			else{
				sa = new Ksrc_Child_DetailAdapter(Ksrc_ChildDetail.this, bksource,
						data, isnews);
				initListView();
			}
		}
	}
	
	/**
	 * The title shows the current month as a four-digit year, dash, two-digit month. The grid
	 * adapter is built only after initDate has filled datesource.
	 */
	public void setDate(){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
		titledate.setText(sdf.format(new Date()));
		 
		initDate();
		datesa = new KSRCDateAdapter(mcontext, datesource);
		dategv.setAdapter(datesa);
	}
	
	/**
	 * Builds seven entries named 一 to 日 whose content comes from RCTool.getTitles at indexes 0 to
	 * 6, so that list needs at least seven items. currentno must be 1 to 7, or the final get
	 * throws.
	 */
	public void initDate(){
		Calendar c = Calendar.getInstance();   
        c.setTimeZone(TimeZone.getTimeZone("GMT+8:00")); 
        c.setTime(new Date());
        currentno = RCTool.getNo();
        List<String> titlest = RCTool.getTitles();
        
        // This local map shadows the data field only inside this method, and the Intent map is
        // left unchanged.
        HashMap<String, Object> data =new  HashMap<String, Object>();
        data.put("name", "一");
        data.put("content", titlest.get(0));
        data.put("isselected", 0);
		  datesource.add(data);
		  HashMap<String, Object> data2 =new  HashMap<String, Object>();
	        data2.put("name", "二");
	        data2.put("content", titlest.get(1));
	        data2.put("isselected", 0);
			  datesource.add(data2);
			  HashMap<String, Object> data3 =new  HashMap<String, Object>();
		        data3.put("name", "三");
		        data3.put("content", titlest.get(2));
		        data3.put("isselected", 0);
				  datesource.add(data3);
				  
				  HashMap<String, Object> data4 =new  HashMap<String, Object>();
			        data4.put("name", "四");
			        data4.put("content", titlest.get(3));
			        data4.put("isselected", 0);
					  datesource.add(data4);
					  
					  HashMap<String, Object> data5 =new  HashMap<String, Object>();
				        data5.put("name", "五");
				        data5.put("content", titlest.get(4));
				        data5.put("isselected", 0);
						  datesource.add(data5);
						  
						  HashMap<String, Object> data6 =new  HashMap<String, Object>();
					        data6.put("name", "六");
					        data6.put("content", titlest.get(5));
					        data6.put("isselected", 0);
							  datesource.add(data6);
							  
							  HashMap<String, Object> data7 =new  HashMap<String, Object>();
						        data7.put("name", "日");
						        data7.put("content", titlest.get(6));
						        data7.put("isselected", 0); 
								  datesource.add(data7);
								  
			// Converts the 1-based day number to a list index. For example, currentno 3 marks the
			// third entry, "三", with isselected 1.
			datesource.get(currentno-1).put("isselected", 1);			  				
	}
	
	/**
	 * Each of these three listeners only delegates to goBM, gojf or goZKZ.
	 */
	public View.OnClickListener gobmlistener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			goBM();
		}
	};
	public View.OnClickListener gojflistener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			gojf();
		}
	};
	public View.OnClickListener gozkzlistener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			goZKZ();
		}
	};

	/**
	 * Checks are applied in order. With no session token it opens Login, with no card id it opens
	 * Regist_Buchong_Idcard, and otherwise it opens NewBM_Web on BM_H5Server plus "Home/index"
	 * plus the string LmqTools.getBMRSAStr builds from the card id and the test flag.
	 */
	public void goBM() {
		if (LmqTools.getSessionToken(mcontext).length() == 0) {
			Intent loginIntent = new Intent(mcontext, Login.class);
			mcontext.startActivity(loginIntent);
		} else if (LmqTools.getLoginCardId(mcontext).length() == 0) {
			Intent intent = new Intent(mcontext,
					Regist_Buchong_Idcard.class);
			mcontext.startActivity(intent);
		} else {
			Intent it = new Intent(mcontext, NewBM_Web.class);
			ToolUtils.getVersion(mcontext);
			int istest = 0;
			// 测试账号使用测试标记
			if (LmqTools.getLoginCardId(mcontext).equalsIgnoreCase(
					"00000019000101000X")) {
				istest = 1;
			}

			it.putExtra(
					"url",
					LmqTools.BM_H5Server
							+ "Home/index"
							+ LmqTools.getBMRSAStr(mcontext,
									LmqTools.getLoginCardId(mcontext), istest));
			mcontext.startActivity(it);
		}
	}

	/**
	 * Uses the same login and card-id checks as goBM, but targets "Enroll/Index", lower-cases the
	 * card id, always passes test flag 0 and adds the "goback" extra.
	 */
	public void gojf() {
		if (LmqTools.getSessionToken(mcontext).length() == 0) {
			Intent loginIntent = new Intent(mcontext, Login.class);
			startActivity(loginIntent);
		} else if (LmqTools.getLoginCardId(mcontext).length() == 0) {
			Intent intent = new Intent(mcontext,
					Regist_Buchong_Idcard.class);

			startActivity(intent);
		} else {
			Intent it = new Intent(mcontext, NewBM_Web.class);
			it.putExtra("goback", true);
			it.putExtra(
					"url",
					LmqTools.BM_H5Server
							+ "Enroll/Index"
							+ LmqTools.getBMRSAStr(mcontext, LmqTools
									.getLoginCardId(mcontext).toLowerCase(), 0));
			mcontext.startActivity(it);
		}
	}

	/**
	 * Only a session token is required here, with no card-id check. The search screen is opened
	 * with fixed type, name and id extras.
	 */
	public void goZKZ() {
		if (LmqTools.getSessionToken(mcontext).length() == 0) {
			Intent loginIntent = new Intent(mcontext, Login.class);
			mcontext.startActivity(loginIntent);
		} else {
			Intent it = new Intent(mcontext, Member_Search_FromeHome.class);
			it.putExtra("isfromenewhome", true);
			it.putExtra("type", "23");
			it.putExtra("typename", "准考证");
			it.putExtra("typeId", "3");
			it.putExtra("search_appid", "YOUR_SEARCH_APPID");
			mcontext.startActivity(it);
		}
	}
	
	/**
	 * Rebinds sa and configures paging from the active list's size. Refresh is always allowed, and
	 * load-more is allowed only above 10 rows. For example, a full first page of 20 enables it,
	 * while 8 rows disable it and remove the footer.
	 */
	private void initListView() {
		if(lv!=null){
			lv.setAdapter(sa);
			lv.setCanRefresh(true);
			if (isnews) {
				if (newssource != null && newssource.size() > 10) {
					lv.setCanLoadMore(true);
					lv.setAutoLoadMore(true);
				} else {
					lv.setCanLoadMore(false);
					lv.setAutoLoadMore(false);
					lv.removeFooterView();
				}
			} else {
				if ( bksource != null
						&& bksource.size() > 10) {
					lv.setCanLoadMore(true);
					lv.setAutoLoadMore(true);
				} else {
					lv.setCanLoadMore(false);
					lv.setAutoLoadMore(false);
					lv.removeFooterView();
				}
			}
	
			lv.setMoveToFirstItemAfterRefresh(true);
			lv.setDoRefreshOnUIChanged(false);
			lv.setOnRefreshListener(new LikeNeteasePull2RefreshListView.OnRefreshListener() {
	
				@Override
				public void onRefresh() {
					loadData(0);
				}
	
			});
			// Repeats the size test above, so the load-more listener is attached only when
			// load-more was enabled.
			if (isnews ? (newssource != null && newssource.size() > 10)
					: (bksource != null && bksource.size() > 10))
				lv.setOnLoadListener(new LikeNeteasePull2RefreshListView.OnLoadMoreListener() {
	
					@Override
					public void onLoadMore() {
						loadData(1);
					}
	
				});
	
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
	
					// id 0 为列表头部
					if (id != 0) {
						Intent itemIntent = new Intent(mcontext,
								AllNewsContent.class);
						itemIntent.putExtra("isshoucang", false);
						itemIntent.putExtra("source", isnews ? newssource : bksource);
						itemIntent.putExtra("index", (int) (id - 1));
						startActivity(itemIntent);
					}
				}
			});
		}
	}
	/**
	 * pType 0 resets the active list's counter to 1 and refetches. pType 1 advances the counter
	 * and steps it back if the fetch returns null, so for example a failed load of page 3 leaves
	 * the counter at 2 and the next attempt asks for page 3 again. Any other pType posts nothing.
	 */
	public void loadData(final int pType) {
		new Thread() {
			public void run() {

				ArrayList<HashMap<String, Object>> result = null;
				switch (pType) {
				case 0:
					if(isnews) 
					{			pageIndex = 1;
								result = getList();
					}else{
								bkpageIndex = 1;
							 	result = getList_BK();
					}
					break;
				case 1:
					ArrayList<HashMap<String, Object>> newdada = new ArrayList<HashMap<String, Object>>();
						if (isnews) 
						{	pageIndex++;
							result = getList();
							if (result == null)
								pageIndex--;
						}
						else 
						{	bkpageIndex++;
							result = getList_BK();
							if (result == null)
								bkpageIndex--;
						}
					break;
				}
				if (pType == 0) {
					Message msg = handler.obtainMessage(REFRESH_DATA_FINISH,
							result);
					handler.sendMessage(msg);

				} else if (pType == 1) {
					Message msg = handler.obtainMessage(LOAD_DATA_FINISH,
							result);
					handler.sendMessage(msg);
				}
			}
		}.start();
	}
	
	/**
	 * Built with the no-argument Handler during activity construction, so messages are handled on
	 * the main thread, where the lists and views may be touched.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_DATA_FINISH:
				if(sa!=null){
					// A null or empty result keeps the old rows and shows errormes instead.
					List<HashMap<String, Object>> datas = (ArrayList<HashMap<String, Object>>) msg.obj;
					if (datas != null && datas.size() > 0) {
						if(isnews)
							{ 
								// The lists are cleared and refilled in place rather than
								// replaced, so the adapter's existing reference still sees the new
								// rows.
								newssource.clear();
								newssource.addAll(datas);
							}else
							{
								bksource.clear();
								bksource.addAll(datas);
							 }
						initListView();
					} else {
						Toast.makeText(mcontext, errormes, Toast.LENGTH_SHORT)
								.show();
					}
				}
				// The refresh and load-more indicators are ended in every case, including
				// failures, so the list never stays stuck in a loading state.
				if(lv!=null)
					lv.onRefreshComplete();
				break;

			case LOAD_DATA_FINISH:
				if(sa!=null){
					List<HashMap<String, Object>> as = (ArrayList<HashMap<String, Object>>) msg.obj;
					if (as != null && as.size() > 0) {
						if(isnews) 
							{newssource.addAll(as); sa.refreshsource(newssource, isnews);}
						else
							{bksource.addAll(as);  sa.refreshsource(bksource, isnews);}
					} else {
						Toast.makeText(mcontext, errormes, Toast.LENGTH_SHORT)
								.show();
					}
				}
				if(lv!=null)
					lv.onLoadMoreComplete();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Shows a progress dialog, fetches page one of the exam-area list off the main thread, then
	 * always builds a new adapter. newssource is replaced only by a non-empty result, so a failure
	 * keeps whatever rows were there.
	 */
	public void asyncgetList() {// 异步获取列表
		AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>> mytask = new AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>>() {
			@Override
			protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
				hidProdialog();
				if (result != null && result.size() > 0) {
					newssource = result;
				}
				sa = new Ksrc_Child_DetailAdapter(Ksrc_ChildDetail.this, newssource, data,
						isnews);
				initListView();
			}
			
			@Override
			protected void onPreExecute() {
				// Detaches the old rows while loading, and the adapter is rebuilt in
				// onPostExecute.
				lv.setAdapter(null);
				showProDialog("请稍后...");
			}

			@Override
			protected ArrayList<HashMap<String, Object>> doInBackground(
					Void... params) {
				return getList();
			}
		};
		mytask.execute();
	}

	/**
	 * Does the same as asyncgetList for bksource, except that it leaves the current adapter
	 * attached while loading.
	 */
	public void asyncgetList_BK() {// 异步获取列表
		AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>> mytask = new AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>>() {
			@Override
			protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
				hidProdialog();
				if (result != null
						&& result.size() > 0) {
					bksource = result;

				}
				
				sa = new Ksrc_Child_DetailAdapter(Ksrc_ChildDetail.this, bksource, data,
						isnews);
				initListView();
			}

			@Override
			protected void onPreExecute() {
				showProDialog("请稍后...");
			}

			@Override
			protected ArrayList<HashMap<String, Object>> doInBackground(
					Void... params) {
				return getList_BK();
			}
		};
		mytask.execute();
	}
	
	/**
	 * Requests page pageIndex of pageSize items for the area in data. The server JSON must have
	 * "ret", "msg" and "data". Rows are returned only when the status is 200, ret is 0 and data is
	 * a non-empty array. Every other outcome returns null with errormes explaining it.
	 */
	public ArrayList<HashMap<String, Object>> getList() {
		ArrayList<HashMap<String, Object>> list = null;
		try {
			String url = LmqTools.NewServerApi + "newsexam?&examarea="
					+ data.get("areaid").toString() 
					+ "&page=" + pageIndex + "&pageSize=" + pageSize;
			 LogUtils.e("测试2的URL"+url);
			System.out.println(url);
			HttpGet httpGet = new HttpGet(url);
			DefaultHttpClient httpclient =LmqTools.getHttpClient();
			// Connection timeout is 100000 ms.
			httpclient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 100000);
			HttpResponse response;

			response = httpclient.execute(httpGet);
			HttpEntity entity = response.getEntity();
			String str = EntityUtils.toString(entity);
			int status_code = response.getStatusLine().getStatusCode();
			LogUtils.e(str);
			if (status_code != 200) {
				errormes = status_code + "服务器连接失败";
			} else {

				JSONObject jb = new JSONObject(str);
				errorcode = jb.getInt("ret");
				errormes = jb.getString("msg");
				if (errorcode == 0) {

					JSONArray array = jb.getJSONArray("data");
					 LogUtils.e(jb.toString());
					// An empty array is detected by its serialized form "[]", and "没有相关数据" then
					// replaces the server message.
					if (array.toString().equalsIgnoreCase("[]")) {
						errormes = "没有相关数据";
					} else {
						list = tranNewsData(array.toString());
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
	 * Follows the same request and parse flow as getList, but queries by "typeid" with channel 18
	 * and pages with bkpageIndex.
	 */
	public ArrayList<HashMap<String, Object>> getList_BK() {
		ArrayList<HashMap<String, Object>> list = null;
		try {
			LmqTools.getHuanZhuIds(mcontext);
			
			String url = LmqTools.NewServerApi + "news?typeid="
					+ data.get("typeid").toString() 
					+ "&page=" + bkpageIndex + "&pageSize=" + pageSize + "&channel=18";
			
			LogUtils.e("测试2的URL"+url);
			
			System.out.println(url);
			HttpGet httpGet = new HttpGet(url);
			DefaultHttpClient httpclient = LmqTools.getHttpClient();
			httpclient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 100000);
			HttpResponse response;

			response = httpclient.execute(httpGet);
			HttpEntity entity = response.getEntity();
			String str = EntityUtils.toString(entity);
			int status_code = response.getStatusLine().getStatusCode();
			LogUtils.e(str);
			if (status_code != 200) {
				errormes = status_code + "服务器连接失败";
			} else {

				JSONObject jb = new JSONObject(str);
				errorcode = jb.getInt("ret");
				errormes = jb.getString("msg");
				if (errorcode == 0) {

					JSONArray array = jb.getJSONArray("data");
					LogUtils.e(jb.toString());
					if (array.toString().equalsIgnoreCase("[]")) {
						errormes = "没有相关数据";
					} else {
						list = tranNewsData(array.toString());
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
	 * Parses the JSON array text into row maps. Each item must have attr, id, title, catid, click,
	 * shorttitle, description, imageurl and createdon, because getString throws on a missing key,
	 * and one bad item makes the whole batch null.
	 */
	public ArrayList<HashMap<String, Object>> tranNewsData(String str) {
		ArrayList<HashMap<String, Object>> datas = null;
		if (str.length() == 0)
			return null;
		else {
			try {
				JSONArray array = new JSONArray(str);
				if (array != null && array.length() > 0) {
					datas = new ArrayList<HashMap<String, Object>>();
					for (int i = 0; i < array.length(); i++) {
						HashMap<String, Object> data = new HashMap<String, Object>();
						JSONObject jsonItem = array.getJSONObject(i);
						
						data.put("attr", jsonItem.getString("attr"));
						// Every row gets type 0 and the current appid, since neither comes from
						// the server.
						data.put("type", 0);
						data.put("id",
								jsonItem.getString("id"));
						data.put("title",
								jsonItem.getString("title"));
						data.put("catid",
								jsonItem.getString("catid"));
						data.put("click",
								jsonItem.getString("click"));
						data.put("shorttitle", jsonItem
								.getString("shorttitle"));
						data.put("description",
								jsonItem.getString("description"));
						data.put("imageurl",
								jsonItem.getString("imageurl"));
						data.put("createdon",
								jsonItem.getString("createdon"));
						// shareurl is optional and is stored as an empty string when absent or
						// empty, so later readers always find the key.
						if (jsonItem.has("shareurl")) {
							if (jsonItem.getString("shareurl") != null
									&& jsonItem.getString("shareurl").length() > 0)
								data.put(
										"shareurl",
										jsonItem.getString("shareurl"));
							else {
								data.put("shareurl", "");
							}
						} else {
							data.put("shareurl", "");
						}
						data.put("appid", LmqTools.getCurrentAppid(mcontext));

						datas.add(data);

					}
					return datas;
				} else {

					return null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
	}
	
	/**
	 * true removes the id from the local follow store and false adds it. setGuanzhu then refreshes
	 * the label and its captured state, and a broadcast with frametype 21 tells the home frame
	 * receiver to update.
	 */
	public void guanzhuAction(boolean isadd){
		final String id = data.get("id").toString();
		if(isadd){
			LmqTools.removeKsrc_gz(mcontext,id);
		}else{
			LmqTools.addKsrc_gz(mcontext,id);
		}
		setGuanzhu();
		
		Intent broadcastIntent = new Intent("com.zenretec.myhomeframereceiver"); 
		broadcastIntent.putExtra("frametype", 21);//通知myhomeframe
		sendBroadcast(broadcastIntent); 
	}
	/**
	 * isadd true is sent as extist 1. Only a successful server reply changes local state, and a
	 * failure shows errormes.
	 */
	public void asyncGuanzhu(final boolean isadd) {// 异步关注
		AsyncTask<Void, Void, Boolean> mytask = new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected void onPreExecute() {
				
				showProDialog("请稍后...");
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				final String areaid = data.get("areaid").toString();
				final String examid = data.get("id").toString();
				int isgz = 0;
				if(isadd){
					isgz = 1;
				}
				return guanzhu(areaid, examid, isgz);
			}
			@Override
			protected void onPostExecute(Boolean result) {
				hidProdialog();
				if (result) {
					guanzhuAction(isadd);
				} else {
					Toast.makeText(mcontext, errormes, Toast.LENGTH_SHORT).show();
				}
			}
		};
		mytask.execute();
	}
	
	/**
	 * Succeeds only when the status is 200, ret is 0 and the "data" string contains "成功", with a
	 * 10000 ms connection timeout. On success it updates the local follow store, removing for isgz
	 * 1 and adding otherwise, and records the user id and exam id via setNewsQXGzSussessAndId.
	 */
	public boolean guanzhu(String areaid,String examid,int isgz) {
		try {
			 String url = LmqTools.NewServerApi + "attenexam?areaid="+areaid+"&examid="+examid+"&extist="+isgz+"&uid="+LmqTools.getLoginUId(mcontext);
			System.out.println(url);
			HttpGet httpGet = new HttpGet(url);
			DefaultHttpClient httpclient = LmqTools.getHttpClient();
			httpclient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			HttpResponse response = httpclient.execute(httpGet);
			HttpEntity entity = response.getEntity();
			String str = EntityUtils.toString(entity);
			int status_code = response.getStatusLine().getStatusCode();
			if (status_code != 200) {
				errormes = status_code + "服务器连接失败";
				return false;
			} else {
				JSONObject jb = new JSONObject(str);
				errorcode = jb.getInt("ret");
				errormes = jb.getString("msg");
				if (errorcode == 0) {
					if(jb.getString("data").contains("成功")){
						if(isgz==1){
							LmqTools.removeKsrc_gz(mcontext, examid);
						}else{
							LmqTools.addKsrc_gz(mcontext, examid);
						}
						LmqTools.setNewsQXGzSussessAndId(mcontext, LmqTools.getLoginUId(mcontext), ""+examid);
						return true;
					}else 
					return false;				
				} else
					return false;
			}
		}catch (Exception e) {
			 System.out.println("getgotoschoollist error happened  ");
			e.printStackTrace();
			// Any exception, including a parse failure or missing key, ends as false with this
			// fixed message.
			errormes = "删除失败！！";
			return false;
		}
	}
}
