/*
 * Shows one entry of a multi-step sign-up form and submits the whole form when it is complete. The
 * form is a JSON object read through LmqTools.getNewBMData, with a "base" array and an "other"
 * array, and each screen edits one element of "other" at position index. Each action copies the
 * typed text into that element's "content", writes the object back and reloads it, so every screen
 * sees the same stored state. Next opens another instance of this activity for index + 1, and the
 * last screen hides Next and enables submit. Submitting checks the required entries and an
 * uploaded head image, then posts every field and opens a web page on success.
 */
package com.zenretec.bm;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.Volley;
import com.zenretec.bm.newbm.NewBM_Web;
import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;
import com.zenretec.tool.LmqTools;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewBM_Input3 extends MyActivity
{
	private Context             mcontext;
	private TextView            linear_inputinfo_title;
	private EditText            inputmes;
	private Button              next;
	/**
	 * Position of this screen's entry in otherform. It is taken from the "index" extra (default 0)
	 * in setDefaultData.
	 */
	private int                 index;
	/**
	 * Maximum length for this entry, parsed from the entry's "wordslength" value. The limit is
	 * enforced only when it is above 10.
	 */
	private int                 wordslength;
	private TextView            linear_inputinfo_wordlength;
	/**
	 * The element of otherform that this screen edits. getNewBMData reassigns it after every
	 * reload, so it never holds an object from an older parse.
	 */
	private JSONObject          currentform;
    /**
     * The "other" array of the stored form. checkNewBMData and getNewBMData replace it with a
     * fresh parse, so local edits must be saved before either of them runs.
     */
    private JSONArray otherform;
	private ProgressDialog      pdialog;
	private TextView            txt_submint;
	private ProgressBar         myprogress;
	private LinearLayout        input_submit;
	/**
	 * Server "failinfo" text from the last submit response, or empty when the response has none.
	 */
	private String              errormes            = "";
	/**
	 * Static, so one key loaded by loadPublicKey is shared by every instance and by later
	 * encryptWithRSA calls.
	 */
	private static RSAPublicKey publicKey           = null;

	@Override
	protected void onResume() {
		// The stored form is reloaded on each resume, so text saved by a later screen shows up
		// again when the user comes back to this one.
		super.onResume();
		getNewBMData();
		setDefaultData();
		// 检查表单内容，不完整将不允许提交
		if (checkNewBMData()) {
			txt_submint.setBackgroundColor(Color.rgb(47, 154, 222));
			txt_submint.setClickable(true);
		}
		else {
			txt_submint.setBackgroundColor(Color.rgb(210, 210, 210));
			txt_submint.setClickable(false);
		}
		// 如果是最后一个框，提交按钮可用
		if (index == otherform.length() - 1) {
			txt_submint.setBackgroundColor(Color.rgb(47, 154, 222));
			txt_submint.setClickable(true);
		}
	}

	@Override
	public void onCreate() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.bm_inputinfo_3);
		mcontext = this;
		init();
	}

	/**
	 * Looks up the views and attaches the listeners. An exception here is only printed, so any
	 * view looked up after the failing step stays null.
	 */
	public void init() {
		try {
			Button back = (Button) findViewById(R.id.back);
			back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 最后一页，点击了直接返回，则保存数据
					if (index >= otherform.length() - 1) {
						try {
							String inputstr = inputmes.getText().toString();
							if (otherform.getJSONObject(index).getInt("mustbe") == 1) {
							}
							otherform.getJSONObject(index).put("content", inputstr);
							saveNewBMData();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					finish();
				}
			});
			txt_submint = (TextView) findViewById(R.id.txt_submint);
			linear_inputinfo_wordlength = (TextView) findViewById(R.id.linear_inputinfo_wordlength);
			next = (Button) findViewById(R.id.next);
			next.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// checkNewBMData_Current also saves the typed text, so the text is stored
						// even when validation fails and the toast names the missing field.
						if (!checkNewBMData_Current()) {
							Toast.makeText(mcontext, "请输入" + otherform.getJSONObject(index).getString("showname"),
									Toast.LENGTH_SHORT).show();
						}
						else {
							if (index < otherform.length() - 1) {
								Intent it = new Intent(mcontext, NewBM_Input3.class);
								// Copies the incoming extras such as entryid, dwId and idcard, so
								// every later screen can still submit. The current otherform and
								// the next index are then added on top.
								it.putExtras(getIntent());
								it.putExtra("otherform", otherform.toString());
								it.putExtra("mainform", getIntent().getStringExtra("mainform"));
								it.putExtra("index", index + 1);
								// The request code is the current index. No result handling
								// appears in this class.
								startActivityForResult(it, index);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			input_submit = (LinearLayout) findViewById(R.id.input_submit);
			input_submit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					String inputstr = inputmes.getText().toString();
					try {
						// The text is stored before the head-image and completeness checks, so it
						// is kept even when submission is refused.
						otherform.getJSONObject(index).put("content", inputstr);
						saveNewBMData();
						if (!getIntent().getBooleanExtra("hasuploadHead", false)) {
							Toast.makeText(mcontext, "请上传头像!", Toast.LENGTH_SHORT).show();
						}
						//检查表单是否完整
						else if (checkNewBMData()) {
							Action_SubForm();
						} else {
							Toast.makeText(mcontext, "请填写完整报名表!", Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			txt_submint.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					try {
						String inputstr = inputmes.getText().toString();
						// A required entry that is empty is refused here before anything is saved.
						// The input_submit handler above does no such check and relies on
						// checkNewBMData alone.
						if (otherform.getJSONObject(index).getInt("mustbe") == 1) {
							if (inputstr.length() == 0) {
								Toast.makeText(mcontext, "请输入报名信息!", Toast.LENGTH_SHORT).show();
								return;
							}
						}
						otherform.getJSONObject(index).put("content", inputstr);
						saveNewBMData();
						if (!getIntent().getBooleanExtra("hasuploadHead", false)) {
							Toast.makeText(mcontext, "请上传头像!", Toast.LENGTH_SHORT).show();
						}
						//检查表单是否完整
						else if (checkNewBMData()) {
							Action_SubForm();
						} else {
							Toast.makeText(mcontext, "请填写完整报名表!", Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			inputmes = (EditText) findViewById(R.id.inputmes);
			linear_inputinfo_title = (TextView) findViewById(R.id.linear_inputinfo_title);
			inputmes.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Runs after every edit and updates the counter, e.g. "12/50".
					int length = inputmes.getText().toString().length();
					linear_inputinfo_wordlength.setText(length + "/" + wordslength);
					// For example, with a limit of 50 and 53 characters typed, the text is cut to
					// 50, a toast is shown, the cursor moves to the end and the counter reads
					// "50/50". setText fires this watcher again, but the new length equals the
					// limit, so nothing further is cut.
					if (wordslength > 10) {
						if (length > wordslength) {
							inputmes.setText(inputmes.getText().toString().substring(0, wordslength));
							Toast.makeText(mcontext, "最多只能输入" + wordslength + "个字符!", Toast.LENGTH_SHORT).show();
							//光标移到末尾
							inputmes.setSelection(inputmes.getText().toString().length());
							linear_inputinfo_wordlength.setText(
									inputmes.getText().toString().length() + "/" + wordslength);
						}
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills the screen from the stored entry at index. It must run after getNewBMData, because it
	 * reads otherform.
	 */
	public void setDefaultData() {
		try {
			index = getIntent().getIntExtra("index", 0);
			currentform = otherform.getJSONObject(index);
			String titstr = currentform.getString("showname");
			// Required entries get "(必填)" appended. The red span runs from the title's length to
			// one before the end, so for the title "姓名" (length 2, full length 6) the span is [2,
			// 5).
			if (currentform.getInt("mustbe") == 1) {
				// 设置字体颜色
				SpannableString spannableString = new SpannableString(titstr + "(必填)");
				ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#ff0000"));
				spannableString.setSpan(colorSpan, titstr.length(), spannableString.length() - 1,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				linear_inputinfo_title.setText(spannableString);
			} else {
				linear_inputinfo_title.setText(titstr);
			}
			// 如果是最后一个框，隐藏下一步，提交按钮可用
			if (index == otherform.length() - 1) {
				next.setVisibility(View.GONE);
				txt_submint.setBackgroundColor(Color.rgb(47, 154, 222));
				txt_submint.setClickable(true);
			} else {
				next.setVisibility(View.VISIBLE);
				txt_submint.setBackgroundColor(Color.rgb(210, 210, 210));
				txt_submint.setClickable(false);
			}
			String content = "";
			if (currentform.has("content")) {
				content = currentform.getString("content");
			}
			inputmes.setText(content);
			// Integer.valueOf throws on a missing or non-numeric value, and the shared catch then
			// skips the counter update below.
			wordslength = Integer.valueOf(currentform.getString("wordslength"));
			int length = inputmes.getText().toString().length();
			linear_inputinfo_wordlength.setText(length + "/" + wordslength);
			if (wordslength > 10) {
				if (length > wordslength) {
					inputmes.setText(inputmes.getText().toString().substring(0, wordslength));
					Toast.makeText(mcontext, "最多只能输入" + wordslength + "个字符!", Toast.LENGTH_SHORT).show();
					//光标移到末尾
					inputmes.setSelection(inputmes.getText().toString().length());
					linear_inputinfo_wordlength.setText(inputmes.getText().toString().length() + "/" + wordslength);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Saves the typed text, which also reloads currentform, and then returns false only when the
	 * entry is required and its content is empty. Any exception leaves the result true.
	 */
	public boolean checkNewBMData_Current() {
		boolean ret = true;
		try {
			String inputstr = inputmes.getText().toString();
			otherform.getJSONObject(index).put("content", inputstr);
			saveNewBMData();

			// JSONObject.getString converts a numeric "mustbe" to text, so both 1 and "1" pass
			// this parse.
			int mustbe = Integer.valueOf(currentform.getString("mustbe"));
			if (mustbe == 1) {
				if (!currentform.has("content") || currentform.getString("content").length() == 0) {
					ret = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Reads the stored form and replaces both otherform and currentform with the freshly parsed
	 * objects.
	 */
	public void getNewBMData() {
		try {
			String bmdata = LmqTools.getNewBMData(mcontext);
			JSONObject jb0 = new JSONObject(bmdata);
			otherform = jb0.getJSONArray("other");
			currentform = otherform.getJSONObject(index);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes back the stored "base" array unchanged together with the in-memory otherform.
	 */
	public void saveNewBMData() {
		try {
			String bmdata = LmqTools.getNewBMData(mcontext);
			JSONObject jb0 = new JSONObject(bmdata);
			JSONArray mainform = jb0.getJSONArray("base");
			JSONObject jb = new JSONObject();
			jb.put("base", mainform);
			jb.put("other", otherform);
			LmqTools.saveNewBMData(mcontext, jb.toString());
			//保存数据之后，再次更新otherform
			getNewBMData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true only if every entry in "base", then in "other", either has "mustbe" other than
	 * 1 or has non-empty content. The first failing entry returns false, and any parse error also
	 * gives false.
	 */
	public boolean checkNewBMData() {
		boolean ret = false;
		try {
			// 先判断基本项
			String bmdata = LmqTools.getNewBMData(mcontext);
			JSONObject jb0 = new JSONObject(bmdata);
			JSONArray mainform = jb0.getJSONArray("base");
			// Also replaces the field otherform as a side effect, dropping any unsaved in-memory
			// edits.
			otherform = jb0.getJSONArray("other");

			if (mainform != null && mainform.length() > 0) {
				for (int i = 0; i < mainform.length(); i++) {
					JSONObject jb = mainform.getJSONObject(i);
					int mustbe = Integer.valueOf(jb.getString("mustbe"));
					if (mustbe == 1) {
						if (!jb.has("content") || jb.getString("content").length() == 0) {
							return ret;
						}
					}
				}
			}
			if (otherform != null && otherform.length() > 0) {
				for (int i = 0; i < otherform.length(); i++) {
					JSONObject jb = otherform.getJSONObject(i);
					int mustbe = Integer.valueOf(jb.getString("mustbe"));
					if (mustbe == 1) {
						if (!jb.has("content") || jb.getString("content").length() == 0) {
							return ret;
						}
					}
				}
			}
			// Reached when both arrays pass or are empty. Empty arrays count as complete.
			ret = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Posts the whole form to entryForm.ashx with OkHttpUtils. Both callbacks close the progress
	 * dialog before handling the result.
	 */
	public void Action_SubForm() {
		try {
			Volley.newRequestQueue(mcontext);
			String id = getIntent().getStringExtra("entryid");
			String uid = LmqTools.getLoginGid(mcontext);
			Log.d("KSZJ","加密字符串:"+id+uid);
			// The hash sent with the form is computed from id and uid concatenated.
			String md5strString = LmqTools.getBMMd5Str(id + uid);
			Log.d("KSZJ","加密字符串加密后:"+md5strString);
			String dwinfo = getIntent().getStringExtra("dwId") + "," + getIntent().getStringExtra("dwName");
			String zwinfo = getIntent().getStringExtra("gwId") + "," + getIntent().getStringExtra("gwName");
			String par = getParStr();
			String url = LmqTools.NewBMServerApi + "entryForm.ashx?id=" + id + "&uid=" + uid + "&dwinfo="
					+ URLEncoder.encode(dwinfo, "utf-8") + "&zwinfo=" + URLEncoder.encode(zwinfo, "utf-8")
					+ "&atypes=2&" + par + "&u=" + LmqTools.MD5_USER + "&hash=" + md5strString;
			Log.d("KSZJ","请求表单:"+url);
			errormes = "";

			String posturl = LmqTools.NewBMServerApi + "entryForm.ashx";

			// Fixed keys are put first and form fields are merged next, so a field whose formname
			// equals id, uid or dwinfo overwrites that value. "u" and "hash" are put afterwards,
			// so fields cannot change them.
			Map<String, String> params = new HashMap<String, String>();
			params.put("id", id);
			params.put("uid", uid);
			String istest = getIntent().getStringExtra("test");
			if(istest!=null&&istest.length()>0){
				params.put("test", istest);
			}
			params.put("dwinfo", dwinfo);
			params.put("zwinfo", zwinfo);
			params.put("atypes", "2");
			// If getParStr_Map fails it returns null, and putAll then throws, so the outer catch
			// stops the request before it is sent.
			params.putAll(getParStr_Map(params));
			params.put("u", LmqTools.MD5_USER);
			params.put("hash", md5strString);
			Log.d("KSZJ","请求表单:"+params);
			PostFormBuilder pf = OkHttpUtils.post().url(posturl).params(params);

			pf.build()
			.execute(new StringCallback()
			{
				@Override
				public void onError(Call call, Exception e,int id)
				{
					Log.e("TAG", e.getMessage());
					e.printStackTrace();
					if (pdialog != null) {
						pdialog.cancel();
						pdialog.dismiss();
						pdialog = null;
					}
					Toast.makeText(mcontext, "网络连接失败,请检查网络连接后重试!", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onResponse(String result,int id)
				{
					Log.d("TAG", result.toString());
					if (pdialog != null) {
						pdialog.cancel();
						pdialog.dismiss();
						pdialog = null;
					}

					try {
						JSONObject response = new JSONObject(result);
						String error = response.getString("status");
						// Status is compared ignoring case, so "Success" also counts. A missing
						// "status" throws and only the stack trace is printed.
						errormes = response.has("failinfo") ? response.getString("failinfo") : "";
						if (error.equalsIgnoreCase("success")) {
							Toast.makeText(mcontext, "提交成功!", Toast.LENGTH_SHORT).show();
							Intent it = new Intent(mcontext, NewBM_Web.class);
							// The web page URL is BM_H5Server plus "Enroll/Index" plus the string
							// that getBMRSAStr builds from the lowercased "idcard" extra. A
							// missing extra throws here, after the success toast has already been
							// shown.
							it.putExtra("url",
									LmqTools.BM_H5Server + "Enroll/Index"
											+ LmqTools.getBMRSAStr(mcontext,
													getIntent().getStringExtra("idcard").toLowerCase(), 0));
							mcontext.startActivity(it);
							finish();
						}else{
							Toast.makeText(mcontext, errormes, Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			// The dialog is requested after the request is queued; both callbacks run after it on
			// the UI thread.
			showProDialog("请稍后...");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Parses a submit response the same way as the callback in Action_SubForm and reports the
	 * outcome through SubDone.
	 */
	public void SubData(String data) {
		try {
			JSONObject response = new JSONObject(data);
			String error = response.getString("status");
			errormes = response.has("failinfo") ? response.getString("failinfo") : "";
			if (error.equalsIgnoreCase("success")) {
				SubDone(true);
			} else {
				SubDone(false);
			}

		} catch (Exception e) {
			e.printStackTrace();
			// When the response is not valid JSON, the parser's message becomes the text shown
			// after "提交失败!".
			errormes = e.getLocalizedMessage();
			SubDone(false);
		}
	}

	/**
	 * Closes the progress dialog if one is open and then shows a success or failure toast.
	 */
	public void SubDone(Boolean result) {
		if(pdialog!=null){
			pdialog.cancel();
			pdialog.dismiss();
			pdialog = null;
		}
		if (result) {
			Toast.makeText(mcontext, "提交成功!", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(mcontext, "提交失败!" + errormes, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Builds a query string of every base entry followed by every other entry, as trimmed
	 * formname=URL-encoded content. For example, base [{formname:"a ",content:"x y"}] and other
	 * [{formname:"b"}] give "a=x+y&b=". Any error returns "".
	 */
	public String getParStr() {
		String ret = "";
		try {
			String bmdata = LmqTools.getNewBMData(mcontext);
			JSONObject jb = new JSONObject(bmdata);
			JSONArray mainform = jb.getJSONArray("base");
			JSONArray otherform = jb.getJSONArray("other");

			String conts = "";

			if (mainform != null && mainform.length() > 0) {
				for (int i = 0; i < mainform.length(); i++) {
					conts = "";
					// The first pair gets no leading "&". ret stays empty until a pair is added,
					// so this test holds only for the first entry.
					if (ret.length() == 0) {
						if (mainform.getJSONObject(i).has("content")) {
							conts = mainform.getJSONObject(i).getString("content");
						}
						ret = mainform.getJSONObject(i).getString("formname").trim() + "="
								+ URLEncoder.encode(conts, "utf-8");
					} else {
						if (mainform.getJSONObject(i).has("content")) {
							conts = mainform.getJSONObject(i).getString("content");
						}
						ret += "&" + mainform.getJSONObject(i).getString("formname").trim() + "="
								+ URLEncoder.encode(conts, "utf-8");
					}
				}
			}
			if (otherform != null && otherform.length() > 0) {
				for (int i = 0; i < otherform.length(); i++) {
					conts = "";
					if (ret.length() == 0) {
						if (otherform.getJSONObject(i).has("content")) {
							conts = otherform.getJSONObject(i).getString("content");
						}
						ret = otherform.getJSONObject(i).getString("formname").trim() + "="
								+ URLEncoder.encode(conts, "utf-8");
					} else {
						if (otherform.getJSONObject(i).has("content")) {
							conts = otherform.getJSONObject(i).getString("content");
						}
						ret += "&" + otherform.getJSONObject(i).getString("formname").trim() + "="
								+ URLEncoder.encode(conts, "utf-8");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = "";
		}
		return ret;
	}

	/**
	 * Adds each entry's formname → content into the given map and returns that same map. Unlike
	 * getParStr, names are not trimmed and values are not encoded, since the form builder does
	 * that. On error it returns null.
	 */
	public Map<String,String> getParStr_Map(Map<String,String> params) {
		try {
			String bmdata = LmqTools.getNewBMData(mcontext);
			JSONObject jb = new JSONObject(bmdata);
			JSONArray mainform = jb.getJSONArray("base");
			JSONArray otherform = jb.getJSONArray("other");

			String conts = "";

			if (mainform != null && mainform.length() > 0) {
				for (int i = 0; i < mainform.length(); i++) {
					conts = "";
					if (mainform.getJSONObject(i).has("content")) {
						conts = mainform.getJSONObject(i).getString("content");
					}
					// Duplicate formnames keep the last value, and entries from "other" win over
					// entries from "base".
					String key= mainform.getJSONObject(i).getString("formname");
					params.put(key, conts);
				}
			}
			if (otherform != null && otherform.length() > 0) {
				for (int i = 0; i < otherform.length(); i++) {
					conts = "";
					if (otherform.getJSONObject(i).has("content")) {
						conts = otherform.getJSONObject(i).getString("content");
					}
					String key= otherform.getJSONObject(i).getString("formname");
					params.put(key, conts);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			params = null;
		}
		return params;
	}

	/**
	 * Replaces pdialog with a new cancelable spinner. Both request callbacks and SubDone clear the
	 * field once they dismiss it.
	 */
	@Override
	public void showProDialog(final String mes) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The dialog is built on the UI thread, so pdialog is set before the task can finish.
				pdialog = new ProgressDialog(mcontext);
				pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pdialog.setTitle("");
				pdialog.setMessage(mes);
				pdialog.setIndeterminate(false);
				// Cancelable, so the user can dismiss the spinner while the request continues and
				// its callback still runs.
				pdialog.setCancelable(true);
				pdialog.show();
			}
		});
	}

	public void jiami(){
		try {
			String str = "{\"timeStamp\": \"1515391902\",\"cardId\": \"000000200001010000\"}";
			// encryptWithRSA throws when no key has been loaded, so the key must be set first.
			loadPublicKey(LmqTools.bmpublickey);
			URLEncoder.encode(encryptWithRSA(str), "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Decodes a Base64 X.509 public key into the static publicKey. On failure the error is printed
	 * and the previous key, possibly null, stays in place.
	 */
	public static void loadPublicKey(String pubKey) {
		try {
			byte[] buffer = Base64.decode(pubKey, Base64.DEFAULT);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			X509EncodedKeySpec keySpec = new X509EncodedKeySpec(buffer);
			publicKey = (RSAPublicKey) keyFactory.generatePublic(keySpec);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Encrypts UTF-8 bytes with RSA PKCS#1 v1.5 padding. That padding limits the input to the
	 * key's byte size minus 11, e.g. 117 bytes for a 1024-bit key, and longer input throws.
	 */
	public static String encryptWithRSA( String plainData) throws Exception {
		if (publicKey == null) {
			throw new NullPointerException("encrypt PublicKey is null !");
		}
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		byte[] output = cipher.doFinal(plainData.getBytes("utf-8"));
		byte[] encode = Base64.encode(output, Base64.DEFAULT);
		// The ciphertext is Base64-encoded and the encoded bytes are then Base64-encoded again,
		// each with DEFAULT flags, which add line breaks.
		return Base64.encodeToString(encode, Base64.DEFAULT);

	}
}
