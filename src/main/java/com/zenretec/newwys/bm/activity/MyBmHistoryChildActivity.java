/*
 * Shows the details of one registration passed in the "date" extra: exam name, registration
 * period, payment period and a derived status line. The upload button and the secondary status
 * view are hidden. The status depends on which checks the exam requires (qualification review,
 * photo review, payment), given by the flags lblaudit, lblaudit_photo and lblpay. Each required
 * check is tested in turn against the first entryinfo element. The back button finishes the
 * activity.
 */
package com.zenretec.newwys.bm.activity;

import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;
import com.zenretec.newwys.bm.entity.ResponseBMinfoListDatesBean.InfoBean;

/*历史报名子页*/
public class MyBmHistoryChildActivity extends MyActivity {

    private Button bm_scphoto;
    private TextView bm_name;
    InfoBean infoBean;
        private Button back;
    private TextView bm_zw;
    private TextView bm_dw;
    private TextView bm_time;
    private TextView jf_time;
    private TextView sh_zt;
    private TextView sh_zt_child;

    @Override
    public void onCreate() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_mybmsh);
        initView();
        // The upload button and the secondary status line are hidden because this screen does not
        // allow editing or re-uploading.
        bm_scphoto.setVisibility(View.GONE);//不做修改和重新上传
        sh_zt_child.setVisibility(View.GONE);
        // getSerializableExtra returns null when the extra is absent, which leads to the error
        // toast below and leaves the fields unfilled.
        infoBean = (InfoBean) getIntent().getSerializableExtra("date");
        if (infoBean != null) {
            bm_name.setText(infoBean.getExamname());//报名考试名字
            bm_time.setText("报名时间 : " + infoBean.getEntrybdate() + " 至 " + infoBean.getEntryedate());//报名时间
            jf_time.setText("缴费时间 : " + infoBean.getPaybdate() + " 至 " + infoBean.getPayedate());//交费时间
            String shztStr = null;
            //资格审核和照片审核都要判断
            if (Integer.parseInt(infoBean.getLblaudit()) == 1 && Integer.parseInt(infoBean.getLblaudit_photo()) == 1 ) {
                switch (Integer.parseInt(infoBean.getEntryinfo().get(0).getAudit_status() )) {
                    case 0:
                        shztStr = "资格审核未通过";
                        break;
                    case 1:
                        shztStr = "资格审核未通过";
                        break;
                    //                    资格审核通过
                    case 2://判断照片是否通过
                        // The photo status is checked only after qualification returns 2. For
                        // example, audit_status "2" and audit_pho_status "1" give the
                        // photo-review-failed text.
                        switch (Integer.parseInt(infoBean.getEntryinfo().get(0).getAudit_pho_status())) {
                            case 0:
                                shztStr = "照片审核未通过";
                                break;
                            case 1:
                                shztStr = "照片审核未通过";
                                break;
                            case 2://判断缴费是否通过
                                if (Integer.parseInt(infoBean.getLblpay()) == 1) {
                                    // The comparison is case-sensitive against "False"; any other
                                    // pay_status, including "false", is treated as paid and shows
                                    // registration complete.
                                    if (infoBean.getEntryinfo().get(0).getPay_status().equals("False")) {
                                        shztStr = "未缴费";
                                    } else {
                                        shztStr = "报名完成";
                                    }
                                } else {
                                    // When lblpay is not 1, payment is not required, so passing
                                    // the reviews alone means the registration is complete.
                                    shztStr = "报名完成";
                                }
                                break;
                        }
                        break;
                    default:
                        shztStr = "审核未通过";
                        break;
                }
            } else if (Integer.parseInt(infoBean.getLblaudit()) == 1 && Integer.parseInt(infoBean.getLblaudit_photo()) != 1) {//只判断资格审核
                switch (Integer.parseInt(infoBean.getEntryinfo().get(0).getAudit_status() )) {
                    case 0:
                        shztStr = "资格审核未通过";
                        break;
                    case 1:
                        shztStr = "资格审核未通过";
                        break;
                    case 2://判断缴费是否通过
                        if (Integer.parseInt(infoBean.getLblpay()) == 1) {
                            if (infoBean.getEntryinfo().get(0).getPay_status().equals("False")) {
                                shztStr = "未缴费";
                            } else {
                                shztStr = "报名完成";
                            }
                        } else {
                            shztStr = "报名完成";
                        }
                        break;
                }
            } else if (Integer.parseInt(infoBean.getLblaudit()) != 1 && Integer.parseInt(infoBean.getLblaudit_photo()) == 1) {//只判断照片审核
                switch (Integer.parseInt(infoBean.getEntryinfo().get(0).getAudit_pho_status())) {
                    case 0:
                        shztStr = "照片审核未通过";
                        break;
                    case 1:
                        shztStr = "照片审核未通过";
                        break;
                    case 2://判断缴费是否通过
                        if (Integer.parseInt(infoBean.getLblpay()) == 1) {
                            if (infoBean.getEntryinfo().get(0).getPay_status().equals("False")) {
                                shztStr = "未缴费";
                            } else {
                                shztStr = "报名完成";
                            }
                        } else {
                            shztStr = "报名完成";
                        }
                        break;
                }
            } else {//只判断缴费
                if (Integer.parseInt(infoBean.getLblpay()) == 1) {
                    if (infoBean.getEntryinfo().get(0).getPay_status().equals("False")) {
                        shztStr = "未缴费";
                    } else {
                        shztStr = "报名完成";
                    }
                } else {
                    shztStr = "报名完成";
                }
            }
            // The text is set only when infoBean is non-null, and shztStr holds whichever outcome
            // the branches above chose.
            sh_zt.setText(shztStr);
        } else {
            Toast.makeText(this, "获取数据异常", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 初始化界面控件
     */
    private void initView() {
        sh_zt = (TextView) findViewById(R.id.sh_zt);
        sh_zt_child = (TextView) findViewById(R.id.sh_zt_child);
        bm_time = (TextView) findViewById(R.id.bm_time);
        jf_time = (TextView) findViewById(R.id.jf_time);
        bm_name = (TextView) findViewById(R.id.bm_name);
        bm_scphoto = (Button) findViewById(R.id.bm_scphoto);
        back = (Button) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
