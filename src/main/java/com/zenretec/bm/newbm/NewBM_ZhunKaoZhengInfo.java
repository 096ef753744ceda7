/*
 * Shows an exam admission ticket built from a JSON string passed in the launching Intent, and can
 * pass the same data to MyQrcode as one delimited string. onCreate reads the extras, getInfo
 * parses the "result" extra into zkzinfo, and init wires the buttons, then calls setData, which
 * fills the personal fields and sets kmlist from "examplan" last, and then setKMSC, which lays out
 * one card per subject. The subject pager path (setTextData, setKMData, refreshData,
 * FmtPagerAdapter, MyOnPageChangeListener) shares currentkmindex, so the previous/next buttons and
 * swipes point at the same page. setTextData has to run before setListView2 or any page selection,
 * because those read lastbt and nextbt.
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
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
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
import com.zenretec.search.MyQrcode;
import com.zenretec.tool.LmqTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewBM_ZhunKaoZhengInfo extends FragmentActivity{

	private Context mcontext;

	private String imgurl = "";

	/**
	 * Parsed from the "result" extra; stays null when parsing fails, so setData is skipped and
	 * getqrcodestr falls into its catch and returns an empty string.
	 */
	private JSONObject zkzinfo;

	/**
	 * The "examplan" array of subject objects; set only at the end of setData, so any earlier
	 * failure there leaves it null and the subject views unfilled.
	 */
	private JSONArray kmlist;

	private LinearLayout kmscrollview;

	private LinearLayout kmscrollview2;

	private HorizontalScrollView hcscollview;

	private ImageView img;

	private int typeId = 0;

	private int isLocal = 0;

	private String datastr = "";

	private ListView lv;

	private ListView lv2;

	private ArrayList<HashMap<String, Object>> source;

	private ArrayList<HashMap<String, Object>> results;

	private ArrayList<HashMap<String, Object>> kemusource;

	private SearchResult_ZhunKaoZhengListAdapter sa;

	private SearchResult_ZhunKaoZhengListAdapter sa2;

	private String ksaddress = "";

	private String ksname = "";

	private String examid = "";

	private String useraddress = "";

	/**
	 * Zero-based subject page index, written by the previous/next buttons and by
	 * MyOnPageChangeListener, and reapplied to the pager by setKMData.
	 */
	private int currentkmindex = 0;

	/**
	 * Created on the worker thread started by showProDialog, not on the main thread.
	 */
	private	ProgressDialog pdialog;

	private boolean isgoDaohang = true;

	private LinearLayout lastbt;
	private LinearLayout nextbt;

	private String curPointAddress = "";

	private String addressLatLng = "";

	private String idcard = "";
	private String username = "";

	private boolean isbm = false;

	private String appid = "";

	private String errormes = "";

	private boolean mIsEngineInitSuccess = false;

	private LayoutInflater lf;
	private List<View> viewList;
	private ViewPager viewPager;
	private LinearLayout guizelinear;
	private LinearLayout guidinglinear;
	private LinearLayout addresslinear;
	private FmtPagerAdapter fmsa;
	private boolean refresh = false;
	/**
	 * Rebuilt from scratch by every refreshData call, one fragment per parsable kmlist entry.
	 */
	List<NewBM_KeMuContentFragment> fragmentList = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content; Android throws if
		// this order is reversed.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bm_zkzinfo);

		mcontext = NewBM_ZhunKaoZhengInfo.this;

		// One try covers all setup, so an exception from any step skips every step after it and
		// leaves the screen partly set up.
		try{
			typeId = this.getIntent().getIntExtra("TypeId", 0);
			isbm = this.getIntent().getBooleanExtra("isbm", false);
			datastr = this.getIntent().getStringExtra("result");
			isLocal = this.getIntent().getIntExtra("isLocal", 0);

			source = new ArrayList<HashMap<String, Object>>();
			kemusource = new ArrayList<HashMap<String,Object>>();

			ksname = this.getIntent().getStringExtra("ksname");
			examid = this.getIntent().getStringExtra("examid");

			appid = this.getIntent().getStringExtra("appid");

			// getInfo must come first, because init decides from zkzinfo whether setData runs.
			getInfo();
			init();

		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	public void init(){
		Button back = (Button)this.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				NewBM_ZhunKaoZhengInfo.this.finish();
			}
		});

		Button bm_zkz_qrcode = (Button)this.findViewById(R.id.bm_zkz_qrcode);
		bm_zkz_qrcode.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// The string is built at click time from zkzinfo and kmlist as they stand then.
				String qrstr = getqrcodestr();

				Intent it  = new Intent(mcontext,MyQrcode.class);
				it.putExtra("data", qrstr);
				startActivity(it);
			}
		});

		lv2 = (ListView)this.findViewById(R.id.list2);

		Button ttle = (Button)this.findViewById(R.id.title);
		ttle.setText(this.getIntent().getStringExtra("title"));

		// setData has to run before the kmlist check, since kmlist is only assigned inside
		// setData.
		if(zkzinfo!=null){
			setData();
		}
		if(kmlist!=null){
			setKMSC();
		}else{
			if(kmscrollview2!=null){
				kmscrollview2.setVisibility(View.GONE);
			}
			if(kmscrollview!=null){
				kmscrollview.setVisibility(View.GONE);
			}
			if(hcscollview!=null){
				hcscollview.setVisibility(View.GONE);
			}
		}

	}
	/**
	 * Returns null when Base64 decoding throws or when the decoded bytes are not an image, since
	 * decodeByteArray yields null for data it cannot decode.
	 */
	public Bitmap stringtoBitmap(String string){
		// 将字符串转换成Bitmap类型    
		Bitmap bitmap = null;   
		try{   
			byte[]bitmapArray; 
			bitmapArray = Base64.decode(string, Base64.DEFAULT);
			bitmap = BitmapFactory.decodeByteArray(bitmapArray, 
					0, bitmapArray.length);  
		}catch(Exception ex){   
			ex.printStackTrace();   
		}   
		return bitmap;   
	}

	/**
	 * Scans the label/value maps returned by SearchChengJi.getResult and returns the value of the
	 * first entry labelled "照片" (case-insensitive match), or null when there is none.
	 */
	public static String getImgUrl(String result){
		ArrayList<HashMap<String,Object>> results = SearchChengJi.getResult(result);
		for(int i=0;i<results.size();i++){
			if(results.get(i).get("label").toString().equalsIgnoreCase("照片")){
				return results.get(i).get("value").toString();
			}
		}
		return null;
	} 

	public void setTextData(){
		lastbt = (LinearLayout)this.findViewById(R.id.lastbt);
		nextbt = (LinearLayout)this.findViewById(R.id.nextbt);

		lastbt.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Clamped at zero so repeated presses on the first page stay on page 0.
				currentkmindex --;
				if(currentkmindex<0){
					currentkmindex = 0;
				}

				viewPager.setCurrentItem(currentkmindex);
			}
		});
		nextbt.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				currentkmindex ++;
				// Clamps to the last index; with 3 subjects, index 1 becomes 2, and a further
				// press gives 3, which is clamped back to 2.
				if(currentkmindex>=kmlist.length()-1){
					currentkmindex = kmlist.length()-1;
				}
				viewPager.setCurrentItem(currentkmindex);
			}
		});

		// Two or more subjects leave both buttons as the layout defines them; otherwise paging
		// makes no sense and both are removed.
		if(kmlist!=null && kmlist.length()>1){

		}else{
			lastbt.setVisibility(View.GONE);
			nextbt.setVisibility(View.GONE);
		}
	}

	public void setListView(){
		if(source!=null&&source.size()!=0){
			sa=new SearchResult_ZhunKaoZhengListAdapter(this, source);
			lv.setAdapter(sa);
			lv.setDivider(new ColorDrawable(0));// 分隔线设为透明
			lv.setDividerHeight(1);
			lv.setCacheColorHint(0);
			// Run after setAdapter, because the height is computed from the adapter's items.
			setListViewHeightBasedOnChildren(lv);
		}else{
			sa = null;
			lv.setAdapter(null);
		}
	}

	public void setListView2(int index){

		// INVISIBLE rather than GONE keeps each button's space, so the row does not shift as the
		// page changes.
		if(index==0){
			lastbt.setVisibility(View.INVISIBLE);
		}else{
			lastbt.setVisibility(View.VISIBLE);
		}

		if(index<kmlist.length()-1){
			nextbt.setVisibility(View.VISIBLE);
		}else{
			nextbt.setVisibility(View.INVISIBLE);
		}

		this.setKMData();

	}

	/**
	 * 动态更新ListView所占用空间
	 * @param listView
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		// Each row is inflated afresh (no recycled view) just to measure it, so the cost grows
		// with the item count.
		for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// With 3 rows of 40 px and a 1 px divider the height is 40*3 + 1*(3-1) = 122 px, enough to
		// show every row without scrolling.
		params.height = totalHeight+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}

	public void showProDialog(final String mes){
		// The dialog is built on a new thread rather than the caller's.
		Thread t = new Thread(new Runnable(){
			@Override
			public void run() {
				// A Looper must exist on this thread before the dialog is created, because the
				// dialog's internal Handler binds to the current thread's Looper.
				Looper.prepare();
				pdialog=new ProgressDialog(NewBM_ZhunKaoZhengInfo.this);
				pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pdialog.setTitle("");
				pdialog.setMessage(mes);
				pdialog.setIndeterminate(false);
				pdialog.setCancelable(true);
				pdialog.show();
				// loop() blocks and dispatches the dialog's messages, so this thread keeps running
				// for as long as the loop does.
				Looper.loop();

			}
		});
		t.start();
	}

	/**
	 * 加载视图
	 */
	public void setKMData() {

		viewPager = (ViewPager) findViewById(R.id.viewpager);

		refreshData();

		// The adapter is created only once; later calls keep it together with the list it was
		// first given, and only setFragments replaces that list.
		if (fmsa == null) {
			fmsa = new FmtPagerAdapter(getSupportFragmentManager(),
					fragmentList);
		}
		viewPager.setAdapter(fmsa);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// Reapplies the saved index so a rebuild returns to the subject that was showing.
		viewPager.setCurrentItem(currentkmindex);
		refresh = false;

	}

	/**
	 * Pages the subject fragments; the first constructor leaves the list null, so setFragments
	 * must be called before getCount or getItem are used.
	 */
	public class FmtPagerAdapter extends FragmentPagerAdapter {
		private List<NewBM_KeMuContentFragment> fragmentsList;
		private FragmentManager fm;

		public FmtPagerAdapter(FragmentManager fm) {
			super(fm);
			this.fm = fm;
		}

		public FmtPagerAdapter(FragmentManager fm,
				List<NewBM_KeMuContentFragment> fragments) {
			super(fm);
			this.fragmentsList = fragments;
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
		 * Left empty so FragmentPagerAdapter does not detach a fragment that scrolls off screen;
		 * every fragment stays attached until setFragments removes it.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

		/**
		 * POSITION_NONE tells the ViewPager that every page changed, so notifyDataSetChanged
		 * rebuilds all pages instead of keeping the old ones.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		public void setFragments(List<NewBM_KeMuContentFragment> fragments) {
			if (this.fragmentsList != null) {
				// Old fragments are removed in a single transaction before the list is swapped, so
				// the manager does not keep the previous set.
				FragmentTransaction ft = fm.beginTransaction();
				for (Fragment f : this.fragmentsList) {
					ft.remove(f);
				}
				ft.commit();
				// Runs the removal synchronously, so it is finished before notifyDataSetChanged
				// asks for the new fragments.
				fm.executePendingTransactions();
			}

			this.fragmentsList = fragments;
			notifyDataSetChanged();
		}
	}

	/**
	 * 加载视图监听器
	 * 
	 */
	public class MyOnPageChangeListener implements
			ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {

			// Keeps the shared index in step with swipes, so the next button press moves on from
			// the page the user swiped to.
			currentkmindex = arg0;

			if(currentkmindex==0){
				lastbt.setVisibility(View.INVISIBLE);
			}else{
				lastbt.setVisibility(View.VISIBLE);
			}

			if(currentkmindex<kmlist.length()-1){
				nextbt.setVisibility(View.VISIBLE);
			}else{
				nextbt.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * 刷新数据
	 */
	public void refreshData() {

		fragmentList = new ArrayList<NewBM_KeMuContentFragment>();

		if (kmlist != null && kmlist.length() > 0) {
			for (int i = 0; i < kmlist.length(); i++) {

				// Each entry is wrapped on its own, so an entry that is not a JSON object is
				// skipped; the pager then has fewer pages than kmlist has entries, and page and
				// array indices no longer match.
				try {
					NewBM_KeMuContentFragment f = new NewBM_KeMuContentFragment(
							kmlist.getJSONObject(i));
					fragmentList.add(f);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * On a parse failure zkzinfo keeps its previous value (null on the first call) and the error
	 * is only printed.
	 */
	public void getInfo(){
		try{
			zkzinfo = new JSONObject(datastr);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	public void setData(){
		try{
			TextView titletxt = (TextView)this.findViewById(R.id.zkz_ksname);
			titletxt.setText(ksname);

			ImageView head = (ImageView)this.findViewById(R.id.zkz_head);
			// optString gives an empty string when "photo" is absent, and stringtoBitmap turns
			// undecodable input into null before rounding.
			Bitmap bp = LmqTools.toRoundBitmap(stringtoBitmap(zkzinfo.optString("photo")));
			head.setImageBitmap(bp);

			TextView yonghuname = (TextView)this.findViewById(R.id.zkz_yonghuname);
			String xingming = "";
			// Every field below follows one rule: if the key is missing, the label is shown with
			// an empty value.
			if(zkzinfo.has("姓名")){
				xingming = zkzinfo.getString("姓名");
			}
			yonghuname.setText("姓    名:"+xingming);
			username = xingming;


			TextView  zkz_yonghusex = (TextView)this.findViewById(R.id.zkz_yonghusex);
			String yonghusex = "";
			if(zkzinfo.has("性别")){
				yonghusex = zkzinfo.getString("性别");
			}
			zkz_yonghusex.setText("性    别:"+yonghusex);


			TextView  zkz_yonghuidcard = (TextView)this.findViewById(R.id.zkz_yonghuidcard);
			String yonghuidcard = "";
			if(zkzinfo.has("身份证号")){
				yonghuidcard = zkzinfo.getString("身份证号");
			}
			zkz_yonghuidcard.setText("身份证号:"+yonghuidcard);
			idcard = yonghuidcard;

			TextView  zkz_yonghuzkzno = (TextView)this.findViewById(R.id.zkz_yonghuzkzno);
			String yonghuzkzno = "";
			if(zkzinfo.has("准考证号")){
				yonghuzkzno = zkzinfo.getString("准考证号");
			}
			zkz_yonghuzkzno.setText("准考证号:"+yonghuzkzno);

			TextView  zkz_zpdanwei = (TextView)this.findViewById(R.id.zkz_zpdanwei);
			String dwmc = "";
			// "单位名称" takes precedence; "招聘单位" is read only when the first key is absent.
			if(zkzinfo.has("单位名称")){
				dwmc = zkzinfo.getString("单位名称");
			}else if(zkzinfo.has("招聘单位")){
				dwmc = zkzinfo.getString("招聘单位");
			}
			zkz_zpdanwei.setText("招聘单位:"+dwmc);

			TextView zkz_zpgangwei = (TextView)this.findViewById(R.id.zkz_zpgangwei);
			String zpgangwei = "";
			if(zkzinfo.has("岗位名称")){
				zpgangwei = zkzinfo.getString("岗位名称");
			}
			zkz_zpgangwei.setText("岗位名称:"+zpgangwei);

			TextView zkz_zpgangweidaima = (TextView)this.findViewById(R.id.zkz_zpgangweidaima);
			String zpgangweidaima = "";
			if(zkzinfo.has("岗位代码")){
				zpgangweidaima = zkzinfo.getString("岗位代码");
			}
			zkz_zpgangweidaima.setText("岗位代码:"+zpgangweidaima);

			TextView  zkz_ksno = (TextView)this.findViewById(R.id.zkz_ksno);
			String ksno = "";
			if(zkzinfo.has("考室号")){
				ksno = zkzinfo.getString("考室号");
			}
			zkz_ksno.setText("考 室 号:"+ksno);

			TextView  zkz_zwno = (TextView)this.findViewById(R.id.zkz_zwno);
			String zwno = "";
			if(zkzinfo.has("座位号")){
				zwno = zkzinfo.getString("座位号");
			}
			zkz_zwno.setText("座 位 号:"+zwno);

			TextView  zkz_ksaddress = (TextView)this.findViewById(R.id.zkz_ksaddress);
			// This local shadows the field of the same name, so the field ksaddress keeps its
			// initial empty value.
			String ksaddress = "";
			if(zkzinfo.has("考试地址")){
				ksaddress = zkzinfo.getString("考试地址");
			}
			zkz_ksaddress.setText("考试地址:"+ksaddress);

			// This is assigned last, so an earlier exception skips it and the subject views stay
			// hidden. getJSONArray itself throws JSONException when "examplan" is absent.
			kmlist = zkzinfo.getJSONArray("examplan");

		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	public void setKMSC(){
		try{

			kmscrollview = (LinearLayout)this.findViewById(R.id.kmscrollview);
			kmscrollview2 = (LinearLayout)this.findViewById(R.id.kmscrollview2);
			hcscollview = (HorizontalScrollView)this.findViewById(R.id.hcscollview);

			LayoutInflater mInflater=LayoutInflater.from(mcontext);
			// More than one subject gives a horizontal strip of cards; one subject gives a single
			// card in kmscrollview2 with the strip hidden.
			if(kmlist.length()>1){
				kmscrollview2.setVisibility(View.GONE);
				kmscrollview.setVisibility(View.VISIBLE);
				hcscollview.setVisibility(View.VISIBLE);
				for(int i=0;i<kmlist.length();i++){
					// A blank 20x20 view is put between cards as spacing, never before the first
					// card.
					if(i>0){
						TextView tx = new TextView(mcontext);
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(20, 20);
						tx.setLayoutParams(lp);
						kmscrollview.addView(tx);
					}

					// Inflated with attachToRoot false so the parent's layout params are applied
					// without adding the view twice; addView below attaches it.
					View mView = mInflater.inflate(R.layout.kmcontent,kmscrollview, false);

					TextView kskm = (TextView)mView.findViewById(R.id.zkz_kemu);
					TextView ksrq = (TextView)mView.findViewById(R.id.zkz_ksrq);
					TextView kstime = (TextView)mView.findViewById(R.id.zkz_time);
					JSONObject km = kmlist.getJSONObject(i);
					// getString throws when a subject key is missing, which ends the loop; cards
					// added up to that point stay on screen.
					kskm.setText("考试科目:"+km.getString("考试科目"));
					ksrq.setText("考试日期:"+km.getString("考试日期"));
					kstime.setText("考试时间:"+km.getString("考试时间"));

					mView.setBackgroundResource(R.drawable.whitebgconor);

					kmscrollview.addView(mView);
				}
			}else{
				kmscrollview2.setVisibility(View.VISIBLE);
				kmscrollview.setVisibility(View.GONE);
				hcscollview.setVisibility(View.GONE);

				View mView = mInflater.inflate(R.layout.kmcontent,kmscrollview, false);

				TextView kskm = (TextView)mView.findViewById(R.id.zkz_kemu);
				TextView ksrq = (TextView)mView.findViewById(R.id.zkz_ksrq);
				TextView kstime = (TextView)mView.findViewById(R.id.zkz_time);
				// With an empty array getJSONObject(0) throws, and the catch leaves kmscrollview2
				// visible with no card in it.
				JSONObject km = kmlist.getJSONObject(0);
				kskm.setText("考试科目:"+km.getString("考试科目"));
				ksrq.setText("考试日期:"+km.getString("考试日期"));
				kstime.setText("考试时间:"+km.getString("考试时间"));

				mView.setBackgroundResource(R.drawable.whitebgconor);

				kmscrollview2.addView(mView);
			}

		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Builds "name@idcard@zkzno@ksno@zwno@address@subjects", where subjects are joined by "$" and
	 * each subject's fields by "#".
	 */
	public String getqrcodestr(){
		String qrcodestr = "";
		try{
			String name = "";
			String idcard = "";
			String ksno = "";
			String zwno = "";
			String zkzno = "";
			String ksaddress = "";

			// A field that setData treats as optional becomes an empty field here too.
			name = zkzinfo.optString("姓名");
			idcard = zkzinfo.optString("身份证号");
			zkzno = zkzinfo.optString("准考证号");
			ksno = zkzinfo.optString("考室号");
			zwno = zkzinfo.optString("座位号");
			// The address is read under "考点地址", or else under "考试地址", the key shown on the card.
			ksaddress = zkzinfo.has("考点地址") ? zkzinfo.getString("考点地址") : zkzinfo.optString("考试地址");

			String kmstr = "";
			if (kmlist != null && kmlist.length() > 0) {
				for (int i = 0; i < kmlist.length(); i++) {

					JSONObject km = kmlist.getJSONObject(i);
					String kmname = km.getString("考试科目");
					String ksrq = km.getString("考试日期");
					String kstime = km.getString("考试时间");
					String kmjsno = "";
					String kmzwno = "";
					// Room and seat per subject are optional, while subject, date and time are
					// required; if one is missing, getString throws and the whole string falls
					// back to empty.
					if(km.has("考室号")){
						kmjsno = km.getString("考室号");
					}
					if(km.has("座位号")){
						kmzwno = km.getString("座位号");
					}
					// For subject A on d1 at t1 with room 3 and no seat this gives "A#d1#t1#3#",
					// so a missing field still keeps its place among the "#" separators.
					String kminfo = kmname + "#" + ksrq + "#" + kstime + "#" + kmjsno + "#" + kmzwno;

					if (kmstr.length() == 0) {
						kmstr = kminfo;
					} else {
						kmstr = kmstr + "$" + kminfo;
					}
				}
			}

			// With no subjects the string ends in "@" followed by nothing, so the seven
			// "@"-separated positions are always present.
			qrcodestr = name+"@"+idcard+"@"+zkzno+"@"+ksno+"@"+zwno+"@"+ksaddress+"@"+kmstr;
		}catch(Exception ex){
			// Any failure, including a null zkzinfo, returns the empty string set at the start
			// rather than a partial one.
			ex.printStackTrace();
		}

		return qrcodestr;
	}
}
