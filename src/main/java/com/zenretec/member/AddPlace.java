/*
 * Lets the user add a delivery address or edit and delete an existing one, talking to the server
 * over HTTP POST. onCreate reads the intent's "tag": 1 fills the form from the "info" map through
 * setData and shows the delete button, while any other value starts blank with id "0". Tapping the
 * region field loads the area list, turns it into parallel province and city arrays, and shows
 * them as two linked wheels whose choice lands in user_province and user_city. Submit checks the
 * form and sends it with asyncEditAddress, and delete goes through asyncRemoveAddress. Each
 * AsyncTask opens pdialog before its request, closes it afterwards, and reports failures through
 * the shared errormes field.
 */
package com.zenretec.member;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;
import com.zenretec.tool.LmqTools;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddPlace extends MyActivity{

	/**
	 * The activity itself, set in onCreate and used for toasts, the progress dialog and the
	 * LmqTools calls.
	 */
	private Context mcontext;
	
	private ProgressDialog pdialog;
	
	private TextView addplace_diqu;//显示地区	
	
	private EditText addplace_name;//收货人姓名
	private EditText addplace_phone;//收货人电话号码
	
	private EditText addplace_xiangxi;//详细地址
	private EditText addplace_youbian;//邮编
	
	private Button delete;//删除按钮
	
	/**
	 * Region and address values picked on another screen or from the wheel dialog; submit sends
	 * only user_province and user_city, while the district and gps values are held but not passed
	 * on.
	 */
	private String user_province = "",user_city = "",user_qu = "",user_address = "",user_gps = "",user_youbian = "";
	
	/**
	 * Last failure text, written by the background request methods and read in onPostExecute on
	 * the UI thread to show a toast.
	 */
	private String errormes;
	
	private int tag = 0;//标记 0 添加  1编辑
	
	
	private String addressinfo = "";//用##分割：id##收货人##手机号码##省##市##区##详细地址##邮编
	/**
	 * Id sent to EditAddress and RemoveAddress; "0" in add mode.
	 */
	private String addressid = "0";
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){			
			user_province = data.getStringExtra("province");
			user_city = data.getStringExtra("city");
			user_qu = data.getStringExtra("qu");
			user_address = data.getStringExtra("address");
			user_gps = data.getStringExtra("gps");
						
			addplace_diqu.setText(user_province + user_city + user_qu);
			addplace_xiangxi.setText(user_address);
		}
	}

	@Override
	public void onCreate() {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.addaddress);
		mcontext = this;
		
		init();
		
		// Any value other than 1, including a missing extra, which defaults to 0, opens the screen
		// in add mode.
		tag = this.getIntent().getIntExtra("tag", 0);//标记 0 添加  1编辑
		if(tag == 1){
			//编辑地址
			addressid = this.getIntent().getStringExtra("id");
			
			TextView titles = (TextView)this.findViewById(R.id.title);
			titles.setText("收货地址");
			
			// setData reads "id" from the info map and overwrites the id just taken from the "id"
			// extra.
			setData();
			
			delete.setVisibility(View.VISIBLE);
		} else{
			addressid = "0";
			
			delete.setVisibility(View.GONE);
		}
	}
	
	
	public void init(){
		Button back = (Button) this.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				AddPlace.this.finish();
			}
		});
		
		delete = (Button) this.findViewById(R.id.delete);
		delete.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Deletion happens only after the user confirms; the positive button sends the
				// current addressid to the server in the background.
				Dialog d = new AlertDialog.Builder(AddPlace.this)
				.setTitle("您要删除该地址吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						asyncRemoveAddress(addressid);						
					}
				})
				.setNegativeButton("取消",  new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						dialog.dismiss();
					}
				}).create();
				d.show();
			}
		});
		
		addplace_name = (EditText) this.findViewById(R.id.address_name);
		addplace_phone = (EditText) this.findViewById(R.id.address_phoneno);
		addplace_xiangxi = (EditText) this.findViewById(R.id.address_xiangxi);
		addplace_youbian = (EditText) this.findViewById(R.id.address_youbian);
		
		addplace_diqu = (TextView) this.findViewById(R.id.address_diqu);
		
		addplace_diqu.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				asyncgetCityList();
			}
		});
		
		Button submit = (Button) this.findViewById(R.id.submit);
		submit.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				String namestr = addplace_name.getText().toString();
				String phonestr = addplace_phone.getText().toString();
				String xiangxistr = addplace_xiangxi.getText().toString();
				String youbianstr = addplace_youbian.getText().toString();
				String diqustr = addplace_diqu.getText().toString();
				
				// Checks run in order and only the first failing one shows a toast, so the phone
				// format is checked only once every field is filled. For example, an empty name
				// with an invalid phone shows only the name prompt.
				if(namestr.length() == 0){
					Toast.makeText(mcontext, "请输入姓名！", Toast.LENGTH_SHORT).show();
				} else if(phonestr.length() == 0){
					Toast.makeText(mcontext, "请输入电话号码！", Toast.LENGTH_SHORT).show();
				} else if(xiangxistr.length() == 0){
					Toast.makeText(mcontext, "请输入详细地址！", Toast.LENGTH_SHORT).show();
				} else if(youbianstr.length() == 0){
					Toast.makeText(mcontext, "请输入邮编！", Toast.LENGTH_SHORT).show();
				} else if(diqustr.length() == 0){
					Toast.makeText(mcontext, "请选择地区！", Toast.LENGTH_SHORT).show();
				} else if(!LmqTools.isPhone(phonestr)){
					Toast.makeText(mcontext, "请输入正确的手机号！", Toast.LENGTH_SHORT).show();
				} 
				
				else {
					// Sends the province and city held in the fields rather than the label text,
					// with an empty tel; no district is passed.
					asyncEditAddress(addressid, namestr, user_province, user_city, xiangxistr, youbianstr, "", phonestr);
				}
			}
		});
	}

	public void setData() {
		// Expects the "info" extra to be a HashMap holding id, sheng, shi, addr, zipcode, name and
		// mobile; calling toString on a missing key throws NullPointerException.
		data = (HashMap<String, Object>) this.getIntent().getSerializableExtra("info");
		addressid = data.get("id").toString();
					
		user_province = data.get("sheng").toString();
		user_city = data.get("shi").toString();		
		
		addplace_xiangxi.setText(data.get("addr").toString());
		addplace_youbian.setText(data.get("zipcode").toString());
		
		// No district is shown in edit mode, because user_qu is not filled from the map.
		addplace_diqu.setText(user_province + user_city);
		
		addplace_name.setText(data.get("name").toString());
		addplace_phone.setText(data.get("mobile").toString());
	}

	public void deleteAddress(){
		// Removes the locally stored address keyed by the first "##" field of addressinfo, then
		// closes the screen.
		LmqTools.removeAddress(mcontext, addressinfo.split("##")[0]);
		
		Toast.makeText(mcontext, "删除成功！", Toast.LENGTH_SHORT).show();
		this.finish();
	}	
	
	public void saveAddress(String id,String namestr,String phonestr,String xiangxistr,String youbianstr,String province,String city,String qu){
		// Builds the record in the "##" order of addressinfo. For example, id 5, name A, phone P,
		// province S, city C, district Q, detail D and zip Z give "5##A##P##S##C##Q##D##Z".
		String addresssp = id + "##" + namestr + "##" + 
				phonestr + "##" + province + "##" + city + "##" + qu + "##" + 
				xiangxistr + "##" +
				youbianstr;
		LmqTools.addAddress(mcontext, addresssp, id);//添加
		
		// tag 0 means add, so the toast wording follows the screen's mode.
		Toast.makeText(mcontext, tag == 0 ? "添加成功！":"修改成功", Toast.LENGTH_SHORT).show();
		this.finish();
	}
	
	/**
	 * category_str1[i] is a province name; category_str2[i] holds that province's city names. A
	 * province with no cities gets one empty city name, so the area is the province alone.
	 */
	public String[] category_str1;
	public String[][] category_str2;
	/**
	 * Needs category_str1 and category_str2 filled with at least one province, because the city
	 * wheel starts on category_str2[0]; setCityData calls this only after building both from a
	 * non-empty list.
	 */
	public void ShowCity(){
		AlertDialog dialog =new AlertDialog.Builder(this).create();  
		dialog.setTitle("请选择地区：");
		
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		
		final WheelView category1 = new WheelView(this);
        category1.setVisibleItems(5);
        category1.setCyclic(false);
        category1.setViewAdapter(new ArrayWheelAdapter<String>(this, category_str1));
        
        final WheelView category2 = new WheelView(this);
        category2.setVisibleItems(5);
        category2.setCyclic(false);
        category2.setViewAdapter(new ArrayWheelAdapter<String>(this, category_str2[0]));
        
        
        //ll的layoutParams,
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp1.gravity = Gravity.LEFT;
        
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The city wheel takes the spare width through its weight and sits 10 pixels to the right
        // of the province wheel.
        lp2.weight = (float) 0.6;
        lp2.gravity = Gravity.RIGHT;
        lp2.leftMargin = 10;
        
        ll.addView(category1,lp1);
        ll.addView(category2,lp2);
        category1.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Each time the province wheel moves, the city wheel gets that province's cities
                // and goes back to its first entry, so OK reads a city from the province on
                // screen.
                category2.setViewAdapter(new ArrayWheelAdapter<String>(AddPlace.this, category_str2[newValue]));
                category2.setCurrentItem(0);
            }
        });
        
        dialog.setButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Both lookups use the wheels' current indices. A province with no cities yields
				// the empty string, so the label shows the province name alone, and the district
				// is cleared because this dialog picks only two levels.
				user_province = category_str1[category1.getCurrentItem()];
				user_city = category_str2[category1.getCurrentItem()][category2.getCurrentItem()];
				user_qu = "";
				addplace_diqu.setText(user_province + user_city);
				
				dialog.dismiss();
			}
		});
        dialog.setButton2("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
        dialog.setView(ll);
        //此处可以设置显示的位置
        Window mWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        int height = lp.height;
        int wei = lp.width;
        WindowManager wm = this.getWindowManager();
        int dwidth = wm.getDefaultDisplay().getWidth();
        int dheight = wm.getDefaultDisplay().getHeight();
        // Centres the window horizontally and moves it down by the display height minus the window
        // height. For example, a 600-wide window on a 720-wide display gets x = (720 - 600) / 2 =
        // 60.
        lp.x = (dwidth - wei)/2;//x,y是表示出现的坐标
        lp.y = dheight-height;
        mWindow.setAttributes(lp);
		dialog.show();
	}



	/**
	 * The dialog is built on a new thread with its own Looper, because a dialog cannot be shown on
	 * a thread without one. Looper.loop() keeps that thread alive until the dialog is dismissed.
	 * pdialog is assigned from that thread.
	 */
	@Override
	public void showProDialog(final String mes){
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
	public void asyncgetCityList(){
		AsyncTask<Void, Void, ArrayList<HashMap<String,Object>>> mytask = new AsyncTask<Void, Void, ArrayList<HashMap<String,Object>>>(){
			@Override
			protected void onPostExecute(ArrayList<HashMap<String,Object>> result) {
				// Closes the progress dialog opened in onPreExecute and clears the field. The
				// wheels are built only from a non-empty list, and a null or empty result shows
				// the errormes left by getSPTJList.
				if(pdialog != null){
					pdialog.cancel();
					pdialog.dismiss();
					pdialog = null;
				}
				
				if(result != null && result.size()>0){
					setCityData(result);
				} else{
					Toast.makeText(mcontext, errormes, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			protected void onPreExecute() {
				// An empty message shows a spinner with no text while the areas load.
				showProDialog("");
			}

			@Override
			protected ArrayList<HashMap<String, Object>> doInBackground(
					Void... params) {
				return getSPTJList();
			}			
		};		
		mytask.execute();
	}
	/**
	 * Posts to the "areas" endpoint and returns the top-level entries only when the status is 200,
	 * error_code is 0 and "data" is a non-empty array. Every other case returns null with errormes
	 * set to the server's message, a no-data text, a request-failure text or a processing-error
	 * text.
	 */
	public ArrayList<HashMap<String,Object>> getSPTJList(){		
		ArrayList<HashMap<String,Object>> list = null;
		String url = LmqTools.BaseServerExamUrl + "areas";
		
		try{
			HttpPost post = new HttpPost(url);
			DefaultHttpClient cilent = LmqTools.getHttpClient();
			HttpResponse responst = cilent.execute(post);
			HttpEntity entity = responst.getEntity();
			String str = EntityUtils.toString(entity);			
			int status = responst.getStatusLine().getStatusCode();
			System.out.println(status + "   " + str);
			
			// The body is read before the status check so it is logged either way; a non-200
			// status ignores it.
			if(status == HttpStatus.SC_OK){
				JSONObject jb = new JSONObject(str);
				JSONArray jArray = new JSONArray();
				int error = jb.getInt("error_code");
				errormes = jb.getString("error_message");
				if(error == 0){
					jArray = jb.getJSONArray("data");
					
					// An empty array is detected by comparing its text with "[]", which gives the
					// no-data message instead of a list.
					if(jArray.toString().equalsIgnoreCase("[]")){
						errormes = "没有相关数据";
					} else{
						ArrayList<HashMap<String,Object>> shoplist = tranShopList(jArray.toString());
						list = shoplist;
					}
					
				}
			} else{
				errormes = "服务器请求失败";
			}
		} catch(Exception e){
			e.printStackTrace();
			errormes = "数据处理异常";
		}
		
		return list;
	}
	
	
	
	/**
	 * Turns a JSON array of area objects into maps holding id as an int and parentid, name and
	 * child as strings; child keeps the nested array as JSON text for getChildList. A null or
	 * empty string, or an empty array, gives null, and a JSONException partway through leaves only
	 * the entries read before it, possibly none.
	 */
	public ArrayList<HashMap<String,Object>> tranShopList(String str){
		ArrayList<HashMap<String,Object>> children = null;
		
		if(str == null || str.length() == 0){
			children = null;
		} else{
			children = new ArrayList<HashMap<String,Object>>();
			
			try{
				JSONArray jArr = new JSONArray(str);
				if(jArr.length()>0){
					for(int i = 0;i<jArr.length();i++){
						HashMap<String,Object> app = new HashMap<String,Object>();
						
						JSONObject jObj = jArr.getJSONObject(i);
						
						app.put("id", jObj.getInt("id"));
						app.put("parentid", jObj.getString("parentid"));
						app.put("name", jObj.getString("name"));
						app.put("child", jObj.getString("child"));
						
						children.add(app);
					}
				} else{
					children = null;
				}
			} catch(JSONException e){
				e.printStackTrace();
			}
		}
		
		return children;
	}
	
	/**
	 * Parses one level down with the same rules as tranShopList, without the child field.
	 */
	public ArrayList<HashMap<String,Object>> getChildList(String str){
		ArrayList<HashMap<String,Object>> children = null;
		
		if(str == null || str.length() == 0){
			children = null;
		} else{
			children = new ArrayList<HashMap<String,Object>>();
			
			try{
				JSONArray jArr = new JSONArray(str);
				if(jArr.length()>0){
					for(int i = 0;i<jArr.length();i++){
						HashMap<String,Object> app = new HashMap<String,Object>();
						
						JSONObject jObj = jArr.getJSONObject(i);
						app.put("id", jObj.getInt("id"));
						app.put("parentid", jObj.getString("parentid"));
						app.put("name", jObj.getString("name"));
						
						children.add(app);
					}
				} else{
					children = null;
				}
			} catch(JSONException e){
				e.printStackTrace();
			}
		}
		
		return children;
	}
	/**
	 * Builds the parallel province and city arrays from the top-level list, then opens the picker.
	 * For example, entries A with child "[]" and B with cities X and Y give category_str1
	 * {"A","B"} and category_str2 {{""},{"X","Y"}}. A null or empty source does nothing.
	 */
	public void setCityData(ArrayList<HashMap<String,Object>> source){
		if(source == null || source.size() == 0){
			
		} else{
			category_str1 = new String[source.size()];
			category_str2 = new String[source.size()][];
			
			for(int i = 0;i<source.size();i++){
				category_str1[i] = source.get(i).get("name").toString();				
				
				ArrayList<HashMap<String,Object>> child = getChildList(source.get(i).get("child").toString());
				if(child == null || child.size()<=0){
					category_str2[i] = new String[] { "" };
				} else{
					category_str2[i] = new String[child.size()];
					for(int j = 0;j<child.size();j++){
						category_str2[i][j] = child.get(j).get("name").toString();
					}
				}
			}
			
			ShowCity();
		}
	}
	
	public void asyncEditAddress(final String id,final String name,final String sheng,final String shi,final String addr,final String zipcode,final String tel,final String mobile){
		AsyncTask<Void, Void, Boolean> mytask = new AsyncTask<Void, Void, Boolean>(){
			@Override
			protected void onPostExecute(Boolean result) {
				// On success the screen closes; on failure it stays open and shows errormes.
				if(pdialog != null){
					pdialog.cancel();
					pdialog.dismiss();
					pdialog = null;
				}
				
				if(result){
					Toast.makeText(mcontext, "保存成功！", Toast.LENGTH_SHORT).show();
					AddPlace.this.finish();
				} else{
					Toast.makeText(mcontext, errormes, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			protected void onPreExecute() {
				// Shows the progress spinner before the request starts; the same message is used
				// for delete.
				showProDialog("请稍后...");
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				Boolean b = false;
				// Without a stored cookie id, a session is requested first and saved to the
				// "appcookie" preference as "ksb=ksbid=" plus the session, which editAddress then
				// sends as the Cookie header. A missing or empty session returns false without
				// sending the edit.
				if(!LmqTools.isCookId(AddPlace.this)){
					String session = LmqTools.getCookie_Request(AddPlace.this);
					if(session == null || session.length() <= 0){
						b = false;
					} else{
						LmqTools.saveCookiePreference(AddPlace.this, "appcookie", "ksb=ksbid=" + session);
						b = editAddress(id,name,sheng,shi,addr,zipcode,tel,mobile);
					}
				} else{
					b = editAddress(id,name,sheng,shi,addr,zipcode,tel,mobile);
				}
				return b;
			}			
		};
		
		mytask.execute();
	}
	/**
	 * Sends every value as a query parameter of a POST with no body. name, sheng, shi, addr and
	 * zipcode are UTF-8 URL-encoded, while id, tel and mobile are appended as they are. Returns
	 * true only for HTTP 200 with error_code 0; otherwise it returns false with errormes set, and
	 * any exception, including a missing JSON key, also gives false.
	 */
	public boolean editAddress(String id,String name,String sheng,String shi,String addr,String zipcode,String tel,String mobile){
		boolean b = false;
		try{
			String url = LmqTools.BaseServerExamUrl + "EditAddress?" +
					"id=" + id + "&" +
					"name=" + URLEncoder.encode(name,"utf-8") + "&" +
					"sheng=" + URLEncoder.encode(sheng,"utf-8") + "&" +
					"shi=" + URLEncoder.encode(shi,"utf-8") + "&" +
					"addr=" + URLEncoder.encode(addr,"utf-8") + "&" +
					"zipcode=" + URLEncoder.encode(zipcode,"utf-8") + "&" +
					"tel=" + tel + "&" +
					"mobile=" + mobile;
			
			HttpPost post = new HttpPost(url);
			DefaultHttpClient cilent = LmqTools.getHttpClient();
			post.addHeader("Cookie", LmqTools.getCookiePreference(mcontext));
			HttpResponse responst = cilent.execute(post);
			HttpEntity entity = responst.getEntity();
			String str = EntityUtils.toString(entity);			
			int status = responst.getStatusLine().getStatusCode();
			System.out.println(status + "   " + str);
			
			if(status == HttpStatus.SC_OK){
				JSONObject jb = new JSONObject(str);
				JSONArray jArray = new JSONArray();
				int error = jb.getInt("error_code");
				errormes = jb.getString("error_message");
				if(error == 0){									
					b = true;					
				} else{
					b = false;
				}
			} else{
				b = false;
				errormes = "服务器请求失败";
			}
		} catch(Exception e){
			e.printStackTrace();
			b = false;
			errormes = "数据处理异常";
		}
		
		return b;
	}
	
	/**
	 * Filled only by setData, so it holds data only in edit mode, the only mode that shows the
	 * delete button.
	 */
	private HashMap<String,Object> data;//上个页面传过来的数据
	public void asyncRemoveAddress(final String id){
		AsyncTask<Void, Void, Boolean> mytask = new AsyncTask<Void, Void, Boolean>(){
			@Override
			protected void onPostExecute(Boolean result) {
				if(pdialog != null){
					pdialog.cancel();
					pdialog.dismiss();
					pdialog = null;
				}
				
				if(result){
					// After a successful server delete, the default address is cleared through
					// LmqTools if this address was the default, before the screen closes.
					boolean isdefault = LmqTools.isDefaultAddress(mcontext, data);
					if(isdefault){
						LmqTools.setDefaultAddress_Default(mcontext, null);
					}
					Toast.makeText(mcontext, "删除成功！", Toast.LENGTH_SHORT).show();
					AddPlace.this.finish();
				} else{
					Toast.makeText(mcontext, errormes, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			protected void onPreExecute() {
				showProDialog("请稍后...");
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				return removeAddress(id);
			}			
		};
		
		mytask.execute();
	}
	/**
	 * Follows the same request and result rules as editAddress, with only the id in the query and
	 * no encoding.
	 */
	public boolean removeAddress(String id) {
		boolean b = false;
		String url = LmqTools.BaseServerExamUrl + "RemoveAddress?id=" + id;
		
		try{			
			HttpPost post = new HttpPost(url);
			DefaultHttpClient cilent = LmqTools.getHttpClient();
			post.addHeader("Cookie", LmqTools.getCookiePreference(mcontext));
			HttpResponse responst = cilent.execute(post);
			HttpEntity entity = responst.getEntity();
			String str = EntityUtils.toString(entity);			
			int status = responst.getStatusLine().getStatusCode();
			System.out.println(status + "   " + str);
			
			if(status == HttpStatus.SC_OK){
				JSONObject jb = new JSONObject(str);
				JSONArray jArray = new JSONArray();
				int error = jb.getInt("error_code");
				errormes = jb.getString("error_message");
				if(error == 0){									
					b = true;					
				} else{
					b = false;
				}
			} else{
				b = false;
				errormes = "服务器请求失败";
			}
		} catch(Exception e){
			e.printStackTrace();
			b = false;
			errormes = "数据处理异常";
		}
		
		return b;
	}
}
