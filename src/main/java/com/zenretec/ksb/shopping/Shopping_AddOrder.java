/*
 * Runs a checkout screen for a single product that arrives as a map in the launching Intent. On
 * start it binds the views, fills in the product, quantity 1 and the stored default address, then
 * loads the shipping options from the server on an AsyncTask. The full option list is kept in
 * shiplist and a filtered copy in tempship, which is what the screen shows and what shipindex
 * points into. Address, shipping and coupon choices come back through onActivityResult, and each
 * change recomputes the total. Submitting validates the form and sends the order on a second
 * AsyncTask, then opens Order_Info with the server's reply.
 */
package com.zenretec.ksb.shopping;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenretec.ksb.Login;
import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;
import com.zenretec.member.Quan;
import com.zenretec.order.Order_Info;
import com.zenretec.tool.LmqTools;
import com.zenretec.tool.PicLoad;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Shopping_AddOrder extends MyActivity{

	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them to tell an
	 * address, shipping or coupon result apart.
	 */
	final public static int ACTIVITY_ADDRESS = 0;
	final public static int ACTIVITY_SHIP = 1;
	final public static int ACTIVITY_Quan=2;
	
	private Context mcontext;
	
	private ImageView item_img;
	private TextView item_name;
	private TextView item_price;
	private Button item_count_jian;
	private Button item_count_add;
	private EditText item_count;
	private TextView address_name;
	private TextView address_addressinfo;
	private TextView shipinfo;
	private Button fapiao;
	private EditText fapiaotaitou;
	private LinearLayout fapiaolinear;
	private EditText liuyan;
	private TextView totalmoney;
	private Button addorder;
	private LinearLayout youhuilinear;
	private LinearLayout youhuiitem;
	private TextView youhuiprice;
	
	
	/**
	 * Product map from the launching Intent; the code reads id, goodstype, name, shopprice and
	 * image from it and stores the current quantity under scount.
	 */
	private HashMap<String, Object> info;
	private HashMap<String, Object> addressinfo;
	private HashMap<String, Object> quaninfo;
	/**
	 * Full shipping list from the server; stays null until the first load succeeds, and the
	 * shipinfo click and resetShip check for that.
	 */
	private ArrayList<HashMap<String, Object>>shiplist;
	/**
	 * The shipping options actually offered, filtered from shiplist by goods type and invoice
	 * choice; ShipList receives this list, so the index it returns refers to it.
	 */
	private ArrayList<HashMap<String, Object>>tempship;
	/**
	 * Index into tempship, not shiplist; every removal or rebuild of tempship must recompute it
	 * through findShipindex.
	 */
	private int shipindex=0;
	/**
	 * Name of the chosen shipping option, kept so the same option can be found again by name after
	 * tempship is filtered or rebuilt.
	 */
	private String shipname="";
	private String quanid="";
	/**
	 * Written on showProDialog's own thread and closed by the AsyncTasks' onPostExecute.
	 */
	private ProgressDialog pdialog;
	private boolean isshowfapiao= false;
	private boolean isshowgp=true;
	/**
	 * Set by the background request methods and shown in a Toast by onPostExecute when the result
	 * is null.
	 */
	private String errormes="";
	
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
       super.onActivityResult(requestCode, resultCode, data);
       // Cancelled or failed child screens leave every selection and the total as they were.
       if(resultCode==RESULT_OK){
    	   switch(requestCode){
    	   case ACTIVITY_ADDRESS:
    		   // The address screen returns its chosen entry as a serializable map under "info",
    		   // with the same keys as the stored default address.
    		   addressinfo=(HashMap<String, Object>)data.getSerializableExtra("info");
    		   address_name.setText(addressinfo.get("name").toString()+"      "+addressinfo.get("mobile").toString());
    		   address_addressinfo.setText(addressinfo.get("sheng").toString()+addressinfo.get("shi").toString()+addressinfo.get("addr").toString()+"("+addressinfo.get("zipcode").toString()+")");
    	   break;
    	   case ACTIVITY_SHIP:
    		   // Falls back to 0 when the extra is missing, which selects the first option in
    		   // tempship.
    		   shipindex=data.getIntExtra("index", 0);
    		   HashMap<String, Object> shipdata=tempship.get(shipindex);
    		   shipname=shipdata.get("name").toString();
    		   // Options whose name contains "光盘" hide the invoice section; any other choice shows
    		   // it again.
    		   if(shipname.contains("光盘"))
    		   {
    			   fapiaolinear.setVisibility(View.GONE);
    		   }
    		   else
    		   {
    			   fapiaolinear.setVisibility(View.VISIBLE);
    		   }
    		   shipinfo.setText(shipdata.get("name").toString()+"   费用:"+shipdata.get("price").toString()
                    +"\n范围:"+shipdata.get("area").toString()+"   货运周期:"+shipdata.get("date").toString());
    		   // Total is unit price times quantity plus shipping, minus the coupon price when
    		   // that price is positive; e.g. 25.5 × 2 + 10 − 5 = 56.
    		   float tot=Float.valueOf(info.get("shopprice").toString())*Integer.valueOf(info.get("scount").toString())+Float.valueOf(shipdata.get("price").toString());
    		   float youhui=0;
    		   if(quaninfo!=null)
    		   {
    			   String quanprice=quaninfo.get("price").toString();
    			   if(Float.valueOf(quanprice)>0)
    			   {
    				   youhui=Float.valueOf(quanprice);
    			   }
    		   }
    		   totalmoney.setText("￥"+LmqTools.tranMoney(""+(tot-youhui)));
		   break;
    	   case ACTIVITY_Quan:
    		   // When the coupon screen returns no map, quaninfo becomes null and nothing else on
    		   // the screen is updated.
    		   quaninfo=(HashMap<String, Object>)data.getSerializableExtra("quaninfo");
    		   if(quaninfo!=null)
    		   {
    			   youhuilinear.setVisibility(View.VISIBLE);
        		   youhuiprice.setText("-￥"+LmqTools.tranMoney(quaninfo.get("price").toString()));
        		   quanid=data.getStringExtra("quanid");
        		   // If shipping has not loaded yet, the coupon is shown but the total is left
        		   // alone, because there is no shipping price to add.
        		   if(tempship==null||tempship.size()==0)
        		   {
        			   break;
        		   }
        		   HashMap<String, Object> shipdata2=tempship.get(shipindex);
        		   float tot2=Float.valueOf(info.get("shopprice").toString())*Integer.valueOf(info.get("scount").toString())+Float.valueOf(shipdata2.get("price").toString());
        		   float youhui2=0;
        		   if(quaninfo!=null)
        		   {
        			   String quanprice=quaninfo.get("price").toString();
        			   if(Float.valueOf(quanprice)>0)
        			   {
        				   youhui2=Float.valueOf(quanprice);
        			   }
        		   }
        		   totalmoney.setText("￥"+LmqTools.tranMoney(""+(tot2-youhui2)));
    		   }
    	   break;
    	   }
       }
    }	
	
	/**
	 * This no-argument onCreate overrides the hook MyActivity defines, not the Bundle version from
	 * Activity.
	 */
	@Override
	public void onCreate() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shopping_addorder);
		mcontext=this;
		// init must run first, because setDefaultData and the later callbacks write into the views
		// it looks up.
		init();
		// The Intent must carry this map; every price, quantity and goods-type calculation below
		// reads from it.
		info=(HashMap<String, Object>)this.getIntent().getSerializableExtra("info");
		int type=Integer.valueOf(info.get("goodstype").toString());
		if(type==1)
		{
			isshowgp=false;
		}
		setDefaultData();
		// Started last, so the quantity is already 1 when the first shipping result computes the
		// total.
		asyncgetSPList();
	}
	
	public void init()
	{
	   Button back=(Button)findViewById(R.id.back);
	   back.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Shopping_AddOrder.this.finish();
		}
	});
	
	  item_img=(ImageView)findViewById(R.id.exam_img);
	  item_name=(TextView)findViewById(R.id.exam_name);
	  item_price=(TextView)findViewById(R.id.exam_shopprice);
	  item_count_jian=(Button)findViewById(R.id.item_jian);
	  item_count_add=(Button)findViewById(R.id.item_jia);
	  item_count=(EditText)findViewById(R.id.item_countedit);
	  address_name=(TextView)findViewById(R.id.address_name);
	  address_addressinfo=(TextView)findViewById(R.id.address_address);
	  fapiaolinear=(LinearLayout)findViewById(R.id.fapiaolinear);
	  shipinfo=(TextView)findViewById(R.id.shipinfo);
	  fapiao=(Button)findViewById(R.id.fapiao);
	  fapiaotaitou=(EditText)findViewById(R.id.fapiao_info);
	  liuyan=(EditText)findViewById(R.id.beizhu_info);
	  totalmoney=(TextView)findViewById(R.id.totalmoney);
	  addorder=(Button)findViewById(R.id.item_submitorder);
	  youhuilinear=(LinearLayout)findViewById(R.id.youhuilinear);
	  youhuiitem=(LinearLayout)findViewById(R.id.youhuiitem);
	  youhuiprice=(TextView)findViewById(R.id.youhuiprice);
	  
	  addorder.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty session token sends the user to Login instead of checking the order;
				// nothing is resumed after logging in.
				if(LmqTools.getSessionToken(mcontext).length()==0)
				{
					Intent it=new Intent(mcontext,Login.class);
					startActivity(it);
				}
				else
				{
					checkOrder();
				}
			}
		});
	  
	  address_name.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent it=new Intent(Shopping_AddOrder.this,AddressList.class);
			it.putExtra("tag", 1);
			// The "tag" extra of 1 is passed to AddressList, and the chosen address comes back
			// under ACTIVITY_ADDRESS.
			startActivityForResult(it, ACTIVITY_ADDRESS);
		}
	});
	
	  address_addressinfo.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent it=new Intent(Shopping_AddOrder.this,AddressList.class);
			it.putExtra("tag", 1);
			startActivityForResult(it, ACTIVITY_ADDRESS);			
		}
	});
	
	  shipinfo.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The shipping picker opens only after a non-empty list has loaded; before that the
			// tap does nothing.
			if(shiplist!=null&&shiplist.size()>0)
			{
				Intent it=new Intent(Shopping_AddOrder.this,ShipList.class);
				it.putExtra("source", tempship);
				startActivityForResult(it, ACTIVITY_SHIP);		
			}
		}
	});
	
	  fapiao.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Each tap flips the invoice flag and swaps the check icon; setBounds is needed
			// because setCompoundDrawables uses the bounds the drawable already has.
			isshowfapiao=!isshowfapiao;
			if(isshowfapiao)
			{
				fapiaotaitou.setVisibility(View.VISIBLE);
				Drawable dr=mcontext.getResources().getDrawable(R.drawable.addorder_select_pressed);
				dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
				fapiao.setCompoundDrawables(dr, null, null, null);
				
				isshowgp=false;
				// Turning the invoice on removes every "光盘" option from tempship; turning it off
				// rebuilds tempship from shiplist through resetShip.
				removeGp();
			}
			else
			{
				resetShip();
				fapiaotaitou.setVisibility(View.GONE);
				Drawable dr=mcontext.getResources().getDrawable(R.drawable.addorder_select_nomal);
				dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
				fapiao.setCompoundDrawables(dr, null, null, null);
			}
		}
	});
	
	 item_count_jian.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int count=Integer.valueOf(info.get("scount").toString());
			count--;
			// The quantity never drops below 1: 1 becomes 0 and is clamped back to 1.
			count=count<=1?1:count;
			info.put("scount", count);
			item_count.setText(info.get("scount").toString());
			// Moves the cursor to the end of the new text so further typing appends.
			item_count.setSelection(item_count.getText().toString().length());
			// Without a loaded shipping list only the quantity is updated and the total stays as
			// it was.
			if(tempship==null||tempship.size()==0)
			{
				return;
			}
 		   HashMap<String, Object> shipdata=tempship.get(shipindex);
 		   float tot=Float.valueOf(info.get("shopprice").toString())*Integer.valueOf(info.get("scount").toString())+Float.valueOf(shipdata.get("price").toString());
 		   float youhui=0;
 		   if(quaninfo!=null)
 		   {
 			   String quanprice=quaninfo.get("price").toString();
 			   if(Float.valueOf(quanprice)>0)
 			   {
 				   youhui=Float.valueOf(quanprice);
 			   }
 		   }
 		   totalmoney.setText("￥"+LmqTools.tranMoney(""+(tot-youhui)));
		}
	});
	
	 item_count_add.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int count=Integer.valueOf(info.get("scount").toString());
			count++;
			info.put("scount", count);
			item_count.setText(info.get("scount").toString());
			item_count.setSelection(item_count.getText().toString().length());
			if(tempship==null||tempship.size()==0)
			{
				return;
			}
		 		   HashMap<String, Object> shipdata=tempship.get(shipindex);
		 		   float tot=Float.valueOf(info.get("shopprice").toString())*Integer.valueOf(info.get("scount").toString())+Float.valueOf(shipdata.get("price").toString());
		 		   float youhui=0;
		 		   if(quaninfo!=null)
		 		   {
		 			   String quanprice=quaninfo.get("price").toString();
		 			   if(Float.valueOf(quanprice)>0)
		 			   {
		 				   youhui=Float.valueOf(quanprice);
		 			   }
		 		   }
		 		   totalmoney.setText("￥"+LmqTools.tranMoney(""+(tot-youhui)));
		}
	});
	 
	 youhuilinear.setVisibility(View.GONE);
	 youhuiitem.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent it=new Intent(Shopping_AddOrder.this,Quan.class);
			// Opens the coupon list in choosing mode; the result comes back under ACTIVITY_Quan.
			it.putExtra("ischoose", 1);//选择模式
			// "full" is the goods amount without shipping or any coupon, e.g. 25.5 × 2 = 51.
			float tot=Float.valueOf(info.get("shopprice").toString())*Integer.valueOf(info.get("scount").toString());
			it.putExtra("full", tot);
			startActivityForResult(it, ACTIVITY_Quan);
		}
	});
	
	}
	
	/**
	 * Checks shipping, then invoice title, then address, and stops at the first one missing with a
	 * Toast. Only when all pass does it build the request strings and call asyncAddOrder.
	 */
	public void checkOrder()
	{
		//id:type:count
		String ids=info.get("id").toString()+":"+info.get("goodstype").toString()+":"+info.get("scount").toString();
		if(tempship==null||tempship.size()==0)
		{
			Toast.makeText(mcontext, "快递方式加载失败！", Toast.LENGTH_SHORT).show();
			return;
		}
		String shipid= tempship.get(shipindex).get("id").toString();
		String fp="";
		if(isshowfapiao)
		{
			fp=fapiaotaitou.getText().toString();
			// An invoice title is required only while the invoice toggle is on; otherwise fp stays
			// empty.
			if(fp.length()==0)
			{
				Toast.makeText(mcontext, "请输入发票抬头！", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		String message=liuyan.getText().toString();
		if(addressinfo==null)
		{
			Toast.makeText(mcontext, "请输入收货地址！", Toast.LENGTH_SHORT).show();
			return;
		}
		// Comma-joined fields with an empty fourth field: name,sheng,shi,,addr,zipcode,mobile.
		String fulladdress=addressinfo.get("name").toString()+","+addressinfo.get("sheng").toString()+","+addressinfo.get("shi").toString()+",,"+addressinfo.get("addr").toString()+","+addressinfo.get("zipcode").toString()+","+addressinfo.get("mobile").toString();
		asyncAddOrder(ids,fulladdress,message,shipid,isshowfapiao,fp);
	}

	public void setDefaultData()
	{
		item_name.setText(info.get("name").toString());
		item_price.setText("￥"+info.get("shopprice").toString());
		// The same URL is the key for the local bitmap lookup and for the download, so a cached
		// image shows at once; otherwise a placeholder is set and PicLoad.setImg is asked to fill
		// the view.
		String imageUrl=LmqTools.BaseUrlMall+"photoPageAction.axd?file="+info.get("image").toString()+"&mobile=1";
		Bitmap pic=PicLoad.getLocalBitMap(imageUrl);
		if(pic!=null)
		{
			BitmapDrawable bd = new BitmapDrawable(pic);
			item_img.setBackgroundDrawable(bd);
		}
		else
		{
			item_img.setBackgroundResource(R.drawable.examimgdefault);
			PicLoad.setImg(mcontext,item_img,imageUrl);
		}
		// Resets the quantity to 1 whatever the Intent held.
		info.put("scount", 1);
		item_count.setText(info.get("scount").toString());
		item_count.setSelection(item_count.getText().toString().length());
		
		fapiaotaitou.setVisibility(View.GONE);
		Drawable dr=mcontext.getResources().getDrawable(R.drawable.addorder_select_nomal);
		dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
		fapiao.setCompoundDrawables(dr, null, null, null);
		
		// May be null, in which case the address text is left as the layout has it and checkOrder
		// later rejects the order.
		addressinfo=LmqTools.getUserDefaultAddress(mcontext);
		if(addressinfo!=null)
		{
		   address_name.setText(addressinfo.get("name").toString()+"      "+addressinfo.get("mobile").toString());
		   address_addressinfo.setText(addressinfo.get("sheng").toString()+addressinfo.get("shi").toString()+addressinfo.get("addr").toString()+"("+addressinfo.get("zipcode").toString()+")");			
		}
		// Shows the bare unit price with no shipping and without tranMoney until the shipping list
		// arrives and recomputes the total.
		totalmoney.setText("￥"+info.get("shopprice").toString());
	}
	
	/**
	 * Drops every "光盘" option from tempship, keeps the previous choice when its name is still
	 * there (otherwise index 0), and refreshes the shipping text and total.
	 */
	public void removeGp()
	{
		if(tempship==null||tempship.size()==0)
		{
			return;
		}
			for(int i=0;i<tempship.size();i++)
			{
				if(tempship.get(i).get("name").toString().contains("光盘"))
				{
					// Decrementing i after removal re-checks the element that shifted into slot i,
					// so adjacent matches are not skipped.
					tempship.remove(i--);
				}
			}
			shipindex=findShipindex();
			HashMap<String, Object> shipdata=tempship.get(shipindex);
			shipinfo.setText(shipdata.get("name").toString()+"   费用:"+shipdata.get("price").toString()
                   +"\n范围:"+shipdata.get("area").toString()+"   货运周期:"+shipdata.get("date").toString());		   
    		   float tot=Float.valueOf(info.get("shopprice").toString())*Integer.valueOf(info.get("scount").toString())+Float.valueOf(shipdata.get("price").toString());
    		   float youhui=0;
    		   if(quaninfo!=null)
    		   {
    			   String quanprice=quaninfo.get("price").toString();
    			   if(Float.valueOf(quanprice)>0)
    			   {
    				   youhui=Float.valueOf(quanprice);
    			   }
    		   }
    		   totalmoney.setText("￥"+LmqTools.tranMoney(""+(tot-youhui)));
	}
	
	/**
	 * Case-insensitive match on shipname; returns 0 when no entry matches, so the first option
	 * becomes the selection.
	 */
	public int findShipindex()
	{
		for(int i=0;i<tempship.size();i++)
		{
			if(tempship.get(i).get("name").toString().equalsIgnoreCase(shipname))
			{
				return i;
			}
		}
		return 0;
	}
	
	/**
	 * Rebuilds tempship from shiplist. For goods type 1 every "光盘" option is left out; otherwise
	 * all are kept and the invoice section is hidden if the kept selection is a "光盘" option. It
	 * then refreshes the shipping text and total.
	 */
	public void resetShip()
	{
		if(shiplist==null)
		{
			return;
		}
		// Does nothing until shiplist has loaded, so the toggle can be used before the network
		// reply without touching tempship.
		boolean hasbook= checkHasBook();
		tempship=new ArrayList<HashMap<String,Object>>();
		if(hasbook)
		{
			for(int i=0;i<shiplist.size();i++)
			{
				if(!shiplist.get(i).get("name").toString().contains("光盘"))
				{
					tempship.add(shiplist.get(i));
				}
			}
			shipindex=findShipindex();
		}
		else
		{
			tempship.addAll(shiplist);
			shipindex=findShipindex();
			if(tempship.get(shipindex).get("name").toString().contains("光盘"))
			{
			 fapiaolinear.setVisibility(View.GONE);
			}
		}
		    HashMap<String, Object> shipdata=tempship.get(shipindex);
			shipinfo.setText(shipdata.get("name").toString()+"   费用:"+shipdata.get("price").toString()
                  +"\n范围:"+shipdata.get("area").toString()+"   货运周期:"+shipdata.get("date").toString());		   
   		    float tot=Float.valueOf(info.get("shopprice").toString())*Integer.valueOf(info.get("scount").toString())+Float.valueOf(shipdata.get("price").toString());
   		    float youhui=0;
   		    if(quaninfo!=null)
   		    {
   			  String quanprice=quaninfo.get("price").toString();
   			  if(Float.valueOf(quanprice)>0)
   			  {
   				 youhui=Float.valueOf(quanprice);
   			  }
   		  }
   		  totalmoney.setText("￥"+LmqTools.tranMoney(""+(tot-youhui)));
	}
	
	public void asyncgetSPList() {
		// onPreExecute shows the progress dialog, doInBackground calls getShips off the UI thread,
		// and onPostExecute closes the dialog and builds tempship from the result on the UI
		// thread.
		AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>> mytask = new AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>>() {
			@Override
			protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
				if (pdialog != null) {
					pdialog.cancel();
					pdialog.dismiss();
					// Cleared so later code sees that no dialog is open.
					pdialog = null;
				}
				if (result != null) {
					shiplist=result;
					boolean hasbook= checkHasBook();
					tempship=new ArrayList<HashMap<String,Object>>();
					// For goods type 1 the first list is filtered by id and drops the entry whose
					// id is 7; shipindex keeps its current value of 0.
					if(hasbook)
					{
						for(int i=0;i<shiplist.size();i++)
						{
							int id=Integer.valueOf(shiplist.get(i).get("id").toString());
							if(id!=7)
							{
								tempship.add(shiplist.get(i));
							}
						}
					}
					else
					{
						// For other goods types the last "光盘" option in the list becomes the
						// default; with none, shipindex stays 0.
						for(int i=0;i<shiplist.size();i++)
						{
							if(shiplist.get(i).get("name").toString().contains("光盘"))
							{
								shipindex=i;
							}
						}
						tempship.addAll(shiplist);
						if(tempship.get(shipindex).get("name").toString().contains("光盘"))
						{
							fapiaolinear.setVisibility(View.GONE);
						}
					}
					HashMap<String, Object> shipdata=tempship.get(shipindex);
					// Records the default's name so later filtering can find the same option
					// again.
					shipname=shipdata.get("name").toString();
					shipinfo.setText(shipdata.get("name").toString()+"   费用:"+shipdata.get("price").toString()
		                    +"\n范围:"+shipdata.get("area").toString()+"   货运周期:"+shipdata.get("date").toString());
		    		   float tot=Float.valueOf(info.get("shopprice").toString())*Integer.valueOf(info.get("scount").toString())+Float.valueOf(shipdata.get("price").toString());
		    		   float youhui=0;
		    		   if(quaninfo!=null)
		    		   {
		    			   String quanprice=quaninfo.get("price").toString();
		    			   if(Float.valueOf(quanprice)>0)
		    			   {
		    				   youhui=Float.valueOf(quanprice);
		    			   }
		    		   }
		    		   totalmoney.setText("￥"+LmqTools.tranMoney(""+(tot-youhui)));
				} else {
					// A null result means getShips set errormes before returning.
					Toast.makeText(mcontext, errormes, Toast.LENGTH_SHORT)
							.show();
				}

			}

			@Override
			protected void onPreExecute() {
				showProDialog("");
			}

			@Override
			protected ArrayList<HashMap<String, Object>> doInBackground(Void... paramss) {
				ArrayList<HashMap<String, Object>> result = getShips();
				return result;
			}

		};
		mytask.execute();
	}
	
	/**
	 * Returns true only for goodstype 1; resetShip and the shipping load use it to decide which
	 * options to drop.
	 */
	public boolean checkHasBook()
	{
		int type=Integer.valueOf(info.get("goodstype").toString());
		if(type==1)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Returns true only when goodstype is 2.
	 */
	public boolean checkOnlyHasWangKe()
	{
		int type=Integer.valueOf(info.get("goodstype").toString());
		if(type==2)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Runs on the background thread. Returns null on a non-200 status, a non-zero error_code, an
	 * empty data array or any exception, and sets errormes in each case so onPostExecute can show
	 * it.
	 */
	public ArrayList<HashMap<String, Object>> getShips()
	{
		ArrayList<HashMap<String, Object>> ships = null;
		String url = LmqTools.BaseServerExamUrl + "ships";
		try {			
			HttpPost httpPost = new HttpPost(url);
			DefaultHttpClient httpclient = LmqTools.getHttpClient();
			HttpResponse response = httpclient.execute(httpPost);
			HttpEntity entity = response.getEntity();
			String str = EntityUtils.toString(entity);
			int status_code = response.getStatusLine().getStatusCode();
			System.out.println(status_code + "  " + str);
			if(status_code !=200)
			{		  
				errormes=status_code+"服务器连接失败！";
				return ships;
			} 
			 else {
				JSONArray jArr=new JSONArray();
				 JSONObject jb=new JSONObject(str);
				 int error=jb.getInt("error_code");
				 // errormes is written from error_message even when error_code is 0.
				 errormes=jb.getString("error_message");
				 if(error!=0)
				 {
					 return ships;
				 }			 
				 JSONArray szlistB=jb.getJSONArray("data");
				 // Compares the array's text with "[]" to spot an empty list before parsing it.
				 if(szlistB.toString().equalsIgnoreCase("[]"))
				 {
					 return ships;
				 }
				 ships=getChildShips(szlistB.toString());
				
			} 
		} catch (Exception e) {
			errormes="快递方式加载失败！";
			System.out.println("getexamlist error happened  ");
			e.printStackTrace();
		}
		return ships;
	}
	/**
	 * Turns a JSON array string into a list of maps with id stored as an Integer and the other
	 * fields as strings. It returns null for an empty array, and on a JSONException it returns the
	 * entries parsed before the failure.
	 */
	public ArrayList<HashMap<String, Object>> getChildShips(String str) {
		JSONObject jObj;
		JSONArray jArr;
		ArrayList<HashMap<String, Object>> childs = new ArrayList<HashMap<String, Object>>();
		try {
			jArr = new JSONArray(str);
			if (jArr.length() > 0) {
				jObj = jArr.getJSONObject(0);
				for (int i = 0; i < jArr.length(); i++) {
					HashMap<String, Object> app = new HashMap<String, Object>();
					jObj = jArr.getJSONObject(i);
					app.put("id", jObj.getInt("id"));
					app.put("name", jObj.getString("name"));				
					app.put("price", jObj.getString("price"));
					app.put("area", jObj.getString("area"));
					app.put("date", jObj.getString("date"));
					app.put("description",jObj.getString("description"));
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
	 * The dialog is shown before the task starts, and showProDialog blocks until it is up. The
	 * background step makes sure a cookie is stored before calling subOrder, and the UI step
	 * either opens Order_Info or shows errormes.
	 */
	public void asyncAddOrder(final String ids,final String address,final String message,final String shipid,final boolean fp,final String fptaitou) {
		AsyncTask<Void, Void, HashMap<String,Object>> addposttask = new AsyncTask<Void, Void,HashMap<String,Object>>() {
			@Override
			protected void onPostExecute(HashMap<String,Object> result) {
				if (pdialog!=null) {
					pdialog.cancel();
					pdialog.dismiss();
				}	
				
				if (result!=null) {
					 HashMap<String, Object> data=new HashMap<String, Object>();
					 data.putAll(result);
					 Toast.makeText(getApplicationContext(), "订单提交成功！", Toast.LENGTH_SHORT).show();
					 // Adds the title the user typed when the server's reply has no fptitle key.
					 if(!result.containsKey("fptitle"))
					 {
						 data.put("fptitle",fptaitou);
					 }
					
					 if(quaninfo!=null)
					 {
						 // Order_Info receives the coupon price under "youhui" because subOrder's
						 // map does not carry it.
						 data.put("youhui", quaninfo.get("price").toString());	 
					 }
					   
					 Intent i2=new Intent(mcontext,Order_Info.class);
					 i2.putExtra("info", data);
					 startActivity(i2);
					 // Finishing here means going back from Order_Info skips this form.
					 Shopping_AddOrder.this.finish();
				 }
				else
				{
					Toast.makeText(getApplicationContext(), errormes, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			protected HashMap<String,Object> doInBackground(Void... params) {
				HashMap<String, Object> result=null;
				// When LmqTools.isCookId is false, a session is fetched and stored as the cookie
				// "ksb=ksbid=<session>" before submitting. If no session comes back, the result
				// stays null and onPostExecute shows whatever errormes already holds.
				if (!LmqTools.isCookId(Shopping_AddOrder.this)) {
					String session=LmqTools.getCookie_Request(Shopping_AddOrder.this);
					if(session!=null&&session.length()>0)
					{
						LmqTools.saveCookiePreference(Shopping_AddOrder.this, "appcookie","ksb=ksbid="+session);
					    result = subOrder(ids,address,message,shipid,fp,fptaitou);
					}	
				} else {
					   result = subOrder(ids,address,message,shipid,fp,fptaitou);
				}
				return result;
			}

		};
		showProDialog("请稍后...");
		addposttask.execute();
	}
	
	/**
	 * Wraps the coupon price in braces, e.g. price "5" gives "{price:5}".
	 */
	public String YouhuihashtoString(HashMap<String, Object> data)
	{
		return "{price:"+data.get("price").toString()+"}";
	}

	/**
	 * Sends the order as query parameters on a GET with the stored cookie. On error_code 0 it
	 * copies the reply's data object into a map, keeping the raw JSON under "orderstr"; on any
	 * other status, error code or exception it sets errormes and returns null.
	 */
	public HashMap<String,Object> subOrder(String ids,String address,String message,String shipid,boolean fp,String fptaitou) {
		HashMap<String, Object> order=new HashMap<String,Object>();
		try {		   
			 // quanid is overwritten from the chosen coupon's own id, or "0" when there is none.
			 quanid=quaninfo==null?"0":quaninfo.get("id").toString();
			 // Only address, message and title are URL-encoded in UTF-8; fp goes in as "true" or
			 // "false".
			 String par="ids="+ids+"&address="+URLEncoder.encode(address,"utf-8")+"&message="+URLEncoder.encode(message,"utf-8")+"&shipid="+shipid+"&fp="+fp+"&title="+URLEncoder.encode(fptaitou,"utf-8")+"&quanid="+quanid;
			String url = LmqTools.BaseServerExamUrl + "addorder?"+par;
			HttpGet post=new HttpGet(url);
			DefaultHttpClient cilent = LmqTools.getHttpClient();
			post.addHeader("Cookie", LmqTools.getCookiePreference(this));
			HttpResponse responst=cilent.execute(post);
			HttpEntity entity=responst.getEntity();
			String str=EntityUtils.toString(entity);
			
			int status=responst.getStatusLine().getStatusCode();
			System.out.println(status+"   "+str);
			if(status !=200)
			{		  
				errormes=status+"服务器连接失败！";
				order=null;
			} 
			 else if(status==200)
			{
				 JSONObject  jb=new JSONObject(str);
				 int error=jb.getInt("error_code");
				 errormes=jb.getString("error_message");
				 if(error==0)
				 {
				   JSONObject jArray = jb.getJSONObject("data");
				   
				   order.put("orderstr", jArray.toString());
				   order.put("id", jArray.getInt("id"));
				   order.put("orderid", jArray.getString("orderid"));
				   order.put("orderprice", jArray.getString("orderprice"));
				   order.put("shipprice", jArray.getString("shipprice"));
				   order.put("orderdate", jArray.getString("orderdate"));
				   order.put("username", jArray.getString("username"));
				   order.put("shipdate", jArray.getString("shipdate"));
				   order.put("shipname", jArray.getString("shipname"));
				   order.put("status", jArray.getString("status"));
				   order.put("items", jArray.getString("items"));
				   order.put("message", jArray.getString("message"));
				   order.put("fp", jArray.getInt("fp"));
				   order.put("fptitle", jArray.getString("fptitle"));
				   order.put("address", jArray.getString("address"));
				 }
				 else {
					 order=null;
				}
			 }			
			else {
				order=null;
			}

		} catch (Exception e) {
			errormes="提交异常";
			e.printStackTrace();
			order=null;
		}
		return order;
	}
	
	@Override
	public void showProDialog(final String mes) {
		// 在新线程中创建进度对话框
		final CountDownLatch shown = new CountDownLatch(1);
		// The dialog is built on a separate thread that runs its own Looper. The latch makes this
		// method wait until show() has been called.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				// 需要先调用Looper.prepare()
				Looper.prepare();
				// pdialog is assigned on that new thread. The caller waits until it has been
				// shown, so the async tasks' onPostExecute always finds it assigned.
				pdialog = new ProgressDialog(mcontext);
				pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pdialog.setTitle("");
				pdialog.setMessage(mes);
				pdialog.setIndeterminate(false);
				pdialog.setCancelable(true);
				// The dismiss listener comes from LmqTools and is the only hook attached to this
				// dialog's dismissal.
				pdialog.setOnDismissListener(LmqTools.QUIT_LOOPER_ON_DISMISS);
				pdialog.show();
				shown.countDown();
				// Keeps this thread alive to process the dialog's messages until its Looper is
				// quit.
				Looper.loop();
			}
		});
		t.start();
		try {
			shown.await();
		} catch (InterruptedException e) {
			// If the wait is interrupted, the interrupt flag is restored and the method may return
			// before the dialog exists.
			Thread.currentThread().interrupt();
		}
	}	
	
	/**
	 * Posts the stored user name and the MD5 of the stored password as a UTF-8 form. On error_code
	 * 0 it passes the same HttpClient to LmqTools.getAndCookie and returns true; on any other
	 * outcome it sets errormes and returns false.
	 */
	public boolean LoginCookie() {
		boolean res = false;
		String url = LmqTools.BaseServerExamUrl + "login?";
		String pwd = LmqTools.getLoginUserPwd(mcontext,
				LmqTools.getLoginUserName(mcontext));
		String md5pd = LmqTools.getMD5Str(pwd);
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("username", LmqTools
					.getLoginUserName(mcontext)));
			params.add(new BasicNameValuePair("password", md5pd));
			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			DefaultHttpClient httpclient = LmqTools.getHttpClient();
			HttpResponse response = httpclient.execute(httpPost);
			HttpEntity entity = response.getEntity();
			String str = EntityUtils.toString(entity);
			int status_code = response.getStatusLine().getStatusCode();
			System.out.println(status_code + "  " + str);
			if (status_code != 200) {
				errormes = status_code + "服务器连接失败！";
				res = false;
			} else {
				JSONObject jb = new JSONObject(str);
				int error = jb.getInt("error_code");
				errormes = jb.getString("error_message");
				if (error != 0) {
					res = false;
				}
				else
				{
					//获取cookie
					LmqTools.getAndCookie( httpclient, mcontext);
					res =true;
				}				
			}
		} catch (Exception e) {
			System.out.println("login error happened  ");
			errormes = "登录服务器出现异常！";
			e.printStackTrace();
			res = false;
		}
		return res;
	}
	
	/**
	 * Requests a cookie for the current session token. It returns the "data" string when "ret" is
	 * 0, and null otherwise with errormes set.
	 */
	public String getCookie() {
		String cookie = null;
		String url = LmqTools.BAseServerCookieUrl + "?session="
				+ LmqTools.getSessionToken(this);
		try {
			HttpGet httpGet = new HttpGet(url);
			DefaultHttpClient httpclient = LmqTools.getHttpClient();
			HttpResponse response = httpclient.execute(httpGet);
			HttpEntity entity = response.getEntity();
			String str = EntityUtils.toString(entity);
			int status_code = response.getStatusLine().getStatusCode();
			System.out.println(status_code);
			if (status_code != 200) {
				errormes = status_code + "服务器连接失败！";
			} else {
				JSONObject jb = new JSONObject(str);
				int error = jb.getInt("ret");
				errormes = jb.getString("msg");
				if (error == 0) {
					cookie = jb.getString("data");
				}
			}
		} catch (Exception e) {
			System.out.println("login error happened  ");
			errormes = "登录服务器出现异常！";
			e.printStackTrace();
		}
		return cookie;
	}
}
