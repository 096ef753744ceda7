/*
 * Shows an order confirmation screen for a cart passed in through the launching intent, loads
 * shipping options from the server, and submits the order. onCreate lays out the view, setMenu
 * wires the buttons, setData fills in the address, and setListView starts a background load whose
 * result setShip turns into spinner choices and a total price. Choosing a shipping option sets the
 * fields shipid and shipmoney, which the submit handler checks before checkOrder posts the order
 * off the UI thread through subOrder. On success the ordered rows are deleted from the local
 * DataBase and the order map goes to OrderInfo, while showproDialog lets a row's quantity be
 * edited or deleted, after which setShip recomputes the count-based surcharge.
 */
package com.zenretec.ksb.shopping;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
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
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zenretec.adapter.SureOrderCarListAdapter;
import com.zenretec.ksb.KSBApp;
import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;
import com.zenretec.tool.DataBase;
import com.zenretec.tool.LmqTools;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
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

public class SureOrder extends MyActivity{
	private TextView totalmoneytext,shiptext,shipprice;
	private ListView lv;
	private EditText sendmes;
	private SureOrderCarListAdapter sa;
	private ProgressDialog pdialog;
	/**
	 * Holds the last "msg" text from the server, or a status-based failure text; written by
	 * getShips and subOrder.
	 */
	private String errormes="";
	/**
	 * Cart rows from the intent's "datas" extra; the same list object is handed to the list
	 * adapter, so edits here appear after notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, Object>> shoppingcar;
	private HashMap<String, Object> data;
	private Spinner ship;
	/**
	 * Option names in the same order as ships, so one spinner position indexes both.
	 */
	private String[] shipsstr;
	private ArrayAdapter<String> adapterp;
	private ArrayList<HashMap<String, Object>> ships;
	/**
	 * -1 means no shipping option chosen yet; submit refuses the order while it stays -1.
	 */
	private int shipid=-1;
	private int procount=1;
	private AlertDialog adialog=null;
	/**
	 * Sum of "scount" over cart rows whose "stype" is 1, recomputed by setShip; it drives the
	 * extra shipping charge.
	 */
	private int totalcount=0;
	/**
	 * Freight of the chosen option plus the count-based surcharge, added to the intent's
	 * "totalmoney" for display.
	 */
	private double shipmoney=0;
	
    @Override
    protected void onResume() {
    	super.onResume();
    	// Hides the soft keyboard each time the screen returns to the foreground, for example
    	// after the address editor closes.
    	closeKeyBoard();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
    		Intent data) {
    	// Only result code 1 for request 1, the address editor started from the address field,
    	// updates the text; the new value carries no "收货地址:" prefix.
    	if(resultCode==1&&requestCode==1){
    		if(data!=null){
    			TextView address=(TextView)findViewById(R.id.address);
    			address.setText(data.getStringExtra("useraddress"));
    		}      	
    	}
    	
    	super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate() {
        // Must come before setContentView, since Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sureorder);
        init();
    }

    /**
     * setMenu has to run first because setListView uses lv and setShip uses ship and the text
     * views that setMenu looks up.
     */
    public void init()
    {
    	setMenu();
    	setData();
    }
    
    public void setMenu()
    {
    	totalmoneytext=(TextView)findViewById(R.id.totalmoney);
    	shiptext=(TextView)findViewById(R.id.shiptext);
        lv=(ListView)findViewById(R.id.prolist);
        TextView address=(TextView)findViewById(R.id.address);
        address.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				Intent it=new Intent(SureOrder.this,EditUserAddress.class);
				it.putExtra("setadd", 1);
				startActivityForResult(it, 1);
			}
		});
        Button back=(Button)findViewById(R.id.back);
        back.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				finish();
			}
		});
        Button submit=(Button)findViewById(R.id.submit);
        submit.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				String ids="";
				if(shoppingcar!=null&&shoppingcar.size()>0)
				{
					for(int i=0;i<shoppingcar.size();i++)
					{
						if(Integer.valueOf(shoppingcar.get(i).get("scount").toString())<=0)
						{
							Toast.makeText(getApplicationContext(), "请输入购买数量！", Toast.LENGTH_SHORT).show();
							return;
						}
						if(i>0)
							ids+=",";						
						// Each row becomes "id:stype:scount", joined by commas; rows (12,1,2) and
						// (15,0,1) give "12:1:2,15:0:1".
						ids+=shoppingcar.get(i).get("id").toString()+":"+shoppingcar.get(i).get("stype").toString()+":"+shoppingcar.get(i).get("scount").toString();
					}
					//验证数据
					if(shipid==-1)
					{
						Toast.makeText(getApplicationContext(), "请输选择运送方式！", Toast.LENGTH_SHORT).show();
						return;
					}
					TextView addresstext=(TextView)findViewById(R.id.address);
					// The text is sent as shown, so an address set by setData keeps its "收货地址:"
					// prefix, while one set by onActivityResult has none.
					String address=addresstext.getText().toString().trim();
					// Rejects both an empty field and the placeholder prompt that setData writes
					// when no address is stored.
					if(address.equalsIgnoreCase("")||address.equalsIgnoreCase("请填写您的收货地址！"))
					{
						Toast.makeText(getApplicationContext(), "请填写您的收货地址！", Toast.LENGTH_SHORT).show();
						return;
					}
					String message=((EditText)findViewById(R.id.mes)).getText().toString().trim();
					CheckBox fp=(CheckBox)findViewById(R.id.fp);
					boolean isfp=fp.isChecked();
					EditText fptitle=(EditText)findViewById(R.id.fapiaomes);
					if(isfp)
					{
						// The invoice title is only required when the invoice box is ticked; its
						// text is sent either way.
						if(fptitle.getText().toString().length()==0)
						{
							Toast.makeText(getApplicationContext(), "请输入发票抬头！", Toast.LENGTH_SHORT).show();
							return;
						}
					}
					// shipid here is the field set by the spinner listener, not a local value.
					checkOrder(ids,address,message,shipid,isfp,fptitle.getText().toString());
				}else{
					Toast.makeText(getApplicationContext(), "您的购物车是空的！", Toast.LENGTH_SHORT).show();
				}
			}
		});
        ship=(Spinner)findViewById(R.id.ship);
        shipprice=(TextView)findViewById(R.id.shipprice);
        sendmes=(EditText)findViewById(R.id.mes);
        shiptext.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// Forwards taps on the label to the spinner so the label opens its drop-down.
				ship.performClick();
			}
		});
    }
    
    public void setData()
    {
    	TextView address=(TextView)findViewById(R.id.address);
    	// With a stored address the field shows it behind a prefix; otherwise it shows the
    	// placeholder, which the submit check treats as empty.
    	if(ShoppingTools.checkUserAddress(this))
    	{
    		address.setText("收货地址:"+ShoppingTools.getUserAddress(this));
    	}else{
    		address.setText("请填写您的收货地址！");
    		address.setOnClickListener(new OnClickListener() {
    			
    			public void onClick(View v) {
    				Intent it=new Intent(SureOrder.this,EditUserAddress.class);
    				it.putExtra("setadd", 1);
    				startActivityForResult(it, 1);
    			}
    		});
    	}
    	setListView();
    	
    }
    
    public void setListView()
    {
    	 Intent it=getIntent();
         shoppingcar=(ArrayList)it.getSerializableExtra("datas");
         sa=new SureOrderCarListAdapter(this, shoppingcar);
         lv.setAdapter(sa);
         lv.setDividerHeight(0);
         lv.setCacheColorHint(0);
         ((ProgressBar)findViewById(R.id.probar)).setVisibility(View.GONE);
         // Starts the background fetch of shipping options; the spinner stays empty and shipid
         // stays -1 until it returns.
         setSpData();
         TextView address=(TextView)findViewById(R.id.address);
         // Focuses the address field and scrolls the outer ScrollView back to the top after the
         // list has been filled.
         address.requestFocus();
         ScrollView sc=(ScrollView)findViewById(R.id.ScrollView);
         sc.scrollTo(0, 0);
    }
    
    public ArrayList<HashMap<String, Object>> getShips()
    {		
    	// Runs on the AsyncTask worker thread from setSpData, so it reads and writes fields but
    	// touches no views.
    	ArrayList<HashMap<String, Object>> ships;
		String url=LmqTools.BaseServerShoppingUrl+"ships";
		try {
			HttpPost httpPost = new HttpPost(url);
			DefaultHttpClient httpclient =LmqTools.getHttpClient();
			HttpResponse response = httpclient.execute(httpPost);
			HttpEntity entity;
			entity = response.getEntity();
			String body;
			body = EntityUtils.toString(entity);
			int status_code=response.getStatusLine().getStatusCode();
			System.out.println(status_code+"  "+body);
			if(status_code==HttpStatus.SC_OK)
			{
				JSONArray jArray = new JSONArray();					
				JSONObject jb=new JSONObject(body);
				// A "ret" of 0 means success, any other value yields null; "msg" is kept in
				// errormes either way.
				int error=jb.getInt("ret");
				errormes=jb.getString("msg");
				if(error==0)
				{
					jArray=jb.getJSONArray("data");
					// An empty data array returns null, which setShip treats the same as having no
					// options.
					if(jArray.toString().equalsIgnoreCase("[]"))
					{
						return null;
					}
					ships=getChildShips(jArray.toString());	
				}else{
					ships=null;
				}			
			}
			else
			{
				errormes=status_code+"服务器连接失败！";
				return null;
			}
		} catch (Exception e) {
			
			// Any network or JSON failure also ends with a null return.
			System.out.println("getexamlist error happened  ");
			ships=null;
			e.printStackTrace();
		}
    	return ships;
    }
    
    public ArrayList<HashMap<String, Object>> getChildShips(String jsonText)
    {
    	// Turns the data array into maps with an int "id" and the other fields as strings, filling
    	// shipsstr in step.
    	ArrayList<HashMap<String, Object>> childs=new ArrayList<HashMap<String,Object>>();
		try {
			JSONArray jArr = new JSONArray(jsonText);
			if(jArr.length()>0)
			{
				jArr.getJSONObject(0);
				// shipsstr is replaced on each call and sized to the array, so its length matches
				// the returned list.
				shipsstr=new String[jArr.length()];
				for(int i=0;i<jArr.length();i++)
				{
					HashMap<String, Object> app = new HashMap<String, Object>();
					JSONObject jObj = jArr.getJSONObject(i);
					app.put("id", jObj.getInt("id"));		
					app.put("name", jObj.getString("name"));	
					shipsstr[i]=jObj.getString("name");
					app.put("price", jObj.getString("price"));
					app.put("area", jObj.getString("area"));
					app.put("date", jObj.getString("date"));
					app.put("description", jObj.getString("description"));				
					childs.add(app);
				}			
			}else{
				childs=null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return childs;
    }
    
    public void setSpData()
    {
    	
    	// doInBackground stores into ships off the UI thread; onPostExecute then calls setShip on
    	// the UI thread, so the spinner is only built once the field is filled.
    	AsyncTask<Void, Void, Void> mytask=new AsyncTask<Void, Void, Void>()
    			{

			@Override
			protected void onPostExecute(Void result) {
				setShip();
			}

			@Override
			protected Void doInBackground(Void... params) {
				ships=getShips();
				return null;
			}
    		
    			};
    			mytask.execute();
    }
    
    public void setShip()
    {
    	// With no options, null or empty, nothing changes and shipid stays -1, so submit keeps
    	// refusing.
    	if(ships!=null&&ships.size()>0)
    	{
    		try{
    			// Reset before summing because setShip also runs after every cart edit from
    			// showproDialog.
    			totalcount=0;
    			if(shoppingcar!=null&&shoppingcar.size()>0)
    			{
    				
    				for(int i=0;i<shoppingcar.size();i++)
    				{    					
    					// Only rows with stype 1 count toward the surcharge.
    					if(Integer.valueOf(shoppingcar.get(i).get("stype").toString())==1)
    					{
    						int count=Integer.valueOf(shoppingcar.get(i).get("scount").toString());
    						totalcount+=count;
    					}
    				}
    			}
    			
	    		// The adapter is rebuilt from shipsstr on each call; the Spinner then normally
	    		// reports a selection for its current position, which sets shipid and the totals.
	    		adapterp = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, shipsstr); 
	    	    // 为适配器设置下拉列表下拉时的菜单样式。 
	    	    adapterp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
	    		// 将适配器添加到下拉列表上 
	    	    ship.setAdapter(adapterp); 
	    		ship.setOnItemSelectedListener(new OnItemSelectedListener() {

					public void onItemSelected(AdapterView<?> arg0,
							View arg1, int arg2, long arg3) {
						// arg2 is the spinner position, valid for ships because shipsstr was
						// filled in the same order.
						shiptext.setText(ships.get(arg2).get("name").toString());
						shipid=Integer.valueOf(ships.get(arg2).get("id").toString());
						shipprice.setText("运费：￥"+ships.get(arg2).get("price").toString());
						// The price string is parsed to a double so the surcharge can be added to
						// it.
						shipmoney=Double.valueOf(ships.get(arg2).get("price").toString());
						// A surcharge applies only from 3 counted items upward.
						if(totalcount/3>0)
						{
							// Each started group of three items beyond the first three adds 5: a
							// totalcount of 3 gives 0, 4 to 6 give 5, 7 to 9 give 10, 10 gives 15.
							int totalmoney=(totalcount-3)%3==0?(totalcount-3)/3*5:((totalcount-3)/3+1)*5;
							shipmoney+=totalmoney;
							// The surcharge is always added to shipmoney, but the label only shows
							// it for options whose name contains one of the two checked carrier
							// strings.
							if(ships.get(arg2).get("name").toString().contains("EMS")||ships.get(arg2).get("name").toString().contains("申通"))
							{
								shipprice.setText(shipprice.getText().toString()+"    续重￥"+totalmoney);
							}
						}             
						 double totalmoneydouble=getIntent().getDoubleExtra("totalmoney", 0);                        
						 DecimalFormat myformat=new DecimalFormat("0.00");
						 // Example: price "8" with totalcount 7 gives shipmoney 18; with a
						 // "totalmoney" extra of 100.5 the label shows "118.50". A missing extra
						 // counts as 0.
						 String result2= myformat.format(shipmoney+totalmoneydouble);
						 totalmoneytext.setText(result2);
					}

					public void onNothingSelected(AdapterView<?> arg0) {
						// Falls back to the first option's id and price label.
						shipid=Integer.valueOf(ships.get(0).get("id").toString());
						shipprice.setText("运费：￥"+ships.get(0).get("price").toString());
						if(totalcount/3>0)
						{
							int totalmoney=(totalcount-3)%3==0?(totalcount-3)/3*5:((totalcount-3)/3+1)*5;
							if(ships.get(0).get("name").toString().contains("EMS")||ships.get(0).get("name").toString().contains("申通"))
							{
								shipprice.setText(shipprice.getText().toString()+"    续重￥"+totalmoney);
							}
						}                                       
					}
				});
    		}catch(Exception e)
    		{
    			// A non-numeric stype or scount ends up here, leaving the spinner as it was.
    			e.printStackTrace();
    		}
    	}
    }
    
    @Override
    public void showProDialog(final String mes)
    {
    	// The dialog is built on the UI thread, so pdialog is set before the task can finish.
    	runOnUiThread(new Runnable() {
			
			public void run() {
				pdialog = new ProgressDialog(SureOrder.this);
				pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pdialog.setTitle("");
				pdialog.setMessage(mes);
				pdialog.setIndeterminate(false);
				// Cancelling only hides the dialog through the empty listener; the order task
				// keeps running.
				pdialog.setCancelable(true);
	            pdialog.setOnCancelListener(new DialogInterface.OnCancelListener()
	            {                
	                public void onCancel(DialogInterface dialog) {     
	                }  
	            }); 
				pdialog.show();
			}
		});
    }
    
    public HashMap<String, Object> subOrder(String ids,String address,String message,String shipid,String fp,String fptitle)
    {
		// The session token goes both into the query string and, below, into a "session" header.
		String url=LmqTools.BaseServerShoppingUrl+"addorder?session="+LmqTools.getSessionToken(this);
		HashMap<String, Object> order=new HashMap<String, Object>();
		try {  
			List<NameValuePair> params = new ArrayList<NameValuePair>();  
	        params.add(new BasicNameValuePair("ids", ids)); 
	        params.add(new BasicNameValuePair("address", address));
	        params.add(new BasicNameValuePair("message", message));  
	        params.add(new BasicNameValuePair("shipid", shipid+""));  
	        // fp arrives as the text "true" or "false" from checkOrder.
	        params.add(new BasicNameValuePair("fp", fp+""));
	        params.add(new BasicNameValuePair("title", fptitle));
	
            HttpPost post = new HttpPost(url);  
            post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            String cookie=LmqTools.getSessionToken(this);
            post.addHeader("session", cookie); 
            DefaultHttpClient cilent=LmqTools.getHttpClient();
            // Copies the app-wide cookies into this client's cookie store before the request is
            // sent.
            if(KSBApp.cookies!=null&&KSBApp.cookies.size()>0)
            {
            	for(int i=0;i<KSBApp.cookies.size();i++)
            	{
            		cilent.getCookieStore().addCookie(KSBApp.cookies.get(i));
            	}
            }
            HttpResponse responst = cilent.execute(post);  
            String body = EntityUtils.toString(responst.getEntity());             
            int status=responst.getStatusLine().getStatusCode();
			System.out.println(status+"   "+body);			
            // Any status other than 200 returns null with the status code in errormes.
            if(status!=200)
            {
            	errormes=status+"服务器连接失败！";
            	order=null;
            }else if(status==200)
            {
            	JSONObject jb=new JSONObject(body);
				int error=jb.getInt("ret");
				errormes=jb.getString("msg");
				// On ret 0 the order fields from "data" are copied as strings; a missing key
				// throws and the catch returns null.
				if(error==0){
					JSONObject jArray=jb.getJSONObject("data");					
					order.put("id", jArray.get("id").toString());
					order.put("orderid", jArray.get("orderid").toString());
					order.put("orderprice", jArray.get("orderprice").toString());
					order.put("shipprice", jArray.get("shipprice").toString());
					order.put("orderdate", jArray.get("orderdate").toString());
					order.put("username", jArray.get("username").toString());
					order.put("shipdate", jArray.get("shipdate").toString());
					order.put("shipname", jArray.get("shipname").toString());
					order.put("status", jArray.get("status").toString());
								
				}else
					order=null;
            }else
            {
            	order=null;
            } 
		}catch(Exception e)
		{
			e.printStackTrace();
			order=null;
		}
    	return order;
    }
    
    public void checkOrder(final String ids,String address,String message,final int shipid,boolean isfp,String fptitle)
    {
    	// An empty session token means not logged in, so a toast is shown and nothing is sent.
    	if(LmqTools.getSessionToken(this).length()==0)
    		Toast.makeText(getApplicationContext(), "请登录后再试！", Toast.LENGTH_SHORT).show();
    	else{
			AsyncTask<String, Void, HashMap<String, Object>> mytask=new AsyncTask<String, Void, HashMap<String, Object>>(){
	
				@Override
				protected void onPostExecute(HashMap<String, Object> result) {
		
					if(result==null)
						Toast.makeText(getApplicationContext(), "订单提交失败！", Toast.LENGTH_SHORT).show();
					else{
						// On success each cart row's id is deleted from the local DataBase, then
						// OrderInfo opens with the returned map and this screen finishes.
						DataBase db=new DataBase(getApplicationContext());
						db.open();
						for(int i=0;i<shoppingcar.size();i++)
						{
							db.deleteS(Integer.valueOf(shoppingcar.get(i).get("id").toString()));
						}
						db.close();
						Intent it=new Intent(SureOrder.this,OrderInfo.class);
						it.putExtra("order", result);
						startActivity(it);
						finish();
					}
					// Runs whether or not the order went through, closing the dialog opened by
					// showProDialog.
					if(pdialog!=null)
					{
						pdialog.cancel();
						pdialog.dismiss();
					}
				}
		
				@Override
				protected HashMap<String, Object> doInBackground(String... params) {
					// The params follow the array built below, in subOrder's argument order.
					return subOrder(params[0],params[1],params[2],params[3],params[4],params[5]);
				}
				
			};
			// The order must match subOrder's arguments: ids, address, message, shipid, fp, fptitle.
			String[] params={ids,address,message,shipid+"",isfp+"",fptitle};
			mytask.execute(params);
			showProDialog("正在提交订单请稍后...");
    	}
    }
    
    /**
     * Opens a quantity editor for the cart row at index; it relies on shoppingcar and sa already
     * being set by setListView.
     */
    public void showproDialog(final int index)
	{		
		Builder builder = new Builder(this);
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		final View proview = layoutInflater.inflate(R.layout.shoppingcaritemdialog, null);
		TextView proname=(TextView)proview.findViewById(R.id.proname);
		TextView proprice=(TextView)proview.findViewById(R.id.price);
		final EditText procount=(EditText)proview.findViewById(R.id.procount);
		Button delete=(Button)proview.findViewById(R.id.delete);
		proname.setText(shoppingcar.get(index).get("name").toString());
		proprice.setText(shoppingcar.get(index).get("price").toString());
		procount.setText(shoppingcar.get(index).get("scount").toString());
		// Moves the cursor to the end of the count text so typing appends to it.
		Editable editable=procount.getText();
		int selected=procount.length();
		Selection.setSelection(editable, selected);
		delete.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				DataBase db = new DataBase(getApplicationContext());
				db.open();
				// The row is removed from the list and the screen even if deleteS reports no rows;
				// the toast only appears when result is above 0.
				long result=db.deleteS(Integer.valueOf(shoppingcar.get(index).get("id").toString()));
				db.close();
				if(result>0)
				{
					Toast.makeText(getApplicationContext(), "删除成功", Toast.LENGTH_SHORT).show();
				}
				shoppingcar.remove(index);
				sa.notifyDataSetChanged();
				// setShip recomputes totalcount and rebuilds the spinner so the surcharge follows
				// the smaller cart.
				setShip();
				// adialog is assigned by create() before show(), so it is set by the time this
				// button can be pressed.
				adialog.cancel();
				adialog.dismiss();
				closeKeyBoard();
				
			}
		});
		builder.setView(proview);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				// An emptied field is refused before anything is saved.
				int count;
				try {
					count = Integer.valueOf(procount.getText().toString().trim());
				} catch (NumberFormatException e) {
					Toast.makeText(getApplicationContext(), "请输入购买数量！", Toast.LENGTH_SHORT).show();
					return;
				}
				DataBase db = new DataBase(getApplicationContext());
				db.open();
				// Zero or negative counts are saved here; only the submit handler rejects them.
				db.updateOneDataS(Integer.valueOf(shoppingcar.get(index).get("id").toString()), count);
				db.close();
				// The count is stored as its trimmed text, which setShip and the submit handler
				// read through toString.
				shoppingcar.get(index).put("scount", procount.getText().toString().trim());
				sa.notifyDataSetChanged();
				setShip();
				closeKeyBoard();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				dialog.dismiss();
				closeKeyBoard();
			}
		});
		adialog=builder.create();
		adialog.show();
	}
    
    //隐藏键盘
	public void closeKeyBoard()
	{		
		try{
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			// getCurrentFocus() returns null when no view has focus; the NullPointerException that
			// follows is caught, so the call then does nothing.
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);		
		}catch(NullPointerException e)
		{
			
		}
	}
}
