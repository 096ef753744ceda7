/*
 * Receives results from the WeChat SDK: onCreate and onNewIntent hand each incoming intent to the
 * IWXAPI, which calls back onReq or onResp on this activity. onResp maps the error code to a
 * string resource. For an auth response whose state is "wechat_login", it broadcasts to this app's
 * "com.zenretec.loginreceiver" action either the auth code (logintype 1) or the error resource id
 * (logintype 2); any other response only shows a toast. The activity finishes itself after each
 * response.
 */
package com.zenretec.ksb.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.zenretec.ksb.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements
		IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The API object is created before handleIntent so the intent's result can be dispatched
		// to this activity's callbacks; onNewIntent reuses the same object.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		api.handleIntent(getIntent(), this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		api.handleIntent(intent, this);
	}

	private void handleIntent(Intent intent) {

		try {

			Bundle bun = intent.getExtras();
			SendAuth.Resp res = new SendAuth.Resp(bun);

			int result = res.errCode;

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		try {

			int result = 0;

			// Chooses the string resource shown or broadcast below; any code other than the three
			// listed gets the unknown text.
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				result = R.string.errcode_success;
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				result = R.string.errcode_cancel;
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				result = R.string.errcode_deny;
				break;
			default:
				result = R.string.errcode_unknown;
				break;
			}

			System.out.println("wxlogin:result=" + resp.errCode);
			// A response that is not an auth response makes this cast throw; the catch only logs
			// it, so no toast appears and the activity still finishes.
			SendAuth.Resp wxRes = (SendAuth.Resp) resp;

			if (wxRes != null && wxRes.state.equalsIgnoreCase("wechat_login")) {
				if (resp.errCode == 0) {
					Intent it = new Intent("com.zenretec.loginreceiver");
						it.putExtra("logintype", 1);
						it.putExtra("code", wxRes.code);
					it.setPackage(getPackageName());
					sendBroadcast(it);
				} else {
					Toast.makeText(WXEntryActivity.this, result, Toast.LENGTH_LONG)
							.show();
					Intent it = new Intent("com.zenretec.loginreceiver");
						it.putExtra("logintype", 2);
					
						// The error extra carries the resource id chosen above, not the message
						// text.
						it.putExtra("errormes", result);
					it.setPackage(getPackageName());
					sendBroadcast(it);

				}
			} else {
				Toast.makeText(WXEntryActivity.this, result, Toast.LENGTH_LONG)
						.show();

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		finish();
	}

	

}
