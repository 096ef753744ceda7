/*
 * Shows a pull-to-refresh list of news items that is fetched from the server one page of twenty at
 * a time. On creation it shows a spinner and runs one AsyncTask that fetches page 1 through
 * getBKList and parses it with tranNewsData. On the main thread it then installs the adapter and
 * the list listeners. Later refresh and load-more gestures go through loadBKData, which fetches on
 * a plain thread and posts the list to _HandlerBK, where the rows are replaced or appended.
 * bkpageIndex and errormes are shared between threads: the fetch writes them, and the main thread
 * reads errormes for its toasts.
 */
package com.zenretec.home;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zenretec.adapter.HomeNewsListAdapter;
import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;
import com.zenretec.news.AllNewsContent;
import com.zenretec.newwys.util.LogUtils;
import com.zenretec.tool.LikeNeteasePull2RefreshListView;
import com.zenretec.tool.LmqTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class NewHome_Beikao extends MyActivity{
	
	private Context mcontext;
	private LikeNeteasePull2RefreshListView lv_bk;
	private ProgressDialog pdialog;
	private ProgressBar myprogress;
	private String errormes="";
	private int errorcode=0;
	/**
	 * Rows shown by the list. The handler clears and refills this list in place, and item clicks
	 * index into it by row id.
	 */
	public ArrayList<HashMap<String,Object>> bksource=new ArrayList<HashMap<String,Object>>();
	private HomeNewsListAdapter bksa;
	
	/**
	 * pageSize is sent with every request. bkpageIndex is the 1-based page last requested:
	 * loadBKData resets it to 1 on refresh and steps it on load-more.
	 */
	private int pageSize=20;
	private int bkpageIndex=1;
	private boolean isBScrollDone=false;
	private boolean hasnodata=false;
	
	
	/**
	 * Message codes for _HandlerBK. LOAD_DATA_FINISH appends a page and REFRESH_DATA_FINISH
	 * replaces every row; the other two do the same with a fixed failure text.
	 */
	private static final int LOAD_DATA_FINISH=10;
	private static final int REFRESH_DATA_FINISH=11;
	private static final int REFRESH_DATA_FINISS=12;
	private static final int REFRESH_DATA_FINISF=13;

	@Override
	public void onCreate() {
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.newhome_beikao);
		mcontext=this;
		try{
			// init must run first so that lv_bk is set before the first result reaches
			// initBKListView.
			init();

			
			asyncgetBKList();
			
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
	}
	
	public void init(){
		Button back=(Button) this.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				finish();
			}});
		lv_bk=(LikeNeteasePull2RefreshListView) this.findViewById(R.id.lv_tuijian);
	}
	
	@Override
	public void showProDialog(final String mes){
		// The dialog is built on a new thread that prepares its own Looper, so the dialog belongs
		// to that thread, and Looper.loop() keeps the thread alive until that looper quits.
		// pdialog is assigned there, so for a short time other threads can still see it as null.
		final Thread t=new Thread(new Runnable(){
			@Override
			public void run() {
				   Looper.prepare();
				   pdialog= new ProgressDialog(mcontext);
				   pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					pdialog.setTitle("");
					pdialog.setMessage(mes);
					pdialog.setIndeterminate(false);
					pdialog.setCancelable(true);
					pdialog.setOnDismissListener(LmqTools.QUIT_LOOPER_ON_DISMISS);
					pdialog.show();
				   Looper.loop();
			}});
		t.start();


	}
	
	public void asyncgetBKList(){
		showProDialog("");
		AsyncTask<Void, Void, ArrayList<HashMap<String,Object>>> mytask=new AsyncTask<Void,Void,ArrayList<HashMap<String,Object>>>(){

			@Override
			protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
				// pdialog may not exist yet if the request returns before the dialog thread has
				// run, hence the null check.
				if(pdialog!=null){
					pdialog.cancel();
					pdialog.dismiss();
				}
				// A null or empty result means getBKList failed or got no rows, and errormes
				// already holds the text to show.
				if(result!=null && result.size()>0){
					bksource=result;
					
					// The adapter and the list listeners are installed only on the first
					// successful load.
					if(bksa==null){
						bksa=new HomeNewsListAdapter(mcontext,bksource);
						initBKListView();
					}else{
						bksa.notifyDataSetChanged();
					}
				}else{
					Toast.makeText(mcontext, errormes, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			protected void onPreExecute() {
				
			}

			@Override
			protected ArrayList<HashMap<String, Object>> doInBackground(
					Void... params) {
				return getBKList();
			}};
			mytask.execute();
	}
	
	public ArrayList<HashMap<String, Object>> getBKList(){
		ArrayList<HashMap<String, Object>> list = null;
		try{
			
		  	// Example URL for page 2: NewServerApi +
		  	// "news?typeid=<ids>&page=2&pageSize=20&channel=18".
		  	String ids=LmqTools.getHuanZhuIds(mcontext);
			  
			  String url=LmqTools.NewServerApi+"news?typeid="+ids+"&page="+this.bkpageIndex+"&pageSize="+pageSize+"&channel=18";
			    LogUtils.e("测试2的URL"+url);
			System.out.println(url);
			HttpGet httpGet=new HttpGet(url);
			
			//get这个方法---获得服务器返回的东西
			DefaultHttpClient httpclient=LmqTools.getHttpClient();
			// Sets a 10000 ms connection timeout on the client returned by LmqTools.
			httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			HttpResponse response=httpclient.execute(httpGet);
			HttpEntity entity=response.getEntity();
			// The body is read before the status is checked, so error responses get logged too.
			String str=EntityUtils.toString(entity);//返回的json数据
			int status_code=response.getStatusLine().getStatusCode();
			LogUtils.e(str);
            // A non-200 status sets a status message. A ret other than 0 keeps the server's msg as
            // errormes. An empty data array sets hasnodata. Each of these returns null, and so
            // does any exception.
            if(status_code!=200){
            	
            	errormes=status_code+"服务器连接失败";
            }else{
            	JSONObject jb=new JSONObject(str);
            	errorcode=jb.getInt("ret");
    			errormes=jb.getString("msg");
    			if(errorcode==0){
    				JSONArray array=jb.getJSONArray("data");
    				LogUtils.e(jb.toString());
    				if(array.toString().equalsIgnoreCase("[]")){
    					this.hasnodata=true;
    					errormes="没有相关数据";
    				}else{
    					// The array is serialised back to text and parsed again inside
    					// tranNewsData.
    					list=tranNewsData(array.toString());
    				}
    				
    			}
            }
			
		}catch(Exception ex){
			System.out.println("getgotobklist error happened  ");
			ex.printStackTrace();
			errormes="获取数据失败！！";
		}
		
		
        return list;

	}
	
	/**
	 * Maps each JSON object to a row keyed by field name. type is fixed at 0, which item clicks
	 * require, and appid is the current app's id. If any required field is missing, getString
	 * throws and the whole call returns null instead of a partial list. Empty text or an empty
	 * array also gives null.
	 */
	public ArrayList<HashMap<String, Object>> tranNewsData(String str){
		ArrayList<HashMap<String, Object>> datas;
		if(str.length()==0){
			datas=null;
		}else{
			try{
				Random random = new Random();
				random.nextInt(pageSize-1);
				JSONArray array=new JSONArray(str);
				if(array!=null && array.length()>0){
					datas=new ArrayList<HashMap<String,Object>>();
					for(int i=0;i<array.length();i++){
						HashMap<String,Object> data=new HashMap<String,Object>();
						JSONObject o=array.getJSONObject(i);
						data.put("attr", o.getString("attr"));
						data.put("type", 0);
						data.put("id", o.getString("id"));
						data.put("title", o.getString("title"));
						data.put("catid", o.getString("catid"));
						data.put("click", o.getString("click"));
						data.put("shorttitle", o.getString("shorttitle"));
						data.put("description", o.getString("description"));
						data.put("imageurl", o.getString("imageurl"));
						data.put("createdon", o.getString("createdon"));
						
						
						// shareurl is optional, and both an absent and an empty value become an
						// empty string, so every row has the key.
						if(o.has("shareurl")){
							if(o.getString("shareurl")==null||o.getString("shareurl").length()<=0){
								data.put("shareurl","");
							}else{
								data.put("shareurl", o.getString("shareurl"));
							}
						}else{
							data.put("shareurl", "");
						}
						data.put("appid", LmqTools.getCurrentAppid(mcontext));
						datas.add(data);
					}
				}else{
					datas=null;
				}
				
			}catch(Exception ex){
				ex.printStackTrace();
				datas=null;
			}
		}
		return datas;
	}
	
	/**
	 * Also runs after every refresh, so the listeners are set again each time. Load-more is
	 * enabled only when more than 10 rows are held: a full first page of 20 enables it, while 8
	 * rows disable it and remove the footer.
	 */
	private void initBKListView(){
		if(lv_bk!=null){
			lv_bk.setAdapter(this.bksa);
			lv_bk.setCanRefresh(true);
			if(bksource!=null && bksource.size()>10){
				lv_bk.setCanLoadMore(true);
				lv_bk.setAutoLoadMore(true);
			}else{
				lv_bk.setCanLoadMore(false);
				lv_bk.setAutoLoadMore(false);
				lv_bk.removeFooterView();
			}
			lv_bk.setMoveToFirstItemAfterRefresh(true);
			lv_bk.setDoRefreshOnUIChanged(false);
			lv_bk.setOnRefreshListener(new LikeNeteasePull2RefreshListView.OnRefreshListener() {

				@Override
				public void onRefresh() {
					
					loadBKData(0);
					
				}});
			//设置加载下一页监听事件
			if(bksource!=null && bksource.size()>10){
			lv_bk.setOnLoadListener(new LikeNeteasePull2RefreshListView.OnLoadMoreListener(){

				@Override
				public void onLoadMore() {
					loadBKData(1);
				}
				
			});
			}
			
			lv_bk.setOnItemClickListener(new AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// arg3 is the row id reported by the list and is used directly as the bksource
					// index. Only type 0 rows open AllNewsContent, which receives the whole list
					// plus that index.
					if(Integer.valueOf(bksource.get((int)arg3).get("type").toString())==0){
                         Intent intent=new Intent(mcontext, AllNewsContent.class);
                         intent.putExtra("isshoucang", false);
                         intent.putExtra("source", bksource);
                         intent.putExtra("index", (int)arg3);
						startActivity(intent);
					}
				}
				
			});
			
		}
	}
	
	/**
	 * Runs getBKList off the main thread. Type 0 restarts at page 1. Type 1 advances the page and
	 * steps back when the fetch returns null: page 3 becomes 4, returns to 3 on failure, and the
	 * next load-more tries page 4 again. Any other type fetches nothing and posts no message.
	 */
	public void loadBKData(final int pType){
		Thread t=new Thread(){
			public void run(){
				ArrayList<HashMap<String,Object>> list=null;
				switch(pType){
				case 0:
					bkpageIndex=1;
					list=getBKList();
					break;
				case 1:
					bkpageIndex=bkpageIndex+1;
					list=new ArrayList<HashMap<String,Object>>();
					list=getBKList();
					if(list==null){
						bkpageIndex=bkpageIndex-1;
					}
					break;
				}
				if(pType==0){
					Message msg=_HandlerBK.obtainMessage(REFRESH_DATA_FINISH, list);
					_HandlerBK.sendMessage(msg);
				}else{
					if(pType==1){
						Message msg=_HandlerBK.obtainMessage(LOAD_DATA_FINISH, list);
						_HandlerBK.sendMessage(msg);
					}

				}
			}
		};
		t.start();
	}
	
	/**
	 * Built with the no-argument constructor during field initialisation, so it runs on the looper
	 * of the thread that constructs the activity, where the list and adapter can be touched.
	 */
	final Handler _HandlerBK=new Handler(){
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg){
			switch(msg.what){
			// Appends the page, or shows errormes on a null or empty result. Either way it marks
			// the scroll done and ends the list's load-more state.
			case LOAD_DATA_FINISH:
				if(bksa!=null){
					ArrayList<HashMap<String,Object>> datas=(ArrayList<HashMap<String, Object>>) msg.obj;
					if(datas!=null && datas.size()>0){
						bksource.addAll(datas);
						bksa.notifyDataSetChanged();
					}else{
						Toast.makeText(mcontext, errormes, Toast.LENGTH_SHORT).show();
					}
				}
				isBScrollDone=true;
				if(lv_bk!=null){
					lv_bk.onLoadMoreComplete();
				}
				
				break;
			// Replaces all rows, then re-runs initBKListView so that load-more follows the new row
			// count.
			case REFRESH_DATA_FINISH:
				if(bksa!=null){
					ArrayList<HashMap<String,Object>> datas=(ArrayList<HashMap<String, Object>>) msg.obj;
					if(datas!=null && datas.size()>0){
						bksource.clear();
						bksource.addAll(datas);
						bksa.notifyDataSetChanged();
					}else{
						Toast.makeText(mcontext, errormes, Toast.LENGTH_SHORT).show();
					}
					initBKListView();
				}
				if(lv_bk!=null){
					lv_bk.onRefreshComplete();
				}
				
				break;
			case REFRESH_DATA_FINISS:
				if(bksa!=null){
					ArrayList<HashMap<String,Object>> datas=(ArrayList<HashMap<String, Object>>) msg.obj;
					if(datas!=null && datas.size()>0){
						bksource.addAll(datas);
						bksa.notifyDataSetChanged();
					}else{
						Toast.makeText(mcontext, "获取数据失败", Toast.LENGTH_SHORT).show();
					}
					initBKListView();
				}
				if(lv_bk!=null){
					lv_bk.onRefreshComplete();
				}
				
				break;
			case REFRESH_DATA_FINISF:
				if(bksa!=null){
					ArrayList<HashMap<String,Object>> datas=(ArrayList<HashMap<String, Object>>) msg.obj;
					if(datas!=null && datas.size()>0){
						bksource.clear();
						bksource.addAll(datas);
						bksa.notifyDataSetChanged();
					}else{
						Toast.makeText(mcontext, "获取数据失败", Toast.LENGTH_SHORT).show();
					}
					initBKListView();
				}
				if(lv_bk!=null){
					lv_bk.onRefreshComplete();
				}
				
				break;
			
		}

		}};
}
