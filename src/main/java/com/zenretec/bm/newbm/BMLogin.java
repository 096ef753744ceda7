/*
 * Login screen that checks the username and password fields, then posts them form-encoded to
 * login.ashx with an MD5 hash. On success it stores the returned gid and restarts BMLogin with
 * FLAG_ACTIVITY_CLEAR_TOP, closing the current instance. On failure it shows failinfo. If the
 * failure response still carried a gid, it stores that gid and restarts BMLogin. A receiver
 * registered in onCreate and unregistered in onDestroy keeps the latest code from type-1 login
 * broadcasts in logincode.
 */
package com.zenretec.bm.newbm;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;
import com.zenretec.tool.LmqTools;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Login screen. It also listens for the "com.zenretec.loginreceiver" broadcast to pick up a login code.
 */
public class BMLogin extends MyActivity{
	public static final int VERSIONCOUNT=2;
	private boolean haslogin=false;
	private String logincode="";
	private String errormes="";
	private EditText usernametxt,
	userpwdtxt;
	
	private Button login;
	private LoginReceiver myreceiver;
	private ProgressDialog pdialog;
	private Context mcontext;
	private String curstr="";
	@Override
	protected void onResume(){
		super.onResume();
	}
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate, which registers a new receiver for
		// each instance.
		this.unregisterReceiver(myreceiver);
	}
	@Override
	public void onCreate() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_new);
		myreceiver=new LoginReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zenretec.loginreceiver");
		this.registerReceiver(myreceiver, filter);
		mcontext=this;
		init();
	}
	
	public void init(){
		try{
			Button back=(Button)this.findViewById(R.id.back);
			back.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					closeKeyBoard();
					finish();
				}
			});
			usernametxt=(EditText)this.findViewById(R.id.username);
			userpwdtxt=(EditText)this.findViewById(R.id.userpwd);
			login=(Button)this.findViewById(R.id.loginbt);
			// Prefills the username from the value LmqTools keeps, so only the password is usually
			// needed.
			usernametxt.setText(LmqTools.getLoginUserName(this));
			login.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						 closeKeyBoard();
						// Checks run in order: username, then password, then network; only trimmed
						// values reach LoginRe.
						if(usernametxt.getText().toString().trim().length()==0){
							Toast.makeText(BMLogin.this, "请输入用户名！", Toast.LENGTH_SHORT).show();
						}else if(userpwdtxt.getText().toString().trim().length()==0){
							Toast.makeText(BMLogin.this, "请输入密码！", Toast.LENGTH_SHORT).show();
						}else if(LmqTools.hasNetWork(BMLogin.this)){
							LoginRe(usernametxt.getText().toString().trim(),userpwdtxt.getText().toString().trim());
						}else{
							Toast.makeText(BMLogin.this, "无网络连接！", Toast.LENGTH_SHORT).show();
						}
					}
				});
		}catch(Exception e){
			e.printStackTrace();
		}
		Button regist=(Button)this.findViewById(R.id.registbt);
		regist.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
			}
		});
	
		Button forgotpwd=(Button)this.findViewById(R.id.forgotpwd);
		forgotpwd.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
			}
		});
	}
	
	public void closeKeyBoard(){
		try{
			// Hides the keyboard for both fields' windows; any exception, such as null fields
			// after a failed init, is only logged.
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
			inputmanger.hideSoftInputFromWindow(usernametxt.getWindowToken(), 0);
			inputmanger.hideSoftInputFromWindow(userpwdtxt.getWindowToken(), 0); 
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void LoginDone(Boolean b){
		if(pdialog!=null){
			pdialog.cancel();
			pdialog.dismiss();
			pdialog = null;
		}
		// Success restarts BMLogin with FLAG_ACTIVITY_CLEAR_TOP and finishes this instance.
		if(b){
			Intent it=new Intent(this,BMLogin.class);
			it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(it);
			this.finish();
		}else{
			// A failure whose response held a gid also restarts BMLogin, but leaves this instance
			// open; the flag is cleared so a later plain failure only shows the toast.
			if(isbuchongPhone){
				Toast.makeText(this, errormes, Toast.LENGTH_SHORT).show();
				Intent it=new Intent(this,BMLogin.class);
				it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(it);
				isbuchongPhone=false;
			}else{
				Toast.makeText(this, errormes, Toast.LENGTH_SHORT).show();
			}
		}
	}
	/*屏幕中央出现一个进度转轮*/
	@Override
	public void showProDialog(final String mes)
	{
		runOnUiThread(new Runnable(){
			@Override
			public void run() {	
				pdialog = new ProgressDialog(BMLogin.this);
				pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pdialog.setTitle("");
				pdialog.setMessage(mes);
				pdialog.setIndeterminate(false);
				pdialog.setCancelable(true);
				pdialog.show();
			}
		});
	}

public class LoginReceiver extends BroadcastReceiver {
	@Override
		public void onReceive(Context context, Intent intent) {
			// A missing logintype reads as 0; only type 1 is handled, and it replaces logincode
			// with the "code" extra.
			int datatype=intent.getIntExtra("logintype", 0);
			System.out.println("订阅frametype:"+datatype);
			switch(datatype){
			case 1:
				logincode=intent.getStringExtra("code");
				break;
			}
		}
}

/**
 * Set when a failed login response still contains a gid; LoginRe clears it before each request.
 */
private boolean isbuchongPhone=false;
	public void LoginRe(final String username,final String pwd){
		RequestQueue mQueue = Volley.newRequestQueue(mcontext);
		// The hash uses the raw username and password, while the form body carries their encoded forms.
		String md5strString=LmqTools.getBMMd5Str(""+username+pwd+"");
		String url=LmqTools.NewBMServerApi+"login.ashx";
		// Parameters go through encodeParam, so a username "a b" is sent as "a+b"; atypes=0 is
		// sent with every login.
		final String body="key="+encodeParam(username)+"&pwd="+encodeParam(pwd)+"&atypes=0&u="+LmqTools.MD5_USER+"&hash="+md5strString;
		errormes="";
		isbuchongPhone=false;
				JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								Log.d("TAG", response.toString());
								try{
									String code=response.getString("status");
									errormes=response.has("failinfo")?response.getString("failinfo"):"";
									if(code.equalsIgnoreCase("success")){
										// A success response without gid throws and is handled as
										// a failure carrying the exception message.
										String gid=response.getString("gid");
										LmqTools.setLoginGid(mcontext, gid);
										LoginDone(true);
									}else{
										// On failure the stored gid is overwritten, with an empty
										// string when the response has none.
										String gid=response.has("gid")?response.getString("gid"):"";
										LmqTools.setLoginGid(mcontext, gid);
										isbuchongPhone=response.has("gid")?true:false;
										LoginDone(false);
									}
								}catch(Exception e){
									e.printStackTrace();
									errormes=e.getLocalizedMessage();
									LoginDone(false);
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								Log.e("TAG", error.getMessage(), error);
								LoginDone(false);
							}
						}){
							@Override
							public String getBodyContentType() {
								return "application/x-www-form-urlencoded; charset=UTF-8";
							}
							@Override
							public byte[] getBody() {
								return body.getBytes(StandardCharsets.UTF_8);
							}
						};
			mQueue.add(jsonObjectRequest);    
			showProDialog("请稍后...");
	}

	/**
	 * Percent-encodes a value as UTF-8 form data; since the JVM always supports UTF-8, the checked
	 * exception is only rethrown as unchecked.
	 */
	private static String encodeParam(String value){
		try{
			return URLEncoder.encode(value, "UTF-8");
		}catch(UnsupportedEncodingException e){
			throw new IllegalStateException(e);
		}
	}
}
