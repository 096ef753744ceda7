/*
 * Shows an exam list handed over by the caller under the "data" extra and lets the user follow or
 * unfollow each exam. onCreate reads the list and wires the buttons, and onResume binds it through
 * setGridView. Follow taps come back through onGuanZhuListener, declared here and also used by
 * Ksrc_Add. They run asyncDeleteMesage, whose background deletemes sends the request and whose UI
 * half calls guanzhuAction to update the local follow store and redraw. The done button finishes
 * with RESULT_OK for a caller that started this screen for a result.
 */
package com.zenretec.ksrc;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.zenretec.adapter.Ksrc_Add_ListAdapter;
import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;
import com.zenretec.tool.LmqTools;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 考试列表
 */
public class Ksrc_KsList extends MyActivity {

    private Context mcontext;

    private ProgressDialog pdialog;
    /**
     * Taken from the intent once and never reloaded here, so a follow change only touches the
     * local store and redraws.
     */
    private ArrayList<HashMap<String, Object>> source;
    private ListView gv;

    /**
     * Last "ret" and message from deletemes; errormes feeds the failure toast in onPostExecute.
     */
    private int errorcode = 0;
    private String errormes = "";

    private Ksrc_Add_ListAdapter sa;

    /**
     * The adapter is rebuilt every time the screen comes back to the front, including after
     * returning from the detail screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setGridView();
    }

    @Override
    public void onCreate() {
        // The window feature must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fenleiguanzhu3);
        mcontext = this;
        // An unchecked cast of the extra; if no "data" extra was passed, source is null and
        // setGridView clears the list.
        source = (ArrayList<HashMap<String, Object>>) getIntent().getSerializableExtra("data");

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
        Button next = (Button) this.findViewById(R.id.actiondone);
        Button title = (Button) findViewById(R.id.title);
        // The screen title comes from the caller's "title" extra.
        title.setText(getIntent().getStringExtra("title"));
        next.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // setResult must come before finish for the caller to receive RESULT_OK.
                setResult(RESULT_OK);
                finish();
            }
        });

        gv = (ListView) this.findViewById(R.id.list);

    }

    /**
     * Same binding as in Ksrc_Add: an empty or null source clears the adapter, and otherwise a new
     * adapter is built over source.
     */
    public void setGridView() {
        if (source == null || source.size() == 0) {
            gv.setAdapter(null);
            return;
        }
        try {
            sa = new Ksrc_Add_ListAdapter(this, source);
            gv.setDivider(new ColorDrawable(Color.rgb(245, 245, 245)));
            gv.setDividerHeight(10);
            gv.setCacheColorHint(0x00000000);
            gv.setAdapter(sa);
            sa.setonGuanzhuListener(new onGuanZhuListener() {
                @Override
                public void onGuanzhu(int index, boolean isadd) {
                    asyncDeleteMesage(index, isadd);
                }
            });
            gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    ArrayList<HashMap<String, Object>> ar = new ArrayList<HashMap<String, Object>>();
                    // The clicked row is wrapped in a one-element list so the detail screen always
                    // gets "data" as a list of maps.
                    ar.add(source.get(arg2));
                    Intent intent = new Intent(Ksrc_KsList.this, Ksrc_KsList_Info.class);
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
        // With isadd true the id is removed from the local store, and with false it is added;
        // deletemes has already made the same change on success. notifyDataSetChanged then redraws
        // the rows.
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
     * 显示进度提醒
     * 
     * @param mes
     */
    @Override
    public void showProDialog(final String mes) {
        if (pdialog != null) {
            pdialog.cancel();
            pdialog.dismiss();
            pdialog = null;
        }
        // As in Ksrc_Add, the dialog is built on the UI thread.
        runOnUiThread(new Runnable() {
            public void run() {
                pdialog = new ProgressDialog(mcontext);
                pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                pdialog.setTitle("");
                pdialog.setMessage(mes);
                pdialog.setIndeterminate(false);
                pdialog.setCancelable(true);
                // The listener is empty. After a cancel the task still runs and closes the dialog
                // in onPostExecute.
                pdialog.setOnCancelListener(new OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                });
                pdialog.show();

            }
        });

    }

    /**
     * 侦听关注接口
     */
    public interface onGuanZhuListener {
        /**
         * The index is the row position in the list the adapter was built from. isadd true leads
         * to an unfollow request (extist=1) and removal from the local store.
         */
        public void onGuanzhu(int index, boolean isadd);
    }

    /**
     * 关注或取消关注考试
     * 
     * @param index
     * @param isadd
     */
    public void asyncDeleteMesage(final int index, final boolean isadd) {
        // The dialog is shown before the request and closed before the result is read. On success
        // guanzhuAction redraws; otherwise errormes is shown.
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
                // source is read on the background thread at the reported index; the exam id sent
                // is the row's "id".
                String areaid = source.get(index).get("areaid").toString();
                String examid = source.get(index).get("id").toString();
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
            // The query values are not URL-encoded; uid comes from the stored login.
            String url = LmqTools.NewServerApi + "attenexam?areaid=" + areaid + "&examid=" + examid
                    + "&extist=" + isgz + "&uid=" + LmqTools.getLoginUId(this);
            System.out.println(url);
            HttpGet httpGet = new HttpGet(url);
            DefaultHttpClient httpclient = LmqTools.getHttpClient();
            // Only the connect timeout is set, to 10 seconds.
            httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
            HttpResponse response = httpclient.execute(httpGet);
            HttpEntity entity = response.getEntity();
            String responseText = EntityUtils.toString(entity);
            int status_code = response.getStatusLine().getStatusCode();
            if (status_code != 200) {
                // A non-200 status puts the code in front of the message.
                errormes = status_code + "服务器连接失败";
                return false;
            } else {
                JSONObject jb = new JSONObject(responseText);
                errorcode = jb.getInt("ret");
                errormes = jb.getString("msg");

                if (errorcode == 0) {
                    // Success needs both ret 0 and a "data" text containing "成功"; anything else
                    // returns false with the server's "msg".
                    if (jb.getString("data").contains("成功")) {
                        if (isgz == 1) {
                            LmqTools.removeKsrc_gz(mcontext, examid);
                        } else {
                            LmqTools.addKsrc_gz(mcontext, examid);
                        }
                        // this and mcontext refer to the same activity, so the store calls see the
                        // same context.
                        LmqTools.setNewsQXGzSussessAndId(this, LmqTools.getLoginUId(this),
                                examid + "");
                        return true;
                    }
                }
                return false;
            }

        } catch (Exception e) {
            // Any exception returns false with the message "删除失败！！".
            System.out.println("getgotoschoollist error happened  ");
            e.printStackTrace();
            errormes = "删除失败！！";
        }
        return false;
    }

}
