/*
 * Shows map search results around a position passed in the intent, with a three-segment title bar
 * that switches between three search keywords. onCreate reads the coordinates, binds views in init
 * and configures the WebView in initWebView. It then calls setTitle(0) so the first segment is
 * selected and loaded. setTitle restyles the segments, builds a map2 URL from the shared fujin_lng
 * and fujin_lat fields plus a URL-encoded keyword, and loads that URL. Segment taps are ignored
 * while the latitude is 0, which is the value when no extra was supplied.
 */
package com.zenretec.bm;

import android.content.Context;
import android.graphics.Color;
import android.net.http.SslError;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;
import com.zenretec.tool.LmqTools;

import java.net.URLEncoder;

public class Fujin_Web extends MyActivity {
	private String fujin_address;
	/**
	 * Zero is the default when the intent has no latitude, and the click handlers treat it as "no
	 * position".
	 */
	private double fujin_lat=0;
	private double fujin_lng=0;
	private WebView wv;
	/**
	 * This holds the URL last built by setTitle. A call with an unknown id reloads whatever it
	 * already holds.
	 */
	private String currentWebUrl="";
	private ProgressBar myprogress;
	private Context mcontext;
	private TextView fujin_yy;
	private TextView fujin_cy;
	private TextView fujin_jd;

	@Override
	public void onCreate() {
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题栏
		setContentView(R.layout.kdfujin_web);
		mcontext=this;
		
		// Any exception during setup is only printed, so the screen stays as far as setup got.
		try {
			
			fujin_address=this.getIntent().getStringExtra("fujin_address");
			fujin_lat=this.getIntent().getDoubleExtra("fujin_lat", 0);
			fujin_lng=this.getIntent().getDoubleExtra("fujin_lng", 0);
			
			 init();
		
			initWebView();
			 // This has to come after init and initWebView, because setTitle uses the segment
			 // views and wv.
			 setTitle(0);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void init(){
		wv=(WebView)findViewById(R.id.webkitWebView1);
		
		myprogress=(ProgressBar)this.findViewById(R.id.progress);
		
		Button back = (Button) this.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Fujin_Web.this.finish();
			}
		});
		
		 fujin_yy=(TextView)findViewById(R.id.fujin_yy);
		 fujin_cy=(TextView)findViewById(R.id.fujin_cy);
		 fujin_jd=(TextView)findViewById(R.id.fujin_jd);
		 fujin_yy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				 // Only the latitude is tested, so a zero longitude with a non-zero latitude still
				 // loads.
				 if(fujin_lat!=0){
		    	   setTitle(0);
				 }
			}
		});
		 
		 fujin_cy.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(fujin_lat!=0){
						setTitle(1);
					}
				}
			});
		 fujin_jd.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(fujin_lat!=0){
						setTitle(2);
					}
				}
			});
	}
	
	@Override
	public void setTitle(int currentid){
		try {
			
		
		switch (currentid) {
		case 0:
			
			// The selected segment loses its background and gets blue text (3,127,199). The other
			// two get pressed drawables and white text, and every case follows this pattern.
			fujin_yy.setBackgroundResource(0);
			fujin_cy.setBackgroundResource(R.drawable.title_segment_center_pressed);
			fujin_jd.setBackgroundResource(R.drawable.title_segment_right_pressed);
			
			fujin_yy.setTextColor(Color.rgb(3, 127, 199));
			fujin_cy.setTextColor(Color.rgb(255, 255, 255));
			fujin_jd.setTextColor(Color.rgb(255, 255, 255));
			
			// Longitude comes before latitude. For example, lng 120.5 and lat 30.25 give
			// "...map2?local=120.5,30.25&key=" followed by the keyword, quotes included, encoded
			// as UTF-8.
			currentWebUrl=LmqTools.BaseUrlMall+"ksb/api/map2?local=" + fujin_lng + "," + fujin_lat
					+ "&key=" + URLEncoder.encode("'美食'","utf-8");
			break;
		case 1:
			
			fujin_yy.setBackgroundResource(R.drawable.title_segment_left_pressed);
			fujin_cy.setBackgroundResource(R.drawable.friends_title_friend);
			fujin_jd.setBackgroundResource(R.drawable.title_segment_right_pressed);
			
			fujin_yy.setTextColor(Color.rgb(255, 255, 255));
			fujin_cy.setTextColor(Color.rgb(3, 127, 199));
			fujin_jd.setTextColor(Color.rgb(255, 255, 255));
			
			currentWebUrl=LmqTools.BaseUrlMall+"ksb/api/map2?local=" + fujin_lng + "," + fujin_lat
					+ "&key=" + URLEncoder.encode("'住宿'","utf-8");
			break;
		case 2:
			
			fujin_yy.setBackgroundResource(R.drawable.title_segment_left_pressed);
			fujin_cy.setBackgroundResource(R.drawable.title_segment_center_pressed);
			fujin_jd.setBackgroundResource(0);
			
			fujin_yy.setTextColor(Color.rgb(255, 255, 255));
			fujin_cy.setTextColor(Color.rgb(255, 255, 255));
			fujin_jd.setTextColor(Color.rgb(3, 127, 199));
			
			currentWebUrl=LmqTools.BaseUrlMall+"ksb/api/map2?local=" + fujin_lng + "," + fujin_lat
					+ "&key=" + URLEncoder.encode("'医院'","utf-8");
			break;

		default:
			break;
		}
		
		// This runs after the switch, so all cases load through this one call, including default.
		wv.loadUrl(currentWebUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void initWebView() {
		try {
			wv.setWebViewClient(new WebViewClient() {
				
				@Override
				public void onReceivedSslError(WebView view,
						SslErrorHandler handler, SslError error) {
					 // SSL errors cancel the load here without any message to the user.
					 handler.cancel();
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {

					// Returning false keeps every link loading inside this WebView.
					return false;

				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					myprogress.setVisibility(View.GONE);

				}
				
				@Override
				public void onReceivedError(WebView view, int errorCode,	String description, String failingUrl) {
					Toast.makeText(mcontext, errorCode+"/"+description, Toast.LENGTH_LONG).show();
				}

			});

			wv.getSettings().setJavaScriptEnabled(true);
			wv.requestFocus();
			wv.getSettings().setDefaultTextEncodingName("UTF-8");
			wv.getSettings().setAllowFileAccess(true);// 设置可以访问文件
		    wv.getSettings().setBuiltInZoomControls(true);  
		    wv.getSettings().setSavePassword(false);  
			wv.getSettings().setDomStorageEnabled(true);
			wv.getSettings().setDisplayZoomControls(false);
			myprogress.setVisibility(View.GONE);
		} catch (Exception e) {

			e.printStackTrace();
		}

	}


}
