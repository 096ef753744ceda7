/*
 * Loads a list of exam categories from the server for an app id and shows them as a one-column
 * grid. init starts asyncGetTypelist, which shows a spinner, runs getNewsTypelist off the UI
 * thread, then stores the result in source and calls setGridView1Data to build the adapter from
 * it. The shared source field is written only on the UI thread in onPostExecute, while errormes is
 * set by the background call and read later for the failure toast. Tapping a row with no children
 * records it as the current exam type; a row with children hands its child list to
 * AddDingZhi_SelectKs.
 */
package com.zenretec.dingzhi;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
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
import com.zenretec.expandablelistview.CustomGridView;
import com.zenretec.home.AppHome_New;
import com.zenretec.ksb.KSBApp;
import com.zenretec.ksb.Login;
import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;
import com.zenretec.tool.LmqTools;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the "tag" extra to choose between the DINGZHI and SEARCH modes, and reads "appid" and
 * "title" extras to set up the screen.
 */
public class AddDingZhi extends MyActivity {

	
	private CustomGridView gridView1;
	private TextView gridView1Title;
	private String errormes="";
	private ArrayList<ExamGroupsItem> source;
	
	
	
	private ExamTypeListAdapter sa;//一级菜单适配器
	private ExamTypeListAdapter sa2;//二级菜单适配器
	private ArrayList<ExamGroupsItem> tempsource;
	private boolean ischild=false;//判断二级栏目是否打开过
	private ProgressDialog pdialog;
	private int Indexitem_child=0;//二级下标
	private int Indexitem1=0;//一级下标
	public static int EXAMTYPE_DINGZHI=0;
	public static int EXAMTYPE_SEARCH=1;
	/**
	 * Holds EXAMTYPE_DINGZHI or EXAMTYPE_SEARCH; only DINGZHI mode goes on to ChooseService after
	 * a leaf is picked.
	 */
	private int currenttag=0;
	private String appid="";
	@Override
	protected void onResume() {
		super.onResume();
		// With no session token the login screen is started on top; this activity stays on the
		// stack and runs onResume again when the user returns.
		if(LmqTools.getSessionToken(this).length()==0){
			Intent it=new Intent(this, Login.class);
			startActivity(it);
		}
	}

	@Override
	public void onCreate() {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.adddingzhi);
		// A missing "tag" extra falls back to DINGZHI mode.
		currenttag=getIntent().getIntExtra("tag", EXAMTYPE_DINGZHI);
		init();
	}

	public void init(){
		
		appid=getIntent().getStringExtra("appid");
		// An absent or empty "appid" extra falls back to the stored current app id, so
		// getNewsTypelist always has some id to put in its URL.
		if(appid==null||appid.length()==0){
			appid=LmqTools.getCurrentAppid(this);
		}
		this.gridView1=(CustomGridView)this.findViewById(R.id.gridView1);
		this.gridView1Title=(TextView)this.findViewById(R.id.gridView1_title);
		// Tapping the title leaves any child level and rebuilds the grid from the cached top-level
		// source without fetching it again.
		this.gridView1Title.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				ischild=false;
				gridView1Title.setVisibility(View.GONE);
				setGridView1Data();
			}
		});
		Button back=(Button)this.findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				finish();
			}
		});
		
		String title=getIntent().getStringExtra("title");
		if(title!=null&&title.length()>0){
			// The back button's text shows the caller's title when one was passed.
			back.setText(title);
		}
		
		this.ischild=false;
		this.asyncGetTypelist();
		
		Button gohome=(Button)findViewById(R.id.gohome);
		gohome.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(AddDingZhi.this, AppHome_New.class);
				// CLEAR_TOP returns to an existing home screen and removes the activities above
				// it; finish also closes this one.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
			
		});
		
		
	}
	@SuppressWarnings("unchecked")
	public void setGridView1Data(){
		// If the fetch failed or returned nothing, the grid is hidden instead of showing an empty
		// adapter.
		if(this.source==null||this.source.size()==0){
			this.gridView1.setVisibility(View.GONE);
			return;
		}
		// A new adapter is built on each call, so any earlier row highlight is lost when the title
		// resets the grid.
		sa=new ExamTypeListAdapter(this,this.source); 
		gridView1.setAdapter(sa);
		gridView1.setNumColumns(1);
		gridView1.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long rowId) {
				sa.setSeclection(position);
				sa.notifyDataSetChanged();
				// An empty children string marks a leaf; getNewsTypelist uses the same test to set
				// isleaf.
				if(source.get(position).children.length()==0){
					//无下级
					LmqTools.setCurrentExamTypeId(AddDingZhi.this, source.get(position).id);
					// In SEARCH mode only the exam type id is stored and no screen opens.
					if(currenttag==EXAMTYPE_DINGZHI){
						Intent it=new Intent(AddDingZhi.this, ChooseService.class);
						it.putExtra("ksid", source.get(position).id);
						it.putExtra("ksname", source.get(position).title);
						it.putExtra("appid", appid);
						startActivity(it);
					}
				}else{
					// 有下级（需要跳转下一个界面）
					tempsource=source.get(position).getChildrenList();
					Intent it=new Intent(AddDingZhi.this, AddDingZhi_SelectKs.class);
					//封装层级关系树到 下一个界面
					it.putExtra("tempsource", tempsource);
					it.putExtra("appid", appid);
					startActivity(it);
				}
			}
			
		});
	}
	
	
	
	/**
	 * Requires sa to exist and source to have at least one item, meaning setGridView1Data has
	 * already run on a non-empty list.
	 */
	public void setDefaultData(){//默认显示第一个详细信息
		sa.setSeclection(0);
		sa.notifyDataSetChanged();
		if(source.get(0).children.length()!=0){
			//选中上下级之间切换二级数据
			tempsource=source.get(0).getChildrenList();
		}
	}
	
	public void asyncGetTypelist(){
		AsyncTask<Void, Void, ArrayList<ExamGroupsItem>> mytask=new AsyncTask<Void, Void, ArrayList<ExamGroupsItem>>(){
			@Override
			protected void onPostExecute(
					ArrayList<ExamGroupsItem> result) {
				// The spinner from onPreExecute is closed and cleared before the grid is rebuilt,
				// whether the fetch worked or not.
				if(pdialog!=null){
					pdialog.cancel();
					pdialog.dismiss();
					pdialog=null;
				}
				if(result!=null&&result.size()>0){
					source=result;
				}else{
					source=null;
					// errormes holds the server's msg, the no-data message or the generic failure
					// text, whichever getNewsTypelist set last.
					Toast.makeText(AddDingZhi.this, errormes, Toast.LENGTH_SHORT).show();
				}
				setGridView1Data();
			}
			@Override
			protected void onPreExecute() {
				showProDialog("请稍后...");
			}
			@Override
			protected ArrayList<ExamGroupsItem> doInBackground(
					Void... params) {
				return getNewsTypelist();
			}
			};
			mytask.execute();
	}
	
	@Override
	public void showProDialog(final String mes){
		// The dialog is built on the UI thread, so pdialog is set before the task can finish.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				pdialog=new ProgressDialog(AddDingZhi.this);   
		        pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置进度条的形式为圆形转动的进度条
		        pdialog.setTitle("");
		        pdialog.setMessage(mes);
		        pdialog.setIndeterminate(false);// 设置进度条是否为不明确
		        pdialog.setCancelable(true);// 设置进度条是否可以按退回键取消
		        pdialog.show();
			}});
	}
	/**
	 * Runs on the background thread and returns null on any failure, with the reason left in
	 * errormes.
	 */
	public ArrayList<ExamGroupsItem> getNewsTypelist(){
		String url=LmqTools.BaseServerService+"appid="+appid+"&servid=F0000032";
		System.out.println(url);
		ArrayList<ExamGroupsItem> list=null;
		try{
			HttpGet httpGet=new HttpGet(url);
			DefaultHttpClient httpclient=LmqTools.getHttpClient();
			// Copies the app-wide cookies into this client's cookie store so the request carries
			// the session.
			if(KSBApp.cookies!=null&&KSBApp.cookies.size()>0){
				for(int i=0;i<KSBApp.cookies.size();i++){
					httpclient.getCookieStore().addCookie(KSBApp.cookies.get(i));
				}
			}
			HttpResponse response = httpclient.execute(httpGet);
			HttpEntity entity = response.getEntity();
			// The body is read before the status is checked, so it can be printed even for a
			// non-200 response.
			String str=EntityUtils.toString(entity);
			System.out.println(str);
			int status_code=response.getStatusLine().getStatusCode();
			if (status_code == HttpStatus.SC_OK) {						
				JSONObject jb=new JSONObject(str);
				int error=jb.getInt("ret");
				// msg is stored even on success, so errormes may hold the server's message when
				// ret is not 0; in that case the list stays null and onPostExecute toasts that
				// message.
				errormes=jb.getString("msg");
				if(error==0){
					// A data field holding the literal text "null" is treated as an empty result
					// with its own message.
					if(jb.getString("data")==null||jb.getString("data").equalsIgnoreCase("null")){
						errormes="没有相关数据";
						return null;
					}
					JSONArray jarray=jb.getJSONArray("data");
					if(jarray==null&&jarray.length()<=0){
						return null;
					}
					list=new ArrayList<ExamGroupsItem>();
					for(int i=0;i<jarray.length();i++){
						JSONObject jb0=jarray.getJSONObject(i);
						String childrenstr=jb0.getString("children");
						boolean isleaf;
						if(childrenstr.length()==0){
							isleaf=true;
						}else{
							isleaf=false;
						}
						
						// shorttitle is read only for non-leaf items; a leaf such as
						// {"id":"5","children":""} gets "" as its short title.
						ExamGroupsItem ni=new ExamGroupsItem(jb0.getString("id"),jb0.getString("parentid"), 
								jb0.getString("title"), isleaf?"":jb0.getString("shorttitle"), 
								isleaf, childrenstr);
						list.add(ni);
					}
				}
			}else{
				errormes="获取考试类别失败！";
			}
		}catch(Exception e){
			System.out.println("login error happened  ");
			errormes="获取考试类别失败！";
			e.printStackTrace();
			list=null;
		}
		return list;
	}
	
	
	
	
	/**
	 * Turns a children JSON array string into maps with keys id (from "appid"), title (from
	 * "name") and children; null or empty input, or a parse error, gives null.
	 */
	public ArrayList<HashMap<String,Object>> getChildrenData(String childrenstr){
		
		ArrayList<HashMap<String,Object>> list=null;
		if(childrenstr==null||childrenstr.length()==0){
			return list;
		}
			try{
				JSONArray jarray=new JSONArray(childrenstr);
				if(jarray==null&&jarray.length()<=0){
					return null;
				}
				list=new ArrayList<HashMap<String,Object>>();
				for(int i=0;i<jarray.length();i++){
					HashMap<String,Object> data=new HashMap<String,Object>();
					JSONObject jb0=jarray.getJSONObject(i);
					
					data.put("id", jb0.getString("appid"));
					data.put("title", jb0.getString("name"));
					data.put("children", jb0.getString("children"));
					list.add(data);
				}
			}catch(Exception e){
				e.printStackTrace();
				list=null;
			}
		return list;
	}
	
}
