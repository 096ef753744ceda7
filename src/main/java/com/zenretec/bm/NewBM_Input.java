/*
 * Runs the first page of an entry form. It fetches the form from the server and keeps its two
 * field arrays, "base" shown and edited here and "other" only checked and passed on, in local
 * storage through LmqTools. The user fills each base field through a text dialog, a choice screen
 * or a year/month/day picker, and each edit is written into mainform, saved with saveNewBMData and
 * pushed to the list adapter. A head photo is taken or picked and then uploaded together with the
 * ID number. After that the next button moves on with goNextPage, or the list footer posts every
 * stored field and opens a web page on success. The ID number, taken from login or typed in, also
 * fills the birth-date and sex fields.
 */
package com.zenretec.bm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.zenretec.adapter.NewBM_InputListAdapter;
import com.zenretec.bm.newbm.NewBM_Select;
import com.zenretec.bm.newbm.NewBM_Web;
import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;
import com.zenretec.newwys.util.LogUtils;
import com.zenretec.newwys.util.UploadImageUtil;
import com.zenretec.tool.LmqTools;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewBM_Input extends MyActivity{
    private Context mcontext;
    private LinearLayout input_submit;
    private ListView lv;
    private ImageView headbt;
    private NewBM_InputListAdapter sa;
    private TextView upload_clear;
    private TextView upload_xc;
    private TextView upload_pz;
    private TextView submittxt;//提交
    private ProgressDialog pdialog;
    private ProgressBar myprogress;
    /**
     * Base fields of the form, as JSON objects read by key: formname, showname, content, mustbe,
     * valuetype, types, select_content and wordslength. The user's answer for a field is stored
     * under content.
     */
    private JSONArray mainform;
    /**
     * Further fields from the same form. Their values are never edited on this page, but they are
     * checked for required values, saved alongside mainform, handed to the next page and sent in
     * the submission.
     */
    private JSONArray otherform;
    private ImageView photo_rl;
    private Dialog dialog;

    private Dialog wsDialog;
    private EditText inputmes;
    /**
     * Path of the chosen head photo, given to each new adapter so the list can show it. It is set
     * to null after the server rejects an upload.
     */
    private String currentuploadfilepath = "";
    /**
     * Photo file from the last image result with request code 3024. The next button uploads it
     * again while hasuploadHead is still false.
     */
    private File uploadfile = null;
    private boolean istest = false;
    /**
     * Last failure text, taken from the server's failinfo or from an exception. The submit reply
     * and SubDone show it.
     */
    private String errormes = "";
    /**
     * Index into mainform that both date pickers write their result to. It is set just before a
     * picker is shown.
     */
    private int dateindex = 0;
    private Button next;
    /**
     * ID number used for the upload hash, the birth-date and sex fill, and the final web page
     * address. It comes from login data, a text edit of the id_code field, or a choice result for
     * that field.
     */
    private String useridcode = "";

    /**
     * Keeps the submit footer from being added twice, since initListView runs again after the
     * fetch, each photo result and some upload replies.
     */
    private boolean hasaddfooter = false;

    /**
     * Index of the id_code field found by setDefaultIdcard, or -1 while none has been found.
     */
    public int idcardindex = -1;

    private LinearLayout linearitem;

    /**
     * showname of the first required base field left empty, filled by checkNewBMData_Current for
     * the "not filled" toast.
     */
    private String currentNotContain = "";

    /**
     * Set to true once an upload gets a success status or an empty reply. The next button and the
     * submit footer both wait for it.
     */
    private boolean hasuploadHead = false;

    private View mView;
    private NumberPicker np1 ,np2 , np3;
    private LayoutInflater inflater;
    private TextView n3txt;

    /**
     * Reloads both arrays from local storage only once a form has been loaded, so a resume before
     * the fetch reply does nothing. It then colours the footer's submit text blue when every
     * required field in both arrays is filled, and gray otherwise.
     */
    protected void onResume() {
        super.onResume();
        //再初始化数据
        if(mainform!=null&&mainform.length()>0){
            getNewBMData();
        }
        if(submittxt!=null) {
            if (checkNewBMData()) {
                submittxt.setBackgroundColor(Color.rgb(47, 154, 222));
            } else {
                submittxt.setBackgroundColor(Color.rgb(210, 210, 210));//灰色
            }
        }
    }

    /**
     * Codes above 3020 are image results handled by UploadImageUtil; only the file from code 3024
     * is kept, shown and, when the base fields are complete, uploaded. Any lower code is a
     * mainform index, because the choice screen is started with the field index as its request
     * code. For example, a choice made for field 4 returns with code 4 and its result extra fills
     * mainform[4]. An exception, such as one from a null file or null data, is printed and
     * dropped.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if(resultCode==RESULT_OK) {
                if (requestCode > 3020) {
                    File file = UploadImageUtil.dealWithUploadImageOnActivityResult(NewBM_Input.this, requestCode, resultCode, data, null);
                    if (requestCode == 3024) {
                        uploadfile = file;
                        //直接先显示上传后的图片
                        currentuploadfilepath = file.getAbsolutePath();
                        initListView();
                        if(checkNewBMData_Current()) {//上传图片
                            upload_Photo(file);
                        }
                    }
                } else {//文本和选择类型  通过返回处理
                    String result = data.getStringExtra("result");
                    mainform.getJSONObject(requestCode).put("content", result);
                    // A chosen value for the id_code field also becomes the ID number used by the
                    // photo upload.
                    if (mainform.getJSONObject(requestCode).getString("formname").equalsIgnoreCase("id_code")) {
                        useridcode = result;
                    }
                    // Saved before the refresh so the stored copy that onResume reloads already
                    // holds the new value.
                    saveNewBMData();
                    sa.refresh(mainform);
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overrides the no-argument onCreate declared in MyActivity. The no-title feature must be
     * requested before setContentView, and init must find lv before Action_getForm's reply builds
     * the list into it.
     */
    @Override
    public void onCreate() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.bm_inputinfo_list);
        mcontext = this;
        init();
        Action_getForm();
    }

    public void init(){
        Button back = (Button) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        next = (Button) findViewById(R.id.next);
        next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //判断表单必填项是否填写
                if(checkNewBMData_Current()){
                    if(!hasuploadHead) {
                        if(uploadfile==null) {
                            Toast.makeText(mcontext, "请上传头像!", Toast.LENGTH_SHORT).show();
                        }else{
                            upload_Photo(uploadfile);
                        }
                    }else{
                        //进入下一页
                        goNextPage();
                    }
                }else{
                    // currentNotContain was just set by checkNewBMData_Current to the missing
                    // field's showname.
                    Toast.makeText(mcontext, currentNotContain+"未填写", Toast.LENGTH_SHORT).show();
                }
            }
        });

        headbt = (ImageView) findViewById(R.id.headbt);

        headbt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        input_submit = (LinearLayout) findViewById(R.id.input_submit);
        linearitem = (LinearLayout) findViewById(R.id.linearitem);
        lv = (ListView) findViewById(R.id.list);
    }

    //跳转到下一页面
    public void goNextPage(){
        // Copies every extra this page received, then adds both arrays as JSON text, the photo
        // flag, the ID number and a starting index of 0 for NewBM_Input3.
        Intent it = new Intent(mcontext, NewBM_Input3.class);
        it.putExtras(getIntent());
        //再加上表单数据
        it.putExtra("otherform",otherform.toString());
        it.putExtra("mainform",mainform.toString());
        it.putExtra("hasuploadHead",hasuploadHead);//上传头像
        it.putExtra("idcard",useridcode);
        it.putExtra("index",0);
        startActivity(it);
    }


    //返回无效数据的位置
    public int chekcDataInput(){
        // Returns -1 when there is no form or parsing fails, and -2 when every base field has
        // non-empty content. Otherwise it returns the index of the first field whose content is
        // empty, or that is required (mustbe 1) and has no content at all. For example, contents
        // "a", "", "b" give 1.
        int i = -1;
        try{
            if(mainform==null||mainform.length()==0){
                return -1;
            }

            for(i=0;i<mainform.length();i++){
                if(mainform.getJSONObject(i).has("content")||mainform.getJSONObject(i).getInt("mustbe")!=1){
                    if(mainform.getJSONObject(i).getString("content").length()>0){
                        continue;
                    }else{
                        break;
                    }
                }else{
                    break;
                }
            }
            if (i==mainform.length()){
                return -2;
            }else{
                return i;
            }
        }catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Fetches the form with a Volley GET to entryForm.ashx with atypes=1, signed by a hash built
     * from the entry id alone. A non-empty test extra is passed on as test. The reply goes to
     * ChuliData, and a parse error or a network error ends in LoginDone(false).
     */
    public void Action_getForm(){
        //获取表单数据

        RequestQueue mQueue = Volley.newRequestQueue(mcontext);
        String id = getIntent().getStringExtra("entryid");
        String md5strString = LmqTools.getBMMd5Str(id);
        String istest = getIntent().getStringExtra("test");
        String s = "";
        if(istest!=null&&istest.length()!=0){
            s = "&test="+istest;
        }
        String url = LmqTools.NewBMServerApi+"entryForm.ashx?id="+id+"&atypes=1"+s+"&u="+LmqTools.MD5_USER+"&hash="+md5strString;
        Log.d("KSZJ","请求表单:"+url);
        errormes = "";
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("TAG", response.toString());
                        try{
                            ChuliData(response.toString());
                        }catch (Exception e) {
                            e.printStackTrace();
                            errormes = e.getLocalizedMessage();
                            LoginDone(false);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("TAG", error.getMessage(), error);
                LoginDone(false);
            }
        });
        mQueue.add(jsonObjectRequest);
        // The progress dialog opens after the request is queued. LoginDone closes it on success,
        // on a failure status, on a parse error and on a network error.
        showProDialog("请稍后...");
    }

    //处理表单数据
    public void ChuliData(String str){
        // On status success, the whole data object is stored locally before base and other are
        // taken from it, so onResume and getParStr read the same form back. setDefaultIdcard then
        // fills the ID-derived fields before LoginDone(true) builds the list. Any other status or
        // a parse error leads to LoginDone(false), with errormes holding failinfo or the exception
        // text.
        try{
            JSONObject response = new JSONObject(str);
            String error = response.getString("status");
            errormes = response.has("failinfo")==true ? response.getString("failinfo"):"";
            if(error.equalsIgnoreCase("success")) {
                //开始遍历结果
                JSONObject jb = response.getJSONObject("data");
                //设置好表单 需要的数值
                LmqTools.saveNewBMData(mcontext, jb.toString());
                mainform = jb.getJSONArray("base");
                otherform = jb.getJSONArray("other");
                //添加逻辑自动填充性别和出生日期
                setDefaultIdcard();
                LoginDone(true);
            }else{
                LoginDone(false);
            }
        }catch (Exception e) {
            e.printStackTrace();
            errormes = e.getLocalizedMessage();
            LoginDone(false);
        }
    }

    /**
     * Replaces both arrays with the copy in local storage. If reading fails partway, the exception
     * is printed and any array not yet replaced keeps its old value.
     */
    public void getNewBMData(){
        try {
            String bmdata = LmqTools.getNewBMData(mcontext);
            JSONObject jb = new JSONObject(bmdata);
            mainform = jb.getJSONArray("base");
            otherform = jb.getJSONArray("other");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //默认拿到身份证 设置出生日期和性别
    public void setDefaultIdcard(){
        // Runs only when the login data holds a non-empty ID. The loop does not stop at a match,
        // so with several id_code fields the last one is filled. With none, idcardindex stays as
        // it was and nothing is written.
        try {
            String idc = LmqTools.getLoginCardId(mcontext);
            if(null!=idc&&idc.length()>0){
                useridcode = idc;
                //再判断
                for(int i=0;i<mainform.length();i++) {
                     if(mainform.getJSONObject(i).getString("formname").equalsIgnoreCase("id_code")){
                         idcardindex = i;
                     }
                }
                if(idcardindex>=0){
                    mainform.getJSONObject(idcardindex).put("content",useridcode);
                    saveNewBMData();
                    //继续设置其他内容
                    setDefaultCsrq();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Fills the csrq field with the birth date and the ax field with the sex, both derived from
     * useridcode, saving after each. hasdone makes the loop return at the second of these fields
     * it meets, so the rest of the form is skipped once both are set. If only one of them exists,
     * the loop runs to the end.
     */
    public void setDefaultCsrq(){
        boolean hasdone = false;
        try {
            for(int i=0;i<mainform.length();i++) {
                if(mainform.getJSONObject(i).getString("formname").equalsIgnoreCase("csrq")) {
                    // valuetype is stored as a string, so it is parsed. A missing or non-numeric
                    // value throws, is printed, and leaves the remaining fields unfilled.
                    int valuetype = Integer.valueOf(mainform.getJSONObject(i).getString("valuetype"));
                    // A month-only field (valuetype 2) gets year and month, as its picker gives;
                    // any other gets the full year-month-day form.
                    String timecontent = getCsrqStr(useridcode,valuetype==2?2:3);

                    mainform.getJSONObject(i).put("content",timecontent);
                    saveNewBMData();
                    if(hasdone){
                        return;
                    }
                    hasdone = true;
                }

                if(mainform.getJSONObject(i).getString("formname").equalsIgnoreCase("ax")) {
                    String timecontent = getSexStr(useridcode);

                    mainform.getJSONObject(i).put("content",timecontent);
                    saveNewBMData();
                    if(hasdone){
                        return;
                    }
                    hasdone = true;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //根据不同的显示类型 转化为不同的时间显示
    public String getCsrqStr(String idcardstr,int typevalue){
        // Returns an empty string when the ID is shorter than 14 chars or its date part fails to
        // parse, because the exception is caught here.
        String s = "";
        try {
            // Chars 6 to 13 of an ID number hold the birth date as yyyyMMdd. For example, an
            // 18-char number with "19900307" there gives "1990年03月07日" for type 3 and "1990年03月"
            // for any other type.
            String timestr = idcardstr.substring(6,14);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            Date d = sdf.parse(timestr);
            if(typevalue==3){
                //返回年月日
                SimpleDateFormat sdf0 = new SimpleDateFormat("yyyy年MM月dd日");
                s = sdf0.format(d);
            }else{
                //返回年月
                SimpleDateFormat sdf0 = new SimpleDateFormat("yyyy年MM月");
                s = sdf0.format(d);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Reads the sex digit: char 16 of an 18-char number, or char 14 of any other length. An even
     * digit gives 女 (female) and an odd one gives 男 (male). For example, an 18-char number ending
     * in "123X" has '3' at char 16, which is odd, so the result is 男. A non-digit there, or a
     * string too short, throws inside and leaves the result empty.
     */
    public String getSexStr(String idcardstr){
        String s = "";
        try {
            String timestr = "";
            if(idcardstr.length()==18){
                timestr = idcardstr.substring(16,17);
            }else{
                timestr = idcardstr.substring(14,15);
            }
            if(Integer.valueOf(timestr)%2==0){
                s = "女";
            }else{
                s = "男";
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return s;
    }

    //修改表单本地存储的值
    public void saveNewBMData(){
        // Overwrites the local copy with an object holding only base and other, the two keys that
        // getNewBMData, getParStr and getParStr_Map read back. Each field edit on this page calls
        // this before refreshing the adapter.
        try {
            JSONObject jb = new JSONObject();
            jb.put("base",mainform);
            jb.put("other",otherform);
            LmqTools.saveNewBMData(mcontext, jb.toString());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //检测必填项都填写完成
    public boolean checkNewBMData(){
        // True only when every field with mustbe 1, in both arrays, has non-empty content. Null or
        // empty arrays add no requirement, so a page with no form counts as complete. mustbe is
        // read as a string and parsed, so a missing key or a non-numeric value throws and gives
        // false.
        boolean b = false;
        try {
            if(mainform!=null&&mainform.length()>0) {
                for (int i = 0; i < mainform.length(); i++) {
                    JSONObject jb = mainform.getJSONObject(i);
                    if (Integer.valueOf(jb.getString("mustbe")) == 1) { //必填项
                        if (jb.has("content") && jb.getString("content").length()>0) {
                           //填啦！
                            continue;
                        }else{
                            //必填而不存在
                            return b;
                        }
                    }else{
                        continue;
                    }
                }
            }
            //再核对otherform
            if(otherform!=null&&otherform.length()>0) {
                for (int i = 0; i < otherform.length(); i++) {
                    JSONObject jb = otherform.getJSONObject(i);
                    if (Integer.valueOf(jb.getString("mustbe")) == 1) { //必填项
                        if (jb.has("content") && jb.getString("content").length()>0) {
                            //填啦！
                            continue;
                        }else{
                            //必填而不存在
                            return b;
                        }
                    }else{
                        continue;
                    }
                }
            }
            b = true;
        }catch (Exception e){
            e.printStackTrace();
        }
        return b;
    }
    //检测输入错误的表单名称
    public boolean checkNewBMData_Current(){
        // Applies the same test to mainform alone and stops at the first missing required field,
        // keeping its showname. The name is cleared first so a field reported by an earlier call
        // does not linger once it is filled.
        boolean b = false;
        try {
            currentNotContain = "";
            if(mainform!=null&&mainform.length()>0) {
                for (int i = 0; i < mainform.length(); i++) {
                    JSONObject jb = mainform.getJSONObject(i);
                    if (Integer.valueOf(jb.getString("mustbe")) == 1) { //必填项
                        if (jb.has("content") && jb.getString("content").length()>0) {
                            //填啦！
                            continue;
                        }else{
                            //必填而不存在
                            currentNotContain = jb.getString("showname");
                            return b;
                        }
                    }else{
                        continue;
                    }
                }
            }
            b = true;
        }catch (Exception e){
            e.printStackTrace();
        }
        return b;
    }

    /**
     * Closes the fetch progress dialog and builds the list only on success. On failure the page
     * stays without a list and errormes is not shown here.
     */
    public void LoginDone(Boolean result){
        if(pdialog!=null){
            pdialog.cancel();
            pdialog.dismiss();
            pdialog = null;
        }
        if(result==true) {
            initListView();
        }
    }

    /**
     * Builds a new adapter from mainform and the current photo path on each call, so a changed
     * currentuploadfilepath shows only after this runs. A divider height of 0 hides the dividers.
     */
    public void initListView(){
        try{
            sa = new NewBM_InputListAdapter(mcontext, mainform, currentuploadfilepath);
            lv.setDivider(new ColorDrawable(Color.rgb(239,239,244)));
            lv.setDividerHeight(0);
            // 设置cacheColorHint，使其在View的背景色为其它颜色或者渐变色的时候拖动不会导致变黑色
            lv.setCacheColorHint(0);
            lv.setAdapter(sa);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {//编辑框 选择框 时间选择框！ 和上传按钮

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // Item id 0 is the photo row, and id k is base field k-1; tapping the row with
                    // id 3 edits mainform[2].
                    if(id==0){
                        chosepic();
                    }else{
                        try {//id 减一即表单的下标
                            int index = (int)id-1; //填写到第几个表单
                            JSONObject jb = mainform.getJSONObject(index);
                            int valuetype = Integer.valueOf(jb.getString("valuetype"));
                            // valuetype 2 opens a year-month picker and 3 a full date picker, both
                            // writing to dateindex. Any other positive value falls through to the
                            // types check below.
                            if(valuetype>0){//时间选择框
                                //判断时间选择
                                if(valuetype==2){
                                    //显示月份
                                      dateindex = index;
                                    showDateDialog(false);
                                    return;
                                }else if(valuetype==3){
                                      dateindex = index;
                                    //显示日期
                                    showDateDialog(true);
                                    return;
                                }
                            }

                            // Text fields open the input dialog in place. Select fields split
                            // select_content at commas, so "A,B,C" gives three options, and start
                            // the choice screen with the field index as request code, which
                            // onActivityResult uses to find the field again.
                            if(jb.getString("types").equalsIgnoreCase("text")){
                                //显示文本框
                                showInputDialog(index, jb);

                            }else if(jb.getString("types").equalsIgnoreCase("select")){
                                //显示可选项
                                String[] lis = jb.getString("select_content").split(",");
                                Intent it = new Intent(mcontext, NewBM_Select.class);
                                it.putExtra("source",lis);
                                startActivityForResult(it,index);
                            }

                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            });

            // Added on the first call only. Later calls keep the same footer and the same
            // submittxt, which onResume recolours.
            if(!hasaddfooter){
                View footer = LayoutInflater.from(mcontext).inflate(
                        R.layout.newbminput_footer, null);
                submittxt = (TextView) footer.findViewById(R.id.submittxt);
                submittxt.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // The checks run in order: the photo first, then the first missing base
                        // field by name, then the full check over both arrays. The form is posted
                        // only when all three pass.
                        if(!hasuploadHead){
                            Toast.makeText(mcontext, "请上传头像!", Toast.LENGTH_SHORT).show();
                        }else if(!checkNewBMData_Current()){
                            Toast.makeText(mcontext, currentNotContain+"未填写", Toast.LENGTH_SHORT).show();
                        }else{
                            if(checkNewBMData()) {
                                Action_SubForm();
                            }else{
                                Toast.makeText(mcontext, "请填写完整报名表!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
                lv.addFooterView(footer);
                hasaddfooter = true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The dialog is created and shown on the UI thread, so pdialog is set before the task can
     * finish.
     */
    public void showProDialog(final String mes){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pdialog = new ProgressDialog(mcontext);
                pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                pdialog.setTitle("");
                pdialog.setMessage(mes);
                pdialog.setIndeterminate(false);
                // Being cancelable lets back dismiss the dialog early; pdialog still points at it
                // until a reply handler cancels it and sets the field to null.
                pdialog.setCancelable(true);
                pdialog.show();
            }
        });
    }

    /**
     * Shows a sheet at the bottom of the screen with cancel, camera and gallery choices. Camera
     * and gallery start UploadImageUtil's capture and pick calls and then close the sheet.
     */
    public void chosepic() {
        //动态生成dialog// 底部弹出框
        LinearLayout uploadPhotoDialog = (LinearLayout) LayoutInflater.from(
                this).inflate(R.layout.upload_photo, null);
        dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        upload_clear = (TextView) uploadPhotoDialog
                .findViewById(R.id.upload_clear);
        upload_xc = (TextView) uploadPhotoDialog.findViewById(R.id.upload_xc);
        upload_pz = (TextView) uploadPhotoDialog.findViewById(R.id.upload_pz);
        // Zero decor padding together with MATCH_PARENT width lets the sheet reach both screen
        // edges.
        dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
        window.setAttributes(lp);
        dialog.setContentView(uploadPhotoDialog);
        dialog.show();

        upload_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                dialog.dismiss();
            }
        });
        upload_pz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UploadImageUtil.doTakePhoto(NewBM_Input.this);
                dialog.cancel();
                dialog.dismiss();
            }
        });
        upload_xc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UploadImageUtil.doPickPhotoFromGallery(NewBM_Input.this);
                dialog.cancel();
                dialog.dismiss();
            }
        });
    }

    /**
     * Needs a non-empty ID number first, since the hash covers the lowercased ID followed by the
     * entry id. It sends a multipart POST to uploadfiles.ashx with the file as file_photo named
     * upload.jpg, plus s, id, u and hash as form fields. A null file sends nothing.
     */
    private void upload_Photo(File file) {//上传头像

        if(useridcode==null||useridcode.length()==0){
            Toast.makeText(mcontext,"请输入证件号!",Toast.LENGTH_SHORT).show();
            return;
        }
        if(file!=null) {
            LogUtils.e(file.toString());
            LogUtils.e(file.getAbsolutePath());
            String s = LmqTools.NewBMServerApi + "uploadfiles.ashx?";
            String s1 = useridcode.toLowerCase();
            String id = getIntent().getStringExtra("entryid");
            String md5str = LmqTools.getBMMd5Str(s1+id);
            Map<String, String> params = new HashMap<String, String>();
            params.put("s",s1);
            params.put("id",id);
            params.put("u", LmqTools.MD5_USER);
            params.put("hash", md5str);
            String url = LmqTools.NewBMServerApi+"uploadfiles.ashx?";
            LogUtils.e("上传图片大小为： "+ file.length() / 1024);
            Log.d("KSZJ","上传照片:"+url);
            Log.d("KSZJ","上传照片参数:"+"s="+s1+"&id="+id+"&u="+LmqTools.MD5_USER+"&hash="+md5str);

            OkHttpUtils.post().addFile("file_photo","upload.jpg", file).url(url).params(params).build().execute(new StringCallback() {

                @Override
                public void onError(Call call, Exception e,int id) {
                    LogUtils.d(e.getMessage());
                    Toast toast = Toast.makeText(mcontext, "头像上传失败！", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    //提示失败
                }

                @Override
                public void onResponse(String result,int id) {
                    LogUtils.d("上传图片回调的结果:"+result);
                    //开始处理数据
                    if (result.length() > 0) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String status = jsonObject.getString("status");
                            if ("success".equals(status)) {//成功
                                currentuploadfilepath = file.getAbsolutePath();
                                sa.notifyDataSetChanged();
                                hasuploadHead = true;
                                Toast.makeText(NewBM_Input.this, "上传成功", Toast.LENGTH_SHORT).show();
                                //成功判断是否跳转下页
                                if(checkNewBMData_Current()) {
                                    goNextPage();
                                }

                            } else {//失败
                                String failinfo = jsonObject.optString("failinfo");
                                Toast.makeText(NewBM_Input.this, "上传失败！" + failinfo, Toast.LENGTH_SHORT).show();
                                uploadfile = null;
                                currentuploadfilepath = null;
                                initListView();
                                hasuploadHead = false;
                                return;
                            }
                        } catch (JSONException e) {
                            // A reply that is no JSON is a failed upload, as onError reports one.
                            e.printStackTrace();
                            Toast.makeText(NewBM_Input.this, "头像上传失败！", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }else{
                        currentuploadfilepath = file.getAbsolutePath();
                    }
                    initListView();
                    hasuploadHead = true;
                }

            });


        }
    }

    /**
     * Last picked date parts, shared by the system date picker listener and the number-picker
     * dialog.
     */
    int mYear , mMonth ,mDay;
    /**
     * Number of days in the month currently chosen in showDateDialog, used as the day picker's
     * maximum.
     */
    private int maxDay;
    /**
     * Opens the system date picker at today's date; mdateListener writes the chosen date into
     * mainform[dateindex].
     */
    public void showDate(){
        Calendar ca  =  Calendar.getInstance();
        mYear = ca.get(Calendar.YEAR);
        mMonth = ca.get(Calendar.MONTH);
        mDay = ca.get(Calendar.DAY_OF_MONTH);
        Dialog d = new DatePickerDialog(NewBM_Input.this, mdateListener, mYear, mMonth, mDay);
        d.show();
    }

    private DatePickerDialog.OnDateSetListener mdateListener =
            new DatePickerDialog.OnDateSetListener(){

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {
                    try {
                        mYear = year;
                        // monthOfYear counts from 0, so March arrives as 2. With 2024, 2 and 5 the
                        // stored text is "2024-03-05", each part padded to two digits.
                        mMonth = monthOfYear + 1;//从0开始。
                        mDay = dayOfMonth;
                        String monstr = "";
                        if (mMonth < 10) {
                            monstr = "0" + mMonth;
                        } else {
                            monstr = "" + mMonth;
                        }
                        String s = "";
                        if (mDay < 10) {
                            s = "0" + mDay;
                        } else {
                            s = "" + mDay;
                        }
                        String result = mYear + "-"
                                + monstr + "-" + s;
                        mainform.getJSONObject(dateindex).put("content",result);
                        saveNewBMData();
                        sa.refresh(mainform);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            };

    /**
     * Posts the whole form to entryForm.ashx with atypes=2, signed by a hash over the entry id
     * followed by the login id. dwinfo and zwinfo join the id and name extras with a comma, as in
     * "12,Name"; a missing extra appears as the text null.
     */
    public void Action_SubForm(){
        //提交表单数据
        RequestQueue mQueue = Volley.newRequestQueue(mcontext);
        String id = getIntent().getStringExtra("entryid");
        String uid = LmqTools.getLoginGid(mcontext);
        String md5strString = LmqTools.getBMMd5Str(id+uid);
        String dwinfo = getIntent().getStringExtra("dwId")+","+getIntent().getStringExtra("dwName");
        String zwinfo = getIntent().getStringExtra("gwId")+","+getIntent().getStringExtra("gwName");
        String par = getParStr();


        String istest = getIntent().getStringExtra("test");
        String s = "";
        if(istest!=null&&istest.length()!=0){
            s = "&test="+istest;
        }
        // This GET-style url, carrying the encoded field string from getParStr, is only logged;
        // the request itself sends params.
        String url = LmqTools.NewBMServerApi+"entryForm.ashx?id="+id+"&uid="+uid+s+"&dwinfo="+dwinfo+"&zwinfo="+zwinfo+"&atypes=2&"+par+"&u="+LmqTools.MD5_USER+"&hash="+md5strString;
        Log.d("KSZJ","请求表单:"+url);
        errormes = "";

        final String posturl = LmqTools.NewBMServerApi+"entryForm.ashx";
        Map<String, String> params = new HashMap<String, String>();
        params.put("id",id);
        params.put("uid",uid);
        if(istest!=null&&istest.length()>0){
            params.put("test",istest);
        }
        params.put("dwinfo", dwinfo);
        params.put("zwinfo", zwinfo);
        params.put("atypes", "2");
        // Field values come from the stored copy, not from mainform. u and hash are put after
        // them, so a field of the same name cannot replace the signature.
        params.putAll(getParStr_Map(params) );
        params.put("u",LmqTools.MD5_USER);
        params.put("hash",md5strString);
        Log.d("KSZJ","请求表单:"+params);

        PostFormBuilder pf =  OkHttpUtils.post().url(posturl).params(params);
        pf.build().execute(new StringCallback() {
                               @Override
                               public void onError(Call call, Exception e,int id) {
                                   Log.e("TAG", e.getMessage());
                                   e.printStackTrace();
                                   if(pdialog!=null){
                                       pdialog.cancel();
                                       pdialog.dismiss();
                                       pdialog=null;
                                   }
                                   Toast.makeText(mcontext, "网络连接失败,请检查网络连接后重试!", Toast.LENGTH_SHORT).show();
                               }

                               @Override
                               public void onResponse(String result,int id) {
                                   Log.d("TAG", result.toString());
                                   // Both callbacks close any progress dialog still held in
                                   // pdialog before reporting.
                                   if(pdialog!=null){
                                       pdialog.cancel();
                                       pdialog.dismiss();
                                       pdialog=null;
                                   }
                                   //解析JSON
                                   try{
                                       JSONObject response = new JSONObject(result);
                                       String error = response.getString("status");
                                       errormes = response.has("failinfo") ? response.getString("failinfo") : "";
                                       if (error.equalsIgnoreCase("success")) {
                                           Toast.makeText(mcontext, "提交成功!", Toast.LENGTH_SHORT).show();
                                           Intent it = new Intent(mcontext, NewBM_Web.class);
                                           it.putExtra("url", LmqTools.BM_H5Server+"Enroll/Index"+LmqTools.getBMRSAStr(mcontext,useridcode.toLowerCase(), 0));
                                           mcontext.startActivity(it);
                                           finish();
                                       } else {
                                        //提交失败！
                                           Toast.makeText(mcontext, errormes, Toast.LENGTH_SHORT).show();
                                       }
                                   }catch (Exception e){
                                       e.printStackTrace();
                                   }
                               }
                           }

        );
    }

    /**
     * Parses a submission reply the same way ChuliData parses the form fetch and passes the
     * outcome to SubDone, leaving failinfo or the exception text in errormes.
     */
    public void SubData(String str){
        try{
            JSONObject response = new JSONObject(str);
            String error = response.getString("status");
            errormes = response.has("failinfo")==true ? response.getString("failinfo"):"";
            if(error.equalsIgnoreCase("success")) {
                //提交成功
                SubDone(true);
            }else{
                SubDone(false);
            }
        }catch (Exception e) {
            e.printStackTrace();
            errormes = e.getLocalizedMessage();
            SubDone(false);
        }
    }

    /**
     * Closes any progress dialog, then shows success, or the failure text followed by errormes.
     */
    public void SubDone(Boolean result){
        if(pdialog!=null){
            pdialog.cancel();
            pdialog.dismiss();
            pdialog = null;
        }
        if(result==true) {
            Toast.makeText(mcontext, "提交成功!", Toast.LENGTH_SHORT).show();
        }else{
            Toast.makeText(mcontext, "提交失败!"+errormes, Toast.LENGTH_SHORT).show();
        }
    }

    //获取最新的post参数字符串
    public String getParStr(){
        // Builds a url-encoded query string from the stored form, base fields first and then other
        // fields, joined with &. A field with no content is sent with an empty value. For example,
        // fields xm with "a b" and zy with no content give "xm=a+b&zy=". The local arrays hide the
        // fields of the same name, and any error returns an empty string.
        String s = "";
        try{
            String bmdata = LmqTools.getNewBMData(mcontext);
            JSONObject jb = new JSONObject(bmdata);
            JSONArray mainform = jb.getJSONArray("base");
            JSONArray otherform = jb.getJSONArray("other");
            if(mainform!=null&&mainform.length()>0){
                for(int i=0;i<mainform.length();i++){
                    if(s.length()==0){
                        String content = mainform.getJSONObject(i).has("content") ? mainform.getJSONObject(i).getString("content") : "";
                        s= mainform.getJSONObject(i).getString("formname")+"="+ URLEncoder.encode(content,"utf-8");
                    }else{
                        String content = mainform.getJSONObject(i).has("content") ? mainform.getJSONObject(i).getString("content") : "";
                        s= s+"&"+mainform.getJSONObject(i).getString("formname")+"="+URLEncoder.encode(content,"utf-8");;
                    }
                }
            }

            if(otherform!=null&&otherform.length()>0){
                for(int i=0;i<otherform.length();i++){
                    if(s.length()==0){
                        String content = otherform.getJSONObject(i).has("content") ? otherform.getJSONObject(i).getString("content") : "";
                        s= otherform.getJSONObject(i).getString("formname")+"="+URLEncoder.encode(content,"utf-8");;
                    }else{
                        String s1 = otherform.getJSONObject(i).has("content") ? otherform.getJSONObject(i).getString("content") : "";
                        s= s+"&"+otherform.getJSONObject(i).getString("formname")+"="+URLEncoder.encode(s1,"utf-8");
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            s = "";
        }
        return s;
    }

    /**
     * Builds a year, month and optional day picker dialog that starts at today's date. On confirm
     * it stores the choice into mainform[dateindex] as "2024年03月05日", or as "2024年03月" when hasday
     * is false. Without a day, the day picker and its label are hidden.
     */
    public void showDateDialog(final boolean hasday) {
        mView = View.inflate(this,R.layout.date_dialog, null);
        np1 = (NumberPicker)mView.findViewById(R.id.np1);
        np2 = (NumberPicker)mView.findViewById(R.id.np2);
        np3 = (NumberPicker)mView.findViewById(R.id.np3);
        n3txt = (TextView) mView.findViewById(R.id.n3txt);
        if(hasday){
            np3.setVisibility(View.VISIBLE);
            n3txt.setVisibility(View.VISIBLE);
        }else{
            np3.setVisibility(View.GONE);
            n3txt.setVisibility(View.GONE);
        }
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        month = month+1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        //设置日期的显示
        np1.setMaxValue(2999);
        np1.setValue(year);
        np1.setMinValue(1900);
        np2.setMaxValue(12);
        np2.setValue(month);
        np2.setMinValue(1);
        if(hasday) {
            np3.setMaxValue(31);
            np3.setValue(day);
            np3.setMinValue(1);
        }

        // A change of year matters only for February. The day maximum is recomputed from the
        // current month, 29 when the year divides by 4 and 28 otherwise, so 2024 gives 29 and 2023
        // gives 28.
        np1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener(){
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                Log.i("NumberPicker", "oldVal-----"+oldVal+"-----newVal-----"+newVal);
                if(hasday) {
                    int newVal1 = np2.getValue();
                    switch (newVal1) {
                        case 1:
                        case 3:
                        case 5:
                        case 7:
                        case 8:
                        case 10:
                        case 12:
                            maxDay = 31;
                            break;
                        case 2:
                            if (np1.getValue() % 4 == 0) {
                                maxDay = 29;
                            } else {
                                maxDay = 28;
                            }
                            break;
                        default:
                            maxDay = 30;
                            break;
                    }

                    np3.setMaxValue(maxDay);
                }
            }
        });
        np2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener(){
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                Log.i("NumberPicker", "oldVal-----"+oldVal+"-----newVal-----"+newVal);
                if(hasday) {
                    // Month rule: 31 days for months 1, 3, 5, 7, 8, 10 and 12, February by the
                    // year as above, and 30 for the rest. Lowering the maximum also pulls a day
                    // above it down to the new limit.
                    switch (newVal) {
                        case 1:
                        case 3:
                        case 5:
                        case 7:
                        case 8:
                        case 10:
                        case 12:
                            maxDay = 31;
                            break;
                        case 2:
                            if (np1.getValue() % 4 == 0) {
                                maxDay = 29;
                            } else {
                                maxDay = 28;
                            }
                            break;
                        default:
                            maxDay = 30;
                            break;
                    }
                    np3.setMaxValue(maxDay);
                }
            }
        });
        //   Dialog弹框也可以自己new，可以设置内部显示样式，跟AlertDialog显示一样
        //  依赖于activity
        new AlertDialog.Builder(this).setTitle("请选择时间").setView(mView).
                setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is written to mainform[dateindex], saved and shown. An
                        // exception is printed and the dialog still closes.
                        try {
                            mYear = np1.getValue();
                            mMonth = np2.getValue();
                            if (hasday) {
                                mDay = np3.getValue();
                            }
                            String monstr = "";
                            if (mMonth < 10) {
                                monstr = "0" + mMonth;
                            } else {
                                monstr = "" + mMonth;
                            }
                            String result = "";
                            if(hasday) {//加上日
                                String s = "";
                                if (mDay < 10) {
                                    s = "0" + mDay;
                                } else {
                                    s = "" + mDay;
                                }
                                result = mYear + "年" + monstr + "月" + s+"日";
                            }else{ //只有月
                                result = mYear + "年" + monstr + "月" ;
                            }
                            mainform.getJSONObject(dateindex).put("content",result);
                            saveNewBMData();
                            sa.refresh(mainform);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dialog.dismiss();
                    }

                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        }).show();

    }

    /**
     * Edits one text field in a custom dialog prefilled with its content. wordslength is read from
     * the field as a string, so a missing or non-numeric value throws before the dialog is built
     * and nothing opens.
     */
    private void showInputDialog(final int index, JSONObject jb) {
        try{
            final int wordslength = Integer.valueOf(jb.getString("wordslength"));
            String defaultmes = "";
            if(jb.has("content")){
                defaultmes = jb.getString("content");
            }
            String titlename = jb.getString("showname");

            wsDialog = new Dialog(this);
            inflater = getLayoutInflater();
            final View vDialog = inflater.inflate(
                    R.layout.newbminput_dialog, null);
            TextView titletxt = (TextView)vDialog.findViewById(R.id.titletxt);
            TextView titletip = (TextView)vDialog.findViewById(R.id.titletip);
            titletxt.setText("请输入"+titlename);
            // Titles that name a qualification certificate or a professional title certificate
            // show a hint to enter 无 (none) when the user has none.
            if(titlename.contains("资格证")||titlename.contains("职称证")) {
                titletip.setVisibility(View.VISIBLE);
                String tip = "";
                if(titlename.contains("资格证")){
                    tip = "无资格证此处填：无";
                }else if(titlename.contains("职称证")) {
                    tip = "无职称证此处填：无";
                }
                titletip.setText(tip);
            }else{
                titletip.setVisibility(View.GONE);
            }
            inputmes = (EditText) vDialog.findViewById(R.id.inputmes);
            inputmes.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    int length = inputmes.getText().toString().length();
                    // The length is enforced only for limits above 10. With a limit of 20, pasting
                    // 25 chars leaves the first 20, shows a toast and moves the cursor to the end.
                    // The setText call runs this watcher again, but the length then equals the
                    // limit, so it stops there.
                    if(wordslength>10&&length>wordslength){
                        //超出部分截掉
                        inputmes.setText(inputmes.getText().toString().substring(0,wordslength));
                        Toast.makeText(mcontext,"最多只能输入"+wordslength+"个字符!",Toast.LENGTH_SHORT).show();
                        inputmes.setSelection(inputmes.getText().toString().length());
                    }
                }
            });
            // The prefill is set after the watcher is attached, so a stored value longer than the
            // limit is trimmed as well.
            if(null!=defaultmes&&defaultmes.length()>0){
                inputmes.setText(defaultmes);
            }
            inputmes.setSelection(inputmes.getText().toString().length());
            Button ws_qx = (Button) vDialog.findViewById(R.id.ws_qx);
            Button ws_qr = (Button) vDialog.findViewById(R.id.ws_qr);

            ws_qr.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    hidKeyboard();
                    wsDialog.dismiss();
                    //处理编辑框
                    try{
                        String mes = inputmes.getText().toString();
                        mainform.getJSONObject(index).put("content",mes);
                        // Confirming the id_code field also changes the ID used for uploads and
                        // refills the birth-date and sex fields from it.
                        if (mainform.getJSONObject(index).getString("formname").equalsIgnoreCase("id_code")) {
                            useridcode = mes;
                            setDefaultCsrq();
                            //自动替换 出生日期和性别
                        }
                        saveNewBMData();
                        sa.refresh(mainform);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });

            ws_qx.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    hidKeyboard();
                    wsDialog.dismiss();
                }
            });

            wsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            wsDialog.setContentView(vDialog);
            // The keyboard is requested once the dialog is on screen, when inputmes can take
            // input.
            wsDialog.setOnShowListener(new Dialog.OnShowListener(){

                @Override
                public void onShow(DialogInterface dialogInterface) {
                    //软件盘显示
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.showSoftInput(inputmes,InputMethodManager.SHOW_IMPLICIT);
                }
            });
            wsDialog.show();
            //添加这两句 软件盘才不会挤乱对话框
            wsDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            wsDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    //隐藏键盘
    public void hidKeyboard(){
        // Does nothing until a text dialog has been opened, since inputmes is set only there.
        // Focus is taken first, and the keyboard is then hidden from that field's window.
        if(inputmes!=null) {
            inputmes.setFocusable(true);
            inputmes.setFocusableInTouchMode(true);
            inputmes.requestFocus();
            InputMethodManager inputManager =
                    (InputMethodManager) inputmes.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(inputmes.getWindowToken(), 0);
        }
    }
    //显示键盘
    public void showKeyboard(){
        // Counterpart of hidKeyboard: it asks the input method to show the keyboard for inputmes.
        if(inputmes!=null){
            inputmes.setFocusable(true);
            inputmes.setFocusableInTouchMode(true);
            inputmes.requestFocus();
            InputMethodManager inputManager =
                    (InputMethodManager) inputmes.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(inputmes, 0); }
    }
    /**
     * Focuses the given field and sets the activity window to always show the keyboard, which
     * stays in effect until the mode is changed again.
     */
    public static void showSoftInputFromWindow(Activity activity, EditText editText){
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    //获取最新的post参数Map
    public Map<String, String> getParStr_Map(Map<String, String> params){
        // Adds each stored field to the given map as formname mapped to its raw content, base
        // first and then other. A later field with the same formname overwrites an earlier one,
        // and a field with no content maps to an empty string. The map passed in is changed and
        // returned; on an error the method returns null, while entries already added stay in the
        // caller's map.
        try{
            String bmdata = LmqTools.getNewBMData(mcontext);
            JSONObject jb = new JSONObject(bmdata);
            JSONArray mainform = jb.getJSONArray("base");
            JSONArray otherform = jb.getJSONArray("other");
            if(mainform!=null&&mainform.length()>0){
                for(int i=0;i<mainform.length();i++){
                    String content = mainform.getJSONObject(i).has("content") ? mainform.getJSONObject(i).getString("content") : "";
                    params.put(mainform.getJSONObject(i).getString("formname"),content);
                }
            }

            if(otherform!=null&&otherform.length()>0){
                for(int i=0;i<otherform.length();i++){
                    String s1 = otherform.getJSONObject(i).has("content") ? otherform.getJSONObject(i).getString("content") : "";
                    params.put(otherform.getJSONObject(i).getString("formname"), s1);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            params = null;
        }
        return params;
    }
}
