/*
 * Shows the detail page for one goods item. On create it reads the item map from the intent, wires
 * the buttons, and starts background HTTP tasks that load the detail, the user's favorites and,
 * for goods type 5, the training time and area options. Each AsyncTask makes its network call in
 * doInBackground and applies the result in onPostExecute, and the tasks share the fields
 * detailinfo, errormes, pdialog, the training lists and the chosen time. setData starts the
 * comment fetch and the training label update, so the detail must arrive before either is drawn.
 * Cart, favorite and order requests send a stored session cookie, fetching and saving one first
 * when LmqTools.isCookId returns false. Buying a type-5 item can open a bottom picker built in
 * code, and a top menu leads to search or to a share chooser whose result code picks WeChat, QQ or
 * Weibo.
 */
package com.zenretec.ksb.shopping;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.zenretec.adapter.Shopping_CommentListAdapter;
import com.zenretec.ksb.Login;
import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;
import com.zenretec.member.ShoppingCar;
import com.zenretec.news.NewsDialog;
import com.zenretec.newwys.util.LogUtils;
import com.zenretec.order.Order_Pay;
import com.zenretec.tool.DataBase;
import com.zenretec.tool.LmqTools;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Shopping_List_ItemInfo extends MyActivity {
	/**
	 * Item passed in the intent extra "info"; only its "id" and "goodstype" are read, and choosing
	 * a training area overwrites "id" before the page reloads.
	 */
	private HashMap<String, Object> info;
    private Context mcontext;
    private TextView exam_name,exam_price,exam_discont,exam_yprice,badeagetext;
    private TextView versioninfo_1,versioninfo_2,versioninfo_3,versioninfo_4,versioninfo_5;
    private Button item_shoucang,item_buy,item_addcar;
    private TextView peixuninfo;
    private ImageView exam_img;
    private RelativeLayout item_car;
    private TextView pinglun;
    /**
     * Parsed goods detail from getList; it stays null until a detail response succeeds, and the
     * share, buy, description and picker paths all read it.
     */
    private HashMap<String, Object> detailinfo;
    /**
     * Error text shared by every request method; a handler that toasts it shows whatever the most
     * recently finished request wrote.
     */
    private String errormes="";
    /**
     * Whether the item is in the user's favorites; it is passed to asyncAddShouCang, where it
     * picks the add or cancel message and the next button state.
     */
    private boolean hasshoucang=false;
    /**
     * Set to true only in asyncgetPeiXunDatas' onPostExecute, whether or not the lists loaded.
     */
    private boolean hasfinishdata=false;//当为培训时 这里要先确定 时间 地点 才能下单
    private ListView lv;
	/**
	 * One progress dialog shared by all tasks; whichever task finishes first dismisses the current
	 * dialog, and most handlers also clear the field.
	 */
	private ProgressDialog pdialog;
	/**
	 * Cart items from the latest cart response; hasInCar checks against it, so it is only as fresh
	 * as the last asyncGetShoppingCar or asyncAddToCar.
	 */
	private ArrayList<HashMap<String, Object>> shoppingcarsource;
	/**
	 * Training time options with attr_value and attr_id, and area links with id, link_goods_id and
	 * link_title; both are written on the background thread and are null when their request failed
	 * or returned "[]".
	 */
	private ArrayList<HashMap<String, Object>> timelist;
	private ArrayList<HashMap<String, Object>> arealist;
	private ArrayList<HashMap<String, Object>> pinglunsource;
	/**
	 * attr_id of the chosen training time; it is sent as the cart attr and checked before
	 * ordering, and stays null until a time button is pressed.
	 */
	private String timeid;
	private String timestr;
	private String areastr;
	private LinearLayout peixunlinear;
	private TakePhotoPopWin takePhotoPopWin;
	/**
	 * Picker content built once by SelectView and reused by every later TakePhotoPopWin.
	 */
	private LinearLayout popView;
	private static Bitmap bitmap;
	private static final String WeixinApp_Id = "YOUR_WEIXIN_APP_ID";
	//-----------------微博
	private IWeiboShareAPI iWeiboShareAPI ;
	private static final String WBAPPID = "YOUR_WEIBO_APP_KEY";
	//-----------------qq
	private static final String QQ_APPID = "YOUR_QQ_APP_ID";
	private Tencent mTencent;
    /**
     * Base id for time buttons, -1 until generated; button i gets btid+20000+i so the selection
     * handler can find its siblings.
     */
    private int btid=-1;
    public static final int TYPEA_WX=123;
    public static final int TYPEA_WXF=124;
    public static final int TYPEA_WB=125;
    public static final int TYPEA_QQ=126;
    @Override
    protected void onResume() {
    	super.onResume();
    	// Refreshes the cart badge on each return to the page, but only when a session token
    	// exists; without one the badge keeps its current state.
    	if (LmqTools.getSessionToken(mcontext).length()>0) {
    		asyncGetShoppingCar();
		}
    }
    @Override
    public void onCreate() {
    	// The window feature has to be requested before setContentView, or the platform throws.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.shopping_list_item_info);
    	LogUtils.e("测试----------------1");
        mcontext=this;
        newAdd = (ImageButton) findViewById(R.id.new_add);
        // The top-right button opens the search/share menu anchored beneath itself.
        newAdd.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showPopwindow(newAdd);
			}
		});

        // The map must carry "id" and "goodstype", because init's listeners and initgetData read
        // both.
        info = (HashMap<String, Object>) getIntent().getSerializableExtra("info");

    	// Views are bound before initgetData so that its tasks have views to write into when they
    	// finish.
    	init();
    	initgetData();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	LogUtils.d(resultCode+"::::");
    	// Only a RESULT_OK reply with data carries a "result" code. The share chooser and
    	// Order_Pay are both started with request code 0, so a result from either one goes through
    	// actionResult.
    	if (resultCode==RESULT_OK) {
    		 if(data!=null){
        		 int res=data.getIntExtra("result", 0);
        		 actionResult(res);
			}
		}
    	
	}

    /**
     * Maps the chooser's code to a share target: 2 and 7 send to WeChat with scene 1 and 0, 5
     * shares to QQ, and 6 registers the Weibo API and then sends. Any other code does nothing.
     */
    private void actionResult(int res) {
    	switch (res) {
		case 2:
			share(1);
			break;
		case 5:
			shareQQ();
			break;
		case 6:
			// The Weibo API has to be created and registered first, because
			// sendMultiMessageToWeibo uses iWeiboShareAPI directly.
			sharewb();
			sendMultiMessageToWeibo(true, true);
			break;
		case 7:
			LogUtils.d("我进来了2");
			share(0);
			break;
		default:
			break;
		}
	}
	private void shareQQ() {
		// Needs detailinfo to be loaded. The goods page link is BaseUrlMall plus
		// "goods-{goodstype}-{id}.aspx", so goodstype "1" and id 42 give
		// BaseUrlMall+"goods-1-42.aspx".
		String urls=LmqTools.BaseUrlMall+"goods-"+detailinfo.get("goodstype").toString()+"-"+detailinfo.get("id").toString()+".aspx";
		// A new Tencent instance is created for each share.
		mTencent = Tencent.createInstance(QQ_APPID, this);
		
		final Bundle params = new Bundle(); 
        params.putInt("req_type",1); 
        params.putString("targetUrl", urls); 
        params.putString("title", detailinfo.get("name").toString()); 
        params.putString("summary", detailinfo.get("name").toString()); 
        // The image is the same mall image-handler URL with mobile=1 that setData loads into
        // exam_img.
        params.putString("imageUrl", LmqTools.BaseUrlMall+"photoPageAction.axd?file="+detailinfo.get("image").toString()+"&mobile=1");
        mTencent.shareToQQ(Shopping_List_ItemInfo.this, params, new IUiListener() {
			
			@Override
			public void onError(UiError uiError) {
				Toast.makeText(Shopping_List_ItemInfo.this, "分享失败", Toast.LENGTH_SHORT).show();
				
			}
			
			@Override
			public void onComplete(Object result) {
				Toast.makeText(Shopping_List_ItemInfo.this, "分享成功", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onCancel() {
			}
		});
	}
	/**
	 * Combines the text from getTextObj with the bundled share logo and sends it through
	 * iWeiboShareAPI, which sharewb must have set first.
	 */
	private void sendMultiMessageToWeibo(boolean showText, boolean showImage) {
        // 1. 初始化微博的分享消息
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.textObject = getTextObj();
        weiboMessage.imageObject = getImageObj();

        // 2. 初始化从第三方到微博的消息请求
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        // 3. 发送请求消息到微博，唤起微博分享界面
            iWeiboShareAPI.sendRequest(this, request);
    
    }
	private TextObject getTextObj() {
		// The text is the item name directly followed by the goods page link, with no separator
		// between them.
		String urls=LmqTools.BaseUrlMall+"goods-"+detailinfo.get("goodstype").toString()+"-"+detailinfo.get("id").toString()+".aspx";
		String url=detailinfo.get("name").toString();
		TextObject textObject = new TextObject();
        textObject.text = url+urls;
        return textObject;
	}
	private ImageObject getImageObj() {
        ImageObject imageObject = new ImageObject();
        // The logo is decoded from resources again on every share.
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.sharelogo);
        imageObject.setImageObject(thumb);
        return imageObject;
    }
	private void sharewb() {
		iWeiboShareAPI = WeiboShareSDK.createWeiboAPI(Shopping_List_ItemInfo.this, WBAPPID);
        iWeiboShareAPI.registerApp();
	}
	/**
	 * Registers with WeChat and then sends; the int is forwarded unchanged as the request scene.
	 */
	private void share(int i) {
		regToWx();
        sendToWXRul(i);
	}
	private void sendToWXRul(int i) {
		
		String url=LmqTools.BaseUrlMall+"goods-"+detailinfo.get("goodstype").toString()+"-"+detailinfo.get("id").toString()+".aspx";
        // If the WeChat app is not installed, the user only sees a toast and nothing is sent.
        if (!weiapi.isWXAppInstalled()){
            Toast.makeText(Shopping_List_ItemInfo.this, "您还没有安装微信，请安装后再试！", Toast.LENGTH_SHORT).show();
        }else {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title =detailinfo.get("name").toString();
            msg.description =detailinfo.get("name").toString();
            Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.sharelogo);
            msg.setThumbImage(thumb);
            //构造一个Req
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            	// The current time in milliseconds gives each request its own transaction
            	// identifier.
            	req.transaction = String.valueOf(System.currentTimeMillis());
            	req.message = msg;
            	req.scene = i;

            //调用api接口发送数据到微信
            	weiapi.sendReq(req);
            
            LogUtils.d("安装了微信");
        }
	
}
	// 通过WXAPIFactory工厂，获取IWXAPI的实例
	private IWXAPI weiapi;
	private void regToWx() {
        // A new API object is created and registered on every share; sendToWXRul is only reached
        // through share, so weiapi is never read before this runs.
        weiapi = WXAPIFactory.createWXAPI(this, WeixinApp_Id, true);
        weiapi.registerApp(WeixinApp_Id);
	}
	private ImageButton newAdd;
	PopupWindow pw;
    private void showPopwindow(ImageButton newAdd){
		// Inflates a new menu popup on every press. It is built focusable and, with the background
		// set below, a tap outside or the back key closes it.
		View contentView = LayoutInflater.from(this).inflate(R.layout.spxq_popwindow, null);
		pw= new PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,true);
		LinearLayout new_search= (LinearLayout) contentView.findViewById(R.id.new_search);
		LinearLayout new_fx= (LinearLayout) contentView.findViewById(R.id.new_fx);
		
		new_search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				 // Search opens scoped to this item's goods type with an empty keyword, using the
				 // same extras as the toolbar search in init.
				 Intent it=new Intent(mcontext, Shopping_Search.class);
        	        it.putExtra("typeid", info.get("goodstype").toString());
        	        it.putExtra("examid", "0");
        	        it.putExtra("method", "books");
        	        it.putExtra("keyword", "");
        			startActivity(it);
        			pw.dismiss();
			}
		});
		new_fx.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtils.d("我被电击了1");
				// The share chooser is started for a result; its "result" extra is what drives
				// actionResult.
				Intent intent=new Intent(Shopping_List_ItemInfo.this,NewsDialog.class);
				startActivityForResult(intent, 0);
				pw.dismiss();
			}
		});
		
	
		pw.setTouchable(true);
		// Returning false leaves touch handling to the popup's normal behavior.
		pw.setTouchInterceptor(new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
		return false;  
		}  
		
		});
		// A background drawable is set so that outside touches and back reach the popup; some
		// platform versions ignore them without one.
		pw.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparentdrawable));
		// The popup is shown below the button, shifted 20 px to the left.
		pw.showAsDropDown(newAdd, -20, 0);
	}
	/**
	 * Starts the detail and favorites loads and, for goods type 5, the training lists. It runs
	 * again after an area is picked and info's id has changed, and the chosen time fields are kept
	 * as they were.
	 */
	public void initgetData(){
		LogUtils.e("测试----------------3");
			asyncgetSPList();
		
		asyncgetListS();
		// Integer.valueOf throws if goodstype is not numeric.
		if(Integer.valueOf(info.get("goodstype").toString())==5){
			asyncgetPeiXunDatas();
		}
    }
	public void init(){
    	LogUtils.e("测试----------------2");
    	
    	// Binds views and listeners. Nothing is read here except info, which is why the
    	// detail-dependent handlers check for a null detailinfo.
    	Button back = (Button) findViewById(R.id.back);
    	back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Shopping_List_ItemInfo.this.finish();
			}
		});

        TextView shopping_search = (TextView) findViewById(R.id.shopping_search);
    	shopping_search.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it=new Intent(mcontext, Shopping_Search.class);
				it.putExtra("typeid", info.get("goodstype").toString());
				it.putExtra("examid", "0");
				it.putExtra("method", "books");
				it.putExtra("keyword", "");
				startActivity(it);
			}
		});

        badeagetext=(TextView) findViewById(R.id.badeagetext);
    	// The badge stays hidden until a cart response containing items arrives.
    	badeagetext.setVisibility(View.GONE);
    	
    	exam_name=(TextView) findViewById(R.id.exam_name);
    	pinglun=(TextView) findViewById(R.id.pinglun);
    	exam_price=(TextView) findViewById(R.id.exam_shopprice);
    	exam_discont=(TextView) findViewById(R.id.exam_discont);
    	exam_yprice=(TextView) findViewById(R.id.exam_price);
    	
    	versioninfo_1=(TextView) findViewById(R.id.versioninfo_1);
    	versioninfo_2=(TextView) findViewById(R.id.versioninfo_2);
    	versioninfo_3=(TextView) findViewById(R.id.versioninfo_3);
    	versioninfo_4=(TextView) findViewById(R.id.versioninfo_4);
    	versioninfo_5=(TextView) findViewById(R.id.versioninfo_5);
    	
    	exam_img=(ImageView) findViewById(R.id.exam_img);
    	
    	item_shoucang=(Button) findViewById(R.id.shopping_item_shoucang);
    	item_buy=(Button) findViewById(R.id.shopping_item_buy);
    	item_addcar=(Button) findViewById(R.id.shopping_item_addcar);
    	item_car=(RelativeLayout) findViewById(R.id.shopping_item_shoppingcar);
        
    	lv=(ListView) findViewById(R.id.lv);
    	
    	item_shoucang.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Without a session token the user is sent to Login. Otherwise the favorite
				// request is sent with the current hasshoucang, which decides between the add and
				// cancel outcomes.
				if (LmqTools.getSessionToken(mcontext).length()==0) {
					Toast.makeText(mcontext, "请先登录！", Toast.LENGTH_SHORT).show();
					 Intent it31 = new Intent(mcontext,Login.class);
			         startActivity(it31);
				}else {
					asyncAddShouCang(info.get("id").toString(), info.get("goodstype").toString(), hasshoucang);
				}
			}
		});
    	item_buy.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Buy flow: type-5 items wait until the training data has loaded and then decide
				// between ordering and the picker. Other types open Shopping_AddOrder with the
				// loaded detail, or do nothing while detailinfo is still null.
				if (LmqTools.getSessionToken(mcontext).length()==0) {
					Intent it = new Intent(mcontext,Login.class);
					startActivity(it);
				}else {
					 if(Integer.valueOf(info.get("goodstype").toString())==5){
					if(!hasfinishdata){
						Toast.makeText(mcontext, "请稍后再试！", Toast.LENGTH_SHORT).show();
					}else{
					// With neither list present, or with a time list and a chosen time, it orders
					// directly. With a time list and no choice it opens the picker. With only
					// areas it orders, because the chosen area is already in info's id.
					if((timelist==null||timelist.size()==0)&&(arealist==null||arealist.size()==0)){
						PeixunPay();
					}else if(timelist!=null&&timelist.size()>0){
						if(timeid!=null&&timeid.length()!=0){
							PeixunPay();
						}else{
							showPopFormBottom();
						}
					}else {
						PeixunPay();
					}
					}
				}else{
						if(detailinfo==null) return; // no detail loaded yet for the order screen
						Intent it = new Intent(Shopping_List_ItemInfo.this,Shopping_AddOrder.class);
						it.putExtra("info", detailinfo);
						startActivity(it);
					}
				}
			}
		});
    	item_addcar.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Uses the same decision table as buy, except the chosen timeid becomes the cart
				// attr. Without a time list the attr is empty and is left out of the URL.
				if (LmqTools.getSessionToken(mcontext).length()==0) {
					Intent it = new Intent(mcontext,Login.class);
					startActivity(it);
				}else {
				 if(Integer.valueOf(info.get("goodstype").toString())==5){
						if(!hasfinishdata){
							Toast.makeText(mcontext, "请稍后再试！", Toast.LENGTH_SHORT).show();
						}else{
							if((timelist==null||timelist.size()==0)&&(arealist==null||arealist.size()==0)){
								 addToCar0("");
							}else if(timelist!=null&&timelist.size()>0){
								if(timeid!=null&&timeid.length()!=0){
									addToCar0(timeid);
								}else{
									showPopFormBottom();
								}
							}else {
								 addToCar0("");
							}

						}
					}else{
						
					addToCar0("");
					}
				}
			}
		});
    	item_car.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The cart screen also needs a session token.
				if (LmqTools.getSessionToken(mcontext).length()==0) {
					Intent it = new Intent(mcontext,Login.class);
					startActivity(it);
				}else {
					Intent it = new Intent(mcontext,ShoppingCar.class);
					startActivity(it);
				}
			}
		});
    	pinglun.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the full comment list for this item; this page loads only two comments.
				Intent it = new Intent(mcontext,Shopping_Comment.class);
				it.putExtra("id", info.get("id").toString());
				it.putExtra("goodstype", info.get("goodstype").toString());
				startActivity(it);
			}
		});
    	exam_name.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The name and the image both open the description page, but only once the detail
				// has loaded.
				if(detailinfo==null) return; // no detail loaded yet
				String content=detailinfo.get("description").toString();
				Intent it=new Intent(mcontext, Shopping_List_ItemInfo_Content.class);
		    	it.putExtra("content", content);
		    	startActivity(it);
			}
		});
    	exam_img.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(detailinfo==null) return; // no detail loaded yet
				String content=detailinfo.get("description").toString();
				Intent it=new Intent(mcontext, Shopping_List_ItemInfo_Content.class);
		    	it.putExtra("content", content);
		    	startActivity(it);
			}
		});
    	
    	peixunlinear=(LinearLayout) findViewById(R.id.peixunlinear);
    	peixuninfo=(TextView) findViewById(R.id.peixuninfo);
    	// The training row stays hidden until refreshPeixunData shows it for goods type 5.
    	peixunlinear.setVisibility(View.GONE);
    	peixunlinear.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Until asyncgetPeiXunDatas finishes, a tap asks the user to retry instead of
				// opening an empty picker.
				if(!hasfinishdata){
					Toast.makeText(mcontext, "请稍后再试！", Toast.LENGTH_SHORT).show();
				}else{
				    showPopFormBottom();
				}
			}
		});
    	
    }
    public void setData(){
    	LogUtils.e("测试----------------4");
    			// Fills the page from detailinfo and then starts the comment fetch and the
    			// training label update, so both of those depend on the detail having arrived.
    			if(detailinfo!=null){
    				String uri=LmqTools.BaseUrlMall+"photoPageAction.axd?file="+detailinfo.get("image").toString()+"&mobile=1";
				    LogUtils.e(uri);
					// A failed image decode is only printed; the page still fills, and Glide loads
					// the same URL into exam_img further down.
					try {
						bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse(uri));
				} catch (IOException e) {
					e.printStackTrace();
				}
    		pinglun.setText("更多");
    		exam_name.setText(detailinfo.get("name").toString());
    		exam_discont.setText(detailinfo.get("discount").toString()+"折");
    		exam_yprice.setText("￥"+detailinfo.get("price").toString());
    		// The strike-through marks the original price next to the shop price.
    		exam_yprice.getPaint().setFlags(exam_yprice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); 
    		exam_price.setText("￥"+detailinfo.get("shopprice").toString());
    		
    		// Attribute rows come from the attr entries that tranShopList merged into detailinfo
    		// by name; a missing attribute leaves its row as empty text.
    		String versioninfo1 ="",versioninfo2="",versioninfo3="",versioninfo4="",versioninfo5="";
    		if(detailinfo.containsKey("作者"))versioninfo1="作    者:"+detailinfo.get("作者").toString();
    		if(detailinfo.containsKey("出版时间"))versioninfo2="出版时间:"+detailinfo.get("出版时间").toString();
    		if(detailinfo.containsKey("出版社"))versioninfo3="出版社:"+detailinfo.get("出版社").toString();
    		if(detailinfo.containsKey("ISBN"))versioninfo4="ISBN:"+detailinfo.get("ISBN").toString();
    		if(detailinfo.containsKey("库存状态"))versioninfo5="库存状态:"+detailinfo.get("库存状态").toString();
    		LogUtils.e("versioninfo1:"+versioninfo1+"versioninfo2:"+versioninfo2+"versioninfo3:"+versioninfo3+"versioninfo4:"+versioninfo4+"versioninfo5:"+versioninfo5);
    		
    		versioninfo_1.setText(versioninfo1);
    		versioninfo_2.setText(versioninfo2);    		
    		versioninfo_3.setText(versioninfo3);
    		versioninfo_4.setText(versioninfo4);
    		versioninfo_5.setText(versioninfo5);	
    		 // Only rows 1, 2, 4 and 5 are forced visible; row 3 keeps the visibility set in the
    		 // layout.
    		 versioninfo_1.setVisibility(View.VISIBLE);
    		  versioninfo_2.setVisibility(View.VISIBLE);
    		  versioninfo_4.setVisibility(View.VISIBLE);
    		  versioninfo_5.setVisibility(View.VISIBLE);
    		  
    		  String imageUrl=LmqTools.BaseUrlMall+"photoPageAction.axd?file="+detailinfo.get("image").toString()+"&mobile=1";
    		  // Glide loads the image asynchronously, center-cropped and with a cross-fade.
    		  Glide.with(mcontext)
				  .load(imageUrl)
				  .centerCrop()
				  .crossFade()
				  .into(exam_img);
    		  asyncgetPingLunList();
    		  refreshPeixunData();

    	}
    }
    public void refreshPeixunData(){
    	// Only type 5 shows the row. Before the data loads it shows the prompt. After loading it
    	// hides when both lists are empty, shows the chosen area and time if either is set, and
    	// otherwise shows the prompt. For example, areastr "X" and timestr null give "已选择     X
    	// ".
    	if(Integer.valueOf(info.get("goodstype").toString())==5){
    		peixunlinear.setVisibility(View.VISIBLE);
    		   if(!hasfinishdata){
    			peixuninfo.setText("选择     培训地区    培训时间");
    		}else{
    			if((timelist==null||timelist.size()==0)&&(arealist==null||arealist.size()==0)){
    			     peixunlinear.setVisibility(View.GONE);
                }else
    			if((timestr!=null&&timestr.length()!=0)||(areastr!=null&&areastr.length()!=0)){
    				peixuninfo.setText("已选择     "+(areastr==null?"":areastr)+"    "+(timestr==null?"":timestr));
    		}else {
    			peixuninfo.setText("选择     培训地区    培训时间");
    		}}
    		
    	}else{
    		peixunlinear.setVisibility(View.GONE);
    	}
    }
    
    public void asyncgetSPList(){
	    // Loads the detail in the background behind a spinner. On success it stores detailinfo and
	    // calls setData; on failure it toasts errormes.
	    AsyncTask<Void, Void, HashMap<String, Object>> mytask = new AsyncTask< Void, Void, HashMap<String, Object>>() {

	        @Override
	        protected void onPostExecute(HashMap<String, Object> result) {
            // This dismisses whichever dialog is current, which may belong to another task.
            if (pdialog!=null) {
            	pdialog.cancel();
            	pdialog.dismiss();
            	pdialog=null;
			}
            if (result!=null) {
            	detailinfo=result;
            	setData();
			}else {
				Toast.makeText(mcontext, errormes, Toast.LENGTH_SHORT).show();
			}
	        }

			@Override
			protected void onPreExecute() {
				showProDialog("");
			}

			@Override
			protected HashMap<String, Object> doInBackground(Void... params) {
				
				return getList();
			}
	
	    };
	
	    mytask.execute();
	
    }

    public HashMap<String, Object> getList(){
    	// POSTs to goodsdetail with id and goodstype in the query. It returns the parsed map only
    	// for HTTP 200 with error_code 0; otherwise it returns null with errormes set. Any
    	// exception, including malformed JSON, gives null and a generic message.
    	String url = LmqTools.BaseServerExamUrl+"goodsdetail?id="+info.get("id").toString()+"&goodstype="+info.get("goodstype").toString();
    	HashMap<String, Object> map=null;
    	LogUtils.d(url);
        try {
        	HttpPost post = new HttpPost(url);
        	DefaultHttpClient  cilent = LmqTools.getHttpClient();
			HttpResponse responst = cilent.execute(post);
			HttpEntity entity = responst.getEntity();
			String str=EntityUtils.toString(entity);
			int status= responst.getStatusLine().getStatusCode();
			LogUtils.e(status+"   "+str);
			if (status==200) {
				JSONObject jb=new JSONObject(str);
				JSONArray jArray=new JSONArray();
				int error=jb.getInt("error_code");
				// errormes is overwritten even when the call succeeds.
				errormes=jb.getString("error_message");
				if (error==0) {
					
					map=tranShopList(jb.getString("data"));
				}
				else map=null;
			
			}else {
				errormes="服务器请求失败";
				map=null;
			}
		} catch (Exception e) {
	        e.printStackTrace(); 
			errormes="数据处理异常";
			map=null;
		}
		return map;
    }
    public HashMap<String, Object> tranShopList(String str){
    	// Flattens the detail JSON into one map, copying goodstype from info rather than from the
    	// response. Each attr entry adds a name→value key, so an attribute named like a fixed key
    	// replaces that key, except description, which is written last. A missing field or a
    	// malformed attr makes the whole result null.
    	HashMap<String, Object> map = null;
		try {
			map = new HashMap<String, Object>();
			JSONObject jObj = new JSONObject(str);
			map.put("id", jObj.getInt("id"));
			map.put("goodstype", info.get("goodstype").toString());
			map.put("name", jObj.getString("name"));
			map.put("price", jObj.getString("price"));
			map.put("shopprice", jObj.getString("shopprice"));
			map.put("discount", jObj.getString("discount"));
			map.put("fav", jObj.getBoolean("fav"));
			map.put("image", jObj.getString("image"));
			map.put("comment", jObj.getString("comment"));
			
			String attrstr = "";
				if (jObj.has("attr")) {
					attrstr=jObj.getString("attr");
				}
				
			// attr may be absent, empty or the text "null"; in all three cases attribute parsing
			// is skipped.
			if(attrstr!=null&&!attrstr.equalsIgnoreCase("null")&&attrstr.length()>0){
			
			JSONArray jArr2= new JSONArray(attrstr);
			for (int j = 0; j < jArr2.length(); j++) {
				JSONObject jObj2 = jArr2.getJSONObject(j);
				map.put(jObj2.getString("name"), jObj2.getString("value"));
			}
			}
			map.put("description", jObj.getString("description"));
	    	
		} catch (JSONException e) {
	        e.printStackTrace(); 
			map = null;
		}
    	
		return map;
    }

	public void addShoppingCar() {
		// Cart path backed by the local database. If the item id is already stored it shows a
		// toast; otherwise it inserts from detailinfo and builds a continue/checkout dialog. The
		// database is closed on both branches.
		DataBase db=new DataBase(getApplicationContext());
		db.open();
		// The lookup uses info's id, while the insert below uses detailinfo's id.
		ArrayList<HashMap<String, Object>> datas=db.queryOnedataS(Integer.valueOf(info.get("id").toString()));
		if(datas!=null&&datas.size()>0){
			db.close();
			Toast.makeText(mcontext, "该商品已经在购物车中！", Toast.LENGTH_SHORT).show();
		}else{
		db.insertS(Integer.valueOf(detailinfo.get("id").toString()),detailinfo.get("name").toString(),detailinfo.get("price").toString(), detailinfo.get("shopprice").toString(), detailinfo.get("image").toString(),detailinfo.get("description").toString(),Integer.valueOf(detailinfo.get("goodstype").toString()));
		db.close();
		// Continue only closes the dialog. Checkout needs a session token and then replaces this
		// page with AddOrder.
		new AlertDialog.Builder(this).
    	setPositiveButton("继续购物",new DialogInterface.OnClickListener() {
					
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				dialog.dismiss();
			}
		}).
    	setNegativeButton("去付款", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (LmqTools.getSessionToken(mcontext).length()==0) {
					Intent it = new Intent(mcontext,Login.class);
					startActivity(it);
				}else {
			
					Intent it = new Intent(Shopping_List_ItemInfo.this,AddOrder.class);
					startActivity(it);
					Shopping_List_ItemInfo.this.finish();
				}
				
			}
		}).
		create();
		
		}
	}
	public void asyncAddShoppingCar(){
	    // Adds the item to the server cart through addCar once a cookie is in place; on success it
	    // shows a toast and refreshes the badge.
	    AsyncTask<Void, Void, Boolean> mytask = new AsyncTask< Void, Void, Boolean>() {

	        @Override
	        protected void onPostExecute(Boolean result) {
	            if (pdialog!=null) {
	            	pdialog.cancel();
	            	pdialog.dismiss();
	            	pdialog=null;
				}
	            if (result) {
				    Toast.makeText(mcontext, "成功加入购物车！", Toast.LENGTH_SHORT).show();
				    asyncGetShoppingCar();
				}else{Toast.makeText(mcontext, errormes, Toast.LENGTH_SHORT).show();}
	            }
	
				@Override
				protected void onPreExecute() {
					showProDialog("请稍后...");
				}
	
				@Override
				protected Boolean doInBackground(Void... params) {
					Boolean b;
					try {
						// Cookie setup used by every authenticated task here. When isCookId is
						// false, a cookie is requested and stored under "appcookie" as
						// "ksb=ksbid=" plus its value, and then the request runs; an empty cookie
						// makes the task return null.
						if (!LmqTools.isCookId(mcontext)) {
						String cookie  = LmqTools.getCookie_Request(mcontext);
						if(cookie!=null&&cookie.length()>0){
							LmqTools.saveCookiePreference(mcontext, "appcookie", "ksb=ksbid="+cookie);
							b=addCar();
						}else { b=null;
						}
					    } else {b=addCar();}
					} catch (Exception e) {
						errormes="添加失败请稍后再试";
						e.printStackTrace();
						b=false;
					}
					return b;
				}
		
		    };
		
		    mytask.execute();
		
	    }
	/**
	 * The dialog is built on the UI thread, so pdialog is set before the task can finish.
	 */
	@Override
	public void showProDialog(final String mes){
		// The dialog is cancelable, but cancelling only closes it; the task keeps running.
		// asyncAddOrder also calls this from the UI thread just before execute.
		runOnUiThread(new Runnable(){
		public void run() {
        pdialog = new ProgressDialog(mcontext);  
        pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pdialog.setTitle("");
        pdialog.setMessage(mes);  
        pdialog.setIndeterminate(false);  
        pdialog.setCancelable(true);  
        pdialog.setOnCancelListener(new OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {	
		}
		});
		pdialog.show();
        }
		});
		}
	    public boolean addCar(){
	        // Adds one unit with a POST carrying id, goodstype and quantity=1 in the query plus
	        // the stored cookie header; it returns true only for HTTP 200 with error_code 0.
	        String url =LmqTools.BaseServerExamUrl+"addtoshopcar?id="+info.get("id").toString()+"&goodstype="+info.get("goodstype").toString()+"&quantity=1";
	        boolean b;
	        try {
	        	HttpPost post = new HttpPost(url);
	        	DefaultHttpClient  cilent = LmqTools.getHttpClient();
				post.addHeader("Cookie",LmqTools.getCookiePreference(this));
				HttpResponse responst = cilent.execute(post);
				HttpEntity entity = responst.getEntity();
				String str=EntityUtils.toString(entity);
				int status= responst.getStatusLine().getStatusCode();
				System.out.println(status+"   "+str);
				if (status==200) {
					JSONObject jb=new JSONObject(str);
					JSONArray jArray=new JSONArray();
					int error=jb.getInt("error_code");
					errormes=jb.getString("error_message");
					if (error==0) {
					b=true;
					}
					else b=false;
				}else {
					errormes="服务器请求失败";
					b=false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				errormes="数据处理异常";
				b=false;
			}
			return b;
	    }
	    public void asyncGetShoppingCar(){
		    // Fetches the cart in the background and shows the summed quantity on the badge,
		    // hiding the badge for an empty or failed result. For example, items with quantities 2
		    // and 3 show "5".
		    AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>> mytask = new AsyncTask< Void, Void, ArrayList<HashMap<String, Object>>>() {
		        @Override
		        protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
		            if (pdialog!=null) {
		            	pdialog.cancel();
		            	pdialog.dismiss();
		            	pdialog=null;
					}
		            if (result!=null&&result.size()>0) {
		            	// Kept for hasInCar's duplicate check.
		            	shoppingcarsource=result;
						int count=0;
						for (int i = 0; i < result.size(); i++) {
							count+=Integer.valueOf(result.get(i).get("quantity").toString());
						}
						badeagetext.setText(""+count);
						badeagetext.setVisibility(View.VISIBLE);					
					}else {
						badeagetext.setVisibility(View.GONE);
					}
		        }
				@Override
				protected void onPreExecute() {
				}
				@Override
				protected ArrayList<HashMap<String, Object>> doInBackground(Void... params) {
					ArrayList<HashMap<String, Object>> datas;
					if (!LmqTools.isCookId(mcontext)) {
						String cookie  = LmqTools.getCookie_Request(mcontext);
						if(cookie!=null&&cookie.length()>0){
							LmqTools.saveCookiePreference(mcontext, "appcookie", "ksb=ksbid="+cookie);
							datas=getShoppingCarList();
						}else {datas=null;}
				    } else {datas=getShoppingCarList();}
					return datas;
				}
		    };
		    mytask.execute();
		
	    }
	  //购物车列表
	    public ArrayList<HashMap<String, Object>> getShoppingCarList(){
	        // POSTs to myshopcar with the cookie. Empty, failed or malformed responses return
	        // null; otherwise each item becomes a map.
	        String url = LmqTools.BaseServerExamUrl+"myshopcar";
	        ArrayList<HashMap<String, Object>> shoplist = new ArrayList<HashMap<String,Object>>();
	        try {
	        	HttpPost post = new HttpPost(url);
	        	post.addHeader("Cookie",LmqTools.getCookiePreference(mcontext));
	        	DefaultHttpClient  cilent = LmqTools.getHttpClient();
				HttpResponse responst = cilent.execute(post);
				HttpEntity entity = responst.getEntity();
				String str=EntityUtils.toString(entity);
				int status= responst.getStatusLine().getStatusCode();
				System.out.println(status+"   "+str);
				if (status==200) {
					JSONObject jb=new JSONObject(str);
					JSONArray jArray=new JSONArray();
					int error=jb.getInt("error_code");
					errormes=jb.getString("error_message");
					if (error==0) {
						String datas=jb.getString("data");
						// The server sends data as an empty array for an empty cart and as an
						// object otherwise, so the text is checked before getJSONObject is called.
						if(datas.equalsIgnoreCase("[]")){
							errormes="没有相关数据";
							shoplist=null;
						}else{
							jb=jb.getJSONObject("data");
							String items=jb.getString("items");
							if(items==null||items.length()==0||items.equalsIgnoreCase("[]")){
								errormes="没有相关数据";
								shoplist=null;
							}else{
								jArray=jb.getJSONArray("items");
								if (jArray.length()>0) {
									for (int i = 0; i < jArray.length(); i++) {
										 HashMap<String, Object> app=new HashMap<String, Object>();
										 jb=jArray.getJSONObject(i);
										 app.put("id", jb.getString("id"));
										 app.put("name", jb.getString("name"));
										 app.put("price", jb.getString("price"));
										 app.put("quantity", jb.getInt("quantity"));
										 app.put("goodstype", jb.getString("goodstype"));
										 app.put("image", jb.getString("image"));
										 app.put("key", jb.getString("key"));
										 // Every cart item is marked as selected.
										 app.put("isselected", 1);
							             shoplist.add(app);
									}
								}
							}
						}
					}
					else shoplist=null;
				}else {
					errormes="服务器请求失败";
					shoplist=null;
				}
			} catch (Exception e) {
		        e.printStackTrace();
				errormes="数据处理异常";
				shoplist=null;
			}
			return shoplist;
	    }
	    
	    public void asyncAddShouCang(final String id,final String goodstype,final boolean isadd){
		    // Sends the favorite request and updates the button. isadd false means the item was
		    // not a favorite, so success switches the button to favorited; isadd true switches it
		    // back. Failure only shows a toast.
		    AsyncTask<Void, Void, Boolean> mytask = new AsyncTask< Void, Void, Boolean >() {
		
		        @Override
		        protected void onPostExecute(Boolean result) {
		            if (pdialog!=null) {
		            	pdialog.cancel();
		            	pdialog.dismiss();
		            	pdialog=null;
					}
		            // Boolean.TRUE.equals treats the null returned after a cookie failure as a
		            // failure.
		            if (Boolean.TRUE.equals(result)) {
		            	if(!isadd){
		            	Toast.makeText(mcontext, "收藏成功！", Toast.LENGTH_SHORT).show();
		            	Drawable rightDrawable = getResources().getDrawable(R.drawable.shopping_item_hasshoucang);
						rightDrawable.setBounds(0, 0,rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
						item_shoucang.setCompoundDrawables(null, rightDrawable, null, null);
						item_shoucang.setText("已收藏");
		            	hasshoucang=true;
		            	}
		            	else {
			            	Toast.makeText(mcontext, "取消收藏成功！", Toast.LENGTH_SHORT).show();
			            	Drawable rightDrawable = getResources().getDrawable(R.drawable.shopping_item_notshoucang);
							rightDrawable.setBounds(0, 0,rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
							item_shoucang.setCompoundDrawables(null, rightDrawable, null, null);
							item_shoucang.setText("收藏");
			            	hasshoucang=false;
			            	}
					}else {
						if(!isadd){
							Toast.makeText(mcontext, "收藏失败！", Toast.LENGTH_SHORT).show();
		            	}
						else {
						Toast.makeText(mcontext, "取消收藏失败！", Toast.LENGTH_SHORT).show();
			            	}
					}
		        }
		
				@Override
				protected void onPreExecute() {
				}
		
				@Override
				protected Boolean doInBackground(Void... params) {
					Boolean b;
					if (!LmqTools.isCookId(mcontext)) {
						String cookie  = LmqTools.getCookie_Request(mcontext);
						if(cookie!=null&&cookie.length()>0){
							LmqTools.saveCookiePreference(mcontext, "appcookie", "ksb=ksbid="+cookie);
							b=addShouCang(id, goodstype);
						}else { b=null;
						}
					    } else {b=addShouCang(id, goodstype);}
					return b;
				}
		    };
		
		    mytask.execute();
	
	    }
	    public boolean addShouCang(String id,String goodstype){
	    	  
		        ArrayList<HashMap<String, Object>> shoplist=new ArrayList<HashMap<String, Object>>();
		        // Adding and cancelling both use the Addfav endpoint; the result is true only for
		        // HTTP 200 with error_code 0.
		        String url =LmqTools.BaseServerExamUrl+"Addfav?id="+id+"&goodstype="+goodstype;
		        boolean b;
		        try {
		        	HttpPost post = new HttpPost(url);
		        	post.addHeader("Cookie",LmqTools.getCookiePreference(mcontext));
		        	DefaultHttpClient  cilent = LmqTools.getHttpClient();
					HttpResponse responst = cilent.execute(post);
					HttpEntity entity = responst.getEntity();
					String str=EntityUtils.toString(entity);
					int status= responst.getStatusLine().getStatusCode();
					System.out.println(status+"   "+str);
					if (status==200) {
						JSONObject jb=new JSONObject(str);
						JSONArray jArray=new JSONArray();
						int error=jb.getInt("error_code");
						errormes=jb.getString("error_message");
						if (error==0) {
						b=true;
							}
						
						else b=false;
						}else {
							errormes="服务器请求失败";
							b=false;
						}
				} catch (Exception e) {
					e.printStackTrace();
					errormes="数据处理异常";
					b=false;
				}
				return b;
		    }
		    public void asyncgetListS(){
			    // Loads the favorites list and sets the favorite button according to whether this
			    // item is in it; a null or empty result leaves the button and hasshoucang
			    // unchanged.
			    AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>> mytask = new AsyncTask< Void, Void, ArrayList<HashMap<String, Object>>>() {
			
			        @Override
			        protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
			            if (pdialog!=null) {
			            	pdialog.cancel();
			            	pdialog.dismiss();
			            	pdialog=null;
						}
			            if (result!=null&&result.size()>0) {
			            	boolean b=checkHasShouCang(result);
			            	if(b){
			            		Drawable rightDrawable = getResources().getDrawable(R.drawable.shopping_item_hasshoucang);
								rightDrawable.setBounds(0, 0,rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
								item_shoucang.setCompoundDrawables(null, rightDrawable, null, null);
								item_shoucang.setText("已收藏");
								hasshoucang=true;
			            	}else {
			            		Drawable rightDrawable = getResources().getDrawable(R.drawable.shopping_item_notshoucang);
								rightDrawable.setBounds(0, 0,rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
								item_shoucang.setCompoundDrawables(null, rightDrawable, null, null);
								item_shoucang.setText("收藏");
								hasshoucang=false;
			            	
			            }
						}
			        }
					@Override
					protected void onPreExecute() {
					}
					@Override
					protected ArrayList<HashMap<String, Object>> doInBackground(Void... params) {
						ArrayList<HashMap<String, Object>> datas;
						if (!LmqTools.isCookId(mcontext)) {
							String cookie  = LmqTools.getCookie_Request(mcontext);
							if(cookie!=null&&cookie.length()>0){
								LmqTools.saveCookiePreference(mcontext, "appcookie", "ksb=ksbid="+cookie);
								datas=getListSS();
							}else {datas=null;}
					    } else {datas=getListSS();}
						return datas;
					}
			    };
			    mytask.execute();
			
		    }
		    public boolean checkHasShouCang(ArrayList<HashMap<String, Object>> datas){
		    	boolean b;
		    	// Linear scan comparing ids as case-insensitive strings, so the string "42"
		    	// matches an info id of 42 after toString.
		    	for (int i = 0; i < datas.size(); i++) {
					if(datas.get(i).get("id").toString().equalsIgnoreCase(info.get("id").toString())){
						b=true;
						return b;
					}
					
				}
		    	b=false;
		    	return b;
		    }
		  //收藏列表
		    public ArrayList<HashMap<String, Object>> getListSS(){
		        // POSTs to userfav. A data value of "[]" gives null; otherwise each entry becomes
		        // a map with isselected set to 0.
		        String url = LmqTools.BaseServerExamUrl+"userfav";
		        ArrayList<HashMap<String, Object>> shoplist = new ArrayList<HashMap<String,Object>>();
		        try {
		        	HttpPost post = new HttpPost(url);
		        	post.addHeader("Cookie",LmqTools.getCookiePreference(mcontext));
		        	DefaultHttpClient  cilent = LmqTools.getHttpClient();
					HttpResponse responst = cilent.execute(post);
					HttpEntity entity = responst.getEntity();
					String str=EntityUtils.toString(entity);
					int status= responst.getStatusLine().getStatusCode();
					System.out.println(status+"   "+str);
					if (status==200) {
						JSONObject jb=new JSONObject(str);
						JSONArray jArray=new JSONArray();
						int error=jb.getInt("error_code");
						errormes=jb.getString("error_message");
						if (error==0) {
							String datas=jb.getString("data");
							if(datas.equalsIgnoreCase("[]")){
								errormes="没有相关数据";
								shoplist=null;
							}else{
							jArray=jb.getJSONArray("data");
						 if (jArray.length()>0) {
						for (int i = 0; i < jArray.length(); i++) {
							 HashMap<String, Object> app=new HashMap<String, Object>();
							 jb=jArray.getJSONObject(i);
				             app.put("id", jb.getString("id"));
				             app.put("name", jb.getString("name"));
							 app.put("price", jb.getString("price"));
							 app.put("shopprice", jb.getString("shopprice"));
							 app.put("goodstype", jb.getString("goodstype"));
							 app.put("image", jb.getString("image"));
				             app.put("isselected", 0);
				             shoplist.add(app);
						 }	 }
							}
					}
					else shoplist=null;
					}else {
						errormes="服务器请求失败";
						shoplist=null;
					}
				} catch (Exception e) {
			        e.printStackTrace();
					errormes="数据处理异常";
					shoplist=null;
				}
				return shoplist;
		    }
		    
		    public void asyncgetPingLunList(){
			    // Loads up to two comments. A non-empty result fills the list and anything else
			    // hides it; no progress dialog is involved.
			    AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>> mytask = new AsyncTask< Void, Void, ArrayList<HashMap<String, Object>>>() {

			        @Override
			        protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
			            if (result!=null&&result.size()>0) {
			            	pinglunsource=result; 	            
			            	initListView();
						}else {
							LogUtils.e("没有数据。。。我是评论");
							lv.setVisibility(View.GONE);
						}
			        }

					@Override
					protected void onPreExecute() {
					}

					@Override
					protected ArrayList<HashMap<String, Object>> doInBackground(Void... params) {
						return getPingList();
					}
			
			    };
			    mytask.execute();
			
		    }
		    private int errorcode=0;
		    public ArrayList<HashMap<String, Object>> getPingList(){
		        try{
		        	// GETs Comment with pagesize=2. It returns null on a non-200 status, a
		        	// non-zero error_code, an empty data array or any exception, with errormes
		        	// describing which case occurred; errorcode keeps the last server code.
		        	String url =LmqTools.BaseServerExamUrl+"Comment?id="+info.get("id").toString()+"&goodstype="+info.get("goodstype").toString()+"&pagesize=2";
		        	System.out.println(url);
		        	HttpGet httpGet = new HttpGet(url);
		        	DefaultHttpClient httpclient = LmqTools.getHttpClient();
		        	// The connection timeout is 10000 ms.
		        	httpclient.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 10000);
		        	HttpResponse response = httpclient.execute(httpGet);
		        	HttpEntity entity = response.getEntity();
		        	String str=EntityUtils.toString(entity);
		        	int status_code = response.getStatusLine().getStatusCode();
		        	if (status_code != HttpStatus.SC_OK) {
		        		errormes=status_code+"服务器连接失败";
		        		return null;
		        	}
		        	ArrayList<HashMap<String, Object>> shoplist=new ArrayList<HashMap<String, Object>>();
		        	JSONObject jb=new JSONObject(str);
		        	errorcode=jb.getInt("error_code");
		        	errormes=jb.getString("error_message");
		        	if (errorcode!=0) {
		        		return null;
		        	}
		        	JSONArray array=jb.getJSONArray("data");
		        	if (array != null && array.length()>0) {
		        		for (int i = 0; i < array.length(); i++) {
		        			HashMap<String, Object> data = new HashMap<String, Object>();
		        			JSONObject jb0=array.getJSONObject(i);
		        			data.put("id", jb0.getString("id"));
		        			data.put("title", jb0.getString("title"));
		        			data.put("content", jb0.getString("content"));
		        			data.put("createdon", jb0.getString("createdon"));
		        			data.put("nickname", jb0.getString("nickname"));
		        			shoplist.add(data);
		        		}
		        		LogUtils.d("我进来了的哈1");
		        	}
		        	else {
		        		errormes="没有数据";
		        		return null;
		        	}
		        	return shoplist;
        	} catch (Exception e) {
        		System.out.println("getgotoschoollist error happened  ");
        		e.printStackTrace();
        		errormes = "获取数据失败！！";
        		return null;
        	}
		
		}
		    
		    private void initListView(){
		        // Shows the comments through an adapter over pinglunsource with 5 px light-grey
		        // dividers and a zero cache color hint, or hides the list when there is nothing to
		        // show.
		        if(lv!=null){
		        	if(pinglunsource==null||pinglunsource.size()==0){
		        		lv.setVisibility(View.GONE);
		        	}else{
		        		LogUtils.e("我是评论。。。我走了");
		            Shopping_CommentListAdapter newssa= new Shopping_CommentListAdapter(mcontext,pinglunsource);
		            lv.setVisibility(View.VISIBLE);
		            lv.setAdapter(newssa);
		            lv.setDivider(new ColorDrawable(Color.rgb(245, 245, 245)));
		            lv.setDividerHeight(5);
		            lv.setCacheColorHint(00000000);
		            }
		            }
		        }

		    
		  /**
		   * 弹窗
		   */
		
		    @TargetApi(17)
			public LinearLayout SelectView() {
		    	// Builds the picker in code: a header row with the price and a close button, a
		    	// prompt, a thin divider, wrapped rows of area buttons, wrapped rows of time
		    	// buttons, and a confirm button. generateViewId and setBackground are the reason
		    	// for the API 17 target.
		    	DisplayMetrics metric = new DisplayMetrics();
		    	getWindowManager().getDefaultDisplay().getMetrics(metric);
		    	// The screen width in pixels limits the width of each button row.
		    	int scwidth = metric.widthPixels;
		    	popView = new LinearLayout(mcontext);
		    	popView.setBackgroundColor(Color.WHITE);
		    	popView.setLayoutParams(new ViewGroup.LayoutParams(
						LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT));
		    	popView.setOrientation(LinearLayout.VERTICAL);
		    	
		    	LinearLayout titlelayout=new LinearLayout(mcontext);
		    	titlelayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		    	titlelayout.setOrientation(LinearLayout.HORIZONTAL);
		    	// Id 10000 lets the popup's touch handler find the top of the header.
		    	titlelayout.setId(10000);
		    	
		    	Button price=new Button(mcontext);
		    	price.setTextColor(Color.rgb(221, 55, 55));
		    	// Reads detailinfo, so the picker can only be built after the detail has loaded.
		    	price.setText("￥ "+detailinfo.get("price").toString());
		    	price.setGravity(Gravity.LEFT);
		        price.setBackgroundResource(00000000);
		        LinearLayout.LayoutParams prielayoutParams = new LinearLayout.LayoutParams(
		        		LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,
		                1.0f);
		        prielayoutParams.setMargins(10, 20, 10, 20);
		        price.setLayoutParams(prielayoutParams);
		        titlelayout.addView(price);
		        
		        Button close=new Button(mcontext);
		    	LinearLayout.LayoutParams closelayoutParams = new LinearLayout.LayoutParams(30, 30);
		    	closelayoutParams.setMargins(10, 20, 10, 20);
		    	close.setLayoutParams(closelayoutParams);
		    	close.setBackground(getResources().getDrawable(R.drawable.close));
		    	titlelayout.addView(close);
		    	
		    	close.setOnClickListener(new OnClickListener() {
		    		@Override
		    		public void onClick(View v) {
		    			takePhotoPopWin.dismiss();
		    		}
		    	});
		    	popView.addView(titlelayout);
		    	
		    	// The prompt names only the lists that exist; for example, areas without times
		    	// give "请选择    培训地区".
		    	TextView areaandtime=new Button(mcontext);
		    	areaandtime.setText("请选择    培训地区    培训时间");
		    	if(arealist!=null&&arealist.size()>0){
		    		if(timelist!=null&&timelist.size()>0){
		    			areaandtime.setText("请选择    培训地区    培训时间");
		    	    }
		    		else{
				    	areaandtime.setText("请选择    培训地区");
				    	}
		    		}else{
		    			if(timelist!=null&&timelist.size()>0){
		    				areaandtime.setText("请选择    培训时间");
		    		       }
		    		}
		    	areaandtime.setBackgroundResource(00000000);
		    	areaandtime.setGravity(Gravity.LEFT);
		    	LinearLayout.LayoutParams areaandtimelayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		    	areaandtimelayoutParams.setMargins(10, 0, 0, 0);
		    	areaandtime.setLayoutParams(areaandtimelayoutParams);
		    	popView.addView(areaandtime);
		    	
		    	// A button 2 px high serves as the divider line.
		    	TextView line=new Button(mcontext);
		        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 2);
		        layoutParams.setMargins(00000000, 10, 00000000, 10);
		        line.setLayoutParams(layoutParams);
		    	popView.addView(line);
		    	
		    	if(arealist!=null&&arealist.size()>0){
		    	TextView area=new TextView(mcontext);
		    	area.setText("培训地区");
		    	area.setBackgroundResource(00000000);
		    	area.setGravity(Gravity.LEFT);
		    	LinearLayout.LayoutParams arealayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		    	arealayoutParams.setMargins(10, 0, 0, 0);
		    	area.setLayoutParams(arealayoutParams);
		    	popView.addView(area);
		    	
		    	LinearLayout arealistlayout=new LinearLayout(mcontext);
		    	arealistlayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		    	arealistlayout.setOrientation(LinearLayout.VERTICAL);
		    	
		    	LinearLayout arealistitemlayout=new LinearLayout(mcontext);
		    	arealistitemlayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		    	arealistitemlayout.setOrientation(LinearLayout.HORIZONTAL);
		    	for (int i = 0; i < arealist.size(); i++) {
		    		final Button bt=new Button(mcontext);
		    		bt.setText(arealist.get(i).get("link_title").toString());
		    		bt.setTextColor(Color.rgb(189,189,189));
		    		LinearLayout.LayoutParams btParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		    		btParams.setMargins(10, 10, 10, 10);
		    		bt.setLayoutParams(btParams);
		    	bt.setBackground(getResources().getDrawable(R.drawable.peixunitem_unselected));
		    	// An area whose link_goods_id equals its own id is drawn as selected.
		    	if(arealist.get(i).get("link_goods_id").toString().equalsIgnoreCase(arealist.get(i).get("id").toString())){
				    	bt.setBackground(getResources().getDrawable(R.drawable.peixunitem_selected));
				    	bt.setTextColor(Color.rgb(244, 86, 0));
				    }
		    		final int index=i;
		    		bt.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
						// Choosing an area switches info to the linked goods id and reloads the
						// detail, favorites and training data for it; the cached popup content is
						// not rebuilt.
						info.put("id",arealist.get(index).get("link_goods_id").toString());
						areastr=arealist.get(index).get("link_title").toString();
						initgetData();
						}
					});
		    		// Wraps rows: the current row and the new button are measured at their natural
		    		// widths, and if their sum plus 30 px exceeds the screen width, the row is
		    		// committed and a new empty one is started. For example, screen 1080, row 900
		    		// and button 200 give 1130 > 1080, so a new row begins.
		    		int lastw=getViewWith(arealistitemlayout);
		    		int neww = getViewWith(bt);
		    		System.out.println("scw:"+scwidth+"  lastw:"+lastw+"  neww:"+neww);
		    		if(lastw+neww+30>scwidth){
		    			LinearLayout arealistlayout1=arealistitemlayout;
		    			arealistlayout.addView(arealistlayout1);
		    			arealistitemlayout=new LinearLayout(mcontext);
				    	arealistitemlayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				    	arealistitemlayout.setOrientation(LinearLayout.HORIZONTAL);
		    		}else{
		    		arealistitemlayout.addView(bt);
		    		}
		    	}
		    	// The last row is committed after the loop ends.
		    	arealistlayout.addView(arealistitemlayout);
		    	popView.addView(arealistlayout);}
		    	
		    	if(timelist!=null&&timelist.size()>0){
		    	TextView time=new TextView(mcontext);
		    	time.setText("培训时间");
		    	time.setGravity(Gravity.LEFT);
		    	time.setBackgroundResource(00000000);
		    	LinearLayout.LayoutParams timelayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		    	timelayoutParams.setMargins(10, 0, 0, 0);
		    	time.setLayoutParams(timelayoutParams);
		    	popView.addView(time);
		    	
		    	LinearLayout timelistlayout=new LinearLayout(mcontext);
		    	timelistlayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		    	timelistlayout.setOrientation(LinearLayout.VERTICAL);
		    	
		    	LinearLayout timelistitemlayout=new LinearLayout(mcontext);
		    	timelistitemlayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		    	timelistitemlayout.setOrientation(LinearLayout.HORIZONTAL);
		    	// btid is generated only once, so buttons built later reuse the same id range.
		    	if(btid<0) {btid=LinearLayout.generateViewId();}
		    	for (int i = 0; i < timelist.size(); i++) {
		    		final Button bt=new Button(mcontext);
		    		bt.setText(timelist.get(i).get("attr_value").toString());
		    		bt.setTextColor(Color.rgb(189,189,189));
		    		LinearLayout.LayoutParams btParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		    		btParams.setMargins(10, 10, 10, 10);
		    		bt.setLayoutParams(btParams);
		    		// For example, btid 7 with three times gives the ids 20007, 20008 and 20009.
		    		bt.setId(btid+20000+i);
		    	bt.setBackground(getResources().getDrawable(R.drawable.peixunitem_unselected));
		    		final int index=i;
		    	// Pre-selects the button whose attr_id matches timeid, compared as integers so
		    	// that "03" equals "3".
		    	if(timeid!=null&&(Integer.valueOf(timeid).equals(Integer.valueOf(timelist.get(index).get("attr_id").toString())))){
				    	bt.setBackground(getResources().getDrawable(R.drawable.peixunitem_selected));
				    	bt.setTextColor(Color.rgb(244, 86, 0));
				    }
		    		bt.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							try {
							// Stores the choice first, then highlights this button and looks up
							// each sibling id in popView to reset its background and text colour.
							timeid=timelist.get(index).get("attr_id").toString();
							timestr=timelist.get(index).get("attr_value").toString();
							
							bt.setBackground(getResources().getDrawable(R.drawable.peixunitem_selected));
							bt.setTextColor(Color.rgb(244, 86, 0));
							int selid = bt.getId();
							// 其余时间按钮恢复为未选中
					    	for (int i=0;i<timelist.size();i++){
					    		Button bt1 = (Button) popView.findViewById(btid+20000+i);
					    		if(bt1!=null){
					    			if(selid!=btid+20000+i){
					    			bt1.setBackground(getResources().getDrawable(R.drawable.peixunitem_unselected));
					    				bt1.setTextColor(Color.rgb(189,189,189));
					    			}
					    		}
					    	}
					    
					    	} catch (Exception e) {
					    			e.printStackTrace();
					    		}
						   }
						});
		    		int lastw=getViewWith(timelistitemlayout);
		    		int neww = getViewWith(bt);
		    		System.out.println("scw:"+scwidth+"  lastw:"+lastw+"  neww:"+neww);
		    		if(lastw+neww+30>scwidth){
		    			LinearLayout arealistlayout1=timelistitemlayout;
		    			timelistlayout.addView(arealistlayout1);
		    			timelistitemlayout=new LinearLayout(mcontext);
		    			timelistitemlayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		    			timelistitemlayout.setOrientation(LinearLayout.HORIZONTAL);
		    		}else{
		    		timelistitemlayout.addView(bt);
		    		}
		    	}
		    	timelistlayout.addView(timelistitemlayout);
		    	popView.addView(timelistlayout);}
		    	
		        final Button bt=new Button(mcontext);
		        	bt.setText("确         认");
		    		bt.setTextColor(Color.WHITE);
		    		LinearLayout.LayoutParams btParams=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 60);
		    		bt.setLayoutParams(btParams);
		    	bt.setBackgroundColor(Color.rgb(244,86,0));
		    	bt.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Confirm requires a time only when a time list exists; otherwise it
						// updates the training label and closes the picker.
						if((timeid==null||timeid.length()==0)&&(timelist!=null&&timelist.size()>0)){
							Toast.makeText(mcontext, "请选择培训时间！", Toast.LENGTH_SHORT).show();
						}else{
							refreshPeixunData();
						takePhotoPopWin.dismiss();}
					}
				});
		       popView.addView(bt);
		    	return popView;
		    }
		    
		  //显示popwin,并添加背景半透明效果
		    public void showPopFormBottom(){
		    	// Opens the picker at the bottom, over the buy button, only when some training
		    	// list is non-empty, and dims the window to alpha 0.7 until dismissal restores
		    	// 1.0.
		    	if((timelist!=null&&timelist.size()!=0)||(arealist!=null&&arealist.size()!=0)){
		    		takePhotoPopWin = new TakePhotoPopWin(mcontext);
			        takePhotoPopWin.showAtLocation((View) Shopping_List_ItemInfo.this.findViewById(R.id.shopping_item_buy), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			        //设置背景半透明
			        WindowManager.LayoutParams params = getWindow().getAttributes();
			        params.alpha = 0.7f;
			        getWindow().setAttributes(params);
			        //添加pop窗口关闭事件，恢复半透明背景
			        takePhotoPopWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
			            @Override
			            public void onDismiss() {
			                WindowManager.LayoutParams params = getWindow().getAttributes();
			                params.alpha = 1f;
			                getWindow().setAttributes(params);
			            }
			        });
		    	
		    	}
		    }

		    public class TakePhotoPopWin extends PopupWindow {
		        private TextView   btn_cancel;
		        private Context mContext;
		        private View view;

		        public Button getButtonById(int id){
		 	    	return (Button) view.findViewWithTag(id);
		 	    }
		        public TakePhotoPopWin(Context mContext) {
		        	// SelectView runs only while popView is still null, so the first build is the
		        	// one that is reused.
		        	if(popView==null){
		        		popView=SelectView();
		        	}
		            view = popView;
		            setOutsideTouchable(true);
		            // A touch released above the top of the header row dismisses the popup; every
		            // touch on the content is consumed.
		            view.setOnTouchListener(new OnTouchListener() {
		                public boolean onTouch(View v, MotionEvent event) {
		                	
		                    int height = view.findViewById(10000).getTop();
		                    int y=(int) event.getY();
		                    if(event.getAction()==MotionEvent.ACTION_UP){
		                        if(y<height){
		                        	TakePhotoPopWin.this.dismiss();
		                               
		                        }
		                    }	
		                    return true;
		                }
		            });
		         
		            this.setContentView(view);
		            this.setHeight(LayoutParams.WRAP_CONTENT);
		            this.setWidth(LayoutParams.MATCH_PARENT);
		            // The popup is made focusable so the back key closes it; the translucent
		            // background also lets outside touches register.
		            this.setFocusable(true);
		
		            // 0xb0000000 is black with an alpha of 0xb0.
		            ColorDrawable dw = new ColorDrawable(0xb0000000);
		            this.setBackgroundDrawable(dw);
		            this.setAnimationStyle(R.style.take_photo_anim);
		
		        }
		    }
		    public int getViewWith(View v){
		    	// Measuring with UNSPECIFIED specs makes the view report its natural width before
		    	// layout, which the row wrapping relies on.
		    	int w = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED); 
		    	int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED); 
		    	v.measure(w, h); 
		    	int width =v.getMeasuredWidth(); //获取宽度 
		    	return width;
		    }
		    
		    public void asyncgetPeiXunDatas(){
			    // Fetches the times and then the areas, one after the other, on the background
			    // thread and assigns both fields there. onPostExecute marks the data as finished
			    // whatever the result and redraws the training label.
			    AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>> mytask = new AsyncTask< Void, Void, ArrayList<HashMap<String, Object>>>() {

			        @Override
			        protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
			        	if (pdialog!=null) {
				            	pdialog.cancel();
				            	pdialog.dismiss();
				            	pdialog=null;
							}
			            
							// Set even when both requests failed, in which case buy and add take
							// the path for no lists.
							hasfinishdata=true;
							refreshPeixunData();
			        }

					@Override
					protected void onPreExecute() {
					}

					@Override
					protected ArrayList<HashMap<String, Object>> doInBackground(Void... params) {
						timelist=getPeixunList_Time();
						arealist=getPeixunList_Area();
						return arealist;
					}
			
			    };
			    mytask.execute();
			
		    }
			    public ArrayList<HashMap<String, Object>> getPeixunList_Time(){
			        // POSTs to attrs on the training server. The body is a JSON array whose first
			        // element's attrs list supplies the options; a body of "[]" or an empty array
			        // gives null.
			        String url = LmqTools.BaseServerPeixun+"attrs?type="+info.get("goodstype").toString()+"&id="+info.get("id").toString();
			        ArrayList<HashMap<String, Object>> shoplist = new ArrayList<HashMap<String,Object>>();
			        try {
			        	HttpPost post = new HttpPost(url);
			        	post.addHeader("Cookie",LmqTools.getCookiePreference(mcontext));
			        	DefaultHttpClient  cilent = LmqTools.getHttpClient();
						HttpResponse responst = cilent.execute(post);
						HttpEntity entity = responst.getEntity();
						String str=EntityUtils.toString(entity);
						int status= responst.getStatusLine().getStatusCode();
						System.out.println(status+"   "+str);
						if (status==200) {
							
							if(str.equalsIgnoreCase("[]")){
								errormes="没有相关数据";
								shoplist=null;
							}else{
								JSONArray jArray=new JSONArray(str);
								JSONObject jb=new JSONObject();
								if (jArray.length()>0) {
									// Only the first attribute group is read.
									jArray=jArray.getJSONObject(0).getJSONArray("attrs");
									if (jArray.length()>0) {
										for (int i = 0; i < jArray.length(); i++) {
											 HashMap<String, Object> app=new HashMap<String, Object>();
											 jb=jArray.getJSONObject(i);
								             app.put("attr_value", jb.getString("attr_value"));
								             app.put("attr_id", jb.getString("attr_id"));
								             shoplist.add(app);
								         }
									}
								}else{
									errormes="没有相关数据";
									shoplist=null;
								}
							}
						}else {
							errormes="服务器请求失败";
							shoplist=null;
						}
					} catch (Exception e) {
				        e.printStackTrace();
						errormes="数据处理异常";
						shoplist=null;
					}
					return shoplist;
			    }
			    public ArrayList<HashMap<String, Object>> getPeixunList_Area(){
			        // POSTs to link_goods, and each array entry becomes an area map. A body of
			        // exactly "[]" gives null, while any other empty array gives an empty list.
			        String url = LmqTools.BaseServerPeixun+"link_goods?type="+info.get("goodstype").toString()+"&id="+info.get("id").toString();
			        ArrayList<HashMap<String, Object>> shoplist = new ArrayList<HashMap<String,Object>>();
			        try {
			        	HttpPost post = new HttpPost(url);
			        	post.addHeader("Cookie",LmqTools.getCookiePreference(mcontext));
			        	DefaultHttpClient  cilent = LmqTools.getHttpClient();
						HttpResponse responst = cilent.execute(post);
						HttpEntity entity = responst.getEntity();
						String str=EntityUtils.toString(entity);
						int status= responst.getStatusLine().getStatusCode();
						System.out.println(status+"   "+str);
						if (status==200) {
							
							if(str.equalsIgnoreCase("[]")){
								errormes="没有相关数据";
								shoplist=null;
							}else{
								JSONArray jArray=new JSONArray(str);
								JSONObject jb=new JSONObject();
								if (jArray.length()>0) {
									for (int i = 0; i < jArray.length(); i++) {
										 HashMap<String, Object> app=new HashMap<String, Object>();
										 jb=jArray.getJSONObject(i);
							             app.put("id", jb.getString("id"));
							             app.put("link_goods_id", jb.getString("link_goods_id"));
							             app.put("goods_type", jb.getString("goods_type"));
							             app.put("link_title", jb.getString("link_title"));
							             app.put("link_order", jb.getString("link_order"));
							             shoplist.add(app);
							         }
								}
							}
						}else {
							errormes="服务器请求失败";
							shoplist=null;
						}
					} catch (Exception e) {
				        e.printStackTrace();
						errormes="数据处理异常";
						shoplist=null;
					}
					return shoplist;
			    }
			    
			    public void PeixunPay(){
			    	// Orders one unit directly with ids in the form "id:goodstype:1", for example
			    	// "42:5:1", together with the logged-in phone number.
			    	String ids=info.get("id").toString()+":"+info.get("goodstype").toString()+":1";
			    	String mobile=LmqTools.getLoginPhone(mcontext);
			    	asyncAddOrder(ids,mobile);
			    	
			    }
			    public void asyncAddOrder(final String ids,final String mobile){
				    // Submits the order in the background. On success it copies the result into a
				    // new map and opens Order_Pay for a result; on failure it toasts errormes.
				    // This handler dismisses pdialog but does not clear the field.
				    AsyncTask<Void, Void, HashMap<String, Object>> addposttask = new AsyncTask< Void, Void, HashMap<String, Object>>() {
				        @Override
				        protected void onPostExecute(HashMap<String, Object> result) {
				        	if (pdialog!=null) {
				            	pdialog.cancel();
				            	pdialog.dismiss();
				            }

				            if (result!=null) {
				            	Toast.makeText(getApplicationContext(), "订单提交成功！", Toast.LENGTH_SHORT).show();
				            	HashMap<String, Object> data=new HashMap<String, Object>();
				            	data.putAll(result);
				           		Intent it=new Intent(mcontext, Order_Pay.class);
								it.putExtra("data", data);
								startActivityForResult(it, 0);
							}else {
								Toast.makeText(getApplicationContext(), errormes, Toast.LENGTH_SHORT).show();
							}
				        	
				        }
						@Override
						protected HashMap<String, Object> doInBackground(Void... params) {
							HashMap<String, Object> order;
							if (!LmqTools.isCookId(mcontext)) {
								String cookie  = LmqTools.getCookie_Request(mcontext);
								if(cookie!=null&&cookie.length()>0){
									LmqTools.saveCookiePreference(mcontext, "appcookie", "ksb=ksbid="+cookie);
									order=subOrder(ids,mobile);
								}else { order=null;
								}
						    } else {order=subOrder(ids,mobile);}
							return order;
						}
				    };
				    // The dialog is shown here, before execute, because this task has no
				    // onPreExecute.
				    showProDialog("请稍后...");
				    addposttask.execute();
				
			    }
			    public HashMap<String, Object> subOrder(String ids,String mobile){
			    	// Form-posts ids and mobile as UTF-8 with the cookie, and on HTTP 200 with
			    	// error_code 0 copies the data fields into the order map. A non-200 status
			    	// sets errormes; an exception returns null and leaves errormes as it was last
			    	// written.
			    	String url = LmqTools.BaseServerExamUrl+"addorder2";
			    	HashMap<String, Object> order=new HashMap<String, Object>();
			    	try {
			    		List<NameValuePair> params = new ArrayList<NameValuePair>();  
			    		
			    	        params.add(new BasicNameValuePair("ids", ids));   
			    	        params.add(new BasicNameValuePair("mobile",mobile));
			    	        HttpPost post = new HttpPost(url);
			    	        post.setEntity(new UrlEncodedFormEntity(params, "UTF-8")); 
			    	        DefaultHttpClient  cilent = LmqTools.getHttpClient();
						post.addHeader("Cookie",LmqTools.getCookiePreference(mcontext));
			    	        HttpResponse responst = cilent.execute(post);

						HttpEntity entity = responst.getEntity();
						String str=EntityUtils.toString(entity);
						int status= responst.getStatusLine().getStatusCode();
						System.out.println(status+"   "+str);
						if (status!=200) {errormes=status+"服务器连接失败！";
						order=null;}
						else if (status==200) {
                            JSONObject jb = new JSONObject(str);
                            int error = jb.getInt("error_code");
                            errormes = jb.getString("error_message");
                            if (error == 0) {
                                JSONObject jArray = jb.getJSONObject("data");
                                order.put("id", jArray.getInt("id"));
                                order.put("orderid", jArray.getString("orderid"));
                                order.put("orderprice", jArray.getString("orderprice"));
                                order.put("shipprice", jArray.getString("shipprice"));
                                order.put("orderdate", jArray.getString("orderdate"));
                                order.put("username", jArray.getString("username"));
                                order.put("shipdate", jArray.getString("shipdate"));
                                order.put("shipname", jArray.getString("shipname"));
                                order.put("status", jArray.getString("status"));
                                order.put("items", jArray.getString("items"));
                                order.put("message", jArray.getString("message"));
                                order.put("fp", jArray.getInt("fp"));
                                order.put("fptitle", jArray.getString("fptitle"));
                                order.put("address", jArray.getString("address"));
                            } else order = null;
                        } else
                        order=null;


				} catch (Exception e) {
			        e.printStackTrace();
			    	order=null;
				}
				return order;
			    }
			    
			    
			    public void addToCar0(String attr){
			    	// Checks the cart known locally first, so a duplicate is refused without a
			    	// request; attr is the chosen time id or an empty string.
			    	if(hasInCar()){
			    		Toast.makeText(mcontext, "该商品已经在购物车中！", Toast.LENGTH_SHORT).show();
			    	}else{
			    		asyncAddToCar(info.get("id").toString(),info.get("goodstype").toString(),attr);
			    	}
			    }
			    public boolean hasInCar(){
			    	// Ids are compared as integers, so "042" and "42" match; a null or empty cart
			    	// list counts as not in the cart.
			    	if(shoppingcarsource==null||shoppingcarsource.size()==0){return false;}
			    	else{
			    		for(int i=0;i<shoppingcarsource.size();i++){
			    		if(Integer.valueOf(shoppingcarsource.get(i).get("id").toString()).equals(Integer.valueOf(info.get("id").toString()))){
			    		return true;
			    		}
			    		}
			    	}
			    	return false;
			    }
			    public void asyncAddToCar(final String id,final String goodstype,final String attr){
				    // Adds through addToCar, which returns the updated cart. A non-empty cart
				    // replaces shoppingcarsource, updates the badge and shows success; otherwise
				    // the badge is hidden.
				    AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>> mytask = new AsyncTask< Void, Void, ArrayList<HashMap<String, Object>>>() {
				        @Override
				        protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
				            if (pdialog!=null) {
				            	pdialog.cancel();
				            	pdialog.dismiss();
				            	pdialog=null;
							}
				            if (result!=null&&result.size()>0) {
				            	shoppingcarsource=result;
								int count=0;
								for (int i = 0; i < result.size(); i++) {
									count+=Integer.valueOf(result.get(i).get("quantity").toString());
								}
								badeagetext.setText(""+count);
								badeagetext.setVisibility(View.VISIBLE);					
								Toast.makeText(mcontext, "加入购物车成功！", Toast.LENGTH_SHORT).show();
							}else {
								badeagetext.setVisibility(View.GONE);
							}
				        }
						@Override
						protected void onPreExecute() {
						}
						@Override
						protected ArrayList<HashMap<String, Object>> doInBackground(Void... params) {
							ArrayList<HashMap<String, Object>> datas;
							if (!LmqTools.isCookId(mcontext)) {
								String cookie  = LmqTools.getCookie_Request(mcontext);
								if(cookie!=null&&cookie.length()>0){
									LmqTools.saveCookiePreference(mcontext, "appcookie", "ksb=ksbid="+cookie);
									datas=addToCar(id,goodstype,attr);
								}else {datas=null;}
						    } else {datas=addToCar(id,goodstype,attr);}
							return datas;
						}
				    };
				    mytask.execute();
				
			    }
			    public ArrayList<HashMap<String, Object>> addToCar(String id,String goodstype,String attr){
			        // attr is appended only when it is non-empty; for example, goodstype 5, id 42
			        // and attr "7" end the URL with
			        // addtoshopcar?goodstype=5&id=42&quantity=1&attr=7. The returned cart is
			        // parsed the same way as in getShoppingCarList.
			        String url = LmqTools.BaseServerExamUrl+"addtoshopcar?goodstype="+goodstype+"&id="+id+"&quantity=1"+(attr.length()==0?"":("&attr="+attr));
			        ArrayList<HashMap<String, Object>> shoplist = new ArrayList<HashMap<String,Object>>();
			        try {
			        	HttpPost post = new HttpPost(url);
			        	post.addHeader("Cookie",LmqTools.getCookiePreference(mcontext));
			        	DefaultHttpClient  cilent = LmqTools.getHttpClient();
						HttpResponse responst = cilent.execute(post);
						HttpEntity entity = responst.getEntity();
						String str=EntityUtils.toString(entity);
						int status= responst.getStatusLine().getStatusCode();
						System.out.println(status+"   "+str);
						if (status==200) {
							JSONObject jb=new JSONObject(str);
							JSONArray jArray=new JSONArray();
							int error=jb.getInt("error_code");
							errormes=jb.getString("error_message");
							if (error==0) {
								String datas=jb.getString("data");
								if(datas.equalsIgnoreCase("[]")){
									errormes="没有相关数据";
									shoplist=null;
								}else{
									jb=jb.getJSONObject("data");
									String items=jb.getString("items");
									if(items==null||items.length()==0||items.equalsIgnoreCase("[]")){
										errormes="没有相关数据";
										shoplist=null;
									}else{
										jArray=jb.getJSONArray("items");
										if (jArray.length()>0) {
											for (int i = 0; i < jArray.length(); i++) {
												 HashMap<String, Object> app=new HashMap<String, Object>();
												 jb=jArray.getJSONObject(i);
												 app.put("id", jb.getString("id"));
												 app.put("name", jb.getString("name"));
												 app.put("price", jb.getString("price"));
												 app.put("quantity", jb.getInt("quantity"));
												 app.put("goodstype", jb.getString("goodstype"));
												 app.put("image", jb.getString("image"));
												 app.put("key", jb.getString("key"));
												 app.put("isselected", 1);
									             shoplist.add(app);
											}
										}
									}
								}
							}
							else shoplist=null;
						}else {
							errormes="服务器请求失败";
							shoplist=null;
						}
					} catch (Exception e) {
				        e.printStackTrace();
						errormes="数据处理异常";
						shoplist=null;
					}
					return shoplist;
			    }
}
