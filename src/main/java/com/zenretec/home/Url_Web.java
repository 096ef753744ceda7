/*
 * Shows a web page in a WebView, passes the user's session token in the URL, and turns custom kszj
 * links from the page into app actions. init and initWebView set up the view once in onCreate.
 * onResume loads the URL each time the screen comes to the front, for example after the payment
 * screen started from here closes. Payment links are parsed with getValueByName and handed to
 * Order_Pay_Url.
 */
package com.zenretec.home;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zenretec.ksb.Login;
import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;
import com.zenretec.order.Order_Pay_Url;
import com.zenretec.tool.LmqTools;

import java.net.URLDecoder;
import java.util.HashMap;

public class Url_Web extends MyActivity{

	private Context mcontext;
	private WebView wv;
	private ProgressDialog pdialog;
	private String errormes="";
	private ProgressBar myprogress;
	private RelativeLayout titlelinearlayout;
	private String newsid="0";
	@Override
	protected void onResume(){
		super.onResume();
    	String url=this.getIntent().getStringExtra("url");
    	
    	
    	
    	if(url.contains("session")){
    		
    	}else{
    		if(url.contains("?")){
        		url+="&session="+LmqTools.getSessionToken(mcontext);
        	}else{
        		url+="?session="+LmqTools.getSessionToken(mcontext);
        	}
    	}
    	System.out.println("weburl:"+url);
		wv.loadUrl(url);
	}
	
	@Override
	public void onCreate() {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ad_web);
		mcontext=this;
		try{
			init();
			initWebView();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	public void init(){
		Button back=(Button) this.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				finish();
			}});
		wv=(WebView) this.findViewById(R.id.webkitWebView1);
		myprogress=(ProgressBar) this.findViewById(R.id.progress);
		titlelinearlayout=(RelativeLayout) this.findViewById(R.id.titlelinear);
		
		String title=this.getIntent().getStringExtra("title");
		Button titlebt=(Button) this.findViewById(R.id.title);
		if(title!=null && title.length()>0){
			titlebt.setText(title);
		}
		// hidetitle defaults to false, so the title bar stays unless the caller asks to hide it.
		boolean ishidetitle=this.getIntent().getBooleanExtra("hidetitle", false);
		if(ishidetitle){
			titlelinearlayout.setVisibility(View.GONE);
		}
	}
	
	public void initWebView(){
		try{
			
			wv.setWebViewClient(new WebViewClient(){
				
				//HTTPS证书出错时不再继续加载
				@Override
				public void onReceivedSslError(WebView view, SslErrorHandler handler,
						SslError error) {
					// Any certificate error cancels the load of that page.
					handler.cancel();
				}

				
				
				@Override
				public boolean shouldOverrideUrlLoading(WebView arg0, String arg1) {
					// Returning true stops the WebView from loading the link itself. Every URL
					// that matches no kszj prefix returns false and loads normally.
					boolean isgo=false;
					System.out.println(arg1);
					
					if(arg1.startsWith("kszj:goback")){
						isgo=true;
						Url_Web.this.finish();
					}else if(arg1.startsWith("kszj://pay")){
						isgo=true;
						 
						
						// Builds the order from the query parameters orderid, fee, service and
						// title, with shipping fixed at 0. items is a one-entry JSON-like string
						// whose goods name is the URL-decoded title, while title itself is stored
						// still encoded.
						HashMap<String,Object> info=new HashMap<String,Object>();
						info.put("orderid",getValueByName(arg1,"orderid"));
						info.put("orderprice", getValueByName(arg1,"fee"));
						info.put("service",getValueByName(arg1,"service"));
						info.put("shipprice", 0);

						String title=getValueByName(arg1,"title");
						info.put("title", title);
						String des=URLDecoder.decode(getValueByName(arg1,"title"));
						info.put("items", "[{'id':0,'orderid':0,'price':'0','goodsid':0,'goodstype':0,'goodsname':'"+des+"','amount':1,'image':0}]");
						
						Intent intent=new Intent(Url_Web.this, com.zenretec.order.Order_Pay_Url.class);
						intent.putExtra("data", info);
						Url_Web.this.startActivityForResult(intent, 0);
						
					}else if(arg1.startsWith("kszj://login")){
						isgo=true;
						
						// Login opens and this screen finishes rather than staying beneath it.
						Intent intent1=new Intent(mcontext, Login.class);
						startActivity(intent1);
						finish();
						
					}
					
					return isgo;

				}

				
				
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					myprogress.setVisibility(View.GONE);
					
				}



				@Override
				public void onReceivedError(WebView arg0, int arg1, String arg2,
						String arg3) {
					Toast.makeText(mcontext, arg1+"/"+arg2, Toast.LENGTH_LONG).show();
				}
				});
			
			// JavaScript and DOM storage are on for the loaded pages, and the user agent is
			// replaced by a fixed string rather than extended.
			wv.getSettings().setJavaScriptEnabled(true);
			wv.requestFocus();
			wv.getSettings().setUserAgentString("netclass");
			wv.getSettings().setDefaultTextEncodingName("UTF-8");
			wv.getSettings().setAllowFileAccess(true);
			wv.getSettings().setBuiltInZoomControls(true);
			wv.getSettings().setSavePassword(false);
			wv.getSettings().setDomStorageEnabled(true);
			wv.getSettings().setDisplayZoomControls(false);
			myprogress.setVisibility(View.GONE);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	@Override
	public void showProDialog(final String mes){
		final Thread t=new Thread(new Runnable(){
			@Override
			public void run() {
				   Looper.prepare();
				   pdialog= new ProgressDialog(mcontext);
				   pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					pdialog.setTitle("");
					pdialog.setMessage(mes);
					pdialog.setIndeterminate(false);
					pdialog.setCancelable(true);
					pdialog.show();
				   Looper.loop();
			}});
		t.start();


	}
	
	/**
     * 获取url中指定name的值
     *
     * @param url
     * @param name
     * @return
     */
    public static String getValueByName(String url, String name) {
        String result = "";
        int index = url.indexOf("?");
        String temp = url.substring(index + 1);
        String[] keyValue = temp.split("\\&");
        for (String str : keyValue) {
            if (str.contains(name)) {
                result = str.replace(name + "=", "");
            }
        }
        return result;
    }
}
