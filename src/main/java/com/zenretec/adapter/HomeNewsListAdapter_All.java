/*
 * Binds a home-screen list. Row 0 is a header with an ad carousel, a shortcut tile grid and, when
 * the registration data calls for it, an exam-registration status card. Each later row shows one
 * newsdata entry as a news item, a headline card, a goods grid or a native express ad, chosen by
 * that entry's type and attr keys. getView reuses one inflated layout for every row and toggles
 * every section's visibility. For the status card, getShowBmState decides visibility and sets the
 * shared isKsOrbM flag, which setBmState then reads, and getShztLeft writes the texts that the
 * card's click handler dispatches on. Carousel auto-advance runs on a Timer posting to a Handler,
 * and taps end in activity launches, often gated by login or ID-card checks.
 */
package com.zenretec.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.baidu.mobstat.StatService;
import com.bumptech.glide.Glide;
import com.zenretec.bm.newbm.NewBM_Web;
import com.zenretec.bm.newbm.NewBM_ZhunKaoZhengInfo_List;
import com.zenretec.dingzhi.MessageList_Delete;
import com.zenretec.home.Ad_Web;
import com.zenretec.home.NewHome_Beikao;
import com.zenretec.home.Url_Web;
import com.zenretec.home.WangKe_Web;
import com.zenretec.ksb.Login;
import com.zenretec.ksb.R;
import com.zenretec.ksb.Regist_Buchong_Idcard;
import com.zenretec.ksb.Regist_New;
import com.zenretec.ksb.SearchChengJi;
import com.zenretec.ksb.shopping.Shopping_List_ItemInfo;
import com.zenretec.member.Member_FindPwd;
import com.zenretec.member.Member_Search;
import com.zenretec.member.Member_Search_FromeHome;
import com.zenretec.news.AllNewsContent;
import com.zenretec.newwys.bm.activity.MyBmNowadayChildActivity;
import com.zenretec.newwys.bm.entity.ResponseBMinfoListDatesBean;
import com.zenretec.newwys.util.LogUtils;
import com.zenretec.newwys.util.MyDateUtil;
import com.zenretec.newwys.verupdate.ToolUtils;
import com.zenretec.search.SearchKS_ZKZ;
import com.zenretec.search.SearchResult_ZhunKaoZheng_BM;
import com.zenretec.search.SearchResult_ZhunKaoZheng_SCPTA_String;
import com.zenretec.search.ZKZList;
import com.zenretec.tool.LmqTools;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeMediaADData;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpVersion;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HomeNewsListAdapter_All extends BaseAdapter {
	/**
	 * Status texts that match the literals written by getShztLeft and compared by the status
	 * card's click handler, so changing one label means changing it in all of those places.
	 */
	private static final String ALLSHZ = "审核中";
	private static final String BMWC = "报名完成";
	private static final String CXBM = "重新报名";
	private static final String DDJF = "等待缴费";
	private static final String DSH = "待审核";
	private static final String QDD = "请等待";
	private static final String QJF = "去缴费>>";
	private static final String SCZP = "上传照片>>";
	private static final String YQTS = "友情提示>>";
	private static final String ZGSHZ = "资格审核中";
	private static final String ZGWTG = "资格审核未通过";
	private static final String ZKZ = "准考证";
	private static final String ZPSHSB = "照片审核未通过";
	private static final String ZPSHZ = "照片审核中";

	private LayoutInflater mInflater;                       //加载布局
	
	private Context mcontext;                       //上下文
    /**
     * Carousel entries; each map supplies an image path appended to the server base and a url
     * routed through adClick when tapped.
     */
    private ArrayList<HashMap<String, Object>> adsource;	//初始化数据
    /**
     * Groups of goods, each group filling one goods grid; a type 1 news entry picks a group
     * through its index key.
     */
    private ArrayList<ArrayList<HashMap<String, Object>>> shoppingdata;	//初始化数据
    /**
     * Drives both the row count and each row's layout: row n (n ≥ 1) shows entry n-1.
     */
    private ArrayList<HashMap<String, Object>> newsdata;	//初始化数据
    private ArrayList<HashMap<String, Object>> ksrcdata;	//初始化数据
    /**
     * Only element 0 and its first entryinfo are ever read, by getShowBmState, setBmState and
     * getShztLeft.
     */
    private List<ResponseBMinfoListDatesBean.InfoBean> bmStateData;	//初始化数据
    private int shoppingradomIndex=4;
    
    /**
     * Pages of the carousel, rebuilt by setViewPager_Ad and read at call time by
     * GuidePageAdapter_Ad and by the auto-advance timer task.
     */
    private ArrayList<View> pageViews;			    //所有的子布局,adapter2
    private NewHomeAppListAdapter appssa;
    private Fragment fr;
	/**
	 * Derived from whether a session token is stored; refreshed by refreshStatus.
	 */
	private boolean isshowrc=true;	//判断是否显示推荐
	private boolean isBmState=true;
	/**
	 * When non-empty, replaces the status card's action text with the admission-ticket entry and
	 * is passed as the result to that screen.
	 */
	private String zkzinfostr;
	private ArrayList<HashMap<String, Object>> appsdata;
	private boolean hassetno=false;
	private boolean hassetfac=false;
	private String TAG="TXAD";
	/**
	 * Shared between calls: getShowBmState resets and may set it, setBmState may force it true and
	 * then reads it to choose exam dates over enrollment dates.
	 */
	private boolean isKsOrbM=false;
	private boolean canauto=false;
	/**
	 * One ad view shared by every type 99 row; it is moved between row containers, so only one row
	 * can display it at a time.
	 */
	private NativeExpressADView mNativeExpressADView;
	private NativeMediaADData contentAdData;
	private ImageView[] imageViews;
	Button mPreSelectedBt;
	/*
	 * 构造方法
	 */

	public HomeNewsListAdapter_All(Context cxt,
								   ArrayList<HashMap<String, Object>> addata,
								   ArrayList<ArrayList<HashMap<String, Object>>> shoppingdata,
								   ArrayList<HashMap<String, Object>> newsdata,
								   ArrayList<HashMap<String, Object>> ksrcdata,
								   int shoppingradomIndex,
								   Fragment fr,
								   String zkzinfostr,
								   List<ResponseBMinfoListDatesBean.InfoBean> bmStateData,
								   ArrayList<HashMap<String, Object>> appsdata,
								   NativeExpressADView nativeExpressADView) {
		
		super();
		mInflater = LayoutInflater.from(cxt);
		this.adsource = addata;
		this.shoppingdata = shoppingdata;
		this.newsdata = newsdata;
		this.ksrcdata = ksrcdata;
		this.bmStateData = bmStateData;
		this.zkzinfostr = zkzinfostr;
	     this.appsdata = appsdata;
	     this.mNativeExpressADView = nativeExpressADView;
		this.mcontext=cxt;
		this.fr=fr;
		if(bmStateData == null) {
			ArrayList<ResponseBMinfoListDatesBean.InfoBean> ll = new ArrayList<>();
		}
		// Null lists are replaced by empty ones so getCount and the size checks in getView do not
		// meet null; a null appsdata gets the six default tiles from setAppsdata.
		if(this.adsource==null)
			this.adsource=new ArrayList<HashMap<String, Object>>();
		if(this.shoppingdata==null)
			this.shoppingdata=new ArrayList<ArrayList<HashMap<String, Object>>>();
		if(this.newsdata==null)
			this.newsdata=new ArrayList<HashMap<String, Object>>();
		if(this.ksrcdata==null)
			this.ksrcdata=new ArrayList<HashMap<String, Object>>();
		if(this.appsdata==null)	setAppsdata();
		this.shoppingradomIndex=shoppingradomIndex;
		// isshowrc reflects the session token at construction only; refreshStatus must be called
		// again after login or logout to update it.
		refreshStatus();
	}
	/**
	 * Destroys the previously held ad view before taking the new one, then redraws so the type 99
	 * row attaches the new view; passing null hides that row on its next bind.
	 */
	public void refreshAdData(NativeExpressADView nativeExpressADView){
		Log.i(TAG,"广告刷新: "+nativeExpressADView+"原广告："+mNativeExpressADView);
		if(mNativeExpressADView!=null){
			mNativeExpressADView.destroy();
		}
		this.mNativeExpressADView =nativeExpressADView;
		notifyDataSetChanged();
	}
	public void refreshStatus(){
		// isshowrc is true exactly while the stored session token is non-empty.
		if (LmqTools.getSessionToken(mcontext).length() > 0) {
			isshowrc=true;		
		}else{
			isshowrc=false;
		}
	}

	/*
	 * 添加广告信息数据
	 */
	public void setAdData(ArrayList<HashMap<String, Object>> addata) {
		// The carousel is rebuilt from this list on the next bind of row 0; a null or empty list
		// hides the carousel there.
		this.adsource = addata;
		notifyDataSetChanged();	//刷新
	}
	/*
	 * 添加商品信息数据
	 */
	public void setShoppingData(ArrayList<HashMap<String, Object>> addata) {
		notifyDataSetChanged();	//刷新
	}
	/*
	 * 添加公告信息数据
	 */
	public void setNewsData(ArrayList<HashMap<String, Object>> addata) {
		// Replacing the news list changes both the row count and which layout each row takes;
		// hassetfac is reset to false with every new list.
		this.newsdata = addata;
		this.hassetfac=false;
		notifyDataSetChanged();	//刷新
	}
	/*
	 * 添加广告到模块信息数据
	 */
	public void setKSData(ArrayList<HashMap<String, Object>> addata) {
		// Stored for later binds; the ksrclinear section it belongs to is hidden by every branch
		// of getView.
		this.ksrcdata = addata;
		notifyDataSetChanged();	//刷新
	}
	/*
	 * 获取信息条数
	 */
	@Override
	public int getCount() {
		// One extra row for the header at position 0; rows 1 to size map to newsdata indexes 0 to
		// size-1, so 5 news entries give 6 rows.
		return newsdata.size()+1;
	}
	/*
	 * 获取信息
	 */
	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed as an Integer, rather than a data object.
		return position;
	}
	/*
	 * 获取信息id
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}


	private AQuery aQuery;

	/*
	 * 获取某项视图
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		LogUtils.e("position："+position);
		try {
			// A single layout carries every section; a new row looks up all its views once and
			// stores them in the ViewHolder tag, recycled rows reuse that tag.
			if (convertView == null) {
				holder = new ViewHolder();
				// 从xml文件解析出某项布局
				convertView = mInflater.inflate(R.layout.homenewslistitem_all,
						null);
				holder.bm_state_location=(TextView)convertView.findViewById(R.id.bm_state_location);
				holder.bm_state_name= (TextView) convertView.findViewById(R.id.bm_state_name);
				holder.bm_state_time_left= (TextView) convertView.findViewById(R.id.bm_state_time_left);
				holder.bm_state_shzt_left= (TextView) convertView.findViewById(R.id.bm_state_shzt_left);
				holder.bm_state_shzt_right= (TextView) convertView.findViewById(R.id.bm_state_shzt_right);
				holder.bm_state_time_right= (TextView) convertView.findViewById(R.id.bm_state_time_right);
				holder.bm_state_year= (TextView) convertView.findViewById(R.id.bm_state_year);
				holder.home_bm_state= (LinearLayout) convertView.findViewById(R.id.home_bm_state);

				holder.home_bm_tj= (ImageView) convertView.findViewById(R.id.home_bm_tj);
				holder.bm_state= (TextView) convertView.findViewById(R.id.bm_state);
				holder.fastapplinear= (LinearLayout) convertView.findViewById(R.id.fastapplinear);
				holder.gridView2= (GridView)convertView.findViewById(R.id.gridView2);
				holder.tongzhi_title=(TextSwitcher) convertView.findViewById(R.id.tongzhi_title);
				holder.tongzhi_more=(TextView) convertView.findViewById(R.id.tongzhi_more);
			    holder.home_tt=(LinearLayout) convertView.findViewById(R.id.home_tt);
			    holder.home_tt_name=(TextView) convertView.findViewById(R.id.home_tt_name);
			    holder.home_tt_time=(TextView) convertView.findViewById(R.id.home_tt_time);
			    holder.home_tt_content=(TextView) convertView.findViewById(R.id.home_tt_content);
			    holder.home_tt_image=(ImageView) convertView.findViewById(R.id.home_tt_image);
			    
				// 广告相关
				holder.adlinear= (FrameLayout) convertView.findViewById(R.id.adlinear);
				
				// 新闻信息相关
				holder.newslinear= (RelativeLayout) convertView.findViewById(R.id.newslinear);
				// 商品相关
				holder.shoppinglinear= (LinearLayout) convertView.findViewById(R.id.shoppinglinear);
				holder.ksrclinear= (LinearLayout) convertView.findViewById(R.id.ksrclinear);
				// 广告相关
				holder.adlinearcontent = (RelativeLayout) convertView.findViewById(R.id.adlinearcontent);
				holder.container = (ViewGroup) convertView.findViewById(R.id.container);
				holder.viewPoints=(ViewGroup) convertView.findViewById(R.id. viewGroup);
				holder.viewPager= (ViewPager) convertView.findViewById(R.id.guidePages);
				holder.gv = (GridView) convertView.findViewById(R.id.gridView1);

				// 广告相关以外布局相关
				holder.itemName = (TextView) convertView
						.findViewById(R.id.item_title);
				holder.itemContent = (TextView) convertView
						.findViewById(R.id.item_content);
				holder.img = (TextView) convertView.findViewById(R.id.item_img);
				holder.time = (TextView) convertView.findViewById(R.id.item_time);

				holder.title = (TextView) convertView
						.findViewById(R.id.ksrc_item_title);
				holder.content1 = (TextView) convertView
						.findViewById(R.id.ksrc_item_content1);
				holder.content2 = (TextView) convertView
						.findViewById(R.id.ksrc_item_content2);
				holder.content3 = (TextView) convertView
						.findViewById(R.id.ksrc_item_content3);
				holder.content4 = (TextView) convertView
						.findViewById(R.id.ksrc_item_content4);
				// ksrclinear starts hidden on inflation and no branch below ever shows it.
				holder.ksrclinear.setVisibility(View.GONE);
				convertView.setTag(holder); // 设置到列表控件中
			} else {
				holder = (ViewHolder) convertView.getTag(); // 取出并显示
			}
			int shopindex=0;

			// convertView may come from any earlier row, so each branch sets the visibility of
			// every section explicitly; leaving one out would leave stale content from the
			// recycled row showing.
			if (position==0)//展示头部信息
			{
				holder.fastapplinear.setVisibility(View.VISIBLE);
				holder.adlinear.setVisibility(View.GONE);
				holder.newslinear.setVisibility(View.GONE);
				holder.home_tt.setVisibility(View.GONE);
				holder.shoppinglinear.setVisibility(View.GONE);
				holder.ksrclinear.setVisibility(View.GONE);
				holder.home_bm_state.setVisibility(View.GONE);
				// The card appears only when at least one registration exists and getShowBmState
				// returns false; that call also sets isKsOrbM, which setBmState reads next, so the
				// two must stay in this order.
				if(bmStateData!=null&&bmStateData.size()>0&&!getShowBmState(bmStateData,position)){
					holder.home_bm_state.setVisibility(View.VISIBLE);
					setBmState(holder,bmStateData,position);
				}
				holder.adlinearcontent.setVisibility(View.GONE);
				// The tile grid gets a fresh adapter and click listener on every bind of row 0.
				setHomeApps(holder);
				//先显示广告，后面再显示应用按钮
				holder.adlinear.setVisibility(View.VISIBLE);
				// The carousel is rebuilt on every bind of row 0, which also restarts its
				// auto-advance timer.
				setViewPager_Ad(holder);
			}else if(position==1){
				// Row 1 always shows newsdata index 0: attr h selects the headline card with a
				// cover image, any other attr the plain news layout.
				if(newsdata!=null&&newsdata.size()>0){
					if("h".equals(newsdata.get(0).get("attr").toString())){
						LogUtils.e("position："+position+":attr:16843169:True");
						String image=newsdata.get(0).get("imageurl").toString();
						holder.adlinear.setVisibility(View.GONE);
						holder.newslinear.setVisibility(View.GONE);
						holder.shoppinglinear.setVisibility(View.GONE);
						holder.fastapplinear.setVisibility(View.GONE);
						holder.ksrclinear.setVisibility(View.GONE);
						holder.adlinearcontent.setVisibility(View.GONE);
						holder.home_bm_state.setVisibility(View.GONE);

						holder.home_tt.setVisibility(View.VISIBLE);
						holder.home_tt_name.setText(newsdata.get(0).get("title").toString());
						String contentstr;
						// The short title is preferred; when it is the empty string the
						// description is shown instead.
						if(newsdata.get(0).get("shorttitle").toString().length()==0)
							contentstr=newsdata.get(0).get("description").toString();
						else
							contentstr=newsdata.get(0).get("shorttitle").toString();
						holder.home_tt_content.setText(contentstr);
						// The headline's time line is a fixed prefix plus the relative time that
						// LmqTools.getTimeFromNow derives from createdon.
						holder.home_tt_time.setText("考生之家   "+LmqTools.getTimeFromNow(newsdata.get(0).get("createdon").toString()));

						// The cover is loaded through Glide only when imageurl is non-empty; its
						// URL is the server base, the news upload folder, then the file name.
						if(!TextUtils.isEmpty(image)){
							String url = LmqTools.BaseServer+"content/upload/news/"+image;
							LogUtils.e(url);
							Glide.with(mcontext)
									.load(url)
									.into(holder.home_tt_image);
						}

					}  else {
						// In row 1 only attr c shows the home_bm_tj marker.
						if("c".equals(newsdata.get(0).get("attr").toString()))
							holder.home_bm_tj.setVisibility(View.VISIBLE);
						else
							holder.home_bm_tj.setVisibility(View.GONE);
						LogUtils.e("position："+newsdata.get(0).get("attr").toString()+":Flase2");
						holder.newslinear.setVisibility(View.VISIBLE);
						holder.adlinear.setVisibility(View.GONE);
						holder.fastapplinear.setVisibility(View.GONE);
						holder.adlinearcontent.setVisibility(View.GONE);
						holder.home_bm_state.setVisibility(View.GONE);
						holder.shoppinglinear.setVisibility(View.GONE);
						holder.ksrclinear.setVisibility(View.GONE);
						holder.home_tt.setVisibility(View.GONE);

						String contentstr;
						holder.itemName.setText(newsdata.get(0).get("title").toString());
						if(newsdata.get(0).get("shorttitle").toString().length()==0)
							contentstr=newsdata.get(0).get("description").toString();
						else
							contentstr=newsdata.get(0).get("shorttitle").toString();
						holder.itemContent.setText(contentstr);
						holder.time.setText(LmqTools.convert2(newsdata.get(0).get("createdon").toString()));

					}


				}else{
					// With no news entries every section of row 1 is hidden.
					holder.adlinear.setVisibility(View.GONE);
					holder.newslinear.setVisibility(View.GONE);
					holder.shoppinglinear.setVisibility(View.GONE);
					holder.ksrclinear.setVisibility(View.GONE);
					holder.home_tt.setVisibility(View.GONE);
					holder.home_bm_state.setVisibility(View.GONE);
					holder.fastapplinear.setVisibility(View.GONE);
					holder.adlinearcontent.setVisibility(View.GONE);
				}
			}else {
				// For positions 2 and up index2 always equals position minus 1: 2 gives 1, 3 gives
				// 2, 7 gives 6.
				int index2 = 0;
				if (position == 2)
					index2 = 1;
				else if (position == 3)
					index2 = 2;
				else
					index2 = position - 1;
				LogUtils.e("加载position："+index2);
					// type is parsed as an integer: 1 shows a goods grid, 99 the native ad slot,
					// any other value a plain news item; a non-numeric type throws and is caught
					// at the end, leaving the row as recycled.
					if (Integer.valueOf(newsdata.get(index2).get("type").toString()) == 1) {//显示商品
						// For goods rows the entry's index key picks the shoppingdata group; an
						// index at or beyond the group count hides the goods section, e.g. index 3
						// with 3 groups.
						shopindex = Integer.valueOf(newsdata.get(index2).get("index").toString());
						holder.shoppinglinear.setVisibility(View.VISIBLE);
						holder.home_bm_state.setVisibility(View.GONE);
						holder.adlinear.setVisibility(View.GONE);
						holder.newslinear.setVisibility(View.GONE);
						holder.ksrclinear.setVisibility(View.GONE);
						holder.home_tt.setVisibility(View.GONE);
						holder.adlinearcontent.setVisibility(View.GONE);
						holder.fastapplinear.setVisibility(View.GONE);
					if (shoppingdata != null && shoppingdata.size() != 0 && shopindex < shoppingdata.size()) {
						setListView2(holder, shoppingdata.get(shopindex));
					} else
						holder.shoppinglinear.setVisibility(View.GONE);
				} else if (Integer.valueOf(newsdata.get(index2).get("type").toString()) == 99) {//显示广告信息
						LogUtils.e("腾讯广告加载position："+position);
						holder.adlinear.setVisibility(View.GONE);
						holder.newslinear.setVisibility(View.GONE);
						holder.shoppinglinear.setVisibility(View.GONE);
						holder.ksrclinear.setVisibility(View.GONE);
						holder.home_tt.setVisibility(View.GONE);
						holder.home_bm_state.setVisibility(View.GONE);
						holder.fastapplinear.setVisibility(View.GONE);
						holder.adlinearcontent.setVisibility(View.VISIBLE);
						// Without a loaded ad view the slot stays hidden.
						if (mNativeExpressADView == null) {
							holder.adlinearcontent.setVisibility(View.GONE);
						} else {
							holder.adlinearcontent.setVisibility(View.VISIBLE);
							holder.container.removeAllViews();
							// The shared ad view may still sit in an earlier row's container; a
							// View can have only one parent, so it is detached first, otherwise
							// addView throws IllegalStateException.
							if (mNativeExpressADView.getParent() != null) {
								((ViewGroup) mNativeExpressADView.getParent()).removeView(mNativeExpressADView);
							}
							holder.container.addView(mNativeExpressADView);
							// render is called on every bind, not only when the ad view changes.
							mNativeExpressADView.render();
						}
					} else {
						holder.newslinear.setVisibility(View.VISIBLE);
						holder.home_bm_state.setVisibility(View.GONE);
						holder.adlinear.setVisibility(View.GONE);
						holder.shoppinglinear.setVisibility(View.GONE);
						holder.ksrclinear.setVisibility(View.GONE);
						holder.home_tt.setVisibility(View.GONE);
						holder.adlinearcontent.setVisibility(View.GONE);

						String contentstr;
						holder.itemName.setText(newsdata.get(index2).get("title").toString());
						if(newsdata.get(index2).get("shorttitle").toString().length()==0)
							contentstr=newsdata.get(index2).get("description").toString();
						else
							contentstr=newsdata.get(index2).get("shorttitle").toString();
						holder.itemContent.setText(contentstr);
						holder.time.setText(LmqTools.convert2(newsdata.get(index2).get("createdon").toString()));
						holder.img.setBackgroundResource(R.drawable.homenews_1);

					}

				// The shortcut grid belongs to row 0 only; it is hidden again here for views
				// recycled from row 0.
				if(holder.fastapplinear!=null)
					holder.fastapplinear.setVisibility(View.GONE);
				// attr is compared as the raw map value, so only a String equal to c shows the
				// marker.
				if("c".equals(newsdata.get(index2).get("attr"))&&!TextUtils.isEmpty(newsdata.get(index2).get("attr").toString()))
					holder.home_bm_tj.setVisibility(View.VISIBLE);
				else
					holder.home_bm_tj.setVisibility(View.GONE);
			}

		} catch (Exception e) {

			// Any failure while binding is printed and swallowed; the view is returned in whatever
			// state binding reached.
			e.printStackTrace();
		}

		return convertView;
	}

	/**
	 * 根据状态判断是否有缴费
	 * @param bmStateData
	 * @param index
	 * @return
	 */
	private boolean getShouBmStates(List<ResponseBMinfoListDatesBean.InfoBean> bmStateData, int index) {
		boolean flag=false;
		isKsOrbM=false;
		boolean ispay=false ,isphoto=false,isaubit=false;
		if (Integer.parseInt(bmStateData.get(0).getLblpay())==1 ){
			ispay=true;
			LogUtils.e("有缴费，缴费时间："+bmStateData.get(0).getPayedate()+":"+bmStateData.get(0).getLblpay());
		}
		if (Integer.parseInt(bmStateData.get(0).getLblaudit_photo())==1 ){
			isphoto=true;
			LogUtils.e(bmStateData.get(0).getLblaudit_photo()+":photo");
		}
		if (Integer.parseInt(bmStateData.get(0).getLblaudit())==1 ){
			isaubit=true;
			LogUtils.e(bmStateData.get(0).getLblaudit()+":aubit");
		}

		int zgzt=Integer.parseInt(bmStateData.get(0).getEntryinfo().get(0).getAudit_status());
		int zpzt=Integer.parseInt(bmStateData.get(0).getEntryinfo().get(0).getAudit_pho_status());
		if(isaubit==true&&(zgzt==1||zgzt==0)&&MyDateUtil.getTime(bmStateData.get(0).getEntryedate())<0){
			isKsOrbM=true;
			flag=true;
		}
		else if(isphoto==true&&(zpzt==1||zpzt==0)&&MyDateUtil.getTime(bmStateData.get(0).getEntryedate())<0){
			isKsOrbM=true;
			flag=true;
		}
		else if(ispay==true&&bmStateData.get(0).getEntryinfo().get(0).getPay_status().equals("False")&&MyDateUtil.getTime(bmStateData.get(0).getPayedate())<0){
			isKsOrbM=true;
			flag=true;
		}
		return flag;
	}

	/**
	 * 根据状态判断是否有缴费
	 * @param i
	 * @param bmStateData
	 * @param ispay
	 * @return
	 */
	private boolean getIsPay(int i, List<ResponseBMinfoListDatesBean.InfoBean> bmStateData,boolean ispay) {
		boolean flag=false;
		//需要缴费
		if(ispay){
			//缴费时间过了
			if(MyDateUtil.getTime(bmStateData.get(0).getPayedate())<0){
				LogUtils.e("报名时间过了,审核过,要缴费,缴费时间过了");
				//已经支付
				if(bmStateData.get(0).getEntryinfo().get(0).getPay_status().equals("True")){
					LogUtils.e("支付了的");
					//考试时间到了就走考试，没到就待考
					if(MyDateUtil.getTime(bmStateData.get(0).getExamedate())<0){
						LogUtils.e("支付了，考试时间到了");
						flag=true;
					}else{
						LogUtils.e("支付了，考试时间没到");
						isKsOrbM=true;
						flag=false;
					}

				}else{
					LogUtils.e("支付时间过了，没有支付");
					flag=true;
				}
			}
			//缴费时间没过
			else{
				LogUtils.e("支付时间没过");
				flag=false;
			}}else{
			if(MyDateUtil.getTime(bmStateData.get(0).getExamedate())<0){
				LogUtils.e("不需要支付，考试时间到了");

				flag=true;
			}else{
				LogUtils.e("不需要支付，考试时间没到");
				isKsOrbM=true;
				flag=false;
			}

		}
		return flag;
	}

	/**
	 * 根据状态判断是否有缴费
	 * @param bmStateData
	 * @param index
	 * @return
	 */
	private boolean getShowBmState(List<ResponseBMinfoListDatesBean.InfoBean> bmStateData,int index) {
		// Returns true when the status card should stay hidden and, as a side effect, resets
		// isKsOrbM and may set it; only element 0 and its first entryinfo are read.
		boolean flag=false;
		isKsOrbM=false;
		boolean ispay=false ,isphoto=false,isaubit=false;
		// lblpay, lblaudit_photo and lblaudit are parsed as integers; only 1 turns on the payment,
		// photo-audit or qualification-audit requirement, and a non-numeric value throws
		// NumberFormatException.
		if (Integer.parseInt(bmStateData.get(0).getLblpay())==1 ){
			ispay=true;
			LogUtils.e("有缴费，缴费时间："+bmStateData.get(0).getPayedate()+":"+bmStateData.get(0).getLblpay());
		}
		if (Integer.parseInt(bmStateData.get(0).getLblaudit_photo())==1 ){
			isphoto=true;
			LogUtils.e(bmStateData.get(0).getLblaudit_photo()+":photo");
		}
		if (Integer.parseInt(bmStateData.get(0).getLblaudit())==1 ){
			isaubit=true;
			LogUtils.e(bmStateData.get(0).getLblaudit()+":aubit");
		}

		// The two audit statuses are parsed too; the branches below treat 2 as passed.
		int zgzt=Integer.parseInt(bmStateData.get(0).getEntryinfo().get(0).getAudit_status());
		int zpzt=Integer.parseInt(bmStateData.get(0).getEntryinfo().get(0).getAudit_pho_status());

		//报名时间过了
		if(MyDateUtil.getTime(bmStateData.get(0).getEntryedate())<0){
			LogUtils.e("报名时间过了");
				// Past that point both audits must be at 2; any other combination hides the card.
				if(zgzt==2&&zpzt==2){
					LogUtils.e("报名时间过了,审核过");
					//要缴费
					if(ispay){
						LogUtils.e("报名时间过了,审核过,要缴费");
						if(MyDateUtil.getTime(bmStateData.get(0).getPayedate())<0){
							LogUtils.e("报名时间过了,审核过,要缴费,缴费时间过了");
							//已经支付
							if(bmStateData.get(0).getEntryinfo().get(0).getPay_status().equals("True")){
								LogUtils.e("支付了的");
								//考试时间到了就走考试，没到就待考
								if(MyDateUtil.getTime(bmStateData.get(0).getExamedate())<0){
									LogUtils.e("支付了，考试时间到了");
									flag=true;
								}else{
									LogUtils.e("支付了，考试时间没到");
									isKsOrbM=true;
									flag=false;
								}

							}else{
								LogUtils.e("支付时间过了，没有支付");
								flag=true;
							}
						}
						//缴费时间没过
						else{
							LogUtils.e("支付时间没过");
							flag=false;
						}}else{
						// Without a payment requirement only the exam end date decides: negative
						// hides the card, otherwise the card shows in exam mode.
						if(MyDateUtil.getTime(bmStateData.get(0).getExamedate())<0){
							LogUtils.e("不需要支付，考试时间到了");

							flag=true;
						}else{
							LogUtils.e("不需要支付，考试时间没到");
							isKsOrbM=true;
							flag=false;
						}

					}
				}
				//如果没有审核通过
				else{
					LogUtils.e("报名时间过了,审核不过");
					flag=true;

				}
		}
		//报名时间还没过完
		else {
			//审核过了
			if(zgzt==2||zpzt==2){
				LogUtils.e("我们都审核过了");
				//待缴费
				if(ispay){
					LogUtils.e("我们都审核过了，需要缴费");
					//已经缴费了
					if(bmStateData.get(0).getEntryinfo().get(0).getPay_status().equals("True")){
						LogUtils.e("我们都审核过了，需要缴费，已经缴费了");

						isKsOrbM=true;
					}
				}
				//不需要缴费
				else{
					LogUtils.e("我们都审核过了，不需要缴费");
					//直接去考试

						isKsOrbM=true;

				}

				}
			LogUtils.e("报名时间没过");
			flag=false;
		}
		return flag;
	}

	/**
	 * Fills the card from element 0. A negative getTime for the entry end date forces isKsOrbM to
	 * true here even if getShowBmState left it false, so exam dates and the label 考试 show;
	 * otherwise enrollment dates and 报名 show.
	 */
	public void setBmState(final ViewHolder bmState, List<ResponseBMinfoListDatesBean.InfoBean> bmStateData, final int index) {
		if(MyDateUtil.getTime(bmStateData.get(0).getEntryedate())<0){
			isKsOrbM=true;
		}
		LogUtils.e("isKsOrbM:"+isKsOrbM);
		bmState.bm_state_name.setText(bmStateData.get(0).getExamname());
		// The year text comes from the device calendar, not from the registration data.
		bmState.bm_state_year.setText(getDqYear());
		if(isKsOrbM){
			LogUtils.e("我走了么+考试时间:"+getMonth(bmStateData.get(0).getExambdate())+":"+getMonthS(bmStateData.get(0).getExamedate()));
			bmState.bm_state_time_left.setText(getMonth(bmStateData.get(0).getExambdate()));
			bmState.bm_state_time_right.setText(getMonth(bmStateData.get(0).getExamedate()));
			bmState.bm_state.setText("考试");
		}else{
			bmState.bm_state_time_left.setText(getMonth(bmStateData.get(0).getEntrybdate()));
			bmState.bm_state_time_right.setText(getMonth(bmStateData.get(0).getEntryedate()));
			bmState.bm_state.setText("报名");
		}
		//判断是否考试，判断是否缴费，判断审核，不同状态显示不同的内容
		getShztLeft(bmStateData, bmState, index);

		// Dispatches on the right-hand text getShztLeft just wrote, so any change to those strings
		// must be mirrored here; an empty text does nothing, and every other non-empty text, such
		// as 请等待, 上传照片>> or 去缴费>>, opens the registration detail screen.
		bmState.bm_state_shzt_right.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if("友情提示>>".equals(bmState.bm_state_shzt_right.getText().toString())) {
					AlertDialog.Builder builder = new AlertDialog.Builder(mcontext);
					builder.setMessage("参考时请带上本人身份证及准考证!");
					builder.setTitle("友情提示");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

						}
					});
					builder.create().show();
				}
				else if("重新报名".equals(bmState.bm_state_shzt_right.getText().toString())){
					AlertDialog.Builder builder = new AlertDialog.Builder(mcontext);
					builder.setMessage("请用使用电脑访问signup.example进行重新报名!");
					builder.setTitle("友情提示");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				}
				else if("准考证".equals(bmState.bm_state_shzt_right.getText().toString())){
					//准考证的跳转逻辑
					Intent it = new Intent(mcontext,
							SearchResult_ZhunKaoZheng_BM.class);
					// The admission-ticket screen receives zkzinfostr as its result plus the first
					// registration's exam id and exam name.
					it.putExtra("result", zkzinfostr);
					it.putExtra("TypeId", SearchChengJi.SEARCHTAG_ZHUNKAOZHENG);
					it.putExtra("examid", bmStateData.get(0).getExamid());
					it.putExtra("title", "准考证");
					it.putExtra("appid", "659A87A1-275C-4CF9-B668-80533440BAEE");
					it.putExtra("ksname", bmStateData.get(0).getExamname());
					mcontext.startActivity(it);
				}
				else if(!"".equals(bmState.bm_state_shzt_right.getText().toString())){
					Intent intent2 = new Intent(mcontext, MyBmNowadayChildActivity.class);
					// The whole first InfoBean is passed as an extra; the cast requires that class
					// to implement Serializable, otherwise the tap throws ClassCastException.
					intent2.putExtra("date",(Serializable) bmStateData.get(0));
					mcontext.startActivity(intent2);
				}
			}});
	}
/**
 * Cuts the text after the first 年 up to and including the first 日; with neither character present
 * both indexes become 0 and the result is empty, while 年 without 日 puts the end before the start
 * and substring throws.
 */
private String getMonthS(String exambdate){
	return exambdate.substring(exambdate.indexOf("年")+1,exambdate.indexOf("日")+1);
}
	/**
	 * Writes the left status text and the right action text by precedence: qualification audit,
	 * then photo audit, then payment. infoBean is only null-checked; the values come from the
	 * bmStateData field. Whenever zkzinfostr is non-empty the right text becomes 准考证, which the
	 * card's click handler turns into the admission-ticket screen.
	 */
	private void getShztLeft(List<ResponseBMinfoListDatesBean.InfoBean> infoBean, ViewHolder holder,int index) {
		LogUtils.e("我走了:"+index);
		if(infoBean!=null){
			boolean ispay=false ,isphoto=false,isaubit=false;
			if (Integer.parseInt(bmStateData.get(0).getLblpay())==1 ){
				ispay=true;
				LogUtils.e("有缴费，缴费时间："+bmStateData.get(0).getPayedate()+":"+bmStateData.get(0).getLblpay());
			}
			if (Integer.parseInt(bmStateData.get(0).getLblaudit_photo())==1 ){
				isphoto=true;
				LogUtils.e(bmStateData.get(0).getLblaudit_photo()+":photo");
			}
			if (Integer.parseInt(bmStateData.get(0).getLblaudit())==1 ){
				isaubit=true;
				LogUtils.e(bmStateData.get(0).getLblaudit()+":aubit");
			}

			int zgzt=Integer.parseInt(bmStateData.get(0).getEntryinfo().get(0).getAudit_status());
			int zpzt=Integer.parseInt(bmStateData.get(0).getEntryinfo().get(0).getAudit_pho_status());

			// With qualification audit on, status 1 ends as failed and 0 as pending; any other
			// status, such as 2, falls through to the photo and payment checks.
			if(isaubit==true){
				if(zgzt==1){//资格没过
					holder.bm_state_shzt_left.setText("资格审核未通过");
					holder.bm_state_shzt_right.setText("重新报名");
					if(zkzinfostr!=null&&zkzinfostr.length()>0){
						holder.bm_state_shzt_right.setText("准考证");
					}
					return;
				}else if(zgzt==0){//资格待审核
					// A pending qualification still reports a photo failure first when photo audit
					// is on and the photo status is 1.
					if(isphoto==true){
						if(zpzt==1){//照片没过
							holder.bm_state_shzt_left.setText("照片审核未通过");
							holder.bm_state_shzt_right.setText("上传照片>>");
							if(zkzinfostr!=null&&zkzinfostr.length()>0){
								holder.bm_state_shzt_right.setText("准考证");
							}
							return;
						}else if(zpzt==0){//照片等待
							holder.bm_state_shzt_left.setText("待审核");
							holder.bm_state_shzt_right.setText("请等待");
							if(zkzinfostr!=null&&zkzinfostr.length()>0){
								holder.bm_state_shzt_right.setText("准考证");
							}
							return;//左边显示待审核，右边显示请等待
						}
					}
					holder.bm_state_shzt_left.setText("待审核");
					holder.bm_state_shzt_right.setText("请等待");
					if(zkzinfostr!=null&&zkzinfostr.length()>0){
						holder.bm_state_shzt_right.setText("准考证");
					}
					return;
				}
			}
			// The same photo rules apply when qualification audit is off or its status is neither
			// 0 nor 1.
			if(isphoto==true){
				if(zpzt==1){//照片没过
					holder.bm_state_shzt_left.setText("照片审核未通过");
					holder.bm_state_shzt_right.setText("上传照片>>");
					if(zkzinfostr!=null&&zkzinfostr.length()>0){
						holder.bm_state_shzt_right.setText("准考证");
					}
					return;
				}else if(zpzt==0){//照片等待
					holder.bm_state_shzt_left.setText("待审核");
					holder.bm_state_shzt_right.setText("请等待");
					if(zkzinfostr!=null&&zkzinfostr.length()>0){
						holder.bm_state_shzt_right.setText("准考证");
					}
					return;
				}
			}
			// With payment required: True shows completed, False with a negative pay end shows
			// closed with an empty action, and anything else, such as False before the deadline,
			// asks the user to pay.
			if(ispay){//缴费
				if(bmStateData.get(0).getEntryinfo().get(0).getPay_status().equals("True")){
					holder.bm_state_shzt_left.setText("报名完成");
					holder.bm_state_shzt_right.setText("友情提示>>");
					if(zkzinfostr!=null&&zkzinfostr.length()>0){
						holder.bm_state_shzt_right.setText("准考证");
					}
				}else if(bmStateData.get(0).getEntryinfo().get(0).getPay_status().equals("False")&&MyDateUtil.getTime(bmStateData.get(0).getPayedate())<0){
					holder.bm_state_shzt_left.setText("未缴费(缴费已结束)");
					holder.bm_state_shzt_right.setText("");
					if(zkzinfostr!=null&&zkzinfostr.length()>0){
						holder.bm_state_shzt_right.setText("准考证");
					}
				}else{
					holder.bm_state_shzt_left.setText("等待缴费");
					holder.bm_state_shzt_right.setText("去缴费>>");
					if(zkzinfostr!=null&&zkzinfostr.length()>0){
						holder.bm_state_shzt_right.setText("准考证");
					}

				}

			}else{
				// With no audit or payment case applying, the registration is shown as completed
				// with the reminder action.
				holder.bm_state_shzt_left.setText("报名完成");
				holder.bm_state_shzt_right.setText("友情提示>>");
				if(zkzinfostr!=null&&zkzinfostr.length()>0){
					holder.bm_state_shzt_right.setText("准考证");
				}
			}
		}else{
			holder.bm_state_shzt_left.setText("报名完成");
			holder.bm_state_shzt_right.setText("友情提示>>");
			if(zkzinfostr!=null&&zkzinfostr.length()>0){
				holder.bm_state_shzt_right.setText("准考证");
			}
		}
	}


	/**
	 * Text containing 年 is cut to the part after 年 up to and including 日, so a year年month月day日
	 * string becomes month月day日. Other text goes through the deprecated Date(String) constructor,
	 * which throws IllegalArgumentException for formats it cannot parse; the MM/dd form is used
	 * only if the first format produced an empty string.
	 */
	private String getMonth(String entryedate) {
		String date;
		if (entryedate.contains("年")) {
			date = entryedate.substring(entryedate.indexOf("年") + 1, entryedate.indexOf("日") + 1);
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
			date = sdf.format(new Date(entryedate));
			SimpleDateFormat sdf2 = new SimpleDateFormat("MM/dd");
			String date2 = sdf2.format(new Date(entryedate));
			if (date == null || date.length() <= 0)
				date = date2;
		}
		return date;
	}
	/**
	 * 获取当前年
	 * @return
	 */
	public String getDqYear(){  
	     // Uses the device's default time zone and locale.
	     Calendar   cal=Calendar.getInstance();  
	     int year=cal.get(Calendar.YEAR);  
			return year+"";
	}
	/**
	 * addIndex is the next page the timer will show; task and timer2 hold the running auto-advance
	 * so a later rebuild can cancel it.
	 */
	private int addIndex=0;
	private TimerTask task;
	private Timer timer2;
	/**
	 * Rebuilds the carousel: one page per ad entry with its image loaded through Glide, one dot
	 * button per page, a fresh pager adapter and page listener, and, when there is more than one
	 * page, a timer that advances the page. A null or empty ad list hides the carousel and returns
	 * early.
	 */
	public void setViewPager_Ad(final ViewHolder holder) {
		try {
			if (adsource == null || adsource.size() == 0) {
				holder.adlinear.setVisibility(View.GONE);
				return;
			}
			holder.viewPoints.removeAllViews();
			// 将要放到GuiderPage里面的布局对象
			pageViews = new ArrayList<View>();
			if (adsource != null && adsource.size() != 0) {
				this.pageViews.clear();
				for (int i = 0; i < adsource.size(); i++) {
					pageViews.add(mInflater.inflate(R.layout.softappviewpager_page1,
							null));
				}
			} else {
				pageViews.add(mInflater.inflate(R.layout.softappviewpager_page1,
						null));
				pageViews.add(mInflater.inflate(R.layout.softappviewpager_page2,
						null));
				pageViews.add(mInflater.inflate(R.layout.softappviewpager_page3,
						null));
				pageViews.add(mInflater.inflate(R.layout.softappviewpager_page4,
						null));
			}

			for (int m = 0; m < pageViews.size(); m++) {
				final int indexm = m;
				if (adsource != null && adsource.size() != 0) {
					// Each page's tag holds its full image URL, the server base plus the entry's
					// image path.
					String imageUrl = LmqTools.BaseServer
							+ adsource.get(indexm).get("image").toString();
					pageViews.get(m).setTag(imageUrl);
					ImageView imgv =(ImageView) pageViews.get(m).findViewById(R.id.adimg_id);

					Glide.with(mcontext)
							.load(imageUrl)
							.into(imgv);
					// Pages whose trimmed url is empty get no click listener; the others route
					// through adClick.
					final String url = adsource.get(indexm).get("url").toString().trim();
					if(url.length()>0){
						pageViews.get(m).setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								adClick(mcontext, url);

							}
						});
					}
				}
				else{
					pageViews.get(m).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if(indexm==0){
								Intent it3 = new Intent(mcontext, Ad_Web.class);
								it3.putExtra("url", "http://www.70c.com/w/QJSSZA");
								mcontext.startActivity(it3);
							}
						}});
				}
			}

			// addView with this margin replaces the 5 by 5 params set on each button, so every dot
			// is laid out 15 by 15 pixels with a 1 pixel left margin.
			LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams(15,
					15);
			margin.setMargins(1, 0, 0, 0);
			// Dots and pages are counted from the same pageViews, which GuidePageChangeListener2
			// relies on when it indexes dots by page position; tapping a dot jumps to its page.
			for (int i = 0; i < pageViews.size(); i++) {
				Button bt = new Button(mcontext);
				bt.setLayoutParams(new ViewGroup.LayoutParams(5, 5));
				bt.setBackgroundResource(R.drawable.home_point2);
				bt.setWidth(10);
				bt.setHeight(10);
				final int index = i;
				bt.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						holder.viewPager.setCurrentItem(index);
					}
				});
				holder.viewPoints.addView(bt, margin);
			}
			holder.viewPager.setAdapter(new GuidePageAdapter_Ad());
			holder.viewPager.setOnPageChangeListener(new GuidePageChangeListener2(
					holder));
			// The first dot is switched to the highlighted drawable right after, matching page 0.
			holder.viewPager.setCurrentItem(0);
			((Button) holder.viewPoints.getChildAt(0))
					.setBackgroundResource(R.drawable.home_point1);
			if (pageViews.size() > 1) {
				// Row 0 can be bound many times; cancelling the earlier timer keeps each bind from
				// adding another timer that advances the pages.
				if (timer2 != null) {
					timer2.cancel();
					timer2 = null;
				}
				timer2 = new Timer();
				task = new TimerTask() {
					@Override
					public void run() {
						// The timer thread only advances addIndex and posts a message; the page
						// change runs in mhandler. With 3 pages the sequence is 1, 2, 0, 1 and so
						// on.
						if (holder.viewPager != null) {
							addIndex++;
							if (addIndex >pageViews.size() - 1) {
								addIndex = 0;
							}
							Message msg = new Message();
							msg.what = 0;
							mhandler.sendMessage(msg);
						}
					}
				};
				// First tick after 5 seconds, then every 10 seconds; mhandler is assigned right
				// after scheduling, well before that first tick.
				timer2.schedule(task, 5000, 10000);
				// A Handler created without a Looper binds to the calling thread, here the UI
				// thread running getView, so setCurrentItem runs there.
				mhandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						switch (msg.what) {
						case 0:
							holder.viewPager.setCurrentItem(addIndex);
							break;
						}
						super.handleMessage(msg);
					}
				};
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaced on each carousel rebuild; the task reads this field when it fires, so it posts to
	 * the latest handler.
	 */
	private Handler mhandler;

	/*
	 * 适配方法
	 */
	class GuidePageAdapter_Ad extends PagerAdapter {

		// 删除页卡
		@Override
		public void destroyItem(View v, int position, Object arg2) {
			((ViewPager) v).removeView((View) arg2); // 移走一个view

		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public int getCount() {
			// Page count follows the current pageViews field.
			return pageViews.size();
		}

		@Override
		public Object instantiateItem(View v, int position) {
			((ViewPager) v).addView(pageViews.get(position)); // 添加一个view
			return pageViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View v, Object arg1) {
			return v == arg1;
		}

		@Override
		public void startUpdate(View arg0) {
		}

		@Override
		public int getItemPosition(Object object) {
			// The default PagerAdapter answer keeps every position unchanged, so
			// notifyDataSetChanged does not recreate pages.
			return super.getItemPosition(object);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		/*
		 * 保存状态
		 */
		@Override
		public Parcelable saveState() {
			// No state is saved and restoreState ignores its input.
			return null;
		}

	}

	/*
	 * 翻动监听器
	 */
	class GuidePageChangeListener2 implements ViewPager.OnPageChangeListener {
		/**
		 * The holder whose dot row this listener updates.
		 */
		ViewHolder holder;

		public GuidePageChangeListener2(ViewHolder holder) {
			super();
			this.holder = holder;

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// 清空标记
			for (int i = 0; i < holder.viewPoints.getChildCount(); i++) {
				((Button) holder.viewPoints.getChildAt(i))
						.setBackgroundResource(R.drawable.home_point2);
			}
			// 设置标记
			((Button) holder.viewPoints.getChildAt(position))
					.setBackgroundResource(R.drawable.home_point1);
		}
	}
	/**
	 * 设置商品的广告
	 * @param holder
	 * @param shoppingdatatemp
	 */
	public void setListView2(ViewHolder holder, final ArrayList<HashMap<String, Object>> shoppingdatatemp) {
		// A null or empty group hides only the grid, not the shoppinglinear section around it.
		if (shoppingdatatemp==null || shoppingdatatemp.size() == 0) {
			holder.gv.setVisibility(View.GONE);
		} else {
			Shopping_ListItemAdapter3 newssa2 = new Shopping_ListItemAdapter3(mcontext,
					shoppingdatatemp,fr);
			holder.gv.setVisibility(View.VISIBLE);
			holder.gv.setAdapter(newssa2);
			holder.gv.setNumColumns(2);
			holder.gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
                                        int arg2, long arg3) {
					Intent it = new Intent(mcontext, Shopping_List_ItemInfo.class);
					// The clicked row id is cast and used as the list index, so the grid adapter's
					// getItemId must return the position.
					it.putExtra("info", (Serializable) shoppingdatatemp.get((int) arg3));

					mcontext.startActivity(it);
				}
			});
		}
	}
	/**
	 * 设置首页九宫格布局信息
	 */
	public void setAppsdata() {
		// Builds six default tiles: name is the key the click handler in setHomeApps dispatches
		// on, count is stored as text and reset to 0 on tap, icon is a drawable resource id.
		appsdata = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("name", "报名");
		data.put("count", "0");
		data.put("icon", R.drawable.newhome_bm);
		appsdata.add(data);
		
		data = new HashMap<String, Object>();
		data.put("name", "准考证");
		data.put("count", "1");
		data.put("icon", R.drawable.newhome_zkz);
		appsdata.add(data);
		
		data = new HashMap<String, Object>();
		data.put("name", "成绩");
		data.put("count", "1");
		data.put("icon", R.drawable.newhome_cj);
		appsdata.add(data);
		
		data = new HashMap<String, Object>();
		data.put("name", "证书");
		data.put("count", "0");
		data.put("icon", R.drawable.zs_wkf);
		appsdata.add(data);
		
		data = new HashMap<String, Object>();
		data.put("name", "密码找回");
		data.put("count", "0");
		data.put("icon", R.drawable.newhome_mmzh);
		appsdata.add(data);
		
		data = new HashMap<String, Object>();
		data.put("name", "备考");
		data.put("count", "0");
		data.put("icon", R.drawable.newhome_bk);
		appsdata.add(data);
	}
	/**
	 * 设置监听器,本设置在点击九宫格上时 此点击事件向下转移到设置跳转信息
	 * @param holder
	 */
	public void setHomeApps(ViewHolder holder) {
		try {

			// A new grid adapter is created over the shared appsdata list on every bind of row 0.
			appssa = new NewHomeAppListAdapter(mcontext, appsdata);
			holder.gridView2.setAdapter(appssa);
			holder.gridView2.setNumColumns(4);
			holder.gridView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
										int arg2, long arg3) {
					// The tapped tile's count is reset to 0 and the whole outer list redrawn,
					// which rebuilds row 0 including this grid and the carousel.
					appsdata.get((int) arg3).put("count", "0");
					notifyDataSetChanged();
					// Tiles are matched by name; a tile whose name matches none of these only has
					// its count reset.
					if(appsdata.get((int) arg3).get("name").equals("报名")){
						// Registration requires a session token and a stored ID card number; a
						// missing one opens Login or the ID-card screen instead.
						if (LmqTools.getSessionToken(mcontext).length() == 0) {
							Intent it31 = new Intent(mcontext, Login.class);
							mcontext.startActivity(it31);
						} else {
							if (LmqTools.getLoginCardId(mcontext).length() == 0) {
								Intent intent = new Intent(mcontext, Regist_Buchong_Idcard.class);
								mcontext.startActivity(intent);
							} else {
								Intent it = new Intent(mcontext,NewBM_Web.class);
								ToolUtils.getVersion(mcontext);
								// istest2 becomes 1 only for one fixed card number; it and the
								// card number go to getBMRSAStr, whose result is appended to the
								// Home/index URL.
								int istest2=0;
								if(LmqTools.getLoginCardId(mcontext).equalsIgnoreCase("000000199001010000"))
									istest2=1;
								it.putExtra("url", LmqTools.BM_H5Server + "Home/index"
										+LmqTools.getBMRSAStr(mcontext,LmqTools.getLoginCardId(mcontext),istest2));
								mcontext.startActivity(it);
								StatService.onEvent(mcontext, "bm", "pass");
							}
						}

					} else if (appsdata.get((int) arg3).get("name").equals("准考证")) {
						goZKZ();
						StatService.onEvent(mcontext, "zhunkaozhengsearch", "pass");
					} else if(appsdata.get((int) arg3).get("name").equals("成绩")){
						if (LmqTools.getSessionToken(mcontext).length() == 0) {
							Intent it31 = new Intent(mcontext, Login.class);
							mcontext.startActivity(it31);
						} else {
							// Logged-in users open the member search screen with fixed extras that
							// select the score query.
							Intent it = new Intent(mcontext, Member_Search_FromeHome.class);
							it.putExtra("isfromenewhome", true);
							it.putExtra("type", "21");
							it.putExtra("typename", "成绩");
							it.putExtra("typeId", "1");
							it.putExtra("search_appid", "659A87A1-275C-4CF9-B668-80533440BAEE");
							mcontext.startActivity(it);
							StatService.onEvent(mcontext, "chengjisearch", "pass");
						}
					}else if (appsdata.get((int) arg3).get("name").equals("证书")) {
						if (LmqTools.getSessionToken(mcontext).length() == 0) {
							Intent it31 = new Intent(mcontext, Login.class);
							mcontext.startActivity(it31);
						} else {
							// Logged-in users only get a toast for the certificate tile.
							Toast.makeText(mcontext,"功能暂未开放", Toast.LENGTH_SHORT).show();
						}
					}else if (appsdata.get((int) arg3).get("name").equals("密码找回")) {
						if (LmqTools.getSessionToken(mcontext).length() == 0) {
							Intent it31 = new Intent(mcontext, Login.class);
							mcontext.startActivity(it31);
						} else {
							Intent i2 = new Intent(mcontext, Member_FindPwd.class);
							mcontext.startActivity(i2);
						}
					}else if (appsdata.get((int) arg3).get("name").equals("备考")) {
						// The prep tile opens without any login check.
						Intent i2 = new Intent(mcontext,NewHome_Beikao.class);
						mcontext.startActivity(i2);
						StatService.onEvent(mcontext, "bk", "pass");
					}


				}});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置监听器,点击公告跳到公告内容
	 * @param holder
	 * @param shoppingdatatemp
	 * @param index
	 */
	public void setListOnclick(ViewHolder holder, final ArrayList<HashMap<String, Object>> shoppingdatatemp, final int index) {
		// Opens the news reader with the full list and the index of the tapped entry.
		holder.newslinear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i2 = new Intent(mcontext, AllNewsContent.class);
				i2.putExtra("isshoucang", false);
				i2.putExtra("source",shoppingdatatemp);
				i2.putExtra("index", index);
				mcontext.startActivity(i2);

			}
		});
	}
	/**
	 * 设置广告对应的新闻数据
	 * @param id
	 * @return
	 */
	public static ArrayList<HashMap<String, Object>> setAdNewsSource(Context mcontext,String id) {
		// Builds a one-entry list holding only the id, the base share URL and the current app id;
		// the other text keys are present but empty.
		ArrayList<HashMap<String, Object>> source = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("id", id);
		data.put("title", "");
		data.put("catid", "");
		data.put("click", "");
		data.put("shorttitle", "");
		data.put("description", "");
		data.put("createdon", "");
		data.put("shareurl", LmqTools.BaseUrl);
		data.put("appid", LmqTools.getCurrentAppid(mcontext));
		source.add(data);

		return source;
	}

	public static SchemeRegistry getSchemeRegistry() {
		// Registers plain sockets on port 80 for http and the default SSLSocketFactory on 443 for
		// https; any exception during setup returns null, so callers must handle a null registry.
		SchemeRegistry registry;
		try {
			// 使用系统默认的证书校验与主机名校验
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, 10000);
			HttpConnectionParams.setSoTimeout(params, 10000);
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");
			registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));			
		} catch (Exception e) {
			return null;
		}
		return registry;
	}
	private String getADButtonText(NativeMediaADData adItem) {

		// Null data yields an ellipsis, a non-app ad the details label, and an app ad a label from
		// its status code: each of the six codes in the switch has its own text and any other code
		// falls back to the details label. While downloading, a positive progress is appended as a
		// percentage, so progress 35 gives 下载中35%.
		String ret="";
		if (adItem == null) {
			ret="……";
		}else{
			if (!adItem.isAPP()) {
				ret="查看详情";
			} else {
				switch (adItem.getAPPStatus()) {
					case 0:
						ret="点击下载";
						break;
					case 1:
						ret="点击启动";
						break;
					case 2:
						ret="点击更新";
						break;
					case 4:
						ret="下载中";
						if (adItem.getProgress() > 0)
							ret+=adItem.getProgress() + "%";
						break;
					case 8:
						ret="下载完成";
						break;
					case 16:
						ret="下载失败,点击重试";
						break;
					default:
						ret="查看详情";
						break;

				}
			}
		}
		return ret;
	}
	/**
	 * 跳转到准考证页面
	 */
	public void goZKZ() {
		// Needs login and a stored ID card number. With both present, the stored admission-ticket
		// count picks the target: 0 opens the search screen, 1 opens that single ticket, more than
		// 1 the ticket list.
		if (LmqTools.getSessionToken(mcontext).length() == 0) {
			Intent it31 = new Intent(mcontext, Login.class);
			mcontext.startActivity(it31);
		} else {
			if (LmqTools.getLoginCardId(mcontext).length() == 0) {
				Intent intent = new Intent(mcontext, Regist_Buchong_Idcard.class);
				mcontext.startActivity(intent);
			} else {
				int zkzcount = LmqTools.getBMZKZCount(mcontext);
				if (zkzcount == 0) {
					Intent it = new Intent(mcontext, SearchKS_ZKZ.class);
					mcontext.startActivity(it);
				} else if (zkzcount == 1){
					// With one ticket the first entry of getBMZKZList(mcontext, 3) is used; its
					// appid, compared ignoring case with one fixed id, chooses between two detail
					// screens given the same extras.
					HashMap<String, Object> info = LmqTools.getBMZKZList(mcontext,3).get(0);

					if (info.get("appid").toString().equalsIgnoreCase("7AD128F4-EF59-49B8-8506-36A8FA811B50")) {
						Intent it = new Intent(mcontext, SearchResult_ZhunKaoZheng_SCPTA_String.class);
						it.putExtra("result", info.get("result").toString());
						it.putExtra("TypeId", 3);
						it.putExtra("examid", info.get("examid").toString());
						it.putExtra("appid", info.get("appid").toString());
						it.putExtra("title", "准考证");
						it.putExtra("showmanage", true);
						it.putExtra("ksname", info.get("name").toString());
						mcontext.startActivity(it);
					} else {
						Intent it = new Intent(mcontext, NewBM_ZhunKaoZhengInfo_List.class);
						it.putExtra("result", info.get("result").toString());
						it.putExtra("TypeId", 3);
						it.putExtra("examid", info.get("examid").toString());
						it.putExtra("title", "准考证");
						it.putExtra("showmanage", true);
						it.putExtra("appid", info.get("appid").toString());
						it.putExtra("ksname", info.get("name").toString());
						mcontext.startActivity(it);
					}
				} else {
					Intent it = new Intent(mcontext, ZKZList.class);
					mcontext.startActivity(it);
				}
			}
		}
	}
							   /*
							   点击广告跳转
							    */
	public static void adClick(Context mcontext,String url){
			String pwd = "kszj://pwd";
			String reg = "kszj://reg";
			String login = "kszj://login";
			String msg = "kszj://mgs";
			String query = "kszj://query";
			String goods = "kszj://goods";
			String news = "kszj://news";
			String idcard = "kszj://idcard";
			if (url.contains("/ke/main")) {
				Intent it3 = new Intent(mcontext, WangKe_Web.class);
				String phone = LmqTools.getLoginUserName(mcontext);
				String pwd2 = LmqTools.getLoginUserPwd(mcontext, phone);
				// /#/ is appended to the given URL before it opens in WangKe_Web with the title
				// hidden.
				String urlstr = url + "/#/";
					it3.putExtra("url", urlstr);
				it3.putExtra("hidetitle", true);
				it3.putExtra("title", "");
				mcontext.startActivity(it3);
			} else if (url.startsWith(pwd)) {
				if (LmqTools.getSessionToken(mcontext).length() == 0) {
					Intent it31 = new Intent(mcontext, Login.class);
					mcontext.startActivity(it31);
				} else {
					StatService.onEvent(mcontext, "findpwd", "pass");
					Intent it = new Intent(mcontext,
							Member_FindPwd.class);
					mcontext.startActivity(it);
				}
			} else if (url.startsWith(reg)) {
				Intent it = new Intent(mcontext,
						Regist_New.class);
				mcontext.startActivity(it);
			} else if (url.startsWith(login)) {
				Intent it = new Intent(mcontext,
						Login.class);
				mcontext.startActivity(it);
			} else if (url.startsWith(msg)) {
				if (LmqTools.getSessionToken(mcontext).length() == 0) {
					Intent it31 = new Intent(mcontext, Login.class);
					mcontext.startActivity(it31);
				} else {
					Intent it3 = new Intent(mcontext,
							MessageList_Delete.class);
					it3.putExtra("id", "0");
					mcontext.startActivity(it3);
				}
			} else if (url.startsWith(query)) {
				if (LmqTools.getSessionToken(mcontext).length() == 0) {
					Intent it31 = new Intent(mcontext, Login.class);
					mcontext.startActivity(it31);
				} else {
					Intent it3 = new Intent(mcontext,
							Member_Search.class);
					it3.putExtra("id", "0");
					mcontext.startActivity(it3);
				}
			} else if (url.startsWith(idcard)) {
				if (LmqTools.getSessionToken(mcontext).length() == 0) {
					Intent it31 = new Intent(mcontext, Login.class);
					mcontext.startActivity(it31);
				} else {
					if (LmqTools.getLoginCardId(mcontext).length() == 0) {
						Intent intent = new Intent(mcontext, Regist_Buchong_Idcard.class);
						mcontext.startActivity(intent);
					} else {
						Intent it = new Intent(mcontext,NewBM_Web.class);
						// This link lowercases the card number and always passes 0 to getBMRSAStr,
						// then opens Enroll/Index rather than Home/index.
						it.putExtra("url", LmqTools.BM_H5Server + "Enroll/Index"
								+LmqTools.getBMRSAStr(mcontext, LmqTools.getLoginCardId(mcontext).toLowerCase(),0));
						mcontext.startActivity(it);
						StatService.onEvent(mcontext, "mybm", "pass");
					}
				}
			} else if (url.startsWith(goods)) {
				String id = Uri.parse(url).getQueryParameter("id");
				String tye = Uri.parse(url).getQueryParameter("type");
				HashMap<String, Object> info = new HashMap<String, Object>();
				info.put("id", id);
				info.put("goodstype", tye);
				Intent it = new Intent(mcontext, Shopping_List_ItemInfo.class);
				it.putExtra("info", info);
				mcontext.startActivity(it);
			} else if (url.startsWith(news)) {
				String id = Uri.parse(url).getQueryParameter("id");
				ArrayList<HashMap<String, Object>> newssource = setAdNewsSource(mcontext,id);
				Intent i2 = new Intent(mcontext, AllNewsContent.class);
				i2.putExtra("isshoucang", false);
				i2.putExtra("source", newssource);
				i2.putExtra("index", 0);
				mcontext.startActivity(i2);
			} else if (url.toLowerCase().contains("h5web/home")) {
				if (LmqTools.getSessionToken(mcontext).length() == 0) {
					Intent it31 = new Intent(mcontext, Login.class);
					mcontext.startActivity(it31);
				} else {
					Intent it3 = new Intent(mcontext, Url_Web.class);

					it3.putExtra("url", url);
					it3.putExtra("hidetitle", true);
					it3.putExtra("title", "报名人数查询");
					mcontext.startActivity(it3);
				}
			} else {
				Intent it = new Intent(mcontext, Ad_Web.class);
				it.putExtra("url", url);
				mcontext.startActivity(it);
			}

		}
	/**
	 * Caches every view of one recycled row, plus a rotating-notice timer with its own Handler.
	 */
	static class ViewHolder {
		//通知
		Timer timer; //定时器，用于刷新公告

		/**
		 * txtindex is the notice shown now; updateNews advances it through txtpoemArray and wraps
		 * to 0.
		 */
		int txtindex = 0;
		String[] txtpoemArray;

		//滚动的公告
		public final int MSG_WHAT_UPDATE_NEWS_INFO = 1992;

		/**
		 * Posts an update message every 4 seconds, the first after 1 ms; txtpoemArray must be set
		 * before that first tick or updateNews throws.
		 */
		public  void initTimer() {
			timer = new Timer();
			timer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					mHandler.obtainMessage(MSG_WHAT_UPDATE_NEWS_INFO).sendToTarget();
				}
			}, 1, 4 * 1000);
		}
		//创建Handler来接收run()发过来的消息
		public final Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case MSG_WHAT_UPDATE_NEWS_INFO:
						updateNews();
						break;
				}
			}
		};


		/**数据更新
		 *
		 */
		protected void updateNews() {
			// With 3 notices starting at 0 the shown indexes run 1, 2, 0, 1.
			txtindex++;
			if (txtindex >= txtpoemArray.length)
				txtindex = 0;
			tongzhi_title.setText(txtpoemArray[txtindex]);
		}

		FrameLayout adlinear;						//首页广告
		TextView img;								//当类型为公告时被显示，logo图
		TextView time;								//当类型为公告时被显示，日期
		// 列表与广告相关
		ViewPager viewPager; 			            // viewpager
		ViewGroup viewPoints; 						// 点
		RelativeLayout adlinearcontent; 				// 广告
		/**
		 * Holds the shared native ad view for type 99 rows.
		 */
		ViewGroup container;
		GridView gridView2;							//gridview
		GridView gv;								//商品表格
		/**
		 * The ksrc section and its title and content views are looked up but kept hidden by
		 * getView.
		 */
		LinearLayout ksrclinear;
		TextView title;
		TextView content1,content2,content3,content4;
		TextView tongzhi_more;//更多通知
		TextSwitcher tongzhi_title; //通知标题
		//公告
		RelativeLayout newslinear;						//首页公告
		TextView itemName;							//当类型为公告时被显示，新闻标题
		TextView itemContent;							//当类型为公告时被显示，新闻内容由 shorttitle 与 description 决定

		LinearLayout shoppinglinear;				//首页商品

		LinearLayout home_tt;
		ImageView home_tt_image; //封面图
		TextView home_tt_name;//标题
		TextView home_tt_content;//描述
		TextView home_tt_time;//时间

		LinearLayout fastapplinear;

		//报名状态
		LinearLayout home_bm_state;
		/**
		 * Fields from here on belong to the registration status card filled by setBmState and
		 * getShztLeft.
		 */
		TextView bm_state_name;
		TextView bm_state_year;
		TextView bm_state_time_left;
		TextView bm_state_time_right;
		TextView bm_state_location;
		TextView bm_state_shzt_left;
		/**
		 * Its text is the key the card's click handler dispatches on.
		 */
		TextView bm_state_shzt_right;
		TextView bm_state;
		/**
		 * Marker shown for news entries whose attr is c.
		 */
		ImageView home_bm_tj;
	}
}
