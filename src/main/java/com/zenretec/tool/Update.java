/*
 * Checks for a newer app version: when online, it fetches the version file asynchronously and, in
 * the callback, compares its version string with the installed one before prompting.
 */
package com.zenretec.tool;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.zenretec.newwys.util.HttpStringCallback;
import com.zenretec.newwys.verupdate.ToolUtils;
import com.zenretec.newwys.verupdate.VersionResponse;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.List;

/**
 * Update check: reads the update file android.json and, when its version differs from the
 * installed one, offers the new version; "更新" opens its download address.
 */
public class Update {
	public static final String VERSION_URL = LmqTools.BaseUrlMall + "ksb/download/kszj/android.json";

	public void updateSoftware(final Activity activity) {
		// With no connection there is no request and no prompt.
		if (!ToolUtils.isInternet(activity)) {
			return;
		}
		final String oldnum = ToolUtils.getVersion(activity);
		OkHttpUtils.get().url(VERSION_URL).build().execute(new HttpStringCallback<VersionResponse>() {
			@Override
			protected void onSuccess(final VersionResponse o, List<VersionResponse> list) {
				// Versions are compared as exact strings, not ordered; the finishing check keeps
				// the dialog off an activity that is closing.
				if (o == null || o.getVer() == null || oldnum.equals(o.getVer()) || activity.isFinishing()) {
					return;
				}
				new AlertDialog.Builder(activity).setTitle("版本更新").setMessage("发现新版本" + o.getVer() + "，是否更新？")
						.setPositiveButton("更新", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(o.getUrl())));
							}
						}).setNegativeButton("取消", null).show();
			}

			// Failures are ignored, so a failed request shows nothing.
			@Override
			protected void onFiled(String err) {
			}
		});
	}
}
