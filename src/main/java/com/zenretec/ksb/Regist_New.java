/*
 * Registers a new account from a phone number, a password and an SMS code. Tapping "get code" runs
 * sendCode in an AsyncTask. On success, autoPlay starts a Timer that decrements stime each second
 * and posts messages to mhandler, which draws the countdown and re-enables the view. Registering
 * posts the three fields to "register" in a second AsyncTask. Both tasks share pdialog and
 * errormes, and onDestroy cancels the timer and drops pending countdown messages.
 */
package com.zenretec.ksb;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenretec.tool.LmqTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class Regist_New extends MyActivity {

	private EditText phoneno, userpwd;
	private EditText vertifycode;

	private TimerTask task;
	private Timer timer;

	private TextView getcode;
	private ProgressDialog pdialog;
	private String errormes = "";

	/**
	 * Seconds left before a new code may be requested; -1 means the countdown is over and the view
	 * is clickable again.
	 */
	private int stime = 59;

	// updates the countdown shown on the "get code" button
	private Handler mhandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Message 0 comes from the TimerTask each second. For example, stime 58 shows
			// "58s后重新获取" in grey and unclickable, and stime -1 restores "获取验证码" in blue and
			// clickable.
			switch (msg.what) {
			case 0:
				if (stime == -1) {
					getcode.setText("获取验证码");
					getcode.setClickable(true);
					getcode.setTextColor(Color.rgb(47, 154, 222));
				} else {
					getcode.setText(stime + "s后重新获取");
					getcode.setClickable(false);
					getcode.setTextColor(Color.rgb(93, 93, 93));

				}

				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	@Override
	public void onCreate() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.regist_new);

		init();

	}

	public void init() {
		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				closeKeyBoard();
				finish();
			}

		});

		Button gologin = (Button) findViewById(R.id.gologin);
		gologin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				closeKeyBoard();

				Intent it = new Intent(Regist_New.this, Login.class);
				startActivity(it);
				finish();
			}
		});
		phoneno = (EditText) findViewById(R.id.username);

		userpwd = (EditText) findViewById(R.id.userpwd);

		vertifycode = (EditText) findViewById(R.id.vertifycode);

		getcode = (TextView) findViewById(R.id.sendcodebt);
		getcode.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				String phonestr = phoneno.getText().toString();
				if (phonestr.length() == 0) {
					Toast.makeText(Regist_New.this, "请输入手机号！",
							Toast.LENGTH_SHORT).show();
					return;
				} else if (LmqTools.isPhone(phonestr) == false) {
					Toast.makeText(Regist_New.this, "请输入正确的手机号！",
							Toast.LENGTH_SHORT).show();
					return;
				}

				asyncgetcode(phonestr);

			}

		});

		Button registbt = (Button) findViewById(R.id.registbt);
		registbt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				final String ph = phoneno.getText().toString();
				String pwd = userpwd.getText().toString();
				String code = vertifycode.getText().toString();
				if (ph.length() == 0) {
					Toast.makeText(Regist_New.this, "请输入手机号！",
							Toast.LENGTH_SHORT).show();
					return;
				} else if (LmqTools.isPhone(ph) == false) {
					Toast.makeText(Regist_New.this, "请输入正确的手机号！",
							Toast.LENGTH_SHORT).show();
					return;
				} else if (pwd.length() == 0) {
					Toast.makeText(Regist_New.this, "请输入密码！",
							Toast.LENGTH_SHORT).show();
					return;
				} else if (code.length() == 0) {
					Toast.makeText(Regist_New.this, "请输入验证码！",
							Toast.LENGTH_SHORT).show();
					return;
				} else {
					// All four fields must be non-empty and the phone must pass LmqTools.isPhone
					// before any request is made; checks stop at the first failure.
					asyncsubmit(pwd, ph, code, "");
				}

			}

		});

	}

	public void closeKeyBoard() {
		try {
			InputMethodManager inputmanger = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(phoneno.getWindowToken(), 0);
			inputmanger.hideSoftInputFromWindow(userpwd.getWindowToken(), 0);
			// One call per field so the keyboard hides whichever of the three inputs has focus;
			// exceptions are printed and ignored.
			inputmanger.hideSoftInputFromWindow(vertifycode.getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void asyncgetcode(final String phoneno) {
		AsyncTask<Void, Void, Boolean> mytask = new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected void onPostExecute(Boolean result) {

				if (pdialog != null) {
					pdialog.cancel();
					pdialog.dismiss();
					pdialog = null;
				}
				if (result) {
					Toast.makeText(Regist_New.this, "验证码已发送到您的手机！",
							Toast.LENGTH_SHORT).show();
					autoPlay();
				} else {
					// On failure no countdown is started; stime is set to 0, but the view text
					// changes only when mhandler receives a message.
					stime = 0;
					Toast.makeText(Regist_New.this, errormes,
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			protected void onPreExecute() {

				showProDialog("请稍后...");
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				return sendcode(phoneno);

			}
		};
		mytask.execute();
	}

	/**
	 * Runs on the background thread and returns true only for HTTP 200 with "ret" 0. errormes
	 * takes "msg" on any 200 reply, and "发送失败！" on other statuses or on any exception.
	 */
	public boolean sendcode(String phoneno) {
		boolean flag = false;

		String url = LmqTools.NewServerApi + "sendCode?" + "mobile=" + phoneno
				+ "&check=false";

		System.out.println(url);

		try {
			HttpGet httpGet = new HttpGet(url);
			DefaultHttpClient httpclient = LmqTools.getHttpClient();
			HttpResponse response = httpclient.execute(httpGet);
			HttpEntity entity = response.getEntity();
			String str = EntityUtils.toString(entity);
			System.out.println(str);
			if (response.getStatusLine().getStatusCode() == 200) {
				JSONObject jb = new JSONObject(str);
				int error = jb.getInt("ret");
				errormes = jb.getString("msg");
				if (error == 0) {

					flag = true;

				}
			} else {
				errormes = "发送失败！";

			}

		} catch (Exception e) {
			System.out.println("login error happened  ");
			errormes = "发送失败！";
			e.printStackTrace();

		}
		return flag;

	}

	public void showProDialog(final String mes) {
		runOnUiThread(new Runnable() {
			public void run() {

				pdialog = new ProgressDialog(Regist_New.this);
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
	 * Each call creates a new Timer and resets stime to 59, with the first tick after one second.
	 * Tick k leaves stime at 59-k: ticks 1 to 60 post a message, the last at -1 restoring the
	 * view, and tick 61 reaches -2 and cancels the timer.
	 */
	public void autoPlay() {
		timer = new Timer();
		stime = 59;
		// Resource id 0 removes the view's background while the countdown runs.
		getcode.setBackgroundResource(0);

		task = new TimerTask() {
			@Override
			public void run() {
				// stime is changed on the Timer thread but read in mhandler on the main thread.
				stime--;
				if (stime < -1) {
					timer.cancel();

				} else {
					Message msg = new Message();
					msg.what = 0;
					mhandler.sendMessage(msg);
				}
			}
		};
		timer.schedule(task, 1000, 1000);

	}

	@Override
	protected void onDestroy() {
		// timer stays null if no code was ever sent successfully.
		if (timer != null)
			timer.cancel();
		mhandler.removeMessages(0);
		super.onDestroy();
	}

	public void asyncsubmit(final String pwd, final String mobile,
			final String code, final String idcard) {
		AsyncTask<Void, Void, Boolean> mytask = new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected void onPostExecute(Boolean result) {

				if (pdialog != null) {
					pdialog.cancel();
					pdialog.dismiss();
					pdialog = null;
				}
				if (result) {
					Toast.makeText(Regist_New.this, "注册成功，请登录",
							Toast.LENGTH_SHORT).show();

					Regist_New.this.finish();
				} else {
					Toast.makeText(Regist_New.this, errormes, Toast.LENGTH_SHORT)
							.show();
				}
			}

			@Override
			protected void onPreExecute() {

				showProDialog("请稍后...");
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				return submit(pwd, mobile, code, idcard);

			}
		};
		mytask.execute();
	}

	/**
	 * Returns true only for HTTP 200, "ret" 0 and a "data" string beginning "注册成功". In that case
	 * the mobile number is saved through LmqTools with an empty password.
	 */
	public boolean submit(String pwd, String mobile, String code, String idcard) {
		boolean flag = false;
		String url = LmqTools.NewServerApi + "register";

		try {
			HttpPost httpPost = new HttpPost(url);
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			params.add(new BasicNameValuePair("mobile", mobile));
			params.add(new BasicNameValuePair("password", pwd));
			params.add(new BasicNameValuePair("code", code));
			// The form body is encoded as UTF-8.
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			DefaultHttpClient httpclient = LmqTools.getHttpClient();
			HttpResponse response = httpclient.execute(httpPost);
			HttpEntity entity = response.getEntity();
			String str = EntityUtils.toString(entity);
			System.out.println(str);
			if (response.getStatusLine().getStatusCode() == 200) {
				JSONObject jb = new JSONObject(str);
				int error = jb.getInt("ret");
				errormes = jb.getString("msg");
				if (error == 0) {

					// org.json returns a JSON null as the text "null", which the second test turns
					// into "没有相关数据". A missing "data" key throws and ends in the catch with
					// "发送失败！".
					if (jb.getString("data") == null
							|| jb.getString("data").equalsIgnoreCase("null")) {
						errormes = "没有相关数据";

					} else {
						if (jb.getString("data").startsWith("注册成功")) {
							LmqTools.setLoginUsernameAndPwd(this, mobile, "");
							flag = true;

						}

					}
				}
			} else {
				errormes = "发送失败！";

			}

		} catch (Exception e) {
			System.out.println("login error happened  ");
			errormes = "发送失败！";
			e.printStackTrace();

		}
		return flag;

	}

}
