/*
 * Steps through a guide overlay whose screen is chosen by index: 0 shows the first panel, 1 shows
 * the second text with its arrow and icon, and any other value shows the third set. It starts at
 * 1, and a click on the close image or on any text, arrow or icon moves it on by one. A click
 * while the last screen is shown closes the activity, and the back key closes it at any time.
 */
package com.zenretec.ksb;

import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

public class YinDao extends MyActivity implements OnClickListener{

	private LinearLayout yindao1;
	private TextView yindao2_text;
	private TextView yindao3_text;
	private Button yindao2_jiantou;
	private Button yindao3_jiantou;
	private ImageView close;
	private RadioButton yindao2_icon;
	private RadioButton yindao3_icon;
	private int dialogtype;
	/**
	 * Starts at 1, so the first screen shown is the second text set; only onClick changes it.
	 */
	private int index=1;

	@Override
    public void onBackPressed() {
		finish();
	}
	@Override    
	public boolean onKeyDown(int keyCode, KeyEvent event) {        
	    if(keyCode == KeyEvent.KEYCODE_BACK) {  
	    	finish();
			return true;            
	    }       
	    return super.onKeyDown(keyCode, event);    
	}

	@Override
	public void onCreate() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.yindao);
		// A failure while finding or showing views is printed and swallowed, leaving the layout as
		// inflated.
		try{
			init();
			showYinDao();
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	public void init(){
		yindao1=(LinearLayout)this.findViewById(R.id.yindao_1);
		close=(ImageView)this.findViewById(R.id.yindao_close);
		yindao2_text=(TextView)this.findViewById(R.id.yindao_2_text);
		yindao3_text=(TextView)this.findViewById(R.id.yindao_3_text);
		yindao2_jiantou=(Button)this.findViewById(R.id.yindao2_jiantou);
		yindao3_jiantou=(Button)this.findViewById(R.id.yindao3_jiantou);
		yindao2_icon=(RadioButton)this.findViewById(R.id.yindao2_icon);
		yindao3_icon=(RadioButton)this.findViewById(R.id.yindao3_icon);
		// Hidden at the start; showYinDao then makes it INVISIBLE for any index other than 0.
		yindao1.setVisibility(View.GONE);
		close.setOnClickListener(this);
		yindao2_text.setOnClickListener(this);
		yindao3_text.setOnClickListener(this);
		yindao2_jiantou.setOnClickListener(this);
		yindao3_jiantou.setOnClickListener(this);
		yindao2_icon.setOnClickListener(this);
		yindao3_icon.setOnClickListener(this);
	}
	public void showYinDao(){
	      // GONE removes a view from the layout, while INVISIBLE keeps its space, so hidden arrows
	      // and icons still hold their positions.
	      if(index==0){
	    	  yindao1.setVisibility(View.VISIBLE);
	    	  yindao2_text.setVisibility(View.INVISIBLE);
	    	  yindao3_text.setVisibility(View.GONE);
	  		  yindao2_jiantou.setVisibility(View.INVISIBLE);
	  		  yindao2_icon.setVisibility(View.INVISIBLE);
	  		  yindao3_jiantou.setVisibility(View.INVISIBLE);
	  		  yindao3_icon.setVisibility(View.INVISIBLE);
	      }else if(index==1){
	    	  //第1屏
	    	  yindao1.setVisibility(View.INVISIBLE);
	    	  yindao2_text.setVisibility(View.VISIBLE);
	    	  yindao3_text.setVisibility(View.GONE);
	  		  yindao2_jiantou.setVisibility(View.VISIBLE);
	  		  yindao2_icon.setVisibility(View.VISIBLE);
	  		  yindao3_jiantou.setVisibility(View.INVISIBLE);
	  		  yindao3_icon.setVisibility(View.INVISIBLE);
			}else{
	    	  yindao1.setVisibility(View.INVISIBLE);
	    	  yindao2_text.setVisibility(View.GONE);
	    	  yindao3_text.setVisibility(View.VISIBLE);
	  		  yindao2_jiantou.setVisibility(View.INVISIBLE);
	  		  yindao2_icon.setVisibility(View.INVISIBLE);
	  		  yindao3_jiantou.setVisibility(View.VISIBLE);
	  		  yindao3_icon.setVisibility(View.VISIBLE);
			}
	}
	@Override
	public void onClick(View vclick) {
		
		// finish() does not return from this method: index still becomes 3, and showYinDao redraws
		// the last screen while the activity closes. For example, starting at 1, the first click
		// shows screen 2 and the second click finishes.
		if(index==2){
			finish();
		}
			index++;
			showYinDao();
	}
}
