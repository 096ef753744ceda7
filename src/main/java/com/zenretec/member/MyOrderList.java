/*
 * Shows the user's orders. getMyorder POSTs the username with status 0 and the stored cookie,
 * checks the JSON ret code, and turns the data array into a list of maps through tranOrderList,
 * which formats both date fields with JsonDateToDate. setListView binds the orders field to the
 * list through MyOrderListAdapter, or toasts when it is null or empty. The three tab labels call
 * setSource, which records currenttype and shows only the matching indicator image.
 */
package com.zenretec.member;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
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
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderList extends MyActivity {

	private TextView sigleitem, mutiitem, panduanitem;
	private ImageView sigleimg, mutiimg, panduanimg;
	private ListView lv;

	private ArrayList<HashMap<String, Object>> orders;
	private ArrayList<HashMap<String, Object>> tempsource;

	private String errormes = "";
	private Context mcontext;
	private ProgressDialog pdialog;
	private MyOrderListAdapter sa;

	/**
	 * Set by setSource: 0, 1 or 2 each select one indicator image, while any other value is stored
	 * but changes no image.
	 */
	private int currenttype = 0;

	@Override
	public void onCreate() {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.myorderlist);
		mcontext = this;
		init();
	}

	public void init() {

		Button back = (Button) this.findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MyOrderList.this.finish();
			}
		});

		lv = (ListView) findViewById(R.id.orderlist);

		sigleitem = (TextView) this.findViewById(R.id.text1);
		mutiitem = (TextView) this.findViewById(R.id.text2);
		panduanitem = (TextView) this.findViewById(R.id.text3);
		sigleimg = (ImageView) this.findViewById(R.id.switch_1);
		mutiimg = (ImageView) this.findViewById(R.id.switch_2);
		panduanimg = (ImageView) this.findViewById(R.id.switch_3);

		sigleitem.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setSource(0);
			}
		});
		mutiitem.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setSource(1);
			}
		});
		panduanitem.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setSource(2);
			}
		});
	}

	public void setSource(int type) {
		currenttype = type;
		switch (currenttype) {
		case 0:
			sigleimg.setVisibility(View.VISIBLE);
			mutiimg.setVisibility(View.INVISIBLE);
			panduanimg.setVisibility(View.INVISIBLE);
			break;
		case 1:
			sigleimg.setVisibility(View.INVISIBLE);
			mutiimg.setVisibility(View.VISIBLE);
			panduanimg.setVisibility(View.INVISIBLE);
			break;
		case 2:
			sigleimg.setVisibility(View.INVISIBLE);
			mutiimg.setVisibility(View.INVISIBLE);
			panduanimg.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	public void setListView() {
		// Null and empty are treated alike: neither installs an adapter, and both show the failure
		// toast.
		if (orders != null && orders.size() > 0) {
			sa = new MyOrderListAdapter(this.getApplicationContext(), orders);
			lv.setAdapter(sa);
			// Separators are a light grey drawable 10 pixels tall; a cache colour hint of 0 makes
			// the scrolling cache transparent.
			lv.setDivider(new ColorDrawable(Color.rgb(218, 218, 218)));
			lv.setDividerHeight(10);
			lv.setCacheColorHint(0);
			lv.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				}
			});
		} else {
			Toast.makeText(this.getApplicationContext(), "获取订单列表失败！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Returns null for a non-200 status, a non-zero ret, an empty data array or any exception, and
	 * otherwise returns the parsed list. errormes carries the reason except after an exception,
	 * where it keeps whatever was last written.
	 */
	public ArrayList<HashMap<String, Object>> getMyorder() {
		ArrayList<HashMap<String, Object>> mytempsoruce = new ArrayList<HashMap<String, Object>>();
		String url = LmqTools.BaseServerExamUrl + "myorders?username=" + LmqTools.getLoginUserName(mcontext)
				+ "&status=0";
		try {
			System.out.println(url);
			HttpPost post = new HttpPost(url);
			DefaultHttpClient httpClient = LmqTools.getHttpClient();
			// The cookie string from preferences is sent as a raw Cookie header, not through the
			// client's cookie store.
			post.addHeader("Cookie", LmqTools.getCookiePreference(mcontext));
			HttpResponse response = httpClient.execute(post);
			HttpEntity entity = response.getEntity();
			String ret = EntityUtils.toString(entity);

			int satuscode = response.getStatusLine().getStatusCode();
			System.out.println(satuscode + "  " + ret);
			if (satuscode == 200) {
				JSONObject jb = new JSONObject(ret);
				int error = jb.getInt("ret");
				errormes = jb.getString("msg");
				if (error == 0) {
					JSONArray jArr = jb.getJSONArray("data");
					// An empty array is recognised by its text form "[]" and gets its own
					// no-orders message.
					if (jArr.toString().equalsIgnoreCase("[]")) {
						errormes = "您还没有任何订单";
						mytempsoruce = null;
					} else {
						mytempsoruce = tranOrderList(jArr.toString());
					}
				} else {
					mytempsoruce = null;
				}
			} else {
				mytempsoruce = null;
				errormes = satuscode + "服务器连接失败！";
			}
		} catch (Exception e) {
			e.printStackTrace();
			mytempsoruce = null;
		}
		return mytempsoruce;
	}

	/**
	 * Same pattern as the nickname screen: a new thread prepares a Looper, shows the dialog, then
	 * blocks in Looper.loop until that looper is quit.
	 */
	@Override
	public void showProDialog(final String mes) {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				pdialog = new ProgressDialog(mcontext);
				pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pdialog.setTitle("");
				pdialog.setMessage(mes);
				pdialog.setIndeterminate(false);
				pdialog.setCancelable(true);
				pdialog.setOnDismissListener(LmqTools.QUIT_LOOPER_ON_DISMISS);
				pdialog.show();
				Looper.loop();
			}
		});
		t.start();
	}

	/**
	 * Each element becomes a map holding id as an Integer and the other fields as strings. An
	 * empty array returns null, matching the null that getMyorder uses for no orders.
	 */
	public ArrayList<HashMap<String, Object>> tranOrderList(String jsonText) {
		ArrayList<HashMap<String, Object>> childs = new ArrayList<HashMap<String, Object>>();
		try {
			JSONArray jArr = new JSONArray(jsonText);
			if (jArr.length() > 0) {
				HashMap<String, Object> app;
				for (int i = 0; i < jArr.length(); i++) {
					app = new HashMap<String, Object>();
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
			// A JSONException returns the partly filled list, keeping the elements before the bad
			// one. A malformed date instead throws an unchecked exception, which escapes to
			// getMyorder's catch and yields null.
			e.printStackTrace();
		}
		return childs;
	}

	// Formats the milliseconds between the parentheses of a "/Date(...)/" string.
	public static String JsonDateToDate(String jsonDate) {
		String date;
		// For "/Date(1400000000000)/" the indexes are 5 and 19, so the substring is 1400000000000.
		// With no ")" idx2 is -1 and substring throws.
		int idx1 = jsonDate.indexOf("(");
		int idx2 = jsonDate.indexOf(")");
		date = jsonDate.substring(idx1 + 1, idx2);
		long l = Long.valueOf(date);
		// The pattern gives minute precision, and SimpleDateFormat applies the device's default
		// time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		return sdf.format(new Date(l));
	}

	/**
	 * Returns the raw text between the parentheses unparsed, for example 1400000000000 from
	 * "/Date(1400000000000)/".
	 */
	public static String JsonDateToTime(String jsonDate) {
		String date;
		int idx1 = jsonDate.indexOf("(");
		int idx2 = jsonDate.indexOf(")");
		date = jsonDate.substring(idx1 + 1, idx2);

		return date;
	}
}
