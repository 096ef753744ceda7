/*
 * Lets the user bind a phone number to the device account or, when started with the isjiechu extra
 * set to 1, remove that binding. The get-code button validates the number and runs asyncgetcode,
 * which calls the bind or remove endpoint with an empty code and, on success, starts a 119-second
 * resend countdown: a Timer thread decrements stime and posts messages to a main-thread Handler
 * that relabels the button. Submit runs asyncBind with the typed code; on success it broadcasts,
 * stores the binding state through LmqTools.setIsBind and finishes. The HTTP helpers run on worker
 * threads and leave the server's msg, or a fallback text, in errormes for onPostExecute to show.
 */
package com.zenretec.ksb;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.zenretec.tool.LmqTools;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

//绑定手机号
public class BindPhone extends MyActivity
{
	private EditText phoneno;
	private EditText code;
	private Button getcode;
	private Button submit;
	private ProgressDialog pdialog;
	private String errormes = "";
	/**
	 * 1 from the launching intent selects the removal flow in both tasks; any other value,
	 * including the default 0, binds.
	 */
	private int isjiechu = 0;

	@Override
	public void onCreate()
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bindphone);
		StatService.onEvent(BindPhone.this, "bindphone", "pass");
		init();
	}

	public void init()
	{
		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}

		});
		isjiechu = getIntent().getIntExtra("isjiechu", 0);
		if (isjiechu == 1)
			((TextView) findViewById(R.id.title)).setText("解除绑定");
		phoneno = (EditText) findViewById(R.id.phoneno);
		code = (EditText) findViewById(R.id.code);
		getcode = (Button) findViewById(R.id.getcode);

		submit = (Button) findViewById(R.id.submit);
		getcode.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				closeKeyBoard();
				String phonestr = phoneno.getText().toString();
				if (phonestr.length() == 0)
				{
					Toast.makeText(BindPhone.this, "请输入手机号！", Toast.LENGTH_SHORT).show();
				} else if (!LmqTools.isPhone(phonestr))
				{
					Toast.makeText(BindPhone.this, "请输入正确的手机号！", Toast.LENGTH_SHORT).show();
				} else
					asyncgetcode(phonestr);
			}

		});
		submit.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				closeKeyBoard();
				String phonestr = phoneno.getText().toString();
				if (phonestr.length() == 0)
				{
					Toast.makeText(BindPhone.this, "请输入手机号！", Toast.LENGTH_SHORT).show();
				} else
				{
					String codestr = code.getText().toString();
					if (codestr.length() == 0)
						Toast.makeText(BindPhone.this, "请输入手机验证码！", Toast.LENGTH_SHORT).show();
					else
						asyncBind(phonestr, codestr);
				}
			}

		});
	}

	private Timer timer;
	private TimerTask task;
	/**
	 * Seconds left before a new code may be requested; -1 marks the end of the countdown.
	 */
	private int stime = 119;
	/**
	 * Built during construction on the main thread, so handleMessage runs there and may touch
	 * views. For example, autoPlay sets 119, so the first tick shows "(118)", and the tick that
	 * reaches -1 restores the label, clickability and background.
	 */
	private Handler mhandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 0:
				if (stime == -1)
				{
					getcode.setText("获取验证码");
					getcode.setClickable(true);
					getcode.setBackgroundResource(R.drawable.bindphonebtbg);
				} else
				{
					getcode.setText("重新获取\n(" + stime + ")");
					getcode.setClickable(false);
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Resets the countdown to 119 and ticks every 1000 ms after a 1000 ms delay. stime is written
	 * on the Timer thread and read in mhandler on the main thread.
	 */
	public void autoPlay()
	{
		timer = new Timer();
		stime = 119;
		getcode.setBackgroundResource(R.drawable.bindphone_codebg);
		task = new TimerTask()
		{

			@Override
			public void run()
			{
				stime--;
				// The tick after -1 takes stime to -2 and stops the timer without posting, so the
				// handler sees -1 only once.
				if (stime < -1)
					timer.cancel();
				else
				{
					Message msg = new Message();
					msg.what = 0;
					mhandler.sendMessage(msg);
				}
			}

		};
		timer.schedule(task, 1000, 1000);

	}

	@Override
	protected void onDestroy()
	{
		// Stops the ticks and drops queued what=0 messages so the handler does not update views
		// after the activity is destroyed.
		if (timer != null)
			timer.cancel();
		mhandler.removeMessages(0);
		super.onDestroy();
	}

	/**
	 * Shows the spinner from a new thread with its own Looper. The loop ends when the dialog is
	 * dismissed. pdialog is assigned on that thread, so callers may still see null.
	 */
	public void showProDialog(final String mes)
	{
		Thread t = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				Looper.prepare();
				pdialog = new ProgressDialog(BindPhone.this);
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

	/**
	 * Returns the server's data flag only when the status is 200 and ret is 0; every other outcome
	 * returns false. Network, JSON and missing-key exceptions are all caught and turned into the
	 * fallback message.
	 */
	public boolean isbind()
	{
		boolean b = false;
		String url = LmqTools.BaseServerAPI + "isbind?devno="
				+ LmqTools.getDevno(this) + "&session="
				+ LmqTools.getSessionToken(this);
		try
		{
			HttpGet httpGet = new HttpGet(url);
			DefaultHttpClient httpclient = LmqTools.getHttpClient();

			// Copies the app-wide KSBApp.cookies into this client's cookie store before the
			// request.
			if (KSBApp.cookies != null && KSBApp.cookies.size() > 0)
			{
				for (int i = 0; i < KSBApp.cookies.size(); i++)
					httpclient.getCookieStore().addCookie(KSBApp.cookies.get(i));
			}

			HttpResponse response = httpclient.execute(httpGet);
			HttpEntity entity = response.getEntity();
			String str = EntityUtils.toString(entity);
			System.out.println(str);

			if (response.getStatusLine().getStatusCode() == 200)
			{
				JSONObject jb = new JSONObject(str);
				int error = jb.getInt("ret");
				// msg is stored even on success, so errormes always holds the last server text.
				errormes = jb.getString("msg");
				if (error == 0)
				{
					b = jb.getBoolean("data");
				}

			} else
				errormes = "获取数据失败！";
		} catch (Exception e)
		{
			System.out.println("login error happened  ");
			errormes = "获取数据失败！";
			e.printStackTrace();
		}
		return b;
	}

	/**
	 * Returns true only for HTTP 200 with ret 0. The phone number and code are concatenated into
	 * the query string without URL encoding.
	 */
	public boolean bindphone(String phoneno, String code)
	{
		boolean b = false;
		String url = LmqTools.BaseServerAPI + "bindmobile?devno="
				+ LmqTools.getDevno(this) + "&mobile=" + phoneno + "&code="
				+ code + "&session=" + LmqTools.getSessionToken(this);
		try
		{
			HttpGet httpGet = new HttpGet(url);
			DefaultHttpClient httpclient = LmqTools.getHttpClient();

			if (KSBApp.cookies != null && KSBApp.cookies.size() > 0)
			{
				for (int i = 0; i < KSBApp.cookies.size(); i++)
					httpclient.getCookieStore().addCookie(KSBApp.cookies.get(i));
			}

			HttpResponse response = httpclient.execute(httpGet);
			HttpEntity entity = response.getEntity();
			String str = EntityUtils.toString(entity);
			System.out.println(str);

			if (response.getStatusLine().getStatusCode() == 200)
			{
				JSONObject jb = new JSONObject(str);
				int error = jb.getInt("ret");
				errormes = jb.getString("msg");
				if (error == 0)
				{
					b = true;
				}

			} else
				errormes = "获取数据失败！";
		} catch (Exception e)
		{
			System.out.println("login error happened  ");
			errormes = "获取数据失败！";
			e.printStackTrace();
		}
		return b;
	}

	/**
	 * onPreExecute shows the spinner on the UI thread, doInBackground picks the endpoint by
	 * isjiechu, and onPostExecute closes the dialog if it has been assigned yet.
	 */
	public void asyncgetcode(String phoneno)
	{
		final String p = phoneno;
		AsyncTask<Void, Void, Boolean> mytask = new AsyncTask<Void, Void, Boolean>()
		{

			@Override
			protected void onPostExecute(Boolean result)
			{
				super.onPostExecute(result);
				if (pdialog != null)
				{
					pdialog.cancel();
					pdialog.dismiss();
					pdialog = null;
				}
				if (result)
				{
					Toast.makeText(BindPhone.this, "验证码已发送到您的手机！",
							Toast.LENGTH_SHORT).show();
					autoPlay();
				} else
				{
					stime = 0;
					Toast.makeText(BindPhone.this, errormes,
							Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			protected void onPreExecute()
			{
				super.onPreExecute();
				showProDialog("请稍后...");
			}

			@Override
			protected Boolean doInBackground(Void... params)
			{
				// Passes an empty code to the same endpoint that submit uses with the typed code.
				if (isjiechu == 1)
					return jiechubindphone(p, "");
				else
					return bindphone(p, "");
			}

		};
		mytask.execute();

	}

	/**
	 * Hides the soft keyboard for both input fields; any exception is printed and ignored.
	 */
	public void closeKeyBoard()
	{
		try
		{
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(phoneno.getWindowToken(), 0);
			inputmanger.hideSoftInputFromWindow(code.getWindowToken(), 0);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Same task shape as asyncgetcode, but sends the entered code and acts on success.
	 */
	public void asyncBind(String phoneno, final String code)
	{
		final String p = phoneno;
		AsyncTask<Void, Void, Boolean> mytask = new AsyncTask<Void, Void, Boolean>()
		{

			@Override
			protected void onPostExecute(Boolean result)
			{
				super.onPostExecute(result);
				if (pdialog != null)
				{
					pdialog.cancel();
					pdialog.dismiss();
					pdialog = null;
				}
				if (result)
				{
					// Broadcasts frametype 15 to the receiver registered for this action, before
					// either branch below runs.
					Intent it5 = new Intent("com.zenretec.myhomeframereceiver");
					it5.putExtra("frametype", 15);
					sendBroadcast(it5);// 发送广播

					if (isjiechu == 1)
					{
						Toast.makeText(BindPhone.this, "解除绑定成功！",
								Toast.LENGTH_SHORT).show();
						// Removal clears the stored number and marks the device unbound, while
						// binding stores p and marks it bound.
						LmqTools.setIsBind(BindPhone.this, "", false);
						BindPhone.this.finish();
					}else{
						Toast.makeText(BindPhone.this, "绑定成功！",
								Toast.LENGTH_SHORT).show();
					LmqTools.setIsBind(BindPhone.this, p, true);}
					// Runs in both branches, so the removal path calls finish twice.
					BindPhone.this.finish();

				} else
				{
					Toast.makeText(BindPhone.this, errormes,
							Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			protected void onPreExecute()
			{
				super.onPreExecute();
				showProDialog("请稍后...");
			}

			@Override
			protected Boolean doInBackground(Void... params)
			{
				if (isjiechu == 1)
					return jiechubindphone(p, code);
				else
					return bindphone(p, code);
			}

		};
		mytask.execute();

	}

	/**
	 * Unlike bindphone, the query string carries no devno, and the request begins with "?&".
	 */
	public boolean jiechubindphone(String phoneno, String code)
	{
		boolean b = false;
		String url = LmqTools.BaseServerAPI + "removebind?" + "&mobile="
				+ phoneno + "&code=" + code + "&session="
				+ LmqTools.getSessionToken(this);
		try
		{
			HttpGet httpGet = new HttpGet(url);
			DefaultHttpClient httpclient = LmqTools.getHttpClient();

			if (KSBApp.cookies != null && KSBApp.cookies.size() > 0)
			{
				for (int i = 0; i < KSBApp.cookies.size(); i++)
					httpclient.getCookieStore().addCookie(KSBApp.cookies.get(i));
			}

			HttpResponse response = httpclient.execute(httpGet);
			HttpEntity entity = response.getEntity();
			String str = EntityUtils.toString(entity);
			System.out.println(str);

			if (response.getStatusLine().getStatusCode() == 200)
			{
				JSONObject jb = new JSONObject(str);
				int error = jb.getInt("ret");
				errormes = jb.getString("msg");
				if (error == 0)
				{
					b = true;
				}

			} else
				errormes = "获取数据失败！";
		} catch (Exception e)
		{
			System.out.println("login error happened  ");
			errormes = "获取数据失败！";
			e.printStackTrace();
		}
		return b;
	}
}
