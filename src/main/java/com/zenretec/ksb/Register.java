/*
 * Registration screen: checkData validates the username and password fields on the UI thread, then
 * asyncRegist runs Regist in an AsyncTask that posts a form to the account service and parses its
 * JSON reply. onPostExecute closes the progress dialog and either shows a success toast and
 * finishes, or shows errormes. errormes is the state shared between the two threads: Regist writes
 * it in the background and onPostExecute reads it afterwards. setDefaultData, called from
 * onResume, relies on init having already assigned appname.
 */
package com.zenretec.ksb;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenretec.tool.LmqTools;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Register extends MyActivity {
    private EditText username;
    private EditText userpwd;
    private EditText userpwdre;
    private EditText useremail;
    private EditText userrealname;
    private EditText useridcard;
    private EditText userphone;
    private TextView showmore;
    private TextView appname;
    /**
     * Failure text for the toast. Regist overwrites it with the server's msg or a fixed busy
     * message; it stays empty until a request runs.
     */
    private String errormes = "";
    /**
     * Created by showProDialog and reset to null after closing, so the null check in onPostExecute
     * skips a dialog that was never shown.
     */
    private ProgressDialog pdialog;
    /**
     * Optional extra fields, hidden until showmore is tapped.
     */
    private LinearLayout moreinfo;

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the app name each time the screen returns to the foreground, for example after
        // coming back from AppList.
        setDefaultData();
    }

    @Override
    public void onCreate() {
        //去掉标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.regist);
        init();
    }

    public void init() {
        //初始化数据
        username = (EditText) findViewById(R.id.username);
        userpwdre = (EditText) findViewById(R.id.userpwdre);
        userpwd = (EditText) findViewById(R.id.userpwd);
        useremail = (EditText) findViewById(R.id.useremail);
        userrealname = (EditText) findViewById(R.id.userrealname);
        useridcard = (EditText) findViewById(R.id.useridcard);
        userphone = (EditText) findViewById(R.id.userphone);
        showmore = (TextView) findViewById(R.id.showmore);
        moreinfo = (LinearLayout) findViewById(R.id.showmorelinear);
        appname = (TextView) findViewById(R.id.appname);
        // Tapping the app name opens AppList with isLogin set to false.
        appname.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent it=new Intent(Register.this,AppList.class);
                it.putExtra("isLogin",false);
                startActivity(it);
            }
        });
        //返回
        Button back = (Button) findViewById(R.id.back);
        back.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        //注册
        Button add = (Button) findViewById(R.id.registbt);
        add.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                checkData();
            }
        });

        //---显示更多
        showmore.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // One-way reveal: showmore hides itself, and nothing here collapses the extra
                // fields again.
                showmore.setVisibility(View.GONE);
                moreinfo.setVisibility(View.VISIBLE);
            }
        });

    }

    public void setDefaultData() {
        appname.setText(LmqTools.getCurrentAppName(this));
    }

    //异步注册
    public void asyncRegist(final String username, final String pwd, final String email) {
        // onPreExecute and onPostExecute run on the UI thread, while doInBackground runs the
        // blocking Regist call off it.
        AsyncTask<Void, Void, Boolean> mytask = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPostExecute(Boolean result) {
                //关闭进度框，注册失败的话提示错误
                if (null != pdialog) {
                    pdialog.cancel();
                    pdialog.dismiss();
                    pdialog = null;
                }
                // True only when Regist got HTTP 200, ret 0 and a data string starting with the
                // success text.
                if (result) {
                    Toast.makeText(Register.this, "注册成功，请登录", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(Register.this, errormes, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected void onPreExecute() {
                showProDialog("请稍后...");
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                // The email comes straight from the caller; checkData always passes an empty
                // string.
                return Regist(username, pwd, email);
            }
        };
        mytask.execute();
    }

    @Override
    public void showProDialog(final String mes) {
        // Builds the dialog on the UI thread whichever thread calls this.
        runOnUiThread(new Runnable() {
            public void run() {
                pdialog = new ProgressDialog(Register.this);
                pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                pdialog.setTitle("");
                pdialog.setMessage(mes);
                pdialog.setIndeterminate(false);
                // The user can dismiss the dialog with back, but the task keeps running and
                // onPostExecute still fires.
                pdialog.setCancelable(true);
                pdialog.show();
            }
        });
    }

    //注册
    public Boolean Regist(String username, String pwd, String email) {
        // Stays false unless every check below passes.
        Boolean b = false;
        String url = LmqTools.BAseServiceAccount + "register";
        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("username", username));
            // The same password fills both fields because checkData has already required the two
            // entries to match.
            params.add(new BasicNameValuePair("confirmpassword", pwd));
            params.add(new BasicNameValuePair("password", pwd));
            params.add(new BasicNameValuePair("email", email));
            HttpPost httpPost = new HttpPost(url);
            httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            DefaultHttpClient httpclient = LmqTools.getHttpClient();
            HttpResponse response = httpclient.execute(httpPost);
            HttpEntity entity = response.getEntity();
            String str = EntityUtils.toString(entity);
            System.out.println(str);
            int status_code = response.getStatusLine().getStatusCode();
            // Only a 200 response is parsed; any other code falls through to the generic busy
            // message.
            if (status_code == 200) {
                System.out.println(status_code + "  " + str);
                // Keeps the client's session cookies in KSBApp.cookies for later requests.
                KSBApp.cookies = httpclient.getCookieStore().getCookies();
                JSONObject jb = new JSONObject(str);
                // A nonzero ret leaves b false and shows the server's msg; for example
                // {"ret":1,"msg":"X"} produces the toast X.
                int error = jb.getInt("ret");
                errormes = jb.getString("msg");
                if (error == 0) {
                    // A missing data key throws a JSONException, which the catch below turns into
                    // the busy message. The literal text "null" counts as no data.
                    if (null != jb.getString("data") && !jb.getString("data").equalsIgnoreCase("null")) {
                        if (jb.getString("data").startsWith("注册成功")) {
                            // Saves the new username with an empty password.
                            LmqTools.setLoginUsernameAndPwd(this, username, "");
                            b = true;
                        }
                    } else {
                        errormes = "没有相关数据";
                    }
                }
            } else {
                errormes = "服务器繁忙请稍后再试...！";
            }

        } catch (Exception e) {
            System.out.println("login error happened  ");
            errormes = "服务器繁忙请稍后再试...！";
            e.printStackTrace();
        }
        return b;
    }


    /**
     * The checks run in order, and the first one that fails shows its toast and stops. For
     * example, "abc12" typed in both password fields passes the match check, then fails the length
     * check at 5 < 6.
     */
    public void checkData() {
        String usernamestr = username.getText().toString().trim();
        String userpwdrestr = userpwdre.getText().toString().trim();
        String userpwdstr = userpwd.getText().toString().trim();
        if (usernamestr.length() == 0) {
            Toast.makeText(this, "请输入用户名", Toast.LENGTH_SHORT).show();
        } else if (LmqTools.hasHanZi(usernamestr)) {
            Toast.makeText(this, "用户名不能包含汉字！", Toast.LENGTH_SHORT).show();
        } else if (userpwdstr.length() == 0) {
            Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
        } else if (userpwdrestr.length() == 0) {
            Toast.makeText(this, "请输入确认密码", Toast.LENGTH_SHORT).show();
        } else if (!userpwdstr.equals(userpwdrestr)) {
            Toast.makeText(this, "两次密码输入不一致", Toast.LENGTH_SHORT).show();
        } else if (userpwdrestr.length() < 6) {
            Toast.makeText(this, "密码必须大于6位", Toast.LENGTH_SHORT).show();
        } else {
            //存储
            if (userrealname.getText().toString().length() > 0) {
                LmqTools.setRealName(this, userrealname.getText().toString());
            }
            if (useridcard.getText().toString().length() > 0) {
                LmqTools.setRealIdcard(this, useridcard.getText().toString());
            }
            if (userphone.getText().toString().length() > 0) {
                LmqTools.setLoginUserPhone(this, userphone.getText().toString());
            }
            //注册
            asyncRegist(usernamestr, userpwdstr, "");
        }

    }
}
