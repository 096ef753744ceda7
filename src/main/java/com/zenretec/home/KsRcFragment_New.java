/*
 * Runs a schedule screen with three tabs: a horizontal indicator strip, a seven-day grid under a
 * year-month title, and a ViewPager of three child pages. onCreateView inflates the layout once
 * and then calls init, which builds the indicator data, then the day grid, then the pager. That
 * order matters because the pager setup calls setHSelection, which needs the indicator list and
 * its adapter to exist already. Indicator and pager stay in step both ways: a tap moves the pager,
 * and a swipe calls setHSelection through the page listener. A session token decides the start
 * page and which tabs may be opened.
 */
package com.zenretec.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.zenretec.adapter.KSRCDateAdapter;
import com.zenretec.horizontal.HorizontalListView;
import com.zenretec.ksb.Login;
import com.zenretec.ksb.R;
import com.zenretec.ksrc.KSRC_ChildFragment;
import com.zenretec.ksrc.RCTool;
import com.zenretec.tool.LmqTools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class KsRcFragment_New  extends Fragment {
	private boolean hasshow=false;
	private int lastItem=0;
	private int requestcount=0;
	private int lastitem=0;
 	private Context mcontext;
 	private View mView;
 	private HorizontalListView lv;
 	private KSRCIndicaterAdapter insa;
 	private ArrayList<HashMap<String,Object>> insource;
 	private ViewPager viewPager;
 	private FmtPagerAdapter sa;
 	List<Fragment> fragmentList=null;
 	/**
 	 * With a session token, the child page at lastItem reloads its data; without one, the screen
 	 * falls back to page 1 and its indicator.
 	 */
 	public void refreshRc(){
 		if(LmqTools.getSessionToken(this.getActivity()).length()>0){
 			sa.refreshPage(this.lastItem);
 		}else{
			viewPager.setCurrentItem(1);
 			setHSelection(1);
 		}
 	
 	}
 	  @Override
 	  public View onCreateView(LayoutInflater inflater, ViewGroup container,
		        Bundle savedInstanceState) {
 		 // The view is inflated only on the first call and reused after that, but init still runs
 		 // every time and rebuilds the adapters and pager on the cached views.
 		 if (mView==null) {
 		 try {
			 mView = inflater.inflate(R.layout.home_ksrc, null);
		    	  
		    	  lv=(HorizontalListView)mView.findViewById(R.id.lv);
		    	  dategv=(GridView)mView.findViewById(R.id.gridView);
		    	  titledate=(TextView)mView.findViewById(R.id.ksrc_date);
		    	  viewPager=(ViewPager)mView.findViewById(R.id.viewpager);
		    } catch (Exception e) {
		        e.printStackTrace();
		    }
		 }
		 this.mcontext=this.getActivity();
		 this.init();
	        return mView;
	    }
 	  public void init(){
 		  try {
 			this.setIndic();
			this.setDate();
			this.initFragment();
 	        } catch (Exception e) {
		        e.printStackTrace();
		    }
 	  }

 	  @Override
  	public void onActivityCreated(Bundle savedInstanceState) {
  		super.onActivityCreated(savedInstanceState);
  	}
 	  
 	  /**
 	   * Three indicator entries, each with a name and an isselected flag that setHSelection flips;
 	   * positions 0, 1 and 2 match the three pager pages built in initFragment.
 	   */
 	  public void initIn(){
 		  insource=new ArrayList<HashMap<String,Object>>();
 		  HashMap<String,Object> data1=new HashMap<String,Object>();
 		  data1.put("name", "已关注日程");
 		  data1.put("isselected", 0);
 		  HashMap<String,Object> data2=new HashMap<String,Object>();
 		  data2.put("name", "所有日程");
 		  data2.put("isselected", 0);
 		  HashMap<String,Object> data3=new HashMap<String,Object>();
 		  data3.put("name", "历史日程");
 		  data3.put("isselected", 0);
 		  insource.add(data1);
 		  insource.add(data2);
 		  insource.add(data3);
 	  }
 	  
 	  public void setIndic(){
 		  this.initIn();
 				 this.setHListView();
 	  }
 	  public void setHListView() {
 	    	// An empty or null list hides the strip and drops the adapter; initIn always fills
 	    	// three entries before this runs, so the visible branch is taken.
 	    	if (insource != null && insource.size() != 0) {
 	    		lv.setVisibility(View.VISIBLE);
 	    		insa = new KSRCIndicaterAdapter(mcontext, insource);
 	    		lv.setAdapter(insa);
 	    		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    			@Override
	    			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
	    					long arg3) {
	    				try {
 	    					// A tap switches tabs only with a session token or when the item id is
 	    					// 1; any other tap while signed out starts Login and leaves the
 	    					// selection as it was.
 	    					if(LmqTools.getSessionToken(KsRcFragment_New.this.getActivity()).length()>0||(int)arg3==1){
 	    						setHSelection(arg2);
 			    				viewPager.setCurrentItem(arg2);
 	    					}else{
 	    						Intent it=new Intent(mcontext,Login.class);
 								startActivity(it);
 							}
							
						} catch (Exception e) {
							e.printStackTrace();
						}
	    			}
	    		});
	    	} else {
	    		insa = null;
	    		lv.setVisibility(View.GONE);
	    		
	    	}
	  }
 	  /**
 	   * Moves the single selected flag: it clears the position held in lastitem, sets pos and
 	   * redraws, so pos must be 0 to 2 and insa must exist. Example: lastitem 1 and pos 0 leave
 	   * entry 1 at 0, entry 0 at 1 and lastitem at 0.
 	   */
 	  public void setHSelection(int pos){
    				insource.get(lastitem).put("isselected", 0);
    				insource.get(pos).put("isselected", 1);
    				lastitem = pos;
    				insa.notifyDataSetChanged();
    		}
 	  GridView dategv;
 	  TextView titledate;
 	  KSRCDateAdapter datesa;
 	  public void setDate(){
 		  try {
 			
 			// The title shows the current year and month in the device's default time zone.
 			SimpleDateFormat format=new SimpleDateFormat("yyyy-MM");
 			titledate.setText(format.format(new Date()));
 			this.initDate();
 			datesa=new KSRCDateAdapter(mcontext, datesource);
 			dategv.setAdapter(datesa);
 		} catch (Exception e) {
 			e.printStackTrace();
 		} 
 	  }
 	  private ArrayList<HashMap<String,Object>> datesource=new ArrayList<HashMap<String,Object>>();
 	  public void initDate(){
 		  // Clearing first stops repeated init calls from appending a second week.
 		  datesource.clear();
 		  Calendar c  = Calendar.getInstance();
 		  c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
 		  c.setTime(new Date());
 		  // RCTool supplies the current day number and one title per day; the titles list needs at
 		  // least seven entries and currentno must lie in 1..7, or a lookup throws and setDate's
 		  // catch leaves the grid without an adapter.
 		  int currentno=RCTool.getNo();
 		  List<String> titlest=RCTool.getTitles();
 		  
 		  HashMap<String,Object> data1 =new HashMap<String,Object>();
 		 	  data1.put("name", "一");
 		 	  data1.put("content",titlest.get(0));
 		 	  data1.put("isselected", 0);
 		 	  datesource.add(data1);
 		  HashMap<String,Object> data2 =new HashMap<String,Object>();
 		 	  data2.put("name", "二");
 		 	  data2.put("content",titlest.get(1));
 		 	  data2.put("isselected", 0);
 		 	  datesource.add(data2);
 		  HashMap<String,Object> data3 =new HashMap<String,Object>();
 		 	  data3.put("name", "三");
 		 	  data3.put("content",titlest.get(2));
 		 	  data3.put("isselected", 0);
 		 	  datesource.add(data3);
 		  HashMap<String,Object> data4 =new HashMap<String,Object>();
 		 	  data4.put("name", "四");
 		 	  data4.put("content",titlest.get(3));
 		 	  data4.put("isselected", 0);
 		 	  datesource.add(data4);
 		  HashMap<String,Object> data5 =new HashMap<String,Object>();
 		 	  data5.put("name", "五");
 		 	  data5.put("content",titlest.get(4));
 		 	  data5.put("isselected", 0);
 		 	  datesource.add(data5);
 		  HashMap<String,Object> data6 =new HashMap<String,Object>();
 		 	  data6.put("name", "六");
 		 	  data6.put("content",titlest.get(5));
 		 	  data6.put("isselected", 0);
 		 	  datesource.add(data6);
 		  HashMap<String,Object> data7 =new HashMap<String,Object>();
 		 	  data7.put("name", "日");
 		 	  data7.put("content",titlest.get(6));
 		 	  data7.put("isselected", 0);
 		 	  datesource.add(data7);
 		 	  // Day numbers are 1-based, so currentno 3 marks the third entry, labelled 三, as
 		 	  // selected.
 		 	  datesource.get(currentno-1).put("isselected",1);
 	  }
 	  public void initFragment(){
 		  try {
 			fragmentList=new ArrayList<Fragment>();
 			// Each child page gets its index as a string, "0" to "2", matching the indicator
 			// positions.
 			KSRC_ChildFragment of1=new KSRC_ChildFragment("0"); 
 			KSRC_ChildFragment of2=new KSRC_ChildFragment("1");
 			KSRC_ChildFragment of3=new KSRC_ChildFragment("2");
 			  fragmentList.add(of1);
 			  fragmentList.add(of2);
 			  fragmentList.add(of3);
 			// The child fragment manager ties the pages to this fragment's lifecycle instead of
 			// the activity's.
 			sa = new FmtPagerAdapter(getChildFragmentManager(),fragmentList);
 	        viewPager.setAdapter(sa);
 	        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
 	       // Signed-in users start on page 0, others on page 1. setHSelection is also called
 	       // directly so the indicator matches even when setCurrentItem reports no change, as for
 	       // page 0 on a new pager.
 	       if(LmqTools.getSessionToken(this.getActivity()).length()>0){
 				viewPager.setCurrentItem(0);
 	        	 setHSelection(0);
 			}else{
 				viewPager.setCurrentItem(1);
 	        	 setHSelection(1);
 			}
 	        
		} catch (Exception e) {
			e.printStackTrace();
		}
 	        
 	  }
 	  
 	 /**
 	  * The one-argument constructor leaves the page list null, so setFragments must run before the
 	  * pager asks for a count or an item.
 	  */
 	 public  class FmtPagerAdapter extends FragmentPagerAdapter {
 	        private List<Fragment> fragmentsList;
 	        private FragmentManager fm; 
 	        /**
 	         * index must be a valid page and the page must be a KSRC_ChildFragment, or the cast
 	         * fails.
 	         */
 	        public void refreshPage(int index){
 	        	KSRC_ChildFragment of=(KSRC_ChildFragment)fragmentsList.get(index);
 	        	of.refreshData();
 	        }
 	      
 	        public void refreshPageAll(){
 	        	for(int i=0;i<fragmentsList.size();i++){
 	        		KSRC_ChildFragment of=(KSRC_ChildFragment)fragmentsList.get(i);
 		        	of.refreshData();
 	        	}
 	        }
 	        public FmtPagerAdapter(FragmentManager fm) {
 	            super(fm);
 	            this.fm=fm;
 	        }
 	 
 	        public FmtPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
 	            super(fm);
 	            this.fragmentsList = fragments;
 	            this.fm=fm;
 	        }
 	   
 	        /**
 	         * POSITION_NONE makes every notifyDataSetChanged rebuild all pages instead of keeping
 	         * the existing ones.
 	         */
 	        public int getItemPosition(Object object){
 	        	return POSITION_NONE;
 	        }
 	        public int getCount() {
 	            return fragmentsList.size();
 	        }
 	 
 	        public Fragment getItem(int position) {
 	            return fragmentsList.get(position);
 	        }
 	        public void setFragments(List<Fragment> fragments,List<String> titles){
 	            if(this.fragmentsList != null){
 	               // Old pages are removed and the transaction runs at once, so stale fragments
 	               // are gone before notifyDataSetChanged rebuilds the pager with the new list.
 	               FragmentTransaction ft = fm.beginTransaction();
 	               for(Fragment f:this.fragmentsList){
 	                   ft.remove(f);
 	               }
 	               ft.commit();
 	               fm.executePendingTransactions();
 	           }
 	           this.fragmentsList = fragments;
 	           notifyDataSetChanged();
 	        }

 	       @Override
 	    public void setPrimaryItem(ViewGroup container, int position, Object object) {
 	        super.setPrimaryItem(container, position, object);

 	    }

 	        
 	        /**
 	         * The empty body replaces the base behaviour of detaching off-screen pages, so each
 	         * page stays attached once it is created.
 	         */
 	        @Override
 	        public void destroyItem(ViewGroup container, int position, Object object) {
 	        }
 	 
 	    }
 	
 	//页卡切换监听 
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{  
    	 @Override
         public void onPageScrollStateChanged(int arg0) {          
         }  
         @Override
         public void onPageScrolled(int arg0, float arg1, int arg2) {          
         }  
         @Override
         public void onPageSelected(int position) {  
        	setHSelection(position);
         }  
     }  
   
}
