/*
 * Runs a search screen where the user picks a query type, a site appid, a year and an exam, enters
 * an ID card number, and is then sent to a score, certificate or admission-ticket result screen.
 * Picker screens are opened with startActivityForResult, and onActivityResult writes each pick
 * into the shared fields type, typeId, appid, year and exam, which the submit handler and every
 * request method read. For typeId 1 on any appid but the 7AD128F4 one, the submit handler calls
 * CJSearch, which chains into requestSearchChengjiXiangQing and goChengjiDetail. Other searches go
 * through asyncSearch, either to searchBM in an AsyncTask or to the SCPTA_SubCheck, doCah and
 * SCPTA_Search chain, which posts server-supplied hidden fields back. Request starters show the
 * pdialog spinner, and each callback closes it and reports errormes or a fixed message in a toast.
 */
package com.zenretec.member;

import android.app.Activity;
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
import com.zenretec.bm.newbm.NewBM_ZhunKaoZhengInfo_List;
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

public class Member_Search extends MyActivity {

    /**
     * yearlinear wraps the year picker; pylinear wraps the area input pyedit, which setPyOrKs
     * shows in place of the exam picker.
     */
    private LinearLayout yearlinear, pylinear;
    private TextView search_type, search_appid, search_year, search_exam;
    private EditText idcard, pyedit;

    /**
     * typeId holds the chosen type as decimal text and is parsed with Integer.valueOf in the
     * submit handler, setPyOrKs and the init methods, so it must hold integer text before any of
     * them runs. exam holds the id of the exam picked on the picker screen.
     */
    private String type, year, appid, typeId = "", exam;
    private Context mcontext;
    private ProgressDialog pdialog;

    /**
     * Filled by CJSearch when the server reports more than one record, and read by goChengjiSearch
     * with the index that the Chengji_KS chooser returns.
     */
    public JSONArray chengjichaxunlist;

    /**
     * Request codes for startActivityForResult; onActivityResult uses them to tell which picker or
     * chooser has returned.
     */
    public final static int Request_Type = 1;
    public final static int Request_Appid = 2;
    public final static int Request_Year = 3;
    public final static int Request_Exam = 4;
    public final static int Request_ZKZExam = 5;
    public final static int Search_CJ_SelectKS = 6;

    /**
     * Holds the last failure text. The background search methods and the response callbacks write
     * it, and onPostExecute reads it; an empty value makes the caller fall back to a generic
     * failure toast.
     */
    private String errormes = "";

    /**
     * Numeric copy of typeId. It selects endpoints, analytics events, result screens and titles,
     * and it also offsets the funid sent to the appid picker.
     */
    private int currentSearchTag = 0;


    /**
     * Only a RESULT_OK reply that carries data changes state; a cancelled picker leaves every
     * field as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case Request_Type:
                    // Choosing a type clears appid and exam, because the appid picker is opened
                    // with a funid derived from the type and the exam picker is filtered by type
                    // and appid, so earlier picks could no longer match.
                    type = data.getStringExtra("appid");
                    search_type.setText(data.getStringExtra("appname"));
                    // A missing typeid extra defaults to 1, so typeId always ends up as integer
                    // text after this branch.
                    typeId = "" + data.getIntExtra("typeid", 1);

                    setPyOrKs();
                    // currentSearchTag is set from the new typeId, so the next appid picker gets
                    // funid typeId + 20.
                    currentSearchTag = Integer.valueOf(typeId);
                    search_appid.setText("请选择查询人事网");
                    appid = "";
                    exam = "";
                    search_exam.setText("请先选择查询考试");
                    yearlinear.setVisibility(View.VISIBLE);
                    break;
                case Request_Year:
                    year = data.getStringExtra("appid");
                    search_year.setText(data.getStringExtra("appname"));
                    break;
                case Request_Appid:
                    // Changing the site clears exam, because Member_SearchKS receives appid and
                    // lists exams per site; setPyOrKs then swaps the area field and the exam
                    // picker for the new appid.
                    String appnametxt = data.getStringExtra("appname");
                    search_appid.setText(appnametxt);
                    appid = data.getStringExtra("appid");
                    exam = "";
                    search_exam.setText("请先选择查询考试");
                    setPyOrKs();
                    break;
                case Request_Exam:
                    exam = data.getStringExtra("resultid");
                    search_exam.setText(data.getStringExtra("resultname"));
                    break;
                // This picker replies with different extra keys (selectedks and ksname) than the
                // exam picker handled in the case above.
                case Request_ZKZExam:
                    exam = data.getStringExtra("selectedks");
                    search_exam.setText(data.getStringExtra("ksname"));
                    break;
                // Reply from the Chengji_KS chooser opened by CJSearch; the index selects an entry
                // of chengjichaxunlist.
                case Search_CJ_SelectKS:
                    // A missing index gives -1, and the check below then ignores the reply.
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

    /**
     * Overrides MyActivity's no-argument onCreate. requestWindowFeature must run before
     * setContentView, because Android rejects window feature requests once content has been added.
     */
    @Override
    public void onCreate() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.member_search);
        try {
            mcontext = this;
            // init must follow setContentView so that findViewById can resolve the layout's views.
            init();
            Calendar calendar = Calendar.getInstance();
            int currentyear = calendar.get(Calendar.YEAR);
            // The year defaults to the current calendar year; its label is the same number with
            // the year suffix appended.
            year = currentyear + "";
            search_year.setText(currentyear + "年");

            // Two launch modes pre-fill the form: the new home screen passes type, typeId and
            // appid as extras, and zkzcx equal to 3 presets the admission-ticket type. Any other
            // intent leaves the form empty.
            if (getIntent().getBooleanExtra("isfromenewhome", false) == true) {
                initNewHome();
            } else if (getIntent().getIntExtra("zkzcx", -1) == 3) {
                initZKZCX();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the views and sets up all click listeners. The submit handler reads the shared fields
     * when it is clicked, not when it is registered, so the picks made later are the ones used.
     */
    public void init() {
        Button back = (Button) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        Button history = (Button) findViewById(R.id.searchhistory);
        history.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent it = new Intent(mcontext, Member_Search_Historys.class);
                startActivity(it);
            }
        });

        yearlinear = (LinearLayout) findViewById(R.id.yearlinear);
        pylinear = (LinearLayout) findViewById(R.id.areapylinear);
        idcard = (EditText) findViewById(R.id.idcard);
        pyedit = (EditText) findViewById(R.id.areapy);

        search_type = (TextView) findViewById(R.id.search_type);
        search_appid = (TextView) findViewById(R.id.search_appid);
        search_year = (TextView) findViewById(R.id.search_year);
        search_exam = (TextView) findViewById(R.id.search_exam);

        Button submit = (Button) findViewById(R.id.nextbt);
        // When the ID field starts empty, the prompt text is stored as the view's tag; nothing in
        // this class reads that tag back.
        if (TextUtils.isEmpty(idcard.getText().toString())) {
            idcard.setTag("请输入人事网注册身份证号");
        }
        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Each check in this chain shows a toast and skips the request if its field is
                // empty. The checks run in the order type, appid and year, then the ID card format
                // and the exam where one is required.
                if (type == null || type.length() == 0) {
                    Toast.makeText(mcontext, "请先选择查询类别", Toast.LENGTH_SHORT).show();
                }
                if (appid == null || appid.length() == 0) {
                    Toast.makeText(mcontext, "请先选择查询人事网", Toast.LENGTH_SHORT).show();
                } else {
                    if (year == null || year.length() == 0) {
                        Toast.makeText(mcontext, "请先选择查询年份", Toast.LENGTH_SHORT).show();
                    } else {
                        // typeId 1 needs an exam only on the 7AD128F4 appid, which goes through
                        // asyncSearch. On every other appid, CJSearch looks records up by year,
                        // area and ID number instead.
                        if (Integer.valueOf(typeId).intValue() == 1) {
                            String idcardtxt = idcard.getText().toString();
                            // getIdcard replaces the raw text so that a field still showing the
                            // masked login number yields the real stored number.
                            idcardtxt = getIdcard();
                            if (!LmqTools.isIdCard(idcardtxt)) {
                                Toast.makeText(mcontext, "请输入正确的身份证号", Toast.LENGTH_SHORT).show();
                            } else {
                                if (appid.equalsIgnoreCase("7AD128F4-EF59-49B8-8506-36A8FA811B50")) {
                                    if (exam == null || exam.length() == 0) {
                                        Toast.makeText(mcontext, "请先选择查询考试", Toast.LENGTH_SHORT).show();
                                    } else {
                                        asyncSearch("", idcardtxt.toLowerCase());
                                    }
                                } else {
                                    // The area text is trimmed and lowercased here, and CJSearch
                                    // lowercases it again before sending and hashing.
                                    CJSearch(year, pyedit.getText().toString().trim().toLowerCase(), idcardtxt.toLowerCase());
                                }
                            }
                        } else {
                            // Types other than 1 always need an exam, and then a non-empty and
                            // well-formed ID number before asyncSearch runs.
                            if (exam == null || exam.length() == 0) {
                                Toast.makeText(mcontext, "请先选择查询考试", Toast.LENGTH_SHORT).show();
                            } else {
                                String idcardtxt = idcard.getText().toString();
                                if (idcardtxt == null || idcardtxt.length() == 0) {
                                    Toast.makeText(mcontext, "请填写人事网注册身份证号", Toast.LENGTH_SHORT).show();
                                } else {
                                    idcardtxt = getIdcard();
                                    if (!LmqTools.isIdCard(idcardtxt)) {
                                        Toast.makeText(mcontext, "请输入正确的身份证号", Toast.LENGTH_SHORT).show();
                                    } else {
                                        asyncSearch("", idcardtxt.toLowerCase());
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });

        search_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(mcontext, Member_SearchConditions.class);
                // funid 1 asks Member_SearchConditions for the list of query types; the year
                // picker below uses funid 0.
                it.putExtra("funid", 1);
                startActivityForResult(it, Request_Type);
            }
        });

        search_appid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == null || type.length() == 0) {
                    Toast.makeText(mcontext, "请先选择查询类别", Toast.LENGTH_SHORT).show();
                } else {
                    Intent it = new Intent(mcontext, Member_AppIds.class);
                    // The appid list depends on the chosen type. For example, currentSearchTag 3
                    // sends funid 23.
                    it.putExtra("funid", currentSearchTag + 20);
                    startActivityForResult(it, Request_Appid);
                }
            }
        });

        search_year.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(mcontext, Member_SearchConditions.class);
                it.putExtra("funid", 0);
                startActivityForResult(it, Request_Year);
            }
        });

        search_exam.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (type == null || type.length() == 0) {
                    Toast.makeText(mcontext, "请先选择查询类别", Toast.LENGTH_SHORT).show();
                } else {
                    if (year == null || year.length() == 0) {
                        Toast.makeText(mcontext, "请先选择查询年份", Toast.LENGTH_SHORT).show();
                    } else {
                        if (appid == null || appid.length() == 0) {
                            Toast.makeText(mcontext, "请先选择查询人事网", Toast.LENGTH_SHORT).show();
                        } else {
                            LogUtils.e(typeId + ":" + year + ":" + appid);
                            // The exam picker needs typeId, year and appid to filter its list,
                            // which is why all three are checked first.
                            Intent it = new Intent(mcontext, Member_SearchKS.class);
                            it.putExtra("typeId", typeId);
                            it.putExtra("selectedYear", year);
                            it.putExtra("kstype", "0");
                            it.putExtra("appid", appid);
                            startActivityForResult(it, Request_Exam);
                        }
                    }
                }
            }
        });

        // Pre-fills the ID field with the masked login number; getIdcard later recognises the mask
        // and substitutes the real number.
        String idcards = getIdCardJM(LmqTools.getLoginCardId(mcontext));
        if (!TextUtils.isEmpty(idcards)) {
            idcard.setText(idcards);
        }
    }

    // Masks the login ID card number, keeping only its first and last character
    private String getIdCardJM(String loginCardId) {
        // Example: "123456789012345678" becomes "1****************8", with 16 asterisks in the
        // middle. A one-character input yields that character on both sides of the asterisks, and
        // an empty or null input yields "".
        String phone = "";
        if (!TextUtils.isEmpty(loginCardId)) {
            phone = loginCardId.substring(0, 1) + "****************" + loginCardId.substring(loginCardId.length() - 1, loginCardId.length());
        }
        return phone;
    }

    // Returns the real ID card number when the field still shows the masked login number
    public String getIdcard() {
        // The mask test looks for the same 16-asterisk run that getIdCardJM inserts, so any text
        // containing it maps to the login number. Non-masked input is trimmed and lowercased,
        // which turns a trailing X into x.
        String txt = idcard.getText().toString().trim();
        if (txt != null && txt.length() != 0) {
            if (txt.contains("****************")) {
                return LmqTools.getLoginCardId(mcontext).toLowerCase();
            }
            return txt.toLowerCase();
        } else {
            return "";
        }
    }

    /**
     * Presets the admission-ticket query: type "23" is the value the appid picker would send for
     * tag 3 (3 + 20). appid and exam are cleared, so the user still has to pick a site and an
     * exam.
     */
    public void initZKZCX() {
        type = "23";
        search_type.setText("准考证");

        typeId = "3";

        currentSearchTag = Integer.valueOf(typeId);
        search_appid.setText("请选择查询人事网");
        appid = "";
        exam = "";
        search_exam.setText("");
        // typeId is fixed to "3" just above, so this check always takes the branch that shows the
        // year row.
        int ti = Integer.valueOf(typeId).intValue();
        if (ti == 1) {
            yearlinear.setVisibility(View.GONE);
        } else {
            yearlinear.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the form from the launching intent, which must carry typeId as integer text and a
     * non-null search_appid, because both are dereferenced without checks.
     */
    public void initNewHome() {
        type = getIntent().getStringExtra("type");
        search_type.setText(getIntent().getStringExtra("typename"));

        typeId = getIntent().getStringExtra("typeId");

        currentSearchTag = Integer.valueOf(typeId);
        search_appid.setText("考生之家");
        appid = getIntent().getStringExtra("search_appid");
        // The site label shown depends only on whether appid equals the 659A87A1 value; every
        // other appid gets the second label.
        if (appid.equalsIgnoreCase("659A87A1-275C-4CF9-B668-80533440BAEE")) {
            search_appid.setText("考生之家");
        } else {
            search_appid.setText("四川人事考试网");
        }
        exam = "";
        search_exam.setText("请先选择查询考试");

        // Called after appid is set, so the area field appears for typeId 1 with the 659A87A1
        // appid.
        setPyOrKs();

        // Types other than 1 go straight to the exam picker, and its reply lands in
        // onActivityResult under Request_Exam. Type 1 starts the score lookup at once with the
        // current year, the area field's contents and getIdcard.
        if (Integer.valueOf(typeId).intValue() != 1) {
            Intent it = new Intent(mcontext, Member_SearchKS.class);
            it.putExtra("typeId", typeId);
            it.putExtra("selectedYear", year);
            it.putExtra("kstype", "0");
            it.putExtra("appid", appid);
            startActivityForResult(it, Request_Exam);
        } else {
            CJSearch(year, pyedit.getText().toString().trim().toLowerCase(), getIdcard());
        }
    }

    /**
     * Counts an analytics event for the search kind and then splits by site. The 7AD128F4 appid
     * runs the SCPTA chain, whose callbacks handle their own results. Every other appid runs an
     * AsyncTask whose result string decides the next screen.
     */
    public void asyncSearch(final String name, final String idcard) {
        if (currentSearchTag == SearchChengJi.SEARCHTAG_ZHUNKAOZHENG) {
            StatService.onEvent(mcontext, "zhunkaozhengsearch", "pass");
        } else if (currentSearchTag == SearchChengJi.SEARCHTAG_CHENGJI) {
            StatService.onEvent(mcontext, "chengjisearch", "pass");
        } else {
            StatService.onEvent(mcontext, "zhengshusearch", "pass");
        }

        // SCPTA_SubCheck posts asynchronously and does not open the progress dialog; its callbacks
        // close pdialog only if some other request left one open.
        if (appid.equalsIgnoreCase("7AD128F4-EF59-49B8-8506-36A8FA811B50")) {
            SCPTA_SubCheck();
        } else {
            AsyncTask<Void, Void, String> mytask = new AsyncTask<Void, Void, String>() {

                // Runs on the UI thread after doInBackground. A non-empty result is saved as the
                // last searched ID and added to history through addZhengShu before any result
                // screen opens.
                @Override
                protected void onPostExecute(String result) {
                    if (pdialog != null) {
                        pdialog.cancel();
                        pdialog.dismiss();
                        pdialog = null;
                    }
                    try {
                        if (result != null && result.length() > 0) {
                            LmqTools.setLastSearchIdcard(mcontext, idcard);
                            LmqTools.addZhengShu(Member_Search.this, result, "", search_exam.getText().toString(), currentSearchTag, exam, appid);
                            // For admission tickets, the 659A87A1 appid opens
                            // NewBM_ZhunKaoZhengInfo directly. Other appids open
                            // SearchResult_ZhunKaoZheng only when hasKMdata finds a non-empty km
                            // entry, and otherwise show a no-data toast.
                            if (currentSearchTag == SearchChengJi.SEARCHTAG_ZHUNKAOZHENG) {
                                if (appid.equalsIgnoreCase("659A87A1-275C-4CF9-B668-80533440BAEE")) {
                                    Intent it = new Intent(Member_Search.this, NewBM_ZhunKaoZhengInfo.class);
                                    it.putExtra("result", result);
                                    it.putExtra("TypeId", currentSearchTag);
                                    it.putExtra("examid", exam);
                                    it.putExtra("title", "准考证");
                                    it.putExtra("appid", appid);
                                    it.putExtra("ksname", search_exam.getText().toString());
                                    startActivity(it);
                                } else {
                                    if (hasKMdata(result) == true) {
                                        Intent it = new Intent(Member_Search.this, SearchResult_ZhunKaoZheng.class);
                                        it.putExtra("result", result);
                                        it.putExtra("TypeId", currentSearchTag);
                                        it.putExtra("examid", exam);
                                        it.putExtra("appid", appid);
                                        it.putExtra("title", "准考证");
                                        it.putExtra("ksname", search_exam.getText().toString());
                                        startActivity(it);
                                    } else {
                                        Toast.makeText(Member_Search.this, "没有数据", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } else {
                                // Scores and certificates share SearchResult; the title and the
                                // isbm flag, set only for scores on the 659A87A1 appid, tell that
                                // screen how to present the result.
                                Intent it = new Intent(Member_Search.this, SearchResult.class);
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
                                it.putExtra("ksname", search_exam.getText().toString());
                                it.putExtra("examid", exam);
                                it.putExtra("appid", appid);
                                startActivity(it);
                            }
                        } else {
                            // An empty result means failure; errormes set by the background search
                            // is shown, or a generic failure text when none was set.
                            Toast.makeText(Member_Search.this, errormes.length() == 0 ? "查询失败！" : errormes, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Runs on the UI thread before the background work, so the spinner is up before
                // the request starts.
                @Override
                protected void onPreExecute() {
                    showProDialog("请稍后...");
                }

                // Runs off the UI thread, where the blocking HTTP call in searchBM is allowed.
                // Only the 659A87A1 appid makes a request; any other appid returns "", which
                // onPostExecute reports as a failure.
                @Override
                protected String doInBackground(Void... params) {
                    String result = "";
                    if (appid.equalsIgnoreCase("659A87A1-275C-4CF9-B668-80533440BAEE")) {
                        result = searchBM(name, idcard);
                    }
                    return result;
                }
            };
            mytask.execute();
        }
    }

    /**
     * First step of the score lookup: posts year, area and ID to results.ashx with atypes 1. One
     * record leads straight to requestSearchChengjiXiangQing, and several records open the
     * Chengji_KS chooser, whose pick returns through onActivityResult to goChengjiSearch.
     */
    public void CJSearch(final String year, final String area, final String idcard) {
        if (!LmqTools.isIdCard(idcard)) {
            Toast.makeText(mcontext, "请输入正确的身份证号", Toast.LENGTH_SHORT).show();
        } else {
            String posturl = LmqTools.NewBMServerApi + "results.ashx";
            // The hash input is area followed by ID, both lowercased; for example, area "ab" with
            // ID "123x" hashes "ab123x".
            String zh = area.toLowerCase() + idcard.toLowerCase();
            String md5strString = LmqTools.getBMMd5Str(zh);

            Map<String, String> params = new HashMap<String, String>();
            params.put("year", year);
            params.put("area", area.toLowerCase());
            // The test flag is forwarded only when the launching intent carries a non-empty "test"
            // extra.
            String istest = getIntent().getStringExtra("test");
            if (istest != null && istest.length() > 0) {
                params.put("test", istest);
            }
            params.put("s", idcard);
            // atypes 1 requests the record list; requestSearchChengjiXiangQing sends atypes 2 for
            // a single record's details.
            params.put("atypes", "1");
            params.put("u", LmqTools.MD5_USER);
            params.put("hash", md5strString);

            Log.d("KSZJ", posturl);
            Log.d("KSZJ", "成绩查询请求表单:" + params);

            PostFormBuilder pf = OkHttpUtils.post().url(posturl).params(params);

            pf.build().execute(new StringCallback() {
                // Network failure: closes the spinner and shows a fixed connectivity message
                // instead of errormes.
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

                // Closes the spinner first and then parses the JSON. A missing failinfo falls back
                // to a text meaning "no record", which is the message shown when status is not
                // success or rdcount is 0.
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
                            // rdcount arrives as a string and is parsed here; a non-numeric value
                            // throws, and the catch below only prints it, so the user sees no
                            // toast.
                            if (Integer.valueOf(response.getString("rdcount")) > 1) {
                                // The list is kept in chengjichaxunlist because the chooser
                                // returns only an index, which goChengjiSearch resolves against
                                // this array.
                                chengjichaxunlist = response.getJSONArray("list");
                                Intent it = new Intent(mcontext, Chengji_KS.class);
                                it.putExtra("source", response.getString("list"));
                                startActivityForResult(it, Search_CJ_SelectKS);
                            } else {
                                if (Integer.valueOf(response.getString("rdcount")) == 1) {
                                    JSONArray list = response.getJSONArray("list");
                                    JSONObject jb = list.getJSONObject(0);
                                    requestSearchChengjiXiangQing(jb.getString("examname"), jb.getString("id"), jb.getString("examid"), idcard);
                                } else {
                                    Toast.makeText(mcontext, errormes, Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            Toast.makeText(mcontext, errormes, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // The spinner is requested after the call is queued; both callbacks close pdialog only
            // when it is non-null.
            showProDialog("请稍后...");
        }
    }

    public void showToast(String mes) {
        Toast.makeText(mcontext, mes, Toast.LENGTH_SHORT).show();
    }

    /**
     * Resolves the chooser's index against chengjichaxunlist and fetches that record's details. An
     * index past the end throws, and the exception is only printed.
     */
    public void goChengjiSearch(int index) {
        try {
            JSONObject jb = chengjichaxunlist.getJSONObject(index);
            // The ID is read again with getIdcard, so it reflects the field's current contents
            // rather than the value CJSearch sent.
            requestSearchChengjiXiangQing(jb.getString("examname"), jb.getString("id"), jb.getString("examid"), getIdcard());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Second step of the score lookup. It checks id, eid and idcard in that order, shows the first
     * problem as a toast and stops, and otherwise posts them to results.ashx with atypes 2.
     */
    public void requestSearchChengjiXiangQing(final String examname, String id, final String eid, final String idcard) {
        if (id == null || id.length() == 0) {
            showToast("没有查询编号");
        } else {
            if (eid == null || eid.length() == 0) {
                showToast("没有考试编号");
            } else {
                if (idcard == null || idcard.length() == 0) {
                    showToast("没有身份证号");
                } else {
                    if (!LmqTools.isIdCard(idcard)) {
                        Toast.makeText(mcontext, "请输入正确的身份证号", Toast.LENGTH_SHORT).show();
                    } else {
                        String posturl = LmqTools.NewBMServerApi + "results.ashx";
                        // The hash input concatenates id, exam id and ID card with no separator;
                        // for example, id "12", eid "7" and idcard "abc" hash "127abc".
                        String zh = id + eid + idcard;
                        String md5strString = LmqTools.getBMMd5Str(zh);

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

                            // On success only the first list entry is used; its JSON text is
                            // handed to goChengjiDetail together with the exam name and exam id
                            // captured when the request was made.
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
                                        JSONArray jbarr = response.getJSONArray("list");
                                        JSONObject jb = jbarr.getJSONObject(0);
                                        String resultstr = jb.toString();
                                        goChengjiDetail(resultstr, examname, eid);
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
                }
            }
        }
    }

    /**
     * Opens SearchResult for one record; the title and the isbm flag follow the same rules as
     * asyncSearch's score branch.
     */
    public void goChengjiDetail(String result, String ksname, String examid) {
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

    /**
     * Scans the label/value pairs from SearchChengJi.getResult and stops at the first label equal
     * to "km", ignoring case. It returns true only if that entry's value is non-empty, and false
     * when no km label exists.
     */
    public boolean hasKMdata(String result) {
        boolean thereis = false;
        ArrayList<HashMap<String, Object>> results = SearchChengJi.getResult(result);
        for (int i = 0; i < results.size(); i++) {
            if (results.get(i).get("label").toString().equalsIgnoreCase("km")) {
                String kmlistr = results.get(i).get("value").toString();
                thereis = (kmlistr != null && kmlistr.length() != 0);
                break;
            }
        }
        return thereis;
    }

    /**
     * Creates a new cancelable spinner on the UI thread each time and stores it in pdialog,
     * replacing any earlier reference. The callbacks cancel and dismiss it and then null pdialog,
     * so a later callback skips the close.
     */
    @Override
    public void showProDialog(final String mes) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pdialog = new ProgressDialog(Member_Search.this);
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
     * Builds a GET query whose servid code depends on the tag; an unrecognised tag leaves it
     * empty. It blocks, so it must run off the UI thread.
     */
    public String search(String name, final String idcard) {
        String searchcode = "";
        if (currentSearchTag == SearchChengJi.SEARCHTAG_CHENGJI) {
            searchcode = "F0000037";
        } else if (currentSearchTag == SearchChengJi.SEARCHTAG_ZHENGSHU) {
            searchcode = "F0000038";
        } else if (currentSearchTag == SearchChengJi.SEARCHTAG_ZHUNKAOZHENG) {
            searchcode = "F0000039";
        }
        // The name is URL-encoded with the single-argument encode, which uses the platform default
        // charset; idcard and exam are appended as they are.
        String url = LmqTools.BaseServerService + "appid=" + appid + "&servid=" + searchcode + "&name=" + URLEncoder.encode(name) + "&idcard=" + idcard
                + "&examid=" + exam;

        System.out.println(url);
        LogUtils.e(url);

        String result = null;

        try {
            HttpGet httpGet = new HttpGet(url);

            DefaultHttpClient httpclient = LmqTools.getHttpClient();

            HttpResponse response = httpclient.execute(httpGet);
            HttpEntity entity = response.getEntity();
            String str = EntityUtils.toString(entity);
            System.out.println(str);
            // A result needs HTTP 200, ret 0 and a data value other than "null" or "[]". Empty
            // data sets errormes to a no-data text, and every other failure leaves null with
            // errormes holding msg or the generic failure text.
            if (response.getStatusLine().getStatusCode() == 200) {
                JSONObject jb = new JSONObject(str);
                int error = jb.getInt("ret");
                errormes = jb.getString("msg");
                if (error == 0) {
                    if (jb.getString("data") == null || jb.getString("data").equalsIgnoreCase("null") || jb.getString("data").equalsIgnoreCase("[]")) {
                        errormes = "没有相关数据";
                    } else {
                        result = jb.getString("data");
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

    /**
     * Blocking form POST made from asyncSearch's doInBackground. The endpoint file is chosen by
     * tag, the sign is getMD5Str of exam followed by the ID, and it returns the first info object
     * as JSON text, or "" with errormes set.
     */
    public String searchBM(String name, final String idcard) {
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

        String result = "";
        DefaultHttpClient httpclient = null;

        try {
            HttpPost httpPost = new HttpPost(url);
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("id", exam));
            params.add(new BasicNameValuePair("sfzh", idcard));
            params.add(new BasicNameValuePair("sign", sign));
            httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            httpclient = new DefaultHttpClient();

            HttpResponse response = httpclient.execute(httpPost);
            HttpEntity entity = response.getEntity();
            String str = EntityUtils.toString(entity);
            System.out.println(str);
            System.out.println("参数:" + "id=" + exam + "&sfzh=" + idcard + "&sign=" + sign);
            int status_code = response.getStatusLine().getStatusCode();
            System.out.println("返回数据" + status_code);
            if (status_code == 200) {
                JSONObject jb = null;
                // Admission-ticket replies may arrive as an array whose first element carries the
                // status; every other reply is parsed as one object.
                if (currentSearchTag == SearchChengJi.SEARCHTAG_ZHUNKAOZHENG && str.startsWith("[")) {
                    JSONArray jbarr = new JSONArray(str);
                    jb = jbarr.getJSONObject(0);
                } else {
                    jb = new JSONObject(str);
                }

                if (currentSearchTag == SearchChengJi.SEARCHTAG_ZHUNKAOZHENG) {
                    if (jb.getString("status").equalsIgnoreCase("fail")) {
                        errormes = jb.getString("failinfo");
                    } else if (jb.getString("status").equalsIgnoreCase("success")) {
                        // rdcount 0 with a success status still fails; the reason comes from the
                        // first info entry's failinfo.
                        if (jb.getInt("rdcount") == 0) {
                            errormes = jb.getJSONArray("info").getJSONObject(0).getString("failinfo");
                        } else {
                            result = jb.getJSONArray("info").getJSONObject(0).toString();
                        }
                    }
                } else if (currentSearchTag == SearchChengJi.SEARCHTAG_CHENGJI) {
                    if (jb.getString("status").equalsIgnoreCase("fail")) {
                        errormes = jb.getString("failinfo");
                    } else if (jb.getString("status").equalsIgnoreCase("success")) {
                        result = jb.getJSONArray("info").getJSONObject(0).toString();
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("login error happened  ");
            errormes = "查询失败！";
            e.printStackTrace();
        } finally {
            // Runs whether or not the request threw; it shuts down the client created for this
            // call, and is skipped if the exception came before the client existed.
            if (httpclient != null) {
                httpclient.getConnectionManager().shutdown();
            }
        }

        return result;
    }

    /**
     * Admission-ticket lookup for the 659A87A1 site. It posts exam id and ID card with
     * photoshowmode 1 and, on success, stores the raw response in history with tag 3 and opens the
     * ticket list screen.
     */
    public void search_BMZKZ(final String explanid, String idcard, final String ksname) {
        showProDialog("");
        String suburl = LmqTools.NewBMServerApi + "admissioninfo.ashx?";
        Volley.newRequestQueue(mContext);
        // The hash input is exam id, ID card and "1", the same value sent as photoshowmode.
        String zh = explanid + idcard + "1";
        String md5strString = LmqTools.getBMMd5Str(zh);

        Map<String, String> params = new HashMap<String, String>();
        params.put("id", explanid);
        params.put("s", idcard);
        params.put("photoshowmode", "1");
        params.put("atypes", "1");
        params.put("u", LmqTools.MD5_USER);
        params.put("hash", md5strString);

        Log.d("KSZJ", "请求表单:" + params);

        PostFormBuilder pf = OkHttpUtils.post().url(suburl).params(params);
        pf.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.e("TAG", e.getMessage());
                e.printStackTrace();
                hidProdialog();
                Toast.makeText(mContext, "网络连接失败,请检查网络连接后重试!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String result, int id) {
                Log.d("TAG", result.toString());
                hidProdialog();
                try {
                    JSONObject response = new JSONObject(result);
                    String status = response.getString("status");
                    errormes = response.has("failinfo") ? response.getString("failinfo") : "";
                    // The server can report success while failinfo carries a text meaning "no
                    // admission ticket record yet"; that case is treated as a failure and shown as
                    // a toast.
                    if (status.equalsIgnoreCase("success") && !errormes.equalsIgnoreCase("暂无准考证记录")) {
                        LmqTools.addZhengShu(mContext, result, "", ksname, 3, explanid, "659A87A1-275C-4CF9-B668-80533440BAEE");
                        goZKZ_BM(result, ksname);
                    } else {
                        Toast.makeText(mContext, errormes, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Passes the whole raw response and the exam name on to NewBM_ZhunKaoZhengInfo_List; any
     * failure to start it is only printed.
     */
    public void goZKZ_BM(String result, String ksname) {
        try {
            Intent it = new Intent(mContext, NewBM_ZhunKaoZhengInfo_List.class);
            it.putExtra("result", result);
            it.putExtra("ksname", ksname);
            startActivity(it);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same endpoint choice, sign and fields as searchBM, but the reply is always parsed as a JSON
     * array and its first element is read. It returns the first info object as text, or "" with
     * errormes set.
     */
    public String searchBM_SCPTA(String name, final String idcard) {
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

        String result = "";

        try {
            HttpPost httpPost = new HttpPost(url);
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("id", exam));
            params.add(new BasicNameValuePair("sfzh", idcard));
            params.add(new BasicNameValuePair("sign", sign));
            httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            DefaultHttpClient httpclient = new DefaultHttpClient();

            HttpResponse response = httpclient.execute(httpPost);
            HttpEntity entity = response.getEntity();
            String str = EntityUtils.toString(entity);
            System.out.println(str);

            if (response.getStatusLine().getStatusCode() == 200) {
                JSONArray jbarr = new JSONArray(str);
                JSONObject jb = jbarr.getJSONObject(0);
                if (currentSearchTag == SearchChengJi.SEARCHTAG_ZHUNKAOZHENG) {
                    if (jb.getString("status").equalsIgnoreCase("fail")) {
                        errormes = jb.getString("fail");
                    } else if (jb.getString("status").equalsIgnoreCase("success")) {
                        if (jb.getInt("rdcount") == 0) {
                            errormes = jb.getJSONArray("info").getJSONObject(0).getString("failinfo");
                        } else {
                            result = jb.getJSONArray("info").getJSONObject(0).toString();
                        }
                    }
                } else if (currentSearchTag == SearchChengJi.SEARCHTAG_CHENGJI) {
                    if (jb.getString("status").equalsIgnoreCase("fail")) {
                        errormes = jb.getString("failinfo");
                    } else if (jb.getString("status").equalsIgnoreCase("success")) {
                        result = jb.getJSONArray("info").getJSONObject(0).toString();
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

    /**
     * Turns a JSON array of objects into maps with label and value keys. For example,
     * [{"label":"km","value":"x"}] gives one map. Any parse error, including an element without
     * label or value, makes it return null.
     */
    public static ArrayList<HashMap<String, Object>> getResult(String datastr) {
        try {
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

    /**
     * Copies a JSON array into a String array in the same order, so ["a","b"] gives {"a","b"}. A
     * parse error returns null.
     */
    public static String[] getResult_KM(String datastr) {
        try {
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

    /**
     * First SCPTA step: asks the check-sub page chosen by tag for a form. When the reply has no
     * ErrInfo, doCah builds the hidden fields plus the selection and the ID, and SCPTA_Search
     * posts them.
     */
    public void SCPTA_SubCheck() {
        try {

            String url = LmqTools.BM_SCPTASERVER;

            if (currentSearchTag == SearchChengJi.SEARCHTAG_CHENGJI) {
                url += "resultschecksub.aspx?";
            } else if (currentSearchTag == SearchChengJi.SEARCHTAG_ZHUNKAOZHENG) {
                url += "admissionchecksub.aspx?";
            } else {
                url += "certificatechecksub.aspx?";
            }

            // Key is the first 30 characters of getMD5Str(exam); a shorter hash would throw here,
            // and the outer catch only prints it.
            String md5str = LmqTools.getMD5Str(exam).substring(0, 30);

            // u and Key are placed in the query string and also sent again as form parameters
            // below.
            url += "u=" + exam + "&Key=" + md5str;

            LogUtils.e(url);
            RequestParams params = new RequestParams();
            params.add("u", exam);
            params.add("Key", md5str);
            AsyncHttpClientUtils.getInstance();
            AsyncHttpClientUtils.post(url, params, new AsyncHttpResponseHandler() {
                // Failure: the error body, if any, is decoded as GBK and appended to the failure
                // toast.
                @Override
                public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                    try {
                        // 请求失败
                        String data4 = arg2 == null ? "" : new String(arg2, "gbk");
                        if (pdialog != null) {
                            pdialog.cancel();
                            pdialog.dismiss();
                            pdialog = null;
                        }
                        Toast.makeText(getApplicationContext(), "请求失败" + data4, Toast.LENGTH_SHORT).show();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

                // The reply is decoded as GBK before XML parsing. A non-empty ErrInfo element is
                // shown as a toast and stops the chain.
                @Override
                public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                    if (pdialog != null) {
                        pdialog.cancel();
                        pdialog.dismiss();
                        pdialog = null;
                    }
                    try {
                        String data4 = new String(arg2, "gbk");
                        String errorinfo = XmlHelper.getInstance().getObject(String.class, data4, "ErrInfo");
                        if (errorinfo != null && errorinfo.length() != 0) {
                            Toast.makeText(mcontext, errorinfo, Toast.LENGTH_SHORT).show();
                        } else {
                            SubEntity object = XmlHelper.getInstance().getObject(SubEntity.class, data4, "SubName");
                            // doCah uses the unmasked ID from getIdcard as the key1 field.
                            List<HidSub> list2 = doCah(data4, getIdcard());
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

    /**
     * Second SCPTA step. Scores go through SCPTASearch (OkHttp with a string body); certificates
     * and admission tickets post the same fields through AsyncHttpClientUtils and decode the reply
     * as GBK.
     */
    public void SCPTA_Search(List<HidSub> par) {
        try {
            String url = LmqTools.BM_SCPTASERVER;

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
                AsyncHttpClientUtils.getInstance();
                AsyncHttpClientUtils.post(url, params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                        try {
                            // 请求失败
                            String data4 = arg2 == null ? "" : new String(arg2, "gbk");
                            if (pdialog != null) {
                                pdialog.cancel();
                                pdialog.dismiss();
                                pdialog = null;
                            }
                            Toast.makeText(getApplicationContext(), "请求失败" + data4, Toast.LENGTH_SHORT).show();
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
                            String data4 = new String(arg2, "gbk");

                            RootEntity re = XmlHelper.getInstance().getObject(RootEntity.class, data4, "root");
                            // A non-empty cert element in the root reply is shown as a message
                            // instead of a result, and ErrInfo is checked only when cert is absent
                            // or empty.
                            if (re != null && re.getCert() != null && re.getCert().length() > 0) {
                                Toast.makeText(mcontext, re.getCert(), Toast.LENGTH_SHORT).show();
                            } else {
                                String errorinfo = XmlHelper.getInstance().getObject(String.class, data4, "ErrInfo");
                                if (errorinfo != null && errorinfo.length() != 0) {
                                    Toast.makeText(mcontext, errorinfo, Toast.LENGTH_SHORT).show();
                                } else {
                                    LmqTools.addZhengShu(Member_Search.this, data4, "", search_exam.getText().toString(), currentSearchTag, exam, appid);
                                    Intent it = new Intent(Member_Search.this, SearchResult_ZhunKaoZheng_SCPTA.class);
                                    it.putExtra("result", data4);
                                    it.putExtra("TypeId", currentSearchTag);
                                    it.putExtra("examid", exam);
                                    it.putExtra("appid", appid);
                                    // Tag 1 gets the score title, tag 2 the certificate title, and
                                    // any other tag the admission-ticket title.
                                    it.putExtra("title", currentSearchTag == 1 ? "成绩"
                                            : currentSearchTag == 2 ? "证书" : "准考证");
                                    it.putExtra("ksname", search_exam.getText().toString());
                                    startActivity(it);
                                }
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

    /**
     * Joins the fields as name=value pairs separated by &, without URL encoding. For example,
     * (a,1),(b,2) gives "a=1&b=2", and an empty list gives "".
     */
    public String getParStr(List<HidSub> par) {
        String result = "";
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

    /**
     * Copies each field into loopj RequestParams in list order for the AsyncHttpClient posts.
     */
    public RequestParams getParPar(List<HidSub> par) {
        RequestParams params = new RequestParams();
        for (int i = 0; i < par.size(); i++) {
            params.add(par.get(i).getSubName(), par.get(i).getSubValue());
        }
        return params;
    }

    /**
     * Copies the fields into a HashMap for the OkHttp post; a repeated name keeps only its last
     * value, so (a,1),(a,2) gives a=2.
     */
    public Map<String, String> getParMap(List<HidSub> par) {
        Map<String, String> params = new HashMap<String, String>();
        for (int i = 0; i < par.size(); i++) {
            params.put(par.get(i).getSubName(), par.get(i).getSubValue());
        }
        return params;
    }

    /**
     * Builds the second-step form from the check-sub XML: the HidSub elements first, then sec1
     * with the SelOpt option value and key1 with the ID card. When ErrInfo is present it shows the
     * text and returns null.
     */
    public List<HidSub> doCah(String data4, String idcard) {
        List<HidSub> list = null;
        String errorinfo = XmlHelper.getInstance().getObject(String.class, data4, "ErrInfo");
        if (errorinfo != null && errorinfo.length() != 0) {
            Toast.makeText(mcontext, errorinfo, Toast.LENGTH_SHORT).show();
        } else {
            SubEntity object = XmlHelper.getInstance().getObject(SubEntity.class, data4, "SubName");
            OptEntity pe = XmlHelper.getInstance().getObject(OptEntity.class, data4, "SelOpt");
            String object1 = XmlHelper.getInstance().getObject(String.class, data4, "SelName");
            String object2 = XmlHelper.getInstance().getObject(String.class, data4, "CheckName");
            HidSub h = new HidSub();
            h.setSubName("sec1");
            h.setSubValue(pe.getOptValue());
            HidSub h2 = new HidSub();
            h2.setSubName("key1");
            h2.setSubValue(idcard);
            list = XmlHelper.getInstance().getList(HidSub.class, data4, "HidSub");
            System.out.println(list.size());
            list.add(h);
            list.add(h2);
        }
        return list;
    }

    /**
     * Turns MorInfo entries into label/value maps, skipping any entry whose name is ExamName. An
     * exception stops the loop and returns the maps gathered so far.
     */
    public static ArrayList<HashMap<String, Object>> getResult_SCPTA(List<MorInfo> list) {
        ArrayList<HashMap<String, Object>> result = new ArrayList<HashMap<String, Object>>();
        try {
            for (int i = 0; i < list.size(); i++) {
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

    /**
     * Same conversion for exam-plan entries, with no filtering.
     */
    public static ArrayList<HashMap<String, Object>> getResult_SCPTA_ExamPlan(List<ExamPlanEntity> list) {
        ArrayList<HashMap<String, Object>> result = new ArrayList<HashMap<String, Object>>();
        try {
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

    /**
     * The default shows the exam picker and hides the area field. Only typeId 1 with the 659A87A1
     * appid swaps them, because that combination searches by area in CJSearch instead of by exam.
     */
    public void setPyOrKs() {
        pylinear.setVisibility(View.GONE);
        search_exam.setVisibility(View.VISIBLE);
        if (Integer.valueOf(typeId).intValue() == 1 && appid != null && appid.equalsIgnoreCase("659A87A1-275C-4CF9-B668-80533440BAEE")) {
            pylinear.setVisibility(View.VISIBLE);
            search_exam.setVisibility(View.GONE);
        }
    }

    /**
     * Posts the SCPTA fields for scores through OkHttp. errormes is cleared first, and the reply
     * text is parsed as XML with the same cert, ErrInfo and result-screen routing as SCPTA_Search.
     */
    public void SCPTASearch(String url, List<HidSub> par) {
        Volley.newRequestQueue(mcontext);
        Log.d("KSZJ", "请求表单:" + url);
        errormes = "";
        Map<String, String> params = getParMap(par);
        PostFormBuilder pf = OkHttpUtils.post().url(url).params(params);
        pf.build().execute(new StringCallback() {
            // Network failure closes the spinner and shows a fixed retry message.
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
                if (pdialog != null) {
                    pdialog.cancel();
                    pdialog.dismiss();
                    pdialog = null;
                }
                String data4 = result;
                try {
                    RootEntity re = XmlHelper.getInstance().getObject(RootEntity.class, data4, "root");
                    if (re != null && re.getCert() != null && re.getCert().length() > 0) {
                        Toast.makeText(mcontext, re.getCert(), Toast.LENGTH_SHORT).show();
                    } else {
                        String errorinfo = XmlHelper.getInstance().getObject(String.class, data4, "ErrInfo");
                        if (errorinfo != null && errorinfo.length() != 0) {
                            Toast.makeText(mcontext, errorinfo, Toast.LENGTH_SHORT).show();
                        } else {
                            LmqTools.addZhengShu(Member_Search.this, data4, "", search_exam.getText().toString(), currentSearchTag, exam, appid);
                            Intent it = new Intent(Member_Search.this, SearchResult_ZhunKaoZheng_SCPTA.class);
                            it.putExtra("result", data4);
                            it.putExtra("TypeId", currentSearchTag);
                            it.putExtra("examid", exam);
                            it.putExtra("appid", appid);
                            it.putExtra("title", currentSearchTag == 1 ? "成绩" : currentSearchTag == 2 ? "证书" : "准考证");
                            it.putExtra("ksname", search_exam.getText().toString());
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
