/*
 * Shows a looked-up exam admission record. onCreate reads the "result" extra, parses it with
 * SearchChengJi.getResult into label/value maps, and init sorts each entry by its label: the
 * photo, rules, special rules, time, arrangement, address, coordinates and the "km" list go into
 * fields, and the rest go into the source list shown in lv. The photo comes from a local file, a
 * PicLoad download or inline Base64 data. setTextData fills the text blocks and wires the
 * previous/next buttons, and setListView2 then builds one KeMuContentFragment per kmlist entry in
 * a ViewPager. currentkmindex is shared by the buttons, the page listener and setKMData, so it
 * always holds the page that is shown.
 */
package com.zenretec.search;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Html;
import android.util.Base64;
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

import com.zenretec.adapter.SearchResult_ZhunKaoZhengListAdapter;
import com.zenretec.bm.KeMuContentFragment;
import com.zenretec.home.Content_Web;
import com.zenretec.ksb.R;
import com.zenretec.ksb.SearchChengJi;
import com.zenretec.tool.PicLoad;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchResult_ZhunKaoZheng extends FragmentActivity{

	private Context mcontext;
	private ListView lv;
	private ListView lv2;
	private SearchResult_ZhunKaoZhengListAdapter sa;
	private SearchResult_ZhunKaoZhengListAdapter sa2;
	/**
	 * Rows shown in lv: the name and ID card entries plus every entry whose label init does not
	 * route to a field.
	 */
	private ArrayList<HashMap<String,Object>> source;
	private ArrayList<HashMap<String,Object>> kemusource;
	private ImageView img;
	private String imgurl = "";
	
	private int typeId = 0;
	/**
	 * When 1, the intent may carry a "path" extra pointing to a photo file on disk, which takes
	 * priority over imgurl.
	 */
	private int isLocal = 0;
	private String datastr="";
	
	private ArrayList<HashMap<String, Object>> results;
	
	private String ksrules = "";
	private String spguiding = "";
	private String ksaddress = "";
	private String ksbianpai = "";
	private String printtime = "";
	private String ksname="";
	private String examid="";
	
	private Button lastbt;
	private Button nextbt;
	
	private LayoutInflater lf;
	private String useraddress = "";
	/**
	 * Index of the shown subject page. The buttons change it, onPageSelected overwrites it, and
	 * setKMData reapplies it after rebuilding the pager.
	 */
	private int currentkmindex = 0;
	private boolean isgoDaohang = true;
	private String curPointAddress = "";
	private String addressLatLng = "";
	
	private String idcard = "";
	private String username = "";
	private boolean isbm = false;
	/**
	 * Subject entries from the "km" result entry; stays null when no such entry exists.
	 */
	private String[] kmlist;
	private List<View> viewList;
	private ViewPager viewPager;
	private FmtPagerAdapter fmsa;
	private String appid = "";
	private boolean refresh = false;
	private LinearLayout addresslinear;
	private LinearLayout guizelinear;
	private LinearLayout guidinglinear;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.searchchengji_result_zhunkaozheng);
		// Any exception while parsing or building the UI is only printed, so the screen stays with
		// whatever views init had set up by then.
		try
		{
			typeId = getIntent().getIntExtra("TypeId", 0);
			isbm = getIntent().getBooleanExtra("isbm",false);
			
			datastr = getIntent().getStringExtra("result");
			results = SearchChengJi.getResult(datastr);
			isLocal = getIntent().getIntExtra("isLocal", 0);
			source = new ArrayList<HashMap<String,Object>>();
			kemusource = new ArrayList<HashMap<String,Object>>();
			ksname = getIntent().getStringExtra("ksname");
			examid = getIntent().getStringExtra("examid");
			appid = getIntent().getStringExtra("appid");
			init();
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Order matters here: setTextData assigns lastbt and nextbt, and setListView2 uses them, so
	 * setTextData must run first.
	 */
	public void init()
	{
		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		lv = (ListView) findViewById(R.id.list);
		lv2 = (ListView) findViewById(R.id.list2);
		//生成二维码
		Button gohome = (Button) findViewById(R.id.gohome);
		gohome.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) 
			{
				if(idcard == null || idcard.length()==0)
				{
					Toast.makeText(SearchResult_ZhunKaoZheng.this, "未能获取到信息！", Toast.LENGTH_SHORT).show();
					return ;
				}
				// The QR payload joins a fixed prefix, the name, the ID card and the exam name
				// with "@". For example, name A, ID 123 and exam X give "kszj@A@123@X".
				String qrcodestr = "kszj@"+username+"@"+idcard+"@"+ksname;
				Intent it = new Intent(SearchResult_ZhunKaoZheng.this,MyQrcode.class);
				it.putExtra("data", qrcodestr);
				startActivity(it);
			}
		});
		
		Button ttle = (Button) findViewById(R.id.title);
		ttle.setText(getIntent().getStringExtra("title"));
		// Each result entry matches at most one branch. When a label repeats, the later value
		// replaces the earlier one in its field.
		for(int i=0;i<results.size();i++)
		{
			if(results.get(i).get("label").toString().equalsIgnoreCase("照片"))
			{
				imgurl  = results.get(i).get("value").toString();
			}
			else if(results.get(i).get("label").toString().equalsIgnoreCase("考试规则"))
			{
				ksrules = results.get(i).get("value").toString();
			}
			else if(results.get(i).get("label").toString().equalsIgnoreCase("特别规定"))
			{
				spguiding = results.get(i).get("value").toString();
			}
			else if(results.get(i).get("label").toString().equalsIgnoreCase("时间"))
			{
				printtime = results.get(i).get("value").toString();
			}
			else if(results.get(i).get("label").toString().equalsIgnoreCase("编排"))
			{
				ksbianpai = results.get(i).get("value").toString();
			}
			else if(results.get(i).get("label").toString().equalsIgnoreCase("身份证号"))
			{
				idcard = results.get(i).get("value").toString();
				source.add(results.get(i));
			}else if(results.get(i).get("label").toString().equalsIgnoreCase("姓名"))
			{
				username = results.get(i).get("value").toString();
				source.add(results.get(i));
			}
			else if(results.get(i).get("label").toString().equalsIgnoreCase("考试地址") || results.get(i).get("label").toString().equalsIgnoreCase("考点地址"))
			{
				ksaddress = results.get(i).get("value").toString();
			}
			else if(results.get(i).get("label").toString().equalsIgnoreCase("km"))
			{
				kmlist = SearchChengJi.getResult_KM(results.get(i).get("value").toString());	
				
			}
			else if(results.get(i).get("label").toString().equalsIgnoreCase("坐标"))
			{
				addressLatLng = results.get(i).get("value").toString();
				if(addressLatLng.length() > 0)
				{
					addressLatLng.split(",");
				}
			}
			else
			{
				source.add(results.get(i));
			}
		}
		//照片
		img = (ImageView) findViewById(R.id.img);
		if(isLocal==1)
		{
			String filePath = getIntent().getStringExtra("path");
			if(filePath!= null && filePath.length()!=0)
			{
				
				// The first decode reads only the image bounds, so the sample size can be picked
				// before any pixels are allocated.
				BitmapFactory.Options opts = new BitmapFactory.Options();  
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(filePath,opts);
				int width_tmp = opts.outWidth, height_tmp = opts.outHeight;
				int scale = 1;
				// This halves both sides until one more halving would drop either below 70. For a
				// 400x300 file: 200x150 gives scale 2, 100x75 gives scale 4, and then 50 is below
				// 70, so inSampleSize is 4.
				while(true){  
					if(width_tmp / 2 < 70 || height_tmp / 2 < 70)  
						break;  
					width_tmp /= 2;  
					height_tmp /= 2;
					scale *= 2;
				}
				opts.inSampleSize = scale; 
				opts.inJustDecodeBounds = false;
				Bitmap bitmap = BitmapFactory.decodeFile(filePath,opts);
				BitmapDrawable bd = new BitmapDrawable(bitmap);
				img.setBackgroundDrawable(bd);				
		        
			}else
			{
				if(imgurl!=null && imgurl.length() > 0)
				{
					// A value starting with "http" is downloaded through PicLoad. Any other
					// non-empty value is treated as Base64 image data.
					if(imgurl.startsWith("http"))
					{
						PicLoad.setImg_DownFile_ForPath(SearchResult_ZhunKaoZheng.this, img, imgurl, typeId, datastr,getIntent().getStringExtra("ksname"),false,examid,appid);
					}else{
						img.setImageBitmap(stringtoBitmap(imgurl));
					}
				}else{
					img.setVisibility(View.GONE);
				}
			}
		}else
		{
			if(imgurl!=null && imgurl.length() > 0)
			{
				if(imgurl.startsWith("http"))
				{
					PicLoad.setImg_DownFile_ForPath(SearchResult_ZhunKaoZheng.this, img, imgurl, typeId, datastr,getIntent().getStringExtra("ksname") ,false,examid,appid);
				}else{
					img.setImageBitmap(stringtoBitmap(imgurl));
				}
			}else{
				img.setVisibility(View.GONE);
			}
		}
		
		
		setListView();
		
		setTextData();
		setListView2(0);
	}
	
	
	/**
	 * Decodes Base64 into a Bitmap. It returns null when decoding throws, because the exception is
	 * caught, and also when BitmapFactory cannot read the bytes.
	 */
	public Bitmap stringtoBitmap(String string) {
		Bitmap bitmap = null;
		try {
			byte[] bitmapArray;
			bitmapArray = Base64.decode(string, Base64.DEFAULT);
			bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);

		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	
	/**
	 * Returns the value of the first entry labelled "照片", or null when no entry has that label.
	 */
	public static String getImgUrl(String result)
	{
		ArrayList<HashMap<String, Object>> results = SearchChengJi.getResult(result);
		String s = null;
		for(int i=0;i<results.size();i++)
		{
			if(results.get(i).get("label").toString().equalsIgnoreCase("照片"))
			{
				s   = results.get(i).get("value").toString();
				return s;
			}
		}
		return s;
	}

	/**
	 * Binds the parsed fields to the text views and hides any block whose source string is empty.
	 * The rules and special-rules texts are rendered with Html.fromHtml, and tapping them opens
	 * the raw HTML in Content_Web.
	 */
	public void setTextData()
	{
		TextView titleks = (TextView) findViewById(R.id.ksnametitle);
		TextView ksaddresstext = (TextView) findViewById(R.id.ksaddresstext);
		TextView ksrulestext = (TextView) findViewById(R.id.ksrulestext);
		TextView spguidingtext = (TextView) findViewById(R.id.spguidingtext);
		TextView bianpaitext = (TextView) findViewById(R.id.bianpaitext);
		TextView printtimetext = (TextView) findViewById(R.id.printtimetext);
		LinearLayout gotherelinear = (LinearLayout) findViewById(R.id.gotherelinear);	
		LinearLayout zhoubianlinear = (LinearLayout) findViewById(R.id.zhoubianlinear);
		addresslinear = (LinearLayout) findViewById(R.id.addresslinear);
		guizelinear = (LinearLayout) findViewById(R.id.guizelinear);
		guidinglinear = (LinearLayout) findViewById(R.id.guidinglinear);
		
		gotherelinear.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				
				// Tapping sets isgoDaohang to true and does nothing more.
				isgoDaohang = true;
			}
		});
		
		zhoubianlinear.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) 
			{
			}
		});
		
		titleks.setText(ksname);
		ksaddresstext.setText(ksaddress);
		ksrulestext.setText(Html.fromHtml(ksrules));
		spguidingtext.setText(Html.fromHtml(spguiding));
		bianpaitext.setText("编排:"+ksbianpai);
		printtimetext.setText("打印时间:"+printtime);
		
		if(ksaddress == null || ksaddress.length()==0)
		{
			addresslinear.setVisibility(View.GONE);
		}
		if(ksrules ==null || ksrules.length()==0)
		{
			guizelinear.setVisibility(View.GONE);
		}
		if(spguiding == null || spguiding.length()==0)
		{
			guidinglinear.setVisibility(View.GONE);
		}
		if(ksbianpai == null || ksbianpai.length()==0)
		{
			bianpaitext.setVisibility(View.GONE);
		}
		if(printtime == null || printtime.length()==0)
		{
			printtimetext.setVisibility(View.GONE);
		}
		
		ksrulestext.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) 
			{
				Intent it = new Intent(SearchResult_ZhunKaoZheng.this,Content_Web.class);
				it.putExtra("content", ksrules);
				it.putExtra("title", "考试规则");
				startActivity(it);
			}
		});
		
		spguidingtext.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) 
			{
				Intent it = new Intent(SearchResult_ZhunKaoZheng.this,Content_Web.class);
				it.putExtra("content", spguiding);
				it.putExtra("title", "特别规定");
				startActivity(it);
			}
		});
		
		lastbt = (Button) findViewById(R.id.lastbt);
		nextbt = (Button) findViewById(R.id.nextbt);
		
		// Stepping back is clamped at 0. The button state itself is refreshed by onPageSelected
		// once the pager moves.
		lastbt.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				currentkmindex --;
				if(currentkmindex < 0)
				{
					currentkmindex = 0;
				}
				viewPager.setCurrentItem(currentkmindex);
			}
		});
		
		nextbt.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				currentkmindex ++;
				// This clamps the index to the last page. With three subjects the index goes 0, 1,
				// 2 and then stays at 2.
				if(currentkmindex >= kmlist.length - 1)
				{
					currentkmindex = kmlist.length - 1;
				}
				viewPager.setCurrentItem(currentkmindex);
			}
		});
		
		// With no subjects or only one, there is nothing to page through, so both buttons are
		// removed from the layout.
		if(kmlist == null || kmlist.length <= 1)
		{
			lastbt.setVisibility(View.GONE);
			nextbt.setVisibility(View.GONE);
		}
	}
	
	public void setListView()
	{
		// An empty source leaves lv with no adapter, so nothing is measured or shown.
		if(source!=null && source.size()!=0)
		{
			sa =  new SearchResult_ZhunKaoZhengListAdapter(SearchResult_ZhunKaoZheng.this,source);
			lv.setAdapter(sa);
			lv.setDivider(new ColorDrawable(0x0000000));
			lv.setDividerHeight(1);
			//去掉listview拖动的背景颜色
			lv.setCacheColorHint(0);
			// Sizes lv to its full content height, which lets it sit inside an outer scrolling
			// layout without scrolling on its own.
			setListViewHeightBasedOnChildren(lv);
		}else
		{
			sa = null;
			lv.setAdapter(null);
		}
	}
	
	/**
	 * Sets the button visibility for the given page: previous is hidden on page 0 and next is
	 * hidden on the last page. Then it rebuilds the pager.
	 */
	public void setListView2(int index)
	{
		if(index == 0)
		{
			lastbt.setVisibility(View.INVISIBLE);
		}else
		{
			lastbt.setVisibility(View.VISIBLE);
		}
		
		if(index<kmlist.length-1)
		{
			nextbt.setVisibility(View.VISIBLE);
		}else
		{
			nextbt.setVisibility(View.INVISIBLE);
		}
		
		
		setKMData();
	}
	
	/**
	 * Adds each row's measured height plus one divider between each pair of rows. For example,
	 * three 40px rows with a 1px divider give 40*3 + 1*2 = 122.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView)
	{
		ListAdapter listAdapter = listView.getAdapter();
		
		if (listAdapter != null)
		{
			int totalHeight = 0;
			for (int i = 0; i < listAdapter.getCount(); i++)
			{
				View listItem = listAdapter.getView(i, null, listView);
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
			listView.setLayoutParams(params);
		}
	}
	
	/**
	 * refreshData builds a new fragment list on every call, but the adapter is created only once,
	 * with the list from its first call. After setAdapter, the pager is moved back to
	 * currentkmindex.
	 */
	public void setKMData()
	{
	
			viewPager = (ViewPager) findViewById(R.id.viewpager);
			refreshData();
			if(fmsa == null)
			{
				fmsa = new FmtPagerAdapter(getSupportFragmentManager(), fragmentList);
			}
			viewPager.setAdapter(fmsa);
			viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
			viewPager.setCurrentItem(currentkmindex);
			refresh = false;
	}
	
	
	List<KeMuContentFragment> fragmentList = null;
	
	public void refreshData()
	{
		// Creates one fragment per kmlist entry, in the same order, so page i shows kmlist[i]. A
		// null or empty kmlist gives an empty list and a pager with no pages.
		fragmentList = new ArrayList<KeMuContentFragment>();
		if(kmlist==null || kmlist.length <=0)
		{
		}else
		{
			for(int i=0;i<kmlist.length;i++)
			{
				KeMuContentFragment f = new KeMuContentFragment(kmlist[i]);
				fragmentList.add(f);
			}
		}
	}
	
	/**
	 * Serves the subject fragments to the ViewPager. Because getItemPosition returns
	 * POSITION_NONE, every notifyDataSetChanged makes the pager rebuild all of its pages.
	 */
	public class FmtPagerAdapter extends FragmentPagerAdapter{
	    private List<KeMuContentFragment> fragmentsList;
	    private FragmentManager fm;

	    public FmtPagerAdapter(FragmentManager fm) {
	        super(fm);
	        this.fm = fm;
	    }

	    public FmtPagerAdapter(FragmentManager fm,List<KeMuContentFragment> fragments) {
	        super(fm);
	        fragmentsList = fragments;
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

	    @Override
	    public void setPrimaryItem(ViewGroup container, int position,
	            Object object) {
	            super.setPrimaryItem(container, position, object);
	            
	    }
	    
	    @Override
	    public int getItemPosition(Object object) 
	    {  
	        return POSITION_NONE;  
	    } 
	    
	    /**
	     * Removes the old fragments in one committed transaction and runs it at once with
	     * executePendingTransactions. It does this before swapping the list and notifying, so the
	     * pager never holds both sets of fragments.
	     */
	    public void setFragments(List<KeMuContentFragment> fragmentsList) {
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
	     * Left empty, so fragments stay attached to the manager when their page leaves the pager.
	     */
	    @Override
	    public void destroyItem(ViewGroup container, int position, Object object) {
	    }
	}
	/**
	 * Keeps currentkmindex and the button visibility in step with swipes, using the same
	 * first-page and last-page rules as setListView2.
	 */
	public class MyOnPageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		@Override
		public void onPageSelected(int index) {
			
			currentkmindex = index;
			
			if(currentkmindex ==0)
			{
				lastbt.setVisibility(View.INVISIBLE);
			}else
			{
				lastbt.setVisibility(View.VISIBLE);
			}
			if(currentkmindex < kmlist.length-1)
			{
				nextbt.setVisibility(View.VISIBLE);
			}else
			{
				nextbt.setVisibility(View.INVISIBLE);
			}
			
		}
	}
	
}
