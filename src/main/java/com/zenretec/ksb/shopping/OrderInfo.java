/*
 * Shows one shopping order passed in through the launching Intent and lets the user pay for it or
 * delete it. setData fills the header views from the order map, then starts a background task that
 * fetches the order's items (getorderPro and tranProList). setListView shows those items and
 * builds the payment map. Deletion goes from the confirm dialog through AsyncdeleteOrder to
 * deleteOrder, with a progress dialog open meanwhile. The errormes field carries the server or
 * network message from the background calls to the toasts shown on the UI thread.
 */
package com.zenretec.ksb.shopping;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zenretec.ksb.KSBApp;
import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;
import com.zenretec.tool.LmqTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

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

public class OrderInfo extends MyActivity {
	private ListView lv;
	private HashMap<String, Object> order;
	/**
	 * Payment details handed to OrderPay2; only setListView assigns it, after the item list loads
	 * with at least one row.
	 */
	private HashMap<String,Object> data;
	private ProgressDialog pdialog;
	/**
	 * Written by the background request methods and read by the UI callbacks to explain a failure.
	 * An exception leaves the previous value in place.
	 */
	private String errormes="";
	/**
	 * Holds the order map's "id" entry, which is the key sent to the server for deletion. The
	 * "orderid" entry is the display number instead.
	 */
	private String orderid="";
	/**
	 * Passed in by the launcher and echoed back in the deletion broadcast.
	 */
	private String index="";
	@Override
	public void onCreate() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.orderinfo);		
		// setData must run first, because setMenu reads the order map that setData assigns.
		setData();
		setMenu();
	}

	public void setMenu(){
		Button back=(Button)findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}			
		});
		Button submit=(Button)findViewById(R.id.submit);	
		submit.setVisibility(View.GONE);
		// The pay button stays hidden unless the trimmed status text matches this value, ignoring
		// case.
		if(order.get("status").toString().trim().equalsIgnoreCase("等待付款")){
			submit.setVisibility(View.VISIBLE);
			submit.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					Dialog waring=new AlertDialog.Builder(OrderInfo.this).setTitle("即将进入支付页面！").setPositiveButton("同意", new DialogInterface.OnClickListener() {					
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent it=new Intent(OrderInfo.this,OrderPay2.class);
							// data stays null until the item list has loaded into setListView.
							it.putExtra("data",data);
							startActivity(it);
						    finish();					
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							dialog.dismiss();						
						}
					}).create();
					waring.show();				
				}		
			});
		}
		Button deleteorder=(Button)findViewById(R.id.deleteorder);
		deleteorder.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				showDeleteWaring(orderid);
			}			
		});		
	}
	
	
	/**
	 * The index parameter is not read; the order to delete comes from the orderid field. The
	 * delete action sits in the negative button slot and cancel sits in the positive slot.
	 */
	public void showDeleteWaring(String index){
		   Dialog waring=new AlertDialog.Builder(this).setPositiveButton("取消", new DialogInterface.OnClickListener(){	
		 
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();				
				dialog.dismiss();
					
			}

			
		}).setNegativeButton("删除", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				dialog.dismiss();
				AsyncdeleteOrder(orderid);				
			}
		}).create();
		   waring.setTitle("您确定要删除该订单吗？");
		   waring.show();
	}
	
	public void setData(){
		// The extra must be a HashMap holding the keys id, orderid, orderprice, shipprice,
		// orderdate, shipname and status. A missing key throws NullPointerException on toString
		// below.
		order=(HashMap<String,Object>)this.getIntent().getSerializableExtra("order");
		orderid=order.get("id").toString();
		index=this.getIntent().getStringExtra("index");
		lv=(ListView)this.findViewById(R.id.orderlist);		
		// This local TextView hides the orderid field in the rest of this method.
		TextView orderid=(TextView)findViewById(R.id.orderid);
		TextView orderprice=(TextView)findViewById(R.id.orderprice);
		TextView shipprice=(TextView)findViewById(R.id.shipprice);
		TextView orderdate=(TextView)findViewById(R.id.orderdate);
		TextView ship=(TextView)findViewById(R.id.ship);
		TextView status=(TextView)findViewById(R.id.status);
		orderid.setText(order.get("orderid").toString().trim());
		orderprice.setText(order.get("orderprice").toString().trim());
		shipprice.setText(order.get("shipprice").toString().trim());
		orderdate.setText(order.get("orderdate").toString().trim());
		ship.setText(order.get("shipname").toString().trim());
		status.setText(order.get("status").toString().trim());		
		AsyncTask<Void,Void,ArrayList<HashMap<String,Object>>> getprotask=new AsyncTask<Void,Void,ArrayList<HashMap<String,Object>>>(){

			@Override
			protected void onPreExecute() {
				ProgressBar pb=(ProgressBar)findViewById(R.id.probar);
				pb.setVisibility(View.VISIBLE);
				super.onPreExecute();
			}
			@Override
			protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
				if(null!=result&&result.size()>0){
					setListView(result);
				}else{
					// Clears any earlier rows so a failed load shows an empty list together with
					// errormes.
					lv.setAdapter(null);
					Toast.makeText(getApplicationContext(), errormes, Toast.LENGTH_SHORT).show();
				}
				ProgressBar pb=(ProgressBar)findViewById(R.id.probar);
				pb.setVisibility(View.INVISIBLE);
			}
			@Override
			protected ArrayList<HashMap<String, Object>> doInBackground(
					Void... params) {
				return getorderPro(order.get("id").toString());
			}			
		};
		getprotask.execute();	
	}
		
	 /**
	  * Runs on the AsyncTask worker thread. It returns null on any failure, after setting errormes
	  * for HTTP, server and empty-result cases.
	  */
	 public ArrayList<HashMap<String,Object>> getorderPro(String id){
			ArrayList<HashMap<String,Object>> list=new ArrayList<HashMap<String,Object>>();
			String url=LmqTools.BaseServerShoppingUrl+"orderitems"+"?session="+LmqTools.getSessionToken(this);  
	    	try{
	    		List<NameValuePair> params=new ArrayList<NameValuePair>();
	    		params.add(new BasicNameValuePair("orderid", id));	    		
	    		HttpPost post=new HttpPost(url);
	    		post.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));
	    		DefaultHttpClient httpClient = LmqTools.getHttpClient(); 
	    		// Copies the cookies stored in KSBApp into this client so the request carries the
	    		// app's existing cookies along with the session token.
	    		if(KSBApp.cookies!=null&&KSBApp.cookies.size()>0){
	    			for(int i=0;i<KSBApp.cookies.size();i++){
	    				httpClient.getCookieStore().addCookie(KSBApp.cookies.get(i));
	    			}
	    		}
	    		HttpResponse response=httpClient.execute(post);
	    		String body=EntityUtils.toString(response.getEntity());
	    		int satuscode=response.getStatusLine().getStatusCode();
	    		System.out.println(satuscode+"  "+body);
	    		// Any non-200 status leaves the body unparsed, so the message is just the code,
	    		// for example "500" followed by the connection-failure text.
	    		if(satuscode!=200){
	    			errormes=satuscode+"服务器连接失败！";
	    			return null;
	    		}

	    		JSONObject jb=new JSONObject(body);
	    		int error=jb.getInt("ret");
	    		errormes=jb.getString("msg");
	    		if(error!=0){
	    			return null;
	    		}else{
	    			JSONArray jArr=jb.getJSONArray("data");	
	    			// An empty data array is reported with its own message instead of passing an
	    			// empty list on.
	    			if(jArr.toString().equalsIgnoreCase("[]")){
	    				errormes="您还没有任何订单";
	    				return null;
	    			}
		    		list=tranProList(jArr.toString());
	    		}
	    	}catch(Exception e){
	    		e.printStackTrace();
	    		return null;
	    	}
			return list;
		}
		 
		 /**
		  * Turns each array element into a map of seven fields, with the ids and amount read as
		  * ints and the price and name as strings. An empty array returns null. A JSONException
		  * stops the loop but keeps the rows built so far, so if the third element lacks "amount",
		  * two rows are returned.
		  */
		 public ArrayList<HashMap<String,Object>> tranProList(String json) {
				ArrayList<HashMap<String,Object>> childs = new ArrayList<HashMap<String,Object>>();  
				try {
					JSONArray jArr = new JSONArray(json);
					if (jArr.length() > 0) {
						for (int i = 0; i < jArr.length(); i++) {
							HashMap<String, Object> app = new HashMap<String, Object>();
					        JSONObject jObj=jArr.getJSONObject(i);;  
					        app.put("id", jObj.getInt("id"));  
					        app.put("orderid", jObj.getInt("orderid"));
					        app.put("price", jObj.getString("price"));  
					        app.put("goodsid", jObj.getInt("goodsid")); 
					        app.put("goodstype", jObj.getInt("goodstype"));
					        app.put("goodsname", jObj.getString("goodsname"));
					        app.put("amount", jObj.getInt("amount")); 
							childs.add(app);
						}					
					}else{
						childs=null;
					}
				}catch(JSONException e){e.printStackTrace();}
				return childs;
		}
		 
		 public void setListView(ArrayList<HashMap<String, Object>> source) {
			 
			 if(source!=null&&source.size()>0){
				 data=new HashMap<String, Object>();
				 // Both strings must parse as decimals. For example, "12.5" and "3" give a total
				 // of 15.5, stored under "shopprice".
				 double amount=Double.valueOf(order.get("orderprice").toString().trim())+Double.valueOf(order.get("shipprice").toString().trim());
				 data.put("shopprice", amount);
				 data.put("orderprice", order.get("orderprice").toString().trim());
				 data.put("shipprice", order.get("shipprice").toString().trim());
				 data.put("name", order.get("orderid").toString());
				 String des="";
				 for(int i=0;i<source.size();i++){
					 // Names are joined with no separator, so "Tea" and "Cup" become "TeaCup".
					 des+=source.get(i).get("goodsname").toString();
				 }
				 data.put("description", des);
				 //创建一个SimpleAdapter    		          
		         SimpleAdapter adapterBb = new SimpleAdapter(this.getApplicationContext(), source,
		        		 R.layout.childapp7,new String[]{"goodsname","price","amount"}, new int[]{ R.id.childname,R.id.childname3,R.id.childname2}); 
		         // The list is for display only, so its rows do not take touches.
		         lv.setEnabled(false);
		         lv.setAdapter(adapterBb);	
			 }else{
				 Toast.makeText(getApplicationContext(), "获取订单列表失败！", Toast.LENGTH_SHORT).show();
			 }
		 }
	 
		 /**
		  * Sends the same kind of authenticated form POST as getorderPro. It returns true only
		  * when the status is 200, ret is 0 and the server's boolean data field is true.
		  */
		 public boolean deleteOrder(String id){
				ArrayList<HashMap<String,Object>> list=new ArrayList<HashMap<String,Object>>();
				String url=LmqTools.BaseServerShoppingUrl+"RemoveOrder"+"?session="+LmqTools.getSessionToken(this);  
		    	try{
		    		List<NameValuePair> params=new ArrayList<NameValuePair>();
		    		params.add(new BasicNameValuePair("id", id));	    		
		    		HttpPost post=new HttpPost(url);
		    		post.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));
		    		DefaultHttpClient httpClient = LmqTools.getHttpClient(); 
		    		if(KSBApp.cookies!=null&&KSBApp.cookies.size()>0){
		    			for(int i=0;i<KSBApp.cookies.size();i++){
		    				httpClient.getCookieStore().addCookie(KSBApp.cookies.get(i));
		    			}
		    		}
		    		HttpResponse response=httpClient.execute(post);
		    		String body=EntityUtils.toString(response.getEntity());
		    		int satuscode=response.getStatusLine().getStatusCode();
		    		System.out.println(satuscode+"  "+body);
		    		if(satuscode!=200){
		    			errormes=satuscode+"服务器连接失败！";
		    			return false;
		    		}
		    		JSONObject jb=new JSONObject(body);
		    		int error=jb.getInt("ret");
		    		errormes=jb.getString("msg");
		    		if(error!=0){
		    			return false;
		    		}else{
			    		// getBoolean throws if data is missing or not a boolean, and the catch
			    		// turns that into false.
			    		return jb.getBoolean("data");
		    		}
		    	}catch(Exception e){
		    		e.printStackTrace();
		    		return false;
		    	}
			}
	 

		 public void AsyncdeleteOrder(final String id){
		     AsyncTask<Void,Void,Boolean> mytask=new AsyncTask<Void,Void,Boolean>(){

		    		@Override
		    		protected void onPostExecute(Boolean result) {
		    			// The dialog may already be gone, because showProDialog makes it
		    			// cancelable.
		    			if(null!=pdialog){
		    				pdialog.cancel();
		    				pdialog.dismiss();
		    			}
		    			// Unboxing is safe here because deleteOrder returns a primitive, so the
		    			// result is never null.
		    			if(result){
		    				// The action is the package name followed by
		    				// ".UpdateListenerReceiver". Its index extra lets a receiver identify
		    				// which entry to update.
		    				Intent intent=new Intent(getApplicationContext().getPackageName()+".UpdateListenerReceiver");
		    				intent.putExtra("index", index);
		    				getApplicationContext().sendBroadcast(intent);
		    				Toast.makeText(getApplicationContext(), "删除成功！",Toast.LENGTH_SHORT).show();	
		    				finish();
		    			}else{
		    				Toast.makeText(getApplicationContext(), "删除失败！\n"+errormes,Toast.LENGTH_SHORT).show();
		    			}
		    		}

		    		@Override
		    		protected Boolean doInBackground(
		    				Void... params) {
		    			return deleteOrder(id);
		    		}
		    		
		    	};    
		    	// The dialog is requested before execute, so it covers the whole request.
		    	showProDialog("请稍后...");
		        mytask.execute();    		
		 }
		 
		    
		    @Override
		    public void showProDialog(final String mes){
		    	// The dialog is built and shown on the UI thread, so pdialog is set before
		    	// onPostExecute closes it.
		    	runOnUiThread(new Runnable(){
		 			public void run(){
		 				pdialog=new ProgressDialog(OrderInfo.this);
		 				pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		 				pdialog.setTitle("");
		 				pdialog.setMessage(mes);
		 				pdialog.setIndeterminate(false);
		 				// Cancelable lets the user dismiss the spinner. The request itself keeps
		 				// running, and onPostExecute still handles its result.
		 				pdialog.setCancelable(true);
		 				pdialog.show();
		 			}
		 		});
		    }	 

}
