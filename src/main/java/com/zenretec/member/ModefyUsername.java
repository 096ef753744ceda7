/*
 * Lets the user change their nickname. The next button validates the field, and an AsyncTask then
 * sends the new nickname with the stored username and session token as an HTTP GET in the
 * background. Back on the UI thread it either saves the nickname locally and closes the screen, or
 * toasts the reason. The errormes field is shared: the background request writes it and
 * onPostExecute reads it.
 */
package com.zenretec.member;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenretec.ksb.KSBApp;
import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;
import com.zenretec.tool.LmqTools;

import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class ModefyUsername extends MyActivity {

	private EditText usernametxt;

	private ProgressDialog pdialog;

	private Context mcontext;

	private String errormes;

	@Override
	public void onCreate() {
		// The no-title feature must be requested before setContentView adds content; otherwise
		// Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.modefyusername);
		mcontext = this;
		init();
	}

	public void init() {
		Button back = (Button) this.findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ModefyUsername.this.finish();
			}
		});

		usernametxt = (EditText) findViewById(R.id.username);

		TextView clear = (TextView) this.findViewById(R.id.cancle);
		clear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				usernametxt.setText("");
			}
		});

		Button nextbt = (Button) this.findViewById(R.id.nextbt);
		nextbt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String ud = usernametxt.getText().toString();
				// Length counts UTF-16 chars. An empty field gets its own toast, a one-char or
				// 17-char name gets the 2-16 toast, and only names of 2 to 16 chars are sent.
				if (ud.length() == 0) {
					Toast.makeText(mcontext, "请输入新昵称！", Toast.LENGTH_SHORT).show();
				} else if (ud.length() < 2 || ud.length() > 16) {
					Toast.makeText(mcontext, "请输入2-16个字符！", Toast.LENGTH_SHORT).show();
				} else {
					closeKeyBoard();
					asyncChangeNick(ud);
				}
			}
		});
	}

	public void closeKeyBoard() {
		// Any failure while hiding the keyboard is only printed, so the caller still goes on to
		// send the request.
		try {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(usernametxt.getWindowToken(), 0);
		} catch (Exception mye) {
			mye.printStackTrace();
		}
	}

	public void asyncChangeNick(final String yuanpwdstr) {
		AsyncTask<Void, Void, Boolean> mytask = new AsyncTask<Void, Void, Boolean>() {

			// Runs on the UI thread after doInBackground. The dialog is dismissed and cleared
			// first; true then saves the nickname and finishes the activity, while false toasts
			// whatever errormes holds.
			@Override
			protected void onPostExecute(Boolean result) {
				if (pdialog != null) {
					pdialog.cancel();
					pdialog.dismiss();
					pdialog = null;
				}
				if (result) {
					LmqTools.setLoginNickName(mcontext, yuanpwdstr);
					Toast.makeText(mcontext, "昵称修改成功！", Toast.LENGTH_SHORT).show();
					ModefyUsername.this.finish();
				} else {
					Toast.makeText(mcontext, errormes, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			protected void onPreExecute() {
				showProDialog("请稍后...");
			}

			// Runs off the UI thread, so the blocking HTTP call in changeNickName does not stall
			// the screen.
			@Override
			protected Boolean doInBackground(Void... params) {
				return changeNickName(yuanpwdstr);
			}
		};
		mytask.execute();
	}

	/**
	 * Returns true only for an HTTP 200 whose JSON has ret equal to 0. Every other outcome returns
	 * false with errormes set, including a thrown exception.
	 */
	public boolean changeNickName(String newname) {
		boolean ret = false;
		// The username and nickname are URL-encoded. The session token is appended as stored.
		String url = LmqTools.NewServerApi + "modifynickname?username="
				+ URLEncoder.encode(LmqTools.getLoginUserName(mcontext)) + "&nickname=" + URLEncoder.encode(newname) + "&session="
				+ LmqTools.getSessionToken(mcontext);
		try {
			HttpGet httpGet = new HttpGet(url);
			DefaultHttpClient httpclient = LmqTools.getHttpClient();
			// Each cookie in KSBApp.cookies is copied into the client's cookie store so it is sent
			// with this request.
			if (KSBApp.cookies != null && KSBApp.cookies.size() > 0) {
				for (int i = 0; i < KSBApp.cookies.size(); i++) {
					httpclient.getCookieStore().addCookie(KSBApp.cookies.get(i));
				}
			}

			HttpResponse loginResp = httpclient.execute(httpGet);
			HttpEntity loginentity = loginResp.getEntity();
			String ra = EntityUtils.toString(loginentity);
			System.out.println(ra);
			int responseCode = loginResp.getStatusLine().getStatusCode();
			if (responseCode == 200) {
				JSONObject jb = new JSONObject(ra);
				int error = jb.getInt("ret");
				// The server's msg is kept even when ret is non-zero, so onPostExecute can show it
				// as the failure reason.
				errormes = jb.getString("msg");
				if (error == 0) {
					ret = true;
					LmqTools.setLoginNickName(mcontext, newname);
				}
			} else {
				errormes = "修改失败！";
			}
		} catch (Exception e) {
			System.out.println("login error happened  ");
			errormes = "修改失败！";
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Builds the dialog on a new thread that prepares its own Looper; Looper.loop keeps that
	 * thread handling the dialog until the looper is quit. The LmqTools dismiss listener is
	 * attached before show.
	 */
	@Override
	public void showProDialog(final String mes) {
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
}
