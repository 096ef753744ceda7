/*
 * Shows three notification switches that are read and written through LmqTools: the master push
 * flag, sound and vibration. setData builds the list once, in onCreate. Each tap flips the stored
 * value for its row, then calls notifyDataSetChanged on the adapter.
 */
package com.zenretec.ksb;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;

import com.zenretec.adapter.SettingsListAdapter_Notification;
import com.zenretec.tool.LmqTools;

import java.util.ArrayList;

public class Settings_Notification extends MyActivity {

	private ProgressDialog pdialog;
	private ListView lv;
	private ArrayList<String> source;
	private SettingsListAdapter_Notification sa;
	private String errormes="";

	@Override
	protected void onResume() {
		super.onResume();
	}
	

	@Override
	public void onCreate() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.settings_notification);
		init();
		setData();
	}

	public void init() {
		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lv = (ListView) findViewById(R.id.list);
		source = new ArrayList<String>();
	}

	/**
	 * Positions 0 to 2 follow the order of these adds, and the switch in onItemClick depends on
	 * that order.
	 */
	public void setData() {
		source = new ArrayList<String>();

		source.add("新消息通知");
		source.add("声音");
		source.add("震动");

		sa = new SettingsListAdapter_Notification(Settings_Notification.this, source, lv);
		lv.setDivider(new ColorDrawable(Color.rgb(204, 204, 204)));
		lv.setDividerHeight(1);
		lv.setCacheColorHint(0); // 防止黑屏
		lv.setAdapter(sa);
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
				switch(arg2){
				case 0:
					boolean ison = LmqTools.getEnablePush(Settings_Notification.this);
					// The master switch forces sound and vibration to its own new value. With push
					// on, sound off and vibration on, one tap turns all three off, and a second
					// tap turns all three on.
					LmqTools.setEnablePush(Settings_Notification.this, !ison);
					LmqTools.setEnablePush_Voice(Settings_Notification.this, !ison);
					LmqTools.setEnablePush_Virate(Settings_Notification.this, ison?false:true);
					break;
				// Sound and vibration flip only themselves and leave the master flag unchanged.
				case 1:
					boolean ison1 = LmqTools.getEnablePush_Voice(Settings_Notification.this);
					LmqTools.setEnablePush_Voice(Settings_Notification.this, ison1?false:true);
					break;
				case 2:
					boolean ison2 = LmqTools.getEnablePush_Virate(Settings_Notification.this);
					LmqTools.setEnablePush_Virate(Settings_Notification.this, ison2?false:true);
					break;
				}
				// Runs after every tap, so the adapter redraws the rows after the stored values
				// change.
				sa.notifyDataSetChanged();
			}
		});
	}

}
