/*
 * Shows one exam admission ticket built from a JSON string passed in the launching Intent's
 * "result" extra. onCreate parses the string into zkzinfo with getInfo, then init wires the
 * buttons and calls setData. setData draws the Base64 "photo" as a round head image, fills the
 * fixed TextViews from the "base" key/value array through setinfodata, and keeps the "examplan"
 * array in kmlist. setKMSC then builds one card per subject entry: a horizontal strip when there
 * are several, a single card otherwise. The labelled rows and subject fields open BigTextView with
 * their current text, and the QR button passes getqrcodestr's delimited summary to MyQrcode. A
 * ViewPager path (setKMData, refreshData, FmtPagerAdapter, setTextData) pages through one fragment
 * per subject, with currentkmindex shared by the previous/next buttons and the swipe listener.
 */
package com.zenretec.bm.newbm;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenretec.adapter.SearchResult_ZhunKaoZhengListAdapter;
import com.zenretec.ksb.R;
import com.zenretec.ksb.SearchChengJi;
import com.zenretec.search.BigTextView;
import com.zenretec.search.MyHeadImg;
import com.zenretec.search.MyQrcode;
import com.zenretec.search.ZKZList;
import com.zenretec.tool.LmqTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewBM_ZhunKaoZhengInfo_String extends FragmentActivity {
	private Context mcontext;
	private ImageView img;
	private LinearLayout kmscrollview,kmscrollview2;
	private HorizontalScrollView hcscollview;
	private ListView lv, lv2;
	/**
	 * Created empty in onCreate; setListView builds its adapter from this list and clears the
	 * adapter when the list is empty.
	 */
	private ArrayList<HashMap<String, Object>> source;
	private ArrayList<HashMap<String, Object>> kemusource;
	private SearchResult_ZhunKaoZhengListAdapter sa;
	private SearchResult_ZhunKaoZhengListAdapter sa2;
	private String imgurl = "";
	/**
	 * The "examplan" array, one object per subject. setData assigns it as its last step, and init
	 * shows the subject section only when it is non-null.
	 */
	private JSONArray kmlist;
	private String datastr = "";
	private ProgressDialog pdialog;
	private ArrayList<HashMap<String, Object>> results;
	private LinearLayout addresslinear, guizelinear, guidinglinear;
	private String ksaddress = "";
	String ksname = "";
	private LinearLayout lastbt, nextbt;
	private String useraddress = "";
	/**
	 * Current subject page. The previous/next click handlers and MyOnPageChangeListener all write
	 * it, and setKMData restores the pager to it.
	 */
	private int currentkmindex = 0;
	private boolean isgoDaohang = true;
	private String curPointAddress = "";
	private String addressLatLng = "";
	/**
	 * Filled by setinfodata from the "姓名" and "身份证号" entries. getqrcodestr uses its own local
	 * idcard, not this field.
	 */
	private String idcard = "",username="";
	private LayoutInflater lf;
	private String errormes = "";
	private boolean mIsEngineInitSuccess = false;
	private ViewPager viewPager;
	/**
	 * Assigned in setData and read at click time by the row listeners in init, so each click opens
	 * the text the view shows at that moment.
	 */
	TextView yonghuname,zkz_yonghusex,zkz_yonghuidcard,zkz_yonghuzkzno,zkz_zpdanwei,zkz_zpgangwei,zkz_zpgangweidaima,
	zkz_ksno,zkz_zwno,zkz_ksaddress;
	private FmtPagerAdapter fmsa;
	private List<View> viewList;
	/**
	 * Parsed ticket; null when getInfo could not parse datastr.
	 */
	private JSONObject zkzinfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android accepts window features only before content is set, so this call has to come
		// before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.bm_zkzinfo);
		this.mcontext = this;
		// getInfo must run before init: init calls setData, which reads zkzinfo when it was
		// parsed, and setData is what assigns kmlist, which init checks right after.
		try {
			this.datastr = this.getIntent().getStringExtra("result");
			this.source = new ArrayList<HashMap<String, Object>>();
			this.kemusource = new ArrayList<HashMap<String, Object>>();
			this.ksname = this.getIntent().getStringExtra("ksname");
			this.getInfo();
			this.init();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 控件初始化
	public void init() {
		Button back = (Button) this.findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				NewBM_ZhunKaoZhengInfo_String.this.finish();
			}
		});
		Button manage = (Button) this.findViewById(R.id.manage);
		manage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent it = new Intent(mcontext, ZKZList.class);
				startActivity(it);
			}
		});
		// The manage button appears only when the caller passes "showmanage" as true; a missing
		// extra hides it.
		if (this.getIntent().getBooleanExtra("showmanage", false)) {
			manage.setVisibility(View.VISIBLE);
		} else {
			manage.setVisibility(View.GONE);
		}
		Button bm_zkz_qrcode=(Button) this.findViewById(R.id.bm_zkz_qrcode);
		bm_zkz_qrcode.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The string is rebuilt on each click from zkzinfo and kmlist as they stand.
				String qrcodestr=getqrcodestr();
				Intent it=new Intent(mcontext,MyQrcode.class);
				it.putExtra("data", qrcodestr);
				startActivity(it);
			}
		});
		lv2 = (ListView) this.findViewById(R.id.list2);
		// 设置科目列表数据
		this.setData();
		if (kmlist != null) {
			this.setKMSC();
		}else{
			if(this.kmscrollview2!=null){
				this.kmscrollview2.setVisibility(View.GONE);
			}
			if(this.kmscrollview!=null){
				this.kmscrollview.setVisibility(View.GONE);
			}
			if(hcscollview!=null){
				this.hcscollview.setVisibility(View.GONE);
			}
		}
		// Each row container opens BigTextView with the text of its matching TextView.
		LinearLayout linear_name=(LinearLayout) this.findViewById(R.id.linear_name);
		LinearLayout linear_sex=(LinearLayout) this.findViewById(R.id.linear_sex);
		LinearLayout linear_idcard=(LinearLayout) this.findViewById(R.id.linear_idcard);
		LinearLayout linear_zkzh=(LinearLayout) this.findViewById(R.id.linear_zkzh);
		LinearLayout linear_zpdw=(LinearLayout) this.findViewById(R.id.linear_zpdw);
		LinearLayout linear_gwmc=(LinearLayout) this.findViewById(R.id.linear_gwmc);
		LinearLayout linear_gwdm=(LinearLayout) this.findViewById(R.id.linear_gwdm);
		LinearLayout linear_ksno=(LinearLayout) this.findViewById(R.id.linear_ksno);
		LinearLayout linear_zwno=(LinearLayout) this.findViewById(R.id.linear_zwno);
		LinearLayout linear_ksaddress=(LinearLayout) this.findViewById(R.id.linear_ksaddress);
		linear_name.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent it=new Intent(mcontext,BigTextView.class);
				it.putExtra("data", yonghuname.getText());
				startActivity(it);
			}
		});
		linear_sex.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent it=new Intent(mcontext,BigTextView.class);
				it.putExtra("data", zkz_yonghusex.getText());
				startActivity(it);
			}
		});
		linear_idcard.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent it=new Intent(mcontext,BigTextView.class);
				it.putExtra("data", zkz_yonghuidcard.getText());
				startActivity(it);
			}
		});
		linear_zkzh.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent it=new Intent(mcontext,BigTextView.class);
				it.putExtra("data", zkz_yonghuzkzno.getText());
				startActivity(it);
			}
		});
		linear_zpdw.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent it=new Intent(mcontext,BigTextView.class);
				it.putExtra("data", zkz_zpdanwei.getText());
				startActivity(it);
			}
		});
		linear_gwmc.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent it=new Intent(mcontext,BigTextView.class);
				it.putExtra("data", zkz_zpgangwei.getText());
				startActivity(it);
			}
		});
		linear_gwdm.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent it=new Intent(mcontext,BigTextView.class);
				it.putExtra("data", zkz_zpgangweidaima.getText());
				startActivity(it);
			}
		});
		linear_ksno.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent it=new Intent(mcontext,BigTextView.class);
				it.putExtra("data", zkz_ksno.getText());
				startActivity(it);
			}
		});
		linear_zwno.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent it=new Intent(mcontext,BigTextView.class);
				it.putExtra("data", zkz_zwno.getText());
				startActivity(it);
			}
		});
		linear_ksaddress.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent it=new Intent(mcontext,BigTextView.class);
				it.putExtra("data", zkz_ksaddress.getText());
				startActivity(it);
			}
		});
	}

	/**
	 * Base64字符串转换为Bitmap
	 *
	 * @param string
	 *            Base64字符串
	 * @return Bitmap
	 */
	public Bitmap stringtoBitmap(String string) {
		// 将字符串转换成Bitmap类型
		Bitmap bitmap = null;
		// Base64.decode throws on malformed input, and BitmapFactory returns null for bytes that
		// are not an image. Both cases end with a null result.
		try {
			byte[] bitmapArray;
			bitmapArray = Base64.decode(string, Base64.DEFAULT);
			bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,
					bitmapArray.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * 获取照片信息
	 */
	public static String getImgUrl(String result) {
		// Static and independent of the activity's state. It returns the "value" of the first row
		// whose "label" matches "照片" ignoring case, or null when no row matches.
		String imgurlstr = null;
		ArrayList<HashMap<String, Object>> results = SearchChengJi
				.getResult(result);
		for (int i = 0; i < results.size(); i++) {
			if (results.get(i).get("label").toString().equalsIgnoreCase("照片")) {
				imgurlstr = results.get(i).get("value").toString();
				break;
			}
		}
		return imgurlstr;
	}

	/**
	 * 上一科目/下一科目按钮
	 */
	public void setTextData() {
		this.lastbt = (LinearLayout) this.findViewById(R.id.lastbt);
		this.nextbt = (LinearLayout) this.findViewById(R.id.nextbt);
		lastbt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clamped so that repeated taps on the first page stay at index 0.
				currentkmindex--;
				if (currentkmindex < 0) {
					currentkmindex = 0;
				}
				viewPager.setCurrentItem(currentkmindex);
			}
		});
		this.nextbt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				currentkmindex++;
				// Clamped to the last index. With 3 subjects, index 1 becomes 2, and a further tap
				// computes 3, which is set back to 2.
				if (currentkmindex >= kmlist.length() - 1) {
					currentkmindex = kmlist.length() - 1;
				}
				viewPager.setCurrentItem(currentkmindex);
			}
		});
		// With zero or one subject there is nothing to page through, so both buttons are removed
		// from the layout with GONE.
		if (kmlist == null || kmlist.length() <= 1) {
			this.lastbt.setVisibility(View.GONE);
			this.nextbt.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置ListView数据
	 */
	public void setListView() {
		// An adapter is built only for a non-empty source. The transparent 1px divider is counted
		// by setListViewHeightBasedOnChildren, which then sizes the list to show every row at
		// once.
		if (this.source != null && this.source.size() != 0) {
			this.sa = new SearchResult_ZhunKaoZhengListAdapter(
					NewBM_ZhunKaoZhengInfo_String.this, source);
			this.lv.setAdapter(sa);
			this.lv.setDivider(new ColorDrawable(0));
			this.lv.setDividerHeight(1);
			this.lv.setCacheColorHint(0);
			this.setListViewHeightBasedOnChildren(lv);
		} else {
			this.sa = null;
			this.lv.setAdapter(null);
		}
	}

	/**
	 * Sets the button state for the given index: lastbt is hidden on the first page and nextbt on
	 * the last. INVISIBLE keeps their layout space, unlike the GONE used in setTextData. The
	 * method then rebuilds the pager without storing index into currentkmindex.
	 */
	public void setListView2(int index) {
		if (index == 0) {
			this.lastbt.setVisibility(View.INVISIBLE);
		} else {
			this.lastbt.setVisibility(View.VISIBLE);
		}
		if (index < kmlist.length() - 1) {
			this.nextbt.setVisibility(View.VISIBLE);
		} else {
			this.nextbt.setVisibility(View.INVISIBLE);
		}
		this.setKMData();
	}

	/***********
	 * 根据所有子项计算ListView的高度
	 *
	 * @param listView
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter != null) {
			// Each row is inflated and measured with unspecified specs, and the heights are
			// summed. One divider is added between each pair of rows: 3 rows of 40px with a 1px
			// divider give 120 + 2 = 122px.
			int totalHeight = 0;
			for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
				View listItem = listAdapter.getView(i, null, listView);
				listItem.measure(0, 0); // 计算子项View 的宽高
				totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
			}
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalHeight
					+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
			// listView.getDividerHeight()获取子项间分隔符占用的高度
			// params.height最后得到整个ListView完整显示需要的高度
			listView.setLayoutParams(params);
		}
	}

	/**
	 *
	 * 功能：显示ProDialog
	 *
	 * @param mes
	 *            提示信息
	 */
	public void showProDialog(final String mes) {
		// The dialog is created on a new thread that prepares its own Looper. Looper.loop() keeps
		// that thread alive to process the dialog's messages. pdialog is assigned from that
		// thread.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				pdialog = new ProgressDialog(NewBM_ZhunKaoZhengInfo_String.this);
				pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pdialog.setTitle("");
				pdialog.setMessage(mes);
				pdialog.setIndeterminate(false);
				// Allow cancel onBackPress
				pdialog.setCancelable(true);
				pdialog.show();
				Looper.loop();
			}
		});
		t.start();
	}

	/**
	 * 设置科目分页
	 */
	public void setKMData() {
		// refreshData builds a new fragmentList on each call, but fmsa is created only from the
		// first list. Later calls therefore keep the adapter's first list unless setFragments
		// replaces it.
		this.viewPager = (ViewPager) this.findViewById(R.id.viewpager);
		this.refreshData();
		if (fmsa == null) {
			fmsa = new FmtPagerAdapter(getSupportFragmentManager(),
					fragmentList);
		}
		viewPager.setAdapter(fmsa);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// Reopens the page that currentkmindex points to rather than page 0.
		viewPager.setCurrentItem(currentkmindex);
		this.refresh = false;
	}

	private boolean refresh = false;// 刷新标志
	/**
	 * Replaced by a new list on each refreshData call.
	 */
	List<NewBM_KeMuContentFragment> fragmentList = null;

	public void refreshData() {
		// One fragment per examplan entry, in array order. An entry that throws is skipped, which
		// shifts the later pages one place down from their kmlist indices.
		fragmentList = new ArrayList<NewBM_KeMuContentFragment>();
		if (kmlist != null && kmlist.length() > 0) {
			for (int i = 0; i < kmlist.length(); i++) {
				try {
					NewBM_KeMuContentFragment f = new NewBM_KeMuContentFragment(kmlist.getJSONObject(i));
					fragmentList.add(f);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * viewPager适配器
	 *
	 */
	public class FmtPagerAdapter extends FragmentPagerAdapter {

		/**
		 * Null when the one-argument constructor is used, until setFragments supplies a list.
		 */
		private List<NewBM_KeMuContentFragment> fragmentsList;
		private FragmentManager fm;

		public FmtPagerAdapter(FragmentManager fm) {
			super(fm);
			this.fm = fm;
		}

		public FmtPagerAdapter(FragmentManager fm,
				List<NewBM_KeMuContentFragment> fragments) {
			super(fm);
			fragmentsList = fragments;
			this.fm = fm;
		}

		@Override
		public int getCount() {
			return fragmentsList.size();
		}

		/**
		 * Left empty so the superclass never detaches a fragment that leaves the offscreen range;
		 * visited pages stay attached.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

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
		 * POSITION_NONE makes notifyDataSetChanged treat every page as changed, so setFragments
		 * causes the pager to request each page again.
		 */
		@Override
		public int getItemPosition(Object object) {
			return PagerAdapter.POSITION_NONE;
		}

		/**
		 * The old fragments are removed in one transaction, and executePendingTransactions applies
		 * it at once. This happens before the new list is installed, so the manager no longer
		 * holds the old pages when getItem serves the new ones.
		 */
		public void setFragments(List<NewBM_KeMuContentFragment> fragmentsList) {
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
	}

	/**
	 * 设置页卡滑动监听器
	 */
	public class MyOnPageChangeListener implements OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * Keeps currentkmindex in step with swipes, so the buttons continue from the page on
		 * screen. The visibility rule matches setListView2.
		 */
		@Override
		public void onPageSelected(int arg0) {
			currentkmindex = arg0;
			if (currentkmindex == 0) {
				lastbt.setVisibility(View.INVISIBLE);
			} else {
				lastbt.setVisibility(View.VISIBLE);
			}
			if (currentkmindex < kmlist.length() - 1) {
				nextbt.setVisibility(View.VISIBLE);
			} else {
				nextbt.setVisibility(View.INVISIBLE);
			}
		}
	}
	public void getInfo(){
		try{
			// On a parse failure zkzinfo stays null and setData leaves the fields empty.
			this.zkzinfo=new JSONObject(this.datastr);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	public void setData(){
		try{
			// The title comes from the "ksname" extra, not from the JSON.
			TextView titletxt=(TextView) this.findViewById(R.id.zkz_ksname);
			titletxt.setText(this.ksname);
			ImageView head=(ImageView) this.findViewById(R.id.zkz_head);
			// Its own try block, so a missing or undecodable "photo" leaves the head image unset
			// while the remaining fields are still filled.
			try{
				Bitmap bp = LmqTools.toRoundBitmap(this.stringtoBitmap(this.zkzinfo.getString("photo")));
				head.setImageBitmap(bp);
			}catch(Exception e){
				e.printStackTrace();
			}
			// The click re-reads the raw Base64 "photo" string and passes it unchanged to
			// MyHeadImg.
			head.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					try{
						Intent it=new Intent(mcontext,MyHeadImg.class);
						it.putExtra("data", zkzinfo.getString("photo"));
						startActivity(it);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
			// These lookups must come before setinfodata, which writes into the views.
			yonghuname=(TextView) this.findViewById(R.id.zkz_yonghuname);
			zkz_yonghusex=(TextView) this.findViewById(R.id.zkz_yonghusex);
			zkz_yonghuidcard=(TextView) this.findViewById(R.id.zkz_yonghuidcard);
			zkz_yonghuzkzno=(TextView) this.findViewById(R.id.zkz_yonghuzkzno);
			zkz_zpdanwei=(TextView) this.findViewById(R.id.zkz_zpdanwei);
			zkz_zpgangwei=(TextView) this.findViewById(R.id.zkz_zpgangwei);
			zkz_zpgangweidaima=(TextView) this.findViewById(R.id.zkz_zpgangweidaima);
			zkz_ksno=(TextView) this.findViewById(R.id.zkz_ksno);
			zkz_zwno=(TextView) this.findViewById(R.id.zkz_zwno);
			zkz_ksaddress=(TextView) this.findViewById(R.id.zkz_ksaddress);
			this.setinfodata();
			// kmlist is assigned last, so any exception above (for example a null zkzinfo)
			// leaves it null, and init then hides the subject section instead of building
			// it.
			this.kmlist=zkzinfo.getJSONArray("examplan");
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	public void setinfodata(){
		try{
			// Each "base" entry is a key/value pair matched case-insensitively. Unknown keys are
			// ignored. Several keys feed the same view, so the later entry in array order wins. If
			// "单位名称" comes before "报考单位", the unit view ends up with the "报考单位:" text. getString
			// throws on an entry without "key" or "value", and the catch then ends the loop,
			// leaving later rows unfilled.
			JSONArray array=zkzinfo.getJSONArray("base");
			if(array!=null&&array.length()>0){
				for(int i=0;i<array.length();i++){
					JSONObject jb=array.getJSONObject(i);
					if(jb.getString("key").equalsIgnoreCase("姓名")){
						yonghuname.setText("姓    名:"+jb.getString("value"));
						username=jb.getString("value");
					}else if(jb.getString("key").equalsIgnoreCase("性别")){
						zkz_yonghusex.setText("性    别:"+jb.getString("value"));
					}else if(jb.getString("key").equalsIgnoreCase("身份证号")){
						zkz_yonghuidcard.setText("身份证号:"+jb.getString("value"));
						idcard=jb.getString("value");
					}else if(jb.getString("key").equalsIgnoreCase("准考证号")){
						zkz_yonghuzkzno.setText("准考证号:"+jb.getString("value"));

					}else if(jb.getString("key").equalsIgnoreCase("单位名称")){
						zkz_zpdanwei.setText("招聘单位:"+jb.getString("value"));

					}else if(jb.getString("key").equalsIgnoreCase("报考单位")){
						zkz_zpdanwei.setText("报考单位:"+jb.getString("value"));
						
					}else if(jb.getString("key").equalsIgnoreCase("招聘单位")){
						zkz_zpdanwei.setText("招聘单位:"+jb.getString("value"));
					}else if(jb.getString("key").equalsIgnoreCase("岗位名称")){
						zkz_zpgangwei.setText("岗位名称:"+jb.getString("value"));
					}else if(jb.getString("key").equalsIgnoreCase("报考职位")){
						zkz_zpgangwei.setText("报考职位:"+jb.getString("value"));
					}else if(jb.getString("key").equalsIgnoreCase("招聘岗位")){
						zkz_zpgangwei.setText("招聘岗位:"+jb.getString("value"));
					}else if(jb.getString("key").equalsIgnoreCase("岗位代码")){
						zkz_zpgangweidaima.setText("岗位代码:"+jb.getString("value"));
					}else if(jb.getString("key").equalsIgnoreCase("职位编码")){
						zkz_zpgangweidaima.setText("职位编码:"+jb.getString("value"));
					}else if(jb.getString("key").equalsIgnoreCase("岗位编码")){
						zkz_zpgangweidaima.setText("岗位编码:"+jb.getString("value"));
					}else if(jb.getString("key").equalsIgnoreCase("考室号")){
						zkz_ksno.setText("考 室 号:"+jb.getString("value"));
					}else if(jb.getString("key").equalsIgnoreCase("座位号")){
						zkz_zwno.setText("座 位 号:"+jb.getString("value"));
					}else if(jb.getString("key").equalsIgnoreCase("考试地址")){
						// Both address keys use the same "考试地址:" prefix on one view.
						zkz_ksaddress.setText("考试地址:"+jb.getString("value"));
					}else if(jb.getString("key").equalsIgnoreCase("考点地址")){
						zkz_ksaddress.setText("考试地址:"+jb.getString("value"));
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * 生成科目视图
	 */
	public void setKMSC() {
		try {
			this.kmscrollview = (LinearLayout) this.findViewById(R.id.kmscrollview);
			this.kmscrollview2 = (LinearLayout) this.findViewById(R.id.kmscrollview2);
			this.hcscollview = (HorizontalScrollView) this.findViewById(R.id.hcscollview);
			LayoutInflater mInflater = LayoutInflater.from(mcontext);
			// More than one subject fills the scrolling strip. Any other length goes to the
			// single-card branch, which reads entry 0.
			if(this.kmlist.length()>1){
				this.kmscrollview2.setVisibility(View.GONE);
				this.kmscrollview.setVisibility(View.VISIBLE);
				this.hcscollview.setVisibility(View.VISIBLE);
				for (int i = 0; i < this.kmlist.length(); i++) {
					// A 20x20 blank spacer goes before every card except the first, so n cards get
					// n-1 spacers.
					if (i > 0) {
						TextView tx = new TextView(mcontext);
						tx.setLayoutParams(new LinearLayout.LayoutParams(20,
								20));
						kmscrollview.addView(tx);
					}
					// Inflated with attachToRoot false so the parent's layout params apply; the
					// view is added explicitly after it is filled.
					View mView = mInflater.inflate(R.layout.kmcontent,
							kmscrollview, false);
					TextView kskm = (TextView) mView.findViewById(R.id.zkz_kemu);
					TextView ksrq = (TextView) mView.findViewById(R.id.zkz_ksrq);
					TextView kstime = (TextView) mView.findViewById(R.id.zkz_time);
					// Each subject's "s" array holds key/value pairs. Only the subject, date and
					// time keys are shown here; getqrcodestr also reads the room and seat keys.
					JSONArray array=this.kmlist.getJSONObject(i).getJSONArray("s");
					for(int j=0;j<array.length();j++){
						JSONObject km=array.getJSONObject(j);
						if(km.getString("key").equalsIgnoreCase("考试科目")){
							kskm.setText("考试科目:"+km.getString("value"));
						}else if(km.getString("key").equalsIgnoreCase("考试日期")){
							ksrq.setText("考试日期:"+km.getString("value"));
						}else if(km.getString("key").equalsIgnoreCase("考试时间")){
							kstime.setText("考试时间:"+km.getString("value"));
						}
					}
					// A final copy, because the anonymous listener captures this local.
					final TextView kskm1=kskm;
					kskm.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View view) {
							Intent it=new Intent(mcontext,BigTextView.class);
							it.putExtra("data", kskm1.getText());
							startActivity(it);
						}
					});
					final TextView ksrq1=ksrq;
					ksrq.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View view) {
							Intent it=new Intent(mcontext,BigTextView.class);
							it.putExtra("data", ksrq1.getText());
							startActivity(it);
						}
					});
					final TextView kstime1=kstime;
					kstime.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View view) {
							Intent it=new Intent(mcontext,BigTextView.class);
							it.putExtra("data", kstime1.getText());
							startActivity(it);
						}
					});
					mView.setBackgroundResource(R.drawable.whitebgconor);
					kmscrollview.addView(mView);
				}
			}else{
				this.kmscrollview2.setVisibility(View.VISIBLE);
				this.kmscrollview.setVisibility(View.GONE);
				this.hcscollview.setVisibility(View.GONE);
				// Inflated against kmscrollview for its layout params, but added to kmscrollview2.
				View mView = mInflater.inflate(R.layout.kmcontent, this.kmscrollview, false);
				TextView kskm = (TextView) mView.findViewById(R.id.zkz_kemu);
				TextView ksrq = (TextView) mView.findViewById(R.id.zkz_ksrq);
				TextView kstime = (TextView) mView.findViewById(R.id.zkz_time);
				JSONArray array=this.kmlist.getJSONObject(0).getJSONArray("s");
				for(int j=0;j<array.length();j++){
					JSONObject km=array.getJSONObject(j);
					if(km.getString("key").equalsIgnoreCase("考试科目")){
						kskm.setText("考试科目:"+km.getString("value"));
					}else if(km.getString("key").equalsIgnoreCase("考试日期")){
						ksrq.setText("考试日期:"+km.getString("value"));
					}else if(km.getString("key").equalsIgnoreCase("考试时间")){
						kstime.setText("考试时间:"+km.getString("value"));
					}
				}
				final TextView kskm1=kskm;
				kskm.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View view) {
						Intent it=new Intent(mcontext,BigTextView.class);
						it.putExtra("data", kskm1.getText());
						startActivity(it);
					}
				});
				final TextView ksrq1=ksrq;
				ksrq.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View view) {
						Intent it=new Intent(mcontext,BigTextView.class);
						it.putExtra("data", ksrq1.getText());
						startActivity(it);
					}
				});
				final TextView kstime1=kstime;
				kstime.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View view) {
						Intent it=new Intent(mcontext,BigTextView.class);
						it.putExtra("data", kstime1.getText());
						startActivity(it);
					}
				});
				mView.setBackgroundResource(R.drawable.whitebgconor);
				kmscrollview2.addView(mView);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public String getqrcodestr(){
		// Defaults are empty strings, so a missing key gives an empty segment instead of breaking
		// the layout of the result.
		String name="";
		String idcard="";
		String zkzno="";
		String jsno="";//考室号
		String zwno="";//座位号
		String ksaddress="";//考试地址
		String kmstr="";
		try{
			JSONArray array=zkzinfo.getJSONArray("base");
			if(array!=null&&array.length()>0){
				for(int i=0;i<array.length();i++){
					JSONObject jb=array.getJSONObject(i);
					if(jb.getString("key").equalsIgnoreCase("姓名")){
						name=jb.getString("value");
					}else if(jb.getString("key").equalsIgnoreCase("身份证号")){
						idcard=jb.getString("value");
					}else if(jb.getString("key").equalsIgnoreCase("准考证号")){
						zkzno=jb.getString("value");
					}else if(jb.getString("key").equalsIgnoreCase("考室号")){
						jsno=jb.getString("value");
					}else if(jb.getString("key").equalsIgnoreCase("座位号")){
						zwno=jb.getString("value");
					}else if(jb.getString("key").equalsIgnoreCase("考试地址")){
						ksaddress=jb.getString("value");
					}else if(jb.getString("key").equalsIgnoreCase("考点地址")){
						ksaddress=jb.getString("value");
					}
				}
			}
			// A null or empty kmlist leaves the last '@' segment empty.
			if(kmlist!=null&&kmlist.length()>0){
				for(int i=0;i<kmlist.length();i++){
					String kmname="";
					String ksrq="";
					String kstime="";
					String kmjsno="";
					String kmzwno="";
					JSONArray array1=kmlist.getJSONObject(i).getJSONArray("s");
					for(int j=0;j<array1.length();j++){
						JSONObject km=array1.getJSONObject(j);
						if(km.getString("key").equalsIgnoreCase("考试科目")){
							kmname=km.getString("value");
						}else if(km.getString("key").equalsIgnoreCase("考试日期")){
							ksrq=km.getString("value");
						}else if(km.getString("key").equalsIgnoreCase("考试时间")){
							kstime=km.getString("value");
						}else if(km.getString("key").equalsIgnoreCase("考室号")){
							kmjsno=km.getString("value");
						}else if(km.getString("key").equalsIgnoreCase("座位号")){
							kmzwno=km.getString("value");
						}
					}
					// Five '#'-separated fields per subject, in a fixed order. A subject without
					// room or seat keys ends in "##", for example "m#d#t##".
					String kminfo=kmname+"#"+ksrq+"#"+kstime+"#"+kmjsno+"#"+kmzwno;
					// Subjects are joined with '$', with no leading separator before the first
					// one.
					if(kmstr.length()==0){
						kmstr=kminfo;
					}else{
						kmstr=kmstr+"$"+kminfo;
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		// Seven '@'-separated fields: name, id number, ticket number, room, seat, address and the
		// subject list. Two subjects give "n@i@z@r@s@a@m1#d1#t1#r1#s1$m2#d2#t2#r2#s2".
		return name+"@"+idcard+"@"+zkzno+"@"+jsno+"@"+zwno+"@"+ksaddress+"@"+kmstr;
	}
}
