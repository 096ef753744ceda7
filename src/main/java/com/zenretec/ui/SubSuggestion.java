/*
 * Collects feedback text and posts it to the server's feedback endpoint, sending the logged-in
 * user name, the text and a fixed platform value as URL-encoded query parameters. The back button
 * closes the screen. The submit button rejects blank input with a toast; otherwise it sends the
 * request and shows the reply or the error as a toast.
 */
package com.zenretec.ui;

import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;
import com.zenretec.newwys.bm.entity.ResponsefeedbackDateBean;
import com.zenretec.newwys.util.HttpStringCallback;
import com.zenretec.tool.LmqTools;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.List;

/**
 * 意见提交界面
 */
public class SubSuggestion extends MyActivity {
	private EditText suggestmes;
	@Override
	public void onCreate() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.subsuggestion);
		init();
	}

	public void init() {
		Button back = (Button) findViewById(R.id.back);
		Button submit = (Button) findViewById(R.id.action);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SubSuggestion.this.finish();
			}
		});
		
		submit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Trimming makes input made only of spaces count as empty, so it is rejected.
				String content = suggestmes.getText().toString().trim();
				if (content.length() == 0) {
					Toast.makeText(SubSuggestion.this, "请输入您的意见！", Toast.LENGTH_SHORT).show();
					return;
				}
				// Uri.encode escapes spaces, '&' and '=' in both values so they cannot break the
				// query string.
				OkHttpUtils.post().url(LmqTools.BaseServerAPI + "feedback?username=" + Uri.encode(LmqTools.getLoginUserName(SubSuggestion.this))
						+ "&content=" + Uri.encode(content) + "&platform=Android").build()
						.execute(new HttpStringCallback<ResponsefeedbackDateBean>() {
							@Override
							protected void onSuccess(ResponsefeedbackDateBean bean, List list) {
								// Shows the data field when it equals the server's success text,
								// otherwise the msg field.
								Toast.makeText(SubSuggestion.this, bean.getData().equals("反馈成功") ? bean.getData() : bean.getMsg(), Toast.LENGTH_SHORT).show();
							}

							@Override
							protected void onFiled(String err) {
								Toast.makeText(SubSuggestion.this, err, Toast.LENGTH_SHORT).show();
							}
						});
			}
		});
		
		// Assigned after the listeners are attached; this works because the submit handler reads
		// the field only when tapped.
		suggestmes = (EditText) SubSuggestion.this
				.findViewById(R.id.suggestinput);
		

	}
}
