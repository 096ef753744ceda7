/*
 * Checks that both fields are non-empty, then posts them to the login endpoint on an AsyncTask
 * behind a progress dialog. login() runs off the main thread and reports failure through errormes,
 * which onPostExecute shows. On success it saves the session and profile through LmqTools, starts
 * the push login and finishes with RESULT_OK. Back finishes with no result.
 */
package com.zenretec.ksb;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zenretec.tool.LmqTools;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Login screen, opened by every screen that needs an account while no session token is stored.
 * On success it stores the session, user name and password, ids and profile, and closes with
 * RESULT_OK.
 */
public class Login extends MyActivity {
	private EditText username, userpwd;

	@Override
	public void onCreate() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		init();
	}

	public void init() {
		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		username = (EditText) findViewById(R.id.username);
		userpwd = (EditText) findViewById(R.id.userpwd);
		// The last user name (Regist_New stores the registered mobile here).
		username.setText(LmqTools.getLoginUserName(this));

		Button loginbt = (Button) findViewById(R.id.loginbt);
		loginbt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkData();
			}
		});
		findViewById(R.id.registbt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Login.this, Regist_New.class));
			}
		});
		findViewById(R.id.forgotpwd).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Login.this, ForgotPwd.class));
			}
		});
	}

	public void checkData() {
		// Both fields are trimmed, so whitespace-only input counts as empty and the password is
		// sent without surrounding spaces.
		String usernamestr = username.getText().toString().trim();
		String userpwdstr = userpwd.getText().toString().trim();
		if (usernamestr.length() == 0) {
			Toast.makeText(this, "请输入用户名", Toast.LENGTH_SHORT).show();
		} else if (userpwdstr.length() == 0) {
			Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
		} else {
			asyncLogin(usernamestr, userpwdstr);
		}
	}

	public void asyncLogin(final String name, final String pwd) {
		AsyncTask<Void, Void, Boolean> mytask = new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected void onPreExecute() {
				showProDialog("请稍后...");
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				return login(name, pwd);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				hidProdialog();
				// The push login starts only after login() has stored the session; a failure
				// leaves the screen open.
				if (result) {
					LmqTools.asyncLoginJPush(Login.this);
					setResult(RESULT_OK);
					finish();
				} else {
					// login() sets errormes before every false return, so a message is always
					// shown.
					Toast.makeText(Login.this, errormes, Toast.LENGTH_SHORT).show();
				}
			}
		};
		mytask.execute();
	}

	public boolean login(String name, String pwd) {
		try {
			HttpPost httpPost = new HttpPost(LmqTools.NewServerApi + "login");
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("username", name));
			params.add(new BasicNameValuePair("password", pwd));
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			DefaultHttpClient httpclient = LmqTools.getHttpClient();
			HttpResponse response = httpclient.execute(httpPost);
			// The body is read before the status check; a non-200 reply fails with the generic
			// message.
			String str = EntityUtils.toString(response.getEntity());
			if (response.getStatusLine().getStatusCode() != 200) {
				errormes = "登录失败！";
				return false;
			}
			JSONObject jb = new JSONObject(str);
			// msg is read before ret so that a refusal shows the server's own text. A reply
			// without msg or ret throws and ends as a generic failure.
			errormes = jb.getString("msg");
			if (jb.getInt("ret") != 0) {
				return false;
			}
			JSONObject shell = jb.getJSONObject("data");
			// session is read with getString, so a reply without it fails before anything is
			// stored. The later fields use opt reads or a has check, so they fall back to empty or
			// false.
			LmqTools.setSessionToken(this, shell.getString("session"));
			LmqTools.setLogin(this, true);
			LmqTools.getAndCookie(httpclient, this);
			LmqTools.setLoginUsernameAndPwd(this, name, pwd);
			LmqTools.setLoginHeadIcon(this, shell.optString("avatar"));
			LmqTools.setLoginId(this, shell.optString("mid"));
			LmqTools.setLoginUId(this, shell.optString("uid"));
			LmqTools.setAccountState(this, shell.optBoolean("reg"));
			if (shell.has("ksbid")) {
				LmqTools.setKsbId(this, shell.getString("ksbid"));
				LmqTools.saveCookiePreference(this, "appcookie", "ksb=ksbid=" + shell.getString("ksbid"));
			}
			LmqTools.setLoginPhone(this, shell.optString("mobile"));
			LmqTools.setLoginCardId(this, shell.optString("cardid"));
			LmqTools.setLoginSa(this, shell.optString("saltkey"));
			// Uses nickname, or name when that key is absent; an empty result falls back to the
			// typed user name.
			String nick = shell.optString("nickname", shell.optString("name"));
			LmqTools.setLoginNickName(this, nick.length() > 0 ? nick : name);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			errormes = "登录失败！";
			return false;
		}
	}
}
