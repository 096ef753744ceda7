/*
 * Runs the first step of changing the account's phone number. It shows the stored login phone
 * masked, asks the server to send a code to that number and checks the code the user enters. Both
 * buttons lead into Action_Submit, which posts a signed form. On success it either starts a
 * 59-second resend countdown (type 1) or opens ModeyPhone_2 with request code 250 (type 2). The
 * countdown uses a Timer thread that lowers stime and posts message 0 to mhandler, which redraws
 * the code button, and onDestroy cancels the timer and drops pending messages.
 */
package com.zenretec.ksb;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.Volley;
import com.zenretec.tool.LmqTools;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.json.JSONObject;

public class ModeyPhone_1 extends MyActivity {
    private Button getcode;
    private EditText vertifycode;
    private Timer timer;
    TextView phoneno;
    private TimerTask task;
    Context mcontext;
    private ProgressDialog pdialog;
    /**
     * Holds the server's failinfo text from the latest response; it is reset to empty before each
     * request and shown in a toast when status is not success.
     */
    private String errormes = "";

    /**
     * Seconds left in the resend countdown: autoPlay resets it to 59, the timer lowers it once per
     * second, and mhandler re-enables the button when it reaches -1.
     */
    private int stime = 59;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 250 is the one used to open ModeyPhone_2 after the old number is verified.
        // That screen returns RESULT_OK only after the new number is saved, so this screen then
        // closes as well.
        if(resultCode == RESULT_OK) {
            if(requestCode == 250) {
                finish();
            }
        }
    }

    @Override
    public void onCreate() {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.modefyphone_1);
        try {
            mcontext = this;
            init();
            // The label gets the masked form of the stored number; if masking throws on a short
            // number, the catch below leaves the label as laid out.
            String localphone=getPhoneJM(LmqTools.getLoginPhone(mcontext));
            phoneno.setText(localphone);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void init()
    {
        Button back=(Button) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                closeKeyBoard();
                finish();
            }
        });
        phoneno=(TextView) findViewById(R.id.phoneno);
        vertifycode=(EditText) findViewById(R.id.vertifycode);
        getcode=(Button) findViewById(R.id.codebt);
        getcode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The code is always requested for the stored login phone, never for typed input;
                // an empty or malformed stored number stops here with a toast.
                String phonestr=LmqTools.getLoginPhone(mcontext);
                if(phonestr.contains("***")){
                    phonestr = LmqTools.getLoginPhone(mcontext);
                }
                if(phonestr.length()==0)
                {
                    Toast.makeText(ModeyPhone_1.this,"没有手机号！", Toast.LENGTH_SHORT).show(); 
                    return;
                }
                if(!LmqTools.isPhone(phonestr))
                {
                    Toast.makeText(ModeyPhone_1.this,"手机号不正确！", Toast.LENGTH_SHORT).show(); 
                    return;
                }
                Action_Submit(LmqTools.getLoginPhone(mcontext), 1, "");
            }
        });

        Button next=(Button) findViewById(R.id.nextbt);
        next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Only emptiness is checked here; whether the code is right is decided by the
                // server through Action_Submit with type 2.
                String co=vertifycode.getText().toString();
                if(co.length()==0)
                {
                    Toast.makeText(ModeyPhone_1.this,"请输入验证码！", Toast.LENGTH_SHORT).show(); 
                    return;
                }
                Action_Submit(LmqTools.getLoginPhone(mcontext), 2, co);
            }
        });
    }

    private String getPhoneJM(String loginPhone) {
        String phone = "";
        if(!TextUtils.isEmpty(loginPhone)){
            // Keeps the first three and last four characters, so 13812345678 becomes 138****5678;
            // input shorter than four characters throws StringIndexOutOfBoundsException.
            phone = loginPhone.substring(0, 3) + "****" + loginPhone.substring(loginPhone.length() - 4, loginPhone.length());
        }
        return phone;
    }

    public void closeKeyBoard()
    {
        try
        {
            InputMethodManager inputmanger = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(phoneno.getWindowToken(),0);
            inputmanger.hideSoftInputFromWindow(vertifycode.getWindowToken(),0);


        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void showProDialog(final String mes) {
        // Posting to the UI thread lets this be called from any thread; the new dialog replaces
        // pdialog, which the request callbacks cancel and clear.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                pdialog = new ProgressDialog(ModeyPhone_1.this);
                pdialog.setProgressStyle( ProgressDialog.STYLE_SPINNER);
                pdialog.setTitle("");
                pdialog.setMessage(mes);
                pdialog.setIndeterminate(false);
                pdialog.setCancelable(true);
                pdialog.show();

            }
        });

    }
    private Handler mhandler=new Handler()
    {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch(msg.what)
            {
                case 0:
                {
                    // -1 is the last value posted: the text, clickability and background changed
                    // during the countdown are restored so a new code can be requested.
                    if(stime==-1)
                    {
                        getcode.setText("获取验证码");
                        getcode.setClickable(true);
                        getcode.setBackgroundResource(R.drawable.bindphonebtbg);
                    }
                    else
                    {
                        // While counting, the button shows the seconds left and ignores clicks, so
                        // no second code request starts mid-countdown.
                        getcode.setText("重新获取"+"\n"+"("+stime+")");
                        getcode.setClickable(false);
                    }
                    break;
                }
            }
            super.handleMessage(msg);
        }
    };

    public void autoPlay() {

        // Each call makes a fresh Timer; the first tick fires one second after scheduling.
        timer = new Timer();
        stime=59;

        getcode.setBackgroundResource(R.drawable.bindphone_codebg);

        task=new TimerTask() {
            @Override
            public void run() {
                // Trace from 59: ticks post 58 down to -1 (60 messages, about one minute); the
                // next tick makes stime -2 and cancels the timer without posting.
                stime -=1;
                if(stime<-1)
                {
                    timer.cancel();
                }
                else
                {
                    Message msg=new Message();
                    msg.what=0;
                    mhandler.sendMessage(msg);
                }
            }
        };
        timer.schedule(task,1000, 1000);
    }

    @Override
    protected void onDestroy() {
        if (timer != null)
            timer.cancel();
        // Removing pending message 0 keeps mhandler from touching the button after the activity is
        // gone.
        mhandler.removeMessages(0);
        super.onDestroy();
    }
    //s:操作类型。1、3为获取验证码，2为验证原手机号，4为验证新手机号
    public void Action_Submit(String phone,int type,String code)
    {
        Volley.newRequestQueue(mcontext).stop();  
        String uid=LmqTools.getLoginGid(mcontext);	
        // The signature covers gid, phone and type joined: gid 42, phone 13812345678 and type 1
        // hash "42138123456781". The verification code is sent but not hashed.
        String md5strString = LmqTools.getBMMd5Str(uid+phone+type);
        String url = LmqTools.NewBMServerApi+"login.ashx?gid="+uid+"&t="+phone+"&c="+code+"&s="+type+"&atypes=4&u="+LmqTools.MD5_USER+"&hash="+md5strString;
        Log.d("KSZJ", "修改手机号:"+url);
        errormes="";
        String posturl = LmqTools.NewBMServerApi+"login.ashx";
        // The same fields go as a POST form to login.ashx, with atypes fixed at 4 and u carrying
        // LmqTools.MD5_USER.
        Map<String, String> params = new HashMap<String, String>();
        params.put("gid",uid);
        params.put("t",phone);
        params.put("s",""+type);
        params.put("c",code);
        params.put("atypes","4");
        params.put("u",LmqTools.MD5_USER);
        params.put("hash",md5strString);
        Log.d("KSZJ", "修改手机号:"+params);
        PostFormBuilder pf=OkHttpUtils.post().url(posturl).params(params);
        pf.build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e("TAG", e.getMessage());
                        e.printStackTrace();
                        // The progress dialog is closed and cleared before the toast, on a network
                        // failure as well as on a reply.
                        if (pdialog != null) {
                            pdialog.cancel();
                            pdialog.dismiss();
                            pdialog = null;
                        }
                        Toast.makeText(mcontext,"网络连接失败,请检查网络连接后重试!", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String result, int id) {
                        Log.d("TAG", result.toString());
                        if (pdialog != null) {
                            pdialog.cancel();
                            pdialog.dismiss();
                            pdialog = null;
                        }
                        try {
                            // A body that is not JSON or lacks status throws here and is only
                            // printed, so the user sees no message.
                            JSONObject response = new JSONObject(result);
                            String error = response.getString("status");
                            errormes = response.has("failinfo") ? response.getString("failinfo") : "";
                            if (error.equalsIgnoreCase("success")) {
                                // A type 4 success does nothing on this screen.
                                if (type == 1 || type == 3) {
                                    Toast.makeText(mcontext, "验证码已发送到您的手机！", Toast.LENGTH_SHORT).show();
                                    autoPlay();
                                } else if (type == 2) {
                                    Intent it = new Intent(mcontext, ModeyPhone_2.class);
                                    startActivityForResult(it, 250);
                                } else if (type == 4) {
                                }
                            } else {
                                Toast.makeText(mcontext, errormes, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        // The dialog is requested after the request is queued; the callbacks close it through
        // pdialog.
        showProDialog("请稍后...");
    }
}
