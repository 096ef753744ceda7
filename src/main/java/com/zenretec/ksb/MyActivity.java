/*
 * Base activity that subclasses extend by implementing the no-argument onCreate hook. On creation
 * it installs a process-wide crash handler, stores the context, runs the hook, and then registers
 * a receiver that finishes the activity and ends the process when the package-specific exit
 * broadcast arrives; onDestroy unregisters that receiver. Helpers check mobile or Wi-Fi
 * connectivity and show or hide a spinner dialog held in the shared pdialog field.
 */
package com.zenretec.ksb;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.State;
import android.os.Bundle;
import android.os.Looper;
import com.zenretec.tool.LmqTools;

public abstract class MyActivity extends Activity {
	private ProgressDialog pdialog;
	private ExitListenerReceiver exitre;
	public Context mContext;
	public String errormes;
	
	protected void onDestroy() {	
		unregisterReceiver(exitre);
		super.onDestroy();
	}
	
	public abstract void onCreate();
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Replaces the default handler for every thread, so any uncaught exception prints its
		// message, finishes this activity and exits the process.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				System.out.println(ex.getLocalizedMessage());
				finish();
				System.exit(0);
			}
		});

		mContext = this;
		// The subclass hook runs before the receiver is registered, so its layout and views are
		// set up first.
		onCreate();
		
		RegListener();
	}
	
	public void RegListener()
	{
		exitre = new ExitListenerReceiver();
		IntentFilter intentfilter = new IntentFilter();
		// The action is the package name plus ".ExitListenerReceiver", which ties the exit
		// broadcast to this app's package.
		intentfilter.addAction(getPackageName() + ".ExitListenerReceiver");
		registerReceiver(exitre, intentfilter);	
	}
	
	class ExitListenerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
			((Activity) context).finish();
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);			
		}
	}
	
	public static boolean checkNetworkInfo(Context context) {
		boolean connectflag = false;
		ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Indices 0 and 1 are ConnectivityManager's mobile and Wi-Fi types. A null NetworkInfo
		// counts as not connected, and CONNECTING is treated the same as CONNECTED.
		State mobile = conMan.getNetworkInfo(0) == null ? null : conMan.getNetworkInfo(0).getState();
		State wifi = conMan.getNetworkInfo(1) == null ? null : conMan.getNetworkInfo(1).getState();
		if (mobile == State.CONNECTED || mobile == State.CONNECTING) {
			connectflag = true;
		} else if (wifi == State.CONNECTED || wifi == State.CONNECTING) {
			connectflag = true;
		}
		
		return connectflag;
	}
	
	public void showProDialog(final String mes){
		Thread t = new Thread(new Runnable(){
			@Override
			public void run() {
				// The dialog is built on a new thread with its own Looper, and Looper.loop blocks
				// that thread until its looper quits.
				Looper.prepare();
				
				pdialog = new ProgressDialog(MyActivity.this);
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
	
	public void hidProdialog(){
		if(pdialog != null){
			pdialog.cancel();
			pdialog.dismiss();
			pdialog = null;
		}
	}
	
}
