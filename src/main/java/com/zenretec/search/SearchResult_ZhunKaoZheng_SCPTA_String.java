/*
 * Shows the result of an exam-ticket search: the XML string in the "result" extra is parsed into
 * label/value rows plus one row list per exam plan, and the screen closes if the parse yields
 * null. init splits the rows into a detail list, a photo URL and the name, ID and address fields,
 * then wires the buttons. setListView2 leads to setKMData and refreshData, which page one
 * KeMuContentFragment per exam plan through FmtPagerAdapter. The prev/next buttons and
 * MyOnPageChangeListener share currentkmindex, so clicks and swipes stay in step. getqrcodestr
 * joins the same rows into a delimited string for MyQrcode.
 */
package com.zenretec.search;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.zenretec.adapter.SearchResult_ZhunKaoZhengListAdapter;
import com.zenretec.bm.KeMuContentFragment;
import com.zenretec.ksb.R;
import com.zenretec.ksb.SearchChengJi;
import com.zenretec.member.Member_Search;
import com.zenretec.member.MorInfo;
import com.zenretec.member.RootEntity;
import com.zenretec.tool.XmlHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchResult_ZhunKaoZheng_SCPTA_String extends FragmentActivity{
	private ListView lv,lv2;
	private ImageView img;
	private SearchResult_ZhunKaoZhengListAdapter sa,sa2;
	private ArrayList<ArrayList<HashMap<String, Object>>> kmdatas;//考目的考试安排信息集合
	private ArrayList<HashMap<String, Object>> source,results,kemusource;
	
	private LinearLayout lastbt,nextbt;
	private String imgurl="",datastr="",ksaddress="",ksname="",useraddress="";
	private Context mcontext;
	
	
	
	
	/**
	 * Index of the exam-plan page on screen; the prev/next handlers, the page listener and
	 * setKMData all read or write it, so it must stay within 0..kmdatas.size()-1.
	 */
	private int currentkmindex=0;
	private LinearLayout addresslinear,guizelinear,guidinglinear;
	private String[] kmlist; 
	private boolean isgoDaohang=true;
	private  String curPointAddress="";
	private String addressLatLng="";
	private LayoutInflater lf;
	private String idcard="",username="";
	private boolean refresh=false;
	
	private ViewPager viewPager;  
	private FmtPagerAdapter fmsa;  
	
	private List<View> viewList; 
	List<KeMuContentFragment> fragmentList = null;  
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		 setContentView(R.layout.searchchengji_result_zhunkaozheng_bm);
		// Must be set before getResult runs, because getResult shows its error toasts through
		// mcontext.
		mcontext = this;
		try {
			
		
			datastr = getIntent().getStringExtra("result");
			// A null result means the server returned a cert message or an error text that has
			// already been shown as a toast, so the activity closes at once and init is never
			// reached.
			results = this.getResult(datastr);
			if(results==null)
			{
				finish();
				return;
			}
			
			
			
			source = new ArrayList<HashMap<String, Object>>();
			kemusource = new ArrayList<HashMap<String, Object>>();
			
			
			//考试名称
			ksname = getIntent().getStringExtra("ksname");
			 
			
			init();//初始化数据
			 
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	
	
	  

	 
 
	/**
	 * 
	 * @方法名: getResult 
	 * @功能描述: 解析从服务器返回的string的xml 
	 * @param data
	 * @return
	 */
	public ArrayList<HashMap<String, Object>> getResult(String data) {
		

		ArrayList<HashMap<String, Object>> list = null;
		
			// A non-empty cert element in the root takes priority over everything else: its text
			// is shown and parsing stops with null.
			RootEntity re=XmlHelper.getInstance().getObject(RootEntity.class, data, "root");
			if(re!=null&&re.getCert()!=null&&re.getCert().length()>0)
			{
				Toast.makeText(mcontext, re.getCert(), Toast.LENGTH_SHORT).show();
				return null;
			}
			
			// Checked only after the cert element; a non-empty ErrInfo text also stops parsing
			// with null.
			String errorinfo=XmlHelper.getInstance().getObject(String.class, data, "ErrInfo");
			if(errorinfo!=null&&errorinfo.length()!=0)
			{
				Toast.makeText(mcontext, errorinfo, Toast.LENGTH_SHORT).show();
				return null;
			}
			
			List<MorInfo> list2 = XmlHelper.getInstance().getList(MorInfo.class, data, "MorInfo");
			
			// Reset here so that kmlist is only set again if init later finds an "examplan" row in
			// this result.
			kmlist=null;
			// kmdatas gets one inner list per ExamPlan element, each holding label/value maps; it
			// drives the pager pages and the subject part of the QR string.
			kmdatas=XmlHelper.getInstance().parseXmlWithDom(data, "ExamPlan");
			
			
			System.out.println(list2.size());
			
		list = Member_Search.getResult_SCPTA(list2);
		
		return list;
	}
	/**
	 * Must run after getResult has filled results and kmdatas. It calls setTextData before
	 * setListView2, because setListView2 uses lastbt and nextbt, which are only looked up in
	 * setTextData.
	 */
	public void init()
	{
		Button back = (Button)this.findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				SearchResult_ZhunKaoZheng_SCPTA_String.this.finish();
			}
		});
		
		lv = (ListView)this.findViewById(R.id.list);
		lv2=(ListView)findViewById(R.id.list2);
		Button manage = (Button)this.findViewById(R.id.manage);
		manage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent it = new Intent(mcontext,ZKZList.class);
				
				startActivity(it);
			}
		});
		
		if(getIntent().getBooleanExtra("showmanage", false))
		{
			manage.setVisibility(View.VISIBLE);
		}
		else
		{
			manage.setVisibility(View.GONE);
		}
		Button gohome=(Button)findViewById(R.id.gohome);
		gohome.setVisibility(View.VISIBLE);
		gohome.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// idcard comes from the ID-number row found in the loop below, so the QR screen
				// opens only when the result held a non-empty ID number.
				if(idcard!=null&&idcard.length()!=0)
				{
					
					String qrcodestr = getqrcodestr();
					
					Intent it = new Intent(mcontext,MyQrcode.class);
					it.putExtra("data", qrcodestr);
					startActivity(it);
				}
				else
				{
					Toast.makeText(SearchResult_ZhunKaoZheng_SCPTA_String.this, "未能获取到信息！", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		
		// Sorts each row by its label. The photo row only sets imgurl. The ID, name and address
		// rows are both stored and listed. The examplan row only fills kmlist. Rule, special-rule,
		// arrangement and exam-time rows are dropped, and all other rows are listed. For example,
		// rows 照片, 姓名, 考试时间, 准考证号 leave source holding 姓名 and 准考证号.
		for (int i = 0; i < results.size(); i++) 
		{
			if(results.get(i).get("label").toString().equalsIgnoreCase("photo")||results.get(i).get("label").toString().equalsIgnoreCase("照片"))
			{
				imgurl = results.get(i).get("value").toString();
				continue;
			}
			else if(results.get(i).get("label").toString().equalsIgnoreCase("身份证号"))
			{
				idcard=results.get(i).get("value").toString();
				source.add(results.get(i));
			}
			else if (results.get(i).get("label").toString().equalsIgnoreCase("姓名"))
			{
				username=results.get(i).get("value").toString();
				source.add(results.get(i));
			}
			else if(results.get(i).get("label").toString().equalsIgnoreCase("考试地址")||results.get(i).get("label").toString().equalsIgnoreCase("考点地址"))
			{
				ksaddress = results.get(i).get("value").toString();
				source.add(results.get(i));
			}
			else if(results.get(i).get("label").toString().equalsIgnoreCase("examplan"))
			{
				kmlist=SearchChengJi.getResult_KM(results.get(i).get("value").toString());
				
			}
			else
			{
				if(results.get(i).get("label").toString().equalsIgnoreCase("考试规则")
						||results.get(i).get("label").toString().equalsIgnoreCase("特别规定")
						||results.get(i).get("label").toString().equalsIgnoreCase("编排")
						||results.get(i).get("label").toString().equalsIgnoreCase("考试时间")
						)
				{
					continue;
				}
				source.add(results.get(i));
			}
			
		}
		
		img = (ImageView)this.findViewById(R.id.img);
		// Without a photo URL the image view is hidden, so no click handler is attached.
		if(imgurl!=null&&imgurl.length()>0)
		{
		
			Glide.with(mcontext).load(imgurl).into(img);
			
			img.setOnClickListener(new OnClickListener() 
			{
				
				@Override
				public void onClick(View arg0) 
				{
					try {
						Intent it = new Intent(mcontext,MyHeadImg.class);
						it.putExtra("data", imgurl);
						it.putExtra("isurl", true);
						startActivity(it);
						
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
		else
		{
			img.setVisibility(View.GONE);
		}
		setListView();
		
		this.setTextData();
		
		setListView2(0);
		
		
	}
	
	
	
	  

	/**
	 * Returns the value of the first row labelled exactly 照片, or null when there is none; unlike
	 * init, it does not accept the "photo" label.
	 */
	public static String getImgUrl(String result)
	{
		ArrayList<HashMap<String, Object>> results = SearchChengJi.getResult(result);
		
		for(int i=0;i<results.size();i++)
		{
			if(results.get(i).get("label").toString().equalsIgnoreCase("照片"))
			{
				return results.get(i).get("value").toString();
			}
		}
		
		return null;
	}
	
	 
	public void setTextData()
	{
		
		TextView titleks=(TextView)findViewById(R.id.ksnametitle);
		titleks.setText(ksname);
		
		this.lastbt = (LinearLayout)this.findViewById(R.id.lastbt);
		this.nextbt = (LinearLayout)this.findViewById(R.id.nextbt);
		
		
		// Steps back one page and clamps at 0, so repeated clicks on the first page stay there.
		lastbt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				currentkmindex--;
				if(currentkmindex<0)
					currentkmindex=0;
				viewPager.setCurrentItem(currentkmindex);
			}
		});
		
		nextbt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clamps at the last index. With 3 plans and index 2, a click gives 3, which is
				// reset to 2.
				currentkmindex++;
				if(currentkmindex>=kmdatas.size()-1)
				{
					currentkmindex=kmdatas.size()-1;
				}
				viewPager.setCurrentItem(currentkmindex);
			}
		});
		
		// The two blocks run in order, so when kmdatas is non-empty the second block shows the
		// buttons and the subject area again, even if kmlist had fewer than two entries.
		// setListView2 later overrides the buttons' visibility per page.
		if(kmlist==null||kmlist.length<=1)
		{
			lastbt.setVisibility(View.GONE);
			nextbt.setVisibility(View.GONE);
			
			LinearLayout kmliear=(LinearLayout)findViewById(R.id.kemulinearlayout);
			kmliear.setVisibility(View.GONE);
		}
		
		if(kmdatas!=null&&kmdatas.size()>0)
		{
			lastbt.setVisibility(View.VISIBLE);
			nextbt.setVisibility(View.VISIBLE);
			
			LinearLayout kmliear=(LinearLayout)findViewById(R.id.kemulinearlayout);
			kmliear.setVisibility(View.VISIBLE);
		}
	}
	
	public void setListView()
	{
		// With no rows the adapter is cleared and the height fix is skipped.
		if(source == null || source.size() ==0)
		{
			sa = null;
			lv.setAdapter(sa);
		}
		else{  
		 
		 sa = new SearchResult_ZhunKaoZhengListAdapter(this,source);
		 lv.setAdapter(sa);
		 // A fully transparent divider that still takes 1 pixel; setListViewHeightBasedOnChildren
		 // counts that pixel between rows.
		 lv.setDivider(new ColorDrawable(0x00000000));
		 lv.setDividerHeight(1);
		 lv.setCacheColorHint(Color.TRANSPARENT);
		 
		 
		 setListViewHeightBasedOnChildren(lv);
		}
	}

	/**
	 * INVISIBLE keeps each button's space in the layout. With a single plan and index 0, both
	 * buttons are invisible; with 3 plans and index 1, both are visible.
	 */
	public void setListView2(int index)
	{
		if (index==0) {
			 
			lastbt.setVisibility(View.INVISIBLE) ;
			}
		else {
			
			 
			lastbt.setVisibility(View.VISIBLE); 
		}
		
		if (index<kmdatas.size()-1) {
			 
			nextbt.setVisibility(View.VISIBLE) ;
			}
		else {
			
			 
			nextbt.setVisibility(View.INVISIBLE); 
		}
		
		// Rebuilds the pages after the buttons have been set for this index.
		setKMData();
		
		
	}
	
	 //动态计算LISTVIEW的高度，解决与SCROLLVIEW嵌套冲突问题
  public void setListViewHeightBasedOnChildren(ListView listView) {   
    // 获取ListView对应的Adapter   
    ListAdapter listAdapter = listView.getAdapter();    
    if (listAdapter == null) {   
        return;  
    }  
    int totalHeight = 0;  
    // measure(0, 0) passes an unspecified size, so each row reports its natural height without
    // needing the list's width.
    for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目  
        View listItem = listAdapter.getView(i, null, listView);  
        listItem.measure(0, 0); // 计算子项View 的宽高  
        totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度  
    }  
  
    ViewGroup.LayoutParams params = listView.getLayoutParams();  
    // Adds one divider per gap between rows. For example, 3 rows of 40 px with a 1 px divider give
    // 120 + 2 = 122 px.
    params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));  
    // listView.getDividerHeight()获取子项间分隔符占用的高度  
    // params.height最后得到整个ListView完整显示需要的高度  
    
  
    listView.setLayoutParams(params);  
}   
  
  
  public void setKMData()
  {  
	  try {

		  viewPager=(ViewPager)findViewById(R.id.viewpager);  
	      
		  	// Builds a fresh fragmentList from kmdatas before the adapter is looked up.
		  	refreshData();
	        
	        
	        // The adapter is created on the first call and reused after that, so it keeps the list
	        // it was given then.
	        if(fmsa==null)
	        {
	        	fmsa=new FmtPagerAdapter(getSupportFragmentManager(),fragmentList); 
	        }
	       
	        viewPager.setAdapter(fmsa); 
	        
	        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());  
	        
	        // Restores the remembered page after the adapter is set.
	        viewPager.setCurrentItem(currentkmindex);  
	        refresh=false;
		} catch (Exception e) {
			e.printStackTrace();
		}
  }
  
 
  
  
   /** 
    * 刷新fragment中的数据 
    */  
   public void refreshData(){  
       
	   try {

		   // Always a new list. It holds one fragment per exam plan in kmdatas order, and stays
		   // empty when kmdatas is null or empty.
		   fragmentList = new ArrayList<KeMuContentFragment>();
	        if(kmdatas!=null&&kmdatas.size()>0)
	        {
	        	for(int i=0;i<kmdatas.size();i++)
	            {
	         		   KeMuContentFragment f1=new KeMuContentFragment(kmdatas.get(i));    
	         		   fragmentList.add(f1);                 
	             }
	        }
                    
           
	} catch (Exception e) {
		e.printStackTrace();
	}
      
   	}  
  
  /** 
   * 定义适配器 
   */  
	public class FmtPagerAdapter extends FragmentPagerAdapter{  
     
        private FragmentManager fm;  
        private List<KeMuContentFragment> fragmentsList;  
       
        /**
         * Leaves fragmentsList unset, so setFragments must be called before the pager asks for the
         * count or an item.
         */
        public FmtPagerAdapter(FragmentManager fm) {  
            super(fm);  
            this.fm = fm;  
        }  
       
        public FmtPagerAdapter(FragmentManager fm,List<KeMuContentFragment> fragments) {  
            super(fm);  
            this.fragmentsList = fragments;  
            this.fm = fm;  
        }  
       
               @Override  
        public int getCount() {  
            return fragmentsList.size();  
        }  
       
               @Override  
               public Fragment getItem(int position) {  
                  
                   return fragmentsList.get(position);  
               }  
               
               /**
                * Does not call super, so fragments stay attached to the FragmentManager when their
                * page scrolls away.
                */
               @Override  
               public void destroyItem(ViewGroup container, int position, Object object) {  
                   // pages are kept, nothing is destroyed
               }  
               
               @Override  
               public void setPrimaryItem(ViewGroup container, int position, Object object) {  
                   super.setPrimaryItem(container, position, object);  
                  
               }  
       
               @Override  
               public int getItemPosition(Object object) {  
                  
                   // Reports every page as changed, so notifyDataSetChanged makes the pager drop
                   // and re-request every page.
                   return POSITION_NONE;
               }  
               
               
               public void setFragments(List<KeMuContentFragment> fragmentsList){              
                   if(this.fragmentsList != null){   
                       // Old fragments are removed and the transaction is run at once with
                       // executePendingTransactions, so the manager no longer holds them when the
                       // new list is set and the pages are rebuilt.
                       FragmentTransaction ft = fm.beginTransaction();  
                       for(Fragment f:this.fragmentsList){  
                           ft.remove(f);  
                       }  
                       ft.commit();  
                       fm.executePendingTransactions();  
                   }  
                   
                   this.fragmentsList = fragmentsList;  
                   notifyDataSetChanged();  
               }  
    }  
    
     
    /** 
     * 页卡切换监听 
     */  
    public class MyOnPageChangeListener implements OnPageChangeListener{  
     
        @Override  
        public void onPageScrollStateChanged(int arg0) {  
        }  
     
        @Override  
        public void onPageScrolled(int arg0, float arg1, int arg2) {  
        }  
     
        @Override  
        public void onPageSelected(int arg0) {  
 
        	// Keeps currentkmindex in step with swipes, so the next button click steps from the
        	// page actually shown; the visibility rules below are the same as in setListView2.
        	currentkmindex=arg0;
        	 
    			if (currentkmindex==0) {
    				 
    				lastbt.setVisibility(View.INVISIBLE) ;
    				}
    			else {
    				
    				 
    				lastbt.setVisibility(View.VISIBLE); 
    			}
    			
    			if (currentkmindex<kmdatas.size()-1) {
    				 
    				nextbt.setVisibility(View.VISIBLE) ;
    				}
    			else {
    				
    				 
    				nextbt.setVisibility(View.INVISIBLE); 
    			}
    			
     
        }  
    }  
	
	
	
 
	
	public String getqrcodestr()
	{
		// These locals shadow the fields of the same name, so the QR string is built only from
		// results and kmdatas, not from state set in init.
		String name="",idcard="",zkzno="",jsno="",zwno="",ksaddress="",kmstr="";
		try {
			
			for(int i=0;i<results.size();i++)
			{
				if(results.get(i).get("label").toString().equalsIgnoreCase("身份证号"))
				{
					idcard=results.get(i).get("value").toString();
				}
				else if(results.get(i).get("label").toString().equalsIgnoreCase("姓名"))
				{
					name=results.get(i).get("value").toString();
				}
				else if(results.get(i).get("label").toString().equalsIgnoreCase("准考证号"))
				{
					zkzno=results.get(i).get("value").toString();
				}
				else if(results.get(i).get("label").toString().equalsIgnoreCase("考室号"))
				{
					jsno=results.get(i).get("value").toString();
				}
				else if(results.get(i).get("label").toString().equalsIgnoreCase("考试地址"))
				{
					ksaddress=results.get(i).get("value").toString();
				}
				else if(results.get(i).get("label").toString().equalsIgnoreCase("考点地址"))
				{
					// The address labels share one variable, so whichever address row comes last
					// wins.
					ksaddress=results.get(i).get("value").toString();
				}
				
				else if(results.get(i).get("label").toString().equalsIgnoreCase("座位号"))
				{
					zwno=results.get(i).get("value").toString();
				}
			}
		
			if(kmdatas!=null&&kmdatas.size()>0)
			{
				for(int i=0;i<kmdatas.size();i++)
				{
					// Each plan's five values start empty, so a missing label leaves an empty slot
					// between the "#" separators.
					String kmname1="",kmksrq="",kmkstime="",kmjs="",kmzwh="";
					ArrayList<HashMap<String, Object>> onekmdatalist=kmdatas.get(i);
					
					
					for(int j=0;j<onekmdatalist.size();j++)
					{
						if(onekmdatalist.get(j).get("label").toString().equalsIgnoreCase("考试科目"))
						{
							kmname1=onekmdatalist.get(j).get("value").toString();
						}
						else if(onekmdatalist.get(j).get("label").toString().equalsIgnoreCase("考试日期"))
						{
							kmksrq=onekmdatalist.get(j).get("value").toString();
						}
						else if(onekmdatalist.get(j).get("label").toString().equalsIgnoreCase("考试时间"))
						{
							kmkstime=onekmdatalist.get(j).get("value").toString();
						}
						else if(onekmdatalist.get(j).get("label").toString().equalsIgnoreCase("考室号"))
						{
							kmjs=onekmdatalist.get(j).get("value").toString();
						}
						else if(onekmdatalist.get(j).get("label").toString().equalsIgnoreCase("座位号"))
						{
							kmzwh=onekmdatalist.get(j).get("value").toString();
						}
						
					}
					
					String onekmstr=kmname1+"#"+kmksrq+"#"+kmkstime+"#"+kmjs+"#"+kmzwh;
					if(kmstr.length()==0)
					{
						kmstr=onekmstr;
					}
					else
					{
						// Plans are joined with "$". For example, two plans give
						// "A#d1#t1#r1#s1$B#d2#t2#r2#s2".
						kmstr=kmstr+"$"+onekmstr;
					}
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Seven fields joined by "@", with all the plan data last. If an exception occurs, the
		// values gathered so far are still returned.
		return name+"@"+idcard+"@"+zkzno+"@"+jsno+"@"+zwno+"@"+ksaddress+"@"+kmstr;
	}
}
