/*
 * Runs the about screen: it shows the installed version and a fixed five-row menu, and handles an
 * update check, download and install. Row clicks open a web page, show text sheets, open the
 * feedback screen, or start initUpdate. initUpdate fills oldnum and savePath and requests a
 * version document, and its callback fills newnum and versionurl before calling upDate, so upDate
 * depends on that order. upDate downloads the package into savePath, checks it with
 * isSignedAsThisApp, and launches the installer with request code 0, which onActivityResult
 * answers by closing the download dialog and finishing. showProDialog runs a spinner on its own
 * looper thread, and onDestroy dismisses it.
 */
package com.zenretec.about;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenretec.adapter.AboutListAdapter;
import com.zenretec.home.Ad_Web;
import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;
import com.zenretec.ksb.SuggestSubmit;
import com.zenretec.newwys.util.HttpStringCallback;
import com.zenretec.newwys.util.LogUtils;
import com.zenretec.newwys.verupdate.ToolUtils;
import com.zenretec.newwys.verupdate.VersionResponse;
import com.zenretec.tool.LmqTools;
import com.zenretec.tool.huadongdelete.ActionSheet_Notitle;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;

public class About extends MyActivity {
	private ListView listView;
	private AboutListAdapter adapter;
	private ArrayList<String> source;

	private static final String DOWNLOAD_NAME = "kwt";
	/**
	 * oldnum is set by initUpdate, while newnum and versionurl are set only from the version
	 * response; upDate reads newnum and versionurl, so it is valid only after that response.
	 */
	private String versionnum, newnum, oldnum, versionurl;
	/**
	 * Chosen on each update check: the external storage root when a card is present, otherwise the
	 * app's private files directory.
	 */
	private String savePath;
	/**
	 * Created when the user confirms an update; dismissed on download error, on a failed signature
	 * check, or when the installer returns.
	 */
	private ProgressDialog downloadDialog;
	/**
	 * Stays null unless showProDialog has run, which is why onDestroy checks it.
	 */
	private ProgressDialog pdialog;

	@Override
	public void onCreate() {
		// The window feature must be requested before setContentView, or the call fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about);
		// init must run first because setData uses the listView it looks up.
		init();
		setData();

	}

	public void init() {

		// listener
		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		listView = (ListView) findViewById(R.id.list);

		TextView versioninfo = (TextView) findViewById(R.id.versioninfo);
		// This local value only feeds the label; the field of the same name is filled later by
		// initUpdate.
		String oldnum = ToolUtils.getVersion(this);
		versioninfo.setText("考生之家" + oldnum);
	}

	public void setData() {
		source = new ArrayList<String>();
		source.add("功能介绍");
		source.add("关注我们微信");
		source.add("意见反馈");
		source.add("客服电话");
		source.add("检查更新");

		adapter = new AboutListAdapter(About.this, source);
		listView.setDivider(new ColorDrawable(Color.rgb(204, 204, 204)));// 设置分割线的颜色
		listView.setDividerHeight(1);// 设置分割线的高度
		listView.setCacheColorHint(0);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

				// arg2 is the row position, which follows the order the labels were added to
				// source in setData: 0 to 4.
				switch (arg2) {
				case 0:

					Intent intent_ad = new Intent(About.this, Ad_Web.class);
					intent_ad.putExtra("url", LmqTools.BaseUrlMall + "exampleApp/sj.html");
					startActivity(intent_ad);
					break;
				case 1:
					// The action callback is empty, so the sheet only displays its text.
					ActionSheet_Notitle.showSheet(About.this, new ActionSheet_Notitle.OnAction_Do() {

						@Override
						public void onActionDo() {

						}
					}, "微信公众号：exampleaccount");

					break;
				case 2:
					Intent intent = new Intent(About.this, SuggestSubmit.class);
					startActivity(intent);
					break;
				case 3:
					ActionSheet_Notitle.showSheet(About.this, new ActionSheet_Notitle.OnAction_Do() {

						@Override
						public void onActionDo() {

						}
					}, "客服电话:000-00000000");

					break;

				case 4:

					initUpdate();
					break;

				default:
					break;
				}

			}
		});

	}

	private void initUpdate() {
		// The installed version is read again on every check rather than cached.
		oldnum = ToolUtils.getVersion(this);
		LogUtils.d("当前应用的版本号:" + oldnum);
		if (ToolUtils.hasSdcard()) {
			savePath = Environment.getExternalStorageDirectory().getAbsolutePath();
		} else {
			savePath = this.getFilesDir().getAbsolutePath();
		}

		// When offline, only a toast is shown and no request is sent.
		if (!ToolUtils.isInternet(this)) {
			Toast.makeText(this, "检测失败，请检查你的网络！", Toast.LENGTH_SHORT).show();
		} else {

			String url = LmqTools.BaseUrlMall + "ksb/download/kszj/android.json";

			OkHttpUtils.get().url(url).build().execute(new HttpStringCallback<VersionResponse>() {

				@Override
				protected void onFiled(String err) {
					Toast.makeText(About.this, "检测失败，请检查你的网络！", Toast.LENGTH_SHORT).show();
				}

				@Override
				protected void onSuccess(VersionResponse response, List<VersionResponse> responseList) {

					versionurl = response.getUrl();
					versionnum = response.getVer();
					newnum = versionnum;
					LogUtils.d("服务器的版本号：" + newnum);
					// Any difference in the two version strings counts as an update, not only a
					// higher one: installed "2.1" against server "2.0" still shows the prompt.
					// Connectivity is checked again before prompting.
					if (!oldnum.equals(newnum) && ToolUtils.isInternet(About.this)) {
						Toast.makeText(About.this, "检测到新版本，请更新！", Toast.LENGTH_SHORT).show();
						upDate();
					} else {
						Toast.makeText(About.this, "已经是最新版本了！", Toast.LENGTH_SHORT).show();
					}
				}
			});

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 is the one used to launch the installer in onResponse; whatever the
		// installer's result code, the dialog is closed and the screen finishes.
		if (requestCode == 0) {

			if (downloadDialog != null) {
				downloadDialog.dismiss();
				downloadDialog.cancel();
			}

			finish();
		}
	}

	/**
	 * 对话框更新
	 */
	private void upDate() {

		// For example, a server version "3.2" gives the file name "kwt3.2.apk" under savePath.
		final String name = DOWNLOAD_NAME + newnum + ".apk";
		LogUtils.d(versionurl);
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("版本更新").setMessage("更新内容")
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// 初始化ProgressDialog, 下载用
						downloadDialog = new ProgressDialog(About.this);
						downloadDialog.setTitle("正在下载");
						// Not cancelable, so the user cannot close it mid-download; only the
						// download callbacks and onActivityResult close it.
						downloadDialog.setCancelable(false);
						downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
						downloadDialog.show();
						OkHttpUtils.get().url(versionurl).build().execute(new FileCallBack(savePath, name) {
							@Override
							public void onError(Call call, Exception e, int id) {
								downloadDialog.dismiss();
								Toast.makeText(About.this, "下载失败", Toast.LENGTH_SHORT).show();
								LogUtils.d(e.getMessage() + "：eeee");

							}

							@Override
							public void inProgress(float progress, long total, int id) {
								super.inProgress(progress, total, id);
								// progress arrives as a fraction from 0 to 1 and is scaled to the
								// dialog's default maximum of 100, so 0.375 becomes 37.
								downloadDialog.setProgress((int) (100 * progress));
								LogUtils.d("" + (int) (100 * progress));
							}

							@Override
							public void onResponse(File response, int id) {
								LogUtils.d("文件路径:" + response.getAbsolutePath());
								// A file that fails the signature check is deleted and never
								// passed to the installer.
								if (!isSignedAsThisApp(response)) {
									response.delete();
									if (downloadDialog != null) {
										downloadDialog.dismiss();
									}
									Toast.makeText(About.this, "下载失败", Toast.LENGTH_SHORT).show();
									return;
								}
								Intent intent = new Intent();
								// 执行动作
								intent.setAction(Intent.ACTION_VIEW);
								// 执行的数据类型
								intent.addCategory(Intent.CATEGORY_DEFAULT);
								intent.setDataAndType(Uri.fromFile(response),
										"application/vnd.android.package-archive");
								// Request code 0 ties this launch to onActivityResult.
								startActivityForResult(intent, 0);

							}
						});
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.show();
	}

	/**
	 * Returns true only if the archive can be read, has this app's package name, carries at least
	 * one signature, and its signature array equals the installed app's. Arrays.equals needs the
	 * same count and order. A NameNotFoundException also gives false.
	 */
	private boolean isSignedAsThisApp(File apk) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || !getPackageName().equals(archive.packageName) || archive.signatures == null
					|| archive.signatures.length == 0) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Override
	public void showProDialog(final String mes) {
		// The dialog is built on a new thread, so Looper.prepare gives that thread a looper, and
		// Looper.loop then blocks to serve the dialog until that looper quits.
		Thread t = new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				pdialog = new ProgressDialog(About.this);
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

	@Override
	protected void onDestroy() {
		if (pdialog != null) {
			pdialog.dismiss();
		}
		super.onDestroy();
	}
}
