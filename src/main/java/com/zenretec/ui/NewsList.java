/*
 * Shows a paged list of news items fetched as JSON from a server, with pull-to-refresh and
 * load-more. onCreate sets up the view and starts an AsyncTask whose background step, getList,
 * fetches the first page; a non-empty result becomes source, and initListView wires the adapter
 * and listeners. Refresh and load-more run loadData on a plain thread, which calls getList and
 * sends the result to _Handler; the handler replaces or extends source on the UI thread and ends
 * the list's loading state. getList signals failure by returning null and leaving a user-facing
 * text in errormes, which callers show in a toast, while pageIndex is state that getList reads and
 * loadData moves.
 */
package com.zenretec.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import com.zenretec.adapter.NewsListAdapter;
import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;
import com.zenretec.tool.LikeNeteasePull2RefreshListView;
import com.zenretec.tool.LmqTools;

import java.io.Serializable;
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

public class NewsList extends MyActivity{
	private Button backbt,menubt;
	
	/**
	 * Last message from getList: either the server's "msg" field or a local failure text, read on
	 * the UI thread after getList returns null.
	 */
	private String errormes="";
	private ProgressDialog pdialog;
	
	private LikeNeteasePull2RefreshListView lv;
	private NewsListAdapter sa;
	private ArrayList<HashMap<String, Object>> source;
	/**
	 * Query parameters for getList; pageIndex is 1-based and is moved only by init and loadData.
	 */
	private int pageSize=20;
	private int pageIndex=1;
	/**
	 * Holds the server's "ret" field from the latest response; zero means success.
	 */
	private int errorcode=0;
	Handler handler = new Handler();
	private static final int LOAD_DATA_FINISH = 10;
	private static final int REFRESH_DATA_FINISH = 11; 
	/**
	 * Created on the UI thread, so loadData's worker threads reach the list only through it;
	 * msg.obj carries the fetched page or null.
	 */
	final Handler _Handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_DATA_FINISH:
				// On a null or empty page the list is left as it was and errormes is shown, but
				// the list's loading state is still cleared below so another gesture can start.
				if(sa!=null)
				{
					ArrayList<HashMap<String, Object>> datas=(ArrayList<HashMap<String, Object>>)msg.obj;
					if(datas!=null&&datas.size()>0)
					{
						source.addAll(datas);
						sa.notifyDataSetChanged();
					}
					else
					{
						Toast.makeText(NewsList.this, errormes, Toast.LENGTH_SHORT).show();
						
					}
				}
				if (lv != null) {
					lv.onLoadMoreComplete();
				}
				break;
			case REFRESH_DATA_FINISH:
				
				if(sa!=null)
				{
					ArrayList<HashMap<String, Object>> datas=(ArrayList<HashMap<String, Object>>)msg.obj;
					if(datas!=null&&datas.size()>0)
					{	
						// A refresh fetches page 1, so the whole list is replaced rather than
						// appended to.
						source.clear();
						source.addAll(datas);
						sa.notifyDataSetChanged();
					}
					else
					{
						Toast.makeText(NewsList.this, errormes, Toast.LENGTH_SHORT).show();
					}
				}
				if (lv != null) {
					lv.onRefreshComplete();
				}		
				break;
			}
		}
	};
	
	@Override
	public void onCreate() {
		// Window features must be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.newslist);

		init();
		asyncgetList();
	}
	
	public void init()
	{
		Button back=(Button)this.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NewsList.this.finish();		
			}
		});
		lv=(LikeNeteasePull2RefreshListView)this.findViewById(R.id.lv);
		// Starts from the first page each time the screen is set up.
		pageIndex=1;
		sa = new NewsListAdapter(this,
				source);

	}
	

	public void asyncgetList()
	{
		// onPreExecute shows the spinner on the UI thread, doInBackground runs the network fetch
		// off it, and onPostExecute closes the dialog and installs the result.
		AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>> mytask=new AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>>(){

			@Override
			protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
				if(NewsList.this.pdialog!=null)
				{
					NewsList.this.pdialog.cancel();
					NewsList.this.pdialog.dismiss();
					NewsList.this.pdialog=null;
				}

				
				// Only a non-empty first page sets up the list; otherwise no adapter or refresh
				// listeners are attached and just the toast appears.
				if(result!=null&&result.size()>0)
				{
					NewsList.this.source=result;
					initListView();
				}
				else
				{
					Toast.makeText(NewsList.this, errormes, Toast.LENGTH_SHORT).show();	
				}
			}

			@Override
			protected void onPreExecute() {
				NewsList.this.showProDialog("");
			}

			@Override
			protected ArrayList<HashMap<String, Object>> doInBackground(Void... params) {
				
				return NewsList.this.getList();
			}
			
		};
		mytask.execute();
	}
	@Override
	public void showProDialog(final String mes){
		runOnUiThread(new Runnable () {
			@Override
			public void run() { 		
			// The dialog is built on the UI thread, so pdialog is set before the task can finish.
            NewsList.this.pdialog=new ProgressDialog(NewsList.this);   
            NewsList.this.pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            NewsList.this.pdialog.setTitle(""); 
            NewsList.this.pdialog.setMessage(mes);
            NewsList.this.pdialog.setIndeterminate(false);
            NewsList.this.pdialog.setCancelable(true);     
            NewsList.this.pdialog.show();
			}
		});
	}
	/**
	 * Builds the request from the current app and news-type ids plus paging, e.g. pageIndex 2 and
	 * pageSize 20 give page=2&pagesize=20, and returns one map per item with seven string fields,
	 * or null. It does blocking network I/O.
	 */
	public ArrayList<HashMap<String, Object>> getList(){
		try {
			
			String url=LmqTools.BaseServerService+"appid="+LmqTools.getCurrentAppid(this)+"&servid=F0000018&catid="+LmqTools.getCurrentNewsTypeId(this)+"&page="+pageIndex+"&pagesize="+pageSize;
			HttpGet httpGet = new HttpGet(url);
			
			DefaultHttpClient httpclient = LmqTools.getHttpClient();
			// Connection attempts give up after 10000 ms.
			httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);  

			HttpResponse response = httpclient.execute(httpGet);

			HttpEntity entity = response.getEntity();
			
			String str=EntityUtils.toString(entity);
			int status_code=(response.getStatusLine().getStatusCode());
			
			if(status_code==200){
				JSONObject jb=new JSONObject(str);
				// A non-zero "ret" is a server-side error; its "msg" is kept for the toast.
				errorcode=jb.getInt("ret");
				errormes=jb.getString("msg");
				if(errorcode!=0){					
					return null;
				}
				else{
					JSONArray array=jb.getJSONArray("data");
					// An empty data array is also treated as failure, with its own message.
					if(array!=null&&array.length()>0){
						ArrayList<HashMap<String, Object>>list=new ArrayList<HashMap<String, Object>>();
						for(int i = 0; i < array.length(); i++){
							HashMap<String,Object>hm=new HashMap<String,Object>();
							JSONObject jb0=array.getJSONObject(i);
							hm.put("id", jb0.getString("id"));
							hm.put("title", jb0.getString("title"));
							hm.put("catid", jb0.getString("catid"));
							hm.put("click", jb0.getString("click"));
							hm.put("shorttitle", jb0.getString("shorttitle"));
							hm.put("description", jb0.getString("description"));
							hm.put("createdon", jb0.getString("createdon"));							
						
							list.add(hm);
						}
						return list;
					}
					else{
						errormes="没有数据";
						return null;
					}
				}				
			}
			else{
				errormes=status_code+"服务器连接失败";
				return null;
			}
		} catch (Exception e){
			System.out.println("getgotoschoollist error happened  ");
			e.printStackTrace();
			errormes="获取数据失败！！";
			return null;
		}
	}

	/**
	 * The new thread only posts a runnable to handler, so the fetch and the adapter update run on
	 * the thread that created handler.
	 */
	public void loadMore() {
		new Thread(new Runnable() {
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						ArrayList<HashMap<String, Object>>datas = getList();
						if(datas!=null&&datas.size()>0)
							source.addAll(datas);
						else
							Toast.makeText(NewsList.this, errormes, Toast.LENGTH_LONG).show();		

						// 通知listView刷新数据
						sa.notifyDataSetChanged();
					}
				});
			}
		}).start();
	}
	private void initListView(){
		if(lv!=null){
			sa = new NewsListAdapter(this, source);
			lv.setAdapter(sa);
			// Light grey one-pixel divider; a cache colour hint of 0 makes it transparent.
			lv.setDivider(new ColorDrawable(Color.rgb(0xCC, 0xCC, 0xCC)));
			lv.setDividerHeight(1);
			lv.setCacheColorHint(0);

			// 设置可下拉
			lv.setCanRefresh(true);
			// 设置可上啦
			lv.setCanLoadMore(true);
			// 设置自动加载更多
			lv.setAutoLoadMore(true);
			// 设置刷新后移动到第一条
			lv.setMoveToFirstItemAfterRefresh(true);
			// 设置不进行状态监听回来实现刷新效果
			lv.setDoRefreshOnUIChanged(false);
			// Pull-down reloads page 1 and pull-up fetches the next page, both through loadData.
			lv.setOnRefreshListener(new LikeNeteasePull2RefreshListView.OnRefreshListener() {
				
				@Override
				public void onRefresh() {
					loadData(0);					
				}
			});
			
			lv.setOnLoadListener(new LikeNeteasePull2RefreshListView.OnLoadMoreListener() {
				
				@Override
				public void onLoadMore() {
					loadData(1);
				}
			});
			
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent,
						View view, int position, long id) {
					Intent it=new Intent(NewsList.this,WebPage.class);
					// The clicked row's id picks the entry in source; its id and title, plus the
					// whole map as Serializable, go to WebPage.
					it.putExtra("id", source.get((int)id).get("id").toString());
					it.putExtra("info", (Serializable)source.get((int)id));
					it.putExtra("title", source.get((int)id).get("title").toString());
					startActivity(it);					
				}
			});
		}
	}
	
	/**
	 * pType 0 refreshes and pType 1 loads the next page; any other value fetches nothing and sends
	 * no message.
	 */
	public void loadData(final int pType) {
		
		new Thread(){
			@Override
			public void run() {
				ArrayList<HashMap<String, Object>> _List =null;
				Message _Msg;
				switch (pType) {
				case 0: // 刷新数据的时候
					// E.g. at page 4 a refresh sets pageIndex to 1; if the fetch fails it goes
					// back to 4, so the next load-more still asks for page 5.
					int oldIndex = pageIndex;
					pageIndex = 1;
					_List = getList();
					if(_List==null)
						pageIndex = oldIndex;
					break;
				case 1: // 加载新的数据
					// E.g. from page 3 this requests page 4; on failure it drops back to 3, so the
					// same page is retried next time.
					pageIndex++;
					_List=new ArrayList<HashMap<String,Object>>();
					_List=getList();
					if(_List==null)
						pageIndex--;
					break;
				}

				// The message type tells _Handler whether to replace or append, and which
				// completion call to make on the list.
				if (pType == 0) {
					_Msg = _Handler.obtainMessage(REFRESH_DATA_FINISH, _List);
					_Handler.sendMessage(_Msg);
				} else if (pType == 1) {
					// 通知线程处理完毕
					_Msg = _Handler.obtainMessage(LOAD_DATA_FINISH, _List);
					_Handler.sendMessage(_Msg);
				}
			}
		}.start();
	}
}
