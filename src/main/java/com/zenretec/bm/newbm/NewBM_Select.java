/*
 * Shows a list of strings passed in as the "source" extra and returns the tapped one to the caller
 * as the "result" extra. A first entry containing the prompt text acts as a placeholder that
 * cannot be chosen.
 */
package com.zenretec.bm.newbm;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.zenretec.adapter.NewBM_SelectAdapter;
import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;

public class NewBM_Select extends MyActivity {

	private ListView lv;

	private ProgressDialog pdialog;

	/**
	 * Options in display order; the click handler indexes into this array directly.
	 */
	private String[] source;
	
	private String errormes="";
	private NewBM_SelectAdapter sa;
	
	@Override
	public void onCreate() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bm_inputinfo_selectlist);
		init();
	}

	public void init() {
		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish(); 
			}
		});
		Button title = (Button) findViewById(R.id.title);
		lv = (ListView) findViewById(R.id.list);
		source=getIntent().getStringArrayExtra("source");
		setData();
	}
	
	public void setData() {
        try {

			sa=new NewBM_SelectAdapter(this, source);
        	// Draws light grey dividers one pixel high. A cache color hint of 0 keeps the list
        	// background transparent while scrolling.
        	lv.setDivider(new ColorDrawable(Color.rgb(239, 239, 244)));
        	lv.setDividerHeight(1);
        	lv.setCacheColorHint(0);
        	lv.setAdapter(sa);
        	lv.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
        		@Override
        		public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) { 
        			int sb=(int)arg3;
        			++sb;
        		}
        		@Override
        		public void onNothingSelected(AdapterView<?> arg0) { 
        		}
        	});
        	lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){ 
        		public void onItemClick(AdapterView<?> parent, View view,int position, long id) { 
        			// The row id, not the position, is used as the array index. This relies on the
        			// adapter returning ids equal to positions.
        			int sb=(int) id;
        			// Only index 0 is checked for the placeholder. For example, a list whose first
        			// entry is the prompt shows a toast when that row is tapped and stays open.
        			if(sb==0&&source[sb].contains("请选择")){
        				Toast.makeText(NewBM_Select.this, "请选择一项", Toast.LENGTH_SHORT).show();
        			}else{
        				Intent it=new Intent();
        				it.putExtra("result", source[sb]);
        				setResult(Activity.RESULT_OK,it);
        				finish();
        			}
        		}
        	});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
