/*
 * Builds the checkout screen for a shopping cart and submits the order to the shopping server.
 * onCreate loads the layout and runs init, which wires the buttons and then reads the cart rows
 * from the local DataBase on a background task. After that load finishes, shipping methods are
 * fetched over HTTP and setShip fills the spinner and the freight text from them. The submit
 * handler checks the form, and checkOrder posts the order through subOrder off the main thread. On
 * success it clears the local cart and opens OrderInfo with the returned order fields.
 */
package com.zenretec.ksb.shopping;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.Selection;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zenretec.ksb.KSBApp;
import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;
import com.zenretec.tool.DataBase;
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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The cart list, the shipping list and the selected shipping id are kept in fields. The background
 * tasks write these fields and the click listeners read them.
 */
public class AddOrder extends MyActivity {
	private ListView lv;
	private SimpleAdapter sa;
	private String errormes = "";
	/**
	 * Cart rows as loaded from the local database. The code reads the keys id, name, price, scount
	 * and stype from each row.
	 */
	private HashMap<String, Object> data;
	private Spinner ship;
	/**
	 * Shipping names at the same indexes as ships, so a spinner position can be used directly as
	 * an index into ships.
	 */
	private String[] shipsstr;
	private ArrayList<HashMap<String, Object>> shoppingcar, ships;
	/**
	 * A shipid of -1 means no shipping method has been chosen, and the submit handler refuses to
	 * continue in that case. It is set only by the spinner listeners in setShip.
	 */
	private int shipid = -1,procount=1;
	private ProgressDialog pdialog;
	private EditText sendmes;
	private AlertDialog adialog=null;
	private ArrayAdapter<String> adapterp;
	private TextView shipprice;
	/**
	 * Sum of scount over the cart rows whose stype is 1. setShip recomputes it from scratch on
	 * each call.
	 */
	private int totalcount=0;

	@Override
	protected void onResume() {
		super.onResume();
		// Hides any soft keyboard left open when the screen comes back to the front.
		closeKeyBoard();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result of the UserAddress screen opened in setData is handled here. That screen
		// uses request code 1, and a result code of 1 carries the new address under the extra
		// useraddress.
		if (resultCode == 1 && requestCode == 1) {
			if (data != null) {
				TextView address = (TextView) findViewById(R.id.address);
				address.setText(data.getStringExtra("useraddress"));
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The layout has to be set before init, because setMenu and setData look up views in it.
		setContentView(R.layout.addorder);
		init();
	}

	public void init() {
		setMenu();
		// setMenu runs first, so ship, shipprice and sendmes are assigned before setData starts
		// the tasks that later use ship.
		setData();
	}

	public void setMenu() {
		ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});
		Button submit = (Button) findViewById(R.id.submit);
		submit.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// The cart is encoded as comma-separated id:stype:scount entries. For example,
				// rows (5,1,2) and (8,0,1) become 5:1:2,8:0:1.
				String ids = "";
				if (shoppingcar != null && shoppingcar.size() > 0) {
					for (int i = 0; i < shoppingcar.size(); i++) {
						// Any row with a count of zero or less stops the whole submit before the
						// shipping, address and invoice checks run.
						if(Integer.valueOf(shoppingcar.get(i).get("scount").toString())<=0){
							Toast.makeText(getApplicationContext(), "请输入购买数量！",
									Toast.LENGTH_SHORT).show();
							return;
						}
						if (i > 0) {
							ids += ",";
						}
						ids += shoppingcar.get(i).get("id").toString() + ":"
								+ shoppingcar.get(i).get("stype").toString()+":"+shoppingcar.get(i).get("scount").toString();
					}
					if (shipid == -1) {
						Toast
								.makeText(getApplicationContext(), "请输选择运送方式！",
										Toast.LENGTH_SHORT).show();
						return;
					}
					TextView addresstext = (TextView) findViewById(R.id.address);
					String address = addresstext.getText().toString().trim();
					// The placeholder prompt that setData writes into the address view counts as
					// an empty address.
					if (address.equalsIgnoreCase("") || address.equalsIgnoreCase("请输入您的收货地址！")) {
						Toast
						.makeText(getApplicationContext(), "请输入您的收货地址！",
								Toast.LENGTH_SHORT).show();
						return;
					}
					String message = ((EditText) findViewById(R.id.mes))
					.getText().toString().trim();
					CheckBox fp=(CheckBox) findViewById(R.id.fp);
					boolean isfp=fp.isChecked();
					EditText fptitle=(EditText) findViewById(R.id.fapiaomes);
					// An invoice title is required only when the invoice box is checked.
					if(isfp&&fptitle.getText().toString().length()==0){
						Toast.makeText(getApplicationContext(), "请输入发票抬头！",
								Toast.LENGTH_SHORT).show();
						return;
					}
					checkOrder(ids, address, message, shipid,isfp,fptitle.getText().toString());
				}else{
					Toast.makeText(getApplicationContext(), "您的购物车是空的！",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		this.ship=(Spinner)findViewById(R.id.ship);
		this.shipprice=(TextView) findViewById(R.id.shipprice);
		this.sendmes=(EditText)findViewById(R.id.mes);
	}

	public void setData() {
		TextView address = (TextView) findViewById(R.id.address);
		if (ShoppingTools.checkUserAddress(this)) {
			address.setText(ShoppingTools.getUserAddress(this));
		} else {
			address.setText("请输入您的收货地址！");
			// The click handler is attached only when no saved address exists. The picked address
			// comes back through onActivityResult.
			address.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					Intent it = new Intent(AddOrder.this, UserAddress.class);
					it.putExtra("setadd", 1);
					startActivityForResult(it, 1);
				}
			});
		}
		AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>> protask = new AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>>() {
			@Override
			protected void onPreExecute() {
				((ProgressBar) findViewById(R.id.probar))
						.setVisibility(ProgressBar.VISIBLE);
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(
					ArrayList<HashMap<String, Object>> result) {
				shoppingcar = result;
				lv = (ListView) findViewById(R.id.prolist);
				if (result != null && result.size() > 0) {
					sa = new SimpleAdapter(getApplicationContext(),
							shoppingcar, R.layout.childapp8, new String[] {
									 "name", "price","scount"}, new int[] {
									R.id.childname,R.id.childname3,R.id.childname2});
				
					lv.setAdapter(sa);
					lv.setOnItemClickListener(new OnItemClickListener(){
						public void onItemClick(AdapterView<?> arg0,
								View arg1, int arg2, long arg3) {
							showproDialog(arg2);
						}	
					});
				} else {
					Toast.makeText(getApplicationContext(), "获取购物车信息失败",
							Toast.LENGTH_SHORT).show();
					lv.setAdapter(null);
				}
				((ProgressBar) findViewById(R.id.probar))
						.setVisibility(ProgressBar.GONE);
				// The shipping fetch starts only after the cart has loaded, so setShip can total
				// the counts from shoppingcar. This call runs even when the cart load returned
				// nothing.
				setSpData();
			}

			@Override
			protected ArrayList<HashMap<String, Object>> doInBackground(
					Void... params) {
				DataBase db = new DataBase(AddOrder.this);
				db.open();
				// The loaded list is returned, and onPostExecute stores it in shoppingcar, which
				// then backs the list adapter.
				ArrayList<HashMap<String, Object>> data = db.queryAlldataS();
				db.close();
				return data;
			}
		};
		protask.execute();
	}
	
	/**
	 * 获取运送方式
	 * @return
	 */
	public ArrayList<HashMap<String, Object>> getShips() {
		String url = LmqTools.BaseServerShoppingUrl + "ships";
		ArrayList<HashMap<String, Object>> ships;
		try {
			HttpPost httpPost = new HttpPost(url);
			DefaultHttpClient httpclient = LmqTools.getHttpClient();
			HttpResponse response = httpclient.execute(httpPost);
			HttpEntity entity = response.getEntity();
			String str = EntityUtils.toString(entity);
			int s = response.getStatusLine().getStatusCode();
			System.out.println(s + "  " + str);
			if (s != 200) {
				this.errormes = s + "服务器连接失败！";
				return null;
			} else {
				JSONArray jArray = new JSONArray();
				JSONObject jb = new JSONObject(str);
				int error = jb.getInt("ret");
				this.errormes = jb.getString("msg");
				if (error == 0) {
					jArray = jb.getJSONArray("data");
					// An empty data array is caught here, before parsing.
					if (jArray.toString().equalsIgnoreCase("[]")) {
						return null;
					}
					ships = getChildShips(jArray.toString());
				} else {
					return null;
				}
			}
		} catch (Exception e) {
			System.out.println("getexamlist error happened  ");
			e.printStackTrace();
			ships = null;
		}
		return ships;
	}

	/**
	 * Parses the shipping array into maps. As a side effect it refills shipsstr with the names in
	 * the same order, which keeps the two lists aligned by index. An empty array returns null. On
	 * a JSONException, the rows parsed before the error are returned.
	 */
	public ArrayList<HashMap<String, Object>> getChildShips(String str) {
		JSONArray JArray = new JSONArray();
		JSONObject jObj = new JSONObject();
		HashMap<String, Object> app;
		ArrayList<HashMap<String, Object>> childs = new ArrayList<HashMap<String, Object>>();
		try {
			JArray = new JSONArray(str);
			if (JArray.length() > 0) {
				jObj = JArray.getJSONObject(0);
				this.shipsstr=new String[JArray.length()];
				for (int i = 0; i < JArray.length(); i++) {
					app = new HashMap<String, Object>();
					jObj = JArray.getJSONObject(i);
					app.put("id", jObj.getInt("id"));
					app.put("name", jObj.getString("name"));
					this.shipsstr[i]=jObj.getString("name");
					app.put("price", jObj.getString("price"));
					app.put("area", jObj.getString("area"));
					app.put("date", jObj.getString("date"));
					app.put("description", jObj.getString("description"));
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
	public void setSpData() {
		// The network call runs in doInBackground. setShip runs in onPostExecute on the main
		// thread because it touches the spinner and text views.
		AsyncTask<Void, Void, Void> mytask = new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPostExecute(Void result) {
				setShip();
			}

			@Override
			protected Void doInBackground(Void... arg0) {
				ships = getShips();
				return null;
			}

		};
		mytask.execute();
	}
	/**
	 * Called after the shipping fetch and again after each cart edit in showproDialog. It
	 * recomputes totalcount and rebuilds the spinner adapter so the freight text reflects the
	 * current counts. Nothing happens when ships is null or empty.
	 */
	public void setShip(){
		if (ships != null && ships.size() > 0) {
			try {
				totalcount = 0;
				if (shoppingcar != null && shoppingcar.size() > 0) {
					for (int i = 0; i < shoppingcar.size(); i++) {
						if (Integer.valueOf(shoppingcar.get(i).get("stype")
								.toString()) == 1) {
							int count = Integer.valueOf(shoppingcar.get(i).get(
									"scount").toString());
							totalcount += count;
						}
					}
				}
				// Uses shipsstr, which getChildShips filled in the same order as ships.
				adapterp = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_item, shipsstr);
				adapterp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				ship.setAdapter(adapterp);
				ship.setOnItemSelectedListener(new OnItemSelectedListener(){
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						shipid=Integer.valueOf(ships.get(arg2).get("id").toString());
						shipprice.setText("运费：￥"+ships.get(arg2).get("price").toString());
						// The extra weight charge applies only from 3 counted items upward. It is
						// 5 for each started group of 3 beyond the first 3. Examples: 7 items give
						// (7-3)=4, rounded up to 2 groups, so 10. 6 items give 1 group, so 5. 3
						// items give 0. 2 items skip the charge because 2/3 is 0.
						if(totalcount/3>0){
							int totalmoney=(totalcount-3)%3==0?(totalcount-3)/3:(totalcount-3)/3+1;
							totalmoney=totalmoney*5;
							// The extra charge is appended only when the method name contains one
							// of the two fixed substrings.
							if(ships.get(arg2).get("name").toString().contains("EMS")||ships.get(arg2).get("name").toString().contains("申通")){
								shipprice.setText(shipprice.getText()+"    续重￥"+totalmoney);
							}
						}
					}
					public void onNothingSelected(AdapterView<?> arg0) {
						// Falls back to the first shipping method, with the same freight
						// calculation as onItemSelected.
						shipid=Integer.valueOf(ships.get(0).get("id").toString());
						shipprice.setText("运费：￥"+ships.get(0).get("price").toString());
						if(totalcount/3>0){
							int totalmoney=(totalcount-3)%3==0?(totalcount-3)/3:(totalcount-3)/3+1;
							totalmoney=totalmoney*5;
							if(ships.get(0).get("name").toString().contains("EMS")||ships.get(0).get("name").toString().contains("申通")){
								shipprice.setText(shipprice.getText()+"    续重￥"+totalmoney);
							}
						}					
					}

				});

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	public void showProDialog(final String mes) {
				// The dialog is created and shown on the calling thread. The dialog is kept in
				// pdialog so that checkOrder can close it.
				pdialog = new ProgressDialog(AddOrder.this);
				pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pdialog.setTitle("");
				pdialog.setMessage(mes);
				pdialog.setIndeterminate(false);
				pdialog.setCancelable(true);
				// The cancel listener is empty, so cancelling the dialog only closes it. The
				// submission task keeps running.
				pdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
							}
						});
				pdialog.show();
	}
	/**
	 * Runs on a background thread from checkOrder. It posts the form fields UTF-8 encoded and
	 * copies the session cookies from KSBApp.cookies into the client first. On ret 0 it returns a
	 * map with eight order fields, and both dates are converted by MyOrder.JsonDateToDate. It
	 * returns null on a non-200 status, a non-zero ret, or any exception, such as a missing key.
	 */
	public HashMap<String,Object> subOrder(String ids,String address,String message,String shipid,String fp,String fptitle) {
		String url = LmqTools.BaseServerShoppingUrl + "addorder";
		HashMap<String,Object> order=new HashMap<String,Object>();
		try{
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("ids", ids));
			params.add(new BasicNameValuePair("address", address));
			params.add(new BasicNameValuePair("message", message));
			params.add(new BasicNameValuePair("shipid", shipid+""));
			// fp arrives as the text true or false, because checkOrder builds it from the boolean.
			params.add(new BasicNameValuePair("fp", fp+""));
			params.add(new BasicNameValuePair("title", fptitle));
			HttpPost post = new HttpPost(url);
			post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			DefaultHttpClient cilent = LmqTools.getHttpClient();
			if(KSBApp.cookies!=null&&KSBApp.cookies.size()>0){
				for(int i=0;i<KSBApp.cookies.size();i++){
					cilent.getCookieStore().addCookie(KSBApp.cookies.get(i));
				}
			}
			HttpResponse responst = cilent.execute(post);
			String str = EntityUtils.toString(responst.getEntity());
			int status = responst.getStatusLine().getStatusCode();
			System.out.println(status + "   " + str);	
			if (status != 200) {
				errormes = status + "服务器连接失败！";
				order=null;
			} else {
				if (status == 200) {
					JSONObject jb=new JSONObject(str);
					int ret=jb.getInt("ret");
					errormes=jb.getString("msg");
					if(ret==0){
						JSONObject jArray=jb.getJSONObject("data");
						order.put("id", jArray.get("id").toString());
						order.put("orderid", jArray.get("orderid").toString());
						order.put("orderprice", jArray.get("orderprice").toString());
						order.put("shipprice", jArray.get("shipprice").toString());
						order.put("orderdate", MyOrder.JsonDateToDate(jArray.get("orderdate").toString()));
						order.put("username", jArray.get("username").toString());
						order.put("shipdate",  MyOrder.JsonDateToDate(jArray.get("shipdate").toString()));
						order.put("shipname",jArray.get("shipname").toString());
					}else{
						order=null;
					}
				}else{
					order=null;
				}
			}		
		}catch(Exception e){
			e.printStackTrace();
			order=null;
		}
		return order;
	}
	public void checkOrder(String ids,String address,String message,int shipid,boolean isfp,String fptitle){
		// Nothing is submitted and no dialog is shown when getLoginState returns false.
		if(LmqTools.getLoginState(getApplicationContext())){
			AsyncTask<String, Void, HashMap<String,Object>> mytask=new AsyncTask<String, Void, HashMap<String,Object>>(){
				@Override
				protected void onPostExecute(HashMap<String,Object> result) {
					if(result==null){
						Toast.makeText(getApplicationContext(), "订单提交失败！",
								Toast.LENGTH_SHORT).show();
					}else{
						// A successful order empties the whole local cart table before OrderInfo
						// is opened with the returned fields.
						DataBase db=new DataBase(getApplicationContext());
						db.open();
						db.deleteAllS();
						db.close();
						result.put("status", "等待付款");
						Intent it=new Intent(AddOrder.this,OrderInfo.class);
						it.putExtra("order", result);
						AddOrder.this.startActivity(it);
						AddOrder.this.finish();
					}
					// The progress dialog from showProDialog is closed on both success and
					// failure.
					if(pdialog!=null){
						pdialog.cancel();
						pdialog.dismiss();
					}				
				}

				@Override
				protected HashMap<String,Object> doInBackground(String... arg0) {
					// Argument order must match the params array built in checkOrder: ids,
					// address, message, shipid, fp, fptitle.
					return subOrder(arg0[0],arg0[1],arg0[2],arg0[3],arg0[4],arg0[5]);
				}		
			};
			// The shipping id and the invoice flag are passed as strings because the task takes a
			// String array.
			String[] params={ids,address,message,shipid+"",isfp+"",fptitle};
			showProDialog("正在提交订单请稍后...");
			mytask.execute(params);
		}
	}
	//显示产品信息
	public void showproDialog(final int index){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);		
		 final View proview = LayoutInflater.from(this).inflate(R.layout.shoppingcaritemdialog, null);
		  final TextView proname=(TextView)proview.findViewById(R.id.proname);
		  final TextView proprice=(TextView)proview.findViewById(R.id.price);
		  final EditText procount=(EditText)proview.findViewById(R.id.procount);
		  final Button delete=(Button) proview.findViewById(R.id.delete);
		 proname.setText(shoppingcar.get(index).get("name").toString());
		 proprice.setText(shoppingcar.get(index).get("price").toString());
		 procount.setText(shoppingcar.get(index).get("scount").toString());
		 Editable editable = procount.getText();
         // Puts the cursor after the existing count so typing appends to it.
         Selection.setSelection(editable, procount.length());
		 delete.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				DataBase db=new DataBase(getApplicationContext());
				db.open();
				// The in-memory row is removed even when the database delete reports no rows. The
				// success toast appears only when r is above zero.
				long r=db.deleteS(Integer.valueOf(shoppingcar.get(index).get("id").toString()));
				db.close();
				if(r>0){
					Toast.makeText(getApplicationContext(), "删除成功", Toast.LENGTH_SHORT).show();
				}
				shoppingcar.remove(index);
				sa.notifyDataSetChanged();
				setShip();
				adialog.cancel();
				adialog.dismiss();
				closeKeyBoard();
			}
		 });
         builder.setView(proview);
		 builder.setPositiveButton("确定",new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The typed count is parsed with Integer.valueOf. Empty or non-numeric text is
				// refused there, before anything is saved.
				int count;
				try {
					count = Integer.valueOf(procount.getText().toString().trim());
				} catch (NumberFormatException e) {
					Toast.makeText(getApplicationContext(), "请输入购买数量！",
							Toast.LENGTH_SHORT).show();
					return;
				}
				DataBase db=new DataBase(getApplicationContext());
				db.open();
				// The database is updated first and the in-memory scount after. scount is stored
				// as the trimmed text, which the submit handler and setShip parse again.
				db.updateOneDataS(Integer.valueOf(shoppingcar.get(index).get("id").toString()), count);
				db.close();
				shoppingcar.get(index).put("scount", procount.getText().toString().trim());
				sa.notifyDataSetChanged();
				setShip();
				closeKeyBoard();
			}		 
		 });
		 builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                dialog.dismiss();
                closeKeyBoard();
            }
        });
         adialog = builder.create();
        adialog.show();
	}
	/**
	 * getCurrentFocus returns null when no view has focus. The resulting NullPointerException is
	 * caught, so the call then does nothing.
	 */
	public void closeKeyBoard(){
		 try{
	             ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE))
	                  .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
	                      InputMethodManager.HIDE_NOT_ALWAYS);
	         } catch (NullPointerException e){}
	}
}
