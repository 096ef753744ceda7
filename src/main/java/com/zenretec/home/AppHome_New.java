/*
 * Hosts four tab fragments in one container and switches them by showing and hiding, not
 * replacing; the tab bar colours the current tab. It also adds LeftMenu, keeps two receivers
 * registered for its lifetime, and routes side-menu positions to screens. A pushed item opens from
 * the launching intent or a later one, and Back goes to the app's exit dialog. The home-frame
 * receiver casts tabs[0] and tabs[1], so the tab order in onCreate must match those casts.
 */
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

import cn.jpush.android.api.JPushInterface;

import com.zenretec.dingyue.MyDingYue;
import com.zenretec.dingzhi.MessageList_Delete;
import com.zenretec.frame.LeftMenu;
import com.zenretec.frame.UserMenuFragment;
import com.zenretec.guanzhu.Guanzhu;
import com.zenretec.ksb.AppList;
import com.zenretec.ksb.KSBApp;
import com.zenretec.ksb.R;
import com.zenretec.ksb.SearchChengJi;
import com.zenretec.ksb.Settings_New;
import com.zenretec.member.Member_Search;
import com.zenretec.news.SingleNews;
import com.zenretec.search.SearchCondition;
import com.zenretec.tool.LmqTools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The home screen: hosts the home tabs under one tab bar, owns the home-frame broadcast that the
 * screens send (frametype), and asks before the app exits.
 */
public class AppHome_New extends FragmentActivity implements OnClickListener,
		UserMenuFragment.SLMenuListOnItemClickListener, LeftMenu.SLMenuListOnItemClickListener {
	/**
	 * Tab bar views in tab order, so TAB_IDS[i] selects tabs[i]. Each must be a TextView, since
	 * showTab recolours it.
	 */
	private static final int[] TAB_IDS = { R.id.home_tab_0, R.id.home_tab_1, R.id.home_tab_2, R.id.home_tab_3 };
	private Fragment[] tabs;
	/**
	 * -1 means no tab is shown yet, so the first showTab(0) is not skipped by its early return.
	 */
	private int current = -1;
	private HomeFrameReceiver homeFrameReceiver;
	private ExitReceiver exitReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_home_new);
		tabs = new Fragment[] {
				new Home_First_New3(),
				new KsRcFragment_New(),
				new ShoppingFragment2(),
				new UserMenuFragment(),
		};
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < tabs.length; i++) {
			// After re-creation the fragment manager already holds the tabs under "home_tabN".
			// Reusing those instead of adding the new instances keeps duplicates out of the
			// container. Tabs added fresh start hidden until showTab picks one.
			Fragment restored = getSupportFragmentManager().findFragmentByTag("home_tab" + i);
			if (restored != null) tabs[i] = restored;
			else ft.add(R.id.home_content, tabs[i], "home_tab" + i).hide(tabs[i]);
			findViewById(TAB_IDS[i]).setOnClickListener(this);
		}
		ft.commit();
		// LeftMenu goes under the user panel of the 我的 tab (usermenu's leftmenu container).
		getSupportFragmentManager().executePendingTransactions();
		// The check stops a LeftMenu restored after re-creation from being added a second time.
		if (getSupportFragmentManager().findFragmentById(R.id.leftmenu) == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.leftmenu, new LeftMenu()).commit();
		}
		showTab(0);

		// Both receivers are unregistered in onDestroy, so each registration lasts exactly as long
		// as the activity.
		homeFrameReceiver = new HomeFrameReceiver();
		registerReceiver(homeFrameReceiver, new IntentFilter("com.zenretec.myhomeframereceiver"));
		exitReceiver = new ExitReceiver();
		registerReceiver(exitReceiver, new IntentFilter(getPackageName() + ".ExitListenerReceiver"));
		// First run: no category followed yet, so the follow screen opens; its "next" comes back here.
		if (LmqTools.getGuanZhu(this).length() == 0) startActivity(new Intent(this, Guanzhu.class));
		// The launching intent is checked here and later ones in onNewIntent, so a pushed item
		// opens either way.
		openPush(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		openPush(intent);
	}

	/** A tapped push (the JPush bundle ts.MyReceiver passes on; EXTRA_EXTRA is JSON with tsid) opens its item. */
	private void openPush(Intent intent) {
		String extra = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
		// Intents without the push extra stop here. Malformed JSON is only logged, and an empty or
		// missing tsid opens nothing.
		if (extra == null) return;
		try {
			String tsid = new JSONObject(extra).optString("tsid");
			if (tsid.length() > 0) startActivity(new Intent(this, SingleNews.class).putExtra("tsid", tsid));
		} catch (JSONException e) {
			e.printStackTrace();
		}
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
		// Unlike commit, this does not throw when the activity's state has already been saved.
		ft.commitAllowingStateLoss();
		current = index;
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < TAB_IDS.length; i++) {
			if (v.getId() == TAB_IDS[i]) showTab(i);
		}
	}

	/**
	 * The side menus' entries by position (LeftMenu's order; UserMenuFragment's messages and
	 * settings rows pass 1 and 7): 个人中心, 消息中心, 订阅管理, 定制管理, 证书/成绩/准考证查询, 软件设置, site.
	 */
	@Override
	public void selectItem(int position) {
		// Position 0 and any position outside 1..8 leave this null, so no screen starts; 0 only
		// switches to the fourth tab.
		Intent it = null;
		switch (position) {
			case 0:
				showTab(3);
				break;
			case 1:
				it = new Intent(this, MessageList_Delete.class).putExtra("id", "0");
				break;
			case 2:
			case 3:
				it = new Intent(this, MyDingYue.class).putExtra("tag", position - 2);
				break;
			case 4:
			case 6:
				// Positions 4 and 6 open the same screen and differ only in typeId and title; e.g.
				// 6 passes SEARCHTAG_ZHUNKAOZHENG and "准考证查询".
				it = new Intent(this, SearchCondition.class).putExtra("typeId", position == 4 ? SearchChengJi.SEARCHTAG_ZHENGSHU : SearchChengJi.SEARCHTAG_ZHUNKAOZHENG)
						.putExtra("title", position == 4 ? "证书查询" : "准考证查询");
				break;
			case 5:
				it = new Intent(this, Member_Search.class).putExtra("type", "21").putExtra("typeId", "1")
						.putExtra("typename", "成绩查询");
				break;
			case 7:
				it = new Intent(this, Settings_New.class);
				break;
			case 8:
				it = new Intent(this, AppList.class);
				break;
		}
		if (it != null) startActivity(it);
	}

	@Override
	public void onBackPressed() {
		KSBApp.showExitDia(this);
	}

	class HomeFrameReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing frametype reads as 0, which matches no case and is ignored. Case 8 reloads
			// the home tab and then broadcasts frametype 1 to the left menu. Cases 19 and 21 both
			// reload the schedule tab. Case 11 logs in to push only when a push id is stored.
			switch (intent.getIntExtra("frametype", 0)) {
				case 8: // site switched
					((Home_First_New3) tabs[0]).refreshData();
					sendBroadcast(new Intent("com.zenretec.leftmenulistreceiver").putExtra("frametype", 1));
					break;
				case 19:
				case 21:
					((KsRcFragment_New) tabs[1]).refreshRc();
					break;
				case 13: // nickname edited (member.EditNick)
					LmqTools.setLoginNickName(context, intent.getStringExtra("nickname"));
					break;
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
			// Any broadcast on the package's ExitListenerReceiver action closes the home screen.
			finish();
		}
	}
}
