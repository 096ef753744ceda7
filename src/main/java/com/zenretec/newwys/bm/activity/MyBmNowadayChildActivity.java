/*
 * Shows the state of one entry received as the Serializable "date" intent extra. onCreate picks a
 * status line, an optional sub-line and an optional action button from the entry's lblaudit,
 * lblaudit_photo and lblpay flags, its first entryinfo record and the date checks. The button's
 * text then decides what a tap does: open SubmitBMActivity, open a bottom dialog to take or pick a
 * photo, or show a toast. A picked photo returns through onActivityResult and is posted with a
 * signed parameter set; on success the views switch to pending review and a broadcast goes out.
 * While payment has not opened, a Handler ticks a countdown in the sub-line each second until
 * onDestroy removes it.
 */
package com.zenretec.newwys.bm.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;
import com.zenretec.newwys.bm.entity.ResponseBMinfoListDatesBean;
import com.zenretec.newwys.util.ContantsNewUtil;
import com.zenretec.newwys.util.LogUtils;
import com.zenretec.newwys.util.MD5;
import com.zenretec.newwys.util.MyDateUtil;
import com.zenretec.newwys.util.UploadImageUtil;
import com.zenretec.tool.LmqTools;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class MyBmNowadayChildActivity extends MyActivity {
    /**
     * TJBM, QJF and SCZP are written into bm_scphoto by onCreate and matched again by the click
     * handler in initView, so each text both labels the button and selects its action; editing one
     * of them changes both ends together.
     */
    private static final String TJBM = "提交报名";//提交报名，可报名
    private static final String BMWC = "报名完成";//所有状态一览
    private static final String DDJF = "等待缴费";
    private static final String QJF = "去缴费";
    private static final String SCZP = "上传照片";
    private static final String QQJF = "(请缴费)";
    private static final String ZGSHZ = "待审核";
    private static final String ZGWTG = "资格审核未通过";
    private static final String QTJBM = "(请重新提交报名)";
    private static final String ZPSHZ = "待审核";
    private static final String ZPWTG = "照片审核未通过";
    private static final String QSCZP = "(请重新上传照片)";
    private static final String ALLSHZ = "照片、资格审核中";
    private static final String ALLWTG = "照片、资格审核未通过";
    private static final String BMJS = "报名结束";
    private TextView sh_zt;
    private TextView sh_zt_child;
    /**
     * Shared between onCreate and the countdown runnable; it starts null, and a branch that never
     * assigns it leaves it null, which hides sh_zt_child.
     */
    private String shztChildStr=null;
    private TextView bm_name;
    private TextView bm_dw;
    private TextView bm_zw;
    private TextView bm_time;
    private TextView jf_time;
    private Button bm_scphoto;
    private Button back;
    private TextView upload_clear;
    private TextView upload_xc;
    private TextView upload_pz;
    /**
     * Holds the most recent photo-source dialog so onActivityResult can dismiss it; it stays null
     * until SCZP is tapped once.
     */
    private Dialog dialog;
    private ImageView photo_rl;
    /**
     * Built while the activity is constructed, so it is bound to that thread's looper and the
     * countdown runs there.
     */
    private Handler handler=new Handler();
    /**
     * Set once in onCreate and read later by initTime, the button handler and upload_Photo, all of
     * which also read element 0 of its entryinfo list.
     */
    ResponseBMinfoListDatesBean.InfoBean infoBean;
    @Override
    public void onCreate() {
        // Android requires window features to be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_mybmsh);
        LogUtils.e("我是接受");
        // Views are looked up before infoBean is read; the listeners set here read infoBean only
        // when tapped.
        initView();
       // getSerializableExtra returns null when the extra is missing, which leads to the toast
       // branch at the end.
       infoBean= (ResponseBMinfoListDatesBean.InfoBean) getIntent().getSerializableExtra("date");
        if(infoBean!=null){
            LogUtils.e("数据不为空");
            String shztStr;
            String btnStr=null;
            bm_name.setText(infoBean.getExamname());
            bm_time.setText("报名时间 : "+infoBean.getEntrybdate()+" 至 "+infoBean.getEntryedate());
            jf_time.setText("缴费时间 : "+infoBean.getPaybdate()+" 至 "+infoBean.getPayedate());
            boolean ispay=false;
            boolean isphoto=false;
            boolean isaubit=false;
            // Only the exact value 1 sets a flag; Integer.parseInt throws NumberFormatException
            // for null or non-numeric text, so onCreate fails on such values.
            if(Integer.parseInt(infoBean.getLblpay())== 1){
                ispay=true;
            }
            if(Integer.parseInt(infoBean.getLblaudit_photo())== 1){
                isphoto=true;
            }
            if(Integer.parseInt(infoBean.getLblaudit())== 1){
                isaubit=true;
            }
            // Only the first entryinfo record is consulted; an empty list makes get(0) throw
            // IndexOutOfBoundsException.
            int zgzt=Integer.parseInt(infoBean.getEntryinfo().get(0).getAudit_status());
            int zpzt=Integer.parseInt(infoBean.getEntryinfo().get(0).getAudit_pho_status());
            // The checks run in priority order (audit, then photo, then pay, then the default).
            // Each handled branch fills the views and returns, so a later check cannot overwrite
            // its result.
            if(isaubit){
                //资格审核和照片审核
                if(zgzt==1){
                    // A positive MyDateUtil.getTime result for entryedate offers resubmission;
                    // zero or a negative result shows BMJS with no sub-line and no button.
                    if(MyDateUtil.getTime(infoBean.getEntryedate())>0){
                        //报名中
                        //资格审核未通过、提交报名（请重新提交报名）
                        shztStr=ZGWTG;
                        btnStr=TJBM;
                        shztChildStr=QTJBM;
                    }else{
                        shztStr = BMJS;
                        btnStr="";
                        shztChildStr="";
                    }
                    // This set-status, show-or-hide-sub-line, show-or-hide-button block repeats in
                    // every branch; a null or empty shztChildStr or btnStr hides its view.
                    sh_zt.setText(shztStr);
                    //判断是否显示资格审核不通过
                    if(!TextUtils.isEmpty(shztChildStr)){
                        sh_zt_child.setVisibility(View.VISIBLE);
                        sh_zt_child.setText(shztChildStr);
                    }else{
                        sh_zt_child.setVisibility(View.GONE);
                    }
                    //判断是否显示按钮
                    if(!TextUtils.isEmpty(btnStr)){
                        bm_scphoto.setText(btnStr);
                        bm_scphoto.setVisibility(View.VISIBLE);
                    }else{
                        bm_scphoto.setVisibility(View.GONE);
                    }
                    return;
                }else if(zgzt==0&&isphoto){
                //照片
                    if(MyDateUtil.getTime(infoBean.getEntryedate())<0){
                        shztStr = BMJS;
                        btnStr="";
                        shztChildStr="";
                        sh_zt.setText(shztStr);
                        //判断是否显示资格审核不通过
                        if(!TextUtils.isEmpty(shztChildStr)){
                            sh_zt_child.setVisibility(View.VISIBLE);
                            sh_zt_child.setText(shztChildStr);
                        }else{
                            sh_zt_child.setVisibility(View.GONE);
                        }
                        //判断是否显示按钮
                        if(!TextUtils.isEmpty(btnStr)){
                            bm_scphoto.setText(btnStr);
                            bm_scphoto.setVisibility(View.VISIBLE);
                        }else{
                            bm_scphoto.setVisibility(View.GONE);
                        }
                        return;
                    }
                    // 其他照片状态继续走后面的判断
                    if(zpzt==1||zpzt==0){
                        if(zpzt==1){
                            //报名中
                            if(MyDateUtil.getTime(infoBean.getEntryedate())>0){
                                shztStr=ZPWTG;
                                btnStr=SCZP;
                                shztChildStr=QSCZP;
                                // The stored photo is shown only when it was rejected; if decoding
                                // fails, stringtoBitmap returns null.
                                photo_rl.setVisibility(View.VISIBLE);
                                Bitmap bitmap = stringtoBitmap(infoBean.getEntryinfo().get(0).getPhoto());
                                photo_rl.setImageBitmap(bitmap);
                            }else{
                                shztStr = BMJS;
                                btnStr="";
                                shztChildStr="";
                            }

                        }else{
                            // Only the status is set; btnStr and shztChildStr keep null, so the
                            // sub-line and button are hidden.
                            shztStr = ZPSHZ;
                        }
                        sh_zt.setText(shztStr);
                        //判断是否显示资格审核不通过
                        if(!TextUtils.isEmpty(shztChildStr)){
                            sh_zt_child.setVisibility(View.VISIBLE);
                            sh_zt_child.setText(shztChildStr);
                        }else{
                            sh_zt_child.setVisibility(View.GONE);
                        }
                        //判断是否显示按钮
                        if(!TextUtils.isEmpty(btnStr)){
                            bm_scphoto.setText(btnStr);
                            bm_scphoto.setVisibility(View.VISIBLE);
                        }else{
                            bm_scphoto.setVisibility(View.GONE);
                        }
                        return;
                    }
                }
            }
            // Also reached from the audit block when zgzt is neither 0 nor 1, so in that case zpzt
            // alone decides.
            if(isphoto){
                //照片审核
                if(zpzt==1){
                    // As in the audit block, zero from getTime counts as ended for a rejected
                    // photo.
                    if(MyDateUtil.getTime(infoBean.getEntryedate())>0){
                        shztStr=ZPWTG;
                        btnStr=SCZP;
                        shztChildStr=QSCZP;
                        photo_rl.setVisibility(View.VISIBLE);
                        Bitmap bitmap = stringtoBitmap(infoBean.getEntryinfo().get(0).getPhoto());
                        photo_rl.setImageBitmap(bitmap);
                    }else{
                        //照片报名结束
                        shztStr = BMJS;
                        btnStr="";
                        shztChildStr="";
                    }
                    sh_zt.setText(shztStr);
                    //判断是否显示资格审核不通过
                    if(!TextUtils.isEmpty(shztChildStr)){
                        sh_zt_child.setVisibility(View.VISIBLE);
                        sh_zt_child.setText(shztChildStr);
                    }else{
                        sh_zt_child.setVisibility(View.GONE);
                    }
                    //判断是否显示按钮
                    if(!TextUtils.isEmpty(btnStr)){
                        bm_scphoto.setText(btnStr);
                        bm_scphoto.setVisibility(View.VISIBLE);
                    }else{
                        bm_scphoto.setVisibility(View.GONE);
                    }
                    return;
                }else if(zpzt==0){
                    //照片待审核，还没有照片
                    if(MyDateUtil.getTime(infoBean.getEntryedate())<0){
                        shztStr = BMJS;
                    }else {
                        shztStr=ZPSHZ;
                    }
                    sh_zt.setText(shztStr);
                    //判断是否显示资格审核不通过
                    if(!TextUtils.isEmpty(shztChildStr)){
                        sh_zt_child.setVisibility(View.VISIBLE);
                        sh_zt_child.setText(shztChildStr);
                    }else{
                        sh_zt_child.setVisibility(View.GONE);
                    }
                    //判断是否显示按钮
                    if(!TextUtils.isEmpty(btnStr)){
                        bm_scphoto.setText(btnStr);
                        bm_scphoto.setVisibility(View.VISIBLE);
                    }else{
                        bm_scphoto.setVisibility(View.GONE);
                    }
                    return;
                }
            }
            // pay_status is compared case-sensitively with "True" and "False"; any other value
            // falls through to the default BMWC, and a null value throws NullPointerException.
            if(ispay){
                //只缴费
                    if(infoBean.getEntryinfo().get(0).getPay_status().equals("True")){
                        //缴费完成
                        shztStr = BMWC;
                        sh_zt.setText(shztStr);
                        //判断是否显示资格审核不通过
                        if(!TextUtils.isEmpty(shztChildStr)){
                            sh_zt_child.setVisibility(View.VISIBLE);
                            sh_zt_child.setText(shztChildStr);
                        }else{
                            sh_zt_child.setVisibility(View.GONE);
                        }
                        //判断是否显示按钮
                        if(!TextUtils.isEmpty(btnStr)){
                            bm_scphoto.setText(btnStr);
                            bm_scphoto.setVisibility(View.VISIBLE);
                        }else{
                            bm_scphoto.setVisibility(View.GONE);
                        }
                        return;
                    }else if(infoBean.getEntryinfo().get(0).getPay_status().equals("False")){
                        //说明没缴费，考虑是否在缴费的时间
                        if(MyDateUtil.getTime(infoBean.getPayedate())<0){
                            //超过时间、不能缴费
                            shztStr = "缴费时间结束";
                            shztChildStr="缴费时间已经结束";
                            btnStr="缴费时间已结束";
                        }else{
                            shztStr = DDJF;
                            // time is the number of seconds until paybdate. A positive value
                            // starts the countdown with its first tick after one second. Zero or
                            // less, including a parse failure in initTime, shows QQJF instead. For
                            // example, a start 90 minutes away gives 5400 and "1:30:0".
                            time = initTime();
                            if(time>0){
                                shztChildStr=formatLongToTimeStr(time);
                                handler.postDelayed(runnable,1000);
                            }else{
                                shztChildStr=QQJF;
                            }
                            btnStr=QJF;
                        }
                        sh_zt.setText(shztStr);
                        //判断是否显示资格审核不通过
                        if(!TextUtils.isEmpty(shztChildStr)){
                            sh_zt_child.setVisibility(View.VISIBLE);
                            sh_zt_child.setText(shztChildStr);
                        }else{
                            sh_zt_child.setVisibility(View.GONE);
                        }
                        //判断是否显示按钮
                        if(!TextUtils.isEmpty(btnStr)){
                            bm_scphoto.setText(btnStr);
                            bm_scphoto.setVisibility(View.VISIBLE);
                        }else{
                            bm_scphoto.setVisibility(View.GONE);
                        }
                        return;
                    }
            }
            // Default when no flag branch returned; btnStr is still null here and shztChildStr is
            // usually null, so only the status line shows.
            shztStr = BMWC;
            sh_zt.setText(shztStr);
            //判断是否显示资格审核不通过
            if(!TextUtils.isEmpty(shztChildStr)){
                sh_zt_child.setVisibility(View.VISIBLE);
                sh_zt_child.setText(shztChildStr);
            }else{
                sh_zt_child.setVisibility(View.GONE);
            }
            //判断是否显示按钮
            if(!TextUtils.isEmpty(btnStr)){
                bm_scphoto.setText(btnStr);
                bm_scphoto.setVisibility(View.VISIBLE);
            }else{
                bm_scphoto.setVisibility(View.GONE);
            }
        }else{
            // On a missing extra, the views keep their layout defaults.
            Toast.makeText(this,"获取数据异常",Toast.LENGTH_SHORT).show();
        }
}
    /**
     * Decodes a Base64 (DEFAULT flags) image string; any exception, including malformed Base64,
     * leaves the result null.
     */
    public Bitmap stringtoBitmap(String string){
        // 将字符串转换成Bitmap类型
        Bitmap bitmap = null;
        try {
            byte[] bitmapArray= null;
            bitmapArray = Base64.decode(string, Base64.DEFAULT);
            // BitmapFactory.decodeByteArray also returns null for bytes that are not a supported
            // image.
            bitmap =BitmapFactory.decodeByteArray(bitmapArray, 0,bitmapArray.length);
        }catch(Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }
    /**
     * Seconds left before payment opens; initTime sets it, and the runnable counts it down.
     */
    private long time=0;
    /**
     * Each tick subtracts one second before formatting, so a start of 3 shows 2, then 1, then the
     * ready text at 0, and reposting stops once time is no longer positive.
     */
    Runnable runnable=new Runnable() {
        @Override
        public void run() {
            time--;
                shztChildStr= formatLongToTimeStr(time);
                sh_zt_child.setText(shztChildStr);
            if(time>0){
                handler.postDelayed(this,1000);
            }
        }
    };
    @Override
    protected void onDestroy() {
        // Removes any pending tick so the runnable does not update views after the activity is
        // destroyed.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }
    /**
     * Returns the whole seconds from now until paybdate, which is parsed with the pattern
     * "yyyy/MM/dd HH:mm:ss"; a ParseException returns 0.
     */
    private long initTime(){
        SimpleDateFormat d = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        String testtime = infoBean.getPaybdate();
        long newtime= 0;
        try {
            // Formatting the current time and parsing it back drops the milliseconds, so for a
            // start two hours ahead the difference divides evenly to 7200.
            newtime = (d.parse(testtime).getTime() - d.parse(d.format(new Date())).getTime())/1000;

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return newtime;
    }
    /**
     * Splits seconds into hour:minute:second without zero padding, so 3725 gives minute 62 and
     * second 5, then hour 1 and minute 2, which reads "1:2:5"; intValue keeps only the low 32 bits
     * of a larger value.
     */
    public String formatLongToTimeStr(Long l) {
        String str="";
        if(l<0){
            str="可以开始缴费";
            return str;
        }
        int hour = 0;
        int minute = 0;
        int second = l.intValue();
        if (second >= 60) {
            minute = second / 60; // 取整
            second = second % 60; // 取余
        }
        if (minute >= 60) {
            hour = minute / 60;
            minute = minute % 60;
        }

        // Exactly zero shows the same ready text as a negative value.
        if(hour==0&&minute==0&&second==0){
            str="可以开始缴费";
        }else{
            str=hour+":"+minute+":"+second;
        }
        return str;
    }
    private void initView() {
        sh_zt = (TextView) findViewById(R.id.sh_zt);
        sh_zt_child = (TextView) findViewById(R.id.sh_zt_child);
        bm_time = (TextView) findViewById(R.id.bm_time);
        jf_time = (TextView) findViewById(R.id.jf_time);
        bm_name = (TextView) findViewById(R.id.bm_name);
        bm_scphoto = (Button) findViewById(R.id.bm_scphoto);
        back=(Button)findViewById(R.id.back);
        photo_rl= (ImageView) findViewById(R.id.photo_rl);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyBmNowadayChildActivity.this.finish();
            }
        });
        // Dispatches on the button's current trimmed text, so the action follows whatever onCreate
        // or upload_Photo last set; any unmatched text does nothing.
        bm_scphoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String bm=bm_scphoto.getText().toString().trim();
                if(TJBM.equals(bm)){
                    // Resubmitting opens SubmitBMActivity without extras; paying opens the same
                    // activity with type 1 and the pay_url of entryinfo element 0.
                    startActivity(new Intent(MyBmNowadayChildActivity.this,SubmitBMActivity.class));
                }else if(QJF.equals(bm)){
                    String url=infoBean.getEntryinfo().get(0).getPay_url();
                    if(TextUtils.isEmpty(url)){
                        Toast.makeText(MyBmNowadayChildActivity.this, "找不到缴费地址", Toast.LENGTH_SHORT).show();
                    }else {
                        Intent intent = new Intent(MyBmNowadayChildActivity.this, SubmitBMActivity.class);
                        intent.putExtra("type", 1);
                        intent.putExtra("url", url);
                        startActivity(intent);
                    }
                }else if(SCZP.equals(bm)){
                    // A new dialog is built on every tap and replaces the dialog field.
                    LinearLayout uploadPhotoDialog = (LinearLayout) LayoutInflater.from(MyBmNowadayChildActivity.this).inflate(R.layout.upload_photo,null);
                    //将布局设置给Dialog
                    dialog = new Dialog(MyBmNowadayChildActivity.this, R.style.ActionSheetDialogStyle);
                    upload_clear = (TextView) uploadPhotoDialog.findViewById(R.id.upload_clear);
                    upload_xc = (TextView) uploadPhotoDialog.findViewById(R.id.upload_xc);
                    upload_pz = (TextView) uploadPhotoDialog.findViewById(R.id.upload_pz);
                    // Zero decor padding, bottom gravity and MATCH_PARENT width make the dialog
                    // span the full width at the bottom of the screen.
                    dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
                    Window window = dialog.getWindow();
                    window.setGravity(Gravity.BOTTOM);
                    WindowManager.LayoutParams lp = window.getAttributes();
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    window.setAttributes(lp);
                    dialog.setContentView(uploadPhotoDialog);
                    dialog.show();
                    upload_clear.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    upload_pz.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Both photo options return their result through onActivityResult
                            // below.
                            UploadImageUtil.doTakePhoto(MyBmNowadayChildActivity.this);
                        }
                    });
                    upload_xc.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UploadImageUtil.doPickPhotoFromGallery(MyBmNowadayChildActivity.this);
                        }
                    });
                }else if("缴费时间已结束".equals(bm)){
                    Toast.makeText(MyBmNowadayChildActivity.this, "缴费时间已经结束，不能缴费!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to UploadImageUtil first; only a CROP_BIG_PICTURE request closes the
        // dialog and uploads, and a null File makes upload_Photo do nothing.
        File mediaFile = UploadImageUtil.dealWithUploadImageOnActivityResult(MyBmNowadayChildActivity.this, requestCode, resultCode, data,null);
        if(requestCode == ContantsNewUtil.CROP_BIG_PICTURE){
            if(dialog!=null){
                dialog.dismiss();
            }
            upload_Photo(mediaFile);
        }
    }
    private void upload_Photo(final File mediaFile) {
        if(mediaFile!=null){
            LogUtils.e(mediaFile.toString());
            LogUtils.e(mediaFile.getAbsolutePath());
            // The endpoint is upload.ashx on the LmqTools BM_E21cnServerUrl base, with parameters
            // en, s, ei and bi.
            String url = LmqTools.BM_E21cnServerUrl+"upload.ashx";
            String en=infoBean.getExamname();
            String s= LmqTools.getLoginCardId(this);
            String ei=infoBean.getEntryid();
            String bi=infoBean.getEntryinfo().get(0).getBminfoid();
            Map<String, String> params = new HashMap<>();
            params.put("en", en);
            params.put("s", s);
            params.put("ei", ei);
            params.put("bi", bi);
            // sign is the MD5 of s, ei and bi concatenated in that order, without en; the server
            // must compute the same value.
            String sign= MD5.MD5(s+ei+bi);
            params.put("sign",sign);
            // Multipart POST with the picked file in field ImgUpload under the name upload.jpg.
            OkHttpUtils.post().
                    addFile("ImgUpload","upload.jpg",mediaFile)
                    .url(url)
                    .params(params)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // A transport error only shows a toast; the button stays visible, so
                            // the user can retry.
                            LogUtils.d(e.getMessage());
                            Toast.makeText(MyBmNowadayChildActivity.this, "上传失败！", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            LogUtils.d("上传图片回调的结果:" + response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String status = jsonObject.getString("status");
                                // On success the local file replaces the shown photo, a
                                // "kszj.bm.sczp" broadcast carries update=true for any registered
                                // receiver, the status becomes ZPSHZ and the button is hidden so
                                // the photo cannot be uploaded again.
                                if("success".equals(status)) {
                                    photo_rl.setImageBitmap(BitmapFactory.decodeFile(mediaFile.getAbsolutePath()));
                                    Intent intent = new Intent("kszj.bm.sczp");
                                    intent.putExtra("update", true);
                                    sendBroadcast(intent);//发送广播
                                    sh_zt_child.setText("");
                                    sh_zt.setText(ZPSHZ);
                                    bm_scphoto.setVisibility(View.GONE);
                                    Toast.makeText(MyBmNowadayChildActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
                                }else{
                                    // If failinfo is absent or the response is not JSON, a
                                    // JSONException is thrown and the catch only prints it, so no
                                    // toast appears.
                                    String failinfo = jsonObject.getString("failinfo");
                                    Toast.makeText(MyBmNowadayChildActivity.this, "上传失败！"+failinfo, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }
}
