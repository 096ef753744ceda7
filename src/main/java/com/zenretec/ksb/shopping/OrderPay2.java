/*
 * Shows a product's order details from the launching intent and starts a mobile payment for it.
 * onCreate reads the serialized map, formats the price to two decimals and fills the labels; the
 * pay button calls pay2, which builds a quoted key=value order string, signs it, shows a spinner
 * on a helper thread and runs the Alipay PayTask on a worker thread. The result returns as a
 * message to mHandler on the main thread, which closes the spinner and, on success, broadcasts an
 * order-list refresh and opens the order list. onActivityResult separately checks a bundle-based
 * result against a recomputed hmac.
 */
package com.zenretec.ksb.shopping;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.android.msp.Keys;
import com.alipay.android.msp.Rsa;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.pay.demo.Result;
import com.alipay.sdk.pay.demo.SignUtils;
import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;
import com.zenretec.order.OrderListFragment;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.HashMap;
import com.zenretec.tool.LmqTools;

public class OrderPay2 extends MyActivity {
	private TextView  result,content;
	private Button pay;
	/**
	 * Total fee as a two-decimal string, e.g. 12.5 becomes "12.50"; set once in onCreate and used
	 * unchanged for both the total label and the order string.
	 */
	private String amount;
	private String productName;
	private String productDesc;
	/**
	 * Sent as out_trade_no; onCreate sets it to the product name, so two orders for the same
	 * product carry the same value.
	 */
	private String requestId;
	/** pdialog */
	private ProgressDialog pdialog;
	
	private static final int RQF_PAY = 1;
	private static final int RQF_LOGIN = 2;
	/**
	 * Values of Message.what that mHandler switches on; pay2's worker thread posts SDK_PAY_FLAG
	 * with the raw result string as obj.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;
	
	
	@Override
	public void onCreate() {
		 requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.orderpay2);
		result=(TextView)findViewById(R.id.result);
		
		pay=(Button)findViewById(R.id.pay);
		
		
		// Expects a serializable HashMap extra named "data" with shopprice, name, description,
		// orderprice and shipprice; if the map or any of these keys is absent, a
		// NullPointerException is thrown here or in the lines below.
		HashMap<String,Object> data=(HashMap<String, Object>) getIntent().getSerializableExtra("data");
		
		amount=data.get("shopprice").toString();
		DecimalFormat format = new DecimalFormat("0.00");
		// Double.valueOf throws NumberFormatException for non-numeric text; the "0.00" pattern
		// always gives two decimals, e.g. 3 becomes "3.00".
		amount=format.format(Double.valueOf(amount));
		productName=data.get("name").toString();
		// The shortened description serves as both the HTML label text and the order body.
		productDesc=ExamItemAdapter.cutStr(data.get("description").toString());
		 requestId=productName;
		 
		 

		 TextView proname=(TextView) findViewById(R.id.tpro_orderid);
		 TextView proorderprice=(TextView) findViewById(R.id.tpro_orderprice);
		 TextView prodesc=(TextView) findViewById(R.id.tpro_info);
		 TextView proshipprice=(TextView) findViewById(R.id.tpro_shipprice);
		 TextView prototalprice=(TextView) findViewById(R.id.tpro_totleprice);
		 proname.setText(productName);
		 proorderprice.setText(data.get("orderprice").toString());
		 proshipprice.setText(data.get("shipprice").toString());
		 prototalprice.setText(amount);
		 // Rendered as HTML, so tags in the description are interpreted instead of shown
		 // literally.
		 prodesc.setText(Html.fromHtml(productDesc));

		 
		 
		 pay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Returns at once; the payment outcome arrives later through mHandler.
				pay2();
				
			}
		});
		 
		 Button back=(Button) findViewById(R.id.back);
			back.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
					
				}
			});

	}
	/**
	 * Builds and signs the URL-encoded variant from getOrderInfo and only prints it; no payment
	 * call is made, and any exception closes the spinner and shows a toast.
	 */
	public void pay(){
		try{
          Log.i("ExternalPartner", "onItemClick");
          String info = getOrderInfo(requestId, productName, productDesc, amount);
          String sign = Rsa.sign(info,"");    
          sign = URLEncoder.encode(sign);
          // sign and sign_type are appended after signing, so neither is part of the signed text.
          info += "&sign=\"" + sign + "\"&" + getSignType();
          Log.i("ExternalPartner", "start pay");
          System.out.println(""+info);
		}catch(Exception ex){
          ex.printStackTrace();
          if(pdialog!=null){
          pdialog.cancel();
          pdialog.dismiss();
          pdialog=null;
         }
         Toast.makeText(OrderPay2.this, 
                 "Failure calling remote service",
                 Toast.LENGTH_SHORT).show();
     }
	}
	
	private String getSignType() {
        String getSignType = "sign_type=\"RSA\"";
        return getSignType;
    }
	
	  /**
	   * Unlike getOrderInfo2, subject, body, notify_url and show_url are URL-encoded instead of
	   * having quotes and ampersands stripped, and a show_url pair is added; every value sits in
	   * double quotes and pairs are joined by &.
	   */
	  String getOrderInfo(String requestId,String productName, String productDesc, String amount) {    
	        String strOrderInfo = "partner=" + "\"";
	        strOrderInfo += "";
	        strOrderInfo += "\"&";
	        strOrderInfo += "seller_id=" + "\"";
	        strOrderInfo += "";
	        strOrderInfo += "\"&";
	        strOrderInfo += "out_trade_no=" + "\"";
	        strOrderInfo += requestId;
	        strOrderInfo += "\"&";
	        strOrderInfo += "subject=" + "\"";
	        strOrderInfo += URLEncoder.encode(productName);
	        strOrderInfo += "\"&";
	        strOrderInfo += "body=\"" ;
	        strOrderInfo += URLEncoder.encode(productDesc);
	        strOrderInfo += "\"&";
	        strOrderInfo += "total_fee=" + "\"";
	        strOrderInfo += amount;
	        strOrderInfo += "\"&";
	        strOrderInfo += "notify_url=" + "\"";    
	        strOrderInfo += URLEncoder.encode(Keys.NoticeUrl);    
	        strOrderInfo += "\"&";
	        strOrderInfo += "service=\"mobile.securitypay.pay";
	        strOrderInfo += "\"&";
	        strOrderInfo += "payment_type=\"1";
	        strOrderInfo += "\"&";
	        strOrderInfo += "_input_charset=\"utf-8";
	        strOrderInfo += "\"&";
	        strOrderInfo += "it_b_pay=\"30m";  
	        strOrderInfo += "\"&";
	        strOrderInfo += "show_url=\"";  
	        strOrderInfo += URLEncoder.encode("http://m.alipay.com");    
	        strOrderInfo += "\"";
	        return new String(strOrderInfo);
	    }
	
	
	 /**
	  * Must run on the main thread: it starts the spinner thread and a worker thread, and the
	  * result reaches the UI only through mHandler.
	  */
	 public void pay2(){

	        String orderInfo = getOrderInfo2(requestId, productName, productDesc, amount);

	        // 对订单做RSA 签名
	        String sign = SignUtils.sign(orderInfo, "");
	        try {
	            // 仅需对sign 做URL编码
	            sign = URLEncoder.encode(sign, "UTF-8");
	        } catch (UnsupportedEncodingException e) {
	            e.printStackTrace();
	        }

	        // 完整的符合支付宝参数规范的订单信息
	        final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + getSignType();

	        System.out.println(payInfo);
	        
	        // Shown before the worker starts; mHandler removes it through closeProgress when any
	        // message arrives.
	        showProDialog("");
	        Runnable payRunnable = new Runnable() {
	            @Override
	            public void run() {
	                // 构造AlipayPayTask 对象
	                PayTask alipay = new PayTask(OrderPay2.this);
	                // 调用支付接口
	                String result = alipay.pay(payInfo);

	                Message msg = new Message();
	                msg.what = SDK_PAY_FLAG;
	                msg.obj = result;
	                // Hands the result to the main thread, where views may be touched; the worker
	                // thread itself does not update the UI.
	                mHandler.sendMessage(msg);
	            }
	        };
	        // 必须异步调用
	        Thread payThread = new Thread(payRunnable);
	        payThread.start();
	    }

    /**
     * Builds the unsigned order string with each value in double quotes and pairs joined by &; any
     * " or & is removed from name and description so they cannot break the quoting, e.g. Tea "A"&B
     * becomes Tea AB.
     */
    public String getOrderInfo2(String requestId,String productName, String productDesc, String amount) {
        return "partner=" + "\"" + "YOUR_PARTNER_ID" + "\"&"
                + "seller_id=" + "\"" + "YOUR_PARTNER_ID" + "\"&"
                + "out_trade_no=" + "\""+requestId + "\"&"
                + "subject=" + "\"" +productName.replaceAll("[\"&]", "") + "\"&"
                + "body=" + "\"" +productDesc.replaceAll("[\"&]", "") + "\"&"
                + "total_fee=" + "\"" +amount + "\"&"
                + "notify_url=" + "\"" +Keys.NoticeUrl + "\"&"
                + "service=\"mobile.securitypay.pay\"&"
                + "payment_type=\"1\"&"
                + "_input_charset=\"utf-8\"&"
                + "it_b_pay=\"30m\"";
    	 
                }
	/**
	 * Created by a field initializer on the main thread, so handleMessage runs there; it closes
	 * the spinner first for every message type.
	 */
	private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	closeProgress();
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // Parses the raw SDK string; only resultStatus and memo are read below.
                    Result resultObj = new Result((String) msg.obj);
                    String resultStatus = resultObj.resultStatus;

                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(OrderPay2.this, "",
                                Toast.LENGTH_SHORT).show();
                        //Notify order list
                        Intent it=new Intent("com.zenretec.orderlistreceiver");
           				// The broadcast asks any registered order-list receiver to refresh with
           				// frametype 2; then the order list opens, and CLEAR_TOP removes activities
           				// above an existing instance in the task.
           				it.putExtra("frametype",2);
           				sendBroadcast(it);
           				
           				it=new Intent(OrderPay2.this, OrderListFragment.class);
           				it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
           				OrderPay2.this.startActivity(it);
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(OrderPay2.this, "支付结果确认中",
                                    Toast.LENGTH_SHORT).show();

                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            Toast.makeText(OrderPay2.this, resultObj.memo,
                                    Toast.LENGTH_SHORT).show();

                        }
                    }
                    break;
                }
                // Shows whatever msg.obj holds after the check-result prefix.
                case SDK_CHECK_FLAG: {
                    Toast.makeText(OrderPay2.this, "检查结果为：" + msg.obj,
                            Toast.LENGTH_SHORT).show();
                    break;
                }
				default:
					break;

            }
        }
    };

	
	/**
	 * Handles a result returned through startActivityForResult: with no data intent, resultCode
	 * alone picks a message; with extras, the fields are joined and checked against a recomputed
	 * hmac before success is shown.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		Log.e("YeepayExampleActivity", "requestCode=" + requestCode + "  resultCode="
				+ resultCode+" data == null"+(data == null));

		// Without data only resultCode is known; codes 123, 151, 161 and 171 get specific failure
		// texts and every other code clears the label.
		if(data == null){
			switch (resultCode) {
			case 101:
				result.setText("");
				break;
			case 111:
				result.setText("");
				break;
			case 112:
				result.setText("");
				break;
			case 121:
				result.setText("");
				break;
			case 122:
				result.setText("");
				break;
			case 123:
				result.setText("支付失败:支付金额长度不对");
				break;
			case 124:
				result.setText("");
				break;
			case 131:
				result.setText("");
				break;
			case 132:
				result.setText("");
				break;
			case 141:
				result.setText("");
				break;
			case 151:
				result.setText("支付失败:商户自定义应用编号有误");
				break;
			case 161:
				result.setText("支付失败:时间为空");
				break;
			case 171:
				result.setText("支付失败:Hamc值为空");
				break;
			default:
				result.setText("");
				break;
			}
		}else{
			Bundle mBundle = data.getExtras();

			if(mBundle == null){
				result.setText(""+resultCode);
			}else{
				String returnCode = mBundle.getString("returnCode");
				String customerNumber = mBundle.getString("customerNumber");
				String requestId = mBundle.getString("requestId");
				String amount = mBundle.getString("amount");
				String appId = mBundle.getString("appId");
				String errMsg = mBundle.getString("errorMessage");
				String time = mBundle.getString("time");
				String hmac = mBundle.getString("hmac");

				if (null == requestId)
					requestId = "";

				if(errMsg == null){
					errMsg ="";
				}

				Log.e("YeepayExampleActivity", "mPayBackInfo.nCode=" + returnCode);
				Log.e("YeepayExampleActivity", "mPayBackInfo.customerNumber=" + customerNumber);
				Log.e("YeepayExampleActivity", "mPayBackInfo.requestId=" + requestId);
				Log.e("YeepayExampleActivity", "mPayBackInfo.amount=" + amount);
				Log.e("YeepayExampleActivity", "mPayBackInfo.appId=" + appId);
				Log.e("YeepayExampleActivity", "mPayBackInfo.errMsg=" + errMsg);
				Log.e("YeepayExampleActivity", "mPayBackInfo.time=" + time);
				Log.e("YeepayExampleActivity", "mPayBackInfo.hmac=" + hmac);

				// 验签，客户需要在服务端通过同样的加密方式进行加密后再与hamc比较
				// 防止该返回信息在传输过程中被篡改

				if (null == hmac || null == time || null == appId || amount == null || customerNumber == null)
					result.setText("");
				else {
					// The signed text joins seven fields with $ in this fixed order: returnCode,
					// customerNumber, requestId, amount, appId, errMsg, time; changing the order
					// or separator makes every comparison fail.
					String hmacOld = mBundle.getString("returnCode") + "$"
							+ mBundle.getString("customerNumber") + "$"
							+ mBundle.getString("requestId") + "$"
							+ mBundle.getString("amount") + "$"
							+ mBundle.getString("appId") + "$"
							+ errMsg + "$"
							+ mBundle.getString("time");
					String hmac_safe = "";
					hmac_safe = YeepayUtils.hmacSign(hmacOld,"");
					Log.e("YeepayExampleActivity", "hmac=" + hmac_safe);
					
					// equalsIgnoreCase lets digests that differ only in letter case match.
					if (hmac.equalsIgnoreCase(hmac_safe)) {
						// 交易成功，amount为支付成功金额
						if (amount == null)
							amount = "";
						else
							amount += "";

						// Success is reported only if requestId or amount is non-empty, and a
						// shown success hides the pay button so the order cannot be paid again
						// from this screen.
						if (TextUtils.isEmpty(requestId) && TextUtils.isEmpty(amount)) {
							System.out.println("");
							result.setText("");
						} else {
							result.setText("支付成功!\n\n订单号："+requestId+""+amount);
							pay.setVisibility(View.GONE);
							
							
						}
					} else {
						// 交易失败
						result.setText("支付失败，与验签数据不同");
					}
				}
			}
			}
		}

	
	/**
	 * Does nothing when pdialog is null; otherwise cancels, dismisses and clears it so a repeat
	 * call is a no-op, and any exception is only logged.
	 */
	void closeProgress(){
    	try{
    	if(pdialog!=null){
             pdialog.cancel();
             pdialog.dismiss();
             pdialog=null;
    	}
    	}catch(Exception e){
    		e.printStackTrace();
    	}
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b=false;
		// 4 is KeyEvent.KEYCODE_BACK; other keys return false and are left unhandled here.
		if(keyCode==4){
			closeProgress();
			finish();
			b=true;
		}
		return b;
		
	}
	
	/**
	 * Builds and shows the dialog on a new thread with its own Looper; Looper.loop blocks that
	 * thread until its looper quits, and pdialog is shared with closeProgress on the main thread.
	 */
	@Override
	public void showProDialog(final String mes) {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				pdialog = new ProgressDialog(OrderPay2.this);
				pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pdialog.setTitle("");
				pdialog.setMessage(mes);
				pdialog.setIndeterminate(false);
				// Cannot be cancelled by the user; closeProgress is what removes it.
				pdialog.setCancelable(false);
				pdialog.setOnDismissListener(LmqTools.QUIT_LOOPER_ON_DISMISS);
				pdialog.show();
				Looper.loop();
			}
		});
		t.start();
	}
	
	
	/**
	 * Forwards a dialog cancel to the given activity as a back-key press with a null event, which
	 * in OrderPay2 closes the spinner and finishes.
	 */
	public  static class AlixOnCancelListener implements  DialogInterface.OnCancelListener {
		Activity mcontext;
        public AlixOnCancelListener(Activity context) {
        	mcontext = context;
        }                

        @Override
        public void onCancel(DialogInterface dialog) {              
            mcontext.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        }
	}
}
