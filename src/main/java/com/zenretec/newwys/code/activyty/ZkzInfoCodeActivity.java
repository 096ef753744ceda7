/*
 * Shows the details carried in the intent's "data" string. onCreate inflates the layout and looks
 * up the views. getDataList then parses the string into the shared ZkzInfoDataBean, and the fields
 * are copied into the text views before the photo is loaded with Glide. Parsing can call finish(),
 * so onCreate checks isFinishing() before it reads the bean. The bean must be created before
 * parsing because getDataList writes into it.
 */
package com.zenretec.newwys.code.activyty;

import android.net.Uri;
import android.text.TextUtils;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;
import com.zenretec.newwys.code.entity.ZkzInfoDataBean;
import com.zenretec.newwys.util.LogUtils;
import com.zenretec.tool.LmqTools;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ZkzInfoCodeActivity extends MyActivity {


    Button btnScanBack;
    TextView zkzEName;
    TextView zkzEIdCard;
    TextView zkzESex;
    TextView zkzENumber;
    TextView zkzEDw;
    TextView zkzEGw;
    TextView zkzEGwcard;
    TextView zkzEKscard;
    TextView zkzEZwcard;
    ImageView simpleDraweeView;
    Button btnComit;


    private String data;
    ZkzInfoDataBean dataBean;
    /**
     * Pieces of the data string split on "@@": index 0 is the photo path and index 1 is the field
     * list.
     */
    String[] dataLists;

    private void getDataList(String data) {


        if (!TextUtils.isEmpty(data)) {
            dataLists = data.split("@@");
            if (dataLists.length < 2) {
                Toast.makeText(ZkzInfoCodeActivity.this, "解析数据出现异常，请重试", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            dataBean.setPhoto(dataLists[0]);
            LogUtils.d("图像：" + dataLists[0]);
            LogUtils.d("信息：" + dataLists[1]);
            LogUtils.d("信息：" + dataLists[1]);
            String[] info = dataLists[1].split("\\|");
            for (int i = 0; i < info.length; i++) {
                LogUtils.d(info[i] + "单体");
                // The separator is the full-width colon, not the ASCII one. Only the first two
                // pieces are read, so text after a second colon is ignored.
                String[] pair = info[i].split("：");
                String key = pair[0];
                String value = pair.length > 1 ? pair[1] : "";
                LogUtils.d(key.trim() + ":" + value);
                // Spaces are removed from the label before comparing, so a spaced-out label still
                // matches. The value is stored as it is, without trimming.
                if ("姓名".equals(key.replace(" ", ""))) {
                    dataBean.setName(value);
                } else if ("身份证号".equals(key.replace(" ", ""))) {
                    dataBean.setIdCard(value);
                } else if ("性别".equals(key.replace(" ", ""))) {
                    dataBean.setSex(value);
                } else if ("准考证号".equals(key.replace(" ", ""))) {
                    dataBean.setZkzCard(value);
                } else if ("招聘单位".equals(key.replace(" ", ""))) {
                    dataBean.setZpDw(value);
                } else if ("岗位名称".equals(key.replace(" ", ""))) {
                    dataBean.setGwName(value);
                } else if ("岗位编码".equals(key.replace(" ", ""))) {
                    dataBean.setGwCard(value);
                } else if ("考室号".equals(key.replace(" ", ""))) {
                    dataBean.setKsCard(value);
                } else if ("座位号".equals(key.replace(" ", ""))) {
                    dataBean.setZwCard(value);
                }
            }


        } else {
            Toast.makeText(ZkzInfoCodeActivity.this, "解析数据出现异常，请重试", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onCreate() {
        // Android requires this call before setContentView, which follows.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_msgpopwindowmaxcard);
        data = getIntent().getStringExtra("data");
        dataBean = new ZkzInfoDataBean();
        LogUtils.d(data+"收到的data");
        initViews();
        getDataList(data);
        // Nothing to show when the data could not be parsed
        if (isFinishing()) {
            return;
        }
        zkzEDw.setText(dataBean.getZpDw());
        zkzEGw.setText(dataBean.getGwName());
        zkzEGwcard.setText(dataBean.getGwCard());
        zkzEIdCard.setText(dataBean.getIdCard());
        zkzEName.setText(dataBean.getName());
        zkzEZwcard.setText(dataBean.getZwCard());
        zkzENumber.setText(dataBean.getZkzCard());
        zkzESex.setText(dataBean.getSex());
        zkzEKscard.setText(dataBean.getKsCard());
        // The server prefix is stripped from the photo path and the rest is split on "/". For
        // example, prefix + "dir/img.jpg" gives ["dir", "img.jpg"], and only these first two
        // segments are used to rebuild the address.
        String url = LmqTools.BM_E21cnServerUrl;
        String[] photos = dataBean.getPhoto().replace(url, "").split("/");
        // A path with fewer than two segments leaves the image view empty.
        if (photos.length < 2) {
            return;
        }


        LogUtils.d(photos[0]);
        LogUtils.d(photos[1]);


        String bm = null;
        try {
            // Only the directory segment is URL-encoded; the file name is appended as it is.
            bm = URLEncoder.encode(photos[0], "utf-8") + "/";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Glide.with(this).load(Uri.parse(url + bm + photos[1])).into(simpleDraweeView);

    }

    /**
     * Must run after setContentView so the IDs resolve in the inflated layout.
     */
    private void initViews() {
        btnScanBack = (Button) findViewById(R.id.btn_scan_back);
        zkzEName = (TextView) findViewById(R.id.zkz_e_name);
        zkzEIdCard = (TextView) findViewById(R.id.zkz_e_id_card);
        zkzESex = (TextView) findViewById(R.id.zkz_e_sex);
        zkzENumber = (TextView) findViewById(R.id.zkz_e_number);
        zkzEDw = (TextView) findViewById(R.id.zkz_e_dw);
        zkzEGw = (TextView) findViewById(R.id.zkz_e_gw);
        zkzEGwcard = (TextView) findViewById(R.id.zkz_e_gwcard);
        zkzEKscard = (TextView) findViewById(R.id.zkz_e_kscard);
        zkzEZwcard = (TextView) findViewById(R.id.zkz_e_zwcard);
        simpleDraweeView = (ImageView) findViewById(R.id.simpleDraweeView);
        btnComit = (Button) findViewById(R.id.btn_comit);
    }
}
