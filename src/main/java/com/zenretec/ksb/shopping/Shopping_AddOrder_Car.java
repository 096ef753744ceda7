/*
 * Builds and places one order for several cart rows. onCreate shows the rows, fills in the default
 * address, wires pickers for the address, shipping way and coupon, and loads the shipping ways in
 * the background. Each picker's answer comes back through onActivityResult, which updates the
 * shared fields and redraws the total through setTotal. checkOrder validates those fields, encodes
 * them into one addorder GET request and, on success, opens the returned order and closes. Both
 * network calls go through request, which attaches the session cookie and leaves the server's
 * message in errormes for the failure toast.
 */
package com.zenretec.ksb.shopping;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenretec.adapter.ShoppingSubmit_ListAdapter;
import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;
import com.zenretec.member.Quan;
import com.zenretec.order.Order_Info;
import com.zenretec.tool.LmqTools;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Order form of the cart rows chosen in member.ShoppingCar (extras source: the rows, tom: their
 * total): address, shipping way, invoice, coupon and message, as Shopping_AddOrder does for one
 * goods; the placed order opens in Order_Info.
 */
public class Shopping_AddOrder_Car extends MyActivity {
	private ArrayList<HashMap<String, Object>> source;
	/**
	 * Shipping ways from the ships request, with every value a string; it stays null when loading
	 * fails, which blocks submission.
	 */
	private ArrayList<HashMap<String, Object>> shiplist;
	private HashMap<String, Object> addressinfo;
	/**
	 * The chosen coupon with id and price; null means no coupon, and quanid 0 is sent.
	 */
	private HashMap<String, Object> quaninfo;
	/**
	 * Position in shiplist of the chosen way; it is 0, the first way, until ShipList returns
	 * another index.
	 */
	private int shipindex = 0;
	/**
	 * The goods total from the tom extra, 0 if missing; setTotal starts from it, adds shipping and
	 * subtracts the coupon.
	 */
	private double tom;
	private TextView address_name, address_addressinfo, shipinfo, totalmoney, youhuiprice;
	private EditText fapiaotaitou, liuyan;
	private boolean isshowfapiao = false;

	@Override
	public void onCreate() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shopping_addorder_car);
		source = (ArrayList<HashMap<String, Object>>) getIntent().getSerializableExtra("source");
		tom = getIntent().getDoubleExtra("tom", 0);
		((ListView) findViewById(R.id.lv)).setAdapter(new ShoppingSubmit_ListAdapter(this, source));
		address_name = (TextView) findViewById(R.id.address_name);
		address_addressinfo = (TextView) findViewById(R.id.address_address);
		shipinfo = (TextView) findViewById(R.id.shipinfo);
		totalmoney = (TextView) findViewById(R.id.totalmoney);
		youhuiprice = (TextView) findViewById(R.id.youhuiprice);
		fapiaotaitou = (EditText) findViewById(R.id.fapiao_info);
		liuyan = (EditText) findViewById(R.id.beizhu_info);
		// Starts hidden to match isshowfapiao being false; the fapiao row toggles both together.
		fapiaotaitou.setVisibility(View.GONE);
		setAddress(LmqTools.getUserDefaultAddress(this));
		View.OnClickListener toAddress = new View.OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent(Shopping_AddOrder_Car.this, AddressList.class);
				it.putExtra("tag", 1);
				startActivityForResult(it, Shopping_AddOrder.ACTIVITY_ADDRESS);
			}
		};
		address_name.setOnClickListener(toAddress);
		address_addressinfo.setOnClickListener(toAddress);
		shipinfo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Before the ships request succeeds there is nothing to choose from, so the tap
				// does nothing.
				if (shiplist != null && shiplist.size() > 0) {
					Intent it = new Intent(Shopping_AddOrder_Car.this, ShipList.class);
					it.putExtra("source", shiplist);
					startActivityForResult(it, Shopping_AddOrder.ACTIVITY_SHIP);
				}
			}
		});
		findViewById(R.id.youhuiitem).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent(Shopping_AddOrder_Car.this, Quan.class);
				it.putExtra("ischoose", 1);
				it.putExtra("full", (float) tom);
				startActivityForResult(it, Shopping_AddOrder.ACTIVITY_Quan);
			}
		});
		findViewById(R.id.fapiao).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				isshowfapiao = !isshowfapiao;
				fapiaotaitou.setVisibility(isshowfapiao ? View.VISIBLE : View.GONE);
			}
		});
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		((Button) findViewById(R.id.item_submitorder)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				checkOrder();
			}
		});
		// The first call shows the goods total alone, since shiplist and quaninfo are still null;
		// the ships task calls it again once the ways arrive.
		setTotal();
		new AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>>() {
			protected ArrayList<HashMap<String, Object>> doInBackground(Void... params) {
				try {
					JSONObject jb = request(new HttpPost(LmqTools.BaseServerExamUrl + "ships"));
					return jb == null ? null : toList(jb.getJSONArray("data"));
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}

			protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
				// On failure shiplist stays null, so the total leaves out shipping and checkOrder
				// refuses to submit.
				if (result == null || result.size() == 0) {
					Toast.makeText(mContext, "快递方式加载失败！", Toast.LENGTH_SHORT).show();
					return;
				}
				shiplist = result;
				setTotal();
			}
		}.execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker changes nothing, and data is read only when the result is OK.
		if (resultCode != RESULT_OK) return;
		if (requestCode == Shopping_AddOrder.ACTIVITY_ADDRESS) setAddress((HashMap<String, Object>) data.getSerializableExtra("info"));
		if (requestCode == Shopping_AddOrder.ACTIVITY_SHIP) shipindex = data.getIntExtra("index", 0);
		if (requestCode == Shopping_AddOrder.ACTIVITY_Quan) quaninfo = (HashMap<String, Object>) data.getSerializableExtra("quaninfo");
		setTotal();
	}

	private void setAddress(HashMap<String, Object> a) {
		addressinfo = a;
		// With a null map, addressinfo is cleared but the text views keep what they showed before.
		if (a == null) return;
		address_name.setText(a.get("name").toString() + "      " + a.get("mobile").toString());
		address_addressinfo.setText(a.get("sheng").toString() + a.get("shi").toString() + a.get("addr").toString() + "(" + a.get("zipcode").toString() + ")");
	}

	/** Goods total plus the chosen shipping way's price less the coupon. */
	private void setTotal() {
		// Example: tom 100, a chosen way priced 12 and a coupon of 20 give 100 + 12 - 20 = 92.
		double tot = tom;
		if (shiplist != null) {
			HashMap<String, Object> ship = shiplist.get(shipindex);
			shipinfo.setText(ship.get("name").toString() + "   费用:" + ship.get("price").toString() + "\n范围:" + ship.get("area").toString() + "   货运周期:" + ship.get("date").toString());
			// toList turned prices into strings, so they are parsed back to doubles here.
			tot += Double.valueOf(ship.get("price").toString());
		}
		if (quaninfo != null) {
			youhuiprice.setText("-￥" + LmqTools.tranMoney(quaninfo.get("price").toString()));
			tot -= Double.valueOf(quaninfo.get("price").toString());
		}
		totalmoney.setText("￥" + LmqTools.tranMoney("" + tot));
	}

	private void checkOrder() {
		// Checks run in this order: shipping ways loaded, invoice title when the invoice is on,
		// then address. The first failing check shows its toast and stops.
		if (shiplist == null) {
			Toast.makeText(mContext, "快递方式加载失败！", Toast.LENGTH_SHORT).show();
			return;
		}
		// With the invoice off, the title is sent empty whatever the hidden field holds.
		final String fp = isshowfapiao ? fapiaotaitou.getText().toString() : "";
		if (isshowfapiao && fp.length() == 0) {
			Toast.makeText(mContext, "请输入发票抬头！", Toast.LENGTH_SHORT).show();
			return;
		}
		if (addressinfo == null) {
			Toast.makeText(mContext, "请输入收货地址！", Toast.LENGTH_SHORT).show();
			return;
		}
		// Each row becomes id:goodstype:quantity, joined by commas; rows (5,1,2) and (7,0,3) give
		// 5:1:2,7:0:3.
		String ids = "";
		for (int i = 0; i < source.size(); i++) {
			ids += (i > 0 ? "," : "") + source.get(i).get("id").toString() + ":" + source.get(i).get("goodstype").toString() + ":" + source.get(i).get("quantity").toString();
		}
		// Seven comma-separated fields in this order: name, province, city, an empty fourth field,
		// street, zip code, mobile.
		String a = addressinfo.get("name").toString() + "," + addressinfo.get("sheng").toString() + "," + addressinfo.get("shi").toString() + ",," + addressinfo.get("addr").toString() + "," + addressinfo.get("zipcode").toString() + "," + addressinfo.get("mobile").toString();
		final String url;
		try {
			url = LmqTools.BaseServerExamUrl + "addorder?ids=" + ids + "&address=" + URLEncoder.encode(a, "utf-8") + "&message=" + URLEncoder.encode(liuyan.getText().toString(), "utf-8")
					+ "&shipid=" + shiplist.get(shipindex).get("id").toString() + "&fp=" + isshowfapiao + "&title=" + URLEncoder.encode(fp, "utf-8") + "&quanid=" + (quaninfo == null ? "0" : quaninfo.get("id").toString());
		} catch (Exception e) {
			return;
		}
		new AsyncTask<Void, Void, HashMap<String, Object>>() {
			protected HashMap<String, Object> doInBackground(Void... params) {
				try {
					JSONObject jb = request(new HttpGet(url));
					if (jb == null) return null;
					HashMap<String, Object> order = new HashMap<String, Object>();
					JSONObject data = jb.getJSONObject("data");
					for (Iterator<String> it = data.keys(); it.hasNext();) {
						String k = it.next();
						order.put(k, data.get(k).toString());
					}
					return order;
				} catch (Exception e) {
					// Any exception while parsing or sending replaces the message with a generic
					// submit error.
					errormes = "提交异常";
					return null;
				}
			}

			protected void onPostExecute(HashMap<String, Object> order) {
				if (order == null) {
					Toast.makeText(mContext, errormes, Toast.LENGTH_SHORT).show();
					return;
				}
				Toast.makeText(mContext, "订单提交成功！", Toast.LENGTH_SHORT).show();
				// The coupon amount is added as youhui so the order page can show the discount.
				if (quaninfo != null) order.put("youhui", quaninfo.get("price").toString());
				Intent it = new Intent(mContext, Order_Info.class);
				it.putExtra("info", order);
				startActivity(it);
				finish();
			}
		}.execute();
	}

	/** Sends the request with the mall cookie (fetched first if missing); the answer when error_code is 0, else null. */
	private JSONObject request(org.apache.http.client.methods.HttpRequestBase req) throws Exception {
		// With no stored cookie, a session is fetched first and saved under appcookie with the
		// ksb=ksbid= prefix. A null or empty session returns null without sending req.
		if (!LmqTools.isCookId(this)) {
			String session = LmqTools.getCookie_Request(this);
			if (session == null || session.length() == 0) return null;
			LmqTools.saveCookiePreference(this, "appcookie", "ksb=ksbid=" + session);
		}
		req.addHeader("Cookie", LmqTools.getCookiePreference(this));
		HttpResponse response = LmqTools.getHttpClient().execute(req);
		String str = EntityUtils.toString(response.getEntity());
		if (response.getStatusLine().getStatusCode() != 200) {
			errormes = response.getStatusLine().getStatusCode() + "服务器连接失败！";
			return null;
		}
		JSONObject jb = new JSONObject(str);
		// error_message is stored even on success; a missing key throws, and both callers catch
		// that.
		errormes = jb.getString("error_message");
		return jb.getInt("error_code") == 0 ? jb : null;
	}

	/**
	 * Turns an array of objects into maps holding each value's string form, so numbers and nested
	 * objects become text.
	 */
	private static ArrayList<HashMap<String, Object>> toList(JSONArray arr) throws Exception {
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < arr.length(); i++) {
			HashMap<String, Object> m = new HashMap<String, Object>();
			for (Iterator<String> it = arr.getJSONObject(i).keys(); it.hasNext();) {
				String k = it.next();
				m.put(k, arr.getJSONObject(i).get(k).toString());
			}
			list.add(m);
		}
		return list;
	}
}
