/*
 * A title-less screen shows the exam address passed in the launching Intent's addr extra and
 * closes when its back button is pressed.
 */
package com.zenretec.ksrc;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;

public class RC_Ksr extends MyActivity {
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
		    // Android requires window features to be requested before setContentView adds content.
		    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		    this.setContentView(R.layout.rc_ksr);
		    context=this;
		    init();
		      
		}
	  
	public void init()
	{   Button back=(Button)this.findViewById(R.id.back);
		// finish closes only this screen and returns to the activity that launched it.
		back.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				RC_Ksr.this.finish();
				
			}
			
		});
		TextView addr=(TextView)this.findViewById(R.id.ks_addr);
        addr.setText(this.getIntent().getStringExtra("addr"));
		
		
	}
	
	
}
