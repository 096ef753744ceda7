/*
 * Screen that collects an ID-card number, a year and an exam, then queries one of several servers
 * for a score, certificate or admission-ticket record and opens a result screen with the returned
 * payload. Setup runs onCreate, then init, then initNewHome, which either opens an exam picker or
 * starts a score query at once. Picker results come back through onActivityResult and trigger
 * chaXun. chaXun routes by typeId and appid to asyncSearch (AsyncTask plus searchBM), to CJSearch
 * (list request, then detail request), or to SCPTA_SubCheck (an XML check request followed by
 * SCPTA_Search). The fields year, exam, choseedExam, appid, currentSearchTag, errormes and pdialog
 * are shared state: selections write them and the network callbacks read them.
 */
package com.zenretec.member;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.Volley;
import com.baidu.mobstat.StatService;
import com.zenretec.bm.newbm.Chengji_KS;
import com.zenretec.bm.newbm.NewBM_ZhunKaoZhengInfo;
import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;
import com.zenretec.ksb.SearchChengJi;
import com.zenretec.newwys.util.LogUtils;
import com.zenretec.search.SearchResult;
import com.zenretec.search.SearchResult_ZhunKaoZheng;
import com.zenretec.search.SearchResult_ZhunKaoZheng_SCPTA;
import com.zenretec.tool.AsyncHttpClientUtils;
import com.zenretec.tool.LmqTools;
import com.zenretec.tool.XmlHelper;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class Member_Search_FromeHome extends MyActivity {
	private Context mcontext;
	private EditText idcard, pyedit;
	private ProgressDialog pdialog;
	/**
	 * Query year as a digit string. onCreate sets it to the current year and the year picker
	 * replaces it. CJSearch sends it as the "year" form field.
	 */
	private String year;
	/**
	 * Id of the chosen exam, taken from the picker result. It is sent as examid, id or u depending
	 * on the back end. initNewHome clears it to "" so that chaXun refuses to query until a pick is
	 * made.
	 */
	private String exam;
	/**
	 * Taken from the "search_appid" extra. It is compared case-insensitively against two fixed ids
	 * to choose the server flow and the result screen.
	 */
	private String appid;
	private TextView search_year;
	private String type;
	/**
	 * Kept as a string and parsed with Integer.valueOf at each use. The value 1 takes the CJSearch
	 * path; any other value goes through the exam picker.
	 */
	private String typeId = "";
	/**
	 * Last error text from a server. asyncSearch's onPostExecute shows it when no result came
	 * back, and falls back to a generic failure message when it is empty.
	 */
	private String errormes = "";
	/**
	 * Numeric copy of typeId. It selects the statistics event, the endpoint and the result title;
	 * for example, 1 gives the "成绩" title and 2 gives "证书".
	 */
	private int currentSearchTag = 0;
	/**
	 * Display name of the chosen exam, forwarded to result screens as "ksname".
	 */
	private String choseedExam = "";
	private LinearLayout yearlinear, pylinear;
	/**
	 * Holds the list from the last CJSearch response so goChengjiSearch can look up the entry
	 * whose index Chengji_KS returns.
	 */
	public JSONArray chengjichaxunlist;

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult.
	 */
	public static final int Request_Type = 1;
	public static final int Request_Appid = 2;
	public static final int Request_Year = 3;
	public static final int Request_Exam = 4;
	public static final int Request_ZKZExam = 5;
	public static final int Search_CJ_SelectKS = 6;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only OK results that carry data are handled; a cancelled picker leaves all fields
		// unchanged.
		if (resultCode == RESULT_OK) {
			if (data != null) {
				switch (requestCode) {
				case Request_Year:
					// The year picker returns the year value under "appid" and its display label
					// under "appname".
					year = data.getStringExtra("appid");
					search_year.setText(data.getStringExtra("appname"));
					break;
				case Request_Exam:
					exam = data.getStringExtra("resultid");
					choseedExam = data.getStringExtra("ksname");
					// The query starts as soon as an exam is picked, so no extra tap on the submit
					// button is needed.
					chaXun();
					break;
				case Request_ZKZExam:
					// The admission-ticket picker returns the exam id under "selectedks" rather
					// than "resultid".
					exam = data.getStringExtra("selectedks");
					choseedExam = data.getStringExtra("ksname");
					chaXun();
					break;
				case Search_CJ_SelectKS:
					// Chengji_KS returns a position in chengjichaxunlist. The default of -1 means
					// no index was sent, and that case is ignored.
					int index = data.getIntExtra("index", -1);
					if (index >= 0) {
						goChengjiSearch(index);
					}
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	public void onCreate() {
		// 设置无标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The layout must be set before init, because init looks up every view by id.
		this.setContentView(R.layout.member_search_fromehome);
		try {
			this.mcontext = this;
			init();
			int currentyear = Calendar.getInstance().get(Calendar.YEAR);
			// The year is stored as bare digits, and the label adds the 年 suffix.
			year = currentyear + "";
			search_year.setText(currentyear + "年");
			// initNewHome runs last because it passes year to the exam picker and uses the views
			// init found.
			initNewHome();
		} catch (Exception e) {
			// Any setup failure is only printed, so the screen stays in whatever state it had
			// reached.
			e.printStackTrace();
		}

	}

	public void init() {
		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Member_Search_FromeHome.this.finish();
			}
		});
		Button history = (Button) findViewById(R.id.searchhistory);
		history.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent it = new Intent(mcontext, Member_Search_Historys.class);
				startActivity(it);
			}
		});
		yearlinear = (LinearLayout) findViewById(R.id.yearlinear);
		pylinear = (LinearLayout) findViewById(R.id.areapylinear);
		idcard = (EditText) findViewById(R.id.idcard);
		pyedit = (EditText) findViewById(R.id.areapy);
		search_year = (TextView) findViewById(R.id.search_year);
		Button submit = (Button) findViewById(R.id.nextbt);
		// Stores the prompt text as the view's tag only while the field is empty. The field is
		// prefilled later, at the end of init.
		if (TextUtils.isEmpty(idcard.getText().toString())) {
			idcard.setTag("请输入人事网注册身份证号");
		}
		submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {

				chaXun();
			}
		});
		search_year.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent it = new Intent(mcontext, Member_SearchConditions.class);
				// The conditions screen is opened with funid 0, and its answer returns under
				// Request_Year.
				it.putExtra("funid", 0);
				startActivityForResult(it, Member_Search_FromeHome.Request_Year);
			}
		});
		// Prefills a masked form of the stored login ID. getIdcard recognises the mask and
		// substitutes the stored value when the query is sent.
		String idcards = getIdCardJM(LmqTools.getLoginCardId(mcontext));
		if (!TextUtils.isEmpty(idcards)) {
			idcard.setText(idcards);
		}

	}

	public void chaXun() {
		// A year is required on every path, including typeId 1, where the year row is hidden but
		// year still holds its default.
		if (null == year || year.length() == 0) {
			Toast.makeText(mcontext, "请先选择查询年份", Toast.LENGTH_SHORT).show();
			return;
		}
		// For any typeId other than 1, an exam must be chosen and the ID must pass
		// LmqTools.isIdCard before asyncSearch is called with an empty name.
		if (Integer.valueOf(typeId) != 1) {
			if (exam == null || exam.length() == 0) {
				Toast.makeText(mcontext, "请先选择查询考试", Toast.LENGTH_SHORT).show();
				return;
			}
			String idcardtxt = idcard.getText().toString();
			if (idcardtxt.length() == 0) {
				Toast.makeText(mcontext, "请填写人事网注册身份证号", Toast.LENGTH_SHORT).show();
			} else {
				// Reads the resolved ID, so masked text becomes the stored login ID before
				// validation.
				final String idcard = getIdcard();
				boolean intcard = LmqTools.isIdCard(idcard);
				if (!intcard) {
					Toast.makeText(mcontext, "请输入正确的身份证号", Toast.LENGTH_SHORT).show();
				} else {
					asyncSearch("", idcard.toLowerCase());
				}
			}
		} else {
			String idcardtxt = idcard.getText().toString();
			final String idcard = getIdcard();
			// For typeId 1, the appid starting 7AD128F4 still needs an exam and goes through
			// asyncSearch, which sends it to SCPTA_SubCheck. Other appids go to CJSearch with the
			// area text, and the ID format is not checked.
			if (appid.equalsIgnoreCase("7AD128F4-EF59-49B8-8506-36A8FA811B50")){
				if (exam == null || exam.length() == 0) {
					Toast.makeText(mcontext, "请先选择查询考试", Toast.LENGTH_SHORT).show();
					return;
				}
				asyncSearch("", idcard.toLowerCase());
			}else{
				CJSearch(year, pyedit.getText().toString().trim().toLowerCase(), idcard.toLowerCase());
			}
		}
	}

	/**
	 * Keeps the first and last characters with 16 asterisks between them. For example, an
	 * 18-character "A…R" becomes "A" + 16 stars + "R", so the result is 18 characters whatever the
	 * input length. Empty or null input gives "".
	 */
	private String getIdCardJM(String loginCardId) {
		String phone = "";
		if (!TextUtils.isEmpty(loginCardId)) {
			phone = loginCardId.substring(0, 1) + "****************"
					+ loginCardId.substring(loginCardId.length() - 1, loginCardId.length());
		}
		return phone;
	}

	public String getIdcard() {
		// Returns "" for an empty field; otherwise the value is lower-cased, so a trailing X and x
		// compare equal.
		String txt = idcard.getText().toString().trim();
		if (null == txt || txt.length() == 0) {
			return "";
		}
		// Any text containing the 16-star mask, even if edited around it, is replaced by the
		// stored login ID.
		if (txt.contains("****************")) {
			return LmqTools.getLoginCardId(mcontext).toLowerCase();
		}
		return txt.toLowerCase();
	}

	public void initZKZCX() {
		// Fixes the mode to tag 3 and clears appid and exam, so a new exam pick is needed before
		// chaXun can proceed.
		type = "23";
		typeId = "3";
		currentSearchTag = Integer.valueOf(typeId);
		appid = "";
		exam = "";
		if (Integer.valueOf(typeId) == 1) {
			yearlinear.setVisibility(View.GONE);
		} else {
			yearlinear.setVisibility(View.VISIBLE);
		}

	}

	public void initNewHome() {
		// typeId, type and search_appid all come from the launching intent. typeId is parsed right
		// away, so it must hold a number.
		type = getIntent().getStringExtra("type");
		typeId = getIntent().getStringExtra("typeId");
		currentSearchTag = Integer.valueOf(typeId);
		appid = getIntent().getStringExtra("search_appid");
		exam = "";
		// Modes 1 and 3 hide the year row, so those queries use the default current year.
		if (Integer.valueOf(typeId) == 1 || Integer.valueOf(typeId) == 3) {
			yearlinear.setVisibility(View.GONE);
		} else {
			yearlinear.setVisibility(View.VISIBLE);
		}
		if (Integer.valueOf(typeId) != 1) {
			// For modes other than 1, the exam picker opens with kstype "0" and the current year.
			// Its answer returns under Request_Exam, which calls chaXun.
			Intent it = new Intent(mcontext, Member_SearchKS.class);
			it.putExtra("typeId", typeId);
			it.putExtra("selectedYear", year);
			it.putExtra("kstype", "0");
			it.putExtra("appid", appid);
			startActivityForResult(it, Member_Search_FromeHome.Request_Exam);
		} else {
			// Mode 1 queries at once with the area text and the resolved prefilled ID. The area
			// field is untouched at this point, so its text is whatever the layout provides.
			CJSearch(year, pyedit.getText().toString().trim().toLowerCase(), getIdcard());

		}
	}

	public void asyncSearch(final String name, final String idcard) {
		// Records one statistics event per search, named by the current tag.
		if (currentSearchTag == SearchChengJi.SEARCHTAG_ZHUNKAOZHENG) {
			StatService.onEvent(mcontext, "zhunkaozhengsearch", "pass");
		} else if (currentSearchTag == SearchChengJi.SEARCHTAG_CHENGJI) {
			StatService.onEvent(mcontext, "chengjisearch", "pass");
		} else {
			StatService.onEvent(mcontext, "zhengshusearch", "pass");
		}
		// The appid starting 7AD128F4 uses the two-step XML flow, and the AsyncTask below is not
		// created for it.
		if (appid.equalsIgnoreCase("7AD128F4-EF59-49B8-8506-36A8FA811B50")) {
			SCPTA_SubCheck();
		} else {
			AsyncTask<Void, Void, String> mytask = new AsyncTask<Void, Void, String>() {
				protected void onPostExecute(String result) {
					// Closes the spinner that onPreExecute opened before handling the result.
					if (pdialog != null) {
						pdialog.cancel();
						pdialog.dismiss();
						pdialog = null;
					}
					if (result != null && result.length() > 0) {
						// A non-empty result saves the ID as the last searched one and stores the
						// record. Tag 3 is also saved through addZKZ with "0"; the XML flows pass
						// "1" instead.
						LmqTools.setLastSearchIdcard(mcontext, idcard);
						LmqTools.addZhengShu(Member_Search_FromeHome.this, result, "", choseedExam,
								currentSearchTag, exam, appid);
						if (currentSearchTag == 3) {
							LmqTools.addZKZ(mContext, result, "0");
						}
						if (currentSearchTag == SearchChengJi.SEARCHTAG_ZHUNKAOZHENG) {
							// For the appid starting 659A87A1, admission results go to
							// NewBM_ZhunKaoZhengInfo. Other appids show SearchResult_ZhunKaoZheng
							// only when hasKMdata finds a non-empty km entry; otherwise a no-data
							// toast appears.
							if (appid.equalsIgnoreCase("659A87A1-275C-4CF9-B668-80533440BAEE")) {
								Intent it = new Intent(Member_Search_FromeHome.this, NewBM_ZhunKaoZhengInfo.class);
								it.putExtra("result", result);
								it.putExtra("TypeId", currentSearchTag);
								it.putExtra("examid", exam);
								it.putExtra("title", "准考证");
								it.putExtra("appid", appid);
								it.putExtra("ksname", choseedExam);
								startActivity(it);
							} else {
								if (hasKMdata(result)) {
									Intent it = new Intent(Member_Search_FromeHome.this, SearchResult_ZhunKaoZheng.class);
									it.putExtra("result", result);
									it.putExtra("TypeId", currentSearchTag);
									it.putExtra("examid", exam);
									it.putExtra("appid", appid);
									it.putExtra("title", "准考证");
									it.putExtra("ksname", choseedExam);
									startActivity(it);
								} else {
									Toast.makeText(Member_Search_FromeHome.this, "没有数据", Toast.LENGTH_SHORT).show();
								}
							}
						} else {
							// Score and certificate results open SearchResult. The isbm flag is
							// added only for scores under the appid starting 659A87A1.
							Intent it = new Intent(Member_Search_FromeHome.this, SearchResult.class);
							it.putExtra("result", result);
							it.putExtra("TypeId", currentSearchTag);
							if (currentSearchTag == SearchChengJi.SEARCHTAG_CHENGJI) {
								it.putExtra("title", "成绩");
								if (appid.equalsIgnoreCase("659A87A1-275C-4CF9-B668-80533440BAEE")) {
									it.putExtra("isbm", true);
								}
							} else {
								it.putExtra("title", "证书");
							}
							it.putExtra("ksname", choseedExam);
							it.putExtra("examid", exam);
							it.putExtra("appid", appid);
							startActivity(it);
						}
					} else {
						// An empty or null result shows the server's message if searchBM set one,
						// otherwise the generic failure text.
						Toast.makeText(Member_Search_FromeHome.this,
								errormes.length() == 0 ? "查询失败！" : errormes, Toast.LENGTH_SHORT).show();
					}
				}

				// 任务执行之前显示等待对话框
				protected void onPreExecute() {
					showProDialog("请稍后...");
				}

				@Override
				protected String doInBackground(Void... arg0) {
					// Runs off the main thread. Only the appid starting 659A87A1 performs a
					// request here; any other appid returns "" and ends in the failure toast.
					if (appid.equalsIgnoreCase("659A87A1-275C-4CF9-B668-80533440BAEE")) {
						return searchBM(name, idcard);
					}
					return "";
				}
			};
			mytask.execute();
		}
	}

	/**
	 * 成绩查询
	 */
	public void CJSearch(String year, String area, final String idcard) {
		// First of two requests: atypes "1" asks for the list of matching score entries.
		String posturl = LmqTools.NewBMServerApi + "results.ashx";
		// The hash covers the lower-cased area followed by the ID; for example, area "ab" and ID
		// "x1" hash "abx1".
		String md5strString = LmqTools.getBMMd5Str(area.toLowerCase() + idcard.toLowerCase());
		Map<String, String> params = new HashMap<String, String>();
		params.put("year", year);
		params.put("area", area.toLowerCase());
		// An optional "test" extra from the launching intent is passed through unchanged.
		String istest = getIntent().getStringExtra("test");
		if (istest != null && istest.length() > 0) {
			params.put("test", istest);
		}
		params.put("s", idcard);
		params.put("atypes", "1");
		params.put("u", LmqTools.MD5_USER);
		params.put("hash", md5strString);
		Log.d("KSZJ", posturl);
		Log.d("KSZJ", "成绩查询请求表单:" + params);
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
				Toast.makeText(mcontext, "网络连接失败,请检查网络连接后重试!", Toast.LENGTH_SHORT).show();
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
					// When failinfo is absent the message defaults to "没有记录". The same text is
					// used for an empty success list and for a failed status.
					errormes = response.has("failinfo") ? response.getString("failinfo") : "没有记录";
					if (error.equalsIgnoreCase("success")) {
						JSONArray ar = response.getJSONArray("list");
						// More than one entry opens Chengji_KS with the raw list and waits for an
						// index under Search_CJ_SelectKS. Exactly one entry goes straight to the
						// detail request, and zero shows errormes.
						if (ar.length()>1) {
							chengjichaxunlist = response.getJSONArray("list");
							Intent it = new Intent(mcontext, Chengji_KS.class);
							it.putExtra("source", response.getString("list"));
							startActivityForResult(it, Search_CJ_SelectKS);
						}else if(ar.length()==1){
							JSONObject jb = response.getJSONArray("list").getJSONObject(0);
							requestSearchChengjiXiangQing(jb.getString("examname"), jb.getString("id"), jb.getString("examid"), idcard);
						}else {
							Toast.makeText(mcontext, errormes, Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(mcontext, errormes, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					// A response that is not the expected JSON is only printed; the spinner is
					// already closed and no toast appears.
					e.printStackTrace();
				}
			}
		});
		showProDialog("请稍后...");

	}

	public void showToast(String mes) {
		Toast.makeText(mcontext, mes, Toast.LENGTH_SHORT).show();

	}

	/**
	 * 成绩查询
	 */
	public void goChengjiSearch(int index) {
		try {
			// Uses the list saved by CJSearch. The ID is read again from the field here, not taken
			// from the earlier request.
			JSONObject jb = chengjichaxunlist.getJSONObject(index);
			requestSearchChengjiXiangQing(jb.getString("examname"), jb.getString("id"), jb.getString("examid"), getIdcard());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void requestSearchChengjiXiangQing(final String examname, String id, final String eid, final String idcard) {
		// All three values must be non-empty; each missing one gets its own toast, and no request
		// is sent.
		if (id == null || id.length() == 0) {
			showToast("没有查询编号");
			return;
		}
		if (eid == null || eid.length() == 0) {
			showToast("没有考试编号");
			return;
		}
		if (idcard == null || idcard.length() == 0) {
			showToast("没有身份证号");
			return;
		}
		String posturl = LmqTools.NewBMServerApi + "results.ashx";
		// Second request: atypes "2" fetches one entry's detail. The hash covers id, eid and the
		// ID concatenated in that order.
		String md5strString = LmqTools.getBMMd5Str(id + eid + idcard);
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		params.put("eid", eid);
		String istest = getIntent().getStringExtra("test");
		if (istest != null && istest.length() > 0) {
			params.put("test", istest);
		}
		params.put("s", idcard);
		params.put("atypes", "2");
		params.put("u", LmqTools.MD5_USER);
		params.put("hash", md5strString);
		Log.d("KSZJ", posturl);
		Log.d("KSZJ", "成绩查询请求表单:" + params);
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
				Toast.makeText(mcontext, "网络连接失败,请检查网络连接后重试!", Toast.LENGTH_SHORT).show();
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
					errormes = response.has("failinfo") ? response.getString("failinfo") : "没有记录";
					if (error.equalsIgnoreCase("success")) {
						// Only the first element of the returned list is shown. The exam name
						// comes from the list entry, not from the response.
						String result2 = response.getJSONArray("list").getJSONObject(0).toString();
						goChengjiDetail(result2, examname, eid);
					} else {
						Toast.makeText(mcontext, errormes, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		showProDialog("请稍后...");

	}

	/**
	 * 成绩查询
	 */

	public void goChengjiDetail(String result, String ksname, String examid) {
		// Saves the record before opening SearchResult, with the same title and isbm rules used in
		// asyncSearch.
		LmqTools.addZhengShu(Member_Search_FromeHome.this, result, "", ksname, currentSearchTag, examid, appid);
		Intent it = new Intent(this, SearchResult.class);
		it.putExtra("result", result);
		it.putExtra("TypeId", currentSearchTag);
		if (currentSearchTag == SearchChengJi.SEARCHTAG_CHENGJI) {
			it.putExtra("title", "成绩");
			if (appid.equalsIgnoreCase("659A87A1-275C-4CF9-B668-80533440BAEE")) {
				it.putExtra("isbm", true);
			}
		} else {
			it.putExtra("title", "证书");
		}
		it.putExtra("ksname", ksname);
		it.putExtra("examid", examid);
		it.putExtra("appid", appid);
		startActivity(it);
	}

	public boolean hasKMdata(String result) {
		// Uses SearchChengJi.getResult, not this class's getResult, to turn the payload into
		// label/value maps.
		ArrayList<HashMap<String, Object>> results = SearchChengJi.getResult(result);

		for (int i = 0; i < results.size(); i++) {
			// The first entry labelled km decides the result: true only if its value is non-empty.
			// Any later km entries are ignored, and a payload without km gives false.
			if (results.get(i).get("label").toString().equalsIgnoreCase("km")) {
				String kmlistr = results.get(i).get("value").toString();
				if (kmlistr != null && kmlistr.length() != 0) {

					return true;
				}

				return false;
			}
		}
		return false;
	}

	/**
	 * The dialog is built on the UI thread, so pdialog is set before any answer arrives.
	 * Callbacks close the dialog through pdialog and then set it to null.
	 */
	public void showProDialog(final String mes) {
		runOnUiThread(new Runnable() {
			public void run() {
				// Each call creates a new dialog in pdialog. The dialog is cancelable, so the user
				// can dismiss it while the request continues.
				pdialog = new ProgressDialog(Member_Search_FromeHome.this);
				pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pdialog.setTitle("");
				pdialog.setMessage(mes);
				pdialog.setIndeterminate(false);
				pdialog.setCancelable(true);
				pdialog.show();
			}
		});

	}

	public String search(String name, String idcard) {
		String result = null;
		String searchcode = "";
		// The service code depends on the tag. A tag matching none of the three leaves searchcode
		// empty.
		if (currentSearchTag == SearchChengJi.SEARCHTAG_CHENGJI) {
			searchcode = "F0000037";
		} else if (currentSearchTag == SearchChengJi.SEARCHTAG_ZHENGSHU) {
			searchcode = "F0000038";
		} else if (currentSearchTag == SearchChengJi.SEARCHTAG_ZHUNKAOZHENG) {
			searchcode = "F0000039";
		}
		String url = LmqTools.BaseServerService + "appid=" + appid + "&servid=" + searchcode + "&name="
				+ URLEncoder.encode(name) + "&idcard=" + idcard + "&examid=" + exam;
		System.out.println(url);
		LogUtils.e(url);
		try {
			HttpGet httpGet = new HttpGet(url);
			DefaultHttpClient httpclient = LmqTools.getHttpClient();
			HttpResponse response = httpclient.execute(httpGet);
			HttpEntity entity = response.getEntity();
			String str = EntityUtils.toString(entity);
			System.out.println(str);
			// Returns the "data" string only for HTTP 200 with ret 0 and data that is not null,
			// "null" or "[]". Every other case returns null, with errormes set from msg or the
			// exception text.
			if (response.getStatusLine().getStatusCode() == 200) {
				JSONObject jb = new JSONObject(str);
				int error = jb.getInt("ret");
				errormes = jb.getString("msg");
				if (error == 0) {

					if (jb.getString("data") != null && !jb.getString("data").equalsIgnoreCase("null")
							&& !jb.getString("data").equalsIgnoreCase("[]")) {
						result = jb.getString("data");
					} else {
						errormes = "没有相关数据";
					}
				}
			}
		} catch (Exception e) {
			System.out.println("login error happened  ");
			errormes = "查询失败！";
			e.printStackTrace();
		}
		return result;
	}

	public String searchBM(String name, String idcard) {
		String result = "";
		String searchcode = "";
		if (currentSearchTag == SearchChengJi.SEARCHTAG_CHENGJI) {
			searchcode = "resultsinfo.ashx";
		} else if (currentSearchTag == SearchChengJi.SEARCHTAG_ZHUNKAOZHENG) {
			searchcode = "admissioninfo.ashx";
		}
		String url = LmqTools.BM_E21cnServerUrl + searchcode;
		// The sign is LmqTools.getMD5Str over exam followed by the ID, and it is sent with them as
		// the form fields id, sfzh and sign.
		String sign = LmqTools.getMD5Str(exam + idcard);

		System.out.println(url);
		LogUtils.e(url);
		DefaultHttpClient httpclient = null;
		try {
			HttpPost httpPost = new HttpPost(url);

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("id", exam));
			params.add(new BasicNameValuePair("sfzh", idcard));
			params.add(new BasicNameValuePair("sign", sign));
			UrlEncodedFormEntity entitys = new UrlEncodedFormEntity(params, "UTF-8");
			httpPost.setEntity(entitys);

			// The client is kept in a variable declared outside the try so the finally block can
			// shut down its connection manager on every exit.
			httpclient = new DefaultHttpClient();
			HttpResponse response = httpclient.execute(httpPost);
			HttpEntity entity1 = response.getEntity();
			String str = EntityUtils.toString(entity1);
			System.out.println(str);
			System.out.println("参数:id=" + exam + "&sfzh=" + idcard + "&sign=" + sign);
			int status_code = response.getStatusLine().getStatusCode();// status_code==200表示返回数据成功
			System.out.println("返回数据" + status_code);

			if (status_code == 200) {

				JSONObject jb;
				// Admission responses may arrive as a JSON array; in that case the first element
				// is used.
				if (currentSearchTag == SearchChengJi.SEARCHTAG_ZHUNKAOZHENG && str.startsWith("[")) {
					jb = new JSONArray(str).getJSONObject(0);
				} else {
					jb = new JSONObject(str);
				}

				if (currentSearchTag == SearchChengJi.SEARCHTAG_ZHUNKAOZHENG) {
					if (jb.getString("status").equalsIgnoreCase("fail")) {
						errormes = jb.getString("failinfo");
					} else if (jb.getString("status").equalsIgnoreCase("success")) {
						// A success with rdcount 0 still carries a message in the first info
						// entry. That message becomes errormes, and the method returns "".
						if (jb.getInt("rdcount") == 0) {
							errormes = jb.getJSONArray("info").getJSONObject(0).getString("failinfo");
						} else {
							return jb.getJSONArray("info").getJSONObject(0).toString();
						}
					}
				} else if (currentSearchTag == SearchChengJi.SEARCHTAG_CHENGJI) {
					if (jb.getString("status").equalsIgnoreCase("fail")) {
						errormes = jb.getString("failinfo");
					} else if (jb.getString("status").equalsIgnoreCase("success")) {
						// For scores, a success returns the first info object as a JSON string.
						// Anything else falls through to "", which asyncSearch treats as failure.
						return jb.getJSONArray("info").getJSONObject(0).toString();
					}
				}

			}
		} catch (Exception e) {
			System.out.println("login error happened  ");
			errormes = "查询失败！";
			e.printStackTrace();
		} finally {
			if (httpclient != null) {
				httpclient.getConnectionManager().shutdown();
			}
		}
		return result;
	}

	public String searchBM_SCPTA(String name, String idcard) {
		String result = "";
		String searchcode = "";
		if (currentSearchTag == SearchChengJi.SEARCHTAG_CHENGJI) {
			searchcode = "resultsinfo.ashx";
		} else if (currentSearchTag == SearchChengJi.SEARCHTAG_ZHUNKAOZHENG) {
			searchcode = "admissioninfo.ashx";
		}
		String url = LmqTools.BM_E21cnServerUrl + searchcode;
		String sign = LmqTools.getMD5Str(exam + idcard);

		System.out.println(url);
		LogUtils.e(url);
		try {
			HttpPost httpPost = new HttpPost(url);

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("id", exam));
			params.add(new BasicNameValuePair("sfzh", idcard));
			params.add(new BasicNameValuePair("sign", sign));
			UrlEncodedFormEntity entitys = new UrlEncodedFormEntity(params, "UTF-8");
			httpPost.setEntity(entitys);

			DefaultHttpClient httpclient = new DefaultHttpClient();
			HttpResponse response = httpclient.execute(httpPost);
			HttpEntity entity1 = response.getEntity();
			String str = EntityUtils.toString(entity1);
			System.out.println(str);
			JSONObject jb;
			if (response.getStatusLine().getStatusCode() == 200) {
				// Unlike searchBM, the body is always parsed as an array, and on failure the
				// admission message is read from the "fail" key.
				jb = new JSONArray(str).getJSONObject(0);
				if (currentSearchTag == SearchChengJi.SEARCHTAG_ZHUNKAOZHENG) {
					if (jb.getString("status").equalsIgnoreCase("fail")) {
						errormes = jb.getString("fail");
					} else if (jb.getString("status").equalsIgnoreCase("success")) {
						if (jb.getInt("rdcount") == 0) {
							errormes = jb.getJSONArray("info").getJSONObject(0).getString("failinfo");
						} else {
							return jb.getJSONArray("info").getJSONObject(0).toString();
						}
					}
				} else if (currentSearchTag == SearchChengJi.SEARCHTAG_CHENGJI) {
					if (jb.getString("status").equalsIgnoreCase("fail")) {
						errormes = jb.getString("failinfo");
					} else if (jb.getString("status").equalsIgnoreCase("success")) {
						return jb.getJSONArray("info").getJSONObject(0).toString();
					}
				}

			}
		} catch (Exception e) {
			System.out.println("login error happened  ");
			errormes = "查询失败！";
			e.printStackTrace();
		}
		return result;
	}

	public static ArrayList<HashMap<String, Object>> getResult(String datastr) {
		try {
			// Expects an array of objects with label and value keys. Any parse failure or missing
			// key returns null rather than a partial list.
			JSONArray jarray = new JSONArray(datastr);

			if (jarray != null || jarray.length() > 0) {
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				for (int i = 0; i < jarray.length(); i++) {
					JSONObject jb0 = jarray.getJSONObject(i);
					HashMap<String, Object> data = new HashMap<String, Object>();
					data.put("label", jb0.getString("label"));
					data.put("value", jb0.getString("value"));
					list.add(data);
				}
				return list;

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String[] getResult_KM(String datastr) {
		try {
			// Copies an array of strings into a String[] of the same length, or returns null on
			// any parse error.
			JSONArray jarray = new JSONArray(datastr);

			if (jarray != null || jarray.length() > 0) {

				String[] ss = new String[jarray.length()];
				for (int i = 0; i < jarray.length(); i++) {
					ss[i] = jarray.getString(i);
				}
				return ss;

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public void SCPTA_SubCheck() {
		try {

			// First XML step: the tag picks the check page for scores, admission or, for any other
			// tag, certificates.
			String url = LmqTools.BM_SCPTASERVER;
			if (currentSearchTag == SearchChengJi.SEARCHTAG_CHENGJI) {
				url += "resultschecksub.aspx?";
			} else if (currentSearchTag == SearchChengJi.SEARCHTAG_ZHUNKAOZHENG) {
				url += "admissionchecksub.aspx?";
			} else {
				url += "certificatechecksub.aspx?";
			}
			// The key is the first 30 characters of LmqTools.getMD5Str(exam). It is both appended
			// to the URL and sent as form fields.
			String md5str = LmqTools.getMD5Str(exam).substring(0, 30);
			url += "u=" + exam + "&Key=" + md5str;
			LogUtils.e(url);

			RequestParams params = new RequestParams();
			params.add("u", exam);
			params.add("Key", md5str);
			AsyncHttpClientUtils.getInstance().post(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
					try {

						// Error bodies are decoded as GBK; a null body shows only the failure
						// prefix.
						String data = arg2 == null ? "" : new String(arg2, "gbk");
						if (pdialog != null) {
							pdialog.cancel();
							pdialog.dismiss();
							pdialog = null;
						}
						Toast.makeText(getApplicationContext(), "请求失败" + data, Toast.LENGTH_SHORT).show();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					if (pdialog != null) {
						pdialog.cancel();
						pdialog.dismiss();
						pdialog = null;
					}
					try {
						// The success body is decoded as GBK as well. An ErrInfo element stops the
						// flow with a toast; otherwise doCah builds the parameters and
						// SCPTA_Search sends them.
						String data = new String(arg2, "gbk");
						String errorinfo = XmlHelper.getInstance().getObject(String.class, data, "ErrInfo");
						if (errorinfo != null && errorinfo.length() != 0) {
							Toast.makeText(mcontext, errorinfo, Toast.LENGTH_SHORT).show();
						} else {
							SubEntity object = XmlHelper.getInstance().getObject(SubEntity.class, data, "SubName");
							List<HidSub> list2 = doCah(data, getIdcard());

							System.out.println(list2.size());
							SCPTA_Search(list2);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void SCPTA_Search(List<HidSub> par) {
		try {

			String url = LmqTools.BM_SCPTASERVER;
			// Scores go through SCPTASearch with a form map. Admission and certificate queries
			// post RequestParams to their own page here.
			if (currentSearchTag == SearchChengJi.SEARCHTAG_CHENGJI) {
				url += "results.aspx?";
				SCPTASearch(url, par);
			} else {
				if (currentSearchTag == SearchChengJi.SEARCHTAG_ZHUNKAOZHENG) {
					url += "admission.aspx?";
				} else {
					url += "certificate.aspx?";
				}
				LogUtils.e(url);
				RequestParams params = getParPar(par);

				AsyncHttpClientUtils.getInstance().post(url, params, new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
						try {

							String data = arg2 == null ? "" : new String(arg2, "gbk");
							if (pdialog != null) {
								pdialog.cancel();
								pdialog.dismiss();
								pdialog = null;
							}
							Toast.makeText(getApplicationContext(), "请求失败" + data, Toast.LENGTH_SHORT).show();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						if (pdialog != null) {
							pdialog.cancel();
							pdialog.dismiss();
							pdialog = null;
						}
						try {
							String data = new String(arg2, "gbk");
							String errorinfo = XmlHelper.getInstance().getObject(String.class, data, "ErrInfo");
							if (errorinfo != null && errorinfo.length() != 0) {
								Toast.makeText(mcontext, errorinfo, Toast.LENGTH_SHORT).show();
							} else {
								// A body without ErrInfo is stored, and tag 3 is also saved
								// through addZKZ with "1". The title follows the tag: 1 gives 成绩,
								// 2 gives 证书, and any other tag gives 准考证.
								LmqTools.addZhengShu(Member_Search_FromeHome.this, data, "", choseedExam, currentSearchTag, exam, appid);
								if (currentSearchTag == 3) {
									LmqTools.addZKZ(mContext, data, "1");
								}
								Intent it = new Intent(Member_Search_FromeHome.this, SearchResult_ZhunKaoZheng_SCPTA.class);
								it.putExtra("result", data);
								it.putExtra("TypeId", currentSearchTag);
								it.putExtra("examid", exam);
								it.putExtra("appid", appid);
								it.putExtra("title", currentSearchTag == 1 ? "成绩"
										: (currentSearchTag == 2 ? "证书" : "准考证"));
								it.putExtra("ksname", choseedExam);
								startActivity(it);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getParStr(List<HidSub> par) {
		String result = "";
		// Joins the pairs as name=value separated by "&" with no encoding; for example,
		// (a,1),(b,2) gives "a=1&b=2", and an empty list gives "".
		for (int i = 0; i < par.size(); i++) {
			String p = par.get(i).getSubName() + "=" + par.get(i).getSubValue();
			if (result.length() == 0) {
				result += p;
			} else {
				result += "&" + p;
			}
		}
		return result;
	}

	public RequestParams getParPar(List<HidSub> par) {
		RequestParams params = new RequestParams();
		for (int i = 0; i < par.size(); i++) {

			// Adds each pair in list order.
			params.add(par.get(i).getSubName(), par.get(i).getSubValue());
		}

		return params;
	}

	public Map<String, String> getParMap(List<HidSub> par) {
		Map<String, String> params = new HashMap<>();
		for (int i = 0; i < par.size(); i++) {
			// In this map a repeated name keeps only the last value in the list.
			params.put(par.get(i).getSubName(), par.get(i).getSubValue());
		}

		return params;
	}

	/**
	 * @param data
	 * @param idcard2
	 * @return 查询提交所需的参数列表，出错时为 null
	 */
	public List<HidSub> doCah(String data, String idcard2) {
		// An ErrInfo element ends the method with a toast and a null list.
		String errorinfo = XmlHelper.getInstance().getObject(String.class, data, "ErrInfo");
		if (errorinfo != null && errorinfo.length() != 0) {
			Toast.makeText(mcontext, errorinfo, Toast.LENGTH_SHORT).show();
			return null;
		}
		SubEntity object = XmlHelper.getInstance().getObject(SubEntity.class, data, "SubName");
		OptEntity pe = XmlHelper.getInstance().getObject(OptEntity.class, data, "SelOpt");

		String object1 = XmlHelper.getInstance().getObject(String.class, data, "SelName");
		String object2 = XmlHelper.getInstance().getObject(String.class, data, "CheckName");

		// Besides the hidden fields read from the HidSub elements, two fields are appended after
		// them: sec1 takes the option value from the SelOpt element, and key1 takes the given ID.
		HidSub h = new HidSub();
		h.setSubName("sec1");
		h.setSubValue(pe.getOptValue());

		HidSub h2 = new HidSub();

		h2.setSubName("key1");
		h2.setSubValue(idcard2);

		List<HidSub> list = XmlHelper.getInstance().getList(HidSub.class, data, "HidSub");
		System.out.println(list.size());
		list.add(h);
		list.add(h2);
		return list;
	}

	public static ArrayList<HashMap<String, Object>> getResult_SCPTA(List<MorInfo> list) {
		ArrayList<HashMap<String, Object>> result = new ArrayList<HashMap<String, Object>>();

		try {
			for (int i = 0; i < list.size(); i++) {
				// Every entry except one whose ShowName is "ExamName" (case-insensitive) becomes a
				// label/value map, in list order.
				if (!list.get(i).getShowName().equalsIgnoreCase("ExamName")) {
					HashMap<String, Object> data = new HashMap<String, Object>();
					data.put("label", list.get(i).getShowName());
					data.put("value", list.get(i).getShowValue());
					result.add(data);
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static ArrayList<HashMap<String, Object>> getResult_SCPTA_ExamPlan(List<ExamPlanEntity> list) {
		ArrayList<HashMap<String, Object>> result = new ArrayList<HashMap<String, Object>>();

		try {
			// Unlike getResult_SCPTA, all entries are kept.
			for (int i = 0; i < list.size(); i++) {
				HashMap<String, Object> data = new HashMap<String, Object>();
				data.put("label", list.get(i).getShowName());
				data.put("value", list.get(i).getShowValue());
				result.add(data);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public void setPyOrKs() {
		// The area row is hidden by default and shown only for typeId 1 together with the appid
		// starting 659A87A1.
		pylinear.setVisibility(View.GONE);
		if (Integer.valueOf(typeId) == 1 && appid != null
				&& appid.equalsIgnoreCase("659A87A1-275C-4CF9-B668-80533440BAEE")) {
			pylinear.setVisibility(View.VISIBLE);
		}
	}

	public void SCPTASearch(String url, List<HidSub> par) {
		// 创建一个RequestQueue对象
		Volley.newRequestQueue(mcontext);
		Log.d("KSZJ", "请求表单:" + url);
		// Clears any message left by an earlier search before this request.
		errormes = "";

		Map<String, String> params = getParMap(par);
		PostFormBuilder pf = OkHttpUtils.post().url(url).params(params);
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
				Toast.makeText(mcontext, "请求失败，请稍后再试!", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(String result, int id) {
				Log.d("TAG", result.toString());
				String data = result;
				if (pdialog != null) {
					pdialog.cancel();
					pdialog.dismiss();
					pdialog = null;
				}
				try {

					RootEntity re = XmlHelper.getInstance().getObject(RootEntity.class, data, "root");

					// A root element with non-empty Cert text is shown as a toast and ends the
					// flow. Next an ErrInfo element is checked; only when neither is present is
					// the record stored and shown, following the same rules as SCPTA_Search.
					if (re != null && re.getCert() != null && re.getCert().length() > 0) {
						Toast.makeText(mcontext, re.getCert(), Toast.LENGTH_SHORT).show();
					} else {
						String errorinfo = XmlHelper.getInstance().getObject(String.class, data, "ErrInfo");
						if (errorinfo != null && errorinfo.length() != 0) {
							Toast.makeText(mcontext, errorinfo, Toast.LENGTH_SHORT).show();
						} else {
							LmqTools.addZhengShu(Member_Search_FromeHome.this, data, "", choseedExam, currentSearchTag, exam, appid);
							if (currentSearchTag == 3) {
								LmqTools.addZKZ(mContext, data, "1");
							}
							Intent it = new Intent(Member_Search_FromeHome.this, SearchResult_ZhunKaoZheng_SCPTA.class);
							it.putExtra("result", data);
							it.putExtra("TypeId", currentSearchTag);
							it.putExtra("examid", exam);
							it.putExtra("appid", appid);
							it.putExtra("title", currentSearchTag == 1 ? "成绩"
									: (currentSearchTag == 2 ? "证书" : "准考证"));
							it.putExtra("ksname", choseedExam);
							startActivity(it);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

}
