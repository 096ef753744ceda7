/*
 * Lists an order's items for review, built from the JSON string in the "items" extra, and opens
 * Shopping_Pingjia for any row not yet reviewed. init parses the items into datas, setListView
 * binds them to PingjiaListAdapter and wires the row clicks, and onActivityResult writes the
 * review outcome back into the row. asyncGetOrderInfo with getorderPro fetches the order's items
 * in the background and shares errormes with the UI step for the failure toast.
 */
package com.zenretec.order;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.zenretec.adapter.PingjiaListAdapter;
import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;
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

public class Order_PingJia extends MyActivity {
	private Context mcontext;
	private ListView lv;

	/**
	 * Rows parsed from items. Null when the string is empty or unparsable, and updated in place by
	 * onActivityResult.
	 */
	private ArrayList<HashMap<String, Object>> datas;

	private PingjiaListAdapter sa;

	private String errormes = "";
	private String items = "";
	private String orderid = "";
	
	private ProgressDialog pdialog;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Request code 1 matches the row click's startActivityForResult. The returned index,
		// defaulting to 0, picks the row whose "iscomment" becomes the returned Boolean, before
		// the list is redrawn and the screen closes.
		if(requestCode==1&&resultCode==RESULT_OK){
			int index = data.getIntExtra("index", 0);
			boolean issuccess = data.getBooleanExtra("issuccess", false);
			
			datas.get(index).put("iscomment", issuccess);
			setListView();
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onCreate() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.order_pingjia);
		init();
		setListView();
	}

	public void init() {
		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		lv = (ListView) findViewById(R.id.list);
		mcontext = this;
		items = getIntent().getStringExtra("items");
		orderid = getIntent().getStringExtra("orderid");
		datas = getItems(items);
		
	}

	/**
	 * Like Order_Info's parser, but "iscomment" is required and kept as a string. Any missing key
	 * or an empty array returns null.
	 */
	public ArrayList<HashMap<String, Object>> getItems(String str) {
		ArrayList<HashMap<String, Object>> childs = new ArrayList<HashMap<String, Object>>();
		try {
			JSONArray jArr = new JSONArray(str);

			if (jArr.length() > 0) {

				for (int i = 0; i < jArr.length(); i++) {
					HashMap<String, Object> app = new HashMap<String, Object>();
					JSONObject jObj = jArr.getJSONObject(i);

					app.put("id", jObj.getInt("id"));
					app.put("orderid", jObj.getString("orderid"));
					app.put("price", jObj.getString("price"));
					app.put("goodsid", jObj.getString("goodsid"));
					app.put("goodstype", jObj.getString("goodstype"));
					app.put("name", jObj.getString("goodsname"));
					app.put("amount", jObj.getInt("amount"));
					app.put("image", jObj.getString("image"));
					
					app.put("iscomment", jObj.getString("iscomment"));

					childs.add(app);
				}
			} else {
				childs = null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			childs = null;
		}

		return childs;

	}

	public void setListView() {

		// With no rows, the list is left without an adapter or click handling.
		if(datas==null||datas.size()==0){
			return;
		}

		 sa = new PingjiaListAdapter(Order_PingJia.this, datas);
		lv.setDivider(new ColorDrawable(Color.rgb(204, 204, 204)));
		lv.setDividerHeight(1);

		lv.setCacheColorHint(0);
		lv.setAdapter(sa);
		
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Boolean.valueOf is true only for "true", ignoring case. It reads both the string
				// from getItems and the Boolean stored by onActivityResult through toString, so a
				// value like "1" counts as not reviewed and opens the review screen.
				boolean iscomment = Boolean.valueOf(datas.get(arg2).get("iscomment").toString());
				
				// Only items not yet reviewed open the review screen.
				if(iscomment==false){
					Intent it = new Intent(mcontext,Shopping_Pingjia.class);
					// The index and orderid travel with the row so the result can name the row to
					// update.
					it.putExtra("item", (Serializable)datas.get(arg2));
					it.putExtra("index",arg2);
					it.putExtra("orderid", orderid);
					startActivityForResult(it, 1);
				}
				
			}
		});

	}

	public void asyncGetOrderInfo(final String orderid) {
		AsyncTask<Void, Void, String> mytask = new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPostExecute(String result) {
				if (pdialog != null) {
					pdialog.cancel();
					pdialog.dismiss();
					pdialog = null;
				}
				// A non-empty result rebuilds the rows from the items field and redraws the list.
				// An empty or null result toasts errormes.
				if (result != null && result.length() > 0) {

					datas= getItems(items);
					setListView();
				} else {
					Toast.makeText(mcontext, errormes, Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			protected void onPreExecute() {
				showProDialog("");
			}

			@Override
			protected String doInBackground(Void... params) {
				return getorderPro(orderid);
			}

		};

		mytask.execute();

	}

	/**
	 * Posts to orderitems with the cookie header. It returns the "data" array text only for HTTP
	 * 200, error_code 0 and a non-empty array, and null otherwise with errormes set.
	 */
	public String getorderPro(String orderid) {
		String s = null;
		String url = LmqTools.BaseServerExamUrl + "orderitems?orderid="+orderid;

		try {
			HttpPost post = new HttpPost(url);
			
			post.addHeader("Cookie", LmqTools.getCookiePreference(mcontext));

			DefaultHttpClient httpClient = LmqTools.getHttpClient();
			HttpResponse response = httpClient.execute(post);
			HttpEntity entity = response.getEntity();

			String str = EntityUtils.toString(entity);
			int satuscode = response.getStatusLine().getStatusCode();
			System.out.println(satuscode + "  " + str);

			if (satuscode != 200) {
				errormes = satuscode + "服务器连接失败！";
				s = null;
			} else {

				JSONObject jb = new JSONObject(str);
				int error = jb.getInt("error_code");
				errormes = jb.getString("error_message");
				if (error == 0) {
					JSONArray jArr = jb.getJSONArray("data");
					// An empty array gets its own no-items message instead of the server's.
					if (jArr.toString().equalsIgnoreCase("[]")) {
						errormes = "该订单没有商品";
						s = null;
					} else {
						s = jb.getString("data");
					}

				} else {
					s = null;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			s = null;
		}

		return s;
	}
	
	// Shows the progress dialog from its own looper thread.
	public void showProDialog(String mes) {
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				// The ProgressDialog needs a Looper on the thread that creates it, so one is
				// prepared on this new thread.
				Looper.prepare();

				pdialog = new ProgressDialog(mcontext);
				pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pdialog.setTitle("");
				pdialog.setMessage(mes);
				pdialog.setIndeterminate(false);
				pdialog.setCancelable(true);
				pdialog.setOnDismissListener(LmqTools.QUIT_LOOPER_ON_DISMISS);
				pdialog.show();

				// Processes the dialog's messages and does not return until this looper is quit,
				// keeping the thread alive meanwhile.
				Looper.loop();
			}
		});

		t.start();
	}
}
