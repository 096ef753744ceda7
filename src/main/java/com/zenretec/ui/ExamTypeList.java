/*
 * Loads exam categories from the server and shows them as a three-column grid with up to two
 * levels. asyncGetTypelist shows a spinner, runs getNewsTypelist off the UI thread, then hands the
 * list to setGridView1Data. Tapping a leaf item stores its id as the current exam type and opens
 * ChooseService. Tapping an item with children shows its title as a header and rebuilds the grid
 * with the children; tapping the header restores the top-level list kept in source. The ischild
 * flag tells the shared click handler which level is showing.
 */
package com.zenretec.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zenretec.adapter.ExamGroupsItem;
import com.zenretec.adapter.ExamTypeListAdapter;
import com.zenretec.dingzhi.ChooseService;
import com.zenretec.expandablelistview.CustomGridView;
import com.zenretec.ksb.KSBApp;
import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;
import com.zenretec.tool.LmqTools;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ExamTypeList extends MyActivity {

	private CustomGridView gridView1;
	private TextView gridView1Title;
	/**
	 * Top-level list from the last load; null after a failed or empty load.
	 */
	private ArrayList<ExamGroupsItem> source;
	private ProgressDialog pdialog;
	/**
	 * Message set by getNewsTypelist on the worker thread and shown in a toast by onPostExecute
	 * after a failed load.
	 */
	private String errormes = "";
	private ExamTypeListAdapter sa;
	/**
	 * True while the grid shows a child level; the click handler reads it to decide between
	 * opening a service and drilling down.
	 */
	private boolean ischild = false;
	/**
	 * Grid positions of the highlighted item, kept separately for the child level and the top
	 * level so the old highlight can be cleared.
	 */
	private int Indexitem_child = 0;
	private int Indexitem1=0;
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	public void onCreate() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		setContentView(R.layout.examtypelist);
		init();
		// init must run first so gridView1 exists before the async result is bound to it.
		this.asyncGetTypelist();
	}

	 
	public void init()
	{
		gridView1 = (CustomGridView)this.findViewById(R.id.gridView1);
		gridView1Title = (TextView)this.findViewById(R.id.gridView1_title);
		Button back = (Button)this.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				ExamTypeList.this.finish();
			}
		});
		gridView1Title.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Returning to the top level clears ischild before rebuilding, so the next tap is
				// treated as a top-level click.
				ischild = false;
				gridView1Title.setVisibility(View.GONE);
				setGridView1Data(source);
			}
		});
		ischild = false;
	}
	public void setGridView1Data(final ArrayList<ExamGroupsItem> datas)
	{
		// An empty or null list hides the grid instead of binding an empty adapter.
		if(datas!=null && datas.size()!=0){
		 sa = new ExamTypeListAdapter(ExamTypeList.this,  datas);
		gridView1.setAdapter(sa);
		gridView1.setNumColumns(3);
		// The listener captures this call's datas, so each rebuild installs a handler bound to the
		// level being shown.
		gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if(ischild){
					// Resets the previous child highlight to the resting colour; the null check
					// covers a position that no longer has a visible child.
					View oldChild = gridView1.getChildAt(Indexitem_child);
					if (oldChild != null) {
						oldChild.setBackgroundColor(Color.rgb(173, 221, 242));
					}
					// The new highlight is applied only when the view at that position is the one
					// that was clicked, which avoids colouring a recycled view.
					if(gridView1.getChildAt(arg2).getId()==arg1.getId()){//因为当选中的第一个时 点最后一个返回 所以listview会出现一个复用的问题则会引起旧的获得新的效果
					gridView1.getChildAt(arg2).setBackgroundColor(Color.rgb(56, 160, 206));
					Indexitem_child = arg2;}
					// At the child level every tap opens ChooseService for that child.
					LmqTools.setCurrentExamTypeId(ExamTypeList.this,datas.get(arg2).id);
					Intent it2 = new Intent(ExamTypeList.this,ChooseService.class); 
					it2.putExtra("ksid",datas.get(arg2).id);
					it2.putExtra("ksname",datas.get(arg2).title);
					startActivity(it2); 
				}else{//非二级目录
					gridView1.getChildAt(Indexitem1).setBackgroundColor(Color.rgb(173, 221, 242));
					if(gridView1.getChildAt(arg2).getId()==arg1.getId()){//因为当选中的第一个时 点最后一个返回 所以listview会出现一个复用的问题则会引起旧的获得新的效果
					gridView1.getChildAt(arg2).setBackgroundColor(Color.rgb(56, 160, 206));
					Indexitem1 = arg2;}
					// Items whose children are empty are leaves and open ChooseService. For
					// example, tapping position 2 with children shows its title above the grid,
					// sets ischild, and redraws the grid with the children, so the next tap opens
					// a service for the chosen child.
					if(datas.get(arg2).children.length()==0){
						LmqTools.setCurrentExamTypeId(ExamTypeList.this, datas.get(arg2).id);
						 Intent it2 = new Intent(ExamTypeList.this, ChooseService.class);
						it2.putExtra("ksid", datas.get(arg2).id);
						it2.putExtra("ksname", datas.get(arg2).title);
						startActivity(it2);
					}else{
					gridView1Title.setVisibility(View.VISIBLE);
					gridView1Title.setText(datas.get(arg2).getTitle());
					ischild = true;
					setGridView1Data(datas.get(arg2).getChildlist());
					}
				}
			}
			
		});
		}else{
			gridView1.setVisibility(View.GONE);
		}

	}
	/**
	 * 使用异步加载新闻类别
	 */
	public void asyncGetTypelist()
	{
		AsyncTask<Void, Void, ArrayList<ExamGroupsItem>> mytask = new AsyncTask<Void,Void,ArrayList<ExamGroupsItem> >()
				{

					@Override
					protected void onPostExecute(ArrayList<ExamGroupsItem>  result) {
						// The dialog is nulled after dismissal so a later load creates a fresh
						// one.
						if(pdialog!=null)
						{
							pdialog.cancel();
							pdialog.dismiss();
							pdialog = null;
						}
						// Both null and an empty list count as failure: source is cleared and
						// errormes is shown, after which setGridView1Data hides the grid.
						if(result!=null&&result.size()>0){
							source = result;
							
						}else{
							source = null;
							Toast.makeText(ExamTypeList.this, errormes, Toast.LENGTH_SHORT).show();
						}
						setGridView1Data(source);
						
					}

					@Override
					protected void onPreExecute() {
						showProDialog("请稍后...");
						
					}

					@Override
					protected ArrayList<ExamGroupsItem>  doInBackground(
							Void... params) {
						return getNewsTypelist();
					}
					
				};
				mytask.execute();
	}
	public void showProDialog(final String mes)
	{
		
		// Posted to the UI thread so the dialog can be built and shown even if this is called from
		// another thread.
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				pdialog = new ProgressDialog(ExamTypeList.this);
				pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pdialog.setTitle("");
				pdialog.setMessage(mes);
				pdialog.setIndeterminate(false);
				pdialog.setCancelable(true);
				pdialog.show();
			}
		});
	}
	public ArrayList<ExamGroupsItem> getNewsTypelist()
	{ArrayList<ExamGroupsItem>  list= null;
		// Category list request using service id F0000032 for the current app id.
		String url = LmqTools.BaseServerService+"appid="+LmqTools.getCurrentAppid(this)+"&servid=F0000032";
		System.out.println(url);
		try{
			 HttpGet httpGet = new HttpGet(url); 
			 DefaultHttpClient httpclient =LmqTools.getHttpClient();
	            // Session cookies from KSBApp are copied into the client so the request carries
	            // the logged-in session.
	            if(KSBApp.cookies!=null&&KSBApp.cookies.size()>0){
					 for(int i=0;i<KSBApp.cookies.size();i++){
						 httpclient.getCookieStore().addCookie(KSBApp.cookies.get(i));
					 }}
	          HttpResponse response =  httpclient.execute(httpGet); 
	          HttpEntity entity = response.getEntity(); 
	         String str = EntityUtils.toString(entity); 
	         System.out.println(str);
	         int status_code = response.getStatusLine().getStatusCode();
	         // Any status other than 200 yields null with a generic failure message.
	         if (status_code == 200){ 

	             //解析JSON 
	           JSONObject jb = new JSONObject(str);
	           int error = jb.getInt("ret");
	           // The server's msg is kept as errormes. When ret is non-zero the method returns
	           // null, and that text is what the user sees.
	           errormes = jb.getString("msg");
	           if(error==0)
	           {
	        	   // A data field whose text is "null" counts as no data, the same as a missing
	        	   // list.
	        	   if(jb.getString("data")!=null&&!jb.getString("data").equalsIgnoreCase("null")){
	        	   JSONArray jarray = jb.getJSONArray("data");
	        	   list=new ArrayList<ExamGroupsItem> ();
	        		   for(int i=0;i<jarray.length();i++)
	        		   {
	        			   JSONObject jb0 = jarray.getJSONObject(i);
	        			   String childrenstr = jb0.getString("children");//需要提交 因为要显示子一级的菜单
	        			   
	        			   boolean isleaf= false;
	        			   // An item with an empty children string is a leaf; its shorttitle is
	        			   // not read and an empty string is passed instead.
	        			   if(childrenstr.length()==0)//无子元素
	        			   {isleaf = true;}
	        			   ExamGroupsItem ni = new ExamGroupsItem( jb0.getString("id"), jb0.getString("parentid"),
	        					   jb0.getString("title"),isleaf?"":jb0.getString("shorttitle"),
	        							   isleaf,childrenstr );
	        			   
	        			   
	        			   list.add(ni);
	        		   }
	           }else{
	        	   errormes = "没有相关数据";
	        	   list=null;
	           }
	         
	           }else{
	        	   list=null;
	           }
	         }
	         else{errormes = "获取新闻类别失败！";list=null;}
		}catch(Exception e)
	        { System.out.println("login error happened  ");
	        errormes = "获取新闻类别失败！";
	             e.printStackTrace();
	             list=null;
	        }
		return list;
	}
	/**
	 * Parses a children JSON array into maps with keys id (from appid), title (from name) and
	 * children (raw text). Returns null for null or empty input, or when parsing fails.
	 */
	public ArrayList<HashMap<String,Object>> getChildrenData(String childrenstr)
	{ArrayList<HashMap<String,Object>>  list;
		try{
			
			if(childrenstr!=null &&childrenstr.length()!=0){
		       JSONArray jarray = new JSONArray(childrenstr);
        	   list=new ArrayList<HashMap<String,Object>> ();
        		   for(int i=0;i<jarray.length();i++)
        		   {   HashMap<String,Object> data= new HashMap<String,Object>();
        			   JSONObject jb0 = jarray.getJSONObject(i);
        			   data.put("id", jb0.getString("appid"));
        			   data.put("title", jb0.getString("name"));
        			   data.put("children", jb0.getString("children"));
        			   list.add(data);
        		   }
          
			}else{
				 list=null;
				}
		}catch(Exception e)
	        { e.printStackTrace();
	             list=null;
	        }
		return list;
	}
}
