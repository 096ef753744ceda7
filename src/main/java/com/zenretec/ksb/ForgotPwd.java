/*
 * First step of a password reset. The code button validates the number and runs sendcode in an
 * AsyncTask against NewServerApi's resetPassword, then starts a 59-second resend countdown driven
 * by a Timer thread and a main-thread Handler. Next only checks that both fields are non-empty,
 * then passes the phone number and code to ForgotPwdSubmit with request code 1. When that screen
 * returns RESULT_OK, this one finishes as well.
 */
package com.zenretec.ksb;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zenretec.tool.LmqTools;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class ForgotPwd extends MyActivity
{
	private EditText phoneno;
	private EditText vertifycode;
	private Button getcode;
	private String errormes = "";
	private ProgressDialog pdialog;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result for request 1 closes this screen; a cancelled submit screen
		// leaves the user here to retry.
		if (resultCode == RESULT_OK && requestCode == 1)
		{
			finish();
		}

	}

	@Override
	public void onCreate()
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.forgotpwd);
		init();
	}

	public void init()
	{
		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				closeKeyBoard();
				finish();
			}

		});
		phoneno = (EditText) findViewById(R.id.phoneno);
		vertifycode = (EditText) findViewById(R.id.vertifycode);
		getcode = (Button) findViewById(R.id.codebt);
		getcode.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				String phonestr = phoneno.getText().toString();
				if (phonestr.length() == 0)
				{
					Toast.makeText(ForgotPwd.this, "请输入手机号！",
							Toast.LENGTH_SHORT).show();
				} else if (!LmqTools.isPhone(phonestr))
				{
					Toast.makeText(ForgotPwd.this, "请输入正确的手机号！",
							Toast.LENGTH_SHORT).show();
				} else
				{
					asyncgetcode(phonestr);
				}
			}

		});

		Button next = (Button) findViewById(R.id.nextbt);
		next.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				String ph = phoneno.getText().toString();
				String co = vertifycode.getText().toString();
				// Only emptiness is checked here; the isPhone format check applies only to the
				// get-code button.
				if (ph.length() == 0)
				{
					Toast.makeText(ForgotPwd.this, "请输入手机号！",
							Toast.LENGTH_SHORT).show();
				} else if (co.length() == 0)
				{
					Toast.makeText(ForgotPwd.this, "请输入验证码！",
							Toast.LENGTH_SHORT).show();
				} else
				{
					Intent it = new Intent(ForgotPwd.this,
							ForgotPwdSubmit.class);
					it.putExtra("phoneno", ph);
					it.putExtra("code", co);
					// Request code 1 must match the check in onActivityResult for this screen to
					// close after a successful reset.
					startActivityForResult(it, 1);
				}
			}

		});
	}

	public void closeKeyBoard()
	{
		try
		{
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(phoneno.getWindowToken(), 0);
			inputmanger.hideSoftInputFromWindow(vertifycode.getWindowToken(), 0);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Shows the spinner before the request, closes it afterwards, and starts the countdown only on
	 * success.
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
					Toast.makeText(ForgotPwd.this, "验证码已发送到您的手机！",
							Toast.LENGTH_SHORT).show();
					autoPlay();
				} else
				{
					stime = 0;
					Toast.makeText(ForgotPwd.this, errormes,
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
				return sendcode(p);
			}

		};
		mytask.execute();

	}

	/**
	 * Sends neither cookies nor a session token. Returns true only for HTTP 200 with ret 0;
	 * otherwise errormes holds the server's msg or the fallback text.
	 */
	public boolean sendcode(String phoneno)
	{
		boolean b = false;
		String url = LmqTools.NewServerApi + "resetPassword?mobile=" + phoneno;
		System.out.println(url);
		try
		{
			HttpGet httpGet = new HttpGet(url);
			DefaultHttpClient httpclient = LmqTools.getHttpClient();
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
				errormes = "发送失败！";
		} catch (Exception e)
		{
			System.out.println("login error happened  ");
			errormes = "发送失败！";
			e.printStackTrace();
		}
		return b;
	}

	/**
	 * The spinner is created on the UI thread, so pdialog is set before the task can finish.
	 */
	public void showProDialog(final String mes)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				pdialog = new ProgressDialog(ForgotPwd.this);
				pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pdialog.setTitle("");
				pdialog.setMessage(mes);
				pdialog.setIndeterminate(false);
				pdialog.setCancelable(true);
				pdialog.show();
			}

		});
	}

	private Timer timer;
	private TimerTask task;
	/**
	 * Countdown length in seconds; -1 marks the end.
	 */
	private int stime = 59;
	/**
	 * Runs on the main thread. Starting from 59, the first tick shows "(58)", and the tick
	 * reaching -1 re-enables the button.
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
	 * Resets stime to 59 and ticks once per second after a one-second delay on the Timer thread.
	 */
	public void autoPlay()
	{
		timer = new Timer();
		stime = 59;
		getcode.setBackgroundResource(R.drawable.bindphone_codebg);
		task = new TimerTask()
		{

			@Override
			public void run()
			{
				stime--;
				// The tick that reaches -2 cancels the timer without posting, so -1 is handled
				// only once.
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
		// Stops ticking and clears pending messages so no view updates happen after destruction.
		if (timer != null)
			timer.cancel();
		mhandler.removeMessages(0);
		super.onDestroy();
	}
}
