/*
 * Collects an ID card number and records it in two requests. First a form POST to login.ashx is
 * sent through OkHttpUtils. If its status is "success", a GET to modifyCardId runs in an
 * AsyncTask. Both paths share the pdialog progress dialog and the errormes text, and each callback
 * dismisses and clears the dialog before reporting. When the second request succeeds, the number
 * is stored through LmqTools and the activity finishes.
 */
package com.zenretec.ksb;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.toolbox.Volley;
import com.zenretec.tool.LmqTools;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

//注册补充身份证号
public class Regist_Buchong_Idcard extends MyActivity {
	private ProgressDialog pdialog;
	private String errormes = "";
	private EditText phoneno;

	private Dialog wsDialog;
	private LayoutInflater inflater;

	Context mcontext;

	/**
	 * A result with request code 1 and RESULT_OK closes this screen as well.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == 1) {
			finish();
		}
	}

	@Override
	public void onCreate() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.regist_buchong_idcard);

		init();

		// mcontext is assigned after init(), but the listeners read it only when a button is
		// tapped, which happens after onCreate returns.
		mcontext = this;
	}

	public void init() {
		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// when opened for modification, leave directly; otherwise confirm first
				if (getIntent().getBooleanExtra("modefy", false)) {

					finish();

				} else {
					WsDialog();
				}

			}

		});
		phoneno = (EditText) findViewById(R.id.phoneno);

		Button next = (Button) findViewById(R.id.nextbt);
		next.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				String ph = phoneno.getText().toString();
				// Only an empty field is rejected; no format check is made, so spaces or any other
				// text are sent as entered.
				if (ph.length() == 0) {
					Toast.makeText(Regist_Buchong_Idcard.this, "请输入身份证号！",
							Toast.LENGTH_SHORT).show();
					return;
				} else {
					closeKeyBoard();
					Action_SubIdcard(ph);

				}

			}

		});

		Button title = (Button) findViewById(R.id.title);
		if (getIntent().getStringExtra("title") != null
				&& getIntent().getStringExtra("title").length() > 0) {
			title.setText(getIntent().getStringExtra("title"));
		}
	}

	/**
	 * Builds the leave-confirmation dialog each time it is called: ws_qr dismisses it and finishes
	 * the activity, while ws_qx only dismisses it.
	 */
	private void WsDialog() {
		wsDialog = new Dialog(this);
		inflater = this.getLayoutInflater();
		View vDialog = inflater.inflate(R.layout.wsinfo_dialog, null);

		Button ws_qx = (Button) vDialog.findViewById(R.id.ws_qx);
		Button ws_qr = (Button) vDialog.findViewById(R.id.ws_qr);

		ws_qr.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				wsDialog.dismiss();
				finish();
			}
		});

		ws_qx.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				wsDialog.dismiss();
			}
		});

		wsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		wsDialog.setContentView(vDialog);
		wsDialog.show();
	}

	public void closeKeyBoard() {
		try {
			InputMethodManager inputmanger = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Exceptions here, such as a missing input service, are printed and ignored, so a
			// failure to hide the keyboard never stops the submit.
			inputmanger.hideSoftInputFromWindow(phoneno.getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The dialog is built on the UI thread, so pdialog is set before a callback can run.
	 */
	public void showProDialog(final String mes) {
		runOnUiThread(new Runnable() {
			public void run() {

				pdialog = new ProgressDialog(Regist_Buchong_Idcard.this);
				pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pdialog.setTitle("");
				pdialog.setMessage(mes);
				pdialog.setIndeterminate(false);
				pdialog.setCancelable(true);

				pdialog.show();

			}

		});
	}

	public void asyncsubmit(final String mobile) {
		AsyncTask<Void, Void, Boolean> mytask = new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected void onPostExecute(Boolean result) {

				// The null check covers a dialog already closed by an earlier callback.
				if (pdialog != null) {
					pdialog.cancel();
					pdialog.dismiss();
					pdialog = null;
				}
				if (result) {
					Toast.makeText(Regist_Buchong_Idcard.this, "资料已完善！",
							Toast.LENGTH_SHORT).show();

					LmqTools.setLoginCardId(Regist_Buchong_Idcard.this, mobile);

					Regist_Buchong_Idcard.this.finish();
				} else {
					Toast.makeText(Regist_Buchong_Idcard.this, errormes,
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			protected void onPreExecute() {

				showProDialog("请稍后...");
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				return submit(mobile);

			}
		};
		mytask.execute();
	}

	/**
	 * Runs on the AsyncTask background thread and returns true only when the HTTP status is 200
	 * and "ret" is 0. "msg" is copied into errormes even on success. A non-200 status, or any
	 * exception including a missing JSON key, sets errormes to "发送失败！". For example,
	 * {"ret":1,"msg":"x"} returns false and the toast shows "x".
	 */
	public boolean submit(String mobile) {
		boolean flag = false;

		// The value passed as mobile is the card number, and the session token comes from LmqTools
		// for this context.
		String url = LmqTools.NewServerApi + "modifyCardId?cardid="
				+ mobile + "&session="
				+ LmqTools.getSessionToken(this);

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

	public void Action_SubIdcard(final String idcard) {

		Volley.newRequestQueue(mcontext).stop();

		final String uid = LmqTools.getLoginGid(mcontext);
		// The hash is LmqTools.getBMMd5Str over the gid followed by the card number; the same two
		// values are also sent as "gid" and "s".
		String md5strString = LmqTools.getBMMd5Str(uid + idcard);

		// Clearing errormes here keeps an earlier failure message from showing if this request
		// fails without setting one.
		errormes = "";

		String posturl = LmqTools.NewBMServerApi + "login.ashx";
		Map<String, String> params = new HashMap<String, String>();
		
		params.put("gid", uid);
		params.put("s", idcard);
		params.put("atypes", "3");
		params.put("u", LmqTools.MD5_USER);
		params.put("hash", md5strString);

		PostFormBuilder pf = OkHttpUtils.post().url(posturl).params(params);

		pf.build().execute(new StringCallback() {

			@Override
			public void onError(Call call, Exception e, int id) {
				Log.e("TAG", e.getMessage());
				e.printStackTrace();
				if (pdialog != null) {
					pdialog.cancel();
					pdialog.dismiss();
					pdialog = null;
				}
				Toast.makeText(mcontext, "网络连接失败,请检查网络连接后重试!",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(String result, int id) {
				Log.d("TAG", result.toString());
				if (pdialog != null) {
					pdialog.cancel();
					pdialog.dismiss();
					pdialog = null;
				}
				try {
					JSONObject response = new JSONObject(result);
					String error = response.getString("status");
					// "failinfo" is optional; when it is absent errormes becomes empty, so a
					// failure toast shows no text.
					errormes = (response.has("failinfo")) ? response
							.getString("failinfo") : "";
					// The status is compared ignoring case. On success the card number is stored
					// locally before the second request starts, and asyncsubmit then shows its own
					// progress dialog.
					if (error.equalsIgnoreCase("success")) {
						
						LmqTools.setLoginCardId(Regist_Buchong_Idcard.this, idcard);
						
						asyncsubmit(idcard);

					} else {
						Toast.makeText(mcontext, errormes, Toast.LENGTH_SHORT)
								.show();
					}

				} catch (Exception e) {
					// A response that is not valid JSON or lacks "status" is only printed: the
					// dialog is already gone and no toast is shown.
					e.printStackTrace();

				}
			}

		});
		// The dialog is requested after the request is queued. Its callbacks run later on the UI
		// thread, where pdialog is set first.
		showProDialog("请稍后...");

	}

}
