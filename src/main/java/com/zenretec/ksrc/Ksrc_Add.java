/*
 * Lists exams from the server for a chosen type and area, and lets the user follow or unfollow
 * each one. onResume, a returned city pick and the next button all call asyncsubmit. It runs
 * submit off the UI thread, turns the JSON "data" array into maps with tranKSList, keeps them in
 * source and binds them through setGridView. Follow taps from the adapter go to asyncDeleteMesage,
 * which sends the request through deletemes and then calls guanzhuAction to update the local
 * follow store and redraw. Every task shares pdialog and errormes: the background half writes
 * errormes and the UI half shows it in a toast.
 */
package com.zenretec.ksrc;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenretec.adapter.Ksrc_Add_ListAdapter;
import com.zenretec.cityselectforcity.CityList;
import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;
import com.zenretec.tool.LmqTools;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加关注
 */
public class Ksrc_Add extends MyActivity {
    /**
     * onActivityResult tells returns apart by these request codes. A RESULT_OK return under any
     * code other than City or Type finishes this screen.
     */
    public static int RequestCode_City = 15;
    public static int RequestCode_Type = 16;
    public static int RequestCode_List = 17;

    private Context mcontext;
    /**
     * At most one progress dialog is referenced at a time. showProDialog replaces it, and each
     * task's onPostExecute closes it and sets it to null.
     */
    private ProgressDialog pdialog;

    /**
     * Rows from the last successful load; adapter indices and list positions index into it. It is
     * replaced only when a load returns at least one row, so a failed load leaves the old rows on
     * screen.
     */
    private ArrayList<HashMap<String, Object>> source;
    private ListView gv;

    /**
     * Written on background threads by submit and deletemes, and read on the UI thread in
     * onPostExecute for the failure toast.
     */
    private String errormes = "";
    /**
     * The last "ret" from the follow request; 0 lets deletemes go on to check the "data" text.
     */
    private int errorcode = 0;

    private Ksrc_Add_ListAdapter sa;
    /**
     * The chosen type, "0" until one is picked. The next button and every reload ask for it.
     */
    private String typeid = "0";
    /**
     * Sent as the area query parameter. init overwrites it with the stored last city, and a city
     * pick overwrites it again.
     */
    private String areatxt = "成都市";
    private Button areabt;
    private TextView add_type;

    private String typename = "";

    /**
     * onActivityResult runs before onResume, so the load here already uses a type picked on
     * return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // 显示列表
        asyncsubmit(typeid, areatxt);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK returns are handled; a cancelled pick leaves area and type unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == RequestCode_City) {
                // The picked city is shown on the button as returned, without the trailing 省 or 市
                // trimming that init applies.
                areatxt = data.getStringExtra("area");
                areabt.setText(areatxt);

                asyncsubmit(typeid, areatxt);
            } else if (requestCode == RequestCode_Type) {
                typeid = data.getStringExtra("typeid");
                typename = data.getStringExtra("typename");
                add_type.setText(typename);
            } else {
                finish();
            }
        }
    }

    @Override
    public void onCreate() {
        // The window feature must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.ksrc_add);
        mcontext = this;
        // init looks up views from the layout, so it must follow setContentView.
        init();
    }

    public void init() {

        Button back = (Button) this.findViewById(R.id.back);
        back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        areabt = (Button) this.findViewById(R.id.area);

        add_type = (TextView) this.findViewById(R.id.add_type);
        add_type.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mcontext, Ksrc_Type.class);
                startActivityForResult(intent, RequestCode_Type);
            }
        });
        Button next = (Button) this.findViewById(R.id.nextbt);
        next.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                asyncsubmit(typeid, areatxt);
            }
        });

        gv = (ListView) this.findViewById(R.id.list);
        areabt.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mcontext, CityList.class);
                startActivityForResult(intent, RequestCode_City);
            }
        });

        // The stored city goes into areatxt unchanged. The fallback and trimming below change only
        // the button label.
        String prov = LmqTools.getLastLoadCity(mcontext);
        areatxt = prov;
        if (prov.length() == 0) {
            prov = "成都市";
        }
        // For example, "四川省" is shown as "四川" and the default "成都市" as "成都".
        if (prov.endsWith("省")||prov.endsWith("市")) {
            prov = prov.substring(0, prov.length() - 1);
        }

        areabt.setText(prov);

    }

    /**
     * onPreExecute shows the dialog, doInBackground calls submit off the UI thread, and
     * onPostExecute closes the dialog, then either binds the rows or shows errormes. The
     * parameters are final so the anonymous task can capture them.
     */
    public void asyncsubmit(final String typeid, final String area) {
        AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>> mytask = new AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>>() {
            @Override
            protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
                if (pdialog != null) {
                    pdialog.cancel();
                    pdialog.dismiss();
                    pdialog = null;
                }
                // A null result and an empty one are both reported through the toast with whatever
                // errormes the last request set.
                if (result != null && result.size() > 0) {
                    source = result;
                    setGridView();
                } else {
                    Toast.makeText(Ksrc_Add.this, errormes, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected void onPreExecute() {
                showProDialog("请稍后...");
            }

            @Override
            protected ArrayList<HashMap<String, Object>> doInBackground(Void... params) {
                return submit(typeid, area);
            }
        };
        mytask.execute();
    }

    /**
     * 访问接口获取考试列表
     * 
     * @param typeid
     * @param area
     * @return
     */
    public ArrayList<HashMap<String, Object>> submit(String typeid, String area) {

        // typeid goes into the query as is, and only area is URL-encoded, with the platform
        // default charset. For example, typeid "0" and area "成都市" give "exams?typeid=0&area="
        // followed by the percent-encoded city.
        String url = LmqTools.NewServerApi + "exams?typeid=" + typeid + "&area="
                + URLEncoder.encode(area);
        System.out.println(url);
        try {
            HttpGet httpGet = new HttpGet(url);

            DefaultHttpClient httpclient = LmqTools.getHttpClient();

            HttpResponse response = httpclient.execute(httpGet);

            HttpEntity entity = response.getEntity();
            // The body is read before the status check, so it is printed whatever the status code
            // is.
            String responseText = EntityUtils.toString(entity);
            System.out.println(responseText);
            if (response.getStatusLine().getStatusCode() == 200) {
                JSONObject jb = new JSONObject(responseText);
                JSONArray tempa = new JSONArray();
                // getInt and getString throw JSONException when "ret" or "msg" is missing. The
                // catch below turns that into "查询失败！" and null.
                int error = jb.getInt("ret");
                errormes = jb.getString("msg");
                if (error == 0) {
                    JSONArray jArray = jb.getJSONArray("data");
                    // An empty array is reported here as "no related data", because tranKSList
                    // would return null for it without setting a message.
                    if (jArray.toString().equalsIgnoreCase("[]")) {
                        errormes = "没有相关数据";
                        return null;
                    }
                    // The array is serialised back to text and parsed again inside tranKSList.
                    return tranKSList(jArray.toString());
                }
                // A nonzero ret returns null and leaves the server's "msg" in errormes for the
                // toast.
                return null;

            } else {
                errormes = "查询失败！";
                return null;
            }

        } catch (Exception e) {
            System.out.println("login error happened  ");
            errormes = "查询失败！";
            e.printStackTrace();
            return null;
        }

    }

    /**
     * 显示进度提醒
     * 
     * @param mes
     */
    @Override
    public void showProDialog(final String mes) {
        // A city picked on return starts a second request beside onResume's, so the earlier
        // dialog is closed rather than lost. The dialog is built on the UI thread, so pdialog is
        // set before the task can finish.
        if (pdialog != null) {
            pdialog.cancel();
            pdialog.dismiss();
            pdialog = null;
        }
        runOnUiThread(new Runnable() {
            public void run() {
                pdialog = new ProgressDialog(Ksrc_Add.this);
                pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                pdialog.setTitle("");
                pdialog.setMessage(mes);
                pdialog.setIndeterminate(false);
                // Cancelling by back key only hides the spinner; the task keeps running, and its
                // later cancel and dismiss on the hidden dialog do nothing more.
                pdialog.setCancelable(true);
                pdialog.show();

            }
        });

    }

    /**
     * 根据返回的json转换为listmap
     * 
     * @param json
     * @return
     */
    public ArrayList<HashMap<String, Object>> tranKSList(String json) {
        // Each object must have every key read below. A missing key throws JSONException, which is
        // caught, and the rows built so far are returned. For example, if the third object lacks
        // "addr", a list of two rows comes back.
        ArrayList<HashMap<String, Object>> childs;
        // Null or empty text gives null, which asyncsubmit treats as a failed load.
        if (json == null || json.length() == 0) {
            return null;
        }
        childs = new ArrayList<HashMap<String, Object>>();
        try {
            JSONArray jArr = new JSONArray(json);
            if (jArr.length() > 0) {
                for (int i = 0; i < jArr.length(); i++) {
                    HashMap<String, Object> app = new HashMap<String, Object>();
                    JSONObject jObj = jArr.getJSONObject(i);
                    // "id" is stored as an Integer, and the follow code turns it back into text
                    // with toString.
                    app.put("id", jObj.getInt("id"));
                    app.put("name", jObj.getString("name"));
                    app.put("typeid", jObj.getString("typeid"));
                    app.put("description", jObj.getString("description"));

                    app.put("area", jObj.getString("area"));
                    app.put("areaid", jObj.getString("areaid"));
                    app.put("examid", jObj.getString("examid"));

                    app.put("title", jObj.getString("title"));
                    app.put("year", jObj.getString("year"));
                    app.put("addr", jObj.getString("addr"));
                    app.put("bmstart", jObj.getString("bmstart"));
                    app.put("bmstop", jObj.getString("bmstop"));
                    app.put("shstart", jObj.getString("shstart"));
                    app.put("shstop", jObj.getString("shstop"));
                    app.put("paystart", jObj.getString("paystart"));
                    app.put("paystop", jObj.getString("paystop"));
                    app.put("zkzstart", jObj.getString("zkzstart"));
                    app.put("zkzstop", jObj.getString("zkzstop"));
                    app.put("bsstart", jObj.getString("bsstart"));
                    app.put("bsstop", jObj.getString("bsstop"));
                    app.put("cjstart", jObj.getString("cjstart"));
                    app.put("cjstop", jObj.getString("cjstop"));
                    app.put("msstart", jObj.getString("msstart"));
                    app.put("msstop", jObj.getString("msstop"));
                    childs.add(app);
                }
            } else {
                // An empty array gives null rather than an empty list.
                childs = null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return childs;
    }

    /**
     * A new adapter is built over source on every call, so each load replaces the whole list.
     */
    public void setGridView() {
        if (source == null || source.size() == 0) {
            gv.setAdapter(null);
            return;
        }
        try {
            sa = new Ksrc_Add_ListAdapter(mcontext, source);
            gv.setDivider(new ColorDrawable(Color.rgb(245, 245, 245)));
            gv.setDividerHeight(10);
            // A fully transparent cache hint keeps the row background from being drawn in a solid
            // colour while the list scrolls.
            gv.setCacheColorHint(0x00000000);
            gv.setAdapter(sa);
            // The adapter reports a row index and a flag for each follow tap; both pass unchanged
            // to asyncDeleteMesage.
            sa.setonGuanzhuListener(new Ksrc_KsList.onGuanZhuListener() {
                @Override
                public void onGuanzhu(int index, boolean isadd) {
                    asyncDeleteMesage(index, isadd);
                }
            });

            gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                    // The clicked row is wrapped in a one-element list, so the detail screen
                    // always receives "data" as a list of maps. arg2, the clicked position, is
                    // used directly as the index into source.
                    ArrayList<HashMap<String, Object>> ar = new ArrayList<HashMap<String, Object>>();
                    ar.add(source.get(arg2));
                    Intent intent = new Intent(mcontext, Ksrc_KsList_Info.class);
                    intent.putExtra("data", ar);
                    startActivity(intent);

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关注与删除
     */
    public void guanzhuAction(int index, boolean isadd) {
        // With isadd true the id is removed from the local follow store, and with false it is
        // added. deletemes has already made the same change for the same id on success; this call
        // repeats it on the UI thread, then redraws the rows.
        String id = source.get(index).get("id").toString();
        if (isadd) {
            LmqTools.removeKsrc_gz(mcontext, id);
            sa.notifyDataSetChanged();
        } else {
            LmqTools.addKsrc_gz(mcontext, id);
            sa.notifyDataSetChanged();
        }
    }

    /**
     * 关注或取消关注考试
     * 
     * @param index
     * @param isadd
     */
    public void asyncDeleteMesage(final int index, final boolean isadd) {
        // The dialog is closed before the result is read, so it disappears on both success and
        // failure.
        AsyncTask<Void, Void, Boolean> mytask = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPostExecute(Boolean result) {
                if (pdialog != null) {
                    pdialog.cancel();
                    pdialog.dismiss();
                    pdialog = null;
                }
                if (result) {
                    guanzhuAction(index, isadd);
                } else {
                    Toast.makeText(mcontext, errormes, Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            protected void onPreExecute() {
                showProDialog("请稍后...");
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                // source is read on the background thread at the index the adapter reported; the
                // exam id sent is the row's "id".
                String areaid = source.get(index).get("areaid").toString();
                String examid = source.get(index).get("id").toString();
                // isadd true sends extist=1, which on success removes the exam from the local
                // follow store; false sends 0 and adds it.
                int isgz = isadd ? 1 : 0;
                return deletemes(areaid, examid, isgz);
            }
        };
        mytask.execute();
    }

    /**
     * 发送关注/取消关注请求
     * 
     * @param areaid
     * @param examid
     * @param isgz
     * @return
     */
    public boolean deletemes(String areaid, String examid, int isgz) {
        try {
            // None of the query values are URL-encoded. The user id comes from the stored login.
            String url = LmqTools.NewServerApi + "attenexam?areaid=" + areaid + "&examid=" + examid
                    + "&extist=" + isgz + "&uid=" + LmqTools.getLoginUId(mcontext);
            System.out.println(url);
            HttpGet httpGet = new HttpGet(url);
            DefaultHttpClient httpclient = LmqTools.getHttpClient();
            // Only the connect timeout is set here, to 10 seconds, on the client that
            // getHttpClient returns.
            httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
            HttpResponse response = httpclient.execute(httpGet);
            HttpEntity entity = response.getEntity();
            String responseText = EntityUtils.toString(entity);
            int status_code = response.getStatusLine().getStatusCode();
            // A non-200 status puts the code in front of the message, for example "500服务器连接失败".
            if (status_code != 200) {
                errormes = status_code + "服务器连接失败";
                return false;
            } else {
                JSONObject jb = new JSONObject(responseText);
                errorcode = jb.getInt("ret");
                errormes = jb.getString("msg");

                if (errorcode == 0) {
                    // Success needs both ret 0 and a "data" text containing "成功". Otherwise the
                    // result is false, and the server's "msg" stays in errormes.
                    if (jb.getString("data").contains("成功")) {
                        if (isgz == 1) {
                            LmqTools.removeKsrc_gz(mcontext, examid);
                        } else {
                            LmqTools.addKsrc_gz(mcontext, examid);
                        }
                        LmqTools.setNewsQXGzSussessAndId(mcontext, LmqTools.getLoginUId(mcontext),
                                examid + "");
                        return true;
                    }
                }
                return false;
            }

        } catch (Exception e) {
            System.out.println("getgotoschoollist error happened  ");
            e.printStackTrace();
            errormes = "删除失败！！";
        }
        return false;
    }

}
