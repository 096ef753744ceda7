/*
 * Shows one shop item's details and lets the user favourite it, add it to the server cart, buy it
 * or open its comments, while a cart badge shows the total quantity. onCreate wires the views in
 * init, then starts two background loads. One fetches the item detail (asyncgetSPList → getList →
 * tranShopList → setData, which then starts the two-comment preview). The other fetches the user's
 * favourites (asyncgetListS) to set the favourite button. Each AsyncTask does its HTTP work in
 * doInBackground and touches views only in onPostExecute; they share detailinfo, hasshoucang,
 * errormes and the single pdialog spinner.
 */
package com.zenretec.ksb.shopping;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.zenretec.adapter.Shopping_CommentListAdapter;
import com.zenretec.ksb.Login;
import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;
import com.zenretec.member.ShoppingCar;
import com.zenretec.tool.DataBase;
import com.zenretec.tool.LmqTools;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Shopping_List_ItemInfoForId11111 extends
		MyActivity{

	/**
	 * Context for toasts, intents, dialogs, Glide and LmqTools calls; onCreate assigns it before
	 * init runs, and every listener and task reads it.
	 */
	private Context mcontext;
	/**
	 * The one progress dialog shared by all tasks: showProDialog replaces it, and every task's
	 * onPostExecute cancels, dismisses and nulls it, so the first task to finish closes the
	 * spinner even if another task opened it.
	 */
	private ProgressDialog pdialog;
	/**
	 * Holds the message last written by any request helper, either the server's error_message or a
	 * local fallback text. Failure toasts show whatever was written most recently, even if another
	 * request running at the same time wrote it.
	 */
	private String errormes = "";
	/**
	 * Parsed item detail from tranShopList; stays null until asyncgetSPList succeeds, and setData,
	 * the buy tap and the name tap all check for that.
	 */
	private HashMap<String, Object> detailinfo;
	
	private TextView exam_name;
	private TextView badeagetext;//购物车上商品的数量
	private TextView exam_price;//示例的价格 
	private TextView exam_discont;//示例的折扣
	private TextView exam_yprice;//示例的源价格
	private TextView versioninfo_1;
	private TextView versioninfo_2;
	private TextView versioninfo_3;
	private TextView versioninfo_4;
	private TextView versioninfo_5;
	private ImageView exam_img;//示例的图片
	private Button item_shoucang;//收藏
	private Button item_buy;//购买
	private Button item_addcar;//加入购物车
	private RelativeLayout item_car;//购物车
	private TextView pinglun;
	private ListView lv;
	/**
	 * Current favourite state, set from the favourites list and after each successful toggle;
	 * asyncAddShouCang gets it as isadd, where true means the tap removes the favourite.
	 */
	private boolean hasshoucang = false; //是否已经收藏
	/**
	 * Read from the launching intent and concatenated unencoded into every request URL; also
	 * compared with favourite ids and parsed with Integer.valueOf for the local database.
	 */
	private String id="0";
	/**
	 * Read from the launching intent; sent as the goodstype query value, copied into detailinfo
	 * and passed on to search and comments.
	 */
	private String goodtype="0";
	/**
	 * Comment rows for the list adapter, replaced only when a non-empty comment list arrives.
	 */
	private ArrayList<HashMap<String, Object>> pinglunsource;
	/**
	 * error_code of the last comment request, written by getPingList.
	 */
	private int errorcode=0;	
	/**
	 * Refreshes the cart badge each time the screen comes back, for example after the cart screen.
	 * It does so only with a non-empty session token, so a logged-out user's badge keeps its state
	 * (hidden by init).
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(LmqTools.getSessionToken(mcontext).length()>0)
		{
			asyncGetShoppingCar();
		}
	}

	@Override
	public void onCreate() {
		// Has to come before setContentView, since window features must be requested before
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shopping_list_item_info);
		mcontext = this;		
		id = getIntent().getStringExtra("id");
		goodtype = getIntent().getStringExtra("goodtype");
		
		// init must run first so every view field exists before an async callback writes to it;
		// the detail load and the favourites load then proceed independently.
		init();
		asyncgetSPList();
		asyncgetListS();
	}
	/**
	 * 组件的事件函数
	 */
	public void init()
	{
		// 返回点击事件
		Button back = (Button) findViewById(R.id.back);
		// Back simply finishes this activity.
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Shopping_List_ItemInfoForId11111.this.finish();
			}
		});
		
		//搜索
		TextView shopping_search = (TextView)findViewById(R.id.shopping_search);
		shopping_search.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {					
				// Opens search preset to this item's goodtype, with examid "0", method "books" and
				// an empty keyword.
				Intent it = new Intent(Shopping_List_ItemInfoForId11111.this.mcontext,Shopping_Search.class);
				it.putExtra("typeid", goodtype);
				it.putExtra("examid", "0");
				it.putExtra("method", "books");
				it.putExtra("keyword", "");
				startActivity(it);
			}
		});
		
		//初始化组件
		badeagetext = (TextView)findViewById(R.id.badeagetext);
		// The badge starts hidden; asyncGetShoppingCar shows it only when the server cart has
		// items.
		badeagetext.setVisibility(View.GONE);
		
		exam_name = (TextView)findViewById(R.id.exam_name);
		pinglun = (TextView)findViewById(R.id.pinglun);
		exam_price = (TextView)findViewById(R.id.exam_shopprice);
		exam_discont = (TextView)findViewById(R.id.exam_discont);
		// exam_yprice is bound to R.id.exam_price and shows the list price struck through, while
		// exam_price is bound to R.id.exam_shopprice and shows the shop price.
		exam_yprice = (TextView)findViewById(R.id.exam_price);
		
		versioninfo_1 = (TextView)findViewById(R.id.versioninfo_1);
		versioninfo_2 = (TextView)findViewById(R.id.versioninfo_2);
		versioninfo_3 = (TextView)findViewById(R.id.versioninfo_3);
		versioninfo_4 = (TextView)findViewById(R.id.versioninfo_4);
		versioninfo_5 = (TextView)findViewById(R.id.versioninfo_5);
		
		exam_img = (ImageView)findViewById(R.id.exam_img);
		
		item_shoucang = (Button)findViewById(R.id.shopping_item_shoucang);
		item_buy = (Button)findViewById(R.id.shopping_item_buy);
		item_addcar = (Button)findViewById(R.id.shopping_item_addcar);
		item_car = (RelativeLayout)findViewById(R.id.shopping_item_shoppingcar);
		
		
		lv = (ListView)findViewById(R.id.lv);	
		
		// Logged-out users get a toast and the login screen. Otherwise hasshoucang decides whether
		// a success is reported as adding or removing.
		item_shoucang.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {		
				//判断是否已经登录
				if(LmqTools.getSessionToken(mcontext).length()==0)
				{
					Toast.makeText(mcontext, "请先登录！", Toast.LENGTH_SHORT).show();
					Intent it31 = new Intent(mcontext,
							Login.class);
					startActivity(it31);
				}
				else
				{
					asyncAddShouCang(id,goodtype,hasshoucang);
				}
			}
		});
		
		item_buy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//判断是否已经登录
				if(LmqTools.getSessionToken(mcontext).length()==0)
				{
					Intent it = new Intent(mcontext,
							Login.class);
					startActivity(it);
				}
				else
				{
					Intent it = new Intent(Shopping_List_ItemInfoForId11111.this,Shopping_AddOrder.class);
					// detailinfo stays null until the detail request succeeds; before that, the
					// tap does nothing, as the order screen needs its "info".
					if(detailinfo==null) return;
					it.putExtra("info", detailinfo);
					startActivity(it);
				}
			}
		});
		
		item_addcar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//判断是否已经登录
				if(LmqTools.getSessionToken(mcontext).length()==0)
				{
					Intent it = new Intent(mcontext,
							Login.class);
					startActivity(it);
				}
				else
				{
					// This add goes to the server cart through asyncAddShoppingCar, not to the
					// local database used by addShoppingCar.
					asyncAddShoppingCar();
				}
			}
		});
		
		item_car.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//判断是否已经登录
				if(LmqTools.getSessionToken(mcontext).length()==0)
				{
					Intent it = new Intent(mcontext,
							Login.class);
					startActivity(it);
				}
				else
				{
					Intent it = new Intent(mcontext,ShoppingCar.class);
					startActivity(it);
				}						
			}
		});
		
		// Opens the full comment list for this item; the short preview below shows at most two
		// comments.
		pinglun.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {					
				Intent it = new Intent(mcontext,Shopping_Comment.class);
				it.putExtra("id", id);
				it.putExtra("goodstype", goodtype);
				startActivity(it);
			}
		});
		
		exam_name.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {					
				// Does nothing until a detail load has set detailinfo.
				if(detailinfo==null) return;
				// When tranShopList returns a map, "description" is always present, because it is
				// the last key put.
				String content = detailinfo.get("description").toString();
				Intent it = new Intent(mcontext,Shopping_List_ItemInfo_Content.class);
				it.putExtra("content", content);
				startActivity(it);
			}
		});
	}
	
	/**
	 * Fills the detail views from detailinfo, then starts the comment preview, so comments load
	 * only after a successful detail load; with detailinfo null it does nothing.
	 */
	public void setData()
	{
		if(detailinfo!=null)
		{
			pinglun.setText("更多");
			exam_name.setText(detailinfo.get("name").toString());
			exam_discont.setText(detailinfo.get("discount").toString()+"折");
			exam_yprice.setText("￥"+detailinfo.get("price").toString());
			// ORs in the strike-through flag, keeping the paint's other flags, so the list price
			// appears crossed out beside the shop price.
			exam_yprice.getPaint().setFlags(exam_yprice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			exam_price.setText("￥"+detailinfo.get("shopprice").toString());
			String versioninfo1 = "";
			String versioninfo2 = "";
			String versioninfo3 = "";
			String versioninfo4 = "";
			String versioninfo5 = "";
			
			// These keys come from the "attr" array that tranShopList flattens into detailinfo; a
			// missing key leaves its line as an empty string.
			if(detailinfo.containsKey("作者"))
				versioninfo1 = "作    者:"+detailinfo.get("作者").toString();
			if(detailinfo.containsKey("出版时间"))
				versioninfo2 = "出版时间:"+detailinfo.get("出版时间").toString();
			if(detailinfo.containsKey("出版社"))
				versioninfo3 = "出版社:"+detailinfo.get("出版社").toString();
			if(detailinfo.containsKey("ISBN"))
				versioninfo4 = "ISBN:"+detailinfo.get("ISBN").toString();
			if(detailinfo.containsKey("库存状态"))
				versioninfo5 = "库存状态:"+detailinfo.get("库存状态").toString();
			
			versioninfo_1.setText(versioninfo1);
			versioninfo_2.setText(versioninfo2);
			versioninfo_3.setText(versioninfo3);
			versioninfo_4.setText(versioninfo4);
			versioninfo_5.setText(versioninfo5);	
			// Only versioninfo_3 stays visible; the other four lines are filled but hidden.
			versioninfo_1.setVisibility(View.GONE);
			versioninfo_2.setVisibility(View.GONE);
			versioninfo_4.setVisibility(View.GONE);
			versioninfo_5.setVisibility(View.GONE);
			
			
			// The image field is a file name passed to the mall photo handler with mobile=1; Glide
			// loads it asynchronously, centre-crops it and cross-fades it into exam_img.
			String imageUrl = LmqTools.BaseUrlMall + "photoPageAction.axd?file="
					+ detailinfo.get("image").toString() + "&mobile=1";	
			Glide.with(mcontext).load(imageUrl).centerCrop().crossFade()
			.into(exam_img);
			
			asyncgetPingLunList();
		}
	}
	

	/**
	 * Shows the spinner with an empty message and fetches the detail off the UI thread. It then
	 * either stores and renders the result or toasts errormes; the taps that need detailinfo do
	 * nothing until this succeeds.
	 */
	public void asyncgetSPList() {
		AsyncTask<Void, Void, HashMap<String, Object>> mytask = new AsyncTask<Void, Void, HashMap<String, Object>>() {

			protected void onPostExecute(HashMap<String, Object> result) {
				if (pdialog != null) {
					pdialog.cancel();
					pdialog.dismiss();
					pdialog = null;
				}

				if (result != null) {
					detailinfo = result;
					setData();
				} else {
					Toast.makeText(mcontext, errormes, Toast.LENGTH_SHORT)
							.show();
				}
			}

			@Override
			protected void onPreExecute() {
				showProDialog("");
			}

			@Override
			protected HashMap<String, Object> doInBackground(Void... params) {
				return getList();
			}
		};
		mytask.execute();
	}
	
	/**
	 * Runs on the background thread and posts goodsdetail with id and goodstype in the query. Only
	 * a 200 response whose JSON has error_code 0 yields a map, built from the "data" string. Every
	 * other path returns null with errormes set: the server's message on an error code, a
	 * request-failed text on non-200, and a processing-error text on any exception, such as a
	 * non-JSON body.
	 */
	public HashMap<String, Object> getList() {			
		HashMap<String, Object> map  = null;
		String url = LmqTools.BaseServerExamUrl + "goodsdetail?id="+id+"&goodstype="+goodtype;	
		try {				
			HttpPost post = new HttpPost(url);
			DefaultHttpClient cilent = LmqTools.getHttpClient();			
			HttpResponse responst = cilent.execute(post);
			HttpEntity entity = responst.getEntity();
			String str = EntityUtils.toString(entity);
			int status = responst.getStatusLine().getStatusCode();
			System.out.println(status+"   "+str);
			if(status==200)
			{
				JSONObject jb = new JSONObject(str);
				JSONArray jArray = new JSONArray();
				// error_message is copied to errormes before error_code is checked, so it is set
				// on success too; if either key is missing, the code jumps to the catch.
				int error = jb.getInt("error_code");
				errormes = jb.getString("error_message");
				if(error==0){
					map = tranShopList(jb.getString("data"));
				}
				else
				{
					map = null;
				}
			}
			else
			{
				errormes = "服务器请求失败";
				map=null;
			}		
				
		} catch (Exception e) {
			e.printStackTrace();
			errormes = "数据处理异常";
			 map  = null;
		}
		
		return map;

	}

	/**
	 * Parses the detail object into a map with fixed keys and adds this screen's goodtype, then
	 * adds one entry per attr element keyed by its name. A missing fixed key or a malformed attr
	 * throws JSONException, which makes the whole result null.
	 */
	public HashMap<String, Object> tranShopList(String str) {
		HashMap<String, Object> map  = null;
		try	{	
			map = new HashMap<String, Object>();					
			JSONObject jObj = new JSONObject(str);
			map.put("id", jObj.getInt("id"));
			map.put("name", jObj.getString("name"));
			map.put("goodstype", goodtype);
			map.put("price", jObj.getString("price"));
			map.put("shopprice", jObj.getString("shopprice"));
			map.put("discount", jObj.getString("discount"));
			// The fav Boolean is kept in detailinfo; the button state on this screen comes from
			// asyncgetListS and toggles instead.
			map.put("fav", jObj.getBoolean("fav"));
			map.put("image", jObj.getString("image"));
			map.put("comment", jObj.getString("comment"));
			String attrstr = "";
			if(jObj.has("attr"))
			{
				attrstr = jObj.getString("attr");
			}
			// attr may be absent, empty, or the literal "null" that org.json returns for a JSON
			// null; each of these skips the attribute loop.
			if(attrstr!=null&&!attrstr.equalsIgnoreCase("null")&&attrstr.length()>0)
			{
				JSONArray jArr2 = new JSONArray(attrstr);
				for(int j=0;j<jArr2.length();j++)
				{
					JSONObject jObj2 = jArr2.getJSONObject(j);
					// For example, [{"name":"ISBN","value":"x"}] yields the key ISBN with the
					// value "x". Attributes are put after the fixed keys, so an attribute with the
					// same name replaces that key, except description, which is put last.
					map.put(jObj2.getString("name"), jObj2.getString("value"));
				}		
			}
				
			map.put("description", jObj.getString("description"));	
		}	
		 catch (JSONException e) {
			e.printStackTrace();
			 map  = null;
		}
		return map;
    }
	
	/**
	 * Local-database path: queries rows for this id and only toasts if any exist; otherwise it
	 * inserts the item's fields from detailinfo and builds a continue-or-pay dialog. It requires
	 * detailinfo to be set and id and goodtype to be numeric, or Integer.valueOf throws.
	 */
	public void addShoppingCar()
	{
		DataBase db = new DataBase(getApplicationContext());
		db.open();
		
		ArrayList<HashMap<String, Object>> datas = db.queryOnedataS(Integer.valueOf(id));
		if(datas!=null&&datas.size()>0)
		{
			db.close();
			Toast.makeText(mcontext, "该商品已经在购物车中！", Toast.LENGTH_SHORT).show();
		}else
		{
		
			db.insertS(Integer.valueOf(detailinfo.get("id").toString()),detailinfo.get("name").toString(),
				detailinfo.get("price").toString(),detailinfo.get("shopprice").toString(),
				detailinfo.get("image").toString(),detailinfo.get("description").toString(),Integer.valueOf(goodtype));
			db.close();
		
			new AlertDialog.Builder(mcontext)
			.setPositiveButton("继续购物", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					dialog.dismiss();

				}
			})
			.setNegativeButton("去付款", new DialogInterface.OnClickListener() {
				// The pay choice checks login again; when logged in, it opens the order screen and
				// finishes this one.
				public void onClick(DialogInterface dialog, int which) {
					//判断是否已经登录
					if(LmqTools.getSessionToken(mcontext).length()==0)
					{
						Intent it = new Intent(mcontext,
								Login.class);
						startActivity(it);
					}
					else
					{
						Intent it = new Intent(mcontext,
								AddOrder.class);
						startActivity(it);
						finish();
					}
				}
			}).create();
		}
	}
	/**
	 * 添加商品到购物车中
	 */
	public void asyncAddShoppingCar() {
		// On success it toasts and refreshes the badge from the server cart. A null result, given
		// when no session cookie could be obtained, falls to the failure toast just like false,
		// showing whatever errormes last held.
		AsyncTask<Void, Void, Boolean> mytask = new AsyncTask<Void, Void, Boolean>() {

			protected void onPostExecute(Boolean result) {
				if (pdialog != null) {
					pdialog.cancel();
					pdialog.dismiss();
					pdialog = null;
				}

				if (result != null && result) {
					Toast.makeText(mcontext, "成功加入购物车！", Toast.LENGTH_SHORT)
							.show();
					asyncGetShoppingCar();
				} else {
					Toast.makeText(mcontext, errormes, Toast.LENGTH_SHORT)
							.show();
				}
			}

			@Override
			protected void onPreExecute() {
				showProDialog("请稍后...");
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				try {						
					// When isCookId reports no stored cookie, a session is requested and saved as
					// "ksb=ksbid=<session>" under appcookie before addCar, which sends that stored
					// cookie. An empty session returns null without sending; the cart, favourite
					// and favourites-list tasks use the same guard.
					if (!LmqTools.isCookId(mcontext)) {
						String session = LmqTools
								.getCookie_Request(mcontext);
						if (session != null && session.length() > 0) {
							LmqTools.saveCookiePreference(
									mcontext, "appcookie",
									"ksb=ksbid=" + session);							
							return addCar();
						} else {
							return null;
						}
					} else {						
						return addCar();
					}
				} catch (Exception e) {
					// Only exceptions from the cookie step land here, since addCar catches its
					// own; the task then returns false.
					errormes = "添加失败请稍后再试";
					e.printStackTrace();
				}

				return false;
			}
		};
		mytask.execute();
	}
	/**
	 * Builds the dialog through runOnUiThread, so it can be called from any thread. Each call
	 * replaces pdialog with a new dialog the user can cancel; the cancel listener does nothing.
	 */
	@Override
	public void showProDialog(final String mes) {
		runOnUiThread(new Runnable() {
			public void run() {
				pdialog = new ProgressDialog(mcontext);
				pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pdialog.setTitle("");
				pdialog.setMessage(mes);
				pdialog.setIndeterminate(false);
				pdialog.setCancelable(true);
				pdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
					}
				});
				pdialog.show();
			}
		});
	}
	/**
	 * Posts addtoshopcar for one unit of this item with the saved cookie. It returns true only for
	 * status 200 with error_code 0; otherwise it returns false, with errormes set as in getList.
	 */
	public boolean addCar() {
		boolean z = false;
		//添加成功返回true  失败返回false
		String url = LmqTools.BaseServerExamUrl + "addtoshopcar?id="+id+"&goodstype="+goodtype+"&&quantity=1";
		try {					
			HttpPost post = new HttpPost(url);
			DefaultHttpClient cilent = LmqTools.getHttpClient();
			post.addHeader("Cookie",LmqTools.getCookiePreference(mcontext));
			HttpResponse responst = cilent.execute(post);
			HttpEntity entity = responst.getEntity();
			String str = EntityUtils.toString(entity);
			int status = responst.getStatusLine().getStatusCode();
			System.out.println(status+"   "+str);
			if(status==200)
			{
				JSONObject jb = new JSONObject(str);
				JSONArray jArray = new JSONArray();
				int error = jb.getInt("error_code");
				errormes = jb.getString("error_message");						
				if(error==0){					
					
					z = true;
				}
				else
				{
					
					z=false;
				}
			}
			else
			{
				errormes = "服务器请求失败";
				z=false;
			}		
		} catch (Exception e) {
			e.printStackTrace();
			
			errormes = "数据处理异常";
			z = false;
		}
		return z;
	}
	/**
	 * 查询购物车中商品
	 */
	public void asyncGetShoppingCar() {
		// Refreshes the cart badge without opening a spinner, though its onPostExecute still
		// closes any spinner left open by another task.
		AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>> mytask = new AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>>() {

			protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
				if (pdialog != null) {
					pdialog.cancel();
					pdialog.dismiss();
					pdialog = null;
				}

				if (result != null&&result.size()>0) {
					int count = 0;
					for(int i = 0;i<result.size();i++)
					{
						// Sums quantity over all rows, so rows with quantities 2 and 3 show "5"; a
						// null or empty list hides the badge.
						count+=Integer.valueOf(result.get(i).get("quantity").toString());
					}		
					badeagetext.setText(""+count);
					badeagetext.setVisibility(View.VISIBLE);
					
				} else {
					badeagetext.setVisibility(View.GONE);
				}
			}

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected ArrayList<HashMap<String, Object>> doInBackground(Void... params) {
				if (!LmqTools.isCookId(mcontext)) {
					String session = LmqTools
							.getCookie_Request(mcontext);
					if (session != null && session.length() > 0) {
						LmqTools.saveCookiePreference(
								mcontext, "appcookie",
								"ksb=ksbid=" + session);						
						return getShoppingCarList();
					} else {
						return null;
					}
				} else {						
					return getShoppingCarList();
				}
			}
		};
		mytask.execute();
	}
	
	/**
	 * Posts myshopcar with the cookie and returns null on an error code, a non-200 status, an
	 * exception, data equal to "[]", or an empty items array. Otherwise data is an object whose
	 * items array becomes rows, with quantity as an int and isselected set to 1.
	 */
	public ArrayList<HashMap<String, Object>> getShoppingCarList() {
		ArrayList<HashMap<String, Object>> shoplist = new ArrayList<HashMap<String, Object>>();

		String url = LmqTools.BaseServerExamUrl + "myshopcar";		
		try {				
			HttpPost post = new HttpPost(url);	
			post.addHeader("Cookie",LmqTools.getCookiePreference(mcontext));
			DefaultHttpClient cilent = LmqTools.getHttpClient();			
			HttpResponse responst = cilent.execute(post);
			HttpEntity entity = responst.getEntity();
			String str = EntityUtils.toString(entity);
			int status = responst.getStatusLine().getStatusCode();
			System.out.println(status+"   "+str);
			if(status==200)
			{
				JSONObject jb = new JSONObject(str);
				JSONArray jArray = new JSONArray();
				int error = jb.getInt("error_code");
				errormes = jb.getString("error_message");						
				if(error==0){
					String datas = jb.getString("data");
					// An empty cart arrives as data "[]", so the text is checked before data is
					// read as an object, which would throw on an array.
					if(datas.equalsIgnoreCase("[]"))
					{
						errormes = "没有相关数据";
						shoplist = null;
					}
					else
					{
						jb = jb.getJSONObject("data");		
												
						String items = jb.getString("items");	
						if(items==null||items.length()==0||items.equalsIgnoreCase("[]"))
						{
							errormes = "没有相关数据";
							shoplist = null;
						}
						else
						{
							jArray = jb.getJSONArray("items");					
							if(jArray.length()>0)
							{
								for(int i =0;i<jArray.length();i++)
								{
									HashMap<String,Object> app = new HashMap<String, Object>();
									jb = jArray.getJSONObject(i);
									app.put("id", jb.getString("id"));
									app.put("name", jb.getString("name"));
									app.put("price", jb.getString("price"));
									app.put("quantity", jb.getInt("quantity"));
									app.put("goodstype", jb.getString("goodstype"));
									app.put("image", jb.getString("image"));
									app.put("key", jb.getString("key"));
									app.put("isselected", 1);
									shoplist.add(app);
								}
							}
						}
					}
				}
				else
				{
					shoplist = null;					
				}
			}
			else
			{
				errormes = "服务器请求失败";				
				shoplist = null;
			}
		
				
		} catch (Exception e) {
			e.printStackTrace();
			errormes = "数据处理异常";
		
			shoplist  = null;
		}
		return shoplist;
	}
	
	/**
	 * 收藏与取消收藏
	 */
	public void asyncAddShouCang(final String id,final String goodstype,final boolean isadd) {
		// isadd is the state before the tap. When it is false, a success is reported as a new
		// favourite and the button gets the filled icon; when it is true, a success is reported as
		// a removal and the plain icon comes back. The same request is sent in both cases, and
		// hasshoucang changes only on success.
		AsyncTask<Void, Void, Boolean> mytask = new AsyncTask<Void, Void, Boolean>() {

			protected void onPostExecute(Boolean result) {
				if (pdialog != null) {
					pdialog.cancel();
					pdialog.dismiss();
					pdialog = null;
				}

				if (result != null && result) {			
					if(!isadd)
					{
						Toast.makeText(mcontext, "收藏成功！", Toast.LENGTH_SHORT)
						.show();
						// The bounds are set explicitly because setCompoundDrawables, unlike the
						// WithIntrinsicBounds variant, uses the drawable's own bounds; the icon
						// goes in the top slot.
						Drawable rightDrawable = getResources().getDrawable(R.drawable.shopping_item_hasshoucang);
						rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(),
								rightDrawable.getMinimumHeight());
						item_shoucang.setCompoundDrawables(null, rightDrawable, null, null);
						item_shoucang.setText("已收藏");
						hasshoucang = true;
					}
					else
					{
						Toast.makeText(mcontext, "取消收藏成功！", Toast.LENGTH_SHORT)
						.show();
						Drawable rightDrawable = getResources().getDrawable(R.drawable.shopping_item_notshoucang);
						rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(),
								rightDrawable.getMinimumHeight());
						item_shoucang.setCompoundDrawables(null, rightDrawable, null, null);
						item_shoucang.setText("收藏");
						hasshoucang = false;
					}
				} else {
					if(!isadd)
					{
						Toast.makeText(mcontext, "收藏失败！", Toast.LENGTH_SHORT)
						.show();
					}else
					{
						Toast.makeText(mcontext, "取消收藏失败！", Toast.LENGTH_SHORT)
						.show();
					}
				}
			}

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				if (!LmqTools.isCookId(mcontext)) {
					String session = LmqTools
							.getCookie_Request(mcontext);
					if (session != null && session.length() > 0) {
						LmqTools.saveCookiePreference(
								mcontext, "appcookie",
								"ksb=ksbid=" + session);						
						return addShouCang(id,goodstype);
					} else {
						return null;
					}
				} else {						
					return addShouCang(id,goodstype);
				}
			}
		};
		mytask.execute();
	}
	
	/**
	 * Posts Addfav with the given id and goodstype and the saved cookie; it returns true only for
	 * a 200 response with error_code 0, and sets errormes on every path.
	 */
	public boolean addShouCang(String id,String goodstype) {
		ArrayList<HashMap<String, Object>> shoplist = new ArrayList<HashMap<String, Object>>();

		String url = LmqTools.BaseServerExamUrl + "Addfav?id="+id+"&goodstype="+goodstype;		
		boolean z = false;
		try {				
			HttpPost post = new HttpPost(url);	
			post.addHeader("Cookie",LmqTools.getCookiePreference(mcontext));
			DefaultHttpClient cilent = LmqTools.getHttpClient();			
			HttpResponse responst = cilent.execute(post);
			HttpEntity entity = responst.getEntity();
			String str = EntityUtils.toString(entity);
			int status = responst.getStatusLine().getStatusCode();
			System.out.println(status+"   "+str);
			if(status==200)
			{
				JSONObject jb = new JSONObject(str);
				JSONArray jArray = new JSONArray();
				int error = jb.getInt("error_code");
				errormes = jb.getString("error_message");						
				if(error==0){				
					
					z = true;
				}
				else
				{			
					z = false;
				}
			}
			else
			{
				errormes = "服务器请求失败";				
				z = false;
			}		
				
		} catch (Exception e) {
			e.printStackTrace();
			errormes = "数据处理异常";		
			z = false;
		}
		return z;
	}
	
	/**
	 * Loads the user's favourites to set the button: a matching id gives the favourited icon and
	 * text, and no match gives the plain ones. A null or empty result leaves the button and
	 * hasshoucang unchanged, which means false on the first load.
	 */
	public void asyncgetListS() {
		AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>> mytask = new AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>>() {

			protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
				if (pdialog != null) {
					pdialog.cancel();
					pdialog.dismiss();
					pdialog = null;
				}

				if (result != null&&result.size()>0) {
					//1.判断是否已经收藏  
					if(checkHasShouCang(result))
					{
						Drawable rightDrawable = getResources().getDrawable(R.drawable.shopping_item_hasshoucang);
						rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(),
								rightDrawable.getMinimumHeight());
						item_shoucang.setCompoundDrawables(null, rightDrawable, null, null);
						item_shoucang.setText("已收藏");
						hasshoucang = true;
						
					}			
					else
					{
						Drawable rightDrawable = getResources().getDrawable(R.drawable.shopping_item_notshoucang);
						rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(),
								rightDrawable.getMinimumHeight());
						item_shoucang.setCompoundDrawables(null, rightDrawable, null, null);
						item_shoucang.setText("收藏");
						hasshoucang = false;
					}
					
				}
			}

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected ArrayList<HashMap<String, Object>> doInBackground(Void... params) {
				if (!LmqTools.isCookId(mcontext)) {
					String session = LmqTools
							.getCookie_Request(mcontext);
					if (session != null && session.length() > 0) {
						LmqTools.saveCookiePreference(
								mcontext, "appcookie",
								"ksb=ksbid=" + session);						
						return getListSS();
					} else {
						return null;
					}
				} else {						
					return getListSS();
				}
			}
		};
		mytask.execute();
	}
	
	/**
	 * Scans the list, comparing each favourite's id string with this screen's id while ignoring
	 * case, and returns at the first match. For example, id "42" matches a row whose id is "42",
	 * and an empty list gives false.
	 */
	public boolean checkHasShouCang(ArrayList<HashMap<String, Object>> datas)
	{
		boolean z = false;
		for(int i= 0;i<datas.size();i++)
		{
			if(datas.get(i).get("id").toString().equalsIgnoreCase(id))
			{
				z = true;
				return true;
			}
		}	
		return z;
	}
	
	/**
	 * Posts userfav with the cookie. An empty favourites list arrives as data "[]" and gives null;
	 * otherwise each element of the data array becomes a row with isselected 0, and the error
	 * paths match getList.
	 */
	public ArrayList<HashMap<String, Object>> getListSS() {	
		ArrayList<HashMap<String, Object>> shoplist = new ArrayList<HashMap<String, Object>>();
		String url = LmqTools.BaseServerExamUrl + "userfav";		
		try {				
			HttpPost post = new HttpPost(url);
			post.addHeader("Cookie",LmqTools.getCookiePreference(mcontext));
			DefaultHttpClient cilent = LmqTools.getHttpClient();			
			HttpResponse responst = cilent.execute(post);
			HttpEntity entity = responst.getEntity();
			String str = EntityUtils.toString(entity);
			int status = responst.getStatusLine().getStatusCode();
			System.out.println(status+"   "+str);
			if(status==200)
			{
				JSONObject jb = new JSONObject(str);
				JSONArray jArray = new JSONArray();
				int error = jb.getInt("error_code");
				errormes = jb.getString("error_message");						
				if(error==0){
					String datas = jb.getString("data");
					if(datas.equalsIgnoreCase("[]"))
					{
						errormes = "没有相关数据";
						shoplist = null;
					}
					else
					{
						
						jArray = jb.getJSONArray("data");					
						if(jArray.length()>0)
						{
							for(int i =0;i<jArray.length();i++)
							{
								HashMap<String,Object> app = new HashMap<String, Object>();
								jb = jArray.getJSONObject(i);
								app.put("id", jb.getString("id"));
								app.put("name", jb.getString("name"));
								app.put("price", jb.getString("price"));					
								app.put("shopprice", jb.getString("shopprice"));
								app.put("goodstype", jb.getString("goodstype"));
								app.put("image", jb.getString("image"));
								app.put("isselected", 0);								
								shoplist.add(app);
							}
						}
					}
				}
				else
				{
					shoplist = null;
					
				}
			}
			else
			{
				errormes = "服务器请求失败";				
				shoplist = null;
			}
		
				
		} catch (Exception e) {
			e.printStackTrace();
			errormes = "数据处理异常";
			
			shoplist  = null;
		}
		return shoplist;
	}
	
	/**
	 * 关于评论部分
	 */
	
	public void asyncgetPingLunList() {
		// Started only from setData. A non-empty result replaces pinglunsource and builds the
		// list; any other result hides the list view.
		AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>> mytask = new AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>>() {

			protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
				if (pdialog != null) {
					pdialog.cancel();
					pdialog.dismiss();
					pdialog = null;
				}

				if (result != null&&result.size()>0) {
					pinglunsource = result;
					initListView();
				} else {
					lv.setVisibility(View.GONE);
				}
			}

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected ArrayList<HashMap<String, Object>> doInBackground(Void... params) {
				return getPingList();
			}
		};
		mytask.execute();
	}
	
	/**
	 * Unlike the other requests, this uses GET and asks for only two comments as a preview. Before
	 * executing, it sets a 10000 ms connection timeout on the client from LmqTools.
	 */
	public ArrayList<HashMap<String, Object>> getPingList() {
		ArrayList<HashMap<String, Object>> list = null;
		try {
			String url = LmqTools.BaseServerExamUrl + "Comment?id="+id+"&goodstype="+goodtype+"&pagesize=2";
			System.out.println(url);
			HttpGet httpGet = new HttpGet(url);
			DefaultHttpClient httpclient = LmqTools.getHttpClient();
			httpclient.getParams().setParameter(
					HttpConnectionParams.CONNECTION_TIMEOUT, 10000);
			HttpResponse response = httpclient.execute(httpGet);
			HttpEntity entity = response.getEntity();
			String str = EntityUtils.toString(entity);
			int status_code = response.getStatusLine().getStatusCode();
			if (status_code != 200) {
				errormes = status_code + "服务器连接失败";
				list = null;
			} else {
				JSONObject jb = new JSONObject(str);
				errorcode = jb.getInt("error_code");
				errormes = jb.getString("error_message");
				if(errorcode!=0){
					list = null;
				}else{
					JSONArray array = jb.getJSONArray("data");
					// A missing data array throws into the catch, while an empty one sets its own
					// message; both return null, which hides the list.
					if(array != null && array.length() > 0){
						list = new ArrayList<HashMap<String,Object>>();
						for(int i = 0;i < array.length();i ++){
							HashMap<String, Object> data = new HashMap<String, Object>();
							JSONObject jb0 = array.getJSONObject(i);
							data.put("id", jb0.getString("id"));
							data.put("title", jb0.getString("title"));
							data.put("content", jb0.getString("content"));
							data.put("createdon", jb0.getString("createdon"));
							data.put("uid", jb0.getString("uid"));
							data.put("nickname", jb0.getString("nickname"));	
							
							list.add(data);
						}
					}else{
						errormes = "没有数据";
						list = null;
					}
				}
			}
		} catch (Exception e) {
			System.out.println("getgotoschoollist error happened  ");
			e.printStackTrace();
			errormes = "获取数据失败！！";
			list = null;
		}
		return list;
	}
	
	/**
	 * Guards against a null list view or an empty source, then attaches a new adapter on every
	 * call.
	 */
	private void initListView() {
		if (lv != null) {
			if (pinglunsource == null || pinglunsource.size() == 0) {
				lv.setVisibility(View.GONE);
			} else {
				Shopping_CommentListAdapter newssa = new Shopping_CommentListAdapter(
						mcontext, pinglunsource);			
				lv.setVisibility(View.VISIBLE);
				lv.setAdapter(newssa);
				// Uses light-grey dividers 10 px high; a cache colour hint of 0 keeps the list
				// background transparent while scrolling.
				lv.setDivider(new ColorDrawable(Color.rgb(245, 245, 245)));
				lv.setDividerHeight(10);
				lv.setCacheColorHint(0);
			}
		}
	}
}
