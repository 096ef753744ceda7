/*
 * Shows a customer-service screen whose rows start contact with support. Three rows each open a
 * chat link for a different fixed account number, and one row places a phone call after a
 * confirmation dialog. Each chat row first asks isQQAvailable, which scans the installed package
 * list, and shows a toast instead of launching when that package is absent. Back finishes the
 * activity. All listeners are attached once in init, which onCreate calls after the layout is set
 * so the lookups find their views.
 */
package com.zenretec.ksb.shopping;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;

import java.util.List;

public class KeFu extends MyActivity {
	private ProgressDialog pdialog;
	private Context context;
	private LinearLayout qqkefu_linear,qqkefu_linear1,qqkefu_linear2;
	private LinearLayout phonekefu_linear;
	private String errormes = "";

	@Override
	protected void onResume() {

		super.onResume();
	}

	@Override
	public void onCreate() {
		// Window features must be requested before setContentView, so these two calls cannot be
		// swapped.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.kefu);
		// Kept so the anonymous listeners below can use the activity as the Context for toasts and
		// startActivity.
		this.context = this;
		init();
	}

	public void init() {
		Button back = (Button) this.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				KeFu.this.finish();
			}
		});

		qqkefu_linear = (LinearLayout) this.findViewById(R.id.linear_qqkefu);
		qqkefu_linear1 = (LinearLayout) this.findViewById(R.id.linear_qqkefu1);
		qqkefu_linear2 = (LinearLayout) this.findViewById(R.id.linear_qqkefu2);
		phonekefu_linear = (LinearLayout) this.findViewById(R.id.linear_phonekefu);
		// The three chat rows run identical steps and differ only in the account number appended
		// to the link, so any change to the launch logic has to be made in all three.
		qqkefu_linear.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						if (isQQAvailable(KeFu.this)) {
                     	   String url1 = "mqqwpa://im/chat?chat_type=wpa&uin="+"10000001";  
                     	   Intent i1 = new Intent(Intent.ACTION_VIEW, Uri.parse(url1));  
                     	   // CLEAR_TOP only has an effect if the target activity is already in the
                     	   // current task; the setAction call after it repeats the action given to
                     	   // the constructor.
                     	   i1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
                     	   i1.setAction(Intent.ACTION_VIEW);  
                     	   context.startActivity(i1);
                        }else{
                            Toast.makeText(context, "您的手机暂未安装QQ客户端", Toast.LENGTH_SHORT).show();
                     	}
					}
				});
		qqkefu_linear1.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						if (isQQAvailable(KeFu.this)) {
	                     	   String url1 = "mqqwpa://im/chat?chat_type=wpa&uin="+"10000002";  
	                     	   Intent i1 = new Intent(Intent.ACTION_VIEW, Uri.parse(url1));  
	                     	   i1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
	                     	   i1.setAction(Intent.ACTION_VIEW);  
	                     	   context.startActivity(i1);
	                        }else{
	                            Toast.makeText(context, "您的手机暂未安装QQ客户端", Toast.LENGTH_SHORT).show();
	                     	}
						}
					});
		qqkefu_linear2.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						if (isQQAvailable(KeFu.this)) {
	                     	   String url1 = "mqqwpa://im/chat?chat_type=wpa&uin="+"10000003";  
	                     	   Intent i1 = new Intent(Intent.ACTION_VIEW, Uri.parse(url1));  
	                     	   i1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
	                     	   i1.setAction(Intent.ACTION_VIEW);  
	                     	   context.startActivity(i1);
	                        }else{
	                            Toast.makeText(context, "您的手机暂未安装QQ客户端", Toast.LENGTH_SHORT).show();
	                     	}
						}
					});	
		phonekefu_linear.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// ACTION_CALL dials at once without the system dialer asking the user, and it
				// needs the CALL_PHONE permission, so this dialog is the only confirmation step;
				// cancel closes it without dialing.
				AlertDialog ad = new AlertDialog.Builder(context).setTitle(
						"即将呼叫客服电话").setPositiveButton("呼叫",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:000-55501234"));
								startActivity(intent);																											
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						dialog.dismiss();
					}
				}).create();
				ad.show();
			}
		});
	}
	 /**
	  * Returns true only when a package with exactly that name appears in the installed list; the
	  * loop stops at the first match, and an empty list yields false.
	  */
	 private boolean isQQAvailable(Context context) {  
    	  boolean result = false;  
          
    	  PackageManager mPackageManager = context.getPackageManager();  
    	  List<PackageInfo> mPackageInfos = mPackageManager.getInstalledPackages(0);  
    	  for (PackageInfo pInfo : mPackageInfos) {  
    	      if (pInfo.packageName.equals("com.tencent.mobileqq")) {  
    	          result = true;  
    	          break;  
    	      }  
    	  }  
    	  
    	  return result;  
    	}  
}
