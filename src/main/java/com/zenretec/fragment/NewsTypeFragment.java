/*
 * Fetches a two-level list of news categories from the server, shows it, and opens the news list
 * for the category the user picks. onCreateView reuses one root view; onActivityCreated then hooks
 * up the back button and starts an AsyncTask. The task shows a spinner dialog, calls
 * getNewsTypelist off the UI thread, and then closes the dialog, stores the result in source and
 * calls setListView. The fetch also writes errormes, which the UI thread shows as a toast when no
 * list comes back. Clicking a group with no children, or any child, saves that category id through
 * LmqTools and starts NewsList.
 */
package com.zenretec.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.zenretec.adapter.NewsGroupsItem;
import com.zenretec.expandablelistview.DoubleGroupAdapter;
import com.zenretec.ksb.KSBApp;
import com.zenretec.ksb.R;
import com.zenretec.tool.LmqTools;
import com.zenretec.ui.NewsList;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class NewsTypeFragment extends Fragment {
	private ExpandableListView lv;
	private DoubleGroupAdapter sa;
	private FragmentActivity mcontext;
	private View mView;
	private ArrayList<NewsGroupsItem> source;
	private ProgressDialog pdialog;
	private String errormes = "";
	private Button back;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    	    Bundle savedInstanceState) {
		// The root view is inflated only the first time and kept in mView, so a recreated view
		// hands back the same instance.
		if( mView==null ){
			mView = inflater.inflate(R.layout.newstypelist, null);
		}
    	// //缓存的rootView需要判断是否已经被加过parent，
		// 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误
		ViewGroup parent = (ViewGroup) mView.getParent();
		if (parent != null) {
			parent.removeView(mView);
		}
		lv = (ExpandableListView) mView.findViewById(R.id.lv);
		back = (Button) mView.findViewById(R.id.back);
    	// Every later step uses mcontext: the dialog, toast, adapter, URL and finish. It must
    	// therefore be set before onActivityCreated runs init and the fetch.
    	mcontext = getActivity();
    	return mView;
   }
    @Override public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
		asyncGetTypelist();
    }

	public void init(){
	    back.setOnClickListener(backclick);
	}
	/**
	 * 回退按钮事件监听
	 */
	private View.OnClickListener backclick = new View.OnClickListener() {
		public void onClick(View v) {
			// Back closes the whole host activity instead of popping this fragment.
			mcontext.finish();
		}
	};
	public void setListView(){
    	// A null or empty source hides the list and drops the adapter; otherwise a new adapter is
    	// built from source on each call.
    	if (source!=null&&source.size()!=0){
    		lv.setVisibility(View.VISIBLE);
    	    sa=new DoubleGroupAdapter(mcontext, source);
    	    lv.setAdapter(sa);
    		lv.setDividerHeight(0);
    		lv.setGroupIndicator(null);// 取消分组表示符样式
    		lv.setCacheColorHint(0);
    		lv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
				@Override
				public boolean onGroupClick(ExpandableListView parent, View v,
						int groupPosition, long id) {
					// Returning false keeps the default expand/collapse handling for every group.
					// Only a group whose raw children string is empty also opens NewsList.
					if (source.get(groupPosition).children.length()==0){
						LmqTools.setCurrentNewsTypeId(mcontext, source.get(groupPosition).id);
						Intent it = new Intent(mcontext, NewsList.class);
						startActivity(it);
					}
					return false;
				}
			});
    		lv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				
				@Override
				public boolean onChildClick(ExpandableListView parent, View v,
						int groupPosition, int childPosition, long id) {
						// The child id comes from the group's parsed child list, indexed by the
						// group and child positions the list reports.
						LmqTools.setCurrentNewsTypeId(mcontext,
								source.get(groupPosition).getChildlist().get(childPosition).id);
						Intent it = new Intent(mcontext, NewsList.class);
						startActivity(it);
					return false;
				}
			});
    	}else{
    		sa=null;
    		lv.setVisibility(View.GONE);
     	}
	}

    /**
     * 异步方式获取新闻类别列表
     */
	public void asyncGetTypelist(){
		AsyncTask<Void, Void, ArrayList<NewsGroupsItem>> mytask = new AsyncTask<Void, Void, ArrayList<NewsGroupsItem> >(){
			@Override
			protected void onPostExecute(ArrayList<NewsGroupsItem> result) {
				// The dialog is closed and the field cleared before the result is handled.
				if(pdialog != null){
					pdialog.cancel();
					pdialog.dismiss();
					pdialog = null;
		    	}
				// An empty list is handled like a failure: source becomes null and the toast shows
				// whatever errormes the background fetch left.
				if (result!=null&&result.size()>0){
					source=result;
				}else{
					source=null;
					Toast.makeText(mcontext, errormes, Toast.LENGTH_SHORT).show();
				}
				setListView();
			}

			@Override
			protected void onPreExecute() {
				showProDialog("请稍后...");
			}
			@Override
			protected ArrayList<NewsGroupsItem> doInBackground(
					Void... params) {
		        return getNewsTypelist(); 
			}
		};
		mytask.execute();
    }

    /**
     * 显示进度对话框
     * @param mes
     */
	public void showProDialog(String mes) {
		// runOnUiThread lets this be called from any thread; from onPreExecute it runs at once,
		// since that is already the UI thread.
		mcontext.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				pdialog = new ProgressDialog(mcontext);
				pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pdialog.setTitle("");
				pdialog.setMessage(mes);// 设置要显示的信息
				pdialog.setIndeterminate(false);// 设置进度条是否为不明确
				pdialog.setCancelable(true);// 设置进度条是否可以按回退键取消
				pdialog.show();
			}
		});
	}
    /**
     * 与服务器通信 去获取新闻类别信息
     * @return
     */
    public ArrayList<NewsGroupsItem> getNewsTypelist() {
    	ArrayList<NewsGroupsItem> list = null;
    	JSONObject jb;
    	// The query carries the current appid and a fixed servid that selects the category
    	// service.
    	String url = LmqTools.BaseServerService+"appid="+LmqTools.getCurrentAppid(mcontext)+"&"+
    		"servid=F0000022";
    	System.out.println(url);
		try{
			HttpGet httpGet = new HttpGet(url);
			DefaultHttpClient httpclient = LmqTools.getHttpClient();
			// Cookies held in KSBApp.cookies are copied into the client's cookie store first, so
			// the request carries the existing session.
			if(KSBApp.cookies != null && KSBApp.cookies.size() > 0){
					for(int i=0;i<KSBApp.cookies.size(); i++){
						httpclient.getCookieStore().addCookie(KSBApp.cookies.get(i));
					}
			}
			HttpResponse response = httpclient.execute(httpGet);
			HttpEntity entity = response.getEntity();
			String responseBody = EntityUtils.toString(entity);
			System.out.println(responseBody);
			int status_code = response.getStatusLine().getStatusCode();
			if (status_code == 200) {
				jb = new JSONObject(responseBody);
				// A ret of 0 means success. msg is copied into errormes either way, so a nonzero
				// ret toasts the server's own message.
				int error = jb.getInt("ret");
				errormes = jb.getString("msg");
				if(error==0){
					// A JSON null data value reads as the text "null" and is reported as no data,
					// with its own message.
					if (jb.getString("data")!=null && !jb.getString("data").equalsIgnoreCase("null")){
						JSONArray jarray = jb.getJSONArray("data");
						if (jarray == null && jarray.length() <= 0) {
							list = null;
						} else {
							list = new ArrayList<NewsGroupsItem>();
							for (int i = 0; i < jarray.length(); i++) {
								jb = jarray.getJSONObject(i);
								  String childrenstr="";
								  // children is optional. When it is missing or empty the string
								  // stays empty, and the fourth constructor argument is then true.
								  if (jb.has("children")){
									  childrenstr=jb.getString("children");
								  }
								  NewsGroupsItem ni= new NewsGroupsItem(
									jb.getString("id"),
									jb.getString("parentid"),
									jb.getString("title"),
									childrenstr.length()==0,
									childrenstr,
									false);
								list.add(ni);
							}
						}
					}else{
						errormes = "没有相关数据";
						list = null;
					}
				}else{
					 list=null;
				}
		     } else {
		    	errormes = "获取新闻类别失败！";
		        list = null;
		     }			
		} catch (Exception e) {
			System.out.println("login error happened  ");
			errormes = "获取新闻类别失败！";
			e.printStackTrace();
			list = null;
		}
		return list;
    }
    
    /**
     * 解析子类别的JSON数据
     * @return
     */
    public ArrayList<HashMap<String, Object>> getChildrenData(String childrenstr) {
    	// Null or empty input returns null, and so does any parse error; otherwise each entry
    	// becomes a map.
    	ArrayList<HashMap<String, Object>> list = null;
    	JSONObject jb;
    	if (childrenstr==null || childrenstr.length()==0){
    		return list;
    	}else{
    		try {
    			JSONArray jarray=new JSONArray(childrenstr);
				if (jarray == null && jarray.length() <= 0) {
					list = null;
				}else{
					list = new ArrayList<HashMap<String, Object>>();
					for (int i = 0; i < jarray.length(); i++) {
						 HashMap<String, Object> data = new HashMap<String, Object>();
						 jb = jarray.getJSONObject(i);
			             // Keys are renamed: appid becomes id and name becomes title. Because
			             // getString throws when an entry lacks children, one incomplete entry
			             // makes the whole call return null.
			             data.put("id", jb.getString("appid"));
			             data.put("title", jb.getString("name"));
			             data.put("children", jb.getString("children"));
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
