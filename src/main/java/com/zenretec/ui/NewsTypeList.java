/*
 * Shows news categories as an expandable two-level list and opens the news list for the chosen
 * category. onCreate binds the views and starts a background task that calls getNewsTypelist to
 * fetch the category JSON. onPostExecute closes the spinner, stores the result in source or shows
 * errormes in a toast, and then calls setListView. The click listeners look up source by position
 * and save the chosen id through LmqTools.setCurrentNewsTypeId before starting NewsList. errormes
 * is written on the worker thread and read on the UI thread after the task ends.
 */
package com.zenretec.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.zenretec.adapter.NewsGroupsItem;
import com.zenretec.expandablelistview.DoubleGroupAdapter;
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

/**
 * 新闻类别
 * */
public class NewsTypeList extends MyActivity{
	private ExpandableListView lv;
	private DoubleGroupAdapter sa;
	/**
	 * Category list from the last fetch; null when the fetch failed or returned nothing, and both
	 * click listeners index into it by position.
	 */
	private ArrayList<NewsGroupsItem> source;
	/**
	 * Toast text for an empty result, set by getNewsTypelist from the server's msg field or a
	 * fixed failure message.
	 */
	private String errormes = "";
	private ProgressDialog pdialog;  //异步加载旋转框
	@Override	
	protected void onResume() {
		super.onResume();
	}
	@Override
	public void onCreate() {
		// Must run before setContentView, because Android rejects window features once content has
		// been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  //设置无标题
		setContentView(R.layout.newstypelist);
		// init runs first so lv is bound before setListView is reached from onPostExecute.
		init();
		asyncGetTypelist();
	}

	public void init(){
		lv=(ExpandableListView)findViewById(R.id.lv);
		Button back=(Button)findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	public void setListView(){
		// A null or empty source hides the list and drops the adapter, so a failed load shows
		// nothing stale.
		if(source==null||source.size()==0){
			sa=null;
			lv.setVisibility(View.GONE);
		}
		else
		{
			lv.setVisibility(View.VISIBLE);
			sa=new DoubleGroupAdapter(this,source);
			lv.setAdapter(sa);
			lv.setDividerHeight(0);  //设置组之间的分割线高度
			lv.setGroupIndicator(null);   //去掉自带的图标属性
			//展开点下方的子菜单列表的背景色 
			lv.setCacheColorHint(0);
			//第一级菜单展开时的监听事件
			lv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
				@Override
				public boolean onGroupClick(ExpandableListView arg0, View arg1,
						int groupPosition, long arg3) {
					//如果没有子菜单直接进入列表
					if(source.get(groupPosition).children.length()==0){
						LmqTools.setCurrentNewsTypeId(NewsTypeList.this, source.get(groupPosition).id);
						Intent it =new Intent(NewsTypeList.this,NewsList.class);
						startActivity(it);
					}		
					return false;
				}
			});      
			//子菜单点擊的監聽事件
			lv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				@Override
				public boolean onChildClick(ExpandableListView parent, View v,
						int groupPosition, int childPosition, long id) {
					// The child is looked up in the group's getChildlist by position, which relies
					// on DoubleGroupAdapter listing the same children in the same order.
					LmqTools.setCurrentNewsTypeId(NewsTypeList.this, source.get(groupPosition).getChildlist().get(childPosition).id);
					Intent it =new Intent(NewsTypeList.this,NewsList.class);
					startActivity(it);
					return false;
				}
			});
		}
	}
	//异步获取新闻类别列表
	public void asyncGetTypelist(){
		// onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker, so
		// the network call stays off the UI thread while every view change happens on it.
		AsyncTask<Void, Void, ArrayList<NewsGroupsItem>> mytask= new AsyncTask<Void, Void, ArrayList<NewsGroupsItem>>() {
			@Override
			protected void onPostExecute(ArrayList<NewsGroupsItem> result) {
				// Nulling pdialog after closing it lets a later fetch build a fresh dialog.
				if(pdialog!=null){
					pdialog.cancel();
					pdialog.dismiss();
					pdialog = null;
				}
				if(result!=null&&result.size()>0){
					source=result;
				}
				else{
					source=null;
					Toast.makeText(NewsTypeList.this, errormes, Toast.LENGTH_SHORT).show();
				}
				setListView();
			}
			@Override
			protected void onPreExecute() {
				showProDialog("请稍后...");
			}		
			@Override
			protected ArrayList<NewsGroupsItem> doInBackground(Void... params) {
				return getNewsTypelist();
			}
		};
		mytask.execute();
	}
	@Override
	public void showProDialog(final String mes) {
		// The dialog is built on the UI thread, so pdialog is set before the task can finish.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				pdialog = new ProgressDialog(NewsTypeList.this);
				pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pdialog.setTitle("");
				pdialog.setMessage(mes);
				pdialog.setIndeterminate(false);
				pdialog.setCancelable(true);
				pdialog.show();
			}
		});
	}
	
	/**
	 * 获取新闻的类别列表
	 */
	public ArrayList<NewsGroupsItem> getNewsTypelist(){
		// The request combines the base service address, the current appid and a fixed service id;
		// the URL and the raw body are printed to standard output.
		String url=LmqTools.BaseServerService+"appid="+LmqTools.getCurrentAppid(this)+"&servid=F0000022";
		System.out.println(url);
		ArrayList<NewsGroupsItem> list;
		try {
			HttpGet httpGet = new HttpGet(url);
			DefaultHttpClient httpclient =LmqTools.getHttpClient();
			// Copies each cookie in KSBApp.cookies into this client's store so the request carries
			// them.
			if(KSBApp.cookies!=null&&KSBApp.cookies.size()>0){
				for(int i=0;i<KSBApp.cookies.size();i++){
					httpclient.getCookieStore().addCookie(KSBApp.cookies.get(i));
				}
			}
			HttpResponse response =  httpclient.execute(httpGet);
			HttpEntity entity = response.getEntity();
			String str=EntityUtils.toString(entity);
			System.out.println(str);
			int status_code = response.getStatusLine().getStatusCode();
			// A non-200 status replaces any message with the fixed failure text.
			if(status_code == 200)  //请求正常
			{
				JSONObject jb=new JSONObject(str);
				// ret 0 means success; msg is stored even on success, and for a nonzero ret it
				// becomes the toast text.
				int error=jb.getInt("ret");
				errormes=jb.getString("msg");
				if(error == 0){  //请求成功
					// A missing data key makes getString throw into the catch below, while the
					// literal text null is treated as no data.
					if(jb.getString("data")!=null&&!jb.getString("data").equalsIgnoreCase("null"))  
					{  
						JSONArray jarray=jb.getJSONArray("data");
						if(jarray==null&&jarray.length()<=0){
							list=null;
						}
						else{
							list=new ArrayList<NewsGroupsItem>();
							for(int i=0;i<jarray.length();i++)
							{
								JSONObject jb0=jarray.getJSONObject(i);
								// A missing children key leaves an empty string, so
								// {"id":"5","parentid":"0","title":"A"} gives noChildren true and
								// a click on that group opens NewsList directly.
								String childrenstr = "";
								if(jb0.has("children")){
									childrenstr = jb0.getString("children");
								}
								boolean noChildren=false;
								if(childrenstr.length()==0){
									noChildren=true;
								}
								// A missing id, parentid or title throws, and the catch then
								// discards the whole list, not just that item.
								NewsGroupsItem ni=new NewsGroupsItem(jb0.getString("id"), jb0.getString("parentid"), jb0.getString("title"), noChildren, childrenstr, false);
								list.add(ni);
							}
						}
					}else{
						errormes="没有相关数据";
						list=null;
					}
				}
				else {
					list=null;
				}
			}else{
				errormes="获取新闻类别失败！";
				list=null;
			}
		} catch (Exception e) {
			System.out.println("login error happened  ");
			errormes="获取新闻类别失败！";
			e.printStackTrace();
			list=null;	
		}
		return list;
	}	
	/**
	 * 解析子菜单列表
	 */
	public ArrayList<HashMap<String,Object>> getChildrenData(String childrenstr){
		ArrayList<HashMap<String,Object>> list;
        // Turns a children JSON array into maps keyed id (from appid), title (from name) and
        // children; null or empty input, or any element missing one of those keys, returns null.
        if (childrenstr == null || childrenstr.length() == 0) {
            list = null;
        } else {
            try {
                JSONArray jarray = new JSONArray(childrenstr);
                if (jarray == null && jarray.length() <= 0) {
                    list = null;
                } else {
                    list = new ArrayList<HashMap<String, Object>>();
                    for (int i = 0; i < jarray.length(); i++) {
                        HashMap<String, Object> data = new HashMap<String, Object>();
                        JSONObject jb0 = jarray.getJSONObject(i);
                        data.put("id", jb0.getString("appid"));
                        data.put("title", jb0.getString("name"));
                        data.put("children", jb0.getString("children"));
                        list.add(data);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                list = null;
            }
        }
        return list;
	}
}
