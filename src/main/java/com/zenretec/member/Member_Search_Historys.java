/*
 * Shows a pager of fragments under a horizontal indicator strip and keeps the two in step in both
 * directions. init looks up the views, then calls setIndic, setData and setHListView in that
 * order; setData fills fragmentList and insource, and the strip and pager adapter then read those
 * lists. Selection is stored in each indicator map's "isselected" entry, and lastitem records
 * which index is currently marked. Both an indicator tap and a page change go through
 * setHSelection. The pager holds one Member_Search_HistorysFragment, built with type 1 under the
 * label "成绩".
 */
package com.zenretec.member;

import android.content.Context;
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

import com.zenretec.adapter.IndicaterAdapter_SearchHistory;
import com.zenretec.horizontal.HorizontalListView;
import com.zenretec.ksb.R;
import com.zenretec.tool.NoScrollViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Member_Search_Historys extends FragmentActivity {

	private LinearLayout toplinear;

	private List<View> viewList;
	private Context mcontext;

	private NoScrollViewPager viewPager;
	private FmtPagerAdapter sa;
	List<Fragment> fragmentList = null;

	private HorizontalListView lv;
	private ArrayList<HashMap<String, Object>> insource;// 二级指标集合
	private IndicaterAdapter_SearchHistory insa;

	private LayoutInflater lf;

	@Override
	public void onDestroy() {

		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.searchhistorys);
		init();
	}

	public void init() {

		try {
			viewPager = (NoScrollViewPager) findViewById(R.id.viewpager);
			toplinear = (LinearLayout) findViewById(R.id.toplinear);
			mcontext = this;
			getLayoutInflater();
			lf = LayoutInflater.from(mcontext);

			Button back = (Button) findViewById(R.id.back);
			back.setOnClickListener(new Button.OnClickListener() {

				@Override
				public void onClick(View v) {

					finish();

				}
			});

			// setIndic runs before setData, so its own setHListView call sees a null insource and
			// hides the strip. The second setHListView call below shows the strip, because by then
			// insource has an entry.
			setIndic();
			setData();
			setHListView();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setData() {
		refreshData();
		// The adapter is created only once. A later setData call reuses it with the list it was
		// first given, even though refreshData has since replaced fragmentList with a new list.
		if (sa == null)
			sa = new FmtPagerAdapter(getSupportFragmentManager(), fragmentList);
		viewPager.setAdapter(sa);

		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());

		lv.setVisibility(View.VISIBLE);
		viewPager.setCurrentItem(0);
	}

	public void refreshData() {
		// Each call rebuilds both lists from scratch, so index i in fragmentList and index i in
		// insource describe the same page. Keep the two lists added to in pairs.
		fragmentList = new ArrayList<Fragment>();
		insource = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> data2 = new HashMap<String, Object>();
		data2.put("name", "成绩");
		// 0 means unmarked and 1 means marked; setHSelection flips these values.
		data2.put("isselected", 0);
		Member_Search_HistorysFragment of2 = new Member_Search_HistorysFragment(
				1);
		fragmentList.add(of2);
		insource.add(data2);
	}

	public void setIndic() {
		lv = (HorizontalListView) findViewById(R.id.lv);
		setHListView();
	}

	public void setHListView() {
		// With no indicator entries the adapter is cleared to null. setHSelection must therefore
		// not be called until this method has run with a non-empty insource.
		if (insource == null || insource.size() == 0) {
			insa = null;
			lv.setVisibility(View.GONE);
		} else {
			lv.setVisibility(View.VISIBLE);
			insa = new IndicaterAdapter_SearchHistory(mcontext, insource);
			lv.setAdapter(insa);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					try {
						setHSelection(arg2);
						// setHSelection runs first. Changing the page can then fire
						// onPageSelected, which repeats setHSelection with the same index and
						// leaves the same state.
						viewPager.setCurrentItem(arg2);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});
			// Reapplies the last selection to the freshly built adapter. On first show lastitem is
			// 0, so the first entry is marked.
			setHSelection(lastitem);
		}
	}

	private int lastitem = 0;

	/**
	 * Unmarks the previous entry before marking the new one, so at most one map has isselected 1.
	 * For example, moving from 0 to 2 sets entry 0 to 0, sets entry 2 to 1 and stores 2 in
	 * lastitem. Both indexes must lie within insource.
	 */
	public void setHSelection(int arg2) {
		insource.get(lastitem).put("isselected", 0);
		insource.get(arg2).put("isselected", 1);
		lastitem = arg2;
		insa.notifyDataSetChanged();
		lv.setSelection(arg2);
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {

			setHSelection(arg0);
		}

	}

	/**
	 * Serves pages straight from a fragment list supplied by the caller. The one-argument
	 * constructor leaves that list null, so getCount and getItem need setFragments to run first.
	 */
	public class FmtPagerAdapter extends FragmentPagerAdapter {
		private List<Fragment> fragmentsList;
		private FragmentManager fm;

		/**
		 * Casts the stored fragment, so every entry in the list must be a
		 * Member_Search_HistorysFragment.
		 */
		public void refreshPage(int index) {
			Member_Search_HistorysFragment mem = (Member_Search_HistorysFragment) fragmentsList
					.get(index);
			mem.refreshData();
		}

		public void refreshPageAll() {
			for (int i = 0; i < fragmentsList.size(); i++) {
				Member_Search_HistorysFragment mem = (Member_Search_HistorysFragment) fragmentsList
						.get(i);
				mem.refreshData();
			}
		}

		public FmtPagerAdapter(FragmentManager fm) {
			super(fm);
			this.fm = fm;
		}

		public FmtPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
			super(fm);
			fragmentsList = fragments;
			this.fm = fm;
		}

		@Override
		public int getCount() {
			return fragmentsList.size();
		}

		@Override
		public Fragment getItem(int arg0) {
			return fragmentsList.get(arg0);
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position,
				Object object) {

			super.setPrimaryItem(container, position, object);
		}

		/**
		 * Does not call the superclass, so fragments for pages that leave the kept range stay
		 * attached in the FragmentManager.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

		}

		@Override
		public int getItemPosition(Object object) {

			// Returning POSITION_NONE makes notifyDataSetChanged treat every page as gone, so the
			// pager rebuilds all its pages after setFragments.
			return POSITION_NONE;
		}

		public void setFragments(List<Fragment> fragments, List<String> title) {
			if (fragmentsList != null) {
				// Old fragments are removed in one transaction, and executePendingTransactions
				// applies the removal at once, before the new list is installed. This stops the
				// pager's lookup by position from finding the old fragments when it rebuilds.
				FragmentTransaction ft = fm.beginTransaction();
				for (Fragment f : fragmentsList) {
					ft.remove(f);
				}
				ft.commit();
				fm.executePendingTransactions();
			}

			fragmentsList = fragments;
			notifyDataSetChanged();
		}

	}
}
