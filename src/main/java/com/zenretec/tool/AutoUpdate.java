/*
 * Reads a version text file from the server and, when it names a newer version than the installed
 * one, downloads the APK into the app cache and hands it to the system installer. asyncGetversion
 * runs getVersion off the main thread and compares the two versions as doubles. It then either
 * asks the user first (showUpdate) or downloads straight away, depending on a flag that getVersion
 * stores from the file's second line. asyncDownLoad reuses a cached APK whose version and
 * signatures match, otherwise it streams a fresh copy. The fields prodialog, filesize and isStop
 * are shared between the task's background thread, its main-thread callbacks and the handler.
 */
package com.zenretec.tool;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;
import com.zenretec.ui.DialogItem;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

public class AutoUpdate {
	/**
	 * Server folder that holds both the version file and the APK.
	 */
	public static String apkurl = LmqTools.BaseUrlMall + "ksb/download/kszj/";
	private ProgressDialog prodialog;
	/**
	 * Content-Length of the current download. It is written on the background thread and read on
	 * the main thread to draw progress.
	 */
	private int filesize = 0;
	/**
	 * Set to true when a download throws. While it is true, the read loop stops after the current
	 * block and onPostExecute skips the installer.
	 */
	private boolean isStop = false;

	/**
	 * Returns the first line of the file, e.g. "v=2.3", or "" when offline or on any error. This
	 * is a blocking network call, so it must run off the main thread, as asyncGetversion does.
	 * Boolean.valueOf yields true only for "true" in any case, so any other text after the first
	 * seven characters of line two stores false.
	 */
	public static String getVersion(Context context) {
		String s = "";
		boolean isNetOK = MyActivity.checkNetworkInfo(context);
		if (!isNetOK) {
			s = "";
		} else {
			InputStream input = null;
			try {
				URL url = new URL(apkurl + "kszjversioninfo.txt");
				URLConnection uconn = url.openConnection();
				input = uconn.getInputStream();
				// The version file is decoded as GB2312.
				BufferedReader br = new BufferedReader(new InputStreamReader(
						input, "gb2312"));
				String s2 = br.readLine();
				String l2 = br.readLine();
				if (l2 != null && l2.length() > 0) {
					// If the second line has fewer than seven characters, substring throws, and
					// the catch then returns "" even though the first line was read.
					String update = l2.substring(7);
					LmqTools.setUpdateNotice(context, Boolean.valueOf(update));
				}
				s = s2;
			} catch (Exception e) {
				e.printStackTrace();
				s = "";
			} finally {
				closeQuietly(input);
			}
		}
		return s;
	}

	public void asyncGetversion(final Context context) {
		AsyncTask<Void, Void, String> mytask = new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPostExecute(String result) {
				Log.v("KSZJ", "服务端版本号：" + result);
				if (result != null && !result.equalsIgnoreCase("")
						&& result.contains("v=")) {
					// Drops the first two characters, taken to be "v=". For example, "v=2.3" gives
					// 2.3, and with a local versionName of "2.2" the update path runs. Since both
					// are compared as doubles, "2.10" parses as 2.1, which counts as lower than
					// "2.9".
					String version = result.substring(2);
					try {
						PackageInfo pinfo = context.getPackageManager()
								.getPackageInfo(context.getPackageName(), 0);
						String nowversion = pinfo.versionName; // 本地版本
						double netversion = Double.valueOf(version);
						double localversion = Double.valueOf(nowversion);

						if (netversion > localversion) {
							// 提示更新！！
							if (LmqTools.getUpdateNotice(context) == true) {
								showUpdate(context, version);
							} else {
								asyncDownLoad(context, version);
							}
						}
					} catch (PackageManager.NameNotFoundException | NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			protected String doInBackground(Void... params) {
				return getVersion(context);
			}
		};
		mytask.execute();
	}

	public void asyncDownLoad(final Context context, final String version) {
		File cacheDir = context.getCacheDir();
		// The same cache path is reused across runs, which is why an existing file is checked
		// before downloading.
		final String cachePath = cacheDir + "/temp.apk";

		AsyncTask<Void, Integer, Boolean> mytask = new AsyncTask<Void, Integer, Boolean>() {

			@Override
			protected void onPreExecute() {
				// onPreExecute runs on the main thread. The dialog is created here and then
				// configured and shown by handler message 0.
				prodialog = new ProgressDialog(context);
				Message msg = new Message();
				msg.what = 0;
				handler.sendMessage(msg);
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				// -12 is a marker published once the size is known, telling the dialog to take
				// filesize as its maximum; every other value is the byte count downloaded so far.
				if (values[0] == -12) {
					prodialog.setMax(filesize);
					prodialog.setProgress(0);
				} else {
					prodialog.setProgress(values[0]);
					prodialog.setMessage("更新下载中..."
							+ formSize(values[0])
							+ "/"
							+ formSize(filesize));
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				prodialog.cancel();
				prodialog.dismiss();
				if (result) {
					if (!isStop) {
						chmod("644", cachePath);
						Intent it = new Intent(Intent.ACTION_VIEW);
						it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						it.setDataAndType(Uri.parse("file://" + cachePath),
								"application/vnd.android.package-archive");
						context.startActivity(it);
					}
				} else {
					Toast.makeText(context, "下载失败！！", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				// 检测文件是否存在版本号一致
				File file = new File(cachePath);
				// A cached file is kept only if it is non-empty, parses as an archive whose
				// versionName equals the server version ignoring case, and is signed like the
				// installed app. Any other case, including a null PackageInfo throwing, deletes it
				// and downloads again.
				if (file.exists()) {
					if (file.length() > 0) {
						try {
							PackageInfo pinfo = context
									.getPackageManager()
									.getPackageArchiveInfo(
											cachePath,
											PackageManager.GET_META_DATA);
							String nowversion = pinfo.versionName; // 本地版本
							if (version.equalsIgnoreCase(nowversion)
									&& isSignedLikeInstalled(context, cachePath)) {
								return true;
							} else {
								file.delete();
							}
						} catch (Exception e) {
							e.printStackTrace();
							file.delete();
						}
					} else {
						file.delete();
					}
				}

				// 开始下载
				InputStream is = null;
				FileOutputStream fos = null;
				try {
					// The APK URL is fixed and does not depend on the version.
					String makeurl = LmqTools.BaseUrlMall + "ksb/download/kszj/KSZJ.apk";
					Log.v("KSZJ", "开始下载..." + makeurl);
					URL myURL = new URL(makeurl);
					URLConnection conn = myURL.openConnection();
					conn.connect();
					is = conn.getInputStream();
					filesize = conn.getContentLength();
					Log.v("KSZJ", "下载文件大小..." + filesize);
					// getContentLength returns -1 when the size is unknown. That, or a zero size,
					// fails the download, since the progress maximum needs the total.
					if (filesize <= 0) {
						return false;
					}
					if (is == null) {
						return false;
					}

					publishProgress(-12);

					fos = new FileOutputStream(file);
					byte buf[] = new byte[1024];
					int downloadsize = 0;
					// Reads in 1 KB blocks and publishes the running total after each one, until
					// the end of the stream or until isStop is set.
					do {
						int numread = is.read(buf);
						if (numread == -1) {
							break;
						}
						fos.write(buf, 0, numread);
						downloadsize += numread;
						publishProgress(downloadsize);
					} while (!isStop);
					is.close();
					fos.close();
					// The finished file is kept only when its signatures match the installed
					// app's; otherwise it is deleted and the task reports failure.
					if (!isStop && !isSignedLikeInstalled(context, cachePath)) {
						file.delete();
						return false;
					}
				} catch (final Exception ex) {
					ex.printStackTrace();
					prodialog.cancel();
					prodialog.dismiss();
					isStop = true;
					return false;
				} finally {
					// Runs on every exit, including the early returns, so both streams are
					// released even when the size check fails.
					closeQuietly(fos);
					closeQuietly(is);
				}
				return true;
			}
		};
		mytask.execute();
	}

	/**
	 * Returns true only when the archive's package name equals this app's and its set of
	 * signatures equals the installed one as a set, so order does not matter. Missing data or any
	 * exception gives false.
	 */
	private static boolean isSignedLikeInstalled(Context context,
			String archivePath) {
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo archive = pm.getPackageArchiveInfo(archivePath,
					PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| !context.getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(
					context.getPackageName(), PackageManager.GET_SIGNATURES);
			if (installed.signatures == null) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays
							.asList(installed.signatures)));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds a chmod command line and runs it as a separate process; a failure to start it is only
	 * logged.
	 */
	public static void chmod(String permission, String path) {
		try {
			String command = "chmod " + permission + " " + path;
			Runtime runtime = Runtime.getRuntime();
			runtime.exec(command);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows three items: a title, an upgrade item that starts asyncDownLoad on this same instance,
	 * and a cancel item that overrides nothing.
	 */
	public void showUpdate(final Context context, final String version) {
		ArrayList<DialogItem> items = new ArrayList<DialogItem>();
		items.add(new DialogItem("考生之家有新版本请升级！",
				R.layout.custom_dialog_title));
		items.add(new DialogItem("升级", R.layout.custom_dialog_normal2) {

			@Override
			public void onClick() {
				AutoUpdate.this.asyncDownLoad(context, version);
			}
		});
		items.add(new DialogItem("取消", R.layout.custom_dialog_normal2));
		LmqTools.createCustomDialog(context, items, R.style.CustomDialogNew);
	}

	/**
	 * Below 1024 bytes the result is "<n>b"; 500 gives "500b". Below 1024 KB it is whole kilobytes
	 * with one decimal place; 5000 gives 4, so "4.0K". Otherwise it is megabytes; 3500000 gives
	 * 3417 KB, then 3.34, so "3.3M".
	 */
	public static String formSize(int size) {
		String temp = "";
		int kbint = size / 1024;
		double MBint = 0;
		double KBint = 0;
		DecimalFormat df = new DecimalFormat("0.0");
		if (kbint >= 1) {
			MBint = kbint / (double) 1024;
			df = new DecimalFormat("0.0");
			if (MBint >= 1) {
				temp = df.format(MBint) + "M";
			} else {
				KBint = size / 1024;
				temp = df.format(kbint) + "K";
			}
		} else {
			temp = size + "b";
		}
		return temp;
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs AutoUpdate, so
	 * that thread must have one.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				prodialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				prodialog.setTitle("");
				prodialog.setMessage("更新下载中...");
				prodialog.setIndeterminate(false);
				// The dialog cannot be cancelled by the user, so it stays until onPostExecute or
				// the failure path closes it.
				prodialog.setCancelable(false);
				prodialog.show();
				break;
			case 1:
				prodialog.setMax(filesize);
				prodialog.setProgress(0);
				break;
			}
		}

	};
}
