/*
 * Lets the user set a new password by phone number. The submit click checks the fields locally
 * and, if they pass, posts the phone number, the new password and a hash of the two to the
 * login.ashx endpoint through OkHttpUtils. The request is queued first and the spinner is shown
 * afterwards on its own looper thread; both response callbacks dismiss the shared pdialog and
 * report through a toast. On a success status the screen returns RESULT_OK and finishes.
 * asyncsubmit and submit form a separate AsyncTask path that posts to the resetPassword endpoint
 * and reports through errormes.
 */
package com.zenretec.ksb;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.toolbox.Volley;
import com.zenretec.tool.LmqTools;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class ForgotPwdSubmit_Face extends MyActivity {
    private Button   submit           ;
    private EditText phoneno          ;
    private EditText newpwd           ;
    private EditText renewpwd         ;
    private  ProgressDialog pdialog   ;
    /**
     * Failure text for toasts; Action_SubmitPwd resets it to empty and fills it from failinfo,
     * while submit fills it from msg or a fixed send-failed text.
     */
    private String errormes = "";

    @Override
    public void onCreate() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.forgotpwdsubmit_face);
        init();
        
    }
    
    public void init(){
        Button back = (Button)findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
               closeKeyBoard();
               finish();
            }});
        newpwd          =   (EditText )findViewById(R.id.newpwd);
        renewpwd        =   (EditText )findViewById(R.id.renewpwd);
        submit          =   (Button ) findViewById(R.id.submitbt);
        phoneno          =   (EditText ) findViewById(R.id.phoneno);
        submit.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
               closeKeyBoard();
               // Checks run in order and only the first failure is toasted: empty new password,
               // empty confirmation, empty phone, phone rejected by LmqTools.isPhone, then
               // mismatch. Each emptiness test trims first, so a field holding only spaces counts
               // as empty.
               if (newpwd.getText().toString().trim().length()==0) {
                   Toast.makeText(mContext, "请输入新密码", Toast.LENGTH_SHORT).show();
               }else if (renewpwd.getText().toString().trim().length()==0) {
                   Toast.makeText(mContext, "请输入确认密码", Toast.LENGTH_SHORT).show();
               }else if (phoneno.getText().toString().trim().length()==0) {
                   Toast.makeText(mContext, "请输入手机号", Toast.LENGTH_SHORT).show();
               }else if (!LmqTools.isPhone(phoneno.getText().toString().trim())) {
                   Toast.makeText(mContext, "请输入正确的手机号!", Toast.LENGTH_SHORT).show();
               }else if (!newpwd.getText().toString().trim().equalsIgnoreCase(renewpwd.getText().toString().trim())) {
                   Toast.makeText(mContext, "两次密码输入不一致", Toast.LENGTH_SHORT).show();
               }else{
                   // The untrimmed text is sent, so a phone or password typed with surrounding
                   // spaces passes the checks and is posted with those spaces.
                   Action_SubmitPwd(phoneno.getText().toString(), newpwd.getText().toString());
               }
            }
        });
    }
    
    /**
     * Exceptions are printed and swallowed so the click handlers still go on to finish or submit.
     */
    public void closeKeyBoard(){
        try{
            InputMethodManager inputmanger = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
            inputmanger.hideSoftInputFromWindow(newpwd.getWindowToken(),0);
            inputmanger.hideSoftInputFromWindow(renewpwd.getWindowToken(),0);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    
    public void showProDialog(final String mes){
        Thread t = new Thread(new Runnable() {
            public void run() {
                // The dialog lives on this new thread, which needs its own Looper; loop() keeps
                // the thread running until the looper is quit.
                Looper.prepare();  
                pdialog = new ProgressDialog(ForgotPwdSubmit_Face.this);  
                pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);  
                pdialog.setTitle("");
                pdialog.setMessage(mes);
                pdialog.setIndeterminate(false);  
                pdialog.setCancelable(true);  
                pdialog.setOnDismissListener(LmqTools.QUIT_LOOPER_ON_DISMISS);
                pdialog.show(); 
                Looper.loop();
            }
        });
        t.start();
    }
    
    
    
    //修改密码
    public void Action_SubmitPwd(String tel,String np){
        String md5strString = null;
        Volley.newRequestQueue(mContext);
        LmqTools.getLoginGid(mContext);
        // The hash input is the phone number followed directly by the new password, so tel T and
        // np P give TP; the result is posted as hash alongside tel and np.
        md5strString = LmqTools.getBMMd5Str(tel+np);
        
        // Cleared before each request so no earlier failure text remains if this reply fails
        // before failinfo is read.
        errormes = ""; 
    //post登录
        String posturl = LmqTools.NewBMServerApi + "login.ashx";
        Map<String, String> params = new HashMap<String, String>();
        params.put("tel", tel);
        params.put("np", np);
        params.put("atypes", "3");
        params.put("u", LmqTools.MD5_USER);
        params.put("hash", md5strString);

        // Parameters go out as a form post; atypes is fixed at 3 and u is LmqTools.MD5_USER.
        PostFormBuilder pf = OkHttpUtils.post().url(posturl).params(params);
        pf.build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    // Any transport failure closes the spinner and shows a fixed network-error
                    // toast; errormes plays no part here.
                    Log.e("TAG", e.getMessage());
                    e.printStackTrace();
                    if (pdialog != null) {
                        pdialog.cancel();
                        pdialog.dismiss();
                        pdialog = null;
                    }
                    Toast.makeText(mContext, "网络连接失败,请检查网络连接后重试!",Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String result, int id) {
                    Log.d("TAG", result.toString());
                    // Null check covers the case where no dialog is set; clearing pdialog keeps
                    // the other callback or a later request from dismissing it again.
                    if (pdialog != null) {
                        pdialog.cancel();
                        pdialog.dismiss();
                        pdialog = null;
                    }
                    try {
                        JSONObject response = new JSONObject(result);
                        // status is required: a reply without it, or one that is not JSON, throws
                        // and is only printed, so the user sees no toast. The comparison ignores
                        // case, so SUCCESS also counts.
                        String error = response.getString("status");
                        // failinfo is optional; when absent, the failure toast shows an empty
                        // text.
                        errormes = response.has("failinfo") ? response.getString("failinfo") : "";
                        if (error.equalsIgnoreCase("success")) {
                            Toast.makeText(mContext, "修改成功，请重新登录！",Toast.LENGTH_SHORT).show();
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            Toast.makeText(mContext, errormes,Toast.LENGTH_SHORT).show();
                        }

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        );
        // The spinner is requested only after the request has been queued.
        showProDialog("请稍后...");  
    }
    
    // 异步上传数据到服务器,显示提示对话框
    public void asyncsubmit(final String pwd, final String repwd,
            final String mobile, final String code) {
        // Runs submit off the UI thread with the spinner shown in onPreExecute; onPostExecute
        // clears the spinner and either finishes with RESULT_OK or toasts errormes.
        AsyncTask<Void, Void, Boolean> mytask = new AsyncTask<Void, Void, Boolean>() {
            @Override
            // 后台处理部分
            protected Boolean doInBackground(Void... params) {
                return submit(pwd, repwd, mobile, code);
            }

            // 这里的result是上面doInBackground执行后的返回值
            @Override
            protected void onPostExecute(Boolean result) {
                // Same null check and clearing as in the OkHttp callbacks, so the shared pdialog
                // is dismissed once.
                if (pdialog != null) {
                    pdialog.cancel();
                    pdialog.dismiss();
                    pdialog = null;
                }
                if (result) {
                    Toast.makeText(ForgotPwdSubmit_Face.this, "重置密码成功请重新登录！",
                            Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                    finish();
                }else{
                    Toast.makeText(ForgotPwdSubmit_Face.this, errormes,
                        Toast.LENGTH_SHORT).show();
                }

            }

            // 这个方法在doInBackground执行前调用，主要是进度条等UI空间的初始化操作
            @Override
            protected void onPreExecute() {
                showProDialog("请稍后...");
            }
        };
        mytask.execute();
    }

    // 后台执行的详细代码段
    public boolean submit(String pwd, String repwd, String mobile, String code) {
        boolean ret = false;
        // Posts password, confirmpassword, mobile and code as UTF-8 form fields and returns true
        // only for an HTTP 200 reply whose ret is 0.
        String url = LmqTools.NewServerApi + "resetPassword";
        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("password", pwd));
            params.add(new BasicNameValuePair("confirmpassword", repwd));
            params.add(new BasicNameValuePair("mobile", mobile));
            params.add(new BasicNameValuePair("code", code));
            HttpPost httpPost = new HttpPost(url);
            httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            DefaultHttpClient httpclient = LmqTools.getHttpClient();
            HttpResponse response = httpclient.execute(httpPost);
            HttpEntity entity = response.getEntity();
            // The body is read before the status check, so it is printed even for a non-200 reply.
            String retsrc = EntityUtils.toString(entity);
            System.out.println(retsrc);
            // 判断请求是否成功
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                JSONObject jb = new JSONObject(retsrc);
                // A missing ret or msg, or a non-JSON body, throws into the catch and sets the
                // send-failed text. Example: {"ret":0,"msg":"ok"} gives true; {"ret":1,"msg":"x"}
                // gives false with errormes x.
                int error = jb.getInt("ret");
                errormes = jb.getString("msg");
                if(error == 0)
                    ret = true;
                else    
                    ret = false;
            } else {
                errormes = "发送失败！";
                ret = false;
            }
        } catch (Exception e) {
            // 请求失败
            System.out.println("login error happened" + "  ");
            errormes = "发送失败！";
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }
}
