/*
 * Loads the stored subscription string for an appid, splits it into records and turns each record
 * into a pager fragment, a title and an indicator item. refreshData builds these three parallel
 * lists, and setData or onResume hands them to the pager adapter and to setHListView. The
 * indicator strip, the page listener and the grid all move the shared index lastitem through
 * setHSelection. The broadcast receiver only sets the flags refresh and ischeckData, and onResume
 * acts on them, so changes made in DingYueManage show up when this screen comes back to the front.
 */
package com.zenretec.dingyue;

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
import android.widget.TextView;
import android.widget.Toast;

import com.zenretec.adapter.IndicaterAdapter;
import com.zenretec.adapter.NewsGroupsItem;
import com.zenretec.adapter.NewsTypeListAdapter;
import com.zenretec.expandablelistview.CustomGridView;
import com.zenretec.horizontal.HorizontalListView;
import com.zenretec.ksb.R;
import com.zenretec.tool.LmqTools;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the subscriptions saved for one appid as pager pages with a tappable indicator strip and
 * an expandable grid. It reloads only in onResume, after the broadcast receiver below has set a
 * flag or while it shows none.
 */
public class DingYueListFragment extends FragmentActivity {
	
	/**
	 * Registered in init and unregistered in onDestroy; it only flips refresh or ischeckData and
	 * leaves the work to onResume.
	 */
	private  DingYueListReceiver myreceiver;

	private LayoutInflater lf;
	private HorizontalListView lv;// 指示条
	private ViewPager viewPager;// viewpager
	private List<View> viewList;// viewpager放的view
	private Context mcontext;
	private IndicaterAdapter insa;// 指示条的数据适配器
	private FmtPagerAdapter sa;
	/**
	 * Set by a type-1 broadcast or while no subscriptions are shown; onResume rebuilds the lists
	 * while it is true and then clears it.
	 */
	private boolean refresh = false;// 刷新标签
	
	List<Fragment> fragmentList=null;
	List<String> titleList	= null;// 存放标题
	
	private String appid="";
	
	/**
	 * Set by a type-2 broadcast and never cleared, so every later onResume closes this screen when
	 * the stored string for appid is empty.
	 */
	private boolean ischeckData=false;
	
	/**
	 * Index shared by the strip, the pager and the grid; setHSelection unmarks the item at this
	 * index before marking the new one, so it must stay below insource.size().
	 */
	private int lastitem = 0;// 当前选中项
	
	private CustomGridView gridView1;
	private ArrayList<NewsGroupsItem> insource;
	private NewsTypeListAdapter newstypesa;
	private ArrayList<NewsGroupsItem> typesource_more;
	private TextView showmorebt;
	private LinearLayout toplinear;
	
	/**
	 * The lists are rebuilt only when a broadcast asked for it or none were shown. The pager keeps
	 * its adapter, and only its fragments are swapped.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		if (refresh) {
	    	refreshData();
	    	gridView1.setVisibility(View.GONE);
	    	// If the list shrank, for example lastitem 4 with only two subscriptions left, the
	    	// index goes back to 0 before setIndic passes it to setHSelection.
	    	if(lastitem>(fragmentList.size()-1)){
	    		lastitem=0;
	    		viewPager.setCurrentItem(lastitem);
	    	}
			sa.setFragments(fragmentList, titleList);
			if(fragmentList.size()>0){
				lv.setVisibility(View.VISIBLE);
				viewPager.setVisibility(View.VISIBLE);		
				toplinear.setVisibility(View.VISIBLE);
				showmorebt.setVisibility(View.VISIBLE);

				setIndic();
				// Three subscriptions fit without the more button; refreshData applies the same
				// threshold when it counts records.
				if(fragmentList.size()<=3){
					showmorebt.setVisibility(View.GONE);
				}
			}else{
				viewPager.setVisibility(View.GONE);
				lv.setVisibility(View.GONE);
				toplinear.setVisibility(View.GONE);
				showmorebt.setVisibility(View.GONE);
				Toast.makeText(mcontext, "没有订阅数据！", Toast.LENGTH_SHORT).show();
			}
			refresh = false;
		} 
		if(fragmentList.size()==0){
			// 当没有订阅的时候，管理返回后需要再次判断有无订阅。若有则刷新。
			refresh=true;
		}
		
		// This follows the management screen's back button; with no subscriptions left there is
		// nothing to list, so this screen closes too.
		if(ischeckData){
			String localDingyue=LmqTools.getDingYueListStr(mcontext,appid);
			if(localDingyue.length()<=0){
				finish();
			}
		}
		
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(myreceiver);
		super.onDestroy();
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dingyuelist);
		init();
	}

	public void init() {
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		toplinear=(LinearLayout)findViewById(R.id.toplinear);
		
		myreceiver=new DingYueListReceiver();
		IntentFilter filter = new IntentFilter();
		// Must match the action DingYueManage broadcasts, or cancel and back events from that
		// screen never reach this one.
		filter.addAction("com.zenretec.dingyuelistreceiver"); 
		this.registerReceiver(myreceiver, filter);
		
		mcontext = this;
		// Without an appid extra the current appid is used; the manage button passes the result
		// on, so both screens read the same stored string.
		appid=getIntent().getStringExtra("appid");
		if(appid==null||appid.length()==0){
			appid=LmqTools.getCurrentAppid(mcontext);
		}
		
		lf = this.getLayoutInflater();
		lf = LayoutInflater.from(mcontext);
		
		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		Button manage = (Button) findViewById(R.id.manage);
		manage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent it2 = new Intent(DingYueListFragment.this,DingYueManage.class);
				it2.putExtra("appid",appid);
				startActivity(it2);
			}
		});
		
		gridView1 = (CustomGridView) findViewById(R.id.gridView1);
		
		showmorebt= (TextView)findViewById(R.id.showmorebt);
		
		// Hides the top strip and shows a four-column grid of every subscription in its place.
		showmorebt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				toplinear.setVisibility(View.GONE);
				setGridView1Data();
			}
		});
		
		setData();
		
	}

	/**
	 * Runs once from init; it creates the adapter and attaches the page listener, while later
	 * reloads go through onResume and setFragments so the pager keeps this adapter.
	 */
	public void setData() {
		// 设置viewpager
		refreshData();
		
		if(sa==null){
			sa=new FmtPagerAdapter(getSupportFragmentManager(),fragmentList,titleList);	
		}
		
		viewPager.setAdapter(sa);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());

		setIndic();
		
		// refresh is left false here, but the empty-list check in the following onResume sets it,
		// so a return from the management screen reloads.
		if(fragmentList.size()==0){
			lv.setVisibility(View.GONE);
			Toast.makeText(mcontext, "无订阅数据！", Toast.LENGTH_SHORT).show();
		}else{
			lv.setVisibility(View.VISIBLE);
			refresh = false;
		}
	}
	
	/**
	 * Copies insource and appends one extra item with id -1, so five subscriptions give six cells;
	 * the copy keeps insource's order, so every other cell index is also a pager position.
	 */
	public void setGridView1Data() {
		if (insource == null || insource.size() == 0) {
			gridView1.setVisibility(View.GONE);
		} else {
			typesource_more = new ArrayList<NewsGroupsItem>();
			typesource_more.addAll(insource);
			NewsGroupsItem ni = new NewsGroupsItem("-1", "", "收起", true, "", false);
			typesource_more.add(ni);
			gridView1.setVisibility(View.VISIBLE);
			newstypesa = new NewsTypeListAdapter(mcontext, typesource_more);
			gridView1.setAdapter(newstypesa);
			gridView1.setNumColumns(4);
			gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
					// Tapping the appended entry only closes the grid and leaves the selection
					// unchanged.
					if(typesource_more.get(arg2).title.equalsIgnoreCase("收起")){
						toplinear.setVisibility(View.VISIBLE);
						gridView1.setVisibility(View.GONE);
					}else{
						newstypesa.setSeclection(arg2);
						newstypesa.notifyDataSetChanged();
						insource.get(lastitem).setIsselected(false);
						insource.get(arg2).setIsselected(true);
						lastitem = arg2;
						setHSelection(lastitem);
						viewPager.setCurrentItem(lastitem);
						toplinear.setVisibility(View.VISIBLE);
						gridView1.setVisibility(View.GONE);
					}
				}
			});
			newstypesa.setSeclection(lastitem);
			newstypesa.notifyDataSetChanged();
		}
	}

	public void refreshData() {
		// 设置viewpager
		fragmentList = new ArrayList<Fragment>();
		titleList = new ArrayList<String>();
		insource=new ArrayList<NewsGroupsItem>();
		String localDingyue=LmqTools.getDingYueListStr(mcontext,appid);
		// Splitting an empty string would yield one empty record, whose missing second field would
		// throw, so the empty case is handled on its own.
		if(localDingyue.length()>0){
			// 订阅数超过3个时显示“更多”按钮
			if(localDingyue.split("@@").length>3){
				showmorebt.setVisibility(View.VISIBLE);
			}else{
				showmorebt.setVisibility(View.GONE);
			}			
	        String[] dingyuelist=localDingyue.split("@@");
	        
	        for(int i=0;i<dingyuelist.length;i++){
	        	String[] info=dingyuelist[i].split(",");
	        	DingYueNewsFragment f=new DingYueNewsFragment(info[0],appid);
	    		fragmentList.add(f);
	    		
	    		NewsGroupsItem ni = new NewsGroupsItem(info[0], "", info[1],false, "",false);
	        	insource.add(ni);
	    		titleList.add(info[1]);
	        }
	        
		}else{
			showmorebt.setVisibility(View.GONE);
		}
		
	}

	/**
	 * lv is first assigned here, so this must run before any other use of lv; setData calls it
	 * before touching the strip.
	 */
	public void setIndic(){
		lv = (HorizontalListView) findViewById(R.id.lv);
		setHListView();
	}

	// 设置顶部导航数据
	public void setHListView() {
		if (insource == null || insource.size() == 0) {
			// With no items, setHSelection is not reached, which would otherwise index an empty
			// list and a null adapter.
			insa=null;
			lv.setVisibility(View.GONE);
		} else {
			lv.setVisibility(View.VISIBLE);
			insa = new IndicaterAdapter(mcontext, insource);
			lv.setAdapter(insa);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					try {		
						setHSelection(arg2);
						viewPager.setCurrentItem(arg2);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			// Reapplies the saved index so the highlight survives a reload.
			setHSelection(lastitem);
			
		}
	}
	
	/**
	 * Unmarks the previous item, marks arg2, stores it as lastitem and redraws the strip; needs
	 * insa set and both indices inside insource.
	 */
	public void setHSelection(int arg2){
		insource.get(lastitem).setIsselected(false);
		insource.get(arg2).setIsselected(true);
		lastitem=arg2;
		insa.notifyDataSetChanged();
		lv.setSelection(arg2);
	}

	// viewpager指示条的亮点响应
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		public MyOnPageChangeListener() {
		}
		public void onPageSelected(int arg0) {
			// Keeps the strip highlight in step when the user swipes pages.
			setHSelection(arg0);
		}

		public void onPageScrollStateChanged(int arg0) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

	}
	
	public class DingYueListReceiver extends BroadcastReceiver {  
		@Override  
		public void onReceive(Context context, Intent intent){  
			try{
				// Type 1 is sent after a cancel and type 2 by the management screen's back button;
				// any other value, including 0 for a missing extra, changes nothing.
				int datatype=intent.getIntExtra("frametype", 0);
				System.out.println("订阅frametype:"+datatype);
				switch(datatype){
					case 1:
						refresh=true;
						break;
					case 2:
						ischeckData=true;
						break;
				}
				
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Serves pages from a fragment list that setFragments can replace while the same adapter stays
	 * attached to the pager.
	 */
	public class  FmtPagerAdapter extends FragmentPagerAdapter{
		private List<Fragment> fragmentsList;
		private FragmentManager fm;
		private List<String> titleList	= null;// 存放标题
		
		public FmtPagerAdapter(FragmentManager fm){
			super(fm);
			this.fm=fm;
		}
		
		public FmtPagerAdapter(FragmentManager fm, List<Fragment> fragments,List<String> titleList) {  
		    super(fm);  
		    this.fragmentsList = fragments;  
		    this.fm = fm;  
		    this.titleList = titleList;  
		}  

		@Override
		public int getCount() {
			return fragmentsList.size();
		}
		
		@Override  
		public Fragment getItem(int arg0) {
			return fragmentsList.get(arg0);
		}
		
		/**
		 * Left empty, so pages that leave the pager's range are not detached; fragments leave the
		 * manager only through setFragments.
		 */
		@Override  
        public  void  destroyItem(ViewGroup container,  int  position, Object object)  { 
        }
		
		@Override  public void setPrimaryItem(ViewGroup container,  int  position,  Object object) {  
		      super.setPrimaryItem(container, position, object);  
		}

		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes notifyDataSetChanged rebuild every page instead of
			// keeping the old ones in place.
			return POSITION_NONE;
		}
		
		public void setFragments(List<Fragment> fragmentsList,List<String> titleList) {  
	        if (this.fragmentsList != null){  
	            // FragmentPagerAdapter reuses a fragment it finds under a position's tag, so the
	            // old ones are removed and the removal run at once before notifyDataSetChanged
	            // asks getItem for the new ones.
	            FragmentTransaction ft = fm.beginTransaction();  
	            for (Fragment f : this.fragmentsList){  
	                ft.remove(f);  
	            }  
	            ft.commit(); 
	            fm.executePendingTransactions();  
	        }  
	        this.fragmentsList = fragmentsList;  
	        this.titleList = titleList;  
	        notifyDataSetChanged();  
		}
		
	}
}
