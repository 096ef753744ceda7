/*
 * Shows a JSON array passed in the "source" extra as a list titled "成绩查询". Tapping a row returns
 * its position to the caller as "index" with RESULT_OK and closes the screen. The "funid" extra is
 * read into type.
 */
package com.zenretec.bm.newbm;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.zenretec.adapter.JsonListAdapter;
import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;

import org.json.JSONArray;

public class Chengji_KS extends MyActivity{
	private ProgressDialog pdialog;
	private Context mcontext;
	private String errormes="";
	private int type=0,errorcode=0;
	private JSONArray source;
	private ListView lv;
	private JsonListAdapter sa;
	@Override
	public void onCreate() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.member_appids);
		mcontext = this;
		type = this.getIntent().getIntExtra("funid", 0);
		init();
		initData();
	}

	public void initData(){
		try{
			// A missing or malformed "source" extra makes the parse throw; the exception is only
			// logged, so source stays null and the list is never set up.
			String data=getIntent().getStringExtra("source");
			source=new JSONArray(data);
			setListView();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	 public void init(){
        Button back = (Button) this.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Button title = (Button) this.findViewById(R.id.title);
		 title.setText("成绩查询");
        lv=(ListView)this.findViewById(R.id.list);
     }

	@Override
	public void showProDialog(final String mes) {
		// Builds the dialog on a new thread: Looper.prepare gives that thread a message queue so
		// the dialog can be created there, and Looper.loop then blocks it to process that queue.
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				pdialog = new ProgressDialog(Chengji_KS.this);
				pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pdialog.setTitle("");
				pdialog.setMessage(mes);
				pdialog.setIndeterminate(false);
				pdialog.setCancelable(true);
				pdialog.show();
				Looper.loop();
			}
		});
		t.start();
	}
	
	public void setListView(){
		try{
			// A null or empty array hides the list instead of attaching an adapter.
			if(source==null||source.length()==0){
				lv.setVisibility(View.GONE);
			}else{
				sa =new JsonListAdapter(mcontext, source);
				lv.setVisibility(View.VISIBLE);
				lv.setDivider(getResources().getDrawable(R.drawable.line2));
				lv.setDividerHeight(1);
				// A cache colour hint of 0 is fully transparent.
				lv.setCacheColorHint(0);
				lv.setAdapter(sa);
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							final int position, long arg3) {
						try{
							Intent it=new Intent();
							// The caller gets the position of the tapped row, counted from 0.
							it.putExtra("index",position);
							Chengji_KS.this.setResult(RESULT_OK, it);
							finish();
						}catch(Exception e){
							e.printStackTrace();
						}
					}			
				});
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
