/*
 * Lists one category's products, starting from the batch passed in the intent, and fetches further
 * pages from the server when the footer is tapped. The footer handler increments page, remembers
 * the top visible row, shows a progress dialog and runs an AsyncTask. In the background,
 * getShopList posts page and cid to the shopping URL plus method and converts the JSON with
 * Examdownload.tranShopList. On the UI thread, the results are appended to examlist, which also
 * backs the adapter, and the scroll position is restored. An empty or failed fetch rolls page back
 * and shows errormes in a toast.
 */
package com.zenretec.ksb.shopping;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;
import com.zenretec.tool.LmqTools;

import java.io.Serializable;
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
import org.json.JSONObject;

public class ExamList extends MyActivity{
	private ArrayList<HashMap<String, Object>> examlist;
	private ListView lv;
	private ExamItemAdapter sa;
	private int typeid = 1;
	/**
	 * method is appended to the shopping base URL, and cid is posted as the category with every
	 * page request.
	 */
	private String method,cid;
	/**
	 * Set by getShopList on the worker thread and read in onPostExecute; when it is empty, the
	 * toast falls back to a fixed message.
	 */
	private String errormes = "";
	private ProgressDialog pdialog;
	/**
	 * Page 1 is the batch passed in, so the first footer tap requests page 2.
	 */
	private int page = 1;
	/**
	 * First visible row saved before a load, so the list can return to it after new rows are
	 * appended.
	 */
	private int nowplace = 0;
	@Override
	public void onCreate() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.examlist);
		setMenu();
		setData();
		setList();
	}
	
	public void setMenu(){
		ImageView back = (ImageView)findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lv = (ListView)findViewById(R.id.examlist);
	}
	
	public void setData(){
		TextView title = (TextView)findViewById(R.id.title);
		// The "examname" extra must be present, since toString is called on it.
		title.setText(this.getIntent().getStringExtra("examname").toString());
		// The adapter is built on this same list object, so items added to it appear after
		// notifyDataSetChanged.
		examlist = (ArrayList<HashMap<String, Object>>) this.getIntent().getSerializableExtra("examlist");
		typeid = getIntent().getIntExtra("typeid", 1);
		method = getIntent().getStringExtra("method");
		cid = getIntent().getStringExtra("cid");
	}
	
	public void setList(){
		View foot = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.listview_footer, null, false);
		foot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	page++;
            	nowplace = lv.getFirstVisiblePosition();
            	//加载更多
            	AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>> morenewstask = new AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>>() {
                    @Override
                    protected void onPostExecute(
                    		ArrayList<HashMap<String, Object>> result) {
                        if (result != null && result.size() > 0) {
                        	for(int i=0;i<result.size();i++){
                        		examlist.add(result.get(i));
                        	}
                        	sa.notifyDataSetChanged();
                        	// Restores the row that was at the top when the footer was tapped, at
                        	// offset 0.
                        	lv.setSelectionFromTop(nowplace, 0);
                        }
                        else {
                        	page-- ;
                            Toast.makeText(getApplicationContext(),
                                    errormes.equalsIgnoreCase("")?"新闻获取失败！":errormes,
                                    Toast.LENGTH_SHORT).show();
                        }
                        // The dialog is cancelable, so it may already be gone; clearing the field
                        // lets the next load create a new one.
                        if (pdialog != null) {
                        	pdialog.cancel();
                        	pdialog.dismiss();
                        	pdialog = null;
                        }
                    }

                    @Override
                    protected ArrayList<HashMap<String, Object>> doInBackground(
                            Void... params) {
                        // page is read when the task runs, so it already holds the incremented
                        // value.
                        return getShopList(method,""+page,cid);
                    }
                };
                showProDialog("");
                morenewstask.execute();
            }
        });
		// The footer is added before setAdapter, because older Android versions throw
		// IllegalStateException when a footer is added after the adapter is set.
		lv.addFooterView(foot);
		sa = new ExamItemAdapter(this, examlist,lv,typeid);
		lv.setAdapter(sa);
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent it = new Intent(ExamList.this,ExamItemDetail.class);
				// arg2 is the clicked position and is used directly as the index into examlist.
				it.putExtra("exam", (Serializable)examlist.get(arg2));
				it.putExtra("typeid", typeid);
				startActivity(it);
			}
		});
	}
	
	public ArrayList<HashMap<String, Object>> getShopList(String method,String page,String cid){
		ArrayList<HashMap<String, Object>> list = null;
		String url = LmqTools.BaseServerShoppingUrl +method;
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("page", page));
			params.add(new BasicNameValuePair("cid", cid));
			HttpPost post = new HttpPost(url);
			// Parameters are sent as a UTF-8 url-encoded form body.
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			DefaultHttpClient cilent = LmqTools.getHttpClient();
			HttpResponse responst = cilent.execute(post);
			HttpEntity entity = responst.getEntity();
			// The body is read before the status is checked, so it is logged even when the request
			// fails.
			String str = EntityUtils.toString(entity);
			int status = responst.getStatusLine().getStatusCode();
			System.out.println(status+"   "+str);
			if (status == 200) {
				//转换数据
				JSONObject jb = new JSONObject(str);
				JSONArray jArray = new JSONArray();
				// "ret" equal to 0 means success; "msg" becomes errormes either way, so a failure
				// reply's message reaches the toast.
				int error = jb.getInt("ret");
				errormes = jb.getString("msg");
				if (error == 0) {
					jArray = jb.getJSONArray("data");
					// An empty "data" array is treated as a failure with its own message, so the
					// caller rolls back the page.
					if(jArray.toString().equalsIgnoreCase("[]")){
						errormes = "没有相关数据！";
						return null;
					}
					// typeid is passed to the converter as a string.
					ArrayList<HashMap<String, Object>> shoplist = Examdownload.tranShopList(
							jArray.toString(),""+typeid);
					return shoplist;
				} else {
					return null;
				}
			} else {
				// Any non-200 status yields null with a generic server-failure message.
				this.errormes = "请求服务器失败！";
				return null;
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Network, parsing and missing-key errors all end here and return null with the
			// processing-error message.
			this.errormes = "数据处理异常！";
			return null;
		}
	}
	

	@Override
	public void showProDialog(final String mes) {
		// The dialog is created on the UI thread, so pdialog is set before the task can finish.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Each call makes a new dialog and replaces the reference; onPostExecute dismisses
				// whichever dialog pdialog holds at that point.
				pdialog = new ProgressDialog(ExamList.this);
				// 实例化
				pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pdialog.setTitle("");
				pdialog.setMessage(mes);
				// 是否形成一个加载动画　　true表示不明确加载进度　　false表示明确加载进度
				pdialog.setIndeterminate(false);
				// 点击屏幕或按Back键时是否取消进程条
				pdialog.setCancelable(true);
				pdialog.show();
			}
		});
	}
}
