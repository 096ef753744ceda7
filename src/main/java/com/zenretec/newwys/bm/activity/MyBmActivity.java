/*
 * Lists the logged-in user's exam registrations on two tabs, current and history, and opens a
 * detail screen for a tapped row. onCreate registers a broadcast receiver and builds both lists
 * over empty adapters. It then asks the presenter to load data using the login ID card number and
 * its MD5 sign, and shows a progress dialog. The presenter calls back showBminfoListSuccess or
 * showBminfoListFailed, which close the dialog. On success each InfoBean goes to the current or
 * history list by its payment end date, or by its registration end date when that is empty, and
 * the new lists are handed to the adapters. A broadcast carrying update=true repeats the load with
 * the same sfzh and sign.
 */
package com.zenretec.newwys.bm.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;
import com.zenretec.newwys.bm.adapter.HistoryBMAdapter;
import com.zenretec.newwys.bm.adapter.NowadayBMAdapter;
import com.zenretec.newwys.bm.entity.ResponseBMinfoListDatesBean;
import com.zenretec.newwys.bm.entity.ResponseBMinfoListDatesBean.InfoBean;
import com.zenretec.newwys.bm.mvp.presenter.BMinfoListPresenter;
import com.zenretec.newwys.bm.mvp.presenter.impl.BMinfoListPresenterImpl;
import com.zenretec.newwys.bm.mvp.view.BMinfoListView;
import com.zenretec.newwys.util.LogUtils;
import com.zenretec.newwys.util.MD5;
import com.zenretec.newwys.util.MyDateUtil;
import com.zenretec.tool.LmqTools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MyBmActivity extends MyActivity implements BMinfoListView {

    private String date;
    LinearLayout lsLl;
    LinearLayout dqLl;
    ListView dqLv;
    ListView lsLv;
    TextView dqBm;
    TextView lsBm;
    /**
     * Current registrations; this list backs nowadayAdapter and the current-tab click handler, and
     * it is replaced with a new list on every successful load.
     */
    private List<InfoBean> dqBms;
    /**
     * History registrations; lsBms backs historyAdapter and the history-tab click handler, and it
     * is replaced in the same way on every successful load.
     */
    private List<InfoBean> lsBms;
    private HistoryBMAdapter historyAdapter;
    private com.zenretec.newwys.bm.adapter.NowadayBMAdapter nowadayAdapter;
    /**
     * Login ID card number, read once in onCreate; sign is its MD5, and both are reused for every
     * reload.
     */
    String sfzh;
    String sign;
    private BMinfoListPresenter presenter;
    private ProgressDialog pdialog;

    @Override
    public void onCreate() {
        // Android only accepts requestWindowFeature before content is added, so it must come
        // before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_mmybm);
        //广播接收器
        IntentFilter filter = new IntentFilter("kszj.bm.sczp");
        // This registration is paired with unregisterReceiver in onDestroy so the receiver does
        // not outlive the activity.
        registerReceiver(sczpUpDateReceiver, filter);
        // initViews must run before the load starts, because showBminfoListSuccess calls setDatas
        // on the adapters it creates.
        initViews();
        sfzh = LmqTools.getLoginCardId(this);
        sign = MD5.MD5(sfzh);
        presenter = new BMinfoListPresenterImpl(this);
        presenter.loadDatas(sfzh, sign);
        showProDialog("获取报名数据...");
    }

    private BroadcastReceiver sczpUpDateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "update" extra defaults to false, so only broadcasts that explicitly set
            // it to true trigger a reload.
            if (intent.getBooleanExtra("update", false)) {
                presenter.loadDatas(sfzh, sign);
            }
        }
    };

    /**
     * *************************注销广播接收者*******************************
     */

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(sczpUpDateReceiver);
    }

    @Override
    public void showProDialog(final String mes) {
        // The dialog is built on the UI thread, so this method can be called from any thread. Each
        // call creates a new dialog and overwrites pdialog, and the callbacks dismiss whichever
        // dialog pdialog last refers to.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pdialog = new ProgressDialog(MyBmActivity.this);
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
     * 初始化控件
     */

    private void initViews() {
        lsLl = (LinearLayout) findViewById(R.id.ls_ll);
        dqLl = (LinearLayout) findViewById(R.id.dq_ll);
        dqLv = (ListView) findViewById(R.id.dq_lv);
        lsLv = (ListView) findViewById(R.id.ls_lv);
        dqBm = (TextView) findViewById(R.id.dqbm);
        lsBm = (TextView) findViewById(R.id.lsbm);
        // Both lists get a 15-pixel light gray gap between rows and a transparent (0) cache color
        // hint.
        dqLv.setDivider(new ColorDrawable(Color.rgb(235, 235, 235)));
        dqLv.setDividerHeight(15);
        dqLv.setCacheColorHint(0);
        lsLv.setDivider(new ColorDrawable(Color.rgb(235, 235, 235)));
        lsLv.setDividerHeight(15);
        lsLv.setCacheColorHint(0);
        dqBms = new ArrayList<InfoBean>();
        lsBms = new ArrayList<InfoBean>();
        historyAdapter = new HistoryBMAdapter(MyBmActivity.this);
        nowadayAdapter = new NowadayBMAdapter(MyBmActivity.this);
        // The adapters start on the empty lists so the screen can render before any data arrives.
        nowadayAdapter.setDatas(dqBms);
        historyAdapter.setDatas(lsBms);
        dqLv.setAdapter(nowadayAdapter);
        lsLv.setAdapter(historyAdapter);
        // Starts on the current tab, which is the same visibility that onSwich(1) sets.
        dqLl.setVisibility(View.VISIBLE);
        lsLl.setVisibility(View.GONE);
        lsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MyBmActivity.this, MyBmHistoryChildActivity.class);
                // The row's InfoBean is sent under the key "date", which MyBmHistoryChildActivity
                // reads back. The position indexes lsBms, the same list last given to
                // historyAdapter.
                intent.putExtra("date", (Serializable) lsBms.get(position));
                startActivity(intent);
            }
        });
        dqLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MyBmActivity.this, MyBmNowadayChildActivity.class);
                // The current-tab detail screen receives the InfoBean under the same "date" key,
                // indexed into dqBms.
                intent.putExtra("date", (Serializable) dqBms.get(position));
                LogUtils.e("我是跳转");
                startActivity(intent);
            }
        });
    }

    /**
     * 点击事件
     */
    public void MyonClick(View view) {
        // Only the back, dqbm and lsbm ids are handled; clicks from any other view do nothing.
        switch (view.getId()) {
            case R.id.back://返回按钮的点击事件
                finish();
                break;
            case R.id.dqbm://布局切换
                onSwich(1);
                break;
            case R.id.lsbm://布局切换
                onSwich(2);
                break;
        }
    }

    //type: 1 显示当前报名, 2 显示历史报名
    private void onSwich(int type) {

        switch (type) {
            case 1:
                // The toast only warns about an empty list; the tab still switches afterwards.
                if (dqBms == null || dqBms.size() == 0) {
                    Toast.makeText(MyBmActivity.this, "获取数据失败或当前暂无报名", Toast.LENGTH_SHORT).show();
                }
                dqBm.setBackgroundResource(R.drawable.ksrc_title_left_pressed);
                dqBm.setTextColor(Color.parseColor("#ffffff"));
                lsBm.setTextColor(Color.parseColor("#000000"));
                // Resource 0 clears the inactive tab's background, so only the selected tab shows
                // its pressed drawable.
                lsBm.setBackgroundResource(0);
                dqLl.setVisibility(View.VISIBLE);
                lsLl.setVisibility(View.GONE);
                break;
            case 2:
                if (lsBms == null || lsBms.size() == 0) {
                    Toast.makeText(MyBmActivity.this, "获取数据失败或当前暂无报名", Toast.LENGTH_SHORT).show();
                }
                lsBm.setBackgroundResource(R.drawable.ksrc_title_right_pressed);
                lsBm.setTextColor(Color.parseColor("#ffffff"));
                dqBm.setTextColor(Color.parseColor("#000000"));
                dqBm.setBackgroundResource(0);
                lsLl.setVisibility(View.VISIBLE);
                dqLl.setVisibility(View.GONE);

        }
    }

    @Override
    public void showBminfoListSuccess(ResponseBMinfoListDatesBean dateBean) {
        if (pdialog != null) {
            pdialog.cancel();
            pdialog.dismiss();
        }
        // New lists are built so that a reload through the receiver does not append to the
        // previous results.
        dqBms = new ArrayList<InfoBean>();
        lsBms = new ArrayList<InfoBean>();
        for (int i = 0; i < dateBean.getInfo().size(); i++) {
            LogUtils.d("测试+：" + dateBean.getInfo().get(i).getEntrybdate());
        }
        // Each entry is classified by MyDateUtil.getTime on one date: payedate when it is
        // non-empty, otherwise entryedate. A result greater than 0 puts the entry in the current
        // list, and anything else puts it in history. For example, an entry with an empty payedate
        // whose entryedate yields 5 is added to dqBms.
        for (int i = 0; i < dateBean.getInfo().size(); i++) {
            //根据缴费时间分
            if (!TextUtils.isEmpty(dateBean.getInfo().get(i).getPayedate())) {
                if (MyDateUtil.getTime(dateBean.getInfo().get(i).getPayedate()) > 0) {
                    dqBms.add(dateBean.getInfo().get(i));
                } else {
                    lsBms.add(dateBean.getInfo().get(i));
                }
//                没写缴费日期就按报名截止日期分
            } else {
                if (MyDateUtil.getTime(dateBean.getInfo().get(i).getEntryedate()) > 0) {
                    dqBms.add(dateBean.getInfo().get(i));
                } else {
                    lsBms.add(dateBean.getInfo().get(i));
                }
            }
        }
        // The adapters receive the same list objects now stored in the fields, so click positions
        // keep matching the displayed rows.
        nowadayAdapter.setDatas(dqBms);
        historyAdapter.setDatas(lsBms);
    }

    @Override
    public void showBminfoListFailed(String err) {
        if (pdialog != null) {
            pdialog.cancel();
            pdialog.dismiss();
        }
        // Failure leaves the previous lists and adapters untouched, and the err text is not shown
        // to the user.
        Toast.makeText(MyBmActivity.this, "获取数据失败或当前暂无报名", Toast.LENGTH_SHORT).show();
    }

}
