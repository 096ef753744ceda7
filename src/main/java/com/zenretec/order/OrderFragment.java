/*
 * Shows one tab of the user's orders, filtered by the status string given to the constructor, in a
 * pull-to-refresh list. asyncgetList, loadData and loadMore all fetch through getMyorder.
 * getMyorder posts to the myorders endpoint with the saved cookie, and tranOrderList turns the
 * JSON data array into one HashMap per order. Results land in source, which the adapter sa shares:
 * the first load replaces it, while refreshes clear and refill it in place and later loads append
 * to it, each before notifying sa. errormes is shared state that every request overwrites and the
 * UI shows when a result is null or empty.
 */
package com.zenretec.order;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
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

import com.zenretec.adapter.MyOrdersListAdapter;
import com.zenretec.ksb.R;
import com.zenretec.tool.LikeNeteasePull2RefreshListView;
import com.zenretec.tool.LmqTools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ValidFragment is suppressed because the only constructor takes the order-status argument instead
 * of having no arguments.
 */
@SuppressLint("ValidFragment")
public class OrderFragment extends Fragment {

	/**
	 * Kept across onCreateView calls so the inflated layout is reused rather than inflated again.
	 */
	private View mView;
	/**
	 * Sent unchanged as the status query parameter of every list request.
	 */
	private String typeid="";
	private Context mcontext;
	/**
	 * Shared by both AsyncTasks' onPostExecute; only showProDialog creates it, and each
	 * onPostExecute nulls it after dismissing.
	 */
	private ProgressDialog pdialog;
	private LikeNeteasePull2RefreshListView lv;
	private MyOrdersListAdapter sa;
	private ArrayList<HashMap<String,Object>> orders;
	private TextView nodatatext;
	private int pageSize = 20;
	private int pageIndex = 1;
	/**
	 * The list the adapter is bound to; asyncgetList replaces the reference, while loadMore and
	 * resultHandler change it in place so sa sees the change.
	 */
	private ArrayList<HashMap<String, Object>> source;

    /**
     * Written by getMyorder and sureorder on background threads and read on the UI thread for
     * toasts and the placeholder text.
     */
    private String errormes="";
    private int errorcode=0;
    public OrderFragment(String type){
    	typeid=type;
    }
	@Override  
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {  
        // 如果fragment已经存在则利用  

        if (mView == null) {  
            try {  
                // Inflated without a parent so the cached view can be returned again later.
                mView = inflater.inflate(R.layout.myorders_list, null);  
            } catch (Exception e) {  
                e.printStackTrace();  
            }  
        }  
        
		// These lookups run on every call, so lv and nodatatext always point into the cached
		// mView.
		lv = (LikeNeteasePull2RefreshListView) mView.findViewById(R.id.list);
        nodatatext=(TextView) mView.findViewById(R.id.nodatatext);
        // Every request, toast and intent in this class uses this context, so nothing may run
        // before onCreateView.
        mcontext=getActivity();
        return mView;  
    }
	 /**
	  * Called by the host's pager adapter through refreshPage and refreshPageAll to reload this
	  * tab from scratch.
	  */
	 public void refreshData(){
		 pageIndex=1;
		 asyncgetList();
	 }
	 @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Wires the placeholder's retry click before the first fetch starts.
		init();
		asyncgetList();
	}
	 public void init(){
		 // Tapping the placeholder text retries the whole load.
		 nodatatext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				asyncgetList();
			}
		});
		
	 }
    public void asyncgetList(){
	  // doInBackground fetches off the UI thread; onPostExecute then rebuilds the list, or shows
	  // errormes on null or empty results.
	  AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>> mytask=new AsyncTask<Void,Void,ArrayList<HashMap<String,Object>>>(){
		protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
			nodatatext.setVisibility(View.GONE);
			if(pdialog!=null){
				 pdialog.cancel();  
				 pdialog.dismiss();  
				 pdialog=null;
			}
			// A null or empty result hides the list and shows errormes, such as the no-orders
			// message that getMyorder sets for an empty data array.
			if(result!=null&&result.size()>0){
				// The new list replaces source, and initListView builds a new adapter over it.
				source=result;
				initListView();				
			}else{
				lv.setVisibility(View.GONE);
				nodatatext.setVisibility(View.VISIBLE);
				nodatatext.setText(errormes);
			}

		}
		protected void onPreExecute() {
			// The placeholder stays visible during the fetch and keeps whatever text it last had.
			nodatatext.setVisibility(View.VISIBLE);
		}
		protected ArrayList<HashMap<String, Object>> doInBackground(
				Void... params) {
			  ArrayList<HashMap<String, Object>> list=null;
			   // With no stored cookie id, a session is requested first and saved under appcookie
			   // as "ksb=ksbid=" plus the session. If that session is null or empty, list stays
			   // null and onPostExecute takes the error path.
			   if (!LmqTools.isCookId(mcontext)) {
				    String session = LmqTools.getCookie_Request(mcontext);
					if (session != null&&session.length()>0) {
						LmqTools.saveCookiePreference(mcontext, "appcookie", "ksb=ksbid=" + session);
						list = getMyorder();
					}
				}else{
				  list = getMyorder();
				}
			   return list;
		}
	  };
	  mytask.execute();
    }
    /**
     * Bound to the looper of the thread that constructs the fragment.
     */
    Handler handler=new Handler();
    /**
     * Message codes that loadData sends and resultHandler handles.
     */
    final static private int LOAD_DATA_FINISH = 10;
	final static private int REFRESH_DATA_FINISH = 11;
    /**
     * The fetch runs on the new thread; only the result is posted to the looper thread that
     * created handler.
     */
    public void loadMore(){
		// Requires that a successful asyncgetList has already set source and sa, because the
		// posted runnable uses both.
		new Thread(new Runnable() {
			public void run() {
				final ArrayList<HashMap<String, Object>> datas = getMyorder();
				handler.post(new Runnable() {
					public void run() {
						if(datas != null && datas.size() > 0 ){
							source.addAll(datas);
						}else{
							Toast.makeText(mcontext, errormes, Toast.LENGTH_LONG).show();
						}
						// The adapter is notified even when nothing was appended.
						sa.notifyDataSetChanged();	
					}
				});
			}
		}).start();
	}
	private void initListView() {
		if(lv != null){
			// The adapter receives this fragment along with the shared source list.
			sa = new MyOrdersListAdapter(mcontext,source,this);
			lv.setVisibility(View.VISIBLE);
			nodatatext.setVisibility(View.GONE);
			lv.setAdapter(sa);
			lv.setDivider(new ColorDrawable(Color.rgb(245,245,245)));
			lv.setDividerHeight(20);
			lv.setCacheColorHint(0);
			// Pull-to-refresh is enabled on the list view; load-more and auto load-more are
			// switched off.
			lv.setCanRefresh(true);
			lv.setCanLoadMore(false);
			lv.setAutoLoadMore(false);
			lv.setMoveToFirstItemAfterRefresh(true);
			lv.setDoRefreshOnUIChanged(false);
			lv.setOnRefreshListener(new LikeNeteasePull2RefreshListView.OnRefreshListener() {
				@Override
				public void onRefresh() {
					nodatatext.setVisibility(View.GONE);
					// Refresh goes through loadData(0), which refills source in place, so the
					// current adapter stays bound.
					loadData(0);
				}
			});
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					Intent intent = new Intent(mcontext, Order_Info.class);
					// (int)id indexes source, so this relies on the adapter's item ids matching
					// positions in source.
					intent.putExtra("info",(Serializable)source.get((int)id));
					startActivity(intent);
				}
			});
		}
	}
	/**
	 * The whole order map is passed as a Serializable extra (HashMap implements Serializable)
	 * under "info".
	 */
	public void GoInfo(int index) {
		Intent intent = new Intent(mcontext, Order_Info.class);
		intent.putExtra("info",(Serializable)source.get(index));
		startActivity(intent);
	}
	public void SureOrder(int index){
		// id was stored as an Integer by tranOrderList, so toString yields its decimal digits.
		asyncSureOrder(source.get(index).get("id").toString());		
	}
	public void PingJia(int index){
		Intent it=new Intent(mcontext, Order_PingJia.class);
		// items holds the text that getString returned for the order's items field.
		it.putExtra("items",source.get(index).get("items").toString());
		it.putExtra("orderid",source.get(index).get("id").toString());
		startActivity(it);
	}
    /**
     * pType 0 resets pageIndex to 1 and refreshes; 1 increments it and appends. Any other value
     * sends no message, so the list's completion callback never runs.
     */
    public void loadData(final int pType) {
		new Thread() {
			public void run() {
				ArrayList<HashMap<String, Object>> list = null;
				switch (pType) {
				case 0:
					pageIndex = 1;
					list = getMyorder();//调用数据加载方法获取list集合
					break;
				case 1:
					pageIndex = pageIndex + 1;
					ArrayList<HashMap<String, Object>> datas = new ArrayList<HashMap<String, Object>>();
					list = getMyorder();//调用数据加载方法获取list集合
					break;
				}
				// The result is handed to resultHandler, which applies it on its own thread.
				if (pType == 0) {
					Message msg = resultHandler.obtainMessage(REFRESH_DATA_FINISH, list);
					resultHandler.sendMessage(msg);
				} else if (pType == 1) {
					Message msg = resultHandler.obtainMessage(LOAD_DATA_FINISH,list);
					resultHandler.sendMessage(msg);
				}
			}
		}.start();
	}
	/**
	 * Both cases call the list view's completion method whatever the result, which ends its
	 * refresh or load-more state.
	 */
	final Handler resultHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_DATA_FINISH:
				// Until a first successful load creates sa, results are dropped, but completion is
				// still signalled below.
				if(sa != null){
					ArrayList<HashMap<String, Object>> datas = (ArrayList<HashMap<String, Object>>)msg.obj;;
					if(datas != null && datas.size() > 0){
						source.addAll(datas);
						sa.notifyDataSetChanged();
					}else{
						Toast.makeText(mcontext, errormes, Toast.LENGTH_SHORT).show();
					}
				}
				if (lv != null){
					lv.onLoadMoreComplete();								
				}
				break;
			case REFRESH_DATA_FINISH:
				if(sa != null){
					ArrayList<HashMap<String, Object>> datas = (ArrayList<HashMap<String, Object>>)msg.obj;;
					if(datas != null && datas.size() > 0){
						// Cleared and refilled rather than reassigned, because sa holds this same
						// list reference.
						source.clear();
						source.addAll(datas);
						sa.notifyDataSetChanged();
					}else{
						Toast.makeText(mcontext, errormes, Toast.LENGTH_SHORT).show();
					}
				}
				if (lv != null) {
					lv.onRefreshComplete();
				}
				break;
			}
		}
	};
	/**
	 * 处理数据
	 */
	public ArrayList<HashMap<String, Object>> getMyorder() {
		// Returns the parsed list on success, or null with errormes set on any failure.
		ArrayList<HashMap<String, Object>> orders = new ArrayList<HashMap<String, Object>>();
		// For example, the "全部" tab sends status=3, together with the URI-encoded login name.
		String url = LmqTools.BaseServerExamUrl + "myorders?username=" +Uri.encode(LmqTools.getLoginUserName(mcontext))+"&status="+typeid;
		try {
			System.out.println(url);
			HttpPost post = new HttpPost(url);
			DefaultHttpClient httpClient =LmqTools.getHttpClient();
			// The cookie is the one asyncgetList saved under appcookie.
			post.addHeader("Cookie",LmqTools.getCookiePreference(mcontext));
			HttpResponse response = httpClient.execute(post);
			HttpEntity entity = response.getEntity();
			String str = EntityUtils.toString(entity);
			int satuscode = response.getStatusLine().getStatusCode();
			System.out.println(satuscode+"  "+str);
			// A non-200 status sets errormes to the code followed by a failure message, for
			// example "500" plus that message, and returns before any JSON parsing.
			if(satuscode != 200){
				errormes=satuscode+"服务器连接失败！";
				return null;
			}
			JSONObject jb= new JSONObject(str);//返回json对象
			int error=jb.getInt("error_code");
			// error_message is copied even on success, so errormes always holds the latest server
			// text.
			errormes=jb.getString("error_message");	
			if (error == 0 ) {
					JSONArray jArr=jb.getJSONArray("data");
					// An empty data array is treated as a failure that carries the no-orders
					// message.
					if(jArr.toString().equalsIgnoreCase("[]")){
						errormes="没有订单";
						return null;
					}	
					orders=tranOrderList(jArr.toString());			
			}else{
				return null;
			}
		} catch (Exception e) {
			orders=null;
			errormes="服务器连接失败！";
			e.printStackTrace();
		}
		return orders;
	}
	/**
	 * Builds one map per array element with sixteen keys, where id and fp are Integers and the
	 * rest are strings. An empty array returns null; a JSONException partway through returns the
	 * orders parsed before it.
	 */
	public ArrayList<HashMap<String, Object>> tranOrderList(String str){
		ArrayList<HashMap<String, Object>> childs = new ArrayList<HashMap<String, Object>>();
		try {
		JSONArray jArr=new JSONArray(str);
		if(jArr.length()>0){
			for (int i = 0; i < jArr.length(); i++) {
				HashMap<String, Object> app = new HashMap<String, Object>();
				JSONObject jObj=jArr.getJSONObject(i);
				app.put("id",jObj.getInt("id"));	
				app.put("orderid",jObj.getString("orderid"));	
				app.put("orderprice",jObj.getString("orderprice"));
				app.put("shipprice",jObj.getString("shipprice"));
				app.put("orderdate",jObj.getString("orderdate"));	
				app.put("username",jObj.getString("username"));	
				app.put("shipdate",jObj.getString("shipdate"));
				app.put("shipname",jObj.getString("shipname"));
				app.put("status",jObj.getString("status"));
				app.put("remark",jObj.getString("remark"));
				app.put("items",jObj.getString("items"));
				app.put("message",jObj.getString("message"));
				app.put("fp", jObj.getInt("fp"));
				app.put("fptitle", jObj.getString("fptitle"));
				app.put("address", jObj.getString("address"));
				app.put("shipcode", jObj.getString("shipcode"));
				childs.add(app);			
			}	
		}else{
			childs=null;
		}	
		} catch (JSONException e) {		
			e.printStackTrace();
		}
		return childs;
	}
	/**
	 * Parses the digits between the first "(" and ")" as epoch milliseconds and formats them as
	 * yyyy-MM-dd HH:mm in the default time zone; for "/Date(1000)/" idx1 is 5, idx2 is 10 and s is
	 * "1000". Input without both brackets makes substring throw.
	 */
	public static String JsonDateToDate(String jsonDate) {
		int idx1 = jsonDate.indexOf("(");
		int idx2 = jsonDate.indexOf(")");
		String s = jsonDate.substring(idx1 + 1, idx2);
		long l = Long.valueOf(s);
		java.text.SimpleDateFormat format = new java.text.SimpleDateFormat(
				"yyyy-MM-dd HH:mm");
		return format.format(new java.util.Date(l));
	}
	/**
	 * Returns only the raw digits between the brackets, for example "1000" from "/Date(1000)/".
	 */
	public static String JsonDateToTime(String jsonDate) {
		int idx1 = jsonDate.indexOf("(");
		int idx2 = jsonDate.indexOf(")");
		return jsonDate.substring(idx1 + 1, idx2);
	}
	/**
	 * Confirms one order. On success it broadcasts frametype 2, which makes OrderListFragment
	 * refresh every page, and it also reloads this tab; on failure it toasts errormes.
	 */
	public void asyncSureOrder(final String orderid){
		  AsyncTask<Void, Void, Boolean> mytask=new AsyncTask<Void,Void,Boolean>(){
			protected void onPostExecute(Boolean result) {
				if(pdialog!=null){
					 pdialog.cancel();  
					 pdialog.dismiss();  
					 pdialog=null;
				}				
				// doInBackground always returns a non-null Boolean, so unboxing here cannot fail.
				if(result){
					Toast.makeText(mcontext, "确认成功", Toast.LENGTH_SHORT).show();
					// This action matches the filter that OrderListFragment registers in init.
					Intent it=new Intent("com.zenretec.orderlistreceiver");
					it.putExtra("frametype", 2);
					mcontext.sendBroadcast(it);
					asyncgetList(); 
				}else{
					Toast.makeText(mcontext, errormes, Toast.LENGTH_SHORT).show(); 
				}
			}
			protected void onPreExecute() {
				 // Runs on the UI thread before doInBackground, so pdialog is set when
				 // onPostExecute checks it.
				 showProDialog("");
			}
			protected Boolean doInBackground(Void... params) {
				boolean result=false;
				result=sureorder(orderid);				
				return result;
			}
		  };
		  mytask.execute();
	}
	
	public void showProDialog(final String mes) {
		// The dialog is built and shown on the calling (UI) thread, so pdialog is assigned
		// before onPostExecute can dismiss it.
		pdialog = new ProgressDialog(mcontext);
		pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pdialog.setTitle("");
		pdialog.setMessage(mes);
		pdialog.setIndeterminate(false);
		// Cancelable, so the user can dismiss the spinner without stopping the running task.
		pdialog.setCancelable(true);
		pdialog.show();
	}
	 /**
	 * 确认订单
	 * @param orderid
	 * @return
	 */
	  public boolean sureorder(String orderid) {
		  // True only when the HTTP status is 200 and error_code is 0; every other outcome leaves
		  // errormes describing why.
		  boolean result=false;
			// Through SureOrder, orderid comes from the Integer id field and so contains only
			// digits.
			String url = LmqTools.BaseServerExamUrl + "ConfirmOrder?orderid="+orderid;					
			try {
				System.out.println(url);
				HttpPost post = new HttpPost(url);
				DefaultHttpClient httpClient = LmqTools.getHttpClient();
				post.addHeader("Cookie", LmqTools.getCookiePreference(mcontext));
				HttpResponse response = httpClient.execute(post);
				HttpEntity entity = response.getEntity();
				String str = EntityUtils.toString(entity);		
				int satuscode = response.getStatusLine().getStatusCode();
				System.out.println(satuscode+"  "+str);
				if(satuscode != 200){
					errormes=satuscode+"服务器连接失败！";
				}else{
					JSONObject jb= new JSONObject(str);//返回json对象
					int error=jb.getInt("error_code");
					errormes=jb.getString("error_message");	
					if(error==0){
						result=true;
					}					
				}
		     } catch (Exception e) {
			    orders=null;
			    errormes="服务器连接失败！";
			    e.printStackTrace();
		     }
		     return result;
		    }
}
