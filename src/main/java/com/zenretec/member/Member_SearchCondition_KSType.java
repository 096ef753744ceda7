/*
 * Shows exam categories fetched from the server for the caller's appid, sends the picked category
 * on to Member_SearchKS, and hands that screen's choice back to its own caller. onCreate reads the
 * extras and calls init, then asyncGetTypelist runs getNewsTypelist off the UI thread.
 * onPostExecute stores the list in source and calls setGridView1Data, which binds the grid and its
 * click handler. A tap opens the search screen with request code 1. onActivityResult then relays
 * the returned id and name with RESULT_OK and finishes.
 */
package com.zenretec.member;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zenretec.adapter.ExamGroupsItem;
import com.zenretec.adapter.ExamTypeListAdapter;
import com.zenretec.adapter.SearchConditionListAdapter;
import com.zenretec.expandablelistview.CustomGridView;
import com.zenretec.ksb.KSBApp;
import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;
import com.zenretec.ksb.SearchChengJi;
import com.zenretec.tool.LmqTools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 考试类别
 */
public class Member_SearchCondition_KSType extends MyActivity{
	private CustomGridView gridView2,gridView1;
	private ExamTypeListAdapter sa;
	private SearchConditionListAdapter sa2;
	
	private ProgressDialog pdialog;
	private String errormes="";
	//解析返回的信息
	private ArrayList<ExamGroupsItem> source;
	private boolean ischild=false;
	private int Indexitem_child=0;
	private int Indexitem1=0;
	private TextView gridView1Title,ksyeartext;
	
	private String typeId="";//分类id
	
	private String selectedId="";
	private String selectedYear="";//选择的考试年份
	private String appid="";
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only a RESULT_OK reply carrying data is relayed; a cancelled search leaves this screen
		// open for another pick. The requestCode is not checked.
		if(resultCode==RESULT_OK){
			if(data!=null){
				String ksid=data.getStringExtra("selectedks");
				String ksname=data.getStringExtra("ksname");
				
				// The keys are renamed on the way back: selectedks becomes resultid and ksname
				// becomes resultname, which is what the caller reads.
				Intent it=new Intent();
				it.putExtra("resultid", ksid);
				it.putExtra("resultname", ksname);
				setResult(RESULT_OK, it);
				Member_SearchCondition_KSType.this.finish();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Builds a fresh adapter each time the screen returns to the foreground, but only once a
		// fetch has filled source.
		if(source!=null&&source.size()>0)
			setGridView1Data();
	}

	@Override
	public void onCreate() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.member_searchcondition_kstype);
		// An exception while reading extras or starting the fetch is only printed, and the screen
		// stays up with nothing loaded.
		try{
			appid=getIntent().getStringExtra("appid");
			selectedYear=getIntent().getStringExtra("year");
			// A missing typeId extra defaults to 1 and is kept as text; the click handler parses
			// it back with Integer.valueOf.
			typeId=getIntent().getIntExtra("typeId", 1)+"";
			
			init();
			asyncGetTypelist();
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	public void init(){
		gridView1=(CustomGridView)findViewById(R.id.gridView1);
		gridView2=(CustomGridView)findViewById(R.id.gridView2);
		
		Button back=(Button)findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Member_SearchCondition_KSType.this.finish();
			}
			
		});
		
	}
	public void setGridView1Data(){
		// A failed or empty fetch hides the category grid instead of showing an empty one.
		if(source==null||source.size()==0){
			gridView1.setVisibility(View.GONE);
			return;
		}
		sa=new ExamTypeListAdapter(Member_SearchCondition_KSType.this, source);
		gridView1.setAdapter(sa);
		gridView1.setNumColumns(1);
		
		gridView1.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
				// The selection is highlighted and its id recorded before the search screen opens.
				// Request code 1 routes the reply to onActivityResult.
				sa.setSeclection(position);
				sa.notifyDataSetChanged();
				selectedId=source.get(position).getId();

				if(Integer.valueOf(typeId)==SearchChengJi.SEARCHTAG_ZHUNKAOZHENG){
					Intent it=new Intent(Member_SearchCondition_KSType.this,Member_SearchKS.class);
					it.putExtra("typeId", typeId);
					it.putExtra("selectedYear", selectedYear);
					it.putExtra("kstype", selectedId);
					it.putExtra("appid", appid);
					startActivityForResult(it,1);
				}
				else{
					Intent it=new Intent(Member_SearchCondition_KSType.this,Member_SearchKS.class);
					it.putExtra("typeId", typeId);
					it.putExtra("selectedYear", selectedYear);
					it.putExtra("kstype", selectedId);
					it.putExtra("appid", appid);
					startActivityForResult(it,1);
				}
			}
			
		});
	}
	/**
	 * Needs sa to be bound and source to be non-empty, since it reads index 0.
	 */
	public void setDefaultData(){
		sa.setSeclection(0);
		selectedId=source.get(0).getId();
		sa.notifyDataSetChanged();
	}
	public void setGridView2Data(){
		// Builds a three-column year grid; if the current year is Y, the cells are Y, Y-1 and Y-2
		// in that order.
		int currentyear=Calendar.getInstance().get(Calendar.YEAR);
		tempsource=new ArrayList<ExamGroupsItem>();
		// Only the third constructor argument, the title, carries the year; the other fields are
		// empty and the leaf flag is false.
		ExamGroupsItem ni=new ExamGroupsItem("","",currentyear+"","",false,"");
		ExamGroupsItem ni2=new ExamGroupsItem("","",(currentyear-1)+"","",false,"");
		ExamGroupsItem ni3=new ExamGroupsItem("","",(currentyear-2)+"","",false,"");
		tempsource.add(ni);
		tempsource.add(ni2);
		tempsource.add(ni3);
		
		sa2=new SearchConditionListAdapter(Member_SearchCondition_KSType.this, tempsource);
		gridView2.setAdapter(sa2);
		gridView2.setNumColumns(3);
		
		gridView2.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
				sa2.setSeclection(position);
				sa2.notifyDataSetChanged();
				// The year is stored before the category check, so it is kept even when the toast
				// blocks navigation.
				selectedYear=tempsource.get(position).title;
				
				if(selectedId.length()==0){
					Toast.makeText(Member_SearchCondition_KSType.this, "请选择考试类别！", Toast.LENGTH_SHORT).show();
					return;
				}
				
				// Unlike the category grid, this starts the search without expecting a result, and
				// passes the caller's title but not appid.
				Intent it=new Intent(Member_SearchCondition_KSType.this,Member_SearchKS.class);
				it.putExtra("typeId", typeId);
				it.putExtra("title", getIntent().getStringExtra("title"));
				it.putExtra("selectedYear", selectedYear);
				it.putExtra("kstype", selectedId);
				startActivity(it);
			}
			
		});
	}
	
	// 请求网络
	public void asyncGetTypelist() {
		AsyncTask<Void, Void, ArrayList<ExamGroupsItem>> mytask = new AsyncTask<Void, Void, ArrayList<ExamGroupsItem>>() {
			@Override
			protected void onPostExecute(ArrayList<ExamGroupsItem> result) {
				// The dialog is nulled after it is closed so a later showProDialog starts from a
				// fresh one.
				if (pdialog != null) {
					pdialog.cancel();
					pdialog.dismiss();
					pdialog = null;
				}
				// An empty list is handled like a failure. errormes was written by getNewsTypelist
				// on the background thread before this runs.
				if (result != null && result.size() > 0) {
					source=result;
				}
				else {
					source=null;
					Toast.makeText(Member_SearchCondition_KSType.this, errormes, Toast.LENGTH_SHORT)
							.show();
				}
				// Runs in both branches so a failure hides the grid as well.
				setGridView1Data();
			}
			@Override
			protected void onPreExecute() {
				showProDialog("请稍后...");
				
			}

			@Override
			protected ArrayList<ExamGroupsItem> doInBackground(Void... params) {
				return getNewsTypelist();
			}
		};
		mytask.execute();
	}

	@Override
	public void showProDialog(final String mes) {
		// The dialog is built and shown on the UI thread, so pdialog is set before the task can
		// finish.
		runOnUiThread(new Runnable() {
			public void run() {
				pdialog = new ProgressDialog(Member_SearchCondition_KSType.this);
				pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置进度条的形式为圆形转动的进度条
				pdialog.setTitle("");// 设置ProgressDialog
										// 标题
				pdialog.setMessage(mes);// 设置ProgressDialog
													// 提示信息
				pdialog.setIndeterminate(false);// 设置ProgressDialog 的进度条是否不明确
				pdialog.setCancelable(true);// 设置ProgressDialog
													// 是否可以按退回按键取消
				pdialog.show();
			}
		});
	}
	
	private ArrayList<ExamGroupsItem>tempsource;
	//获取初始列表信息
		public ArrayList<ExamGroupsItem> getNewsTypelist(){
			ArrayList<ExamGroupsItem> list=null;
			String url=LmqTools.BaseServerService+"appid="+this.appid+"&servid="+"F0000032";
			
			System.out.println(url);
			
					try {
						HttpGet httpGet = new HttpGet(url);
						DefaultHttpClient httpclient = LmqTools.getHttpClient();
						
						// Copies every cookie held in KSBApp.cookies into the client's store so
						// the request carries them.
						if(KSBApp.cookies!=null&&KSBApp.cookies.size()>0){
							for(int i=0;i<KSBApp.cookies.size();i++){
								httpclient.getCookieStore().addCookie(KSBApp.cookies.get(i));
							}
						}
						HttpResponse response = httpclient.execute(httpGet);
						HttpEntity entity = response.getEntity();
						// The body is read before the status check; for a non-200 status it is
						// discarded and a fixed message is used.
						String responseStr = EntityUtils.toString(entity);
						System.out.println(responseStr);
						
						int status_code = response.getStatusLine().getStatusCode();
						if (status_code == 200) {
							JSONObject jb=new JSONObject(responseStr);
							// A ret of 0 means success. msg is saved as errormes even then, and is
							// shown only if the resulting list is empty.
							int error=jb.getInt("ret");
							errormes=jb.getString("msg");
							if(error==0){
								// A JSON null under data reads back as the text "null" and is
								// reported as no data. A missing data key throws and ends in the
								// catch.
								if(jb.getString("data")==null||jb.getString("data").equalsIgnoreCase("null")){
									errormes="没有相关数据";
								}
								else{
									JSONArray jarray=jb.getJSONArray("data");
									if(jarray!=null){
										list=new ArrayList<ExamGroupsItem>();
										for(int i=0;i<jarray.length();i++){
											JSONObject jb0=jarray.getJSONObject(i);
											
											String childrenstr=jb0.getString("children");
											// An empty children string marks a leaf. Leaves get an
											// empty short title; other items must carry
											// shorttitle, or the whole fetch fails.
											boolean isleaf=false;
											if(childrenstr.length()==0)
												isleaf=true;
											
											ExamGroupsItem ni=new ExamGroupsItem(
													jb0.getString("id"),
													jb0.getString("parentid"),
													jb0.getString("title"),
													isleaf?"":jb0.getString("shorttitle"),
													isleaf,
													childrenstr
											);

											list.add(ni);
										}
									}
								}
							}
						}
						else{
							errormes="获取数据失败！";
						}
					} catch (Exception e) {
						System.out.println("login error happened  ");
						errormes="获取数据失败！";
						e.printStackTrace();
						list=null;
					}
					
			return list;
		}
		/**
		 * Parses a children JSON array into maps, storing appid as id and name as title and
		 * keeping children as-is. It returns null for null or empty input, or when any element
		 * lacks a field.
		 */
		public ArrayList<HashMap<String,Object>> getChildrenData(String childrenstr){
			ArrayList<HashMap<String,Object>> list=null;
			if(childrenstr==null||childrenstr.length()==0)
				return list;
					try {
						JSONArray jarray=new JSONArray(childrenstr);
						if(jarray!=null){
							list=new ArrayList<HashMap<String,Object>>();
							for(int i=0;i<jarray.length();i++){
								HashMap<String,Object> data=new HashMap<String, Object>();
								JSONObject jb0=jarray.getJSONObject(i);
								data.put("id", jb0.getString("appid"));
								data.put("title", jb0.getString("name"));
								data.put("children", jb0.getString("children"));
								list.add(data);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						list=null;
					}
			return list;
		}
}
