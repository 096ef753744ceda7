/*
 * Handles JPush broadcasts by branching on the intent action. On registration it broadcasts frame
 * type 11 to the home frame and stores a non-empty registration id through LmqTools. On each
 * notification received it re-applies the notification sound, vibration and light settings. On a
 * notification being opened it launches AppHome_New with the push extras. Other actions are only
 * logged.
 */
package com.zenretec.ts;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.zenretec.home.AppHome_New;
import com.zenretec.ksb.R;
import com.zenretec.tool.LmqTools;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {
	/**
	 * Log tag shared by every message from this receiver.
	 */
	private static final String TAG = "JPush";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// The bundle is dumped on every broadcast, so printBundle runs before the action is
		// examined.
		Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {//注册成功
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);
			//发送广播
			Intent it = new Intent("com.zenretec.myhomeframereceiver");
			it.putExtra("frametype", 11);
			context.sendBroadcast(it);
			if(regId.length()>0){
				//保存客户端极光推送的ID
			 LmqTools.setJPushTSId(context, regId);
			}
			
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
			
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
			// A missing notification id reads as 0.
			int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
			//设置自己的音频和震动服务
			setPushConfig(context);
			
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户点击打开了通知");
			//打开一个Activity
			Intent i = new Intent(context, AppHome_New.class);
			i.putExtras(bundle);
			// NEW_TASK is needed because a receiver context has no activity task, and CLEAR_TOP
			// reuses an AppHome_New already on the stack instead of stacking a new copy.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(i);
		} else if(JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
			
		} else if(JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
			boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			Log.w(TAG, "[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
		} else {
			Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		// Notification id and connection state are stored as int and boolean, so they are read
		// with their own getters; every other key is read as a string.
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			}else if(key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)){
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}
	
	/**
	 * Picks notificationDefaults from two user settings. With vibrate on and voice on, all three
	 * effects are used; with vibrate on and voice off, vibrate and lights; with vibrate off and
	 * voice on, sound and lights; with both off, lights only. The lights effect is present in
	 * every case.
	 */
	public void setPushConfig(Context mcontext)
	{
		try{
		    BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(mcontext);
		    builder.statusBarDrawable = R.drawable.icon;
		    builder.notificationFlags = Notification.FLAG_AUTO_CANCEL;  //设置为点击后自动消失
		   if(LmqTools.getEnablePush_Virate(mcontext)){//
			   if(LmqTools.getEnablePush_Voice(mcontext))
			   {
				    builder.notificationDefaults = Notification.DEFAULT_VIBRATE|Notification.DEFAULT_LIGHTS|Notification.DEFAULT_SOUND;  //设置为铃声、震动、呼吸灯闪烁都要
		   }else{
		   	//不启用声音
		        builder.notificationDefaults = Notification.DEFAULT_VIBRATE|Notification.DEFAULT_LIGHTS;  //设置为震动、呼吸灯闪烁
		   }}
		   else{
		    	//不振动
			   if(LmqTools.getEnablePush_Voice(mcontext)){
	            builder.notificationDefaults = Notification.DEFAULT_SOUND|Notification.DEFAULT_LIGHTS;  //设置为铃声、呼吸灯闪烁
			   }else{
		        builder.notificationDefaults =  Notification.DEFAULT_LIGHTS;  //只设置呼吸灯闪烁
			   }}
		    // Registers the builder under id 0, so the style applies from the next notification
		    // onward, not the one that triggered this call.
		    JPushInterface.setPushNotificationBuilder(0, builder);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	    
	}

}
