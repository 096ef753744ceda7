/*
 * A title-less screen inflates the rc_wsdy layout and wires only its back button, which finishes
 * the activity; RC_Zkzdy opens this screen.
 */
package com.zenretec.ksrc;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;

public class RC_Wsdy extends MyActivity {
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
		    // The no-title feature has to be requested before setContentView adds content.
		    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		    this.setContentView(R.layout.rc_wsdy);
		    context=this;
		    init();
		      
		}
	  
	public void init()
	{   Button back=(Button)this.findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				RC_Wsdy.this.finish();
				
			}
			
		});
		
		
		
	}
	
	
}
