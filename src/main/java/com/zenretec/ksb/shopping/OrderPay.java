/*
 * Shows an order's name, prices and description, taken from the serializable map the launching
 * intent carries under "data", and lets the user pick a payment method and pay. The Pay button
 * either hands the order to YeepayConfig.startPay or shows a spinner dialog, depending on the
 * selected radio button. When Yeepay returns, onActivityResult rebuilds the signed string from the
 * result extras, checks it against the received hmac and writes a message into the result view.
 * The progress dialog runs on its own thread and is closed through closeProgress, which the back
 * key also calls.
 */
package com.zenretec.ksb.shopping;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;

import java.text.DecimalFormat;
import java.util.HashMap;
import com.zenretec.tool.LmqTools;

public class OrderPay extends MyActivity{

	private TextView content;
	private Button pay, cancle;
	private String productName;// 商品名称
	private String productDesc;// 商品描述
	private String amount;
	private String requestId;
	private TextView result;
	public RadioGroup paygroup;
	public RadioButton alipay, yeepay;
	// 0 = Alipay, 1 = Yeepay
	private int paytype = 0;
	
	private static final int RQF_PAY = 1;
	private static final int RQF_LOGIN = 2;

	@Override
	public void onCreate() {
		// Must come before setContentView, because Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.orderpay);
		result = (TextView) findViewById(R.id.result);
		pay = (Button) findViewById(R.id.pay);
		cancle = (Button) findViewById(R.id.cancle);
		paygroup = (RadioGroup) findViewById(R.id.paygroup);
		alipay = (RadioButton) findViewById(R.id.alipay);
		yeepay = (RadioButton) findViewById(R.id.yeepay);
		@SuppressWarnings("unchecked")
		HashMap<String, Object> data = (HashMap<String, Object>) this.getIntent().getSerializableExtra("data");
		// The map must hold shopprice, name, description, orderprice and shipprice; a missing key
		// throws NullPointerException at its toString call.
		amount = data.get("shopprice").toString();
		DecimalFormat df = new DecimalFormat("0.00");
        // Always shows two decimals: "12.5" becomes "12.50" and "3" becomes "3.00"; a non-numeric
        // price throws NumberFormatException.
        amount = df.format(Double.valueOf(amount));
		productName = data.get("name").toString();
		// The description goes through ExamItemAdapter.cutStr before being rendered as HTML below.
		productDesc = ExamItemAdapter.cutStr(data.get("description").toString());
		// The product name doubles as the request id that is sent to Yeepay.
		requestId = productName;
		
		TextView proname = (TextView) findViewById(R.id.tpro_orderid);
		TextView proorderprice = (TextView) findViewById(R.id.tpro_orderprice);
		TextView prodesc = (TextView) findViewById(R.id.tpro_info);
		TextView proshipprice = (TextView) findViewById(R.id.tpro_shipprice);
		TextView prototalprice = (TextView) findViewById(R.id.tpro_totleprice);
		
		proname.setText(productName);
		proorderprice.setText(data.get("orderprice").toString());
		proshipprice.setText(data.get("shipprice").toString());
		prototalprice.setText(amount);
		prodesc.setText(Html.fromHtml(productDesc));
		
		// Only paytype 1 starts Yeepay; the default of 0 (Alipay) opens the spinner dialog with an
		// empty message.
		pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//易宝支付
				if(paytype == 1){
					YeepayConfig.startPay(requestId, "", amount, productName,
							productDesc, OrderPay.this);
				// 支付
				} else{
					showProDialog("");
				}
			}
		});

		cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		ImageView iv = (ImageView) findViewById(R.id.back);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Any checked id other than the two buttons leaves paytype unchanged.
		paygroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(RadioGroup group, int checkId) {
				if(checkId == alipay.getId()){
					paytype = 0;
				}else if(checkId == yeepay.getId()){
					paytype = 1;
				}
				
			}
			
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("YeepayExampleActivity", "requestCode=" + requestCode + "  resultCode="	+ resultCode + " data == null" + (data == null));
		// Without result data, the resultCode alone picks the message: 123, 151, 161 and 171 have
		// specific failure texts, and every other code clears the view.
		if (data == null) {
			switch (resultCode) {

			case 101:
				result.setText("");
				return;
			case 111:
				result.setText("");
				return;
			case 112:
				result.setText("");
				return;
			case 121:
				result.setText("");
				return;
			case 122:
				result.setText("");
				return;
			case 123:
				result.setText("支付失败:支付金额长度不对");
				return;
			case 124:
				result.setText("");
				return;
			case 131:
				result.setText("");
				return;
			case 132:
				result.setText("");
				return;
			case 141:
				result.setText("");
				return;
			case 151:
				result.setText("支付失败:商户自定义应用编号有误");
				return;
			case 161:
				result.setText("支付失败:时间为空");
				return;
			case 171:
				result.setText("支付失败:Hamc值为空");
				return;
			default:
				result.setText("");
				return;
			}
		} else {

			final Bundle mBundle = data.getExtras();
			if (mBundle == null) {
				// Data with no extras shows just the numeric resultCode.
				result.setText("" + resultCode);
				return;
			} else {

				String mreturnCode = mBundle.getString("returnCode");
				String mcustomerNumber = mBundle.getString("customerNumber");

				String mrequestId = mBundle.getString("requestId");
				if (mrequestId == null) {
					// Empty rather than null, so the success check and message never contain
					// "null".
					mrequestId = "";
				}
				String mamount = mBundle.getString("amount");

				String mappId = mBundle.getString("appId");
				String merrMsg = mBundle.getString("errorMessage");
				String mtime = mBundle.getString("time");
				String mhmac = mBundle.getString("hmac");
				if (merrMsg == null) {
					// A missing error message becomes an empty field, keeping the "$" positions in
					// the signed string intact.
					merrMsg = "";
				}
				Log.e("YeepayExampleActivity", "mPayBackInfo.nCode="+ mreturnCode);
				Log.e("YeepayExampleActivity", "mPayBackInfo.customerNumber="+ mcustomerNumber);
				Log.e("YeepayExampleActivity", "mPayBackInfo.requestId=" + mrequestId);
				Log.e("YeepayExampleActivity", "mPayBackInfo.amount=" + mamount);
				Log.e("YeepayExampleActivity", "mPayBackInfo.appId=" + mappId);
				Log.e("YeepayExampleActivity", "mPayBackInfo.errMsg=" + merrMsg);
				Log.e("YeepayExampleActivity", "mPayBackInfo.time=" + mtime);
				Log.e("YeepayExampleActivity", "mPayBackInfo.hmac=" + mhmac);

				// Without all of these fields the signature cannot be checked, so the view is
				// cleared and nothing else happens.
				if (mhmac == null || mtime == null || mappId == null	|| mamount == null
						|| mcustomerNumber == null) {
					result.setText("");
					return;
				} else {

					// Field order and the "$" separator must stay as they are, since the computed
					// hmac must match the received one; for example returnCode 0, customer C1,
					// request R1, amount 10.00, app A1, no error and time T give
					// "0$C1$R1$10.00$A1$$T".
					StringBuilder sb = new StringBuilder();
					sb.append(mBundle.getString("returnCode")).append("$")
							.append(mBundle.getString("customerNumber")).append("$")
							.append(mBundle.getString("requestId")).append("$")
							.append(mBundle.getString("amount")).append("$")
							.append(mBundle.getString("appId")).append("$")
							.append(merrMsg).append("$")
							.append(mBundle.getString("time"));

					String mC = sb.toString();
					String shmac = YeepayUtils.hmacSign(mC, "");
					Log.e("YeepayExampleActivity", "hmac=" + shmac);
					// Letter case is ignored, so upper- and lower-case forms of the same signature
					// both pass.
					if (mhmac.equalsIgnoreCase(shmac)) {
						String mresult = "";
						if (mamount == null) {
							mamount = "";
						} else {
							mamount += "";
						}
						// Success needs a request id or an amount; the Pay button is then hidden
						// so the order cannot be paid twice.
						if (!TextUtils.isEmpty(mrequestId)
								|| !TextUtils.isEmpty(mamount)) {
							mresult += "支付成功!\n\n订单号：" + mrequestId + ""
									+ mamount;

							pay.setVisibility(View.GONE);
						} else {
							System.out.println("");
							mresult = "";
						}
						result.setText(mresult);
					} else {
						result.setText("支付失败，与验签数据不同");
						return;
					}
				}

			}
		}
	}
	/**
	 * Cancels, dismisses and nulls the shared dialog, so repeated calls do nothing; any exception
	 * is printed rather than thrown.
	 */
	void closeProgress() {
	      try {
	          if (pdialog != null) {
	              pdialog.cancel();
	              pdialog.dismiss();
	              pdialog = null;
	          }
	      } catch (Exception e) {
	          e.printStackTrace();
	      }
	}
	
    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event)
    {
        boolean ret = false;
        
        // Back closes the dialog and the activity and consumes the key; other keys return false
        // without calling the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            closeProgress();
            finish();
            return true;
        }
        return ret;
    }
    /**
     * Written by the dialog thread in showProDialog and read and cleared by closeProgress.
     */
    private ProgressDialog pdialog;  
	@Override
	public void showProDialog(final String mes) {
	    // The dialog is built on a new thread: Looper.prepare gives that thread a message queue,
	    // and Looper.loop blocks it, processing messages until the looper quits. The dialog cannot
	    // be cancelled by the user, and LmqTools.QUIT_LOOPER_ON_DISMISS is attached as its dismiss
	    // listener.
	    Thread t = new Thread(new Runnable() {
	        @Override
	        public void run() {
	            Looper.prepare();
	            pdialog = new ProgressDialog(OrderPay.this);
	            pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	            pdialog.setTitle("");
	            pdialog.setMessage(mes);
	            pdialog.setIndeterminate( false );
	            pdialog.setCancelable( false );
	            pdialog.setOnDismissListener(LmqTools.QUIT_LOOPER_ON_DISMISS);
	            pdialog.show(); 
	            Looper.loop();
	        }
	    });
	    t.start();
	}
	/**
	 * Turns a dialog cancel into a back-key press on the given activity with a null event; on
	 * OrderPay that closes the progress dialog and finishes.
	 */
	public static class AlixOnCancelListener implements DialogInterface.OnCancelListener {
		Activity mcontext;
	    public AlixOnCancelListener(Activity context){
	        mcontext = context;
	    }
	    
		@Override
		public void onCancel(DialogInterface dialog) {
			mcontext.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		}
	    
	}

}
