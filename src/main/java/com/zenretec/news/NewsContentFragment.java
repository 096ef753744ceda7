package com.zenretec.news;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zenretec.bm.newbm.NewBM_Web;
import com.zenretec.ksb.KSBApp;
import com.zenretec.ksb.Login;
import com.zenretec.ksb.R;
import com.zenretec.ksb.Regist_Buchong_Idcard;
import com.zenretec.ksb.shopping.Shopping_List_ItemInfo;
import com.zenretec.newwys.newsgz.ResponseNewsContentGZDateBean;
import com.zenretec.newwys.newsgz.presenter.NewsContentGZPresenterImpl;
import com.zenretec.newwys.newsgz.presenter.NewsContentGZPresneter;
import com.zenretec.newwys.newsgz.view.NewsContentView;
import com.zenretec.newwys.util.LogUtils;
import com.zenretec.newwys.verupdate.ToolUtils;
import com.zenretec.tool.DataBase;
import com.zenretec.tool.LmqTools;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that shows one news item in a WebView, with a follow button for the linked exam
 * schedule and a native ad below it. Its state comes through the constructor, which is why the
 * lint check is suppressed; the constructor also keeps it in the arguments Bundle, which onCreate
 * reads back, so an instance the system re-creates through the no-arg constructor shows the same
 * news.
 */
@SuppressLint("ValidFragment")
public class NewsContentFragment extends Fragment implements NewsContentView {

	/**
	 * 标题
	 */
	private String newstitlestr;

	/**
	 * 新闻id
	 */
	private String newsid;

	/**
	 * 错误消息
	 */
	private String errormes="";

	/**
	 * 新闻内容
	 */
	private String newsContent ="";

	/**
	 * 该新闻是否被收藏过
	 */
	private boolean isshoucang =false;


	/**
	 * 该新闻是其他appid
	 */
	private String appid ="";

	/**
	 * 是否添加到历史消息
	 */
	private boolean isaddhistory =false;


	/**
	 * 新闻内容字符串
	 */
	private String newscon="";

	/**
	 * 是否保存过
	 */
	private boolean hasstore =false;

	/**
	 * 新闻在适配器中的位置
	 */
	private int index;

	/**
	 * Used for preferences, intents, toasts and the ad SDK; it starts as the constructor argument
	 * and is replaced by the hosting activity at the end of onCreateView, which is where an
	 * instance built by the no-arg constructor first gets one.
	 */
	private Context mcontext;

	/**
	 * Log tag used by every callback of the ad listener.
	 */
	private String TAG = "TXAD";

	private ProgressDialog pdialog;

	/**
	 * A null or empty appid falls back to the current app's id. The presenter is created here
	 * because onCreateView calls loadDatas on it. The values, with appid after that fallback, are
	 * also kept in the arguments.
	 */
	public NewsContentFragment(String title, String nid,boolean shoucang,String appid, int index, Context cnt) {
		this.newstitlestr = title;
		this.newsid =nid;
		this.isshoucang =shoucang;
		this.index = index;
		this.mcontext = cnt;
		this.appid =appid;

		if(this.appid==null || this.appid.length()==0)
		{
			this.appid =LmqTools.getCurrentAppid(mcontext);
		}

		presneter=new NewsContentGZPresenterImpl(this);

		// These keys must match the ones onCreate reads back; onCreate overwrites the fields set
		// above with them.
		Bundle args=new Bundle();
		args.putString("title", newstitlestr);
		args.putString("nid", newsid);
		args.putBoolean("shoucang", isshoucang);
		args.putString("appid", this.appid);
		args.putInt("index", index);
		setArguments(args);
	}

	/**
	 * Only the presenter is set here, and onCreate reads getArguments() without a null check, so
	 * an instance made this way needs its arguments supplied, as the framework does when it
	 * re-creates a fragment from saved state.
	 */
	public NewsContentFragment() {
		super();
		presneter=new NewsContentGZPresenterImpl(this);
	}

	private WebView wv;
	private ProgressBar myprogress;
	private View mView;
	/**
	 * Row that holds the ad; hidden in onCreateView and shown only once an ad has loaded.
	 */
	RelativeLayout adlinearcontent;
	ViewGroup adcontainer;
	private NewsContentGZPresneter  presneter;
	/**
	 * Set by loadSuccess; the success branches of gzrc and qxGzRc read its exam area from here.
	 */
	private ResponseNewsContentGZDateBean dateBean;
	/**
	 * Shown when the exam is already followed; tapping it unfollows through qxGzRc.
	 */
	private Button tv_ygz;
	/**
	 * Follow button; tapping it opens login when there is no session token, otherwise it calls
	 * gzrc.
	 */
	private RelativeLayout btn_gzrc;
	/**
	 * Area id sent as areaid in both follow requests; the +"" in loadSuccess turns whatever
	 * getArcarea returns into text.
	 */
	private String arcarea;

	@Override
	public void loadSuccess(ResponseNewsContentGZDateBean dateBean) {
		this.dateBean =dateBean;
		// With no exam area there is nothing to follow, so the follow button is hidden and tv_ygz
		// keeps whatever visibility it had.
		if(TextUtils.isEmpty(dateBean.getData().getExamarea()))
		{
			btn_gzrc.setVisibility(View.GONE);
		}else
		{
			// errormes now holds the exam area id, which gzrc and qxGzRc send as examid;
			// getNewsContent can later overwrite it with a server message.
			errormes=(dateBean.getData().getExamarea());
			arcarea =dateBean.getData().getArcarea() +"";
			LogUtils.e("我走了"+errormes+arcarea);

			// userid and newid are only logged; the decision below rests on hasguanzhu, the local
			// record of followed exam areas that gzrc adds to and qxGzRc removes from.
			String userid =LmqTools.getNewsGzSussessAndId(mcontext,LmqTools.getLoginUId(mcontext),dateBean.getData().getExamarea());
			String newid =dateBean.getData().getExamarea();
			LogUtils.e(userid);
			LogUtils.e(newid);
			boolean hasguanzhu =LmqTools.hasKsrc_gz(mcontext,newid);
			// A logged-out user still sees the follow button, and its click listener sends them to
			// the login screen.
			if(TextUtils.isEmpty(LmqTools.getSessionToken(mcontext)))
			{
				tv_ygz.setVisibility(View.GONE);
				btn_gzrc.setVisibility(View.VISIBLE);
				LogUtils.e("用户退出了的结果");
			}else
			{
				if(TextUtils.isEmpty(newid)) {
					tv_ygz.setVisibility(View.GONE);
					btn_gzrc.setVisibility(View.GONE);
				}else
				{
					// For example, an exam area already added by addKsrc_gz shows tv_ygz;
					// otherwise btn_gzrc is shown.
					if(hasguanzhu)
					{
						tv_ygz.setVisibility(View.VISIBLE);
						btn_gzrc.setVisibility(View.GONE);
						LogUtils.e("已经关注了");
					}else {
						LogUtils.e("没有关注");
						btn_gzrc.setVisibility(View.VISIBLE);
						tv_ygz.setVisibility(View.GONE);

					}
				}
			}
		}
	}

	/**
	 * On failure both buttons are hidden, so no follow action is offered for this item.
	 */
	@Override
	public void loadFailed(String errmer) {
		tv_ygz.setVisibility(View.GONE);
		btn_gzrc.setVisibility(View.GONE);
		Toast.makeText(mcontext,"获取数据失败!",Toast.LENGTH_SHORT).show();

	}

	/**
	 * isaddhistory is set even when no broadcast goes out, which lets showSource and
	 * asyncGetNewsContent send the content later. If the title is non-empty, hasstore becomes true
	 * here and showSource will not send the page HTML; with an empty title, the HTML from
	 * showSource is what gets reported.
	 */
	public void addHistory()
	{
		LogUtils.e(newstitlestr.length()+":"+hasstore);

		isaddhistory =true;
		//保存历史消息
		if(newstitlestr.length()>0 && !hasstore)
		{
			LogUtils.e("我是保存历史消息、我发了广播");
			hasstore =true;
			Intent it=new Intent("com.zenretec.allnewslistreceiver");
			it.putExtra("frametype", 3);
			it.putExtra("content", newstitlestr);
			it.putExtra("index", index);
			// Setting the package limits delivery to receivers inside this app.
			it.setPackage(mcontext.getPackageName());
			mcontext.sendBroadcast(it);
		}else
		{
			LogUtils.e("我是保存历史消息、我没发广播");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		newstitlestr =getArguments().getString("title");
		newsid =getArguments().getString("nid");
		isshoucang =getArguments().getBoolean("shoucang");
		appid =getArguments().getString("appid");
		index =getArguments().getInt("index");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Only the inflate is under the null check; the view lookups, the loadDatas request and
		// the click listeners below run on every call.
		if(mView==null)
			mView =	inflater.inflate(R.layout.newscontent, null);
			wv = (WebView)mView.findViewById(R.id.webkitWebView1);
			myprogress =  (ProgressBar) mView.findViewById(R.id.progress);
			btn_gzrc=(RelativeLayout) mView.findViewById(R.id.btn_gzrc);
			tv_ygz=(Button) mView.findViewById(R.id.tv_ygz);
			adlinearcontent=(RelativeLayout)mView.findViewById(R.id.adlinearcontent);
			adcontainer=(ViewGroup)mView.findViewById(R.id.container);
			adlinearcontent.setVisibility(View.GONE);
			// The presenter answers through loadSuccess or loadFailed, which touch btn_gzrc and
			// tv_ygz, so those views are looked up before this call.
			presneter.loadDatas(newsid);
			btn_gzrc.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(LmqTools.getSessionToken(mcontext).length()==0)
					{
						startActivity(new Intent(mcontext,Login.class));
					}else
					{
						gzrc();
					}

				}
			});
			tv_ygz.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					qxGzRc();
				}
			});
		mcontext =getActivity();
		return mView;
	}
	/**
	 * 考试日程关注
	 */
	private void gzrc() {
		// The session check is repeated here because gzrc can also be reached without going
		// through the button's own check.
		if(LmqTools.getSessionToken(mcontext).length()==0)
		{
			Intent loginIntent2=new Intent(mcontext,Login.class);
			startActivity(loginIntent2);
		}else {
			// The two requests differ only in extist, which is 0 here and 1 in qxGzRc; examid is
			// the exam area stored in errormes by loadSuccess.
			String url= LmqTools.NewServerApi+"attenexam?areaid="+arcarea+"&examid="+errormes+"&extist=0&uid="+LmqTools.getLoginUId(mcontext);
			LogUtils.e(url);
			OkHttpUtils
					.get()
					.url(url)
					.build()
					.execute(new StringCallback() {
						@Override
						public void onError(Call call, Exception e, int i) {
							LogUtils.d(e.getMessage());
						}


						@Override
						public void onResponse(String response, int id) {
							// The response can arrive after the fragment has left its activity;
							// returning here avoids touching views and preferences without a
							// context.
							if (getActivity() == null) {
								return;
							}
							try {
								JSONObject jsonObject = new JSONObject(response);
								int errcode = jsonObject.getInt("errcode");
								int ret = jsonObject.getInt("ret");
								String msg = jsonObject.getString("msg");
								// Only errcode 200 is acted on; any other code leaves the buttons
								// as they were and just logs the response.
								if (errcode == 200) {
									// Success needs both ret 0 and a data string containing 成功;
									// anything else shows the failure toast, with the server's msg
									// when it has one.
									if (ret == 0 && jsonObject.getString("data").contains("成功")) {
										tv_ygz.setVisibility(View.VISIBLE);
										btn_gzrc.setVisibility(View.GONE);
										// Two records are updated: a per-user success marker and
										// the followed-area set that hasKsrc_gz checks the next
										// time loadSuccess runs.
										LmqTools.setNewsGzSussessAndId(getActivity(),LmqTools.getLoginUId(getActivity()),dateBean.getData().getExamarea()+"");
										LogUtils.e(dateBean.getData().getExamarea()+"-------");
										Toast.makeText(getActivity(), "关注成功", Toast.LENGTH_SHORT).show();
										LmqTools.addKsrc_gz(mcontext,dateBean.getData().getExamarea());
									} else {
										tv_ygz.setVisibility(View.GONE);
										btn_gzrc.setVisibility(View.VISIBLE);
										if (TextUtils.isEmpty(msg)) {
											Toast.makeText(getActivity(), "关注失败", Toast.LENGTH_SHORT).show();
										} else {
											Toast.makeText(getActivity(), "关注失败:" + msg, Toast.LENGTH_SHORT).show();
										}
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}


							LogUtils.e(response);
						}
					});

		}
	}
	/**
	 * 取消关注以后
	 */
	private void qxGzRc() {
		// Uses getActivity() rather than mcontext, so it relies on the fragment being attached
		// when the button is tapped.
		if(LmqTools.getSessionToken(getActivity()).length()==0)
		{
			Intent loginIntent2=new Intent(getActivity(),Login.class);
			startActivity(loginIntent2);
		}else {
			String url= LmqTools.NewServerApi+"attenexam?areaid="+arcarea+"&examid="+errormes+"&extist=1&uid="+LmqTools.getLoginUId(getActivity());
			LogUtils.e(url);
			OkHttpUtils
					.get()
					.url(url)
					.build()
					.execute(new StringCallback() {
						@Override
						public void onError(Call call, Exception e, int i) {
							LogUtils.d(e.getMessage());
						}

						@Override
						public void onResponse(String response, int id) {
							if (getActivity() == null) {
								return;
							}
							try {
								JSONObject jsonObject = new JSONObject(response);
								int errcode = jsonObject.getInt("errcode");
								int ret = jsonObject.getInt("ret");
								String msg = jsonObject.getString("msg");
								if (errcode == 200) {
									// Success reverses gzrc: the follow button returns and the
									// exam area is removed from the local followed set.
									if (ret == 0 && jsonObject.getString("data").contains("成功")) {
										tv_ygz.setVisibility(View.GONE);
										btn_gzrc.setVisibility(View.VISIBLE);
										LmqTools.setNewsQXGzSussessAndId(getActivity(),LmqTools.getLoginUId(getActivity()),dateBean.getData().getExamarea()+"");
										LogUtils.e(dateBean.getData().getExamarea()+"-------");
										LmqTools.removeKsrc_gz(mcontext,dateBean.getData().getExamarea());
										Toast.makeText(getActivity(), "取消关注成功", Toast.LENGTH_SHORT).show();
									} else {
										// On failure the followed state is shown again, since the
										// unfollow did not take effect.
										tv_ygz.setVisibility(View.VISIBLE);
										btn_gzrc.setVisibility(View.GONE);
										Toast.makeText(getActivity(), "取消关注失败", Toast.LENGTH_SHORT).show();
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							LogUtils.e(response);
						}
					});

		}
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// init must run first so the client, download listener and JavaScript bridge are in place
		// before the first page loads.
		init();
		wv.getSettings().setDefaultTextEncodingName("utf-8");
		String url2 =LmqTools.NewServerApi+"newsview2?id="+newsid;
		LogUtils.e(url2);
		wv.loadUrl(url2);
	}
	/**
	 * 初始化
	 */
	public void init()
	{

		// setMixedContentMode is only called above SDK level 19.
		if (Build.VERSION.SDK_INT > 19) {
			wv.getSettings().setMixedContentMode (WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		wv.getSettings().setBlockNetworkImage(false);


		wv.setDownloadListener(new MyWebViewDownLoadListener());
		wv.getSettings().setJavaScriptEnabled(true);  //设置webview支持javascript脚本
		wv.requestFocus();
		wv.getSettings().setDefaultTextEncodingName("UTF-8");//设置编码格式
		wv.getSettings().setAllowFileAccess(true);  //设置可以访问文件
		wv.getSettings().setBuiltInZoomControls(true);  //设置支持缩放
		wv.getSettings().setSavePassword(false);  //关闭密码保存提醒功能
		wv.getSettings().setDomStorageEnabled(true);
		wv.getSettings().setDisplayZoomControls(false);

		try {
			// The name local_obj must match the script run in onPageFinished, which calls
			// window.local_obj.showSource.
			wv.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
			wv.setWebViewClient(new WebViewClient(){
				@Override
				public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
					// Any SSL error cancels the load rather than proceeding.
					handler.cancel();
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					String news="kszj://news";
					String gobm=LmqTools.BM_H5Server+"Home/index?";//报名地址
					String gobm2="kszj://bm";//报名地址
					String goshop="kszj://goods?";//商品详情
					if(url.startsWith(news))
					{
						String id=Uri.parse(url).getQueryParameter("id");
						ArrayList<HashMap<String, Object>> newssource = setAdNewsSource(id);
						Intent newsIntent=new Intent(mcontext, AllNewsContent.class);
						newsIntent.putExtra("isshoucang", false);
						newsIntent.putExtra("source", newssource);
						newsIntent.putExtra("index", 0);
						mcontext.startActivity(newsIntent);
					}else if(url.startsWith(gobm)||url.startsWith(gobm2))
					{//新版报名
						// Registration links pass three gates in order: no session token opens
						// login, no card id opens the id-card screen, and only then does NewBM_Web
						// open.
						if(LmqTools.getSessionToken(mcontext).length()==0)
						{
							Intent loginIntent2=new Intent(mcontext,Login.class);
							mcontext.startActivity(loginIntent2);
							return true;
						}else if(LmqTools.getLoginCardId(mcontext).length()==0)
						{
							Intent intent=new Intent(mcontext, Regist_Buchong_Idcard.class);
							mcontext.startActivity(intent);
							return true;
						}else
						{
							Intent it=new Intent(mcontext, NewBM_Web.class);
							ToolUtils.getVersion(mcontext);
							int istest=0;
							// istest is 1 only when the card id equals that exact string; it is
							// passed on to getBMRSAStr.
							if(LmqTools.getLoginCardId(mcontext).equalsIgnoreCase("000000000000000000"))
								istest=1;
							it.putExtra("url", LmqTools.BM_H5Server+"Home/index"+LmqTools.getBMRSAStr(mcontext, LmqTools.getLoginCardId(mcontext),istest));
							mcontext.startActivity(it);
							return true;
						}
					}else if(url.startsWith(goshop))
					{//商品详情
						// A goods link passes its id and type query values to
						// Shopping_List_ItemInfo in a map.
						String goodsid=Uri.parse(url).getQueryParameter("id");
						String goodstype=Uri.parse(url).getQueryParameter("type");
						HashMap<String, Object> info=new HashMap<String, Object>();
						info.put("goodstype", goodstype);
						info.put("id", goodsid);
						Intent it=new Intent(mcontext, Shopping_List_ItemInfo.class);
						it.putExtra("info", info);
						mcontext.startActivity(it);
					}else
					{
						// Returning false lets the WebView load any other URL itself; the news and
						// goods branches fall through to return true below.
						return false;
					}
					return true;
				}

				@Override
				public void onPageFinished( WebView view, String url) {
					super.onPageFinished(view, url);
					// The page has finished, so the progress bar is hidden before its HTML is
					// requested.
					myprogress.setVisibility(View.GONE);
					//如果待html界面加载完毕后，就会响应本方法。
					//这里调用JavaScript方法，获取整个html的内容。
					//这里的local_obj是一个名称，跟后面的 addJavascriptInterface第2个参数一致。
					//而showSource是预留给JS调用Java代码时的方法名。
					view.loadUrl("javascript:window.local_obj.showSource('<head>'+"
							+ "document.getElementsByTagName('html')[0].innerHTML+'</head>');");

					// Every page finish schedules a fresh ad load on the main thread after 1000
					// ms; onDestroy clears pending runs.
					adHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							loadAD2();
						}
					}, 1000);

				}
				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					// Load errors are shown to the user as code/description.
					Toast.makeText(mcontext, errorCode+"/"+description, Toast.LENGTH_LONG).show();
				}
			});
			// The progress bar is also hidden right after setup, so it stays hidden unless
			// asyncGetNewsContent shows it.
			myprogress.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a one-entry list in which only id, shareurl (the base url) and appid (the current
	 * app) carry values, and the text fields are empty strings.
	 */
	public ArrayList<HashMap<String, Object>> setAdNewsSource(String id)
	{
		ArrayList<HashMap<String, Object>> source=new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> data=new HashMap<String, Object>();
		data.put("id", id);
		data.put("title", "");
		data.put("catid", "");
		data.put("click", "");
		data.put("shorttitle", "");
		data.put("description", "");
		data.put("createdon", "");
		data.put("shareurl",LmqTools.BaseUrl);
		data.put("appid", LmqTools.getCurrentAppid(mcontext));


		source.add(data);

		return source;
	}

	/**
	 * onPreExecute shows the progress bar, doInBackground reads the saved copy from the database
	 * when isshoucang is set and otherwise fetches from the network, and onPostExecute loads the
	 * HTML into the WebView on the main thread.
	 */
	public void asyncGetNewsContent() {
		android.os.AsyncTask<Void, Void, String> mytask = new android.os.AsyncTask<Void, Void, String>() {

			protected void onPostExecute(String result) {

				try{

					myprogress.setVisibility(View.GONE);
					if (result != null && result.length() > 0) {
						newscon =result;
						// newsContent is what getContentStr returns: the title, a br tag, then the
						// body.
						newsContent =newstitlestr +"<br>"+result;
						wv.getSettings().setDefaultTextEncodingName("utf-8");
						wv.loadData(result, "text/html; charset=UTF-8", null);

						// Unlike addHistory and showSource, this broadcast does not check or set
						// hasstore.
						if(isaddhistory)
						{
							Intent it=new Intent("com.zenretec.allnewslistreceiver");
							it.putExtra("frametype", 3);
							it.putExtra("content", result);
							it.putExtra("index", index);
							it.setPackage(getActivity().getPackageName());
							getActivity().sendBroadcast(it);
						}


					} else {
						// A null or empty result shows errormes if getNewsContent set one,
						// otherwise 没有内容！.
						Toast.makeText(mcontext,
								 errormes.length()==0?"没有内容！":errormes, Toast.LENGTH_SHORT).show();
					}


				}catch (Exception e) {
					e.printStackTrace();
				}


			}

			protected void onPreExecute() {
				myprogress.setVisibility(View.VISIBLE);
			}

			@Override
			protected String doInBackground(Void... arg0) {
				String str;

				if(isshoucang)
				{//从数据库取数据
					// The database is opened just for this single query and closed straight after.
					DataBase  db=new DataBase(mcontext);
					db.open();
					str =db.queryNCContent(newsid, appid);
					db.close();
				}else
				{//从网络获取数据
					str =getNewsContent();
				}


				return str;
			}



		};
		mytask.execute(new Void[0]);
	}

	/**
	 * 获取内容
	 * @return
	 */
	public String getNewsContent()
	{
		// Runs a blocking HTTP request, so it is called from doInBackground and not on the main
		// thread.
		String url =LmqTools.NewServerApi+"newsView?id="+newsid;
		System.out.println(url);
		String content;
		try {
			HttpGet httpGet = new HttpGet(url);
			DefaultHttpClient httpclient = LmqTools.getHttpClient();
			// 已经登录，还需要保持
			if (KSBApp.cookies != null && KSBApp.cookies.size() > 0) {
				for (int i = 0; i < KSBApp.cookies.size(); i++) {
					httpclient.getCookieStore().addCookie(KSBApp.cookies.get(i));
				}
			}

			HttpResponse response = httpclient.execute(httpGet);
			HttpEntity entity = response.getEntity();
			String str = EntityUtils.toString(entity);
			System.out.println(str);

			// A 200 reply such as {"ret":0,"msg":"ok","data":{"content":"<p>x</p>"}} returns
			// "<p>x</p>"; data given as null returns null with errormes set to 没有相关数据; a nonzero
			// ret returns null and leaves the server's msg in errormes.
			if (response.getStatusLine().getStatusCode() == 200) {
				JSONObject jb = new JSONObject(str);
				int error = jb.getInt("ret");
				errormes =jb.getString("msg");
				if (error==0) {

					if (jb.getString("data") == null|| jb.getString("data").equalsIgnoreCase("null")) {
						content =null;
						errormes = "没有相关数据";
					} else {

						JSONObject data = jb.getJSONObject("data");
						content =data.getString("content");
						System.out.println(content);
					}

				} else {
					content =null;
				}

			} else {
				content =null;
				errormes ="获取新闻内容失败！";
			}
		} catch (Exception e) {
			System.out.println("login error happened  ");
			errormes ="获取新闻内容失败！";
			content =null;
			e.printStackTrace();
		}
		return content;
	}

	/**
	 * 获得webview的内容
	 * @return
	 */
	public String getContentStr(){
		// Empty until asyncGetNewsContent succeeds, since that is the only place newsContent is
		// set.
		return newsContent;
	}



	private NativeExpressADView nativeExpressADView;
	private NativeExpressAD mADManager;
	/**
	 * Bound to the main looper so loadAD2 runs on the UI thread; onDestroy removes every pending
	 * callback so no ad load starts after destruction.
	 */
	private final Handler adHandler = new Handler(Looper.getMainLooper());

	@Override
	public void onDestroy() {
		// Pending ad loads are cancelled and the shown ad view is released before the fragment
		// goes away.
		adHandler.removeCallbacksAndMessages(null);
		if (nativeExpressADView != null) {
			nativeExpressADView.destroy();
			nativeExpressADView = null;
		}
		super.onDestroy();
	}

	/**
	 * Each call builds a new ad manager with a new listener before requesting, so repeated page
	 * finishes do not reuse an older manager.
	 */
	private void loadAD2() {
		initNativeVideoAD();
		loadAd3();
	}
	private void loadAd3() {
		if (mADManager != null) {
			try {
				// Requests one ad; onADLoaded receives the result.
				mADManager.loadAD(1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	public void initNativeVideoAD() {

		NativeExpressAD.NativeExpressADListener ls = new NativeExpressAD.NativeExpressADListener() {
			@Override
			public void onNoAD(AdError adError) {
				Log.i(TAG,
						String.format("onNoAD, error code: %d, error msg: %s",
								adError.getErrorCode(), adError.getErrorMsg()));
			}
			@Override
			public void onADLoaded(List<NativeExpressADView> adList) {
				Log.i(TAG, "onADLoaded: " + adList.size());
				try {
					// Only the first ad is used; any ad shown before it is destroyed, then the new
					// one is placed in the container and rendered.
					if (adList != null)
						if (adList.size() > 0) {
							if (nativeExpressADView != null) {
								nativeExpressADView.destroy();
							}
							nativeExpressADView = adList.get(0);
							adlinearcontent.setVisibility(View.VISIBLE);
							adcontainer.removeAllViews();
							adcontainer.addView(nativeExpressADView);
							nativeExpressADView.render();
						}
				} catch (Exception e) {
					e.printStackTrace();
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
			@Override
			public void onADClosed(NativeExpressADView adView) {
				Log.i(TAG, "onADClosed: " + adView.toString());
				// On close the ad view is destroyed and the row hidden again.
				if (nativeExpressADView != null) {
					nativeExpressADView.destroy();
				}
				adlinearcontent.setVisibility(View.GONE);
				adcontainer.removeAllViews();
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
		String posId="YOUR_AD_POS_ID";
		// Full width with automatic height, so the ad fills the container's width.
		ADSize adSize = new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT);
		mADManager = new NativeExpressAD(mcontext, adSize, "YOUR_AD_APP_ID", posId, ls);
	}

	/**
	 * Download links are handed to whatever app handles ACTION_VIEW for the URL rather than
	 * downloaded here.
	 */
	private class MyWebViewDownLoadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}

	/**
	 * Exposed to page scripts as local_obj; showSource is the only method they can call.
	 */
	final class InJavaScriptLocalObj {
		/**
		 *
		 * @param html:抓取到的的网页内容(参数为你需要的内容)
		 */
		@JavascriptInterface
		public void showSource(String html) {
			LogUtils.e("我是HTML："+html);
			// Called from page script after every page finish, so newscon always holds the latest
			// page's HTML. The history broadcast goes out only after addHistory has run with an
			// empty title; once hasstore is true, later pages are not reported.
			newscon =html;
			if(isaddhistory && !hasstore)
			{
				hasstore=true;
				Intent it=new Intent("com.zenretec.allnewslistreceiver");
				it.putExtra("frametype", 3);
				it.putExtra("content", html);
				it.putExtra("index", index);
				it.setPackage(getActivity().getPackageName());
				getActivity().sendBroadcast(it);
			}

		}
	}
}
