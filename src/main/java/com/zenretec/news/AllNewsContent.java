/*
 * Shows a swipeable run of news articles in a ViewPager, one NewsContentFragment per news row of
 * the "source" list passed in the starting Intent, skipping rows whose "type" is non-zero. The
 * activity keeps currentindex as a pager position and maps it back to a source row through
 * currentNews and sourceIndex whenever it collects, deletes or shares the shown item. The action
 * bar opens NewsDialog for a result, and onActivityResult routes the chosen code either to
 * collecting in the local DataBase or to sharing through WeChat, Weibo or QQ. A broadcast
 * receiver, registered in init and unregistered in onDestroy, lets other components set a refresh
 * flag, open a URL in a browser, or store a viewed article in history.
 */
package com.zenretec.news;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.zenretec.ksb.Login;
import com.zenretec.ksb.R;
import com.zenretec.newwys.util.LogUtils;
import com.zenretec.tool.DataBase;
import com.zenretec.tool.LmqTools;
import com.zenretec.ui.DialogItem;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AllNewsContent extends FragmentActivity{
	private ViewPager viewPager ;
	/**
	 * Set to true by a frametype 1 broadcast and reset to false at the end of setData; no other
	 * shown code reads it.
	 */
	private boolean refresh =false;
	/**
	 * Pager pages, in the order of the news rows of source; each refreshData call builds a new
	 * list.
	 */
	List<NewsContentFragment> fragmentList=null;
	private FmtPagerAdapter sa;
	private Context mcontext;
	/**
	 * Rows from the Intent, each a map with keys such as id, appid, title, description, shorttitle
	 * and shareurl, plus an optional "type" where 0 or absence marks a news row and anything else
	 * is skipped.
	 */
	private  ArrayList<HashMap<String,Object>> source;
	private LayoutInflater lf;
	private LinearLayout action;
	private List<View> viewList;
	private AllNewsListReceiver myreceiver ;
	private IWXAPI weiapi;
	/**
	 * Intent flag saying the list was opened from collected news; refreshData passes it to every
	 * fragment.
	 */
	private  boolean isshoucang = false;
	/**
	 * Pager position of the shown page, not a source index; convert it through sourceIndex before
	 * reading source.
	 */
	private int currentindex = 0;
    /**
     * Source index of the last non-news row seen by refreshData, -1 until one is found.
     */
    private int adlocation=-1;
	/**
	 * App ids handed to the WeChat, Weibo and QQ SDK factories.
	 */
	private static final String WeixinApp_Id = "YOUR_WEIXIN_APP_ID";
	private static final String WBAPPID = "YOUR_WEIBO_APP_KEY";
	private static final String QQ_APPID="YOUR_QQ_APP_ID";
	private Tencent mTencent;
	private IWeiboShareAPI  iWeiboShareAPI; 
	@Override
	public void onActivityResult(int CODE,int resultcode,Intent data){
		// Results come from NewsDialog, started with request code 0; the code is not checked, so
		// any returning activity with RESULT_OK and data goes through actionResult, with 0 when
		// the "result" extra is absent.
		super.onActivityResult(CODE, resultcode, data);
		
		if(resultcode==RESULT_OK&&data!=null){
			int res = data.getIntExtra("result", 0);
			actionResult(res);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	public void onDestroy(){
		//解除广播订阅
		this.unregisterReceiver(myreceiver);
		super.onDestroy();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since window features cannot be requested once content
		// is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.allnewslist);
		// Any exception during setup is caught and printed, leaving the activity open with
		// whatever was set up before the failure.
		try{
		StatService.onEvent(mcontext, "newsview", "pass");
		init();
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	public void init(){
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		myreceiver = new AllNewsListReceiver();
		IntentFilter myfi = new IntentFilter();
		myfi.addAction("com.zenretec.allnewslistreceiver");
		// Registered here so onDestroy can unregister the same receiver.
		this.registerReceiver(myreceiver, myfi);
		// Later dialogs, toasts and database handles all use this context.
		mcontext=this;
		getLayoutInflater();
		lf =LayoutInflater.from(mcontext);
		Button myback= (Button) findViewById(R.id.back);
		myback.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				AllNewsContent.this.finish();
			}
			
		});
		action=(LinearLayout) findViewById(R.id.action);
		action.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// isFastClick drops rapid repeat taps so only one dialog opens; the dialog gets
				// type 1 and whether the current article is already collected.
				if(LmqTools.isFastClick())return;
				Intent it = new Intent();
				it.setClass(AllNewsContent.this, NewsDialog.class);
				it.putExtra("type", 1);
				it.putExtra("scinfo", isShouCang());
				AllNewsContent.this.startActivityForResult(it,0);
				
			}
			
		});
		// Runs last because it binds the adapter to the viewPager found above.
		setData();
	}
	/**
	 * 判断当前新闻是否收藏
	 */
	public boolean isShouCang(){
		// Before the lookup it copies shorttitle, or description when shorttitle is absent or
		// empty, into the row's description key, so the shared source map is changed in place; the
		// check matches on both id and appid.
		HashMap<String,Object> info  = currentNews();
		String sht = (info.get("shorttitle")==null?"":info.get("shorttitle").toString());
	sht =	(sht.length()==0?info.get("description").toString():sht);
	info.put("description", sht);
		DataBase da = new DataBase(mcontext);
		da.open();
	boolean sc =da.queryHasNL(info.get("id").toString(),info.get("appid").toString());
		da.close();
		return sc;
	}
	/** The news shown on the current page; the pager leaves out the ad rows that source holds. */
	private HashMap<String,Object> currentNews(){
		return source.get(sourceIndex(currentindex));
	}
	/**
	 * Counts news rows, those without type or with type 0, until it reaches the page-th one.
	 * Example: for source [news, ad, news] and page 1, row 0 brings page to 0, row 1 is skipped as
	 * an ad, and row 2 is returned.
	 */
	private int sourceIndex(int page){
		for(int i=0;i<source.size();i++){
			HashMap<String,Object> m = source.get(i);
			if(!m.containsKey("type")||Integer.valueOf(m.get("type").toString())==0){
				if(page==0)return i;
				page--;
			}
		}
		return page;
	}
	
	/**
	 * Reads the Intent extras, builds the fragments and binds them to the pager; the Intent's
	 * index is a source index, which refreshData turns into a pager position before setCurrentItem
	 * uses it.
	 */
	public void setData(){
		isshoucang=getIntent().getBooleanExtra("isshoucang",false);
	    source = (ArrayList<HashMap<String,Object>>)getIntent().getSerializableExtra("source");
	    currentindex =getIntent().getIntExtra("index", 0);
	    refreshData();
	       // The adapter is built only once; later fragment lists go in through setFragments.
	       if (sa == null) {
		            sa = new FmtPagerAdapter(getSupportFragmentManager(), fragmentList);
		            
		        }
		        viewPager.setAdapter(sa);
		        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		        viewPager.setCurrentItem(currentindex);
		        LogUtils.e("我是保存历史消息,我走了111111111111111");
		        refresh=false;
	}
	/**
	 * Gives each fragment its source index i, so history saves can find the row directly. Non-news
	 * rows are skipped, and those before currentindex are counted to shift it. Example: source
	 * [news, ad, news, news] with currentindex 3 gives three fragments and adbefore 1, so
	 * currentindex becomes 2, the page showing row 3.
	 */
	public void refreshData(){
		try{
	    fragmentList = new ArrayList<NewsContentFragment>();
	    int adbefore=0;
	    if(source!=null&&source.size()>0){
	    	for(int i=0;i<source.size();i++){
	    		if(source.get(i).containsKey("type")){
	    			if(Integer.valueOf(source.get(i).get("type").toString())==0){
	    				NewsContentFragment f = new NewsContentFragment(source.get(i).get("title").toString(),source.get(i).get("id").toString(),isshoucang,source.get(i).get("appid").toString(),i,mcontext);
		    			fragmentList.add(f);
	    			}else{
                        adlocation=i;
                        if(i<currentindex)adbefore++;
	    			}
	    		}else{
	    			NewsContentFragment f = new NewsContentFragment(source.get(i).get("title").toString(),source.get(i).get("id").toString(),isshoucang,source.get(i).get("appid").toString(),i,mcontext);
	    			fragmentList.add(f);
	    		}
	    	}
	    	
	      // Only shifts when at least one row was skipped; otherwise page and source indexes are
	      // equal.
	      if(source.size()>fragmentList.size()){
	    	  currentindex-=adbefore;
	    		
	    	}
	    }
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * 显示底部对话框
	 */
	public void showAction(){
		 // The menu depends on the Intent flag: collected news gets sharing and a confirmed
		 // delete, other news gets collect and sharing. The title and cancel entries are built
		 // without an onClick override.
		 boolean isshoucang = getIntent().getBooleanExtra("isshoucang", false);
			 if(isshoucang){
				 ArrayList<DialogItem> items = new ArrayList<DialogItem>();
					items.add(new DialogItem("请选择操作",R.layout.custom_dialog_title));
					items.add(new DialogItem("分享给微信好友",R.layout.custom_dialog_normal2){
					@Override
					public void onClick(){
						share(false);

					}
					});
					
					items.add(new DialogItem("分享到微信朋友圈",R.layout.custom_dialog_normal2){
						@Override
						public void onClick(){
							share(true);

						}
						});
					items.add(new DialogItem("删除",R.layout.custom_dialog_normal2){
					   @Override
						public void onClick(){
							// Deleting asks for confirmation first; only the positive button
							// reaches DeleteData.
							Dialog d = new AlertDialog.Builder(mcontext).setTitle("您确认删除该收藏新闻吗？")
							     .setPositiveButton("确定",new DialogInterface.OnClickListener() {
							    	 @Override
										public void onClick(DialogInterface dialog, int which) {
									    	DeleteData();
									 }
							     }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.cancel();
										dialog.dismiss();
									}
								})
							    .create();
							d.show();
						}

						});
					items.add(new DialogItem("取消",R.layout.custom_dialog_normal2));
					LmqTools.createCustomDialog(mcontext,items,R.style.CustomDialogNew);

			 }else{
					ArrayList<DialogItem> items = new ArrayList<DialogItem>();
					items.add(new DialogItem("收藏",R.layout.custom_dialog_normal2){
					 @Override
						public void onClick(){
						    saveData();

						}

						});

					items.add(new DialogItem("分享给微信好友",R.layout.custom_dialog_normal2){
					@Override
					public void onClick(){
						share(false);

					}
					});
					
					items.add(new DialogItem("分享到微信朋友圈",R.layout.custom_dialog_normal2){
						@Override
						public void onClick(){
							share(true);

						}
						});

					items.add(new DialogItem("取消",R.layout.custom_dialog_normal2));
					LmqTools.createCustomDialog(mcontext,items,R.style.CustomDialogNew);

			 }
		
	}
	
	/**
	 * Each branch catches its own exceptions, and codes with no case do nothing.
	 */
	public void actionResult(int which){
		switch(which){
		case NewsDialog.NEWS_DIALOG_WECHATFRIEND://分享到微信朋友圈
			try{
			share(true);
			}catch(Exception e){
				e.printStackTrace();
			}
			break;
		case NewsDialog.NEWS_DIALOG_SHOUCANG://收藏
			try{
			// Collecting needs a session token; an empty one opens Login and returns without
			// saving, so the user must collect again after logging in.
			String token = LmqTools.getSessionToken(mcontext);
			if(token.length()==0){
				Intent it31 = new Intent (mcontext,Login.class);
				startActivity(it31);	
				return;
			}
			saveData();
			}catch(Exception e){
				e.printStackTrace();
			}
			break;
		case NewsDialog.NEWS_DIALOG_QQ:
			try{
			shareQQ();
			}catch(Exception e){
				e.printStackTrace();
			}
			
			break;
			case NewsDialog.NEWS_DIALOG_WB:
				try{
				// sharewb must run first because it creates iWeiboShareAPI, which
				// sendMultiMessageToWeibo uses.
				sharewb();
				sendMultiMessageToWeibo(true,true);
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
		case NewsDialog.NEWS_DIALOG_WECHAT://分享给微信好友
			try{
			share(false);
			}catch(Exception e){
				e.printStackTrace();
			}
			break;
		
		}
	}
	/**
	 * 保存收藏新闻
	 */
	public void saveData(){
		try{
		// Works as a toggle: an unstored article gets its list row and its content inserted, a
		// stored one is removed through DeleteData. Success is reported only when both insert ids
		// are positive.
		HashMap<String,Object> info  = currentNews();
		String sht = (info.get("shorttitle")==null?"":info.get("shorttitle").toString());
		 sht =	(sht.length()==0?info.get("description").toString():sht);
		info.put("description", sht);
	    DataBase da = new DataBase(mcontext);
	    da.open();
	    boolean hasdata = da.queryHasNL(info.get("id").toString(),info.get("appid").toString());
	    if(!hasdata){
		  long result1 = da.insertNL(info);
		  // fragmentList is indexed by pager position, so this fragment and the row from
		  // currentNews are the same article.
		  long result2 = da.insertNC(info.get("id").toString(),fragmentList.get(currentindex).getContentStr(),info.get("appid").toString());
		 da.close();
		 
		 if(result1>0&&result2>0){
			 
			 Toast.makeText(mcontext, "收藏成功！", Toast.LENGTH_SHORT).show();
		 }else{
			 Toast.makeText(mcontext, "收藏失败！", Toast.LENGTH_SHORT).show();
		 }
	    }else{
	    	da.close();
	    	DeleteData();
	    }
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * index is a source index, the one each fragment was built with, and arrives through a
	 * frametype 3 broadcast. The history row is added once per id and appid, and the content row
	 * only when no matching one exists; an article already in history is left untouched.
	 */
	public void saveHistoryData(String content,int index){
		LogUtils.e("我是保存历史消息,我走了:新闻ID："+index+":新闻内容:"+content);
        try{
		HashMap<String,Object> info  = source.get(index);
		// Same fallback as isShouCang: description stands in for an absent or empty shorttitle.
		String sht = (info.get("shorttitle")==null||info.get("shorttitle").toString().length()==0?info.get("description").toString():info.get("shorttitle").toString());
		info.put("description", sht);
	    DataBase da = new DataBase(mcontext);
	    da.open();
	    boolean hasdata = da.queryHasNL_history(info.get("id").toString(),info.get("appid").toString());
	    if(!hasdata){
		  da.insertNL_history(info);
		  boolean hasnc = da.queryHasNC(info.get("id").toString(),content,info.get("appid").toString());
		  if(!hasnc){
			  da.insertNC(info.get("id").toString(),content,info.get("appid").toString());
		  }
		  
		 da.close();
		
	    }else{
	    	da.close();
	    }
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * 删除收藏新闻
	 */
	public void DeleteData(){
		try{
		// Deletes the current article's list and content rows matching its id, whatever its appid;
		// only when a list row went does it notify the collection list and drop the page.
		DataBase da = new DataBase(mcontext);
		da.open();
		long result1 = da.deleteNL(currentNews().get("id").toString());
		da.deleteNC(currentNews().get("id").toString());
	 da.close();
	 
	 if(result1>0){
		 Toast.makeText(mcontext, "删除收藏成功！", Toast.LENGTH_SHORT).show();
		  Intent it = new Intent();
		  it.setAction("com.zenretec.newsshoucanglistreceiver");
		  it.putExtra("shoucangtype", 1);
		  this.sendBroadcast(it);
		  // Mapped to a source index before currentindex moves, since afterwards it would point at
		  // the previous page.
		  int deleteindex=sourceIndex(currentindex);
		  // Steps back one page, clamped at 0. Example: deleting page 0 keeps currentindex 0,
		  // which then shows the former page 1.
		  currentindex--;
		  if(currentindex<0)currentindex=0;
		  viewPager.setCurrentItem(currentindex);
		  source.remove(deleteindex);
		  // When no rows remain the activity finishes, yet the rebuild below still runs on the
		  // empty list.
		  if(source.size()<=0){
			finish();
		  }
		  refreshData();
			// The adapter removes the old fragments, so the pager builds its pages again from the
			// new list.
			sa.setFragments(fragmentList);
		  viewPager.setCurrentItem(currentindex);
	 }else{
		 Toast.makeText(mcontext, "删除失败！", Toast.LENGTH_SHORT).show();
	 }
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	public void share(boolean istofriendgroup){
		// An empty share URL sends the title as plain text, otherwise a web page card with title
		// and description; regToWx runs first because both senders use weiapi.
		String shareurl = currentNews().get("shareurl").toString();
		if(shareurl==null||shareurl.length()==0){
			regToWx();
			sendToWXFriend(currentNews().get("title").toString(),istofriendgroup);
			
		}else{
			regToWx();
			sendToWXRul(currentNews().get("shareurl").toString(),currentNews().get("title").toString(),istofriendgroup,currentNews().get("description").toString());
		}
		
		
	}
	/*-------------------------------------微信分享开始------------------------------*/
	private void regToWx(){
	    // A new API object is created and registered on every share.
	    weiapi = WXAPIFactory.createWXAPI(mcontext,WeixinApp_Id,true);
		weiapi.registerApp(WeixinApp_Id);
	}
	/**
	 * 微信分享文本
	 * @param text
	 */
	public void sendToWXFriend(String text,boolean istofriendgroup) {
		// Nothing is sent when WeChat is not installed; a toast says so instead.
		if(!weiapi.isWXAppInstalled()){
 			Toast.makeText(mcontext, "您还没有安装微信，请安装后再试！", Toast.LENGTH_SHORT).show();
 			return;
 		}
		WXTextObject textObj = new WXTextObject();
		textObj.text = text;
		
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = text;
		Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.sharelogo);
		msg.setThumbImage(thumb);
		
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("text");
		req.message = msg;
		// true posts to the WeChat timeline, false sends to a chat.
		req.scene = istofriendgroup?SendMessageToWX.Req.WXSceneTimeline:SendMessageToWX.Req.WXSceneSession;
		weiapi.sendReq(req);
		
	}
	/**
	 * 微信分享链接
	 * @param shareurl
	 * @param title
	 */
    public void sendToWXRul(String shareurl,String title,boolean istofriendgroup,String detail){
		try{
 		if(!weiapi.isWXAppInstalled()){
 			Toast.makeText(mcontext, "您还没有安装微信，请安装后再试！", Toast.LENGTH_SHORT).show();
    		return;
 		}
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = shareurl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = detail;
		Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.sharelogo);
		msg.setThumbImage(thumb);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = istofriendgroup?SendMessageToWX.Req.WXSceneTimeline:SendMessageToWX.Req.WXSceneSession;
		weiapi.sendReq(req);
	    }catch (Exception e) {
			
			e.printStackTrace();
		}
	}
    private String buildTransaction(final String type) {
    	// Example: type "text" at time 1000 gives "text1000"; a null type gives the time alone.
    	return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    	}
	/*-------------------------------------微信分享结束-------------------------------*/
    /*-------------------------------------微博分享开始-------------------------------*/
	private void sendMultiMessageToWeibo(boolean hasText, boolean hasImage) {
		    // Carries the text from getTextObj and the logo from getImageObj, keyed by the current
		    // time, and needs iWeiboShareAPI from sharewb.
		    WeiboMultiMessage weiboMessage = new WeiboMultiMessage();//初始化微博的分享消息
		weiboMessage.textObject = getTextObj();
		weiboMessage.imageObject = getImageObj();
		 SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();//初始化微博需求
         request.transaction = String.valueOf(System.currentTimeMillis());
         request.multiMessage = weiboMessage;
         iWeiboShareAPI.sendRequest(this, request);
    }
	
	private TextObject getTextObj(){
		String urls=currentNews().get("shareurl").toString();
		String url=currentNews().get("title").toString();
		TextObject textObject = new TextObject();
		// The title is followed directly by the share URL, with no separator.
		textObject.text = url+urls;
		return textObject;
	} 
	
	private ImageObject getImageObj(){
		ImageObject imageObject = new ImageObject();
		  Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.sharelogo);
		  imageObject.setImageObject(thumb);
		    return imageObject;
	} 
	 private void sharewb(){
		 iWeiboShareAPI =WeiboShareSDK.createWeiboAPI(this, WBAPPID);
		 iWeiboShareAPI.registerApp();
	 }
	 /*-------------------------------------微博分享结束-------------------------------*/
	 /*-------------------------------QQ分享开始--------------------------------------*/
     private void shareQQ(){
    	  // req_type 1 with a target URL, title and summary from the current row; the listener
    	  // reports the outcome with a toast.
    	  mTencent = Tencent.createInstance(QQ_APPID, this);
    	  Bundle params = new Bundle();
    	  params.putInt("req_type", 1);
    	  params.putString("targetUrl", currentNews().get("shareurl").toString());
    	  params.putString("title", currentNews().get("title").toString());
    	  params.putString("summary", currentNews().get("description").toString());
    	  mTencent.shareToQQ(this, params, new IUiListener(){

			@Override
			public void onCancel() {
				Toast.makeText(AllNewsContent.this, "分享不知道神鬼",Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onComplete(Object arg0) {
				Toast.makeText(AllNewsContent.this, "分享成功",Toast.LENGTH_SHORT).show();
				
			}

			@Override
			public void onError(UiError arg0) {
				Toast.makeText(AllNewsContent.this, "分享失败",Toast.LENGTH_SHORT).show();
			}
        	  
          });
     }
	 /*-------------------------------QQ分享结束--------------------------------------*/
	public class FmtPagerAdapter extends FragmentPagerAdapter {
		 
		/**
		 * Kept so setFragments removes old fragments from the same manager the adapter adds them
		 * to.
		 */
		private FragmentManager fm;
	    private List<NewsContentFragment> fragmentsList;


	    public FmtPagerAdapter(FragmentManager fm) {
	            super(fm);
	            this.fm = fm;
	        }
	    public FmtPagerAdapter(FragmentManager fm, List<NewsContentFragment> fragments) {
	        super(fm);
	       fragmentsList=fragments;
	       this.fm = fm;
	    }
	    public void saveHistoryData(int index){
	    	LogUtils.e("我是保存历史消息,我走了:第:"+index+"个Fragment");
	    	// Asks the fragment at a pager position to record itself in history.
	    	fragmentsList.get(index).addHistory();
	    }

	    /**
	     * The base class would detach the fragment here; leaving it out keeps every visited
	     * fragment's view alive until setFragments removes it.
	     */
	    @Override
	    public void destroyItem(ViewGroup container, int position, Object object) {
	        // Pages are kept; fragments are only removed in setFragments
	    }
	    @Override
	    public int getCount() {
	        return fragmentsList.size();
	    }

	    @Override
	    public Fragment getItem(int arg0) {
	        return fragmentsList.get(arg0);
	    }
	    @Override
	    public void setPrimaryItem(ViewGroup container, int position, Object object) {
	    	
	        super.setPrimaryItem(container, position, object);
	    }
	    @Override  
	    public int getItemPosition(Object object) {  
	         // POSITION_NONE makes notifyDataSetChanged treat every page as gone, so the pager
	         // calls getItem again after setFragments.
	         return POSITION_NONE;    
	    }
	    public void setFragments(List<NewsContentFragment> fragmentsList) {  
	        // The old fragments are removed in one transaction and run at once, because
	        // FragmentPagerAdapter looks up existing fragments by a tag built from the position
	        // and would otherwise reuse the old fragment there instead of calling getItem.
	        if (this.fragmentsList != null){  
	             FragmentTransaction ft = fm.beginTransaction();  
	             for(NewsContentFragment f:this.fragmentsList){  
	                     ft.remove(f);  
	             }  
	             ft.commit();  
	             fm.executePendingTransactions();  
	         }  
	        this.fragmentsList = fragmentsList;  
		    notifyDataSetChanged();  
	    }

	}
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		@Override
		public void onPageSelected(int arg0) {
			// Keeps currentindex in step with swipes and records the newly shown article in
			// history.
			currentindex=arg0;
			sa.saveHistoryData(arg0);
			LogUtils.e("我是保存历史消息,我走了22222222222222");
		}
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
    }
	public class AllNewsListReceiver extends BroadcastReceiver{
        @Override
		public void onReceive(Context context, Intent intent) {
        	try{
        // frametype picks the action: 1 sets the refresh flag, 2 opens the given url with
        // ACTION_VIEW, 3 saves history content for a source index; a missing extra gives 0 and
        // does nothing.
        int datatype =intent.getIntExtra("frametype", 0);
        System.out.println("订阅frametype:"+datatype);
        switch(datatype){
 		   case 1:
 			  refresh =true;
 			   break;
 		   case 2:
 			  Intent it2 = new Intent("android.intent.action.VIEW");  
           Uri content_url = Uri.parse(intent.getStringExtra("url"));  
           it2.setData(content_url);  
        mcontext.startActivity(it2);  
 			   break;
 		   case 3:
 			  LogUtils.e("我是保存历史消息、收到了广播");
 			   int index = intent.getIntExtra("index", -1);
 			  String content = intent.getStringExtra("content");
 			  saveHistoryData(content,index);
 		}
        	}catch(Exception e){
        		e.printStackTrace();
        	}
		}
		
	}

}
