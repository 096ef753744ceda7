/*
 * Lists the signed-in user's orders from the server, opens one on tap, and drops entries when a
 * broadcast asks. getData runs getMyorder on a background thread, which posts the request with the
 * stored cookie, converts the JSON "data" array through tranOrderList, and leaves a message in
 * errormes on each failing path. The UI step then shows that message or builds the adapter in
 * setListView. The orders field is shared by the task, the click handler and
 * UpdateListenerReceiver, so removals edit the list the adapter shows.
 */
package com.zenretec.ksb.shopping;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zenretec.adapter.MyOrderListAdapter;
import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;
import com.zenretec.tool.LmqTools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrder extends MyActivity {
	// 订单信息ListView
	private ListView lv;
	// 订单列表
	private ArrayList<HashMap<String, Object>> orders;
	// 提示信息
	private String errormes;
	// 自定义适配器
	private MyOrderListAdapter sa;
	// 收到广播后移除对应订单并刷新
	private UpdateListenerReceiver listener;

	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in onCreate; without it the receiver stays registered after
		// the activity is gone.
		this.unregisterReceiver(listener);
		super.onDestroy();
	}

	@Override
	public void onCreate() {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.myorder);
		listener = new UpdateListenerReceiver();
		IntentFilter intentfilter = new IntentFilter();
		// 接收订单列表更新广播
		intentfilter.addAction(this.getPackageName()
				+ ".UpdateListenerReceiver");
		this.registerReceiver(listener, intentfilter);
		init();
	}

	public void setTopMenu() {
		Button back = (Button) this.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MyOrder.this.finish();
			}
		});

	}

	public void init() {
		setTopMenu();
		lv = (ListView) findViewById(R.id.orderlist);
		this.getData();
	}

	public void getData() {
		// With an empty session token nothing is requested, no progress bar appears and the list
		// keeps whatever adapter it already had.
		if (LmqTools.getSessionToken(this).length() != 0) {
			AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>> mytask = new AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>>() {
				@Override
				protected void onPreExecute() {
					ProgressBar pb = ((ProgressBar) MyOrder.this.findViewById(R.id.probar));
					pb.setVisibility(View.VISIBLE);
					super.onPreExecute();
				}

				@Override
				protected ArrayList<HashMap<String, Object>> doInBackground(
						Void... params) {
					// Assigns the field as well as returning it, because setListView and the click
					// handler read orders rather than the task result.
					orders = getMyorder();
					return orders;
				}

				@Override
				protected void onPostExecute(
						ArrayList<HashMap<String, Object>> result) {
					// errormes holds whatever getMyorder last set; if an exception ended the
					// request, it holds a generic failure message.
					if (result == null || result.size() <= 0) {
						lv.setAdapter(null);
						Toast.makeText(getApplicationContext(), errormes,
								Toast.LENGTH_SHORT).show();
					} else {
						setListView();
					}
					ProgressBar pb = ((ProgressBar) MyOrder.this
							.findViewById(R.id.probar));
					pb.setVisibility(View.INVISIBLE);
				}
			};
			mytask.execute();
		}

	}

	public ArrayList<HashMap<String, Object>> getMyorder() {
		ArrayList<HashMap<String, Object>> orders = new ArrayList<HashMap<String, Object>>();
		// The user name is URI-encoded so characters such as spaces or '&' cannot break the query
		// string.
		String url = LmqTools.BaseServerExamUrl
				+ "myorders?username="+Uri.encode(LmqTools.getLoginUserName(this))+"&status=0";
		try {
			System.out.println(url);
			HttpPost post = new HttpPost(url);
			DefaultHttpClient httpClient = LmqTools.getHttpClient();
			post.addHeader("Cookie", LmqTools.getCookiePreference(this));
			HttpResponse response = httpClient.execute(post);
			HttpEntity entity = response.getEntity();
			String str = EntityUtils.toString(entity);
			int satuscode = response.getStatusLine().getStatusCode();
			System.out.println(satuscode + "  " + str);
			if (satuscode == HttpStatus.SC_OK) {
				JSONObject jb = new JSONObject(str);
				// getInt and getString throw JSONException when a key is missing; that lands in
				// the catch below, which replaces errormes with the generic failure text.
				int error = jb.getInt("error_code");
				this.errormes = jb.getString("error_message");
				// A nonzero code returns null with the server's own message left in errormes for
				// the toast.
				if (error != 0) {
					return null;
				}
				JSONArray jArr = jb.getJSONArray("data");
				// An empty array returns null with a no-orders message, so the UI takes the same
				// toast path as for an error.
				if (jArr.toString().equalsIgnoreCase("[]")) {
					this.errormes = "您还没有任何订单";
					return null;
				}
				orders = tranOrderList(jArr.toString());
				return orders;
			} else {
				this.errormes = satuscode + "服务器连接失败！";
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			this.errormes = "获取订单列表失败！";
		}
		return null;
	}

	public void setListView() {
		// Each call builds a new adapter over the shared orders list, so rows removed later by the
		// receiver disappear once notifyDataSetChanged runs.
		if (orders != null && orders.size() > 0) {
			sa = new MyOrderListAdapter(getApplicationContext(), orders);
			lv.setAdapter(sa);
			lv.setDivider(new ColorDrawable(Color.rgb(218, 218, 218)));
			lv.setDividerHeight(10);
			lv.setCacheColorHint(0);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					Intent it = new Intent(MyOrder.this, OrderInfo.class);
					// 传递位置
					it.putExtra("index", "" + arg2);
					// 传递订单信息
					it.putExtra("order", orders.get(arg2));
					startActivity(it);
				}
			});
		} else {
			Toast.makeText(getApplicationContext(), "获取订单列表失败！",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Builds one map per array element, with id as an Integer, the other fields as strings and
	 * both dates formatted by JsonDateToDate; an empty array returns null. A JSONException stops
	 * the loop and returns the maps built so far, while an exception from the date helper escapes
	 * to getMyorder's catch.
	 */
	public ArrayList<HashMap<String, Object>> tranOrderList(String str) {
		ArrayList<HashMap<String, Object>> childs = new ArrayList<HashMap<String, Object>>();
		try {
			JSONArray jArr = new JSONArray(str);
			if (jArr.length() > 0) {
				for (int i = 0; i < jArr.length(); i++) {
					HashMap<String, Object> app = new HashMap<String, Object>();
					JSONObject jObj = jArr.getJSONObject(i);
					app.put("id", jObj.getInt("id"));
					app.put("orderid", jObj.getString("orderid"));
					app.put("orderprice", jObj.getString("orderprice"));
					app.put("shipprice", jObj.getString("shipprice"));
					app.put("orderdate", JsonDateToDate(jObj.getString("orderdate")));
					app.put("username", jObj.getString("username"));
					app.put("shipdate", JsonDateToDate(jObj.getString("shipdate")));
					app.put("shipname", jObj.getString("shipname"));
					app.put("status", jObj.getString("status"));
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
	/**
	 * Reads the text between the first '(' and the first ')' as epoch milliseconds and formats it
	 * in the device time zone: "x(0)y" gives idx1 1, idx2 3 and s "0", which in UTC formats as
	 * 1970-01-01 00:00. A missing ')' makes substring throw, and non-digit text makes Long.valueOf
	 * throw.
	 */
	public static String JsonDateToDate(String  jsonDate){ 
        int idx1 = jsonDate.indexOf("("); 
        int idx2 = jsonDate.indexOf(")"); 
       
        String s = jsonDate.substring(idx1 + 1, idx2);     
     
        long l = Long.valueOf(s);     
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
       return format.format(new Date(l));
        
    }
	/**
	 * Same extraction as JsonDateToDate but returns the raw text, so "x(1500)y" gives "1500".
	 */
	public static String JsonDateToTime(String  jsonDate){ 
        int idx1 = jsonDate.indexOf("("); 
        int idx2 = jsonDate.indexOf(")"); 
       
        return jsonDate.substring(idx1 + 1, idx2);     
        
    }
	// 显示订单信息
	public void showInfo(HashMap<String, Object> source) {
		AlertDialog.Builder info = new AlertDialog.Builder(this);
		info.setTitle("订单信息");
		System.out.println("id=" + source.get("id").toString());
		info.setMessage("订单  I  D:" + source.get("orderid").toString()
				+ "\n订单价格:￥" + source.get("orderprice").toString() + "\n运        费:￥"
				+ source.get("shipprice").toString() + "\n订单日期:"
				+ source.get("orderdate").toString() + "\n运输方式:"
				+ source.get("shipname").toString() + "\n订单状态:"
				+ source.get("status").toString() + "\n");
		if (source.get("status").toString().equalsIgnoreCase("等待付款")) {
			info.setPositiveButton("付款", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
		}
		info.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				dialog.dismiss();
			}
		});
		info.create().show();
	}
	// 收到广播后从列表中移除指定位置的订单
	class UpdateListenerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String value = intent.getStringExtra("index");
			if (value == null || orders == null || sa == null) {
				return;
			}
			int index;
			try {
				index = Integer.valueOf(value.trim());
			} catch (NumberFormatException e) {
				return;
			}
			// Unparsable or out-of-range positions are dropped silently instead of letting remove
			// throw.
			if (index < 0 || index >= orders.size()) {
				return;
			}
			// Later positions shift down by one, so an index computed against the list before this
			// removal now points at the next order.
			orders.remove(index);
			sa.notifyDataSetChanged();
		}

	}
}
