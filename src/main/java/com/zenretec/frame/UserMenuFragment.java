/*
 * Side-menu fragment that shows either a login form or a logged-in user panel, depending on the
 * login state stored in LmqTools. onCreateView inflates and caches the layout, and findView binds
 * the widgets. onActivityCreated then calls init, which wires the buttons and switches between the
 * two panels. A login runs checkData, then asyncLogin, whose background step Login posts the form
 * and parses the JSON reply; the shared errormes field carries failure text from that thread to
 * the toast in onPostExecute. Menu actions go to the host activity through
 * SLMenuListOnItemClickListener, so the host must implement it.
 */
package com.zenretec.frame;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenretec.ksb.KSBApp;
import com.zenretec.ksb.R;
import com.zenretec.ksb.Register;
import com.zenretec.tool.LmqTools;
import com.zenretec.ui.NewsShoucang;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class UserMenuFragment extends Fragment implements
		AdapterView.OnItemClickListener {

	/**
	 * Root view kept across onCreateView calls so the layout is inflated only once and then
	 * reused.
	 */
	private View mView;
	/**
	 * Host activity cast in onAttach; every selectItem call goes to it.
	 */
	private SLMenuListOnItemClickListener mCallback;

	private Button user_head, user_shoucang, user_settings, user_message,
			user_loginout;
	private LinearLayout loginView, userView;
	private TextView user_name;
	private ProgressDialog pdialog;
	/**
	 * Failure text written by Login on the background thread and shown by the toast in
	 * asyncLogin's onPostExecute; it stays empty until a failure sets it.
	 */
	private String errormes = "";

	private EditText usernametxt, userpwdtxt;
	private Button login, regist;
	private CheckBox rempwd, autologin;
	private ImageView showpwd;
	private ArrayList<HashMap<String, Object>> source;

	/**
	 * Implemented by the host activity, which receives a menu position to act on.
	 */
	public interface SLMenuListOnItemClickListener {
		void selectItem(int position);
	}

	@Override
	public void onAttach(Activity activity) {
		// The cast throws ClassCastException when the host does not implement the callback, and it
		// is rethrown with the activity's name so the problem shows at attach time.
		try {
			mCallback = (SLMenuListOnItemClickListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnResolveTelsCompletedListener");
		}
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (mView == null) {
			mView = inflater.inflate(R.layout.usermenu, null);
		}
		// A view can have only one parent, so the cached view is removed from its previous
		// container before it is returned; adding it again would otherwise throw.
		ViewGroup parent = (ViewGroup) mView.getParent();
		if (parent != null) {
			parent.removeView(mView);
		}
		// Widgets are rebound on every call, and init relies on these fields being set.
		findView();
		return mView;
	}

	/**
	 * Runs after onCreateView, so every widget from findView exists by the time init wires it.
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void findView() {
		usernametxt = (EditText) mView.findViewById(R.id.username);
		userpwdtxt = (EditText) mView.findViewById(R.id.userpwd);
		login = (Button) mView.findViewById(R.id.loginbt);
		regist = (Button) mView.findViewById(R.id.registbt);
		rempwd = (CheckBox) mView.findViewById(R.id.rempwd);
		autologin = (CheckBox) mView.findViewById(R.id.autologin);
		user_head = (Button) mView.findViewById(R.id.user_head);
		user_shoucang = (Button) mView.findViewById(R.id.user_shoucang);
		user_message = (Button) mView.findViewById(R.id.user_message);
		user_settings = (Button) mView.findViewById(R.id.user_settings);
		user_loginout = (Button) mView.findViewById(R.id.user_exit);
		user_name = (TextView) mView.findViewById(R.id.user_username);
		loginView = (LinearLayout) mView.findViewById(R.id.loginView);
		userView = (LinearLayout) mView.findViewById(R.id.userView);
		showpwd = (ImageView) mView.findViewById(R.id.showpwd);
	}

	/**
	 * Wires the register and login buttons and picks the visible panel. It is also called again
	 * after logout, where setOnClickListener replaces the earlier listeners rather than adding
	 * more.
	 */
	public void init() {
		regist.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent(getActivity(), Register.class);
				getActivity().startActivity(it);
			}
		});

		login.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				checkData();
			}
		});

		Boolean islogin = LmqTools.getLoginState(getActivity());
		if (islogin) {
			loginView.setVisibility(View.GONE);
			userView.setVisibility(View.VISIBLE);
			setUserData();
		} else {
			loginView.setVisibility(View.VISIBLE);
			userView.setVisibility(View.GONE);
			showpwd.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// Compares the exact input type: only a field whose type equals the
					// visible-password variation is switched back to masked text, and any other
					// type becomes visible.
					if (userpwdtxt.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
						userpwdtxt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
						showpwd.setBackgroundResource(R.drawable.login_repwd);
						// The field's own text is assigned again after the input type changes.
						userpwdtxt.setText(userpwdtxt.getText().toString());
					} else {
						userpwdtxt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
						showpwd.setBackgroundResource(R.drawable.login_notrepwd);
						userpwdtxt.setText(userpwdtxt.getText().toString());
					}
				}
			});

			setLoginData();
		}
	}

	/**
	 * Fills the user panel with the stored user name and wires its buttons; called from init and
	 * after a successful login.
	 */
	public void setUserData() {
		user_name.setText(LmqTools.getLoginUserName(getActivity()));
		user_loginout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the stored flag and rerunning init swaps the panels back to the login
				// form.
				LmqTools.setLogin(getActivity(), false);
				init();
			}
		});

		user_shoucang.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent shoucangIntent = new Intent(getActivity(),
						NewsShoucang.class);
				getActivity().startActivity(shoucangIntent);
				 // After starting NewsShoucang, also broadcasts this action string with frametype
				 // 5 to any receiver registered for it.
				 Intent back = new Intent("com.zenretec.myhomeframereceiver");
				 back.putExtra("frametype", 5);
				 getActivity().sendBroadcast(back);
			}
		});

		user_message.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Panel buttons reuse the host's selectItem with fixed positions: 1 here and 7 for
				// settings.
				mCallback.selectItem(1);
			}
		});

		user_settings.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mCallback.selectItem(7);
			}
		});
	}

	/**
	 * Restores both checkbox states from LmqTools and saves each change back as soon as it
	 * happens.
	 */
	public void setLoginData() {
		rempwd.setChecked(LmqTools.getRemPwd(getActivity()));
		autologin.setChecked(LmqTools.getAutoLogin(getActivity()));

		rempwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				LmqTools.setRemPwd(getActivity(), isChecked);
			}
		});
		autologin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				LmqTools.setAutoLogin(getActivity(), isChecked);
			}
		});

		// If either flag is set, the stored user name and the password stored for that name are
		// prefilled; with both set, the same values are simply written twice.
		if (LmqTools.getRemPwd(getActivity())) {
			usernametxt.setText(LmqTools.getLoginUserName(getActivity()));
			userpwdtxt.setText(LmqTools.getLoginUserPwd(getActivity(),
					LmqTools.getLoginUserName(getActivity())));
		}
		if (LmqTools.getAutoLogin(getActivity())) {
			usernametxt.setText(LmqTools.getLoginUserName(getActivity()));
			userpwdtxt.setText(LmqTools.getLoginUserPwd(getActivity(),
					LmqTools.getLoginUserName(getActivity())));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Guarded because mCallback is null before onAttach.
		if (mCallback != null) {
			mCallback.selectItem(position);
		}
	}

	/**
	 * onPreExecute shows the spinner, doInBackground calls Login off the main thread, and
	 * onPostExecute closes the dialog and updates the UI on the main thread.
	 */
	public void asyncLogin(final String username, final String pwd) {
		AsyncTask<Void, Void, Boolean> mytask = new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected void onPostExecute(Boolean result) {
				// The dialog is closed before the activity check, so it does not stay on screen if
				// the fragment was detached in the meantime.
				if (pdialog != null) {
					pdialog.cancel();
					pdialog.dismiss();
					pdialog = null;
				}
				// getActivity() returns null once the fragment is detached, and everything below
				// needs it.
				if (getActivity() == null) {
					return;
				}
				if (result) {
					LmqTools.setLogin(getActivity(), true);
					loginView.setVisibility(View.GONE);
					userView.setVisibility(View.VISIBLE);
					setUserData();
				} else {
					Toast.makeText(getActivity(), errormes, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			protected void onPreExecute() {
				showProDialog("请稍后...");
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				return Login(username, pwd);
			}
		};
		mytask.execute();
	}

	/**
	 * Builds a cancelable spinner dialog on the UI thread and stores it in pdialog, where
	 * onPostExecute closes it.
	 */
	public void showProDialog(final String mes) {
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				pdialog = new ProgressDialog(getActivity());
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
	 * Blocking network call made from doInBackground. It returns true only for HTTP 200 with ret 0
	 * and a data object holding a session; every false path leaves a message in errormes.
	 */
	public Boolean Login(String username, String pwd) {
		String url = LmqTools.BAseServiceAccount + "loginon";
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("username", username));
			params.add(new BasicNameValuePair("password", pwd));
			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			DefaultHttpClient httpclient = LmqTools.getHttpClient();
			HttpResponse response = httpclient.execute(httpPost);
			HttpEntity entity = response.getEntity();
			// The body is read before the status check, so it is consumed for every response.
			String str = EntityUtils.toString(entity);
			int status_code = response.getStatusLine().getStatusCode();
			if (status_code == 200) {
				System.out.println(status_code);
				// Cookies from the client's store are copied to KSBApp.cookies on any 200 reply,
				// and again when ret is 0.
				KSBApp.cookies = httpclient.getCookieStore().getCookies();
				JSONObject jb = new JSONObject(str);
				int error = jb.getInt("ret");
				// The server's msg is kept as the failure text, so a non-zero ret shows the
				// server's own message.
				errormes = jb.getString("msg");
				if (error == 0) {
					KSBApp.cookies = httpclient.getCookieStore().getCookies();
					if (jb.getString("data") == null
							|| jb.getString("data").equalsIgnoreCase("null")) {
						errormes = "没有相关数据";
						return false;
					} else {
						// The session token, the uid (optString gives an empty string when uid is
						// missing) and the typed credentials are saved through LmqTools.
						String session = jb.getJSONObject("data").getString(
								"session");
						LmqTools.setSessionToken(getActivity(), session);
						LmqTools.setLoginUId(getActivity(), jb.getJSONObject("data").optString("uid"));
						LmqTools.setLoginUsernameAndPwd(getActivity(), username,
								pwd);
						return true;
					}
				} else {
					return false;
				}
			} else {
				errormes = "登录失败!";
				return false;
			}
		} catch (Exception e) {
			// Any exception, such as a network failure or a missing JSON key, ends as false with a
			// generic failure message.
			System.out.println("login error happened  ");
			errormes = "登录失败！";
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Trims both fields and shows a prompt for the first empty one; the login starts only when
	 * both have text. For example, name " ab " with an empty password prompts for the password.
	 */
	public void checkData() {
		String usernamestr = usernametxt.getText().toString().trim();
		String userpwdstr = userpwdtxt.getText().toString().trim();
		if (usernamestr.length() == 0) {
			Toast.makeText(getActivity(), "请输入用户名", Toast.LENGTH_SHORT).show();
		} else if (userpwdstr.length() == 0) {
			Toast.makeText(getActivity(), "请输入密码", Toast.LENGTH_SHORT).show();
		} else {
			asyncLogin(usernamestr, userpwdstr);
		}
	}
}
