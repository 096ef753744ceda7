/*
 * Reads the order map from the intent, builds the goods text and total, and shows them with a pay
 * button. The button runs the blocking Alipay PayTask on a new thread and posts its raw result
 * string to mHandler. mHandler parses that string on the main thread, then updates the result text
 * or, on success, closes.
 */
package com.zenretec.order;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.pay.demo.Result;
import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;
import com.zenretec.tool.LmqTools;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.HashMap;

/**
 * Pays a server order (extra data: the order map of addorder/addorder2/myorders) through Alipay.
 * Paid (9000): tells the order list and returns RESULT_OK. Otherwise the order stays unpaid and
 * the screen says so.
 */
public class Order_Pay extends MyActivity {
	/**
	 * The what value of the pay-result messages posted to mHandler.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private TextView result;
	private HashMap<String, Object> data;

	@Override
	public void onCreate() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.orderpay2);
		data = (HashMap<String, Object>) getIntent().getSerializableExtra("data");
		result = (TextView) findViewById(R.id.result);
		String goods = data.containsKey("title") ? Uri.decode(data.get("title").toString()) : ""; // kszj://pay links carry it URL-encoded
		// If items is missing or not a JSON array, the exception is logged and the goods text
		// keeps only the title. For example, title A with items B and C gives A, B and C on three
		// lines.
		try {
			JSONArray items = new JSONArray(data.get("items").toString());
			for (int i = 0; i < items.length(); i++) {
				goods += (goods.length() > 0 ? "\n" : "") + items.getJSONObject(i).getString("goodsname");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Needs orderprice and shipprice as numeric text; 50 and 8 give a total of 58 to show and
		// charge.
		double total = Double.valueOf(data.get("orderprice").toString()) + Double.valueOf(data.get("shipprice").toString());
		((TextView) findViewById(R.id.tpro_orderid)).setText("订单号:" + data.get("orderid").toString());
		((TextView) findViewById(R.id.tpro_orderprice)).setText("￥" + data.get("orderprice").toString());
		((TextView) findViewById(R.id.tpro_shipprice)).setText("￥" + data.get("shipprice").toString());
		((TextView) findViewById(R.id.tpro_totleprice)).setText("￥" + LmqTools.tranMoney("" + total));
		((TextView) findViewById(R.id.tpro_info)).setText(goods);
		// Each field value is quoted and fields are joined by &, so quotes and ampersands are
		// removed from the subject to keep them from ending the field early.
		final String payInfo = "out_trade_no=\"" + data.get("orderid").toString() + "\"&subject=\"" + goods.replaceAll("[\"&]", "")
				+ "\"&total_fee=\"" + LmqTools.tranMoney("" + total) + "\"&service=\"mobile.securitypay.pay\"";
		Button pay = (Button) findViewById(R.id.pay);
		pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// pay blocks until the payment UI finishes, so it runs off the main thread; each
				// tap starts another thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						Message msg = new Message();
						msg.what = SDK_PAY_FLAG;
						msg.obj = new PayTask(Order_Pay.this).pay(payInfo);
						mHandler.sendMessage(msg);
					}
				}).start();
			}
		});
		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs there and can touch
	 * views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Result resultObj = new Result((String) msg.obj);
			// 9000 broadcasts frametype 2 to the order list receiver and closes with RESULT_OK.
			// 8000 leaves the screen open while the payment is confirmed, and any other status
			// shows Alipay's memo.
			if (TextUtils.equals(resultObj.resultStatus, "9000")) {
				result.setText("支付成功");
				Intent it = new Intent("com.zenretec.orderlistreceiver");
				it.putExtra("frametype", 2);
				sendBroadcast(it);
				setResult(RESULT_OK);
				finish();
			} else if (TextUtils.equals(resultObj.resultStatus, "8000")) {
				result.setText("支付结果确认中");
			} else {
				result.setText("订单未支付：" + resultObj.memo);
			}
		}
	};
}
