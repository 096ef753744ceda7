/*
 * Shows the logged-in user's messages, fetched page by page from a server over HTTP GET with JSON
 * replies, with pull-to-refresh, load-more and swipe-to-delete. Each onResume runs
 * asyncGetDingZhilist, which resets to page 1, calls getList off the main thread, stores the rows
 * in source and rebuilds the list through initListView. Refresh and load-more go through loadData
 * on a plain thread and post their rows to _Handler, which merges them into source on the main
 * thread. A swipe calls onDelete, which remembers the row and shows an ActionSheet; choosing
 * button 0 runs asyncDeleteMesage, which calls deletemes and removes the row on success.
 * pageIndex, errormes and errorcode are written by the network methods on worker threads and read
 * on the main thread for requests and toasts.
 */
package com.zenretec.dingzhi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import com.zenretec.adapter.MessageListAdapter_Delete;
import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;
import com.zenretec.tool.LikeNeteasePull2RefreshListView_Delete;
import com.zenretec.tool.LmqTools;
import com.zenretec.tool.huadongdelete.ActionSheet;
import com.zenretec.tool.huadongdelete.ListViewonSingleTapUpListenner;
import com.zenretec.tool.huadongdelete.OnDeleteListioner;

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

public class MessageList_Delete extends MyActivity implements
								OnDeleteListioner,ListViewonSingleTapUpListenner,ActionSheet.OnActionSheetSelected,DialogInterface.OnCancelListener 
{
	
	private Context mcontext;
	private LikeNeteasePull2RefreshListView_Delete lv;
	private ProgressDialog pdialog;
	/**
	 * Message shown in failure toasts; getList and deletemes set it to the server's msg, an HTTP
	 * status text or a local error text.
	 */
	private String errormes="";
	/**
	 * Rows backing the list, one map per message; null after a fetch returns nothing, appended to
	 * or replaced by _Handler, and shrunk by index on delete.
	 */
	private ArrayList<HashMap<String, Object>> source=null;
	private int errorcode=0;
	/**
	 * Defaults to "0" but is replaced by the "id" intent extra; it picks the title and is
	 * forwarded to the child screen.
	 */
	private String ksid="0";
	private MessageListAdapter_Delete sa;
	private Button manage,adddingzhi;
	/**
	 * Passed to LmqTools.setDingZhiData to record whether this app currently has messages.
	 */
	private String appid="";
	@Override
	public void onCreate() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);   
		setContentView(R.layout.messagelist);
		try {
			this.mcontext=this;
			this.ksid=this.getIntent().getStringExtra("id");
			this.init();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void init(){
		mcontext=this;
		lv=(LikeNeteasePull2RefreshListView_Delete)findViewById(R.id.lv);
		Button back=(Button)this.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		Button title=(Button)this.findViewById(R.id.title);
		if(ksid.equalsIgnoreCase("0"))
			title.setText("我的消息");
		else
			title.setText("定制消息");
		// An absent or empty "appid" extra falls back to the app id stored by LmqTools.
		appid=this.getIntent().getStringExtra("appid");
		if(appid==null || appid.length()==0)
			appid=LmqTools.getCurrentAppid(mcontext);
	}
	/**
	 * Full reload from page 1 with a progress dialog, used on every resume.
	 */
	public void asyncGetDingZhilist(){
		AsyncTask <Void, Void, ArrayList<HashMap<String, Object>>>mytask=new AsyncTask <Void, Void, ArrayList<HashMap<String, Object>>> (){

			@Override
			protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
				if(pdialog!=null){
	      			 pdialog.cancel();
	      			 pdialog.dismiss();
	      			 pdialog=null;
	      		 }
				// A non-empty page sets the has-data flag to true; otherwise the flag is cleared
				// and the reason that getList left in errormes is toasted.
				if(result!=null && result.size()>0){
					source=result;
					LmqTools.setDingZhiData(mcontext, true,appid);
				}else{
					source=null;
					LmqTools.setDingZhiData(mcontext, false,appid);
					Toast.makeText(mcontext, errormes, Toast.LENGTH_SHORT).show();
				}
				// Runs on both branches, so an empty result clears the adapter instead of leaving
				// stale rows.
				initListView();
			}

			@Override
			protected void onPreExecute() {

				showProDialog("请稍后...");
			}

			@Override
			protected ArrayList<HashMap<String, Object>> doInBackground(
					Void... params) {
				// getList reads pageIndex into its URL, so it must be reset before the call for a
				// full reload to request page 1.
				pageIndex=1;
				return getList();
			}
			
		};
		mytask.execute();
	}
	/**
	 * Builds a fresh adapter over source and wires all list listeners; with no rows it only
	 * removes the adapter.
	 */
	private void initListView() {
		if(lv!=null){
			if(source==null ||source.size()==0)
				lv.setAdapter(null);
			else{
				sa=new MessageListAdapter_Delete(this, source);
				lv.setDivider(mcontext.getResources().getDrawable(R.drawable.login_sp));
				lv.setDividerHeight(1);
				lv.setDivider(new ColorDrawable(Color.rgb(245, 245, 245)));
				lv.setDividerHeight(10);
				lv.setCacheColorHint(0);
				lv.setAdapter(sa);
				sa.setDelete(false);
				lv.setDeleteListioner(this);
				sa.setOnDeleteListioner(this);
				lv.setSingleTapUpListenner(this);
				lv.setCanRefresh(true);
				// Load-more is offered only when the first fetch returned more than 9 rows, e.g.
				// 10 rows enable auto load-more and 9 rows disable it.
				if(source.size()>9){
					lv.setCanLoadMore(true);
					lv.setAutoLoadMore(true);	
				}
				else{
					lv.setCanLoadMore(false);
					lv.setAutoLoadMore(false);	
				}
				lv.setMoveToFirstItemAfterRefresh(true);
				lv.setDoRefreshOnUIChanged(false);
				lv.setOnRefreshListener(new LikeNeteasePull2RefreshListView_Delete.OnRefreshListener() {
					public void onRefresh() 
					{
						loadData(0); //刷新事件
					}
				});
				// The load-more listener is attached only under the same more-than-9 rule.
				if(source.size()>9)
					lv.setOnLoadListener(new LikeNeteasePull2RefreshListView_Delete.OnLoadMoreListener() {
						public void onLoadMore() {
							loadData(1); //加载更多事件
						}
					});
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent it=new Intent(mcontext,MessageList_Child_Delete.class);   
						it.putExtra("id", ksid);   
						// The row id is used as an index into source, and that row's eventid is
						// handed to the child screen together with ksid.
						it.putExtra("eventid", source.get((int) id).get("eventid").toString());  
						MessageList_Delete.this.startActivity(it);
					}	
				});
			}
		}
	}
	/**
	 * Message codes that tell _Handler whether a load-more result or a refresh result is arriving.
	 */
	private static final int LOAD_DATA_FINISH = 10;
	private static final int REFRESH_DATA_FINISH = 11;
	private  int pageIndex=1;
	/**
	 * pType 0 refreshes from pageIndex 1, keeping the old index if that fails; pType 1 loads more
	 * and advances it. Any other value posts nothing. Results go through _Handler because the list
	 * and adapter may only be touched on the main thread.
	 */
	public void loadData(final int pType) {	
		new Thread() {
			@SuppressWarnings("unchecked")
			public void run(){					
				ArrayList<HashMap<String, Object>> _List = null;
				switch (pType) {
					case 0:
						int oldIndex=pageIndex;
						pageIndex=1;
						_List = getList();
						if(_List==null)
							pageIndex=oldIndex;
						break;
					case 1:										
						// The index is advanced before fetching so that getList asks for the next
						// page, and it is rolled back on failure so a retry asks again, e.g. 2
						// becomes 3, and on failure becomes 2 again.
						pageIndex++;
						_List=new ArrayList<HashMap<String, Object>>();
						_List = getList();
						if(_List==null)
							pageIndex--;
						break;
				}
				if(pType==0){
					Message _Msg = _Handler.obtainMessage(
							REFRESH_DATA_FINISH, //刷新事件的what标识
							_List//刷新之后的新数据
						);
					_Handler.sendMessage(_Msg);
				}
				else if(pType==1){
				Message _Msg = _Handler.obtainMessage(
						LOAD_DATA_FINISH,//加载更多事件的what标识
						_List//刷新之后的新数据
					);
				_Handler.sendMessage(_Msg);
				}
				getList();
			}		
		}.start();
	}
	@SuppressWarnings("unchecked")
	//主线程Handler
	//用以接收子线程的处理结果
	//并更新相关UI
	final Handler _Handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {		
			switch(msg.what) {
				case LOAD_DATA_FINISH:
					if(sa!=null)
					{
						ArrayList<HashMap<String, Object>> datas=(ArrayList<HashMap<String, Object>>) msg.obj;
						if(datas!= null && datas.size()>0){
							// New page rows are appended after the existing ones, and the adapter
							// is notified.
							source.addAll(datas);
							sa.notifyDataSetChanged();
						}else{
							Toast.makeText(mcontext, errormes, Toast.LENGTH_SHORT).show();
						}
					}
					// The load-more indicator is closed even when nothing arrived, so the list
					// does not stay in loading state.
					if(lv!=null)
						lv.onLoadMoreComplete();
					break;
				case REFRESH_DATA_FINISH:
					if(sa!=null)
					{
						ArrayList<HashMap<String, Object>> datas=(ArrayList<HashMap<String, Object>>) msg.obj;
						if(datas!= null && datas.size()>0){
							// Contents are replaced in place, keeping the same source list object
							// rather than assigning a new one.
							source.clear();
							source.addAll(datas);
							sa.notifyDataSetChanged();
						}else{
							Toast.makeText(mcontext, errormes, Toast.LENGTH_SHORT).show();
						}
					}
					if(lv!=null)
						lv.onRefreshComplete();
					break;
			}
		}
	};
	/**
	 * Fetches page pageIndex for the logged-in uid and maps each JSON item to a map with six
	 * string keys. It returns null on a non-200 status, a nonzero ret, an empty data array or any
	 * exception, and sets errormes for each case.
	 */
	public ArrayList<HashMap<String, Object>> getList(){
		try {
			String str;
			String url=LmqTools.NewServerApi+"messagelist?uid="+LmqTools.getLoginUId(mcontext)+"&page="+pageIndex;
			System.out.println(url);
			HttpGet httpGet = new HttpGet(url);
			DefaultHttpClient httpclient = LmqTools.getHttpClient();
			// Sets a 10-second connection timeout on the shared client from LmqTools before the
			// request.
			httpclient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);// 连接超时10秒
			HttpResponse response = httpclient.execute(httpGet);
			HttpEntity entity = response.getEntity();
			str = EntityUtils.toString(entity);	
			int status_code=response.getStatusLine().getStatusCode();
			if (status_code == 200) {// 请求数据成功				
				JSONObject jb = new JSONObject(str);
				errorcode=jb.getInt("ret");
				errormes=jb.getString("msg");
				if(errorcode==0)
				{
					JSONArray array=jb.getJSONArray("data");
					if(array!=null && array.length()>0)
					{		
						ArrayList<HashMap<String, Object>> list=new ArrayList<HashMap<String, Object>>();
						for(int i=0;i<array.length();i++){
							HashMap<String, Object> data=new HashMap<String, Object>();
							JSONObject jb0=array.getJSONObject(i);
							data.put("id", jb0.getString("id"));
							data.put("title", jb0.getString("title"));
							data.put("message", jb0.getString("message"));
							data.put("uid", jb0.getString("uid"));
							data.put("createdon", jb0.getString("createdon"));
							data.put("eventid", jb0.getString("eventid"));
							// The first item of every fetched page, including load-more pages, is
							// stored as the last message time.
							if(i==0)
								LmqTools.setLastMessageTime(mcontext, jb0.getString("createdon"));
							list.add(data);
						}
						return list;
					}
					else{
						errormes="没有数据";
						return null;
					}
				}
				// A nonzero ret returns null and leaves the server's msg in errormes for the
				// toast.
				return null;
			}
			else{
				 errormes=status_code+"服务器连接失败";
				 return null;
			}
		} catch (Exception e) {
			System.out.println("getgotoschoollist error happened  ");		
			e.printStackTrace();
			errormes="获取数据失败！！";
		}
		return null;
	}
	
	/**
	 * Asks for confirmation first; only the positive button starts the deletion of the row at
	 * index.
	 */
	public void deleteMessage(final int index){
		Dialog d=new AlertDialog.Builder(MessageList_Delete.this) 
	    .setTitle("您确定要删除该消息吗？")
	    .setPositiveButton("确定", new DialogInterface.OnClickListener() 
	    {  
	       public void onClick(DialogInterface dialog, int which) 
	       {
	    	   asyncDeleteMesage(index);
	       } 
	    }).setNegativeButton("取消", new DialogInterface.OnClickListener() { 		                   
	                   public void onClick(DialogInterface dialog, int which) 
	                   {
	                	   dialog.cancel();
	           				dialog.dismiss();
	                   } 
	    }).create();
		d.show();
	}
	/**
	 * index is a position in source; it is read on the worker thread to get the message and event
	 * ids, and then used again to remove the row.
	 */
	public void asyncDeleteMesage(final int index) {
		AsyncTask<Void, Void, Boolean> mytask = new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected void onPostExecute(Boolean result) {
				if (pdialog != null) {
					pdialog.cancel();
					pdialog.dismiss();
					pdialog = null;
				}
				if (result) {
					Toast.makeText(mcontext, "删除成功",
							Toast.LENGTH_SHORT).show();
					// Removes the same position that was sent to the server, then rebuilds the
					// adapter from the shortened list.
					source.remove(index);
					initListView();
				} else {
					Toast.makeText(mcontext, errormes, Toast.LENGTH_SHORT)
							.show();
				}
			}

			@Override
			protected void onPreExecute() {
				showProDialog("请稍后...");
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				return deletemes(source.get(index).get("id").toString(),source.get(index).get("eventid").toString());

			}

		};
		mytask.execute();
	}
	@Override
	public void showProDialog(final String mes) {
		Runnable t;
		// The dialog is built on the main thread: directly when already there, otherwise posted
		// to the main Looper.
		t = new Runnable() {

			public void run() {
				pdialog = new ProgressDialog(MessageList_Delete.this);
				pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pdialog.setTitle("");
				pdialog.setMessage(mes);
				pdialog.setIndeterminate(false);
				pdialog.setCancelable(true);
				pdialog.show();
			}
		};
		if(Looper.myLooper()==Looper.getMainLooper())
			t.run();
		else
			new Handler(Looper.getMainLooper()).post(t);
	}	
	/**
	 * Asks the server to remove one message, sending the session token. It returns true only for
	 * HTTP 200 with ret 0, and in every other case leaves a reason in errormes.
	 */
	public boolean deletemes(String messageid,String eventid){
		try {
			String str;
			String url=LmqTools.NewServerApi+"removeMessage?id="+messageid+"&eventid="+eventid+"&session="+LmqTools.getSessionToken(this.mcontext);
			HttpGet httpGet = new HttpGet(url);
			DefaultHttpClient httpclient = LmqTools.getHttpClient();
			httpclient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);// 连接超时10秒
			HttpResponse response = httpclient.execute(httpGet);
			HttpEntity entity = response.getEntity();
			str = EntityUtils.toString(entity);	
			int status_code=response.getStatusLine().getStatusCode();
			if (status_code == 200) {// 请求数据成功				
				JSONObject jb = new JSONObject(str);
				errorcode=jb.getInt("ret");
				errormes=jb.getString("msg");
				if(errorcode==0){
					return true;
				}
			}
			else{
				 errormes=status_code+"服务器连接失败";
			}
		} catch (Exception e) {
			System.out.println("getgotoschoollist error happened  ");		
			e.printStackTrace();
			errormes="删除失败！！";
		}
		return false;
	}
	@Override
	public boolean isCandelete(int position) {
		return true;
	}
	/**
	 * Position of the swiped row, kept between onDelete and the action sheet's button choice.
	 */
	private int deleteid=0;
	@Override
	public void onDelete(int ID) {
		deleteid=ID;
		ActionSheet.showSheet(mcontext, this, this);
	}
	@Override
	public void onSingleTapUp() {
		
	}
	@Override
	public void onBack() {
		
	}
	@Override
	public void onClick(int whichButton) {
		// Only button 0 triggers deletion; any other choice does nothing.
		switch (whichButton) {
        case 0:
        	asyncDeleteMesage(deleteid);
        break;
      }
	}
	@Override
	public void onCancel(DialogInterface dialog) {
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The list is refetched from page 1 on every resume, including when returning from the
		// child message screen.
		asyncGetDingZhilist();
	}
}
