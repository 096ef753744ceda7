/*
 * Shows the page whose address arrives in the intent's "url" extra inside a WebView, with the page
 * title in the header and load progress in the window progress bar. Links open in the same
 * WebView, and the close button is shown only while the WebView has history. The back key and the
 * back button both go through isjsgoback, which first asks the page's IsActionBack() script. A
 * "true" reply hands control to the page's ActionBack(); otherwise the WebView steps back through
 * history, and with none left it deletes two WebView database files and closes. getData is a
 * separate blocking GET helper.
 */
package com.zenretec.ksb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import com.zenretec.tool.LmqTools;

@SuppressLint("SetJavaScriptEnabled") 
public class WebPages_Scan extends MyActivity {

	private WebView wv;
	private TextView pagetitle;
	private Handler mHandler;
	private ProgressDialog pdialog;
	private String cookie;
	private Button finishbt;
	/**
	 * This activity under another name, used inside the WebView callbacks to set progress and
	 * delete databases.
	 */
	final Activity context=this;


	@Override
	protected void onResume() {
		super.onResume();
		// Closes any spinner left open by showProDialog when the activity returns to the front.
		if(pdialog!=null){
			pdialog.cancel();
			pdialog.dismiss();
			pdialog=null;
		}
	}
public void gobackAction(){
	
}
@Override    
public boolean onKeyDown(int keyCode, KeyEvent event) {        
    // The back key is consumed here; what it does is decided asynchronously in isjsgoback.
    if(keyCode == KeyEvent.KEYCODE_BACK) {  
    	isjsgoback();
		return true;            
    }       
    return super.onKeyDown(keyCode, event);    
}
	
	@Override
	public void onCreate() {
		// Both features are requested before setContentView, which Android requires;
		// FEATURE_PROGRESS enables the bar that setProgress feeds below.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mHandler = new Handler();
		setContentView(R.layout.webpage_scan);
		cookie = null;
		pagetitle=(TextView) findViewById(R.id.title);
		 Button back=(Button)findViewById(R.id.back);
		 back.setOnClickListener(new OnClickListener() {
		   @Override
		public void onClick(View v) {
			  isjsgoback();
		 }
		 });
		 finishbt=(Button)findViewById(R.id.finishbt);
		 finishbt.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					WebPages_Scan.this.finish();	
				}
			});
		final String url= getIntent().getStringExtra("url");
		wv = (WebView)this.findViewById(R.id.webkitWebView1);
		WebSettings webSet = wv.getSettings();
		webSet.setJavaScriptEnabled(true);
		wv.requestFocus();
		wv.getSettings().setDefaultTextEncodingName("gb2312");
		//允许访问文件
		wv.getSettings().setAllowFileAccess(true); 
		//设置可以支持缩放 
        wv.getSettings().setBuiltInZoomControls(true); 
		//不保存密码
        webSet.setSavePassword(false);
		wv.setWebChromeClient(new WebChromeClient() {
		             @Override
		             public void onProgressChanged(WebView view, int progress) {
		                 //Activity的进度范围在0到10000之间。因此为了同时更新滚动条和标题，请输入progress * 100
		                 context.setProgress(progress * 100);
		              }
		          });
		wv.loadUrl(url);
		  // A WebView holds one chrome client, so this one replaces the client set above. It keeps
		  // the same progress scaling and also puts each received page title into the header.
		  wv.setWebChromeClient(new WebChromeClient() {
			  @Override
			  public void onProgressChanged(WebView view, int progress) {
				  context.setProgress(progress * 100);
			  }
			  @Override
			  public void onReceivedTitle(WebView view, String title) {
		          super.onReceivedTitle(view, title);
		          Log.d("ANDROID_LAB", "TITLE=" + title);
		          pagetitle.setText(title);
		      }
		  });  
		  wv.setWebViewClient(new WebViewClient() { 
			  @Override
	            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error){
	            	handler.cancel()  ;               //证书校验失败时不加载
	            }
		    @Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {      
		       // Loading the URL here and returning true keeps every link inside this WebView
		       // instead of handing it to another app.
		       view.loadUrl(url); 
		       return true;  
		    }
		    @Override
		    public void onPageFinished(WebView mWebView, String url) {
		        super.onPageFinished(mWebView, url);
		        // Checked after each page finishes loading. Once the user has gone past the first
		        // page, the close button appears, letting them leave without stepping back through
		        // every page.
		        if(wv.canGoBack()) {  
		            finishbt.setVisibility(View.VISIBLE);
		        }else{
		        	  finishbt.setVisibility(View.GONE);
		        }
		    }
		    @Override
		    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		    	 // Load errors are only reported as a long toast of the form code/description; for
		    	 // example, error code -2 shows as "-2/" followed by its description.
		    	 Toast.makeText(WebPages_Scan.this, errorCode+"/"+description, Toast.LENGTH_LONG).show();
		    }
		});
		  // The result of this first query is ignored; the same script is asked again on each back
		  // press.
		  wv.evaluateJavascript("IsActionBack()", new ValueCallback<String>() {
	        @Override
	        public void onReceiveValue(String value) {  
	        }
	    });
	}
	public void isjsgoback(){
		// evaluateJavascript delivers the script result as JSON text on the UI thread. A boolean
		// true arrives as "true"; a missing function or an undefined result gives "null" and falls
		// through to history navigation.
		wv.evaluateJavascript("IsActionBack()", new ValueCallback<String>() {
	        @Override
	        public void onReceiveValue(String value) {
	        	 
	            System.out.println("js\ufffd\ufffd\ufffd\ufffd\u05b5\ufffd\ufffd"+ value);
	            if(value!=null && value.length()>0 && value.equalsIgnoreCase("true")){ 
	            	wv.loadUrl("javascript:ActionBack()");
	            }else{
	            	// With no history left, the cache databases are deleted before closing; for
	            	// example, a back press on the first loaded page exits the screen.
	            	if(wv.canGoBack()) {  
	            		wv.goBack();  //goBack()表示返回WebView的上一页面
	            		}else{
	            			deleteCache();
	            			finish();
	            		}
	            }
	        }
	      });
	}
	
	/**
	 * Blocking HTTP GET, so it cannot run on the main thread. It reads the body as gb2312, joins
	 * lines with no separators and returns null on any failure. The connection manager is shut
	 * down in every case.
	 */
	public String getData(String url){
        String result=null;
        HttpClient httpClient = null;
        try {
            httpClient = new DefaultHttpClient();
            HttpGet request = new HttpGet(url);
            HttpResponse  httpResponse = httpClient.execute(request);
            BufferedReader br = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent(), "gb2312"));
            StringBuffer sb = new StringBuffer("");
            String line = "";
            try {
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
            } finally {
                br.close();
            }
            result = sb.toString();
        } catch(Exception e) {
            Log.e("Error", e.toString());
        } finally {
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }
        return result;
    }
	public void deleteCache() {   //在程序里面添加个清除缓冲数据的方法，在程序退出的时候把缓存的东西删除，
	       // deleteDatabase returns false without throwing when a file is absent, so this also
	       // works when no cache exists.
	       context.deleteDatabase("webview.db");
	       context.deleteDatabase("webviewCache.db");
	}
	@Override
	public void showProDialog(final String mes){
		// The dialog is created and shown on a new thread with its own Looper, and Looper.loop()
		// keeps that thread running. LmqTools.QUIT_LOOPER_ON_DISMISS is attached to it as the
		// dismiss listener.
		Thread t = new Thread(new Runnable() {
			@Override	public void run() {
				Looper.prepare();
				pdialog=new ProgressDialog(WebPages_Scan.this);
		        pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		        pdialog.setTitle("");
		        pdialog.setMessage(mes);
		        pdialog.setIndeterminate(false);
		        pdialog.setCancelable(true);
		        pdialog.setOnDismissListener(LmqTools.QUIT_LOOPER_ON_DISMISS);
		        pdialog.show();
				Looper.loop();
			}
		});
		t.start();
	}
}
