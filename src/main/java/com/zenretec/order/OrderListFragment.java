/*
 * Hosts the order tabs: a ViewPager of three OrderFragment pages with status strings "1", "2" and
 * "3", and a HorizontalListView strip above it that acts as the tab indicator. refreshData builds
 * fragmentList and insource in the same order, so item i in the strip is page i in the pager.
 * Tapping a strip item and swiping a page both go through setHSelection, which moves the single
 * isselected flag. A receiver registered in init and unregistered in onDestroy reloads one or all
 * pages when the order-list broadcast arrives.
 */
package com.zenretec.order;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zenretec.home.AppHome_New;
import com.zenretec.horizontal.HorizontalListView;
import com.zenretec.ksb.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OrderListFragment extends FragmentActivity {
	private ViewPager viewPager;
	private LinearLayout toplinear;
	/**
	 * The same list instance is given to FmtPagerAdapter, which overwrites its entries with the
	 * fragments the FragmentManager actually attaches.
	 */
	List<Fragment> fragmentList = null;
	private List<View> viewList;
	private LayoutInflater lf;
	private FmtPagerAdapter sa;
	private Context mcontext;
	private IndicaterAdapter insa;
	private HorizontalListView lv;
	private OrderListReceiver myreceiver;
	/**
	 * One map per tab holding name and isselected (0 or 1), in the same order as fragmentList.
	 */
	private ArrayList<HashMap<String, Object>> insource;
	/**
	 * Index of the flagged tab; the receiver also refreshes this page for frametype 1.
	 */
	private int lastitem = 0;

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(myreceiver);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested before setContentView, because window features must be set before content is
		// added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.myorders);
		init();
	}

	public void init() {
		try {
			viewPager = (ViewPager) findViewById(R.id.viewpager);
			toplinear = (LinearLayout) findViewById(R.id.toplinear);
			mcontext = this;
			lf = getLayoutInflater();
			lf = LayoutInflater.from(mcontext);
			Button back = (Button) findViewById(R.id.back);
			back.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent homeIntent = new Intent(mcontext, AppHome_New.class);
					// CLEAR_TOP closes the activities above the home screen if it is already on
					// the stack, and finish then closes this one.
					homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(homeIntent);
					finish();
				}
			});
			myreceiver = new OrderListReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.zenretec.orderlistreceiver");
			registerReceiver(myreceiver, filter);
			setData();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void setData() {
		// Must run before the adapter is built, since the adapter keeps a reference to
		// fragmentList.
		refreshData();
		if (sa == null)
			sa = new FmtPagerAdapter(getSupportFragmentManager(), fragmentList);

		viewPager.setAdapter(sa);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// setIndic assigns lv, so it has to run before lv is used below.
		setIndic();

		lv.setVisibility(View.VISIBLE);
		viewPager.setCurrentItem(0);// 切换数据
	}

	public void refreshData() {
		fragmentList = new ArrayList<Fragment>();
		insource = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> data1 = new HashMap<String, Object>();
		data1.put("name", "已完成");
		data1.put("isselected", 0);

		OrderFragment of1 = new OrderFragment("2");
		HashMap<String, Object> data2 = new HashMap<String, Object>();
		data2.put("name", "未完成");
		data2.put("isselected", 1);
		OrderFragment of2 = new OrderFragment("1");
		// The add order fixes the positions: 0 has status "1" and starts flagged, matching
		// lastitem 0; 1 has status "2"; 2 has status "3".
		fragmentList.add(of2);
		insource.add(data2);
		fragmentList.add(of1);
		insource.add(data1);
		HashMap<String, Object> data3 = new HashMap<String, Object>();
		data3.put("name", "全部");
		data3.put("isselected", 0);
		OrderFragment of3 = new OrderFragment("3");
		fragmentList.add(of3);
		insource.add(data3);
	}

	public void setIndic() {
		lv = (HorizontalListView) findViewById(R.id.lv);
		setHListView();
	}

	public void setHListView() {
		// A null or empty insource hides the strip and leaves insa null.
		if (insource == null || insource.size() == 0) {
			insa = null;
			lv.setVisibility(View.GONE);
		} else {
			lv.setVisibility(View.VISIBLE);
			insa = new IndicaterAdapter(mcontext, insource);
			lv.setAdapter(insa);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					try {
						setHSelection(position);
						viewPager.setCurrentItem(position);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			// Reapplies the flag to lastitem, which is 0 on first setup.
			setHSelection(lastitem);
		}
	}

	/**
	 * Clears the old flag before setting the new one, so exactly one item is flagged. For example,
	 * with lastitem 0 and index 2, item 0 gets 0, item 2 gets 1, and lastitem becomes 2.
	 */
	public void setHSelection(int index) {
		insource.get(lastitem).put("isselected", 0);
		insource.get(index).put("isselected", 1);
		lastitem = index;
		insa.notifyDataSetChanged();
		lv.setSelection(index);
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int position) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * Keeps the strip in step with swipes.
		 */
		public void onPageSelected(int position) {
			setHSelection(position);
		}
	}

	/**
	 * Pager adapter over a shared fragment list; its refresh methods reach each page's
	 * OrderFragment.refreshData.
	 */
	public class FmtPagerAdapter extends FragmentPagerAdapter {

		private List<Fragment> fragmentsList;
		private FragmentManager fm;

		/**
		 * This constructor leaves fragmentsList null until setFragments supplies one.
		 */
		public FmtPagerAdapter(FragmentManager fm) {
			super(fm);
			this.fm = fm;
		}

		/**
		 * Every entry must be an OrderFragment for this cast to succeed.
		 */
		public void refreshPage(int index) {
			((OrderFragment) fragmentsList.get(index)).refreshData();
		}

		public void refreshPageAll() {
			for (int i = 0; i < fragmentsList.size(); i++) {
				((OrderFragment) fragmentsList.get(i)).refreshData();
			}
		}

		public FmtPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
			super(fm);
			fragmentsList = fragments;
			this.fm = fm;
		}

		/**
		 * POSITION_NONE makes notifyDataSetChanged treat every page as changed, so each one is
		 * re-instantiated.
		 */
		public int getItemPosition(Object object) {
			return FragmentPagerAdapter.POSITION_NONE;
		}

		public int getCount() {
			return fragmentsList.size();
		}

		public Fragment getItem(int position) {
			return fragmentsList.get(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The FragmentManager may hand back an existing fragment instead of the list's
			// instance; storing it keeps the refresh calls aimed at the attached fragment.
			Fragment f = (Fragment) super.instantiateItem(container, position);
			fragmentsList.set(position, f);
			return f;
		}

		public void setPrimaryItem(ViewGroup container, int position,
				Object object) {
			super.setPrimaryItem(container, position, object);
		}

		/**
		 * Removes all old fragments and runs that transaction immediately before swapping in the
		 * new list.
		 */
		public void setFragments(List<Fragment> fragmentsList,
				List<String> titleList) {
			if (this.fragmentsList != null) {
				FragmentTransaction ft = fm.beginTransaction();
				for (Fragment f : this.fragmentsList) {
					ft.remove(f);
				}
				ft.commit();
				fm.executePendingTransactions();
			}
			this.fragmentsList = fragmentsList;
			notifyDataSetChanged();
		}

		/**
		 * Left empty, so fragments that scroll off screen are not detached and keep their views
		 * and data.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

	}

	/**
	 * 广播接收器
	 */
	public class OrderListReceiver extends BroadcastReceiver {
		/**
		 * frametype 1 refreshes the flagged page and page 2, and frametype 2 refreshes every page;
		 * any other value does nothing, and exceptions are caught.
		 */
		public void onReceive(Context context, Intent intent) {
			try {
				int datatype = intent.getIntExtra("frametype", 0);
				System.out.println("订阅frametype:" + datatype);
				switch (datatype) {
				case 1:
					if (sa != null) {
						sa.refreshPage(lastitem);
						// Page 2 is the tab with status "3".
						sa.refreshPage(2);
					}
					break;
				case 2:
					// OrderFragment.asyncSureOrder sends this value after an order is confirmed.
					sa.refreshPageAll();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
