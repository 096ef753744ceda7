/*
 * A title-less menu screen offers two tappable rows: one opens Member_Search with the zkzcx extra
 * set to 3, and the other opens RC_Wsdy. The back button finishes this activity. init runs after
 * setContentView because every findViewById call depends on the rc_zkzdy layout being inflated.
 */
package com.zenretec.ksrc;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;
import com.zenretec.member.Member_Search;

public class RC_Zkzdy extends MyActivity {
	   private LinearLayout zkzcx_linear,wsdy_linear;
	   private Context context;
	   private ProgressDialog pdialog;
	   private String errormes="";
	
	   @Override
	   protected void onResume() {
	        super.onResume();
	        
	    }
	   
	  @Override
	  public void onCreate() 
	  {
		    // The no-title feature must be requested before setContentView.
		    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		    this.setContentView(R.layout.rc_zkzdy);
		    context=this;
		    init();
		      
		}
	  
	public void init()
	{   Button back=(Button)this.findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				RC_Zkzdy.this.finish();
				
			}
			
		});
		
		// Both rows must exist in rc_zkzdy, otherwise setting their listeners below throws
		// NullPointerException.
		zkzcx_linear=(LinearLayout)this.findViewById(R.id.linear_zkzcx);
	    wsdy_linear=(LinearLayout)this.findViewById(R.id.linear_wsdy);
	    
	    zkzcx_linear.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent it=new Intent(RC_Zkzdy.this,Member_Search.class);
				// The integer 3 is passed under the key zkzcx for Member_Search to read.
				it.putExtra("zkzcx", 3);
				RC_Zkzdy.this.startActivity(it);
				
			}
	    	
	    });
	    
	    wsdy_linear.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent it=new Intent(RC_Zkzdy.this,RC_Wsdy.class);
				RC_Zkzdy.this.startActivity(it);
				
				
			}
	    	
	    });
	    
	}
	
	
}
