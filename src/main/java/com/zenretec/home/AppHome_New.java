package com.zenretec.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.zenretec.ksb.KSBApp;
import com.zenretec.ksb.R;
import com.zenretec.tool.LmqTools;

/**
 * The home screen: hosts the home tabs under one tab bar, owns the home-frame broadcast that the
 * screens send (frametype), and asks before the app exits.
 */
public class AppHome_New extends FragmentActivity implements OnClickListener {
	private static final int[] TAB_IDS = { R.id.home_tab_0, R.id.home_tab_1, R.id.home_tab_2, R.id.home_tab_3 };
	private Fragment[] tabs;
	private int current = -1;
	private HomeFrameReceiver homeFrameReceiver;
	private ExitReceiver exitReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_home_new);
		tabs = new Fragment[] {
				new Fragment(),
				new Fragment(),
				new Fragment(),
				new Fragment(),
		};
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < tabs.length; i++) {
			ft.add(R.id.home_content, tabs[i]).hide(tabs[i]);
			findViewById(TAB_IDS[i]).setOnClickListener(this);
		}
		ft.commit();
		showTab(0);

		homeFrameReceiver = new HomeFrameReceiver();
		registerReceiver(homeFrameReceiver, new IntentFilter("com.zenretec.myhomeframereceiver"));
		exitReceiver = new ExitReceiver();
		registerReceiver(exitReceiver, new IntentFilter(getPackageName() + ".ExitListenerReceiver"));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(homeFrameReceiver);
		unregisterReceiver(exitReceiver);
		super.onDestroy();
	}

	/** Shows tab index and hides the others; the tabs keep their views, so none is built twice. */
	public void showTab(int index) {
		if (index == current) return;
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < tabs.length; i++) {
			if (i == index) ft.show(tabs[i]);
			else ft.hide(tabs[i]);
			((TextView) findViewById(TAB_IDS[i])).setTextColor(getResources().getColor(
					i == index ? R.color.home_tab_on : R.color.home_tab_off));
		}
		ft.commitAllowingStateLoss();
		current = index;
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < TAB_IDS.length; i++) {
			if (v.getId() == TAB_IDS[i]) showTab(i);
		}
	}

	@Override
	public void onBackPressed() {
		KSBApp.showExitDia(this);
	}

	class HomeFrameReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			switch (intent.getIntExtra("frametype", 0)) {
				case 11:
					if (LmqTools.getJPUshTSId(context).length() > 0) {
						LmqTools.asyncLoginJPush(context);
					}
					break;
			}
		}
	}

	class ExitReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	}
}
