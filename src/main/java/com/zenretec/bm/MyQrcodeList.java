/*
 * Lists QR code entries stored in the local DataBase and lets the user open or delete them.
 * setData reloads the rows on every onResume, so the list is fresh after returning from MyQrcode
 * and after a delete. The manage button switches edit mode, which the adapter receives on each
 * rebuild. Tapping a row opens MyQrcode for that row's path. cancelDingYue leads to a confirmation
 * dialog that deletes the entry by path and then reloads.
 */
package com.zenretec.bm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.zenretec.adapter.MyQrcodeListAdapter;
import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;
import com.zenretec.tool.DataBase;
import com.zenretec.ts.MyQrcode;

import java.util.ArrayList;
import java.util.HashMap;

public class MyQrcodeList extends MyActivity {
	private ArrayList<HashMap<String, Object>> source;
	private MyQrcodeListAdapter sa;
	private ListView lv;
	private ProgressDialog pdialog;
	private Context mcontext;
	private String errormes = "";
	private boolean refresh = true;
	private Button manage;
	private boolean isedit=false;
	
	/**
	 * onResume runs after onCreate, so init has already found lv and manage before setData uses
	 * them.
	 */
	protected void onResume() {
		super.onResume();
		setData();
	}
	public void onDestroy() {
		super.onDestroy();
	}
	
	public void onCreate() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.myqrcodemanage);
		init();
	}

	public void init() {
		mcontext = this;
		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		manage = (Button) findViewById(R.id.manage);
		manage.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Toggling only rebuilds the adapter from the current source; the database is not
				// read again.
				isedit=!isedit;
				setListView();
			}});
		lv = (ListView) findViewById(R.id.lv);
	}

	public void setData() {
		// This empty list is replaced by the query result on the next line; if the query gives
		// null, setListView treats it as empty.
		source = new ArrayList<HashMap<String, Object>>();
		DataBase da = new DataBase(MyQrcodeList.this);
		da.open();
		source = da.queryAlldataQR();
		da.close();
		setListView();
	}

	public void setListView() {
		
		// The manage button shows only when there are rows, and its label tells which mode a tap
		// will switch to.
		if (source != null && source.size() != 0) {
			manage.setVisibility(View.VISIBLE);
			if(isedit){
				manage.setText("完成");
			}else{
				manage.setText("编辑");
			}
			// A new adapter is built on every call, so a change in isedit takes effect on the next
			// rebuild.
			sa = new MyQrcodeListAdapter(this, source,isedit);
			lv.setDivider(new ColorDrawable(Color.rgb(204, 204, 204)));
			lv.setDividerHeight(1);
			lv.setCacheColorHint(0);
			lv.setAdapter(sa);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
						showMes(arg2);
				}
			});
		} else {
			manage.setVisibility(View.GONE);
			sa = null;
			lv.setAdapter(sa);
		}
	}

	public void cancelDingYue(int index) {
		showDeleteWaring(index);
	}

	public void showDeleteWaring(final int index) {
		Dialog waring = new AlertDialog.Builder(this)
				.setPositiveButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						dialog.dismiss();
					}
				})
				.setNegativeButton("删除",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
								dialog.dismiss();
								try {
									DataBase db = new DataBase(
											MyQrcodeList.this);
									db.open();
									// Deletes by the row's stored path, so every database row with
									// that path is matched. A count above zero reloads from the
									// database; otherwise a failure toast is shown and the list is
									// left as it was. An exception is only printed.
									long result = db.deleteQR(source.get(index).get("path").toString());
									db.close();
									if (result > 0) {
										Toast.makeText(MyQrcodeList.this,
												"删除成功！", Toast.LENGTH_SHORT)
												.show();
										setData();
									} else {
										Toast.makeText(MyQrcodeList.this,
												"删除失败！", Toast.LENGTH_SHORT)
												.show();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).create();
		waring.setTitle("您确定要删除该二维码吗？");
		waring.show();
	}

	public void showMes(int index) {
		Intent it = new Intent(this, MyQrcode.class);
		it.putExtra("noid", 0);
		it.putExtra("isownno", 1);
		// The row's path tells MyQrcode which stored code to show, together with the fixed values
		// for noid and isownno.
		it.putExtra("path", source.get(index).get("path").toString());
		startActivity(it);
	}
	/**
	 * Same pattern as in the other screens: a new thread prepares its own Looper, shows a
	 * cancelable spinner with mes, and stays in Looper.loop, with pdialog set on that thread.
	 */
	public void showProDialog(final String mes) {
		Thread t = new Thread(new Runnable() {

			public void run() {
				Looper.prepare();
				pdialog = new ProgressDialog(MyQrcodeList.this);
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
