/*
 * Shows one news article in a WebView and offers saving, deleting and sharing it as text through
 * the WeChat SDK. onCreate runs init, which wires the buttons, configures the WebView and reads
 * the intent extras into info and appid, and then starts an AsyncTask that fetches the article
 * HTML. Saved articles are read from the local DataBase, others from the server as JSON. The
 * loaded HTML is kept in newsContent so that saveData can store it with the list entry in info.
 * The action button opens a menu whose entries depend on the "isshoucang" extra.
 */
package com.zenretec.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenretec.ksb.KSBApp;
import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;
import com.zenretec.tool.DataBase;
import com.zenretec.tool.LmqTools;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class WebPage extends MyActivity{
	private WebView wv;
	private ProgressDialog pdialog;
	private String errormes="";
	/**
	 * News metadata passed in the "info" intent extra; init adds "appid", and saveData rewrites
	 * "description" before storing it.
	 */
	private HashMap<String, Object> info;
	/**
	 * Filled only by a successful load in onPostExecute; until then saveData would store an empty
	 * body.
	 */
	private String newsContent="";
	private String appid="";
	private static final String WeixinApp_Id = "YOUR_WEIXIN_APP_ID"; 
	private IWXAPI weiapi;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(keyCode == KeyEvent.KEYCODE_BACK && wv.canGoBack())
		{ 
			if(wv.canGoBack())
				wv.goBack();
			else
			{
				// Timers are paused and a near-empty page is loaded before finishing so that the
				// page's scripts and loads stop.
				wv.pauseTimers(); 
				wv.stopLoading(); 
				wv.loadData("<a></a>", "text/html", "utf-8");
				finish();
			}
		}else{
			wv.pauseTimers(); 
			wv.stopLoading(); 
			wv.loadData("<a></a>", "text/html", "utf-8");
			finish();
		}
		return true;
	}
	@Override
	public void onCreate() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.webpage);
		// init must run first, because the task reads appid and loads into wv, both set there.
		init();
		
		asyncGetNewsContent();
	}
	
	public void init(){
		try{
			
			Button back=(Button)findViewById(R.id.back);
			back.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					WebPage.this.finish();
				}
				
			});
			
			Button action=(Button)findViewById(R.id.action);
			action.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					showAction();
				}
				
			});
			wv=(WebView)findViewById(R.id.webkitWebView1);   
			// Only onPageFinished hides the progress bar; load errors are reported as a toast of
			// code and description.
			wv.setWebViewClient(new WebViewClient(){    
	               @Override  
	               public void onReceivedSslError(WebView view, SslErrorHandler handler,SslError error) {   
	                       // Rejects the invalid certificate.
	                       handler.cancel(); // 拒绝无效证书  
	               }   
	               @Override  
	               public boolean shouldOverrideUrlLoading(WebView view, String url) {    
	            	   // Returning false lets the WebView itself follow every link.
	            	   return false;
	               }   
	              @Override  
	              public void onPageFinished(WebView view, String url) {  
	                  super.onPageFinished(view, url);  
	                  ProgressBar progress=(ProgressBar)WebPage.this.findViewById(R.id.progress);
	                  progress.setVisibility(View.GONE);
	               }  
	              @Override  
	              public void onReceivedError(WebView view, int errorCode, String description,String failingUrl)  
                  {  
                      Toast.makeText(WebPage.this, errorCode+"/"+description, Toast.LENGTH_LONG).show();
                  }
			});    
			wv.getSettings().setJavaScriptEnabled(true);  
			wv.requestFocus(); 
			wv.getSettings().setDefaultTextEncodingName("UTF-8"); 
			wv.getSettings().setAllowFileAccess(true);
			wv.getSettings().setBuiltInZoomControls(true);
			wv.getSettings().setSavePassword(false); 
			wv.getSettings().setDomStorageEnabled(true); 
			ProgressBar progress=(ProgressBar)WebPage.this.findViewById(R.id.progress);
            progress.setVisibility(View.GONE);
            
			// If any step here throws, the rest of init is skipped and the exception is only
			// printed.
			info=(HashMap<String, Object>)getIntent().getSerializableExtra("info");
			appid=getIntent().getStringExtra("appid");
			// An appid missing from the intent, or empty, falls back to the app's current one.
			if(appid==null||appid.length()==0)
				appid=LmqTools.getCurrentAppid(this);
			
			// Putting appid into info lets saveData and the database key entries by both id and
			// appid.
			info.put("appid",appid);
			
			TextView newstitle=(TextView)findViewById(R.id.news_title);
			newstitle.setText(getIntent().getStringExtra("title"));
		
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void asyncGetNewsContent() {
		AsyncTask<Void, Void, String> mytask = new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPostExecute(String result) {
				// pdialog is assigned on another thread by showProDialog, so it may still be null
				// here; in that case nothing is dismissed.
				if (pdialog != null) {
					pdialog.cancel();
					pdialog.dismiss();
					pdialog = null;
				}
				try {
					if (result != null && result.length() > 0) {
						newsContent=result;
						wv.getSettings().setDefaultTextEncodingName("utf-8");
						// A null or empty result means a failure, and the toast shows errormes as
						// getNewsContent left it.
						wv.loadData(result, "text/html; charset=UTF-8", null);
					} else {
						Toast.makeText(WebPage.this, errormes,
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			protected void onPreExecute() {
				showProDialog("请稍后...");
			}

			@Override
			protected String doInBackground(Void... params) {

				// Runs off the UI thread, so only the database or the network is used here.
				String content="";
				boolean isshoucang=getIntent().getBooleanExtra("isshoucang", false);
				// Saved news are read from the local database, others from the server
				if(isshoucang){
					DataBase db = new DataBase(WebPage.this);
					db.open();
				    content=db.queryNCContent(getIntent().getStringExtra("id"), appid);
				}
				else
				    content = getNewsContent();
				return content;
			}
		};
		mytask.execute();

	}
	@Override
	public void showProDialog(final String mes) {
		// The dialog is built on a new thread that prepares its own Looper; Looper.loop then
		// blocks that thread, which lives as long as its looper runs.
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();

				pdialog = new ProgressDialog(WebPage.this);
				pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pdialog.setTitle("");
				pdialog.setMessage(mes);
				pdialog.setIndeterminate(false);
				pdialog.setCancelable(true);
				// The dismiss listener from LmqTools is attached here, on this dialog that runs
				// its own loop.
				pdialog.setOnDismissListener(LmqTools.QUIT_LOOPER_ON_DISMISS);
				pdialog.show();
				Looper.loop();
			}
		});
		t.start();
	}
	
	public String getNewsContent() {
		String strResult = null;
		// The request carries appid, the fixed service id F0000031 and the article id from the
		// intent.
		String TargetUrl = LmqTools.BaseServerService + "appid="+appid+"&servid=F0000031&id="+getIntent().getStringExtra("id");
		System.out.println(TargetUrl);
		try {
			HttpGet httpGet = new HttpGet(TargetUrl);
			DefaultHttpClient httpclient = LmqTools.getHttpClient();
			// Session cookies held in KSBApp are copied into the client so the server sees the
			// same session.
			if (KSBApp.cookies!=null&&KSBApp.cookies.size()>0){
				for(int i=0;i<KSBApp.cookies.size();i++)
					httpclient.getCookieStore().addCookie(KSBApp.cookies.get(i));
			}
			HttpResponse response = httpclient.execute(httpGet);

			HttpEntity entity = response.getEntity();

			// Convert the response entity to a String
			String str = EntityUtils.toString(entity);
			System.out.println(str);

			// Expected body: {"ret":0,"msg":"ok","data":{"content":"<p>x</p>"}} returns
			// "<p>x</p>". A non-zero ret returns null with errormes set to msg.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				JSONObject jb = new JSONObject(str);

				int error = jb.getInt("ret");
				errormes = jb.getString("msg");
				if (error == 0) {
					// JSONObject.getString turns a JSON null into the text "null", so this also
					// catches a data field that is null.
					if(jb.getString("data")!=null&&!jb.getString("data").equalsIgnoreCase("null")){
					strResult = jb.getJSONObject("data").getString("content");
					System.out.println(strResult);
					}
					else
						errormes="没有相关数据";

				}
				

			} else {
				strResult = null;

				// A non-200 status or any thrown exception yields null with a generic failure
				// message.
				this.errormes = "获取新闻内容失败！";
				
			}
		} catch (Exception e) {
			System.out.println("login error happened  ");
			strResult = null;
		
			this.errormes = "获取新闻内容失败！";
			e.printStackTrace();
		}
		return strResult;
	}
	
	public void showAction() {	
		boolean isshoucang=getIntent().getBooleanExtra("isshoucang", false);
		// Saved articles get a title row, two share rows, a delete row with confirmation and a
		// cancel row; unsaved ones get save, the two share rows and cancel.
		if(isshoucang){
			ArrayList<DialogItem> items = new ArrayList<DialogItem>();
			items.add(new DialogItem("请选择操作",
					R.layout.custom_dialog_title));
            items.add(new DialogItem("分享给微信好友",
        					R.layout.custom_dialog_normal2) {
        				@Override
        				public void onClick() {
        					// Only the title text is shared, read from info at click time.
        					share(info.get("title").toString(),false); 
        				}
        			});
            items.add(new DialogItem("分享到微信朋友圈",
        					R.layout.custom_dialog_normal2) {
        				@Override
        				public void onClick() {
        					share(info.get("title").toString(),true); 
        				}
        			});
            items.add(new DialogItem("删除",
    					R.layout.custom_dialog_normal2) {
    				@Override
    				public void onClick() {
    				
    					Dialog d=new AlertDialog.Builder(WebPage.this)
						.setTitle("您确认删除该收藏新闻吗？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Deletion happens only after the user confirms in the second
								// dialog.
								DeleteData(); 
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								dialog.dismiss();
							}
						}).create();
						d.show();  
    				}
    			});
            items.add(new DialogItem("取消",
					R.layout.custom_dialog_normal2));
			LmqTools.createCustomDialog(WebPage.this, items,
					R.style.CustomDialogNew);  
		}else{
			ArrayList<DialogItem> items = new ArrayList<DialogItem>();   
            items.add(new DialogItem("收藏",
					R.layout.custom_dialog_normal2) {


				@Override
				public void onClick() {
					saveData(); 
				}
			});  
            items.add(new DialogItem("分享给微信好友",
        					R.layout.custom_dialog_normal2) {
        				@Override
        				public void onClick() {
        					share(info.get("title").toString(),false); 
        				}
        			});
            items.add(new DialogItem("分享到微信朋友圈",
        					R.layout.custom_dialog_normal2) {
        				@Override
        				public void onClick() {
        					share(info.get("title").toString(),true); 
        				}
        			});
            items.add(new DialogItem("取消",
					R.layout.custom_dialog_normal2));
			LmqTools.createCustomDialog(WebPage.this, items,
					R.style.CustomDialogNew);
		}
	}
	
	public void saveData(){
		try{
		String contentstr="";
		// The stored description becomes shorttitle when that is non-empty, otherwise the original
		// description.
		if(info.get("shorttitle").toString().length()==0)
			contentstr=info.get("description").toString();
		else
			contentstr=info.get("shorttitle").toString();
		
		info.put("description", contentstr);
    	DataBase da = new DataBase(WebPage.this);
		da.open();
		// The (id, appid) pair is checked first, so saving the same article twice gives "already
		// saved" and no duplicate rows.
		boolean hasdata=da.queryHasNL(info.get("id").toString(),info.get("appid").toString());
		if(!hasdata){
		long result1=da.insertNL(info);
		long result2=da.insertNC(info.get("id").toString(), newsContent,info.get("appid").toString());
		da.close();
		// Success is reported only when both the list row and the content row were inserted with
		// positive results.
		if(result1>0&&result2>0)
			Toast.makeText(WebPage.this, "收藏成功！", Toast.LENGTH_SHORT).show();
		else
			Toast.makeText(WebPage.this, "收藏失败！", Toast.LENGTH_SHORT).show();
		}
		else{
			da.close();
			Toast.makeText(WebPage.this, "已经收藏！", Toast.LENGTH_SHORT).show();
		}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void DeleteData()
	{
		try{
	    	DataBase da = new DataBase(WebPage.this);
			da.open();
			// Rows are removed by id alone, and the toast reflects only the list-row result; the
			// deleteNC result is ignored.
			long result1=da.deleteNL(info.get("id").toString());
			 da.deleteNC(info.get("id").toString());
			da.close();
			if(result1>0)
				Toast.makeText(WebPage.this, "删除成功！", Toast.LENGTH_SHORT).show();
		   else
		    	Toast.makeText(WebPage.this, "删除失败！", Toast.LENGTH_SHORT).show();
			}catch(Exception e){
				e.printStackTrace();
			}
	}
	
	public void share(String text,boolean istofriendgroup){
		// The app is registered with the SDK on every share before the request is sent.
		regToWx();
		sendToWXFriend(text,istofriendgroup);
	}
	private void regToWx() {
		weiapi = WXAPIFactory.createWXAPI(this, WeixinApp_Id);
		weiapi.registerApp(WeixinApp_Id);
	}
	
	public void sendToWXFriend(String text,boolean istofriendgroup) {
		WXTextObject textObj = new WXTextObject();
		textObj.text = text;
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = text;

		// The app icon is decoded and set as the message thumbnail.
		Bitmap thumb = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon);
		msg.setThumbImage(thumb); 

		SendMessageToWX.Req req = new SendMessageToWX.Req(); 
		req.transaction = buildTransaction("text");
		req.message = msg;
		// true posts to the Moments timeline, false sends to a chat session.
		req.scene = istofriendgroup? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession; 
		weiapi.sendReq(req);
	}
	private String buildTransaction(final String type) {
		// Yields a unique-per-millisecond tag, e.g. "text" plus the current milliseconds; a null
		// type yields only the milliseconds.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

}
