/*
 * Shows a checkable list of the services the server returns for the current appid and passes the
 * chosen ids on to DingZhi_Submit. onCreate reads the intent extras, init wires the buttons, then
 * asyncGetServicelist loads rows off the UI thread and, back on it, puts a select-all row first
 * and hands the list to setListView. Taps go through selectedInfo, which changes each row map's
 * selected flag and the selecteddata id list together so they stay in step. In manage mode the ids
 * passed in selecteditems start ticked. submitdingzhi sends a comma-joined event list by GET and
 * reports the server's boolean reply.
 */
package com.zenretec.dingzhi;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenretec.adapter.ChooseServiceListAdapter2;
import com.zenretec.home.AppHome_New;
import com.zenretec.ksb.KSBApp;
import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;
import com.zenretec.tool.LmqTools;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Both background tasks share pdialog and errormes: the network method sets errormes on the worker
 * thread, and AsyncTask makes that write visible to onPostExecute, which shows it.
 */
public class ChooseService extends MyActivity {
    private String ksid = "";
    private String ksname = "";
    private ListView lv;
    /**
     * One map per row with keys title, description, id, selected (0 or 1) and isshowcontent (0 or
     * 1); row 0 is the select-all row whose id is the Integer -1, and server rows hold ids as
     * strings.
     */
    private ArrayList<HashMap<String, Object>> source;
    private ChooseServiceListAdapter2 sa;
    private ProgressDialog pdialog;
    /**
     * Overwritten by every request, so it holds the outcome of the most recent call only.
     */
    private String errormes = "";
    /**
     * Chosen service ids as strings, without duplicates; the select-all id "-1" is never added.
     */
    private ArrayList<String> selecteddata;
    private boolean isManage = false;
    /**
     * Ids that start ticked in manage mode, compared case-insensitively with each row id.
     */
    private String[] selecteds;
    private String appid = "";

    @Override
    public void onCreate() {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.chooseservice);
        ksid = this.getIntent().getStringExtra("ksid");
        ksname = this.getIntent().getStringExtra("ksname");
        isManage = this.getIntent().getBooleanExtra("isManage", false);
        appid = this.getIntent().getStringExtra("appid");
        // A missing or empty appid extra falls back to the app's current appid, so both request
        // URLs have a value to send.
        if (appid == null || appid.length() == 0)
            appid = LmqTools.getCurrentAppid(this);
        // In manage mode the caller must pass selecteditems, because checkSelectItem loops over
        // this array for every row.
        if (isManage)
            selecteds = this.getIntent().getStringArrayExtra("selecteditems");
        // init must run before the list loads: setListView uses lv, and the selection code uses
        // selecteddata, both set up in init.
        init();
        asyncGetServicelist();
    }

    public void init() {
        lv = (ListView) this.findViewById(R.id.lv);
        Button back = (Button) this.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });
        Button submit = (Button) this.findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent and a toast is shown unless at least one real service is chosen.
                if (selecteddata.size() > 0) {
                    // The department id and name come first, then the ids in the order they were
                    // picked; for ksid "k1", ksname "Dept" and picks "3" then "7" this gives
                    // "k1,Dept,3,7".
                    String substr = ksid + "," + ksname;
                    for (int i = 0; i < selecteddata.size(); i++) {
                        substr += "," + selecteddata.get(i).toString();
                    }
                    Intent it = new Intent(ChooseService.this,
                            DingZhi_Submit.class);
                    it.putExtra("ksid", ksid);
                    it.putExtra("ksname", ksname);
                    it.putExtra("appid", appid);
                    it.putExtra("events", substr);
                    startActivity(it);
                } else {
                    Toast.makeText(ChooseService.this, "请选择服务！",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        TextView ksnametx = (TextView) findViewById(R.id.ksname);
        ksnametx.setText(ksname);
        // The same button submits a new choice or, in manage mode, saves an edited one; only its
        // label differs.
        if (isManage)
            submit.setText("保存");
        else
            submit.setText("提交");
        selecteddata = new ArrayList<String>();
        Button gohome = (Button) this.findViewById(R.id.gohome);
        gohome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ChooseService.this, AppHome_New.class);
                // If AppHome_New is already in the back stack, the activities above it are cleared
                // instead of a second copy being stacked.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Ticks or unticks every row, select-all row included, and adds or removes each real id in
     * selecteddata. With rows -1, "3" and "7", selecting gives ["3","7"]; deselecting empties it.
     */
    public void setQuanXuan(boolean isquanxuan) {
        if (isquanxuan) {
            for (int i = 0; i < source.size(); i++) {
                String id = source.get(i).get("id").toString();
                source.get(i).put("selected", 1);
                // The contains check keeps the list free of duplicates when some rows were already
                // ticked.
                if (!selecteddata.contains(id) && !id.equalsIgnoreCase("-1"))
                    selecteddata.add(id);
            }
        } else {
            for (int i = 0; i < source.size(); i++) {
                String id = source.get(i).get("id").toString();
                source.get(i).put("selected", 0);
                // Removal matches by string equality, so only the id's own entry goes and the rest
                // of the list keeps its order.
                if (selecteddata.contains(id))
                    selecteddata.remove("" + id);
            }
        }
        sa.notifyDataSetChanged();
    }

    /**
     * Row 0 routes to select-all or clear-all; any other row changes only itself. Tapping the
     * unticked row "7" sets its flag to 1 and adds "7"; tapping it again sets 0 and removes it.
     */
    public void selectedInfo(int position, boolean selected) {
        if (position == 0) {
            setQuanXuan(selected);
        } else {
            String id = source.get(position).get("id").toString();
            source.get(position).put("selected", selected ? 1 : 0);
            if (selecteddata.contains(id)) {
                if (!selected)
                    selecteddata.remove("" + id);
            } else if (selected && !id.equalsIgnoreCase("-1"))
                selecteddata.add(id);
            sa.notifyDataSetChanged();
        }
    }

    /**
     * Ticks the row at position if its id appears in selecteds; it only ever adds ticks and never
     * clears one.
     */
    public void checkSelectItem(int position) {
        String id = source.get(position).get("id").toString();
        for (int i = 0; i < selecteds.length; i++) {
            if (id.equalsIgnoreCase(selecteds[i])) {
                source.get(position).put("selected", 1);
                if (!selecteddata.contains(id) && !id.equalsIgnoreCase("-1"))
                    selecteddata.add(id);
            }
        }
    }

    /**
     * Runs on the UI thread after each load. A null or empty source hides the list and drops the
     * adapter.
     */
    public void setListView() {
        if (source != null && source.size() != 0) {
            if (isManage) {
                for (int i = 0; i < source.size(); i++) {
                    checkSelectItem(i);
                }
            }
            lv.setVisibility(View.VISIBLE);
            // The adapter is given source itself, so changing its maps and calling
            // notifyDataSetChanged is enough to redraw rows.
            sa = new ChooseServiceListAdapter2(this, source);
            lv.setAdapter(sa);
            lv.setDividerHeight(0);
            lv.setCacheColorHint(0);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    // A tap flips the row's selection, and its content opens as it becomes
                    // selected and closes as it is deselected, preselected rows included.
                    boolean isselected = (Integer.valueOf(source.get(
                            position).get("selected").toString()) == 1);
                    source.get(position).put("isshowcontent",
                            isselected ? 0 : 1);
                    sa.notifyDataSetChanged();
                    selectedInfo(position, isselected ? false : true);
                }

            });
        } else {
            // sa is set to null here, so the selection methods that call sa.notifyDataSetChanged
            // must not run without a loaded list.
            sa = null;
            lv.setVisibility(View.GONE);
        }

    }

    // 处理条目里内容的显示或隐藏
    public void showItem(int position) {
        // The select-all row has no content to show, so position 0 is ignored.
        if (position != 0) {
            boolean isshowcontent = (Integer.valueOf(source.get(position)
                    .get("isshowcontent").toString()) == 1);
            source.get(position).put("isshowcontent", isshowcontent ? 0 : 1);
            sa.notifyDataSetChanged();
        }
    }

    /**
     * Wraps submitdingzhi in an AsyncTask: a spinner shows before the request, and afterwards it
     * is closed and either a success toast or errormes is shown.
     */
    public void asyncSubmit(final String param) {
        AsyncTask<Void, Void, Boolean> mytask = new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected void onPostExecute(Boolean result) {
                // The dialog is cancellable, so the user may have closed it already; the null
                // check and reset stop a later task from touching a dialog that has gone.
                if (pdialog != null) {
                    pdialog.cancel();
                    pdialog.dismiss();
                    pdialog = null;
                }
                if (result) {
                    Toast.makeText(ChooseService.this, "定制成功！",
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ChooseService.this, errormes,
                            Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            protected void onPreExecute() {
                showProDialog("请稍后...");
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                return submitdingzhi(param);
            }

        };
        mytask.execute();
    }

    @Override
    public void showProDialog(final String mes) {
        // The dialog is built on the UI thread, so pdialog is set before the task can finish.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pdialog = new ProgressDialog(ChooseService.this);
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
     * Returns the boolean held in the reply's data field. It returns false, with errormes set, for
     * a non-zero ret (server msg), a null data ("no data" message), a non-200 status or any
     * exception.
     */
    public boolean submitdingzhi(String events) {
        // events goes into the query string as given, so the caller supplies the comma-joined
        // list.
        String url = LmqTools.BaseServerService + "appid=" + appid
                + "&servid=F0000023&events=" + events;
        System.out.println(url);
        try {
            HttpGet httpGet = new HttpGet(url);
            DefaultHttpClient httpclient = LmqTools.getHttpClient();
            // Stored session cookies are copied into the client before the request, which lets the
            // server see the logged-in session.
            if (KSBApp.cookies != null && KSBApp.cookies.size() > 0) {
                for (int i = 0; i < KSBApp.cookies.size(); i++) {
                    httpclient.getCookieStore().addCookie(KSBApp.cookies.get(i));
                }
            }

            HttpResponse response = httpclient.execute(httpGet);
            HttpEntity entity = response.getEntity();
            String str = EntityUtils.toString(entity);
            System.out.println(str);
            // The body is read before the status check, so an error response body is still printed
            // to the console.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                JSONObject jb = new JSONObject(str);
                int error = jb.getInt("ret");
                errormes = jb.getString("msg");
                if (error == 0) {
                    if (jb.getString("data") != null
                            && !jb.getString("data").equalsIgnoreCase("null")) {
                        return jb.getBoolean("data");
                    } else {
                        errormes = "没有相关数据";
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                errormes = "获取信息失败！";
                return false;
            }
        } catch (Exception e) {
            System.out.println("login error happened  ");
            errormes = "获取信息失败！";
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Same pattern as asyncSubmit. The fetched rows only become source in onPostExecute, on the UI
     * thread, and setListView runs whatever the outcome.
     */
    public void asyncGetServicelist() {
        AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>> mytask = new AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>>() {

            @Override
            protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
                if (pdialog != null) {
                    pdialog.cancel();
                    pdialog.dismiss();
                    pdialog = null;
                }
                // An empty or null result leaves source null, so setListView hides the list after
                // the error toast.
                if (result != null && result.size() > 0) {
                    source = new ArrayList<HashMap<String, Object>>();
                    HashMap<String, Object> data = new HashMap<String, Object>();
                    data.put("title", "全选");
                    data.put("description", "");
                    // The Integer -1 turns into the string "-1" through toString, which is the
                    // value the selection code skips.
                    data.put("id", -1);
                    data.put("selected", 0);
                    data.put("isshowcontent", 0);
                    source.add(data);
                    source.addAll(result);
                } else {
                    source = null;
                    Toast.makeText(ChooseService.this, errormes,
                            Toast.LENGTH_SHORT).show();
                }
                setListView();

            }

            @Override
            protected void onPreExecute() {
                showProDialog("请稍后...");
            }

            @Override
            protected ArrayList<HashMap<String, Object>> doInBackground(Void... params) {
                return getServicelist();
            }

        };
        mytask.execute();
    }

    /**
     * Loads the rows with a POST and returns null, with errormes set, when ret is non-zero, data
     * is null, "null" or "[]", the status is not 200, or an exception occurs.
     */
    public ArrayList<HashMap<String, Object>> getServicelist() {
        String url = LmqTools.BaseServerAPI + "events?appid=" + appid;
        System.out.println(url);
        ArrayList<HashMap<String, Object>> list = null;
        try {
            HttpPost httpPost = new HttpPost(url);
            DefaultHttpClient httpclient = LmqTools.getHttpClient();
            HttpResponse response = httpclient.execute(httpPost);
            HttpEntity entity = response.getEntity();
            String str = EntityUtils.toString(entity);
            System.out.println(str);
            int status_code = response.getStatusLine().getStatusCode();
            // When ret is non-zero the list stays null and errormes keeps the server's msg.
            if (status_code == HttpStatus.SC_OK) {
                JSONObject jb = new JSONObject(str);
                int error = jb.getInt("ret");
                errormes = jb.getString("msg");
                if (error == 0) {
                    if (jb.getString("data") != null
                            && !jb.getString("data").equalsIgnoreCase("null")
                            && !jb.getString("data").equalsIgnoreCase("[]")) {
                        JSONArray jarray = jb.getJSONArray("data");
                        if (jarray == null && jarray.length() <= 0) {
                            errormes = "没有相关数据";
                        } else {
                            list = new ArrayList<HashMap<String, Object>>();
                            // Each row starts unticked and collapsed; manage mode applies
                            // preselection later, in setListView.
                            for (int i = 0; i < jarray.length(); i++) {
                                HashMap<String, Object> data = new HashMap<String, Object>();
                                JSONObject jb0 = jarray.getJSONObject(i);
                                data.put("title", jb0.getString("title"));
                                // The id is read as a string, so it can be compared directly with
                                // the strings in selecteds and selecteddata.
                                data.put("id", jb0.getString("id"));
                                data.put("description",
                                        jb0.getString("description"));
                                data.put("selected", 0);
                                data.put("isshowcontent", 0);
                                list.add(data);
                            }
                        }
                    } else {
                        errormes = "没有相关数据";
                    }
                }
            } else {
                errormes = "获取服务列表失败！";
            }
        } catch (Exception e) {
            System.out.println("login error happened  ");
            errormes = "获取服务列表失败！";
            e.printStackTrace();
        }
        return list;
    }

}
