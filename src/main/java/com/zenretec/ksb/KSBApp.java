/*
 * Application entry point that records itself in a static field, configures the shared OkHttpUtils
 * client and initializes RPSDK at startup. It also offers static helpers for an exit-confirmation
 * dialog and a quit broadcast. softapptag is reset to 0 on each start and read or written through
 * its getter and setter.
 */
package com.zenretec.ksb;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.alibaba.security.rp.RPSDK;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.zenretec.tool.LmqTools;
import com.zenretec.ui.DialogItem;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.apache.http.cookie.Cookie;

public class KSBApp extends Application {
    /**
     * Set in onCreate; getApp returns null until then.
     */
    static KSBApp myApp;

    public int softapptag = 0;
	
    @Override
    public void onCreate(){
        myApp = this;
        softapptag = 0;
        super.onCreate();
        // Connect and read timeouts are both 10 000 ms for every request made through OkHttpUtils.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
        .connectTimeout(10000L, TimeUnit.MILLISECONDS)
        .readTimeout(10000L, TimeUnit.MILLISECONDS)
        .build();
        OkHttpUtils.initClient(okHttpClient);
        // Glide and RPSDK setup share one try block: an exception in the Glide step skips
        // RPSDK.initialize, and any exception is printed so startup continues.
        try {
            String caname = Environment.getExternalStorageDirectory() + "/KSB/ImageCahe";
            new GlideBuilder(this).setDiskCache(
                    new InternalCacheDiskCacheFactory(this, caname, 1024 * 1024 * 250));
            RPSDK.initialize(this);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onTerminate(){
        super.onTerminate();
    }

    public static List<Cookie> cookies;

    //===========================退出应用=================================
    public static void showExitDia(final Activity activity) {
        ArrayList<DialogItem> Items = new ArrayList<DialogItem>();
        Items.add(new DialogItem("确定要退出程序吗？", R.layout.custom_dialog_title));
        // Only the confirm item overrides onClick, calling Quit; the title and cancel items keep
        // DialogItem's own behavior.
        Items.add(new DialogItem("确定", R.layout.custom_dialog_special) {
            public void onClick() {
                Quit(activity);
            }
        });
        Items.add(new DialogItem("取消", R.layout.custom_dialog_cancel));
        LmqTools.createCustomDialog(activity, Items, R.style.CustomDialogNew);
    }

    //要退出所有正在使用的界面时使用
    public static void Quit(Activity activity) {
        // The action is the package name plus .ExitListenerReceiver, so any receiver registered
        // for that action gets the broadcast.
        Intent Quit = new Intent(activity.getApplicationContext().getPackageName() + ".ExitListenerReceiver");
        activity.getApplicationContext().sendBroadcast(Quit);
    }

    public static KSBApp getApp(){
        return myApp;
    }

    public int getsoftapptag(){
    	return this.softapptag;
    }
    
    public void setsoftapptag(int v){
    	this.softapptag = v;
    }
}
