/*
 * Shows the installed version name and checks a JSON file on the mall server for another build.
 * When the server's version string differs from the local one, a dialog offers to download the
 * APK, with a progress dialog, to external storage or to internal files when there is no card. The
 * downloaded file is kept only if its package name and signing certificates match this app. It
 * then goes to the system installer through startActivityForResult with request 0, and
 * onActivityResult closes the progress dialog and the screen. asyncGetversion is a separate path
 * that fetches a "v=" string in the background and compares it as a number.
 */
package com.zenretec.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;
import com.zenretec.newwys.util.HttpStringCallback;
import com.zenretec.newwys.util.LogUtils;
import com.zenretec.newwys.verupdate.ToolUtils;
import com.zenretec.newwys.verupdate.VersionResponse;
import com.zenretec.tool.AutoUpdate;
import com.zenretec.tool.LmqTools;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import okhttp3.Call;

/**
 * 版本信息
 */
public class VersionInfo extends MyActivity {
	private EditText suggestmes;
	private ProgressDialog pdialog;
	private String versionurl;
	private String versionnum;
	private String oldnum;
	private String newnum;
	private String sd;
	private ProgressDialog d;
	/**
	 * Prefix of the saved APK name; with server version 2.1 the file is kwt2.1.apk.
	 */
	private static final String DOWNLOAD_NAME = "kwt";

    @Override
	public void onCreate() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.versioninfo);
		init();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Request 0 is the installer launch from upDate; whatever the result code, the download
		// dialog is closed and this screen finishes.
		if (requestCode == 0) {
			if (d != null) {
				d.dismiss();
				d.cancel();
			}
			finish();
		}
	}

	public void init() {
		Button back = (Button) findViewById(R.id.back);
		final Button checkversion = (Button) findViewById(R.id.checkupdate);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				VersionInfo.this.finish();
			}
		});
		checkversion.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				initUpdate();
			}
		});
		TextView curversion = (TextView) findViewById(R.id.currentversion);
		curversion.setText("当前版本："+getLocalVersion());
	}

	private void initUpdate() {
		// 获取当前版本的版本号
		oldnum = ToolUtils.getVersion(this);
		LogUtils.d("当前应用的版本号:" + oldnum);
		// 获取存储卡路径
		if (ToolUtils.hasSdcard()) {
			sd = Environment.getExternalStorageDirectory().getAbsolutePath();
		} else {
			// Download directory; FileCallBack in upDate writes the APK here.
			sd = this.getFilesDir().getAbsolutePath();
		}
		// When offline, no request is made and the same message as a failed request is shown.
		if (!ToolUtils.isInternet(this)) {
			Toast.makeText(this, "检测失败，请检查你的网络！", Toast.LENGTH_SHORT).show();
		} else {
			String url = LmqTools.BaseUrlMall + "ksb/download/kszj/android.json";
			OkHttpUtils.get().url(url).build().execute(
					new HttpStringCallback<VersionResponse>() {
                        @Override
                        protected void onSuccess(VersionResponse response, List<VersionResponse> tlist) {
                            versionurl = response.getUrl();
                            versionnum = response.getVer();
                            newnum = versionnum;

                            LogUtils.d("服务器的版本号：" + newnum);
                            // 版本不一致且有网络时，弹出升级对话框
                            if (!oldnum.equals(newnum) && ToolUtils
                                    .isInternet(VersionInfo.this)) {
                                // The test is string inequality, so any differing value, higher or
                                // lower, leads to upDate; for example, "1.0" against "1.0.0"
                                // counts as different.
                                Toast.makeText(VersionInfo.this, "检测到新版本，请更新！",
                                        Toast.LENGTH_SHORT).show();
                                upDate();
                            } else {
                                Toast.makeText(VersionInfo.this, "已经是最新版本了！", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        protected void onFiled(String err) {
                            Toast.makeText(VersionInfo.this, "检测失败，请检查你的网络！", Toast.LENGTH_SHORT).show();
                        }
                    });
		}
	}

	private void upDate() {
		// The file name is fixed from the server version read in initUpdate before the dialog
		// opens.
		final String name = DOWNLOAD_NAME + newnum + ".apk";
        LogUtils.d(versionurl);
		new AlertDialog.Builder(VersionInfo.this)
				.setTitle("版本更新").setMessage("更新内容")
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						// 进度条对话框
						d = new ProgressDialog(VersionInfo.this);
						d.setTitle("正在下载");
						// Cannot be cancelled by the user; it is closed by onError, by a failed
						// signature check or by onActivityResult.
						d.setCancelable(false);
						d.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
						d.show();

                        OkHttpUtils.get().url(versionurl).build().execute(new FileCallBack(sd, name) {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                d.dismiss();
                                Toast.makeText(VersionInfo.this, "下载失败", Toast.LENGTH_SHORT).show();
                                LogUtils.d(e.getMessage() + "：eeee");
                            }

                            @Override
                            public void inProgress(float progress, long total, int id) {
                                super.inProgress(progress, total, id);
                                // progress runs from 0 to 1, so 0.42 becomes 42 on the dialog's
                                // default 0 to 100 scale.
                                d.setProgress((int) (progress * 100));
                                LogUtils.d((int) (progress * 100) + "");
                            }

                            @Override
                            public void onResponse(File response, int id) {
                                LogUtils.d("文件路径:" +response.getAbsolutePath());
                                // Unless package and signatures match the installed app, the file
                                // is deleted and the installer is never started.
                                if (!isSignedLikeThisApp(response)) {
                                    response.delete();
                                    if (d != null) {
                                        d.dismiss();
                                    }
                                    Toast.makeText(VersionInfo.this, "下载失败", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                intent.setDataAndType(Uri.fromFile(response),
                                        "application/vnd.android.package-archive");
                                // Request code 0 routes the installer's return to
                                // onActivityResult.
                                VersionInfo.this.startActivityForResult(intent, 0);
                            }
                        });
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	private boolean isSignedLikeThisApp(File apk) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(),
					PackageManager.GET_SIGNATURES);
			// getPackageArchiveInfo returns null for a file it cannot parse as a package; a
			// different package name is also rejected.
			if (archive == null || !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			// An archive with no signatures is rejected outright rather than compared.
			if (archive.signatures == null || installed.signatures == null
					|| archive.signatures.length == 0) {
				return false;
			}
			// Compared as sets, so order and duplicates don't matter, but both sides must hold
			// exactly the same certificates; an extra one on either side fails.
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public String getLocalVersion() {
		try {
			PackageInfo pinfo = this.getPackageManager().getPackageInfo(
					this.getPackageName(), 0);
			return pinfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Empty when the lookup fails, so the label then shows only its prefix.
		return "";
	}

	public void asyncGetversion(final AutoUpdate au) {
		AsyncTask<Void, Void, String> mytask = new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPostExecute(String result) {
				Log.v("KWT", "服务端版本号："+ result);

				if(pdialog!=null)
				{
					pdialog.cancel();
					pdialog.dismiss();
				}
				
				// Only a non-empty reply containing "v=" is processed; substring(2) drops the
				// first two characters, so "v=2.5" yields "2.5".
				if (result != null && !result.equalsIgnoreCase("") && result.contains("v="))
				{
					result = result.substring(2);
					PackageInfo pinfo;
					try {
						pinfo = VersionInfo.this.getPackageManager()
								.getPackageInfo(VersionInfo.this.getPackageName(), 0);
						String nowversion = pinfo.versionName;
						// Versions are compared as doubles, so "1.10" becomes 1.1 and is less than
						// 1.9. A name like "1.2.3" throws NumberFormatException, and the catch
						// below then skips the check.
						double curversion = Double.valueOf(nowversion);
						double netversion = Double.valueOf(result);
						// Stores the parsed number, so "2.50" is saved as "2.5".
						LmqTools.setNetVersion(VersionInfo.this, ""+ netversion);
						// Only a strictly higher server number opens the update prompt through
						// AutoUpdate.
						if (curversion < netversion) 
						{
							au.showUpdate(VersionInfo.this, result);
						} 
						else 
						{
							boolean isautologin = LmqTools.getAutoLogin(VersionInfo.this);
							if (isautologin&& MyActivity.checkNetworkInfo(VersionInfo.this))
							{
								String storeusername = LmqTools.getLoginUserName(VersionInfo.this);
								String storepwd = LmqTools.getLoginUserPwd(VersionInfo.this, storeusername);
							}
						}
					} catch (PackageManager.NameNotFoundException | NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}
			@Override
			protected String doInBackground(Void... params) {
				// Runs off the main thread; onPostExecute then handles the result on the main
				// thread.
				return AutoUpdate.getVersion(VersionInfo.this);
			}
		};
		// Shown before the task starts; onPostExecute cancels it if pdialog has been set by then.
		showProDialog("正在检查更新...");
		mytask.execute();
	}
	@Override
	public void showProDialog(final String mes) {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
					// The dialog is built on a new thread that runs its own Looper; Looper.loop
					// blocks, so this thread stays alive to serve the dialog after show.
					Looper.prepare();
					pdialog = new ProgressDialog(VersionInfo.this);
					pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					pdialog.setTitle("");
					pdialog.setMessage(mes);
					pdialog.setIndeterminate(false);
					pdialog.setCancelable(true);
					pdialog.show();
					Looper.loop();
			}
		});
		t.start();
	}
}
