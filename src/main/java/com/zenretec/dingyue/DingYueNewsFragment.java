/*
 * Shows one category's news for one app id as a pull-to-refresh list, fetched from the server page
 * by page. onActivityCreated starts asyncgetList, which runs getList off the main thread and then
 * either builds the list through initListView or shows errormes in the empty-state text.
 * Pull-to-refresh and load-more go through loadData: it runs getList on a new thread, moves
 * pageIndex, and posts the rows to _Handler, which replaces or extends newssource and notifies the
 * adapter. pageIndex and errormes are shared by all these paths, and errormes carries the last
 * fetch's message to whichever path shows it.
 */
package com.zenretec.dingyue;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenretec.adapter.NewsListAdapter;
import com.zenretec.ksb.R;
import com.zenretec.news.AllNewsContent;
import com.zenretec.tool.LikeNeteasePull2RefreshListView;
import com.zenretec.tool.LmqTools;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The constructor receives the category id and app id and also keeps them in the arguments
 * Bundle, which onCreate reads back, so an instance the system re-creates through the no-arg
 * constructor shows the same list.
 */
@SuppressLint("ValidFragment")
public class DingYueNewsFragment extends Fragment{
	/**
	 * newsid is sent as the catid query parameter and appid as appid; both start empty until
	 * onCreate overwrites them.
	 */
	private String newsid="";
	private String appid="";
	private Context mcontext;
	public DingYueNewsFragment(String newsid,String appid){
		this.newsid=newsid;
		this.appid=appid;
		Bundle args=new Bundle();
		args.putString("newsid", newsid);
		args.putString("appid", appid);
		setArguments(args);
	}

	public DingYueNewsFragment(){
		super();
	}
	private LikeNeteasePull2RefreshListView lv;
	private NewsListAdapter newssa;
	/**
	 * The same list object is handed to NewsListAdapter, so the refresh and load-more paths change
	 * it in place and then notify the adapter.
	 */
	private ArrayList<HashMap<String, Object>> newssource;
	private TextView nodatatext;
	private ProgressDialog pdialog;
	/**
	 * With 20 per page, a first page that comes back full (20 rows) passes the size > 19 check in
	 * initListView and turns on load-more; a page of 12 rows does not.
	 */
	private int pageSize=20;
	/**
	 * Page numbers are 1-based and sent unchanged as the page parameter.
	 */
	private int pageIndex=1;
	/**
	 * getList sets this on every path: the server's msg on success, a local message on failure.
	 */
	private String errormes="";
	private int errorcode=0;
	private View mView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		newsid=getArguments().getString("newsid");
		appid=getArguments().getString("appid");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated only once and then reused, but each new showing still runs
		// onActivityCreated and so fetches page 1 again.
		if(mView==null){
			mView=inflater.inflate(R.layout.dingyuenewslist, null);
		}else if(mView.getParent()!=null){
			// The kept view still sits in the frame of its earlier showing.
			((ViewGroup)mView.getParent()).removeView(mView);
		}
		lv=(LikeNeteasePull2RefreshListView)mView.findViewById(R.id.lv);
		nodatatext=(TextView)mView.findViewById(R.id.nodatatext);
		// The list and its toasts use mcontext, so it is set here, before the first fetch is
		// started.
		mcontext=getActivity();
		return mView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The fetch starts here because onPostExecute uses lv, nodatatext and mcontext, which
		// onCreateView has already set.
		asyncgetList();
	}
	
	public void  asyncgetList(){
		pageIndex=1; // a view made again after load-more starts from the first page
		AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>> mytask=new AsyncTask<Void, Void, ArrayList<HashMap<String,Object>>>() {
		    @Override
		    protected void onPreExecute() {
		    }

			@Override
			protected ArrayList<HashMap<String, Object>> doInBackground(
					Void... params) {
				// Runs on the AsyncTask's worker thread; the result goes to onPostExecute on the
				// main thread.
				return  getList();
			}
			
		    @Override  
		    protected void onPostExecute(ArrayList<HashMap<String, Object>>  result) {  
		        if (pdialog != null) {
		            pdialog.cancel();  
		            pdialog.dismiss();  
		            pdialog = null;  
		        }
		        // getList returns either null or a non-empty list, so this else covers every
		        // failure, and the text shows the matching errormes.
		        if(result!=null&&result.size()>0){
		        	newssource=result;
		        	initListView();
		        }else{
		        	nodatatext.setVisibility(View.VISIBLE);
		        	nodatatext.setText(errormes);
		        }
		    }

		};
		mytask.execute();
	}
	
	public ArrayList<HashMap<String, Object>> getList(){
		ArrayList<HashMap<String, Object>> list;
		HashMap<String, Object> data;
		JSONObject jb;
		JSONArray array;
		JSONObject jb0;
		try {
			// Example: appid "a", newsid "5" on the first page gives the base address followed by
			// appid=a&servid=F0000018&catid=5&page=1&pagesize=20.
			String url =LmqTools.BaseServerService+"appid="+appid+"&servid=F0000018&catid="+newsid+"&page="+pageIndex+"&pagesize="+pageSize;
			HttpGet httpGet = new HttpGet(url);  
            DefaultHttpClient httpclient = LmqTools.getHttpClient();  
            // A 10000 ms connection timeout; a timeout throws and ends in the catch below.
            httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
            HttpResponse response = httpclient.execute(httpGet);  
            HttpEntity entity = response.getEntity();  
            String str = EntityUtils.toString(entity);
            int  status_code=response.getStatusLine().getStatusCode();
            list=null;
            // On a non-200 status, list stays null and the message starts with the status code.
            if(status_code!=200){
            	errormes=status_code+"服务器连接失败";
            }else{
            	jb=new JSONObject(str);	
            	// A ret of 0 means success. msg is stored even then, and a missing key throws and
            	// is caught below.
            	errorcode=jb.getInt("ret");
            	errormes=jb.getString("msg");
            	if(errorcode!=0){
            		list=null;
            	}
		    	else{
		    		array=jb.getJSONArray("data");
		    		// With ret 0 but an empty data array, the no-data message is set and null is
		    		// returned, so callers treat it as a failure.
		    		if(array!=null&&array.length()>0){
		    			list=new ArrayList<HashMap<String,Object>>();
		    			for(int i=0;i<array.length();i++){
		    				data=new HashMap<String, Object>();
		    				jb0=array.getJSONObject(i);
		    				// Every key except shareurl must be present: getString throws
		    				// JSONException on a missing key, and the catch then drops the whole
		    				// page.
		    				data.put("id", jb0.getString("id"));
		    				data.put("title", jb0.getString("title"));
		    				data.put("catid", jb0.getString("catid"));
		    				data.put("click", jb0.getString("click"));
		    				data.put("shorttitle",jb0.getString("shorttitle"));
		    				data.put("description", jb0.getString("description"));	
		    				data.put("createdon", jb0.getString("createdon"));
		    				// shareurl is optional; when it is absent or empty the row stores "".
		    				if(jb0.has("shareurl")){
		    					if(jb0.getString("shareurl")!=null&&jb0.getString("shareurl").length()>0)
		    					data.put("shareurl",jb0.getString("shareurl"));
		    					else
		    					data.put("shareurl","");
		    				}else{
		    					data.put("shareurl","");
		    				}
		    				// Each row is tagged with this fragment's (the subscribed site's) appid.
		    				data.put("appid", appid);
		    				list.add(data);
		    			}
		    		}else{
		    			errormes="没有数据";
		    			list=null;
		    		}
		    	}
            }
		} catch (Exception e) {
			System.out.println("getgotoschoollist error happened  ");
			e.printStackTrace();
            // Any exception, from the network or from parsing, ends with a null list and a generic
            // failure message.
            errormes="获取数据失败！！";
            list=null;
		}
        return list;
	}
	
	public void loadMore() {  
	    new Thread(new Runnable() {  
	        @Override  
	        public void run() {  
	            handler.post(new Runnable() {  
	                @Override  
	                public void run() {  
	                	// This fetch runs in the posted Runnable, on the looper thread of handler,
	                	// not on the new thread. pageIndex is left as it is.
	                	ArrayList<HashMap<String, Object>> datas=getList();
	        			if(datas!=null&&datas.size()>0){
	        				newssource.addAll(datas);	
		        		}else{
		        			Toast.makeText(mcontext,errormes, Toast.LENGTH_LONG).show();
		        		}
	                    newssa.notifyDataSetChanged();  
	                }  
	            });  
	        }  
	    }).start();  
	}
	private void initListView(){
	       if(lv!=null){
	    	   	   // A new adapter is built on newssource after each successful first-page fetch.
	    	   	   newssa=new NewsListAdapter(mcontext,newssource);
				   lv.setVisibility(View.VISIBLE);
			       nodatatext.setVisibility(View.GONE);
			       lv.setAdapter(newssa);
			       lv.setDivider(new ColorDrawable(Color.rgb(0xf5, 0xf5, 0xf5)));
			       lv.setDividerHeight(10);
			       lv.setCacheColorHint(0);
				   lv.setCanRefresh(true);
				   if(newssource.size()>19){
					   lv.setCanLoadMore(true);
					   lv.setAutoLoadMore(true);
				   }else{
					   lv.setCanLoadMore(false);
					   lv.setAutoLoadMore(false);
				   }
				   lv.setMoveToFirstItemAfterRefresh(true);
				   lv.setDoRefreshOnUIChanged(false);
		        	//设置下拉刷新接口
				   lv.setOnRefreshListener(new LikeNeteasePull2RefreshListView.OnRefreshListener(){
					   @Override
					   public void onRefresh() {
						   // 0 selects refresh in loadData.
						   loadData(0);
					   }
				   });
				   // The load-more listener is attached only when the first page was full,
				   // matching the switch above.
				   if(newssource.size()>19){
			        	//设置加载更多接口
			        	lv.setOnLoadListener(new LikeNeteasePull2RefreshListView.OnLoadMoreListener(){
							@Override
							public void onLoadMore() {
								// 1 selects load-more in loadData.
								loadData(1);
							}
			        	});	
				   }
	        	   lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							Intent intent=new Intent(mcontext,AllNewsContent.class);
							intent.putExtra("isshoucang", false);
							// The whole row list goes along with the clicked row's id as index, so
							// the opened screen can page through the same rows.
							intent.putExtra("source", newssource);
							intent.putExtra("index",(int)id);
							startActivity(intent);
						}
				   });
	     }
	}
	
	/** 
	 * 下拉刷新与加载更多完成后的消息类型
	 */
	private static final int REFRESH_DATA_FINISH = 11;
	/**
	 * Message codes for _Handler; msg.obj carries the list from loadData, which may be null.
	 */
	private static final int LOAD_DATA_FINISH = 10;
	/**
	 * The no-arg Handler binds to the looper of the thread that constructs the fragment, so
	 * handleMessage runs there and can touch the adapter and views.
	 */
	final Handler _Handler = new Handler() {  
	    public void handleMessage(Message msg) {  
	        switch (msg.what) {  
	            case LOAD_DATA_FINISH:
	            	// newssa is null if the first fetch failed, and then the rows are dropped. The
	            	// footer is still reset below.
	            	if(newssa!=null){
	    				ArrayList<HashMap<String, Object>> datas=(ArrayList<HashMap<String, Object>>) msg.obj;
	    				if(datas!=null&&datas.size()>0){
	    					newssource.addAll(datas);
	    					newssa.notifyDataSetChanged();
		        		}else{
		        			Toast.makeText(mcontext,errormes, Toast.LENGTH_SHORT).show();
		        		}
	                }  
	                // The load-more state is closed whether the fetch succeeded or not, so the
	                // list can trigger another load.
	                if (lv != null) {   
	                	lv.onLoadMoreComplete();    
	                }  
	                break;  
	            case REFRESH_DATA_FINISH:
	            	if(newssa!=null){
	    				ArrayList<HashMap<String, Object>> datas=(ArrayList<HashMap<String, Object>>) msg.obj;
	    				if(datas!=null&&datas.size()>0){
	    					// The contents are replaced in place rather than by assigning a new
	    					// list, because the adapter holds this exact object.
	    					newssource.clear();
		        			newssource.addAll(datas);
		        			newssa.notifyDataSetChanged();
		        		}else{
		        			// A failed refresh keeps the old rows and only shows the message.
		        			Toast.makeText(mcontext,errormes, Toast.LENGTH_SHORT).show();
		        		}
	    				
	                }  
	                if (lv != null) {   
		                lv.onRefreshComplete();    
		            }  
	                break;  
	        }  
	    }  
	};  
	Handler handler = new Handler();
	/**
	 * pType：0为下拉刷新，1为加载更多
	 */
	public void loadData(final int pType) {   
	    // getList runs on this thread; its result reaches the views only through the messages to
	    // _Handler.
	    new Thread() {  
	        @Override  
	        public void run() {  
	        	
	            ArrayList<HashMap<String, Object>> _List = null;  
	            // For any other pType, _List stays null and no message is sent, so neither
	            // completion callback fires.
	            switch (pType) {  
		            case 0:
		            		// A refresh restarts at page 1; a failed one keeps the old rows and page.
		            		int oldIndex=pageIndex;
		            		pageIndex=1;
		            		_List = getList();  
		            		if(_List==null) pageIndex=oldIndex;
		                break;  
		            case 1:
		            		// The page advances before the fetch and steps back on failure, so the
		            		// next load-more asks for the same page again.
		            		pageIndex++; 
		            		_List = new ArrayList<HashMap<String, Object>>();
		            		_List=getList();
		            		if(_List==null) pageIndex--;
		                break;  
	            }  
	            if (pType == 0) {    
	                Message _Msg = _Handler.obtainMessage(REFRESH_DATA_FINISH, _List);  
	                _Handler.sendMessage(_Msg);  
	            } else if (pType == 1) {  
	                Message _Msg = _Handler.obtainMessage(LOAD_DATA_FINISH, _List);  
	                _Handler.sendMessage(_Msg);              
	            }  
	        }  
	    }.start();  
	}  
}
