/*
 * Lets the signed-in user change their password. The submit button first checks the three fields
 * locally, including a case-insensitive comparison of the old password with the one LmqTools holds
 * for the logged-in user name. Only if every check passes does it call asyncSubmit. asyncSubmit
 * shows a progress dialog and runs submit on a background thread. On success it opens Login and
 * closes this screen; on failure it shows errormes, which submit sets. The pdialog and errormes
 * fields are shared between the UI thread, the dialog's own thread and the background task.
 */
package com.zenretec.member;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zenretec.ksb.KSBApp;
import com.zenretec.ksb.Login;
import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;
import com.zenretec.tool.LmqTools;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class ModefyPassword extends MyActivity {
	private EditText yuanpwd;       //原来的密码
	private EditText newpwd;
	private EditText newpwd2;
	private ProgressDialog pdialog;
	private String ksid = "";
	private String events = "";
	/**
	 * The message shown when submit fails, filled from the server's msg field or from a generic
	 * failure text.
	 */
	private String errormes = "";

	/**
	 * Overrides MyActivity's no-argument hook. The window feature is requested before
	 * setContentView, as Android requires.
	 */
	@Override
	public void onCreate() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.modefypassword);
		init();
	}

	

	public void init() {
		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		yuanpwd=(EditText)findViewById(R.id.yuanpwd);
		newpwd=(EditText)findViewById(R.id.newpwd);
		newpwd2=(EditText)findViewById(R.id.newpwd2);
		
		Button submit = (Button) findViewById(R.id.submit);
		submit.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				String yuanpwdstr=yuanpwd.getText().toString();
				String newpwdstr=newpwd.getText().toString();
				String newpwdstr2=newpwd2.getText().toString();
				// The keyboard is hidden whether or not the checks below pass.
				closeKeyBoard();
				// The checks run in order and stop at the first failure, so only one toast
				// appears. Each comparison ignores case, so Abc and abc count as the same
				// password.
				if (yuanpwdstr.length() == 0) {
					Toast.makeText(ModefyPassword.this, "请输入原密码！",
							Toast.LENGTH_SHORT).show();
				}else if (newpwdstr.length() == 0){
					Toast.makeText(ModefyPassword.this, "请输入新密码！",
							Toast.LENGTH_SHORT).show();
				}else if (newpwdstr2.length() == 0){
					Toast.makeText(ModefyPassword.this, "请再次输入新密码！",
							Toast.LENGTH_SHORT).show();
				}else if (yuanpwdstr.equalsIgnoreCase(newpwdstr)){
					Toast.makeText(ModefyPassword.this, "原密码和新密码相同！",
							Toast.LENGTH_SHORT).show();
				}else if (!newpwdstr2.equalsIgnoreCase(newpwdstr)){
					Toast.makeText(ModefyPassword.this, "两次密码输入不一致",
							Toast.LENGTH_SHORT).show();
				}else if (!yuanpwdstr.equalsIgnoreCase(LmqTools.getLoginUserPwd(ModefyPassword.this, LmqTools.getLoginUserName(ModefyPassword.this)))	
				){
					
						Toast.makeText(ModefyPassword.this, "当前密码不正确！",
								Toast.LENGTH_SHORT).show();
				}else {
					asyncSubmit(yuanpwdstr,newpwdstr);
				}
			}
			
		});
		
	
	}

    private boolean isMobiles(String accountnameStr){
        // Matches only a whole 11-character string: 1, then one of 3, 4, 5, 7 or 8, then nine
        // digits.
        Pattern p = Pattern.compile("1(3|4|5|7|8)[0-9]{9}");
        Matcher m = p.matcher(accountnameStr);
        return m.matches();
    }
	public void  closeKeyBoard(){
		try {
			// Each field's window token is passed in turn. An exception here is printed and
			// ignored, so validation still runs.
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(Login.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(yuanpwd.getWindowToken(),
					0);
			inputmanger.hideSoftInputFromWindow(newpwd.getWindowToken(), 0);
			inputmanger.hideSoftInputFromWindow(newpwd2.getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	public void asyncSubmit(final String yuanpwdstr,final String newpwdstr){
		AsyncTask<Void, Void, Boolean> mytask = new AsyncTask<Void, Void, Boolean>() {

			protected void onPostExecute(Boolean result) {
				// showProDialog creates the dialog on another thread, so it is checked for null
				// before closing. Setting it to null lets the next request create a fresh one.
				if (pdialog != null) {
					pdialog.cancel();
					pdialog.dismiss();
					pdialog = null;
				}
				// Success opens Login and finishes this screen, so going back does not return
				// here.
				if (result) {
					Toast.makeText(ModefyPassword.this, "密码修改成功,请重新登录！", Toast.LENGTH_SHORT)
							.show();
					Intent it = new Intent(ModefyPassword.this, Login.class);
					startActivity(it);
					finish();
				} else {
					Toast.makeText(ModefyPassword.this, errormes, Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			protected void onPreExecute() {
				showProDialog("请稍后...");
			
			}

			protected Boolean doInBackground(Void... params) {

				return submit(yuanpwdstr,newpwdstr);
			}

		};
		mytask.execute();
	}
	
	@Override
	public void showProDialog(final String mes) {

		// The dialog is built and shown on a new thread that prepares its own Looper and then
		// blocks in Looper.loop. The LmqTools dismiss listener is attached before show, and the
		// thread keeps looping until its Looper is quit.
		Thread t = new Thread(new Runnable() {
			public void run() {
				Looper.prepare(); // Initialize Looper
				pdialog = new ProgressDialog(ModefyPassword.this);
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
	public boolean submit(String yuanpwdstr,String newpwdstr){
        String url = LmqTools.NewServerApi + "modifypassword";
        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("oldpassword", yuanpwdstr));
            params.add(new BasicNameValuePair("newpassword", newpwdstr));
            // The session token from LmqTools is sent with the form, and any cookies held in
            // KSBApp.cookies are added to the client's cookie store before the request.
            params.add(new BasicNameValuePair("session", LmqTools.getSessionToken(this)));
            HttpPost httpPost = new HttpPost(url);
            httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            DefaultHttpClient httpclient = LmqTools.getHttpClient();
            if (KSBApp.cookies != null && KSBApp.cookies.size() > 0) {
                for (int i = 0; i < KSBApp.cookies.size(); i++)
                    httpclient.getCookieStore().addCookie(KSBApp.cookies.get(i));
            }
            HttpResponse response = httpclient.execute(httpPost);
            HttpEntity entity = response.getEntity();
            String str = EntityUtils.toString(entity);
            System.out.println(str);
            // Only HTTP 200 bodies are parsed. ret 0 means success, and msg is kept either way, so
            // a body of {"ret":1,"msg":"x"} returns false and x is shown.
            if (response.getStatusLine().getStatusCode() == 200) {
                JSONObject jb = new JSONObject(str);
                int error = jb.getInt("ret");
                errormes = jb.getString("msg");
                if (error == 0) {

                    return true;
                } else {
                    return false;
                }
            } else {
                errormes = "获取数据失败！";
                return false;

            }

        } catch (Exception e) {
            System.out.println("login error happened  ");
            errormes = "获取数据失败！";
            e.printStackTrace();
        }
        return false;
	}
}
