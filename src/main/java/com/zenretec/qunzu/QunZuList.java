/*
 * Fetches pages of groups from the mtags endpoint and shows them in a pull-to-refresh list,
 * opening Qunzu for the tapped group. onCreate runs one AsyncTask for page pageIndex (0) behind a
 * progress dialog. The list is set up only if that first result is non-empty. After that, pulling
 * down calls loadData(0), which resets to page 0 and replaces the rows, and reaching the end calls
 * loadData(1), which moves to the next page and appends. Both run searchQunzuList on a plain
 * thread and hand their results to _Handler. pageIndex, errormes and source are shared by the
 * worker threads, the handler and the click listener.
 */
package com.zenretec.qunzu;

import android.app.ProgressDialog;
import android.content.Context;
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

import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;
import com.zenretec.tool.LikeNeteasePull2RefreshListView;
import com.zenretec.tool.LmqTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QunZuList extends MyActivity {
	private Context mcontext;
	private ProgressDialog pdialog;
	private String errormes = "";
	private QunzuAdapter sa;
	private ArrayList<HashMap<String,Object>> source;
	private LikeNeteasePull2RefreshListView lv;
	/**
	 * Zero-based page number sent as the "page" form field; loadData changes it before each
	 * request.
	 */
	private int pageIndex = 0;
	/**
	 * Message codes that tell _Handler whether a result should be appended (load more) or should
	 * replace the list (refresh).
	 */
	final private static int LOAD_DATA_FINISH = 10;
	final private static int REFRESH_DATA_FINISH = 11;
    @Override
    public void onCreate() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.qunzulist);
        mcontext = this;
        setTopMenu();
        asyncGetQunzu();
    }
    public void setTopMenu(){
    	Button iv = (Button) findViewById(R.id.back);
        iv.setOnClickListener(new View.OnClickListener() {
           	 public void onClick(View v) {
            			finish();
        	 }
        });
    	// lv must be set before initListView runs, since that method returns early when lv is
    	// null.
    	lv = (LikeNeteasePull2RefreshListView)findViewById(R.id.lv);
	}
    public void asyncGetQunzu(){
    	AsyncTask<Void,Void,ArrayList<HashMap<String,Object>>> getshijuantask = new AsyncTask<Void,Void,ArrayList<HashMap<String,Object>>>(){
    		@Override
    		protected void onPostExecute(ArrayList<HashMap<String,Object>> result) {
				if(pdialog!=null){
					pdialog.cancel();
					pdialog.dismiss();
				}
    			// A null or empty first result leaves the list without adapter or refresh
    			// listeners and shows the errormes set by searchQunzuList.
    			if(result!=null&&result.size()>0){
					source = result;
					initListView();
    			}else{
    				Toast.makeText(QunZuList.this, errormes , Toast.LENGTH_SHORT).show();
    			}
    		}
    		@Override
    		protected void onPreExecute() {
    			super.onPreExecute();
    			showProDialog("请稍后...");
    		}
			@Override
			protected ArrayList<HashMap<String,Object>> doInBackground(Void... params) {
				// An empty keyword asks for groups without a search filter.
				return searchQunzuList("");
			}
    	};
    	getshijuantask.execute();
    }
    @Override
    public void showProDialog(final String mes){
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				pdialog= new ProgressDialog(QunZuList.this);
				pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pdialog.setTitle(""); 
				pdialog.setMessage(mes);
				pdialog.setIndeterminate(false); 
				pdialog.setCancelable(true);
				pdialog.show();
			}
		});
	}
    public ArrayList<HashMap<String, Object>> searchQunzuList(String keyword){
		String url = LmqTools.BaseServerExamUrl+"mtags?";
		ArrayList<HashMap<String,Object>> examslist = null;
		try{
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("key", keyword));
			params.add(new BasicNameValuePair("page", pageIndex+""));
			HttpPost httpPost = new HttpPost(url);
			// key and page are sent as a UTF-8 form-encoded body, not in the URL.
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			DefaultHttpClient httpclient = LmqTools.getHttpClient();
			HttpResponse response = httpclient.execute(httpPost);
			HttpEntity entity = response.getEntity();
			String str = EntityUtils.toString(entity);
			int status_code = response.getStatusLine().getStatusCode();
			System.out.println(status_code+"  "+str);	
			if(status_code!=200){
				errormes=status_code+"服务器连接失败！";
				return null;
			}
			JSONArray jArr = new JSONArray();
			JSONObject jb = new JSONObject(str);
			int error = jb.getInt("error_code");
			errormes = jb.getString("error_message");
			// A nonzero error_code returns null and leaves the server's error_message in errormes
			// for the caller's toast.
			if(error!=0){
				return null;
			}else{
				jArr = jb.getJSONArray("data");
				// An empty data array counts as a failure, with a "no data" message, so callers
				// treat it like an error.
				if(jArr.toString().equalsIgnoreCase("[]")){//无数据
					errormes="没有相关数据！";
					return null;
				}else{
					// The array is turned back into text and parsed again by getQunzuChild.
					examslist = getQunzuChild(jArr.toString());
				}
			}
		} catch (Exception e) {
			System.out.println("getqunzu error happened  ");
			errormes="获取群组出现异常错误！";
			examslist = null;
			e.printStackTrace();
		}
		return examslist;
	}
	/**
	 * Each element must carry the 13 keys read below. A JSONException stops the loop and returns
	 * the rows parsed so far, while an empty array returns null.
	 */
	public static ArrayList<HashMap<String, Object>> getQunzuChild(String str) {
        HashMap<String, Object> app;
        ArrayList<HashMap<String, Object>> childs = new ArrayList<HashMap<String, Object>>();
        try {
            JSONArray jArr = new JSONArray(str);
            if (jArr.length() > 0) {
                for (int i = 0; i < jArr.length(); i++) {
                    app = new HashMap<String, Object>();
                    JSONObject jObj = jArr.getJSONObject(i);
                    app.put("id", jObj.getInt("id"));
                    app.put("name", jObj.getString("name"));
                    app.put("fieldid", jObj.getInt("fieldid"));
                    app.put("fieldname", jObj.getString("fieldname"));
                    app.put("image", jObj.getString("image"));
                    app.put("close", jObj.getBoolean("close"));
                    app.put("membernum", jObj.getInt("membernum"));
                    app.put("threadnum", jObj.getInt("threadnum"));
                    app.put("postnum",jObj.getInt("postnum"));
                    app.put("joinperm", jObj.getInt("joinperm"));
                    app.put("threadperm", jObj.getInt("threadperm"));
                    app.put("postperm", jObj.getInt("postperm"));
                    app.put("viewperm", jObj.getInt("viewperm"));
                    childs.add(app);
                }
            } else {
                childs = null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return childs;
    }
	private void initListView() {
		if (lv == null)
			return;
		// Each call builds a new adapter over source and sets the list options and listeners
		// again.
		if (source != null && source.size() != 0) {
			sa = new QunzuAdapter(mcontext, source);
			lv.setVisibility(View.VISIBLE);
			lv.setAdapter(sa);
			lv.setDivider(new ColorDrawable(Color.rgb(245, 245, 245)));
			lv.setDividerHeight(20);
			lv.setCacheColorHint(0);
			lv.setCanRefresh(true);
			lv.setCanLoadMore(true);
			lv.setAutoLoadMore(true);
			lv.setMoveToFirstItemAfterRefresh(true);
			lv.setDoRefreshOnUIChanged(false);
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
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					Intent it=new Intent(QunZuList.this,Qunzu.class);
					// The id argument, not position, is used as the index into source.
					it.putExtra("tagid",source.get((int)id).get("id").toString());
					it.putExtra("title", source.get((int)id).get("name").toString());
					startActivity(it);
				}
				
			});
		} else {
			lv.setVisibility(View.GONE);
		}
	}
	/**
	 * Runs on the thread that created the activity. After the first load, it is where loaded rows
	 * are added to or swapped into source.
	 */
	final Handler _Handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_DATA_FINISH:
				// An empty or null page leaves the rows unchanged and shows errormes.
				// onLoadMoreComplete is called in every case so the list leaves its loading state.
				if (sa != null) {
					ArrayList<HashMap<String, Object>> datas = (ArrayList<HashMap<String, Object>>) msg.obj;
					if (datas != null && datas.size() > 0) {
						source.addAll(datas);
						sa.notifyDataSetChanged();
					} else {
						Toast.makeText(mcontext, errormes, Toast.LENGTH_SHORT).show();
					}
				}
				if (lv != null) {
					lv.onLoadMoreComplete();
				}
				break;
			case REFRESH_DATA_FINISH:
				if (sa != null) {
					ArrayList<HashMap<String, Object>> datas = (ArrayList<HashMap<String, Object>>) msg.obj;
					if (datas != null && datas.size() > 0) {
						// The rows are cleared and refilled in place so the adapter keeps the same
						// list object; initListView then rebinds the list.
						source.clear();
						source.addAll(datas);
						sa.notifyDataSetChanged();
					} else {
						Toast.makeText(mcontext, errormes, Toast.LENGTH_SHORT).show();
					}
					initListView();
				}
				if (lv != null) {
					lv.onRefreshComplete();
				}
				break;
			}
		}
	};

	/**
	 * pType 0 refreshes and 1 loads more. For example, after the first load, two load-mores
	 * request pages 1 and 2, and a pull-down resets to page 0; any other pType fetches and sends
	 * nothing.
	 */
	public void loadData(final int pType) {
		new Thread() {
			public void run() {
				ArrayList<HashMap<String, Object>> _List = null;
				Message _Msg = null;
				switch (pType) {
				case 0:// 下拉刷新，暂时清空所有
					pageIndex = 0;
					_List = searchQunzuList("");
					break;
				case 1:
					pageIndex+=1;
					_List = new ArrayList<HashMap<String, Object>>();
					_List = searchQunzuList("");
					break;
				}
				if (pType == 0) {// 下拉刷新，暂时清空所有
					_Msg = _Handler.obtainMessage(REFRESH_DATA_FINISH, _List);
					_Handler.sendMessage(_Msg);
				} else if (pType == 1) {
					_Msg = _Handler.obtainMessage(LOAD_DATA_FINISH, _List);
					_Handler.sendMessage(_Msg);
				}
			}
		}.start();
	}
}
