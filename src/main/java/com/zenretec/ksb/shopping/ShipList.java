/*
 * Lists shipping entries passed in the "source" intent extra and returns the tapped row's position
 * as "index" with RESULT_OK. onCreate calls init before setListView because setListView needs lv
 * assigned.
 */
package com.zenretec.ksb.shopping;

import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.zenretec.adapter.ShipListAdapter;
import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ShipList extends MyActivity {
	private ShipListAdapter sa;
	private ArrayList<HashMap<String,Object>> source;
	private ListView lv;
	@Override
	public void onCreate() {
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.shiplist);
		init();
		source=(ArrayList<HashMap<String, Object>>) getIntent().getSerializableExtra("source");
		setListView();
		
	}
	public void init(){
		Button back=(Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		
		 lv=(ListView) findViewById(R.id.list);
		
	}
	public void setListView(){
		// A null or empty list clears the adapter and sets no click handler, so leaving by back
		// returns RESULT_CANCELED without an index.
		if(source!=null&&source.size()!=0){
			sa=new ShipListAdapter(ShipList.this,source);
			lv.setDivider(getResources().getDrawable(R.drawable.line2));
			lv.setDividerHeight(1);
			lv.setCacheColorHint(0);
			lv.setAdapter(sa); 
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent it=new Intent();
					// position is the row index in source, e.g. tapping the third row returns 2.
					it.putExtra("index", position);
					setResult(RESULT_OK, it);
					finish();
					
				}
			});
			
		}
		else
			lv.setAdapter(null);
	
		
	}

}
