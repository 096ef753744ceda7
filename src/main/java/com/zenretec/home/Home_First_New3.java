/*
 * Builds a home-screen fragment that merges cached and freshly fetched articles, a banner list,
 * one native express ad, registration entries and four shortcut entries into one pull-to-refresh
 * list, with a second tab for study articles. Startup in onActivityCreated shows locally cached
 * JSON first, then fetches from the server in AsyncTasks or plain threads. Results return to the
 * main thread through onPostExecute or the two Handler fields, where the list adapter is rebuilt
 * or notified. The article lists, page counters and errormes are fields shared between background
 * workers and the UI thread; errormes carries the last failure text into the toasts shown later.
 * Location fixes, the city picker and broadcasts can change the saved city and trigger a reload,
 * and onActivityResult dispatches city, popup and QR-scan results.
 */
package com.zenretec.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.zenretec.adapter.HomeNewsListAdapter;
import com.zenretec.adapter.HomeNewsListAdapter_All;
import com.zenretec.adapter.Shopping_ListItemAdapter3;
import com.zenretec.cityselectforcity.CityList;
import com.zenretec.guanzhu.Guanzhu;
import com.zenretec.ksb.Login;
import com.zenretec.ksb.R;
import com.zenretec.ksb.SearchChengJi;
import com.zenretec.ksb.WebPages_Scan;
import com.zenretec.ksb.shopping.Shopping_List_ItemInfo;
import com.zenretec.news.AllNewsContent;
import com.zenretec.newwys.bm.entity.ResponseAllBmlIstDateBean;
import com.zenretec.newwys.bm.entity.ResponseBMinfoListDatesBean;
import com.zenretec.newwys.bm.mvp.presenter.AllBmListPresenter;
import com.zenretec.newwys.bm.mvp.presenter.BMinfoListPresenter;
import com.zenretec.newwys.bm.mvp.presenter.impl.BMinfoListPresenterImpl;
import com.zenretec.newwys.bm.mvp.view.AllBmListView;
import com.zenretec.newwys.bm.mvp.view.BMinfoListView;
import com.zenretec.newwys.code.activyty.ZkzInfoCodeActivity;
import com.zenretec.newwys.util.HttpStringCallback;
import com.zenretec.newwys.util.LogUtils;
import com.zenretec.newwys.util.MD5;
import com.zenretec.newwys.verupdate.ToolUtils;
import com.zenretec.newwys.verupdate.VersionResponse;
import com.zenretec.order.Order_Pay_Url;
import com.zenretec.qrcode.CaptureActivity;
import com.zenretec.search.SearchResult_ZhunKaoZheng_BM;
import com.zenretec.tool.AsyncHttpClientUtils;
import com.zenretec.tool.LikeNeteasePull2RefreshListView;
import com.zenretec.tool.LmqTools;
import com.zenretec.tool.Update;
import com.zenretec.ui.DialogItem;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.qq.e.ads.ContentAdType;
import com.qq.e.ads.contentad.ContentAD;
import com.qq.e.ads.contentad.ContentAdData;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeMediaADData;
import com.qq.e.comm.util.AdError;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Home_First_New3 extends Fragment implements
		BMinfoListView, AllBmListView {
	/**
	 * Prefix of the downloaded update package name; upDate appends the server version and ".apk".
	 */
	private static final String DOWNLOAD_NAME = "kwt";
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult;
	 * RequestCode_Guanzhu has no branch there, so a result arriving with it is ignored.
	 */
	public static int RequestCode_City = 15;
	public static int RequestCode_Add=16;
	public static int RequestCode_Pop=17;
	public static int RequestCode_Guanzhu=18;
	public static int RequestCode_Scan=19;
	private OrderListReceiver myreceiver;
	/**
	 * Static lists outlive any one fragment instance and are visible to other classes; ssource
	 * receives the last shopping page, and newssource is the feed shown by the adapter.
	 */
	public static ArrayList<HashMap<String, Object>> ssource = new ArrayList<HashMap<String, Object>>();// 商品
	/**
	 * Main article feed; addAdAndShopping may insert a type-99 placeholder at index 3, so it can
	 * be one longer than the server data. asyncgetList replaces this reference, while the refresh
	 * handler clears and refills it in place.
	 */
	public static ArrayList<HashMap<String, Object>> newssource = new ArrayList<HashMap<String, Object>>();// 新闻
	public static ArrayList<HashMap<String, Object>> kssource = new ArrayList<HashMap<String, Object>>();//选择科目
	public static ArrayList<HashMap<String, Object>> kssource2 = new ArrayList<HashMap<String, Object>>();
	/**
	 * Article-only copy taken before the placeholder is inserted; the item click handler indexes
	 * into it and hands it to the article viewer.
	 */
	public static ArrayList<HashMap<String, Object>> newssource_copy = new ArrayList<HashMap<String, Object>>();// 新闻源复制
	public static String userlocation_address = "";
	/**
	 * Last location fix from the listener, read when a scanned web link gets lat and lng
	 * parameters; null until the first fix arrives.
	 */
	public static BDLocation userlocation;
	public static String location_currentProvince = "";
	public static String location_currentCity = "";
	private Button selecteApp; //  选择城市
	private ImageView imageView; // 广告
	private ImageView[] imageViews; // 广告
	private ArrayList<View> pageViews; // 广告
	private ArrayList<HashMap<String, Object>> adsource; // 广告

	private ViewPager viewPager;
	private ViewGroup viewPoints;
	private HomeNewsListAdapter bksa; // 适配器
	private HomeNewsListAdapter newssa; // 适配器
	private Shopping_ListItemAdapter3 newssa2; // 适配器
	private LikeNeteasePull2RefreshListView lv3;
	private LikeNeteasePull2RefreshListView lv_bk;
	private ShoppingFragment2.GuidePageAdapter pagersa_1; // ViewPage 适配器
	private Context mcontext; 
	private TextView line_home_tuijian;
    private TextView line_home_news;
	private String oldnum;
	private String newnum;
	private String versionnum;
	private String versionurl;
	private String sd;
	private View mView;
	private LinearLayout home_tuijian, home_news, shoppingcar;
	private TextView search_keyword;
	private Timer timer;
	private TimerTask task;
	private TimerTask task_1;
	/**
	 * Bound to the thread that creates the fragment, normally the main thread; message 0 from the
	 * autoplay timer moves the banner pager to addIndex, and showProDialog posts its dialog work
	 * here.
	 */
	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				viewPager.setCurrentItem(addIndex);
				break;
			}
			super.handleMessage(msg);
		}
	};

	private boolean hasshowks = false;
	private boolean hascheckUpdate = false; // 是否更新了
	/**
	 * Passed to every adapter construction and compared against the clicked id in the item click
	 * mapping.
	 */
	private int shoppingrandomIndex = 5;
	/**
	 * Zero-based page number for the shopping request; a pull-to-refresh resets it to 0.
	 */
	private int shoppinglistcount = 0;
	private boolean hascheckVersion = false;
	public LocationClient mLocationClient = null;
	public BDLocationListener myListener = new Home_First_New3.MyLocationListener();

	/**
	 * Articles requested per page for both tabs; tranBKNewsData also draws a random number below
	 * pageSize - 1.
	 */
	private int pageSize = 20;
	/**
	 * One-based page of the main feed: a refresh or city change sets it to 1, and load-more raises
	 * it, then lowers it back when the fetch returns null.
	 */
	private int pageIndex = 1; // 首页文章加载的页数

	/**
	 * Same paging rule as pageIndex, for the study-article tab only.
	 */
	private int bkpageIndex = 1;
	public ArrayList<HashMap<String, Object>> bksource = new ArrayList<HashMap<String, Object>>();// 备考
	private ProgressDialog pdialog; // 等待框
	private ProgressDialog d; // 下载入进度
	private HomeNewsListAdapter_All sa;
	/**
	 * One entry is appended per successful shopping fetch; the whole list is passed to each
	 * adapter build.
	 */
	private ArrayList<ArrayList<HashMap<String, Object>>> shoppingdatalists = new ArrayList<>();
 
	private boolean hasloaddata = false;
	/**
	 * false when setData starts a foreground location because no city is saved, which lets the
	 * first fix store its city; true for the silent relocation, which can only prompt on a city
	 * change.
	 */
	private boolean hasDingWei = false; // 是否进行过定位了
	/**
	 * Set once the city-switch prompt has been shown, so repeated fixes cannot stack prompts.
	 */
	private boolean isshowCity = false;
	private boolean isBScrollDone = true;
	private boolean hasnodata = false;

	private int sclocation = 0;

	/**
	 * Written by the background fetchers and read later on the UI thread for toasts; it holds
	 * whichever failure message was set last.
	 */
	private String errormes; // 错误信息
	private String zkzinfostr = ""; // 准考证结果字符串
	/**
	 * Registration entries bound to the device; filled in place by the presenter callback and read
	 * at index 0 by searchBM and goZKZ.
	 */
	private List<ResponseBMinfoListDatesBean.InfoBean> dqBms = new ArrayList<>();
	private List<ResponseAllBmlIstDateBean.InfoBean> allBmList = new ArrayList<>(); //所有的报名数据

	private ContentAD contentAD;
	private List<ContentAdData> contentAdDataList;
	private String TAG = "TXAD";
	/**
	 * Guards addAdAndShopping so the placeholder is inserted once per list; every path that
	 * assigns or refills newssource resets it to false first.
	 */
	private boolean hasad = false;

	private boolean hasshopping = false;
	private int errorcode = 0;
	private int addIndex_1 = 0; // 表示现在是第几张照片了
	/**
	 * Current banner page; the autoplay timer advances it on a background thread and dot clicks
	 * set it directly.
	 */
	private int addIndex = 0; // 表示现在是第几张照片了
	/**
	 * Becomes true only after setViewPager_Ad has built the pages; autoPlay does nothing before
	 * then.
	 */
	private boolean canauto = false; // 能否自动切换

	private NativeExpressAD mADManager;
	/**
	 * Last loaded native ad view; the previous view is destroyed before a new one is handed to the
	 * adapter.
	 */
	private NativeExpressADView nativeExpressADView;
	private BMinfoListPresenter BmPresenter; // 获取报名数据
	private AllBmListPresenter AllBmPresenter; // 获取所有报名数据
	ProgressDialog spdialog;

	private	 ArrayList<HashMap<String, Object>> appsdata;
	/**
	 * Each resume calls refreshStatus on an existing adapter and starts the software update check
	 * again; the session branch only logs.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (sa != null) {
			sa.refreshStatus();
		}

		if (LmqTools.getSessionToken(getActivity()).length() != 0 || !TextUtils.isEmpty(LmqTools.getSessionToken(getActivity()))) {
			LogUtils.e("：登陆了我走了这里");
		}
		Update update = new Update();
		update.updateSoftware(getActivity());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled; a cancelled picker or scanner leaves every field
		// unchanged.
		if (resultCode == Activity.RESULT_OK) {
			// A picked city is saved, the feed goes back to page 1, a frametype 11 broadcast is
			// sent (OrderListReceiver handles that code by rebinding push), push is rebound here
			// as well, and the feed reloads.
			if (requestCode == RequestCode_City) {
				String areatxt = data.getStringExtra("area");
                LmqTools.setLastLoadCity(mcontext,areatxt);
                pageIndex = 1;
				Intent it = new Intent("com.zenretec.myhomeframereceiver");
				it.putExtra("frametype", 11);
				mcontext.sendBroadcast(it);
                LmqTools.asyncLoginJPush(mcontext); // 切换城市后，重新绑定iD
				asyncgetList();
			}else if(requestCode== RequestCode_Pop){
				int action=data.getIntExtra("action",-1);
				if(action==0){
					Intent it=new Intent(mcontext, Guanzhu.class);
					it.putExtra("ismanage",1);
					startActivityForResult(it,RequestCode_Add);
				}else if(action==1){
					scanQrcode();
				}
			}else if(requestCode ==RequestCode_Scan){ //返回的二维码扫描的结果
				// Dispatch order matters: a web link on the configured base host is handled first,
				// and a non-photo web link returns there. An http or https link on any other host
				// falls through to the kszj checks and matches none of them.
				if (data != null) {
					String scanresult = data.getStringExtra("qrcodescanresult");
					LogUtils.d(scanresult+"：扫描结果");
				// Example: an https link on the base host without "photo" opens WebPages_Scan with
				// the link plus "?session=<token>&lat=<lat>&lng=<lng>", or "&lat=0&lng=0" when no
				// fix exists yet.
				if((scanresult.startsWith("http://")||scanresult.startsWith("https://")) && isBaseHost(scanresult)){
					// Any base-host link containing "photo" anywhere goes to the admission-code
					// screen with the raw text; no return follows, but the later kszj prefix test
					// cannot match text that starts with http.
					if(scanresult.contains("photo")){
						Intent intent=new Intent(mcontext,ZkzInfoCodeActivity.class);
						intent.putExtra("data",scanresult);
						startActivity(intent);
					}else {
						String latlngstr = "";
						if (Home_First_New3.userlocation != null) {
							latlngstr = "&lat=" + Home_First_New3.userlocation.getLatitude() + "&lng=" + Home_First_New3.userlocation.getLongitude();
						} else {
							latlngstr = "&lat=0&lng=0";
						}
						String url = scanresult + "?session=" + LmqTools.getSessionToken(mcontext) + latlngstr;
						LogUtils.e("测试2的URL" + scanresult);
						Intent it3 = new Intent(mcontext, WebPages_Scan.class);
						it3.putExtra("url", url);
						it3.putExtra("title", "");
						startActivity(it3);
						return;
					}
				}
				// Custom-scheme commands pay, login, goods and news are matched by prefix in that
				// order; an unknown kszj command is ignored.
				if(scanresult.startsWith("kszj://")){
					if(scanresult.startsWith("kszj://pay")){
						// The pay command's query values become the order map, with shipping fixed
						// at 0; a one-item list string is built using the URL-decoded title as
						// goods name, amount 1 and price "0".
						HashMap<String,Object> info=new HashMap<String,Object>();
						info.put("orderid",LmqTools.getUrlValueByName(scanresult,"orderid"));
						info.put("orderprice",LmqTools.getUrlValueByName(scanresult,"fee"));
						info.put("service",LmqTools.getUrlValueByName(scanresult,"service"));
						info.put("shipprice",0);
						info.put("title",LmqTools.getUrlValueByName(scanresult,"title"));
						String des= URLDecoder.decode(LmqTools.getUrlValueByName(scanresult,"title"));
						info.put("items","[{\'id\':0,'orderid':0,'price':\'0\',\'goodsid\':0,\'goodstype\':0,\'goodsname\':\'"+des+"\',\'amount\':1,\'image\':0}]");
						Intent it=new Intent(mcontext, Order_Pay_Url.class);
						it.putExtra("data",info);
						startActivityForResult(it,0);
					}else if(scanresult.startsWith("kszj://login")){ // 移动端快速登录
						Intent it3=new Intent(mcontext,Login.class);
						startActivity(it3);
					}else if(scanresult.startsWith("kszj://goods")){
						HashMap<String,Object> info=new HashMap<String,Object>();
						info.put("id", LmqTools.getUrlValueByName(scanresult, "id"));
						info.put("goodstype", LmqTools.getUrlValueByName(scanresult, "type"));
						info.put("description", "");
						Intent it = new Intent(mcontext,Shopping_List_ItemInfo.class);
						it.putExtra("info", info);
						mcontext.startActivity(it);
					} else if (scanresult.startsWith("kszj://news")) {
						String newsid = LmqTools.getUrlValueByName(scanresult,"id");
						ArrayList<HashMap<String,Object>> newssource=setAdNewsSource(newsid);
						Intent i = new Intent(mcontext, AllNewsContent.class);
						i.putExtra("isshoucang", false);
						i.putExtra("source", newssource);
						i.putExtra("index", 0);
						mcontext.startActivity(i);
					}
				}
				}
			}else if(requestCode== RequestCode_Add){
				pageIndex=1;
				asyncgetList();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is cached in mView, so later calls return the same view; init() still
		// runs every time and rebinds the listeners, and mcontext is refreshed to the current
		// activity.
		if (mView == null) {
			try {
				mView = inflater.inflate(R.layout.tab_home6, null);
				lv3 = (LikeNeteasePull2RefreshListView) mView
						.findViewById(R.id.lv3);
				lv_bk = (LikeNeteasePull2RefreshListView) mView
						.findViewById(R.id.lv_tuijian);

				home_tuijian = (LinearLayout) mView.findViewById(R.id.home_tuijian);
				home_news = (LinearLayout) mView.findViewById(R.id.home_news);
				line_home_tuijian = (TextView)mView.findViewById(R.id.line_home_tuijian);
				line_home_news = (TextView)mView.findViewById(R.id.line_home_news);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		mcontext = getActivity();
		init();
		return mView;
	}

	/**
	 * Order: cached data first so the list shows at once, then the four shortcut entries, the
	 * banners, and finally the network feed, registration data and location in setData; an
	 * exception stops the remaining steps.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {
			initLocaldata();
			setAppsdata();
			asyncgetAdList();
			setData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Wires the header and tab controls; the city and scan buttons skip rapid repeat clicks
	 * through LmqTools.isFastClick.
	 */
	public void init() {//初始化控件
		try {
			selecteApp = (Button) mView.findViewById(R.id.selectapp);
			selecteApp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!LmqTools.isFastClick()) {
						Intent it8=new Intent(mcontext,CityList.class);
						startActivityForResult(it8,RequestCode_City);
					}
				}
			});

			LinearLayout layout = (LinearLayout) mView
					.findViewById(R.id.guanzhumanage);

			shoppingcar = (LinearLayout) mView.findViewById(R.id.shoppingcar);
			shoppingcar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!LmqTools.isFastClick()) {
						scanQrcode();
					}
				}
			});

			search_keyword = (TextView) mView.findViewById(R.id.keyword);

			// 点击输入关键字的进入搜索界面
			search_keyword.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it=new Intent(mcontext,Mall_search_list.class);
					it.putExtra("searchtype",1);
					mcontext.startActivity(it);
				}
			});

			// 推荐和资讯点击事件
			 View.OnClickListener clickListener = new View.OnClickListener() {
				 @Override
				 public void onClick(View v) {
					// Tab switch shows one underline and one list and hides the other pair; each
					// tab fetches only while its list is still empty, so switching back does not
					// reload.
					if (v.getId() == R.id.home_tuijian){   // 点击了推荐
						line_home_tuijian.setVisibility(View.VISIBLE);
						line_home_news.setVisibility(View.GONE);
						lv3.setVisibility(View.VISIBLE);
						lv_bk.setVisibility(View.GONE);

						if (newssource == null || newssource.size() == 0) {
							asyncgetList();
						}
					} else if (v.getId() == R.id.home_news){
						line_home_tuijian.setVisibility(View.GONE);
						line_home_news.setVisibility(View.VISIBLE);
						lv3.setVisibility(View.GONE);
						lv_bk.setVisibility(View.VISIBLE);

						if (bksource == null || bksource.size() == 0) {
							asyncgetBKList();
						}


					}
				 }
			 };

			 home_tuijian.setOnClickListener(clickListener);
			 home_news.setOnClickListener(clickListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * A focusable wrap-content popup with follow-management and scan entries, anchored 20 pixels
	 * left of the view; each entry dismisses the popup after starting its action.
	 */
	private void showPopupWindow(View view) {

		// 一个自定义的布局，作为显示的内容
		View contentView = LayoutInflater.from(mcontext).inflate(
				R.layout.home_popwindow, null);
		final PopupWindow popupWindow = new PopupWindow(contentView,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);

		LinearLayout guanzhu = (LinearLayout) contentView
				.findViewById(R.id.guanzhulinear);

		LinearLayout scan = (LinearLayout) contentView
				.findViewById(R.id.scanlinear);
		guanzhu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it=new Intent(mcontext, Guanzhu.class);
				it.putExtra("ismanage",1);
				startActivityForResult(it,RequestCode_Add);
				popupWindow.dismiss();
			}
		});
		scan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				scanQrcode();
				popupWindow.dismiss();
			}
		});

		popupWindow.setTouchable(true);

		// Returning false lets the popup handle touches itself, which keeps outside-tap dismissal
		// working.
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return false;
				// 这里如果返回true的话，touch事件将被拦截
				// 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss

			}
		});

		// 设置好参数之后再show
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.transparentdrawable));

		popupWindow.showAsDropDown(view,-20,0);

	}


	/**
	 * Order: feed fetch, then registration info, then location only with a network; with no saved
	 * city a foreground fix with a spinner starts, otherwise a silent fix only checks whether the
	 * city changed.
	 */
	public void setData() {
		asyncgetList(); // 获取数据
		getBmInfo();

		if (LmqTools.hasNetWork(getActivity())) {  // 定位, 定位成功后回调当前定位信息
			// An empty saved city means no area has been chosen yet; the listener will save the
			// located city and reload.
			if(LmqTools.getLastLoadCity(mcontext).length()==0) {
				if (checkDingwei()) {
					hasDingWei = false;
					mLocationClient = new LocationClient(mcontext.getApplicationContext());
					mLocationClient.registerLocationListener(myListener);
					setLocationOp();
					showProDialog("正在定位请稍后...");
				} else {
					Toast.makeText(mcontext, "定位功能未开启请您在设置中开启gps定位功能!", Toast.LENGTH_SHORT).show();
				}
			}else{
				hasDingWei = true;
				bgLocation();
			}
		 }
	}

	/**
	 * Silent relocation with no dialog; skipped when both location providers are off.
	 */
	public void bgLocation(){ //静默定位
		if (checkDingwei()) {
			mLocationClient = new LocationClient(mcontext.getApplicationContext());
			mLocationClient.registerLocationListener(myListener);
			setLocationOp();
		}
	}

	/**
	 * High-accuracy mode, bd09ll coordinates, a 5000 ms scan interval, with address and direction
	 * requested; start() begins scanning and requestLocation() asks for a fix at once, and the
	 * listener stops the client after the first non-null result.
	 */
	public void setLocationOp(){  // 定位参数
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		option.setScanSpan(5000);
		option.setIsNeedAddress(true);
		option.setNeedDeviceDirect(true);

		mLocationClient.setLocOption(option);
		mLocationClient.start();
		mLocationClient.requestLocation(); // 重复请求定位
	}

	/**
	 * True when either the GPS or the network provider is enabled; other providers are not
	 * checked.
	 */
	public boolean checkDingwei() {  // 验证 定位是否开启
		String serviceName = Context.LOCATION_SERVICE;
		LocationManager locationManager = (LocationManager) mcontext.getSystemService(serviceName);
		boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return gps || network;
    }

	public void refreshData() {
		asyncgetList();
	}

	/**
	 * Posted to mhandler, so it can be called from onPreExecute or a background thread alike; any
	 * open dialog is dismissed first, so pdialog tracks a single spinner.
	 */
	public void showProDialog(final String mes) {
		mhandler.post(new Runnable() {
			public void run() {
				if (pdialog != null) {
					pdialog.dismiss();
				}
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

	/**
	 * Builds a spinner on a new thread: Looper.prepare gives that thread a looper for the dialog,
	 * and Looper.loop keeps the thread running afterwards; the dialog is kept in spdialog.
	 */
	public void showTuijianProDialog(final String mes) {
		Thread t = new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				spdialog = new ProgressDialog(mcontext);
				spdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				spdialog.setTitle("");
				spdialog.setMessage(mes);
				spdialog.setIndeterminate(false);
				spdialog.setCancelable(true);
				spdialog.show();
				Looper.loop();
			}
		});
		t.start();
	}

	/**
	 * Runs only when a login card id is stored; its MD5 hash is sent as the sign, and the
	 * presenter reports back through showBminfoListSuccess or showBminfoListFailed.
	 */
	public void getBmInfo() {  //获取报名信息的相关数据
		String sfzh = LmqTools.getLoginCardId(getActivity());
		if (sfzh != null && sfzh.length() > 0) {
			String sign = MD5.MD5(sfzh);
			BmPresenter = new BMinfoListPresenterImpl(this);
			BmPresenter.loadDatas(sfzh, sign);
		}
	}



	/**
	 * Keeps at most one entry: the first info item, and only when its first entryinfo status is
	 * "success"; zkzinfostr is reset each time. dqBms is cleared and refilled in place, since
	 * adapters are built with this list object. In the success path sa must be set and the first
	 * item needs at least one entryinfo.
	 */
	@Override
	public void showBminfoListSuccess(ResponseBMinfoListDatesBean dateBean) { // 获取当前设备绑定的报名列表回调
		dqBms.clear();
		zkzinfostr = "";
		LogUtils.e(dateBean.getStatus()+"：获取数据成功:"+dateBean.getInfo().size());
		if (dateBean.getStatus().equals("success") && dateBean.getInfo().size()>0) {
			LogUtils.e("获取数据成功，有至少一条数据");
			ResponseBMinfoListDatesBean.InfoBean.EntryinfoBean entryInfoBean= dateBean.getInfo().get(0).getEntryinfo().get(0);
			if(entryInfoBean.getStatus().equals("success")){
				dqBms.add(dateBean.getInfo().get(0));
				sa.notifyDataSetChanged();
			}
		} else {
			LogUtils.e("数据获取成功，但是没有数据");
			if(sa!=null){
				sa.notifyDataSetChanged();
			}
		}

	}

	@Override
	public void showBminfoListFailed(String err) { // 当前设备绑定的列表查询失败
		LogUtils.e("："+"获取当前报名数据失败:");
		try {
			if(sa!=null){
				sa.notifyDataSetChanged();
			}
		}catch (Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * A non-empty list replaces allBmList in place and a new adapter is built from the current
	 * fields; an empty result only notifies the existing adapter, which requires sa to be set.
	 */
	@Override
	public void ShowAllBmListViewSuccess(List<ResponseAllBmlIstDateBean.InfoBean> allBmLists) {
		if(allBmLists.size()!=0 && allBmLists!=null) {
			allBmList.clear();
			allBmList.addAll(allBmLists);
			sa = new HomeNewsListAdapter_All(mcontext, adsource,shoppingdatalists,newssource, kssource, shoppingrandomIndex,this, zkzinfostr, dqBms,appsdata,nativeExpressADView);
			initListView();
		}else{
			LogUtils.e("："+"获取所有报名数据失败:");
			sa.notifyDataSetChanged();
		}
	}

	@Override
	public void ShowAllBmListViewFailed(String err) {
		LogUtils.e("："+"获取所有报名数据失败:"+"ShowAllBmListViewFailed");
		sa.notifyDataSetChanged();
	}

	/**
	 * Example: with 10 articles the placeholder goes to index 3 and the list becomes 11 long, the
	 * old fourth article now fifth; with fewer than 3 articles nothing is inserted and hasad stays
	 * false.
	 */
	public void addAdAndShopping() {  // 添加广告
		if (!hasad && newssource != null && newssource.size() >= 3) {
			HashMap<String, Object> adddata = new HashMap<String, Object>();
			adddata.put("type", 99);
			adddata.put("index", 3); // 排名第4位置 显示广告位置
			newssource.add(3, adddata);
			hasad = true;
		}
	}

	/**
	 * Shows the last saved article and banner JSON before any network call, then builds the
	 * adapter and starts the native ad load. An empty cache leaves newssource and adsource
	 * unchanged; a non-empty one replaces newssource with the parse result, which is null when
	 * parsing fails.
	 */
	public void initLocaldata() { //初始化本地数据
		setLeftTitle();
		String str = LmqTools.getLocalNewsData(mcontext);
		if (str.length() > 0) {
			ArrayList<HashMap<String, Object>> result = tranNewsData(str);
			newssource = result;
			newssource_copy.clear();
			newssource_copy.addAll(newssource);
		}
		String adstr = LmqTools.getLocalAdData(mcontext, 1);  //广告
		if (adstr.length() > 0) {
			ArrayList<HashMap<String, Object>> adresult = tranAdList(adstr);
			adsource = adresult;
		}

		// Reset before insertion so the placeholder is added to the newly assigned list even if an
		// earlier list already had one.
		hasad = false;
		hasshopping = false;
		addAdAndShopping();
		sa = new HomeNewsListAdapter_All(mcontext, adsource,shoppingdatalists,newssource, kssource, shoppingrandomIndex,this, zkzinfostr, dqBms,appsdata,nativeExpressADView);
		initListView();

		loadAD2();
	}

	/**
	 * onPreExecute shows the spinner, doInBackground fetches page pageIndex (or parses cached JSON
	 * offline, with errormes set to the offline text), and onPostExecute closes the spinner and
	 * either rebuilds the whole list or toasts errormes. A null or empty result keeps the current
	 * list.
	 */
	public void asyncgetList() {
		AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>> mytask = new AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>>() {
			@Override
			protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
				if (pdialog != null) {
					pdialog.cancel();
					pdialog.dismiss();
					pdialog = null;
				}
				if(result!=null&&result.size()>0) { //初始化设置数据
					setLeftTitle();
					newssource = result;
					newssource_copy.clear();
					newssource_copy.addAll(newssource);
					hasad = false;
					hasshopping = false;
					addAdAndShopping();
					sa = new HomeNewsListAdapter_All(mcontext, adsource,shoppingdatalists,newssource, kssource, shoppingrandomIndex,Home_First_New3.this, zkzinfostr, dqBms,appsdata,nativeExpressADView);
					initListView();
					loadAD2();
				} else {
					Toast.makeText(mcontext, errormes, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			protected void onPreExecute() {
				showProDialog("请稍后...");
			}

			@Override
			protected ArrayList<HashMap<String, Object>> doInBackground(
					Void... params) {
				ArrayList<HashMap<String, Object>> list;
				if (LmqTools.hasNetWork(getActivity())) {
					list = getList();
				} else {
					errormes = "没有网络连接";
					String str = LmqTools.getLocalNewsData(mcontext);
					list = tranNewsData(str);  // 解析字符串
				}
				return list;
			}
		};
		mytask.execute();
	}

	/**
	 * Returns null on any failure: a non-200 status, a non-zero ret, empty data or an exception,
	 * each of which sets errormes. Only a non-empty data array is saved as the new local cache.
	 */
	public ArrayList<HashMap<String, Object>> getList() {
		ArrayList<HashMap<String, Object>> list = null;

		try {
			String ids=LmqTools.getHuanZhuIds(mcontext);
			// Example: with type ids "1,2", saved area A, pageIndex 2 and pageSize 20 the query is
			// news?typeid=1,2&area=A&page=2&pageSize=20; the values are appended without URL
			// encoding.
			String url = LmqTools.NewServerApi+"news?typeid="+ids+"&area="+LmqTools.getLastLoadCity(mcontext)+"&page=" +pageIndex + "&pageSize="+pageSize;//拼接url
			LogUtils.e("测试2的URL"+url);
			System.out.println(url);
			HttpGet httpGet = new HttpGet(url);
			DefaultHttpClient httpclient = LmqTools.getHttpClient();
			// 100000 ms connect timeout set on the client returned by LmqTools.getHttpClient.
			httpclient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 100000);
			//获取响应消息
			HttpResponse response = httpclient.execute(httpGet);				
			//获取响应中的实体
			HttpEntity entity = response.getEntity();
			String str = EntityUtils.toString(entity);
			int status_code = response.getStatusLine().getStatusCode();
			LogUtils.e(str);
			if(status_code!=200){
				errormes = status_code + "服务器连接失败";
			}else{
				JSONObject jb = new JSONObject(str);
				errorcode= jb.getInt("ret");
				errormes = jb.getString("msg");
				if(errorcode== 0){
					JSONArray array = jb.getJSONArray("data");	
					LogUtils.e(jb.toString());
					// An empty data array sets hasnodata and leaves list null, so callers treat it
					// like a failure and toast "没有相关数据".
					if (array.toString().equalsIgnoreCase("[]")) {
						hasnodata=true;
						errormes = "没有相关数据";
					} else {
						LmqTools.saveLocalNewsData(mcontext, jb.getString("data"));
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
	 * Maps each JSON object to a row of type 0 (a plain article) with string fields and the
	 * current app id. Returns null for an empty string, an empty array or any parse error such as
	 * a missing required key; str must not be null, since its length is read before the try.
	 */
	public ArrayList<HashMap<String, Object>> tranNewsData(String str) {
		ArrayList<HashMap<String, Object>> datas ;
		if (str.length() == 0)
			datas = null;
		else {
			try {
				JSONArray array = new JSONArray(str);
				if (array != null && array.length() > 0) {
					datas = new ArrayList<HashMap<String, Object>>();
					for (int i = 0; i < array.length(); i++) {
						HashMap<String, Object> data = new HashMap<String, Object>();
						JSONObject jb0 = array.getJSONObject(i);
						data.put("attr", jb0.getString("attr"));
						data.put("type",0);
						data.put("id", jb0.getString("id"));
						data.put("title", jb0.getString("title"));
						data.put("catid", jb0.getString("catid"));
						data.put("click", jb0.getString("click"));
						data.put("shorttitle", jb0.getString("shorttitle"));
						data.put("description", jb0.getString("description"));
						data.put("imageurl", jb0.getString("imageurl"));
						data.put("createdon", jb0.getString("createdon"));
						// shareurl is optional: a missing or empty value becomes "", so every row
						// carries the key.
						if (jb0.has("shareurl")) {
							if (jb0.getString("shareurl") != null && jb0.getString("shareurl").length() > 0) {
								data.put("shareurl", jb0.getString("shareurl"));
							} else {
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
					datas = null;
					return datas;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return datas;
	}

	/**
	 * Same row mapping as tranNewsData, for the study-article tab. The random draw needs pageSize
	 * above 1; otherwise its exception is caught and null is returned like any other parse
	 * failure.
	 */
	public ArrayList<HashMap<String, Object>> tranBKNewsData(String str) {
		ArrayList<HashMap<String, Object>> datas = null;
		if (str.length() == 0)
			return datas;
		else {
			try {
				Random d=new Random();
				int r1=d.nextInt(pageSize-1);
				JSONArray array = new JSONArray(str);
				if (array != null && array.length() > 0) {
					datas = new ArrayList<HashMap<String, Object>>();
					for (int i = 0; i < array.length(); i++) {
						HashMap<String, Object> data = new HashMap<String, Object>();
						JSONObject jb0 = array.getJSONObject(i);
						data.put("attr", jb0.getString("attr"));
						data.put("type",0);
						data.put("id", jb0.getString("id"));
						data.put("title", jb0.getString("title"));
						data.put("catid", jb0.getString("catid"));
						data.put("click", jb0.getString("click"));
						data.put("shorttitle", jb0.getString("shorttitle"));
						data.put("description", jb0.getString("description"));
						data.put("imageurl", jb0.getString("imageurl"));
						data.put("createdon", jb0.getString("createdon"));
						if (jb0.has("shareurl")) {
							if (jb0.getString("shareurl") != null && jb0.getString("shareurl").length() > 0) {
								data.put("shareurl", jb0.getString("shareurl"));
							} else {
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
					datas = null;
					return datas;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

	}

	public void refreshGridView() {
	}


	/*  拼接各种信息的 文章，报名， 准考证  成绩查询*/
	private void initListView() {
		// Rebinds the adapter and listeners on each call; load-more is offered only when
		// newssource holds more than 10 rows, so a short page such as 8 articles removes the
		// footer.
		if (lv3 != null) {
			lv3.setAdapter(sa);
			lv3.setCanRefresh(true);
			if (newssource != null && newssource.size()>10) {
				lv3.setCanLoadMore(true);
				lv3.setAutoLoadMore(true);
			} else {
				lv3.setCanLoadMore(false);
				lv3.setAutoLoadMore(false);
				lv3.removeFooterView();
			}
			lv3.setMoveToFirstItemAfterRefresh(true);
			lv3.setDoRefreshOnUIChanged(false);

			lv3.setOnRefreshListener(new LikeNeteasePull2RefreshListView.OnRefreshListener() {

				@Override
				public void onRefresh() {
					loadData(0);
				}
			});
			if (newssource != null && newssource.size()>10) {
				lv3.setOnLoadListener(new LikeNeteasePull2RefreshListView.OnLoadMoreListener() {

					@Override
					public void onLoadMore() {
						loadData(1);
					}
				});
			}

			lv3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					// The clicked id is mapped to a position in newssource_copy, which has no
					// placeholder; ids 0 and 4 are skipped as the ad and strategy slots.
					if(id==0|| id ==4){ // 广告位和策略位
					}else{
						// Example: id 2 gives index 1 and id 7 gives index 5. Only rows of type 0
						// open the article viewer, which receives the whole copy and the index.
						int index = 0;
						if(id<=4){
							index = (int) id-1;
						}else{
							if(id>shoppingrandomIndex){
								index = (int) id - 2;
							}else{
								index = (int) (id - 2);
							}
						}
						int type = Integer.valueOf(newssource_copy.get(index).get("type").toString());
						if(type==0){
							Intent i = new Intent(mcontext, AllNewsContent.class);
							i.putExtra("isshoucang", false);
							i.putExtra("source", newssource_copy);
							i.putExtra("index", index);
							startActivity(i);
						}
					}
				}
			});
		}
	}


	/**
	 * Builds a one-row source for the article viewer from an id alone; blank values fill every
	 * other key tranNewsData produces, and shareurl is set to LmqTools.BaseUrl.
	 */
	public ArrayList<HashMap<String, Object>> setAdNewsSource(String id) {
		ArrayList<HashMap<String, Object>> source = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("id", id);
		data.put("title", "");
		data.put("attr", "");
		data.put("catid", "");
		data.put("click", "");
		data.put("shorttitle", "");
		data.put("description", "");
		data.put("createdon", "");
		data.put("imageurl", "");
		data.put("shareurl", LmqTools.BaseUrl);
		data.put("appid", LmqTools.getCurrentAppid(mcontext));
		source.add(data);
		return source;
	}


	/**
	 * Precondition: dqBms must hold at least one entry, since get(0) runs before the try. Posts
	 * id, sfzh and sign = MD5(examid + idcard) as UTF-8 form fields, and returns the first info
	 * object as JSON text, or "" when nothing was found.
	 */
	public String searchBM(String name, String idcard) {
		String resultstr = "";
		String searchcode = "admissioninfo.ashx";// 备案信息的查询接口

		String url = LmqTools.BM_E21cnServerUrl + searchcode; //拼接报名查询的基本字符
		String sign = LmqTools.getMD5Str(dqBms.get(0).getExamid() + idcard);
		System.out.println(url);
		LogUtils.e(url);
		try {
			HttpPost httpPost = new HttpPost(url);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("id", dqBms.get(0).getExamid()));
			params.add(new BasicNameValuePair("sfzh", idcard));
			params.add(new BasicNameValuePair("sign", sign));
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			DefaultHttpClient httpclient = new DefaultHttpClient();
			HttpResponse response = httpclient.execute(httpPost);
			HttpEntity entity = response.getEntity();
			String str = EntityUtils.toString(entity);
			System.out.println(str);
			int status_code = response.getStatusLine().getStatusCode();
			if (status_code == 200) {
				// The body is a JSON array whose first object carries the status: "fail" copies
				// its "fail" text to errormes, "success" with rdcount 0 copies the first info's
				// failinfo, and any other status returns "" with errormes unchanged.
				JSONArray jarray = new JSONArray(str);
				JSONObject jb = jarray.getJSONObject(0);
				// 当前报名信息的状态（success/fail）
				if (jb.getString("status").equalsIgnoreCase("fail")) {
					errormes = jb.getString("fail");
				} else if (jb.getString("status").equalsIgnoreCase("success")) {
					int rdcount = jb.getInt("rdcount");
					if (rdcount == 0) {
						errormes = jb.getJSONArray("info").getJSONObject(0)
								.getString("failinfo");
					} else {
						resultstr = jb.getJSONArray("info").getJSONObject(0)
								.toString();
						return resultstr;
					}
				}
			}

		} catch (Exception e) {
			System.out.println("login error happened  ");
			errormes = "查询失败！";
			e.printStackTrace();
		}
		return resultstr;
	}


	/**
	 * 按所有子项计算ListView的完整高度
	 * @param listView
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取listview的adapter
		ListAdapter listAdapter = listView.getAdapter();
		// Measures every row with unspecified specs and adds one divider per gap. Example: 3 rows
		// of 100 px with 2 px dividers give 300 + 2 × 2 = 304 px.
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}

	/**
	 * 按所有子项计算ListView的高度，并按已加载页数减去偏移
	 * @param listView
	 */
	public void setListViewHeightBasedOnChildren2(ListView listView) {
		// 获取listview的adapter
		ListAdapter listAdapter = listView.getAdapter();
		// Same sum as the method above, minus 60 px for each loaded page past the first; for
		// example pageIndex 3 takes off 120 px.
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()
			// 返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1) - 60 * (pageIndex - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		listView.setLayoutParams(params);

	}

	// 设置广告ViewPager
	public void setViewPager_Ad() {

		// Without banner data four built-in pages are shown; otherwise there is one page per
		// banner entry.
		pageViews = new ArrayList<View>();

		LayoutInflater inflater = getActivity().getLayoutInflater();
		if (adsource == null || adsource.size() == 0) {
			pageViews.add(inflater.inflate(R.layout.softappviewpager_page1, null));
			pageViews.add(inflater.inflate(R.layout.softappviewpager_page2, null));
			pageViews.add(inflater.inflate(R.layout.softappviewpager_page3, null));
			pageViews.add(inflater.inflate(R.layout.softappviewpager_page4, null));
		} else {
			for (int i = 0; i < adsource.size(); i++) {
				pageViews.add(inflater.inflate(R.layout.softappviewpager_page1, null));
			}
		}

		// One dot per page is created; tapping a dot jumps to its page and sets addIndex, so
		// autoplay continues from there.
		imageViews = new ImageView[pageViews.size()];
		// 广告原点
		viewPoints = (ViewGroup) mView.findViewById(R.id.viewGroup);
		// 广告ViewPage
		viewPager = (ViewPager) mView.findViewById(R.id.guidePages);
		for (int i = 0; i < pageViews.size(); i++) {
			imageView = new ImageView(mcontext); // 实例化图片

			FrameLayout.LayoutParams param1 = new FrameLayout.LayoutParams(
					new ViewGroup.LayoutParams(10, 10));
			param1.gravity = Gravity.CENTER_VERTICAL;
			imageView.setLayoutParams(param1);


			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(-2, -2); // 设置每个组件的宽高都是-2,即“wrap_content”
			param.setMargins(5, 0, 0, 0); // 设置小圆点左边的间距

			final int index = i;
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(index);
					addIndex = index;
				}
			});

			// Binds each page: with banner data it downloads the image from BaseServer plus the
			// entry's path, decodes it into the page background on a 200 response, and opens
			// Ad_Web with the entry's trimmed url when that url is non-empty. Without data only
			// the first built-in page reacts to clicks.
			for (int m = 0; m < pageViews.size(); m++) {
				final int indexm = m;
				if (adsource != null && adsource.size() != 0) {
					String imageUrl = LmqTools.BaseServer + adsource.get(indexm).get("image").toString();
					pageViews.get(m).setTag(imageUrl);
					final ImageView imgv = (ImageView) pageViews.get(m).findViewById(
							R.id.adimg_id);
					AsyncHttpClientUtils.getInstance();
					AsyncHttpClientUtils.get(imageUrl, null,
							new AsyncHttpResponseHandler() {
								@Override
								public void onFailure(int arg0, Header[] arg1,
										byte[] arg2, Throwable arg3) {
								}

								@Override
								public void onSuccess(int arg0, Header[] arg1,
										byte[] arg2) {
									// Failures are ignored, so a page whose image cannot load
									// keeps its layout background.
									if (arg0 == 200) {
										new BitmapFactory();
										Bitmap bitmap = BitmapFactory
												.decodeByteArray(arg2, 0,
														arg2.length);
										BitmapDrawable bd = new BitmapDrawable(
												mcontext.getResources(), bitmap);
										imgv.setBackground(bd);
									}
								}
							});

					final String url = adsource.get(indexm).get("url")
							.toString().trim();
					if (url != null && url.length() > 0) {
						pageViews.get(m).setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent it = new Intent(mcontext, Ad_Web.class);
								it.putExtra("url", url);
								startActivity(it);
							}
						});
					}
				} else {
					pageViews.get(m).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (indexm == 0) {
								Intent it = new Intent(mcontext, Ad_Web.class);
								it.putExtra("url", "http://ad.example/w/QJSSZA");
								startActivity(it);
							}
						}
					});
				}
			}

			// The first dot starts selected; GuidePageChangeListener2 moves the selection when the
			// page changes.
			imageViews[i] = imageView;
			if (i == 0) {
				imageViews[i].setBackgroundResource(R.drawable.home_point1);
			} else {
				imageViews[i].setBackgroundResource(R.drawable.home_point2);
			}
			viewPoints.addView(imageViews[i], param);
		}
		// 为容器设置适配器
		viewPager.setAdapter(new GuidePageAdapter_Ad());

		// 页面改变时更新底部圆点
		viewPager.setOnPageChangeListener(new GuidePageChangeListener2());
		// Enables autoPlay; the timer itself is started only by autoPlay.
		canauto = true;
	}

	/**
	 * Serves the fixed pageViews list: each page view is its own key object, added to the pager
	 * when instantiated and removed on destroy; saveState returns null, so no pager state is kept.
	 */
	class GuidePageAdapter_Ad extends PagerAdapter {
		@Override
		public int getCount() { // 获得size
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(pageViews.get(arg1));
		}

		@Override
		public void finishUpdate(View arg0) {

		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(pageViews.get(arg1));
			return pageViews.get(arg1);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {

		}

	}

	/**
	 * Keeps the dot row in step with the pager; the scroll callbacks do nothing.
	 */
	class GuidePageChangeListener2 implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Each pass marks the selected dot and clears every other one, so after the loop only
			// the selected dot shows home_point1.
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[position].setBackgroundResource(R.drawable.home_point1);
				if (position != i) {
					imageViews[i].setBackgroundResource(R.drawable.home_point2);
				}
			}
		}
	}

	/**
	 * Schedules the banner advance after 5000 ms, then every 3000 ms. The timer thread only
	 * changes addIndex and sends message 0, and mhandler moves the pager on the main thread.
	 * Example with 4 pages: 0, 1, 2, 3, then back to 0. Each call creates a new Timer.
	 */
	public void autoPlay() {  // 自动滚动
		if (canauto) {
			timer = new Timer();
			task = new TimerTask() {
				@Override
				public void run() {
					if (viewPager != null) {
						addIndex = addIndex + 1;
						if (addIndex > pageViews.size() - 1) {
							addIndex = 0;
						}
						Message msg = new Message();
						msg.what = 0;
						mhandler.sendMessage(msg);
					}
				}
			};
			timer.schedule(task, 5000, 3000);
		}
	}

	/**
	 * 获取默认的区域的位置
	 * @param areas
	 * @param province
	 * @return
	 */
	public int getDefaultIndex_Location(ArrayList<HashMap<String, Object>> areas, String province) {
		// Returns the index of the first area whose name equals the province ignoring case; an
		// empty province or no match gives 0.
		if (province.length() == 0)
			return 0;
		else {
			for (int i = 0; i < areas.size(); i++) {
				if (areas.get(i).get("name").toString()
						.equalsIgnoreCase(province)) {
					return i;
				}
			}
			return 0;
		}
	}

	/**
	 * Drops the last character of the city and returns the first app whose name contains the rest;
	 * for example "成都市" matches any name containing "成都". An empty city or no match gives 0.
	 */
	public int getDefaultAppIdIndex_Location(ArrayList<HashMap<String, Object>> apps, String city) {
		if (city.length() == 0)
			return 0;
		else {
			for (int i = 0; i < apps.size(); i++) {
				if (apps.get(i).get("name").toString()
						.contains(city.substring(0,city.length()-1))) {
					return i;
				}
			}
			return 0;
		}
	}

	/**
	 * Asks whether to switch to the located area: "切换" saves it, rebinds push and reloads the
	 * feed, and "取消" does nothing. A null or empty area shows no dialog.
	 */
	public void showAction(final String area) {
		if (area == null || area.length() == 0)
			return;
		ArrayList<DialogItem> items = new ArrayList<DialogItem>();
		items.add(
				new DialogItem("您的位置与当前地区不符，您需要切换到" + area + "吗?", R.layout.custom_dialog_title)
		);
		items.add(new DialogItem("切换",R.layout.custom_dialog_normal2){
					@Override
					public void onClick() {
						LmqTools.setLastLoadCity(mcontext, area);
						LmqTools.asyncLoginJPush(mcontext);  //重新绑定
						asyncgetList();
					}
				}
		);
		items.add(new DialogItem("取消", R.layout.custom_dialog_normal2));
		LmqTools.createCustomDialog(mcontext, items, R.style.CustomDialogNew);
	}

	/**
	 * The task defined here fetches the next shopping page online or parses cached data offline;
	 * onPostExecute appends a non-empty page to shoppingdatalists and then builds the adapter or
	 * notifies the existing one.
	 */
	public void asyncgetSPList() { //异步加载商品
		new AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>>() {
			@Override
			protected void onPostExecute(
					ArrayList<HashMap<String, Object>> result) {
				if (pdialog != null) {
					pdialog.cancel();
					pdialog.dismiss();
					pdialog = null;
				}
				if (result != null && result.size() > 0) {
					shoppingdatalists.add(result);
					ssource = result;
					if(sa==null){
						addAdAndShopping();
						sa = new HomeNewsListAdapter_All(mcontext, adsource,shoppingdatalists,newssource, kssource, shoppingrandomIndex,Home_First_New3.this, zkzinfostr, dqBms,appsdata,nativeExpressADView);
						initListView();
					}else{
						addAdAndShopping();
						sa.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(mcontext, errormes, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected ArrayList<HashMap<String, Object>> doInBackground(
					Void... params) {
				ArrayList<HashMap<String, Object>> datasshoplist;
				if (LmqTools.hasNetWork(getActivity())) {
					datasshoplist = getSPTJList();
				} else {
					datasshoplist = tranShopList(LmqTools.getLocalNewsData(mcontext));  // 本地数据
					if (datasshoplist != null && datasshoplist.size() > 0) {
					} else {
						errormes = "没有数据";
						datasshoplist = null;
					}
				}
				return datasshoplist;
			}
		};
	}

	/**
	 * Requests page shoppinglistcount with two goods per page; this endpoint reports errors
	 * through error_code and error_message rather than ret and msg. Returns null on any failure
	 * with errormes set, and a non-empty page is cached before parsing.
	 */
	public ArrayList<HashMap<String, Object>> getSPTJList() {
		String url = LmqTools.BaseServerExamUrl+"goodstopv2?page=" + shoppinglistcount+ "&pagesize=2";
		LogUtils.e("测试2的URL" + url);
		try {
			HttpPost post = new HttpPost(url);
			DefaultHttpClient cilent = LmqTools.getHttpClient();
			HttpResponse responst = cilent.execute(post);
			HttpEntity entity = responst.getEntity();
			String str = EntityUtils.toString(entity);
			int status = responst.getStatusLine().getStatusCode();
			System.out.println(status + "   " + str);
			if (status == 200) {
				JSONObject jb = new JSONObject(str);
				JSONArray jb0 = new JSONArray();
				int error = jb.getInt("error_code");
				errormes = jb.getString("error_message");
				if (error == 0) {
					JSONArray jArray = jb.getJSONArray("data");
					if (jArray.toString().equalsIgnoreCase("[]")) {
						errormes = "没有相关数据";
						return null;
					} else {
						LmqTools.saveLocalShoppingData(mcontext, jb.getString("data"));
						return tranShopList(jArray.toString());
					}
				} else {
					return null;
				}
			} else {
				errormes = "服务器请求失败";
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			errormes = "数据处理异常";
			return null;
		}
	}

	/**
	 * Null for null, empty text or an empty array; on a parse error the entries read before it are
	 * returned, so a partial list is possible.
	 */
	public ArrayList<HashMap<String, Object>> tranShopList(String str) {
		if (str == null || str.length() == 0) {
			return null;
		}
		ArrayList<HashMap<String, Object>> childs = new ArrayList<HashMap<String, Object>>();
		try {
			JSONArray jArr = new JSONArray(str);
			if (jArr.length() > 0) {
				for (int i = 0; i < jArr.length(); i++) {
					HashMap<String, Object> app = new HashMap<String, Object>();
					JSONObject jObj = jArr.getJSONObject(i);
					app.put("id", jObj.getInt("id"));
					app.put("name", jObj.getString("name"));
					app.put("price", jObj.getString("price"));
					app.put("shopprice", jObj.getString("shopprice"));
					app.put("image", jObj.getString("image"));
					app.put("goodstype", jObj.getString("goodstype"));
					childs.add(app);
				}
			} else {
				return null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return childs;
	}

	/**
	 * Same pattern as asyncgetList without a spinner: network fetch or cached banners, after which
	 * adsource is replaced; a missing adapter is built, an existing one is only notified.
	 * Exceptions in onPostExecute are caught and logged.
	 */
	public void asyncgetAdList() { // 获取广告
		AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>> mytask = new AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>>() {
			@Override
			protected void onPostExecute(
					ArrayList<HashMap<String, Object>> result) {
				try {
					if (result != null && result.size() > 0) {
						adsource = result;
						if(sa==null){
							addAdAndShopping();
							sa = new HomeNewsListAdapter_All(mcontext, adsource,shoppingdatalists,newssource, kssource, shoppingrandomIndex,Home_First_New3.this, zkzinfostr, dqBms,appsdata,nativeExpressADView);
							initListView();
						}else{
							sa.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(mcontext, errormes,Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected ArrayList<HashMap<String, Object>> doInBackground(
					Void... params) {
				ArrayList<HashMap<String, Object>> adList = null;
				if (LmqTools.hasNetWork(getActivity())) {
					adList = getAdList();
				} else {
					String str = LmqTools.getLocalAdData(mcontext, 1);
					adList = tranAdList(str);
				}
				return adList;
			}
		};
		mytask.execute();
	}


	/**
	 * The banner endpoint uses ret and msg like the news endpoint; the raw data array is cached
	 * under slot 1, the slot that initLocaldata and the offline path read.
	 */
	public ArrayList<HashMap<String, Object>> getAdList() {
		String url = LmqTools.NewServerApi+"banners?page=index";
		LogUtils.e("测试2的URL" + url);
		try {
			HttpPost post = new HttpPost(url);
			DefaultHttpClient cilent = LmqTools.getHttpClient();
			HttpResponse responst = cilent.execute(post);
			HttpEntity entity = responst.getEntity();
			String str = EntityUtils.toString(entity);
			int status = responst.getStatusLine().getStatusCode();
			System.out.println(status + "   " + str);

			if (status == 200) {
				JSONObject jb = new JSONObject(str);
				JSONArray jb0 = new JSONArray();
				int error = jb.getInt("ret");
				errormes = jb.getString("msg");
				if (error == 0) {
					JSONArray jArray = jb.getJSONArray("data");
					if (jArray.toString().equalsIgnoreCase("[]")) {
						errormes = "没有相关数据";
						return null;
					} else {
						LmqTools.saveLocalAdData(mcontext, jb.getString("data"),1);
						return tranAdList(jArray.toString());
					}
				} else {
					return null;
				}
			} else {
				errormes = "服务器请求失败";
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			errormes = "数据处理异常";

			return null;
		}

	}

	/**
	 * Static, so it needs no fragment state. Empty input or an empty array gives null, and a parse
	 * error returns the entries read before it; str must not be null.
	 */
	public static ArrayList<HashMap<String, Object>> tranAdList(String str) {
		ArrayList<HashMap<String, Object>> childs;
		if (str.length() == 0)
			childs = null;
		else {
			childs = new ArrayList<HashMap<String, Object>>();
			try {
				JSONArray jArr = new JSONArray(str);
				if (jArr.length() > 0) {
					for (int i = 0; i < jArr.length(); i++) {
						HashMap<String, Object> app = new HashMap<String, Object>();
						JSONObject jObj = jArr.getJSONObject(i);
						app.put("id", jObj.getInt("id"));
						app.put("title", jObj.getString("title"));
						app.put("image", jObj.getString("image"));
						app.put("url", jObj.getString("url"));
						childs.add(app);
					}
				} else {
					childs = null;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return childs;
	}

	/**
	 * Runs on a plain thread and returns its result through _Handler: type 0 reloads page 1 and
	 * refreshes the ad and banners, and type 1 loads the next page. Any other type fetches nothing
	 * and sends no message.
	 */
	public void loadData(final int pType) { //下拉刷新(0)和加载更多(1)
		Thread _Thread = new Thread() {
			public void run() {
				ArrayList<HashMap<String, Object>> _List = null;
				switch (pType) {
				case 0: // 刷新
					pageIndex = 1;
					shoppinglistcount = 0;
					_List = getList();
					if (LmqTools.getSessionToken(getActivity()).length()!= 0 && LmqTools.getLoginCardId(getActivity()).length() != 0) {
						LogUtils.e("刷新了");
					}
					loadAd3();
					asyncgetAdList();
					break;
				case 1:
					// Example: pageIndex 2 becomes 3 for the request; a null result puts it back
					// to 2, so the next load-more asks for page 3 again.
					pageIndex = pageIndex + 1;
					_List = new ArrayList<HashMap<String, Object>>();
					_List = getList();
					if (_List == null) {
						pageIndex = pageIndex - 1;
					}
					break;
				}
				if (pType == 0) {
					Message _Msg = _Handler.obtainMessage(
							REFRESH_DATA_FINISH, _List);
					_Handler.sendMessage(_Msg);
				} else if (pType == 1) {
					Message _Msg = _Handler.obtainMessage(
							LOAD_DATA_FINISH, _List);
					_Handler.sendMessage(_Msg);
				}
			}
		};
		_Thread.start();
	}

	/**
	 * Message codes shared by _Handler and _HandlerBK; the loaders send only 11 and 10, and in
	 * _Handler codes 12 and 13 carry registration lists.
	 */
	private static final int REFRESH_DATA_FINISH = 11;
	private static final int LOAD_DATA_FINISH = 10;
	private static final int REFRESH_DATA_FINISS = 12;
	private static final int REFRESH_DATA_FINISF = 13;
	/**
	 * Created on the fragment's thread, so results posted from loadData are applied on the main
	 * thread; every branch ends the list's refresh or load-more state whenever lv3 exists, even
	 * when nothing changed.
	 */
	final Handler _Handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Refresh refills newssource in place, resets and reinserts the placeholder, builds a
			// new adapter and reloads the native ad; nothing is applied while sa is null.
			case REFRESH_DATA_FINISH:
				ArrayList<HashMap<String, Object>> _ListTemp;
				if (sa != null) {
					_ListTemp = (ArrayList<HashMap<String, Object>>) msg.obj;
					if (_ListTemp != null && _ListTemp.size() > 0) {
						newssource.clear();
						newssource.addAll(_ListTemp);
						newssource_copy.clear();
						newssource_copy.addAll(newssource);
						hasad = false;
						hasshopping= false;
						addAdAndShopping();
						sa = new HomeNewsListAdapter_All(mcontext, adsource, shoppingdatalists,newssource, kssource, shoppingrandomIndex,Home_First_New3.this , zkzinfostr, dqBms,appsdata,nativeExpressADView);
						initListView();
						loadAD2();
					} else {
						Toast.makeText(mcontext, errormes,Toast.LENGTH_SHORT).show();
					}
				}
				if (lv3 != null) {
					lv3.onRefreshComplete();
				}
				break;
			// Load-more appends the page to both newssource and its copy; the placeholder stays
			// only in newssource, and the adapter is only notified.
			case LOAD_DATA_FINISH:
				if (sa != null) {
					_ListTemp = (ArrayList<HashMap<String, Object>>) msg.obj;
					if (_ListTemp != null && _ListTemp.size() > 0) {
						newssource.addAll(_ListTemp);
						newssource_copy.addAll(_ListTemp);
						sa.notifyDataSetChanged();
					} else {
						Toast.makeText(mcontext, errormes,Toast.LENGTH_SHORT).show();
					}
				}
				isBScrollDone = true;
				if (lv3 != null) {
					lv3.onLoadMoreComplete();
				}
				break;
			// Code 12 replaces dqBms and code 13 replaces allBmList in place, then the list view
			// is rebound; an empty payload shows a generic failure toast.
			case REFRESH_DATA_FINISS:
				if (sa != null) { // 报名数据返回来这里处理
					List<ResponseBMinfoListDatesBean.InfoBean> _dateBeanTemp;
					_dateBeanTemp = (List<ResponseBMinfoListDatesBean.InfoBean>) msg.obj;
					if (_dateBeanTemp != null && _dateBeanTemp.size() > 0) {
						dqBms.clear();
						dqBms.addAll(_dateBeanTemp);
						sa.notifyDataSetChanged();
					} else {
						Toast.makeText(mcontext, "获取数据失败", Toast.LENGTH_SHORT).show();
					}
					initListView();
				}
				if (lv3 != null) {
					lv3.onRefreshComplete();
				}
				break;
			case REFRESH_DATA_FINISF:
				if (sa != null) { // 报名数据返回来这里处理
					List<ResponseAllBmlIstDateBean.InfoBean> _dateBeanTemp;
					_dateBeanTemp = (List<ResponseAllBmlIstDateBean.InfoBean>) msg.obj;
					if (_dateBeanTemp != null && _dateBeanTemp.size() > 0) {
						allBmList.clear();
						allBmList.addAll(_dateBeanTemp);
						sa.notifyDataSetChanged();
					} else {
						Toast.makeText(mcontext, "获取数据失败", Toast.LENGTH_SHORT).show();
					}
					initListView();
				}
				if (lv3 != null) {
					lv3.onRefreshComplete();
				}
				break;
			}
		}
	};


	/**
	 * Shows the saved city on the city button, falling back to a built-in default, with one
	 * trailing 省 or 市 removed and the text cut to 4 characters. Example: "黑龙江省" shows "黑龙江";
	 * "内蒙古自治区" shows "内蒙古自".
	 */
	public void setLeftTitle() {
		try {
			String provincestr = LmqTools.getLastLoadCity(mcontext);
			if (provincestr.length() == 0) {
				provincestr = "成都市";
			}
			selecteApp = (Button) mView.findViewById(R.id.selectapp);
			if(provincestr.endsWith("省")||provincestr.endsWith("市")){
				provincestr=provincestr.substring(0,provincestr.length()-1);
			}
			if(provincestr.length()>4){
				provincestr=provincestr.substring(0,4);
			}
			selecteApp.setText(provincestr);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Opens the admission-ticket search with the current zkzinfostr and the first registration
	 * entry's exam id and name; dqBms must not be empty.
	 */
	public void goZKZ(){  // 前往准考证查询页面
		Intent it = new Intent(mcontext, SearchResult_ZhunKaoZheng_BM.class);
		it.putExtra("result", zkzinfostr);
		it.putExtra("TypeId", SearchChengJi.SEARCHTAG_ZHUNKAOZHENG);
		it.putExtra("examid", dqBms.get(0).getExamid());
		it.putExtra("title", "准考证");
		it.putExtra("appid", "YOUR_APP_ID");
		it.putExtra("ksname", dqBms.get(0).getExamname());
		mcontext.startActivity(it);
	}


	/**
	 * Compares the installed version with the server's version text: any difference opens the
	 * update dialog, while equal versions or no connection call init() again. Downloads go to
	 * external storage when present, otherwise to the app's files folder.
	 */
	private void initUpdate() { // 检测版本更新
		oldnum = ToolUtils.getVersion(getActivity());
		LogUtils.d("当前应用的版本号:" + oldnum);
		if (ToolUtils.hasSdcard()) {
			sd = Environment.getExternalStorageDirectory().getAbsolutePath();
		} else {
			sd = mcontext.getFilesDir().getAbsolutePath();
		}

		if (!ToolUtils.isInternet(getActivity())) {
			init();
		} else {
			String url=LmqTools.BaseUrlMall+"ksb/download/kszj/android.json";
			OkHttpUtils.get().url(url).build().execute(new HttpStringCallback<VersionResponse>() {
				@Override
				protected void onSuccess(VersionResponse o, List<VersionResponse> tlist) {
					versionurl = o.getUrl();
					versionnum = o.getVer();
					newnum = versionnum;
					LogUtils.d("服务器的版本号：" + newnum);
					// Plain string inequality, so "2.0" against "2.0.0" also counts as different.
					if (!oldnum.equals(newnum) && ToolUtils.isInternet(mcontext)) {  // 版本不同则提示更新
						upDate();
					} else {
						init();
					}
				}
				@Override
				protected void onFiled(String err) {

				}
			});
		}
	}

	/**
	 * Example: server version "3.1" downloads to <sd>/kwt3.1.apk. Accepting shows a horizontal
	 * progress dialog that cannot be cancelled, and on completion the package installer is opened
	 * with the file; cancelling re-runs init().
	 */
	private void upDate() {
		final String name = DOWNLOAD_NAME + newnum + ".apk";
		LogUtils.d(versionurl);
		new AlertDialog.Builder(getActivity()).setTitle("版本更新").setMessage("更新内容").setPositiveButton("更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				d = new ProgressDialog(getActivity());
				d.setTitle("正在下载");
				d.setCancelable(false);
				d.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				d.show();
				OkHttpUtils.get().url(versionurl).build().execute(new FileCallBack(sd, name) {
					@Override
					public void onError(Call call, Exception e, int id) {
						Toast.makeText(getActivity(), "下载失败", Toast.LENGTH_SHORT).show();
						LogUtils.d(e.getMessage());
					}

					@Override
					public void inProgress(float progress, long total, int id) {
						super.inProgress(progress, total, id);
						// Progress arrives as a fraction, so 0.37 is shown as 37 on the 0 to 100
						// bar.
						d.setProgress((int) (100 * progress));
						LogUtils.d("" + (int) (progress * 100));
					}

					@Override
					public void onResponse(File response, int id) {
						LogUtils.d("文件路径:" + response.getAbsolutePath());
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.addCategory(Intent.CATEGORY_DEFAULT);
						intent.setDataAndType(Uri.fromFile(response),
								"application/vnd.android.package-archive");
						startActivityForResult(intent, 0);
					}
				});
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				init();
			}
		}).show();
	}


/**
 * Shows an empty-message spinner and loads page bkpageIndex in the background; a non-empty result
 * is stored, the first success builds bksa and its list view, and later ones only notify it.
 */
public void asyncgetBKList() { //异步加载备考列表
	showProDialog("");
	AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>> mytask = new AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>>() {
		@Override
		protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
			if (pdialog != null) {
				pdialog.cancel();
				pdialog.dismiss();
			}
			if (result != null && result.size() > 0) {
				bksource = result;
				if (bksa == null) {
					bksa = new HomeNewsListAdapter(mcontext, bksource);
					initBKListView();
				} else {
					bksa.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(mcontext, errormes, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected ArrayList<HashMap<String, Object>> doInBackground(Void... params) {
				return getBKList();

		}
	};
	mytask.execute();
}

	/**
	 * Same request shape as getList but for channel 18, with no area, a 10000 ms timeout and no
	 * local cache; returns null on any failure with errormes set.
	 */
	public ArrayList<HashMap<String, Object>> getBKList() {
		ArrayList<HashMap<String, Object>> list = null;

		try {
			String ids = LmqTools.getHuanZhuIds(mcontext);
			String url = LmqTools.NewServerApi+"news?typeid="+ids+"&page=" +bkpageIndex + "&pageSize="+pageSize+"&channel=18";//拼接url
			LogUtils.e("测试2的URL" + url);
			System.out.println(url);
			HttpGet httpGet = new HttpGet(url);
			DefaultHttpClient httpclient = LmqTools.getHttpClient();
			httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			//获取响应消息
			HttpResponse response = httpclient.execute(httpGet);
			//获取响应中的实体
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
						hasnodata = true;
						errormes = "没有相关数据";
					} else {
						list = tranBKNewsData(array.toString());
					}
				}
			}
		} catch (Exception e) {
			System.out.println("getgotobklist error happened  ");
			e.printStackTrace();
			errormes = "获取数据失败！！";
		}
		return list;
	}


	/**
	 * Same setup as initListView; here the clicked id is used directly as the index into bksource,
	 * since this tab has no inserted rows.
	 */
	private void initBKListView() {
		if (lv_bk != null) {
			lv_bk.setAdapter(bksa);
			lv_bk.setCanRefresh(true);
			if (bksource != null && bksource.size() > 10) {
				lv_bk.setCanLoadMore(true);
				lv_bk.setAutoLoadMore(true);
			} else {
				lv_bk.setCanLoadMore(false);
				lv_bk.setAutoLoadMore(false);
				lv_bk.removeFooterView();
			}
			lv_bk.setMoveToFirstItemAfterRefresh(true);
			lv_bk.setDoRefreshOnUIChanged(false);
			lv_bk.setOnRefreshListener(new LikeNeteasePull2RefreshListView.OnRefreshListener() {
				@Override
				public void onRefresh() {
					loadBKData(0);
				}
			});
			if (bksource != null && bksource.size() > 10) {
				lv_bk.setOnLoadListener(new LikeNeteasePull2RefreshListView.OnLoadMoreListener() {
					@Override
					public void onLoadMore() {
						loadBKData(1);
					}
				});
			}
			lv_bk.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					int type = Integer.valueOf(bksource.get((int) id).get("type").toString());
					if (type == 0) {
						Intent i = new Intent(mcontext, AllNewsContent.class);
						i.putExtra("isshoucang", false);
						i.putExtra("source", bksource);
						i.putExtra("index", (int) id);
						startActivity(i);
					}
				}
			});
		}
	}

	/**
	 * Mirror of loadData for the study tab, using bkpageIndex and _HandlerBK; a failed load-more
	 * steps the page back.
	 */
	public void loadBKData(final int pType) { //下拉刷新(0)和加载更多(1)
		Thread _Thread = new Thread() {
			public void run() {
				ArrayList<HashMap<String, Object>> _List = null;
				switch (pType) {
					case 0:
						bkpageIndex = 1;
						_List = getBKList();
						break;
					case 1:
						bkpageIndex = bkpageIndex + 1;
						_List = new ArrayList<HashMap<String, Object>>();
						_List = getBKList();
						if (_List == null) {
							bkpageIndex = bkpageIndex - 1;
						}
						break;
				}
				if (pType == 0) {
					Message _Msg = _HandlerBK.obtainMessage(
							REFRESH_DATA_FINISH, _List);
					_HandlerBK.sendMessage(_Msg);
				} else if (pType == 1) {
					Message _Msg = _HandlerBK.obtainMessage(
							LOAD_DATA_FINISH, _List);
					_HandlerBK.sendMessage(_Msg);
				}
			}
		};
		_Thread.start();
	}

	/**
	 * Applies study-tab results on the main thread: code 11 replaces bksource in place, 10 and 12
	 * append, and 13 replaces. Nothing changes while bksa is null, but the list's refresh state is
	 * ended whenever lv_bk exists.
	 */
	final Handler _HandlerBK = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case REFRESH_DATA_FINISH:
					ArrayList<HashMap<String, Object>> _ListTemp;
					if (bksa != null) {
						_ListTemp = (ArrayList<HashMap<String, Object>>) msg.obj;
						if (_ListTemp != null && _ListTemp.size() > 0) {
							bksource.clear();
							bksource.addAll(_ListTemp);
							bksa.notifyDataSetChanged();
						} else {
							Toast.makeText(mcontext, errormes, Toast.LENGTH_SHORT).show();
						}
						initBKListView();
					}
					if (lv_bk != null) {
						lv_bk.onRefreshComplete();
					}
					break;
				case LOAD_DATA_FINISH:
					if (bksa != null) {
						_ListTemp = (ArrayList<HashMap<String, Object>>) msg.obj;
						if (_ListTemp != null && _ListTemp.size() > 0) {
							bksource.addAll(_ListTemp);
							bksa.notifyDataSetChanged();
						} else {
							Toast.makeText(mcontext, errormes,
									Toast.LENGTH_SHORT).show();
						}
					}
					isBScrollDone = true;
					if (lv_bk != null) {
						lv_bk.onLoadMoreComplete();
					}
					break;
				case REFRESH_DATA_FINISS:
					if (bksa != null) {
						_ListTemp = (ArrayList<HashMap<String, Object>>) msg.obj;
						if (_ListTemp != null && _ListTemp.size() > 0) {
							bksource.addAll(_ListTemp);
							bksa.notifyDataSetChanged();
						} else {
							Toast.makeText(mcontext, "获取数据失败", Toast.LENGTH_SHORT)
									.show();
						}
						initBKListView();
					}
					if (lv_bk != null) {
						lv_bk.onRefreshComplete();
					}
					break;
				case REFRESH_DATA_FINISF:
					if (bksa != null) {
						_ListTemp = (ArrayList<HashMap<String, Object>>) msg.obj;
						if (_ListTemp != null && _ListTemp.size() > 0) {
							bksource.clear();
							bksource.addAll(_ListTemp);
							bksa.notifyDataSetChanged();
						} else {
							Toast.makeText(mcontext, "获取数据失败", Toast.LENGTH_SHORT)
									.show();
						}
						initBKListView();
					}
					if (lv_bk != null) {
						lv_bk.onRefreshComplete();
					}
					break;
			}
		}
	};

	/**
	 * Four shortcut entries for the adapter, in display order: registration, admission ticket,
	 * scores and study; count is a string flag and icon a drawable id.
	 */
	public void setAppsdata(){  //  设置4个显示按钮
		appsdata = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("name", "报名");
		data.put("count", "0");
		data.put("icon", R.drawable.newhome_bm);
		appsdata.add(data);

		HashMap<String, Object> data1 = new HashMap<String, Object>();
		data1.put("name", "准考证");
		data1.put("count", "1");
		data1.put("icon", R.drawable.newhome_zkz);
		appsdata.add(data1);
		HashMap<String, Object> data2 = new HashMap<String, Object>();
		data2.put("name", "成绩");
		data2.put("count", "1");
		data2.put("icon", R.drawable.newhome_cj);
		appsdata.add(data2);
		HashMap<String, Object> data5 = new HashMap<String, Object>();
		data5.put("name", "备考");
		data5.put("count", "0");
		data5.put("icon", R.drawable.newhome_bk);
		appsdata.add(data5);
	}

	/**
	 * Requests one page of content ads for channel 105 with manual display; a non-empty result is
	 * kept in contentAdDataList and its video ads are preloaded.
	 */
	public void loadAD(){
		String posId="YOUR_GDT_POS_ID";
		contentAD = new ContentAD(mcontext,"YOUR_GDT_APP_ID", posId, new ContentAD.ContentADListener() {
			@Override
public void onContentADLoaded(List<ContentAdData> list) { //广告条数
				LogUtils.e("腾讯广告加载成功："+list.size());
			if (null != list && list.size() > 0) {
					contentAdDataList = list;
					preLoadVideo(); //预加载视频
				} else {
					Log.i(TAG, "NOADReturn");
				}
			}

			@Override
			public void onNoContentAD(int i) {
				Log.i(TAG, "ONNoAD:" + i);
			}

			@Override
			public void onContentADStatusChanged(ContentAdData contentAdData) {
				if (contentAdData.getType() == ContentAdType.AD) {
					NativeMediaADData data = (NativeMediaADData) contentAdData;
				}
			}

			@Override
			public void onContentADError(ContentAdData contentAdData, int i) {
				Log.i(TAG, "onContentADError:" + i);
			}

			@Override
			public void onADVideoLoaded(ContentAdData contentAdData) {
				// 广告的视频素材加载完成
				if (contentAdData.getType() == ContentAdType.AD) { // 广告
					NativeMediaADData adData = (NativeMediaADData) contentAdData;
					Log.i(TAG, adData.getTitle() + " ---> " + "视频素材加载完成");
				}
			}
		});
		int pageNumber=1;  // 广告的数量
		int channel=105;   //广告返回页面
		boolean isManualOperation=true; //是否需要手动展示
		contentAD.loadAD(pageNumber,channel,isManualOperation);
	}

	public void showAD(){
	}


	/**
	 * 预加载视频
	 */
	private void preLoadVideo() {
		// Only entries of ad type that carry video are preloaded; other content entries are
		// skipped.
		if (null == contentAdDataList || contentAdDataList.isEmpty()) {
			return;
		}
		for (int i = 0; i < contentAdDataList.size(); i++) {
			ContentAdData ad = contentAdDataList.get(i);
			if (ad.getType() == ContentAdType.AD) {
				NativeMediaADData mediaADData = (NativeMediaADData) ad;
				if (mediaADData.isVideoAD()) {
					mediaADData.preLoadVideo();
				}
			}
		}
	}

	/**
	 * Creates a fresh native express ad manager and requests one ad at once; called after each
	 * feed rebuild.
	 */
	private void loadAD2(){
		initNativeVideoAD();
		loadAd3();
	}

	/**
	 * Loads one ad through the current manager; before initNativeVideoAD has run there is no
	 * manager and nothing happens, and load errors are caught and logged.
	 */
	private void loadAd3(){ // 加载广告
		if (mADManager != null) {
			try {
				mADManager.loadAD(1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void initNativeVideoAD(){// 初始化广告
		NativeExpressAD.NativeExpressADListener ls=new NativeExpressAD.NativeExpressADListener() {

			@Override
			public void onNoAD(AdError adError) {
				Log.i(TAG,
						String.format("onNoAD, error code: %d, error msg: %s",
								adError.getErrorCode(), adError.getErrorMsg()));
			}

			@Override
			public void onADLoaded(List<NativeExpressADView> adList) {
				Log.i(TAG, "onADLoaded: " + adList.size());
				// Only the first returned view is kept; the previous view is destroyed first, and
				// the new one is handed to the adapter, which must exist at this point.
				if (adList!=null&&adList.size()>0) {
					if (nativeExpressADView != null) {
						nativeExpressADView.destroy();
					}
					nativeExpressADView = adList.get(0);
					sa.refreshAdData(nativeExpressADView);
				}
			}

			@Override
			public void onRenderFail(NativeExpressADView adView) {
				Log.i(TAG, "onRenderFail: " + adView.toString());
			}

			@Override
			public void onRenderSuccess(NativeExpressADView adView) {
			}

			@Override
			public void onADExposure(NativeExpressADView adView) {
				Log.i(TAG, "onADExposure: " + adView.toString());
			}

			@Override
			public void onADClicked(NativeExpressADView adView) {
				Log.i(TAG, "onADClicked: " + adView.toString());
			}

			// Closing the ad clears it from the adapter; the view itself is not destroyed here.
			@Override
			public void onADClosed(NativeExpressADView adView) {
				Log.i(TAG, "onADClosed: " + adView.toString());
				if (sa!=null){
					sa.refreshAdData(null);
				}
			}

			@Override
			public void onADLeftApplication(NativeExpressADView adView) {
				Log.i(TAG, "onADLeftApplication: " + adView.toString());
			}


			@Override
			public void onADOpenOverlay(NativeExpressADView adView) {
				Log.i(TAG, "onADOpenOverlay: " + adView.toString());
			}

			@Override
			public void onADCloseOverlay(NativeExpressADView adView) {
				Log.i(TAG, "onADCloseOverlay");
			}
		};
		String posId="YOUR_GDT_POS_ID";
		// Full width with automatic height.
		ADSize adSize=new ADSize(ADSize.FULL_WIDTH,ADSize.AUTO_HEIGHT);     //自适应
		mADManager = new NativeExpressAD(mcontext, adSize, "YOUR_GDT_APP_ID", posId,ls);
	}



	/*	******************************************** 扫描开始 ********************************************  */
	private boolean isBaseHost(String url) {
		String host = Uri.parse(url).getHost();
		String base = LmqTools.Base;
		String baseHost = Uri.parse(base.contains("://") ? base : "http://" + base).getHost();
		return host != null && host.equalsIgnoreCase(baseHost);
	}

	/**
	 * Opens the scanner; the text comes back in the qrcodescanresult extra and is handled in
	 * onActivityResult under RequestCode_Scan.
	 */
	public void scanQrcode() {
		Intent intent = new Intent(mcontext,CaptureActivity.class);
		startActivityForResult(intent, RequestCode_Scan);
	}

	/*	******************************************** 扫描结束 ********************************************  */


	/*  ********************************************  定位信息类******************************************** */
	/**
	 * 定位的回调函数
	 */
	public class MyLocationListener implements BDLocationListener {
		/**
		 * Closes the locating spinner, then on a non-null fix stops the client, so each start
		 * yields one result; province, city, address and the fix go into the static fields, and
		 * the city is saved.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (pdialog != null) {
				pdialog.cancel();
				pdialog.dismiss();
				pdialog = null;
			}

			if (location != null) {
				mLocationClient.stop();

				location_currentProvince = location.getProvince();
				location_currentCity = location.getCity();
				LmqTools.saveLocationCity(mcontext,location_currentCity);
				userlocation_address = location.getAddrStr(); // 用户当前定位的精确地址
				userlocation=location;
				// When the fix has no province, the city is used as the province.
				String provincestr = location.getProvince();
				if (provincestr ==null || provincestr.equalsIgnoreCase("")) {
					location_currentProvince = location_currentCity;
					location.getCity();
				}

				// First-run path: with no saved city the located city is saved and the feed
				// reloads; when the saved city differs from the fix, the switch prompt appears, at
				// most once per fragment.
				if(!hasDingWei){
					if (LmqTools.getLastLoadCity(mcontext).length() == 0) {
                        LmqTools.setLastLoadCity(mcontext,location_currentCity);
                        asyncgetList();
                    } else if (LmqTools.isLocationChange(mcontext,location_currentCity)) {
						if (!isshowCity) {
                            isshowCity = true;
                            showAction(location_currentCity);
                        }
					} else {
						if (!hasloaddata) {

						}
					}
				}else{
					// Silent relocation only prompts, and at most once, when the fix's city
					// differs from the saved one.
					if (LmqTools.isLocationChange(mcontext,location_currentCity)) { // 定位变化了 则提示
						if (!isshowCity) {
                            isshowCity = true;
                            showAction(location_currentCity);
                        }
					}
				}
			}
		}
	}

	/*	******************************************** 定位信息类结束 ********************************************  */

	public class OrderListReceiver extends BroadcastReceiver {
		/**
		 * Handles frametype broadcasts: 8 reloads the current feed page, 11 rebinds push when a
		 * registration id exists, and 3 only logs; a missing extra reads as 0 and is ignored.
		 * Exceptions thrown inside are caught and logged.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			try{
				int datatype = intent.getIntExtra("frametype", 0);
				System.out.println("订阅frametype:" + datatype);
				switch (datatype) {
					case 3://失效
						System.out.println("session异常");
						break;
					case 8:
						refreshData();
						break;
					case 11: //切换城市
						String regId = LmqTools.getJPUshTSId(mcontext);
						if(regId.length()>0){
                            LmqTools.asyncLoginJPush(mcontext); //重新绑定推送
                        }
						break;
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}
}
