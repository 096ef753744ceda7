/*
 * Shows one order's details from the map passed in the intent extra "info", and lets the user pay
 * for it or delete it. onCreate binds the views in init, then setData fills them. The price lines
 * come from summing item prices in the "items" JSON and from the discount worked out by getYouhui,
 * and setList turns the same JSON into list rows. Paying starts Order_Pay with request code 0.
 * Deleting runs asyncDeleteOrder, which posts the removal in the background through deleteOrder
 * and, on success, broadcasts a refresh and closes the screen.
 */
package com.zenretec.order;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenretec.adapter.Shopping_ListItemAdapter_Order;
import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;
import com.zenretec.tool.LmqTools;

import java.text.DecimalFormat;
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

public class Order_Info extends MyActivity {

	private TextView order_status;
	private TextView order_orderno;
	private TextView address_name;
	private TextView address_address;
	private TextView shipinfo;
	private TextView fapiao_info;
	private TextView beizhu_info;
	private TextView order_spprice;
	private TextView order_shipprice;
	private TextView order_totalprice;
	
	private LinearLayout fapiaolinear;
	private TextView chuli_info;
	private LinearLayout beizhulinear;
	private LinearLayout chulilinear;
	
	private TextView shipcode;
	
	
	private LinearLayout youhuilinear;
	private TextView youhui;
	
	/**
	 * Order map from the launching intent. setData and deleteOrder read status, orderid, shipname,
	 * shipprice, address, fp, message, items, orderprice and id from it without checking, so each
	 * of these keys must be present.
	 */
	private HashMap<String,Object> info;
	private ListView lv;
	
	private ProgressDialog pdialog;
	private Context mcontext;
	/**
	 * Written by deleteOrder on the background thread and read by onPostExecute to build the
	 * failure toast.
	 */
	private String errormes="";
	private Button item_submitorder; 
	private Button delete;
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Request code 0 matches the pay button's startActivityForResult, so a RESULT_OK from the
		// payment screen closes this one.
		if(requestCode==0&&resultCode==RESULT_OK){
			finish();
			order_status.setText("已付款");
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

@SuppressWarnings("unchecked")
@Override
	public void onCreate() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.order_info);
		// A missing key or a bad number in the map throws out of setData here. The exception is
		// only printed, which leaves the screen partly filled.
		try {
			mcontext = this;
			info = (HashMap<String, Object>) getIntent().getSerializableExtra(
					"info");
			init();
			setData();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void init() {

		Button back = (Button) findViewById(R.id.back);

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Order_Info.this.finish();
			}
		});
		
		item_submitorder = (Button) findViewById(R.id.item_submitorder);

		order_status = (TextView) findViewById(R.id.order_status);
		order_orderno = (TextView) findViewById(R.id.order_orderno);
		address_name = (TextView) findViewById(R.id.address_name);
		address_address = (TextView) findViewById(R.id.address_address);
		shipinfo = (TextView) findViewById(R.id.shipinfo);
		fapiao_info = (TextView) findViewById(R.id.fapiao_info);
		beizhu_info = (TextView) findViewById(R.id.beizhu_info);
		order_spprice = (TextView) findViewById(R.id.order_spprice);
		order_shipprice = (TextView) findViewById(R.id.order_shipprice);
		order_totalprice = (TextView) findViewById(R.id.order_totalprice);
		
		fapiaolinear = (LinearLayout) findViewById(R.id.fapiaolinear);
		
		chuli_info = (TextView) findViewById(R.id.chuli_info);
		beizhulinear = (LinearLayout) findViewById(R.id.beizhulinear);
		chulilinear = (LinearLayout) findViewById(R.id.chulilinear);
		
		shipcode = (TextView) findViewById(R.id.shipcode);
		
		youhuilinear = (LinearLayout) findViewById(R.id.youhuilinear);
		youhui = (TextView) findViewById(R.id.order_youhui);
		lv = (ListView) findViewById(R.id.lv);
		
		item_submitorder.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The whole order map is forwarded to the payment screen under "data".
				Intent it = new Intent(Order_Info.this,Order_Pay.class);
				it.putExtra("data", info);
				startActivityForResult(it, 0);
			}
			
		});
		
		delete = (Button) findViewById(R.id.deleteorder);
		
		delete.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Confirmation dialog: only the positive button starts the delete request, and the
				// negative one just closes the dialog.
				Dialog d = new AlertDialog.Builder(Order_Info.this)
				.setTitle("您要删除该订单吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						asyncDeleteOrder();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						dialog.dismiss ();
					}
				}).create();
				d.show();
			}		
		});
	}

	public void setData() {
		
		
		String st = info.get("status").toString();
		// Only an order whose status equals the awaiting-payment text, ignoring case, shows the
		// pay button.
		if(st.equalsIgnoreCase("等待付款")){
			item_submitorder.setVisibility(View.VISIBLE);
		}else{
			item_submitorder.setVisibility(View.GONE);
		}
		
		order_status.setText(st);
		// Without a "remark" key the whole processing row is hidden.
		if(info.containsKey("remark")){
			String remark = info.get("remark").toString();
			chuli_info.setText(remark);
		}else{
			chulilinear.setVisibility(View.GONE);
		}
		
		
		order_orderno.setText("订单号:" + info.get("orderid").toString());
		shipinfo.setText(info.get("shipname").toString());
		order_shipprice.setText("￥" + info.get("shipprice").toString());
		
		// When "shipcode" is missing or empty, the label keeps whatever text the layout gives it.
		if(info.containsKey("shipcode")){
			String shipcodestr = info.get("shipcode").toString();
			if(shipcodestr!=null&shipcodestr.length()>0){
				shipcode.setText("运单号:"+shipcodestr);	
			}
		}
		
		
		order_spprice.setText("￥" + getTotalPrice());
		youhui.setText("￥"+getYouhui());
		
		// Grand total is item sum plus shipping minus discount. For example, items 30.5 + 19.5 =
		// 50, shipprice 10 and discount 5 give 55, which is passed through LmqTools.tranMoney for
		// display.
		double spprice = getTotalProce_double()+Double.valueOf(info.get("shipprice").toString())-getYouhui_Double();
		order_totalprice.setText("￥"+LmqTools.tranMoney(""+spprice));
		
		// Address is comma-separated with at least six fields. Field 0 is the recipient and the
		// last field is shown in parentheses beside the name. Fields 1 to 4 are joined without
		// separators and field 5 is bracketed. Fewer fields throw ArrayIndexOutOfBoundsException,
		// which onCreate catches.
		String[] addrelist = info.get("address").toString().split(",");
		address_name.setText("收货人:" + addrelist[0] + "("
				+ addrelist[(addrelist.length - 1)] + ")");
		address_address.setText("收货地址:" + addrelist[1] + addrelist[2]
				+ addrelist[3] + addrelist[4] + "(" + addrelist[5] + ")");
		
		// An "fp" value of 1 shows the invoice row with "fptitle", and any other integer hides it.
		// In both branches the note row appears only for a non-empty message.
		int hasfp = Integer.valueOf(info.get("fp").toString());
		String message = info.get("message").toString();
		
		if (hasfp == 1) {
			String fpttt = info.get("fptitle").toString();
			fapiaolinear.setVisibility(View.VISIBLE);
			fapiao_info.setText(fpttt);
			
			String beizhustr = message;
			if(beizhustr!=null&&beizhustr.length()>0){
				beizhulinear.setVisibility(View.VISIBLE);
				beizhu_info.setText(beizhustr);
			}else{
				beizhulinear.setVisibility(View.GONE);
			}
		}else{
			fapiaolinear.setVisibility(View.GONE);
			if(message!=null&&message.length()>0){
				beizhulinear.setVisibility(View.VISIBLE);
				beizhu_info.setText(message);
			}else{
				beizhulinear.setVisibility(View.GONE);
			}
		}

		setList();
	}

	public void setList(){
		
		// getItems yields null for an empty array or bad JSON, and setListView then hides the
		// list.
		ArrayList<HashMap<String,Object>> datas = getItems(
				info.get("items").toString());
		setListView(lv,datas);

		// Runs after the adapter is set, so it measures the filled list.
		LmqTools.setListViewHeightBasedOnChildren(lv);
	}
	
	public void setListView(ListView lv,ArrayList<HashMap<String,Object>> datasource){
		if (datasource == null || datasource.size() == 0) {
			lv.setVisibility(View.GONE);
		} else {
			lv.setVisibility(View.VISIBLE);
			Shopping_ListItemAdapter_Order sa = new Shopping_ListItemAdapter_Order(
					mcontext, datasource);
			// ColorDrawable(0) is fully transparent, so rows are separated by a 1-pixel invisible
			// gap.
			lv.setDivider(new ColorDrawable(0));
			lv.setDividerHeight(1);

			lv.setAdapter(sa);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {

				}
			});
		}
	}
	
	/**
	 * Converts each item object into a map for the adapter, storing "goodsname" under "name".
	 * "courseuser" is copied only when present. A missing required key aborts the whole parse and
	 * returns null, as does an empty array.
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
					
					if(jObj.has("courseuser")){
						app.put("courseuser", jObj.getString("courseuser"));
					}
					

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
	
	/**
	 * Shows the progress dialog, then runs the delete off the UI thread. onPostExecute dismisses
	 * the dialog and either toasts success, broadcasts and finishes, or toasts failure with
	 * errormes appended.
	 */
	public void asyncDeleteOrder() {
		AsyncTask<Void, Void, Boolean> addposttask = new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected void onPostExecute(Boolean result) {

				if (pdialog != null) {
					pdialog.cancel();
					pdialog.dismiss();
				}

				if (result != null && result) {
					Toast.makeText(getApplicationContext(), "订单取消成功！", Toast.LENGTH_SHORT).show();
					// Broadcast on the order-list action with frametype 2, sent before finish so
					// the list can refresh.
					Intent it = new Intent("com.zenretec.orderlistreceiver");
					
					it.putExtra("frametype", 2);
					sendBroadcast(it);
					finish();
				} else {
					Toast.makeText(getApplicationContext(), "订单取消失败！"+errormes, Toast.LENGTH_SHORT)
							.show();
				}
			}

			@Override
			protected Boolean doInBackground(Void... params) {

				Boolean b = false;
				
				// Without a stored cookie id, a session is requested first and saved under
				// "appcookie" with the "ksb=ksbid=" prefix, so deleteOrder's Cookie header carries
				// it.
				if (!LmqTools.isCookId(Order_Info.this)) {

					String session = LmqTools.getCookie_Request(Order_Info.this);
					// An empty session returns false without any request, and errormes keeps its
					// previous value.
					if (session != null && session.length() > 0) {
						LmqTools.saveCookiePreference(Order_Info.this,
								"appcookie", "ksb=ksbid=" + session);
						b = deleteOrder();
					}

				} else {

					b = deleteOrder();

				}
				return b;
			}

		};

		showProDialog("请稍后...");
		addposttask.execute();
	}
	
	/**
	 * Posts to REMOVEOrder with the order's id and the saved cookie. It returns true only for HTTP
	 * 200 with error_code 0, and any exception, including bad JSON, yields false.
	 */
	public boolean deleteOrder(){
		boolean b = false;
		String url = LmqTools.BaseServerExamUrl + "REMOVEOrder?id="+info.get("id").toString();
		try {
			HttpPost post = new HttpPost(url);
			DefaultHttpClient cilent = LmqTools.getHttpClient();
			post.addHeader("Cookie",LmqTools.getCookiePreference(Order_Info.this));
			HttpResponse responst = cilent.execute(post);
			HttpEntity entity = responst.getEntity();
			String str = EntityUtils.toString(entity);
			int status = responst.getStatusLine().getStatusCode();
			System.out.println(status+"   "+ str);
			if (status != 200) {
				// Non-200 replies put the status code in front of the connection-failure text.
				errormes = status+"服务器连接失败！";
				b = false;
			} else {
				if (status == 200) {
					JSONObject jb = new JSONObject(str);
					
					int error = jb.getInt("error_code");
					// error_message is stored even on success, but the caller only shows it on
					// failure.
					errormes = jb.getString("error_message");
					if (error == 0) {
						
						b = true;
					} else {
						b = false;
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			b = false;
		}
		return b;
	}

	// Shows the progress dialog on the UI thread.
	public void showProDialog(String mes) {
		// The dialog is built on the main thread, so pdialog is assigned asynchronously, and
		// onPostExecute checks it for null.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				pdialog = new ProgressDialog(mcontext);
				pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pdialog.setTitle("");
				pdialog.setMessage(mes);
				pdialog.setIndeterminate(false);
				pdialog.setCancelable(true);
				pdialog.show();

			}
		});

	}

	/**
	 * Sums each item's "price" as given and formats to two decimals. For example, 30.5 and 19.5
	 * give "50.00", and any JSON error gives "0.00".
	 */
	public String getTotalPrice() {
		String s = "";
		try {
			JSONArray jb = new JSONArray(info.get("items").toString());
			double total = 0;
			for (int i = 0; i < jb.length(); i++) {
				JSONObject obj = (JSONObject) jb.get(i);
				total += obj.getDouble("price");
			}

			DecimalFormat decimalFormat = new DecimalFormat("0.00");// 格式化小数，不足的补0
			s = decimalFormat.format(total);
		} catch (JSONException e) {
			e.printStackTrace();
			s = "0.00";
		}

		return s;
	}
	
	/**
	 * Same sum as getTotalPrice but returned as a raw double, 0 on a JSON error, for arithmetic in
	 * setData and the discount methods.
	 */
	public double getTotalProce_double() {
		double s = 0;
		try {
			JSONArray jb = new JSONArray(info.get("items").toString());
			double total = 0;
			for (int i = 0; i < jb.length(); i++) {
				JSONObject obj = (JSONObject) jb.get(i);
				total += obj.getDouble("price");
			}
			s = total;
		} catch (JSONException e) {
			e.printStackTrace();
			s = 0;
		}

		return s;
	}
	
	public String getYouhui(){
		// quanf is computed before any branch, so "orderprice" must parse even when "youhui"
		// exists. A NumberFormatException is not caught here and propagates to onCreate.
		double quanf = getTotalProce_double()-Float.valueOf(info.get("orderprice").toString());
		String s = "";
		try{
			if(info.containsKey("youhui")){
				DecimalFormat decimalFormat = new DecimalFormat("0.00");// 格式化小数，不足的补0
				String youhui = info.get("youhui").toString();
				return decimalFormat.format(Float.valueOf(youhui));
			}
			
			// A "quan" coupon counts only with a positive price. Otherwise the discount is "0.00"
			// and the fallback below is skipped.
			if(info.containsKey("quan")){
				JSONObject jb =  new JSONObject(info.get("quan").toString());
				if(jb.getDouble("price")>0){
					DecimalFormat decimalFormat = new DecimalFormat("0.00");// 格式化小数，不足的补0
					return decimalFormat.format(Float.valueOf(jb.getString("price").toString()));
				}
				return "0.00";
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
		
		// Without a discount entry, the discount is the item total minus the order price.
		if(quanf ==0){
			s = "0.00";
		}else{
			DecimalFormat decimalFormat = new DecimalFormat("0.00");// 格式化小数，不足的补0
			 s = decimalFormat.format(quanf);
		}
		return s;
	}
	
	/**
	 * Mirrors getYouhui's precedence ("youhui", then "quan", then item total minus order price)
	 * but returns a number, so the two must change together to keep displayed and subtracted
	 * discounts equal.
	 */
	public double getYouhui_Double(){
		double d = 0.0f;
		double quanf = getTotalProce_double()-Float.valueOf(info.get("orderprice").toString());
		try{
			if(info.containsKey("youhui")){
				String youhui = info.get("youhui").toString();
				return Float.valueOf(youhui).floatValue();
			}
			
			if(info.containsKey("quan")){
				JSONObject jb =  new JSONObject(info.get("quan").toString());
				if(jb.getDouble("price")>0){
					return Float.valueOf(jb.getString("price").toString()).floatValue();
				}
				return 0;
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
		
		if(quanf ==0){
			d =  0;
		}else{
			 d = quanf;
		}
		return d;
	}
	
}
