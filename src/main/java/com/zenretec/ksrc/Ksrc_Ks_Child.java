/*
 * Shows the schedule of one exam, passed as a single map in the intent extra "data", as four fixed
 * rows: registration, payment, admission ticket printing and exam day. tranData turns the map's
 * start and stop fields into row maps in list, and setGridView binds those rows to
 * Ksrc_Ks_ChildListAdapter together with the exam's bmid. When bmid is nonzero, tapping one of the
 * first three rows routes to goBM, gojf or goZKZ. Each of these checks the login session, and the
 * first two also check the stored card id, before opening a web page or a search screen. The back
 * button notifies a home frame receiver by broadcast before closing.
 */
package com.zenretec.ksrc;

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

import com.zenretec.adapter.Ksrc_Ks_ChildListAdapter;
import com.zenretec.bm.newbm.NewBM_Web;
import com.zenretec.ksb.Login;
import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;
import com.zenretec.ksb.Regist_Buchong_Idcard;
import com.zenretec.member.Member_Search_FromeHome;
import com.zenretec.newwys.verupdate.ToolUtils;
import com.zenretec.tool.LmqTools;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 考试Tab里面的子textView的点击打开的详情界面
 * 
 * 
 * 
 */
public class Ksrc_Ks_Child extends MyActivity {
	// -------------------------------------------------------

	private Context mcontext;
	private HashMap<String, Object> source;// 适配器源
	private ArrayList<HashMap<String, Object>> list;// 适配器源
	private Ksrc_Ks_ChildListAdapter sa;// 适配器

	// 控件定义
	private ListView gv;
	private String errormes = "";
	private ProgressDialog pdialog;// 进度条对话框
	private int errorcode = 0;

	// -------------------------------------------------------
	/**
	 * 界面加载
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void onCreate() {
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉title
		setContentView(R.layout.ksrc_ks_child);
		mcontext = this;

		// The map must carry bmid, name, area and the start/stop pairs for bm, pay, zkz and bs,
		// because tranData and the click handler call toString on each of them.
		source = (HashMap<String, Object>) getIntent().getSerializableExtra("data");
		init();
		setGridView();
	}

	/**
	 * 控件初始化
	 */
	public void init() {
		Button backbt = (Button) findViewById(R.id.back);
		backbt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent("com.zenretec.myhomeframereceiver");
				// Broadcasts action com.zenretec.myhomeframereceiver with frametype 19 so a
				// registered receiver can react before this screen finishes.
				it.putExtra("frametype", 19);
				sendBroadcast(it);
				finish();
			}
		});
		gv = (ListView) findViewById(R.id.list);
	}

	/**
	 * 设置适配器
	 */
	public void setGridView() {

		if (source == null || source.size() == 0) {
			gv.setAdapter(null);
		} else {
			try {
				// tranData must run before the adapter is built because it creates list; a missing
				// key throws there, is caught below, and leaves the list without an adapter.
				tranData();
				// bmid is parsed from its string form; a non-numeric value throws
				// NumberFormatException, which is also caught below.
				int bmid = Integer.valueOf(source.get("bmid").toString());
				sa = new Ksrc_Ks_ChildListAdapter(this, list, bmid);
				gv.setDivider(new ColorDrawable(Color.rgb(245, 245, 245)));
				gv.setDividerHeight(10);
				gv.setCacheColorHint(0);
				gv.setAdapter(sa);
				gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View view, int arg2, long id) {
						// Rows react only when bmid is nonzero; with bmid 0 every tap is ignored.
						int bmid = Integer.valueOf(source.get("bmid").toString());
						if (bmid != 0) {
							// The row id is used as the index into list, and the row's "text"
							// picks the action. The fourth row, "考试日", matches no branch and does
							// nothing.
							if (list.get((int) id).get("text").toString().equalsIgnoreCase("报名")) {
								goBM();
							} else if (list.get((int) id).get("text").toString().equalsIgnoreCase("缴费")) {
								gojf();
							} else if (list.get((int) id).get("text").toString().equalsIgnoreCase("准考证打印")) {
								goZKZ();

							}
						}

					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 报名
	 */
	public void goBM() {

		// An empty session token means the user is not logged in, so the login screen opens
		// instead.
		if (LmqTools.getSessionToken(mcontext).length() == 0) {
			Intent it31 = new Intent(mcontext, Login.class);
			mcontext.startActivity(it31);
		} else {
			// A logged-in user without a stored card id is sent to supply one first, because the
			// registration URL is built from the card id.
			if (LmqTools.getLoginCardId(mcontext).length() == 0) {
				Intent intent = new Intent(mcontext, Regist_Buchong_Idcard.class);
				mcontext.startActivity(intent);
			} else {
				Intent it = new Intent(mcontext, NewBM_Web.class);
				ToolUtils.getVersion(mcontext);
				int istest = 0;
				// istest becomes 1 only for one fixed card id; every other card id sends 0.
				if (LmqTools.getLoginCardId(mcontext).equalsIgnoreCase("110105199001010011")) {
					istest = 1;
				}
				// The URL is the registration server base, then "Home/index", then the string
				// LmqTools.getBMRSAStr derives from the card id and istest.
				it.putExtra("url", LmqTools.BM_H5Server + "Home/index"
						+ LmqTools.getBMRSAStr(mcontext, LmqTools.getLoginCardId(mcontext), istest));
				mcontext.startActivity(it);
			}
		}
	}

	/**
	 * 缴费
	 */
	public void gojf() {
		if (LmqTools.getSessionToken(mcontext).length() == 0) {
			Intent it31 = new Intent(mcontext, Login.class);
			startActivity(it31);
		} else {
			if (LmqTools.getLoginCardId(mcontext).length() == 0) {
				Intent intent = new Intent(mcontext, Regist_Buchong_Idcard.class);
				startActivity(intent);
			} else {
				// 缴费
				Intent it = new Intent(mcontext, NewBM_Web.class);
				// Payment uses the "Enroll/Index" path, passes the card id in lower case and
				// always sends 0 as the test flag.
				it.putExtra("url", LmqTools.BM_H5Server + "Enroll/Index"
						+ LmqTools.getBMRSAStr(mcontext, LmqTools.getLoginCardId(mcontext).toLowerCase(), 0));
				mcontext.startActivity(it);
			}
		}
	}

	/**
	 * 准考证打印
	 */
	public void goZKZ() {
		// Printing needs only a login; unlike registration and payment, it does not require a
		// stored card id.
		if (LmqTools.getSessionToken(mcontext).length() == 0) {
			Intent it31 = new Intent(mcontext, Login.class);
			mcontext.startActivity(it31);
		} else {
			Intent it = new Intent(mcontext, Member_Search_FromeHome.class);
			// These extras select the admission-ticket search on Member_Search_FromeHome: type 23,
			// typeId 3 and the label 准考证.
			it.putExtra("isfromenewhome", true);
			it.putExtra("type", "23");
			it.putExtra("typename", "准考证");
			it.putExtra("typeId", "3");
			it.putExtra("search_appid", "SEARCH_APP_ID_PLACEHOLDER");
			mcontext.startActivity(it);
		}
	}

	/**
	 * 进度条弹出
	 */
	@Override
	public void showProDialog(final String mes) {
		// Any earlier dialog is closed first so that pdialog tracks a single spinner.
		if (pdialog != null) {
			pdialog.cancel();
			pdialog.dismiss();
			pdialog = null;
		}
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				// A Looper must be prepared on this new thread before a Dialog can be created
				// here; Looper.loop then blocks the thread while it serves the dialog.
				Looper.prepare();
				pdialog = new ProgressDialog(mcontext);
				pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pdialog.setTitle("");
				pdialog.setMessage(mes);
				pdialog.setIndeterminate(false);
				pdialog.setCancelable(true);
				pdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {

					}
				});
				pdialog.show();
				Looper.loop();
			}
		});
		t.start();
	}

	/**
	 * 转换数据
	 */
	public void tranData() {
		// A new list is built on each call, so calling tranData again replaces the rows instead of
		// appending to them.
		list = new ArrayList<HashMap<String, Object>>();
		// 报名
		String bmstart = source.get("bmstart").toString();// 报名开始时间
		String paystart = source.get("paystart").toString();// 缴费开始时间
		String zkzstart = source.get("zkzstart").toString();// 准考证打印开始时间
		String bsstart = source.get("bsstart").toString();// 考试开始时间

		HashMap<String, Object> info = new HashMap<String, Object>();
		// Each row's "bmstart" key holds that stage's start time, or "待定" when the start is empty,
		// whichever stage the row is for.
		if (bmstart == null || bmstart.length() == 0) {
			info.put("bmstart", "待定");
		} else {
			info.put("bmstart", source.get("bmstart").toString());
		}
		info.put("name", source.get("name").toString());
		info.put("area", source.get("area").toString());

		// The time line joins start and stop as they are, so an empty start still shows, for
		// example "报名时间：-" followed by the stop value.
		info.put("time", "报名时间：" + source.get("bmstart").toString() + "-" + source.get("bmstop").toString());

		info.put("text", "报名");
		list.add(info);

		HashMap<String, Object> info1 = new HashMap<String, Object>();
		if (paystart == null || paystart.length() == 0) {
			info1.put("bmstart", "待定");
		} else {
			info1.put("bmstart", source.get("paystart").toString());
		}
		info1.put("name", source.get("name").toString());
		info1.put("area", source.get("area").toString());

		info1.put("time", "缴费时间：" + source.get("paystart").toString() + "-" + source.get("paystop").toString());

		info1.put("text", "缴费");
		list.add(info1);

		HashMap<String, Object> info2 = new HashMap<String, Object>();
		if (zkzstart == null || zkzstart.length() == 0) {
			info2.put("bmstart", "待定");
		} else {
			info2.put("bmstart", source.get("zkzstart").toString());
		}
		info2.put("name", source.get("name").toString());
		info2.put("area", source.get("area").toString());

		info2.put("time", "准考证打印时间：" + source.get("zkzstart").toString() + "-" + source.get("zkzstop").toString());

		info2.put("text", "准考证打印");
		list.add(info2);

		HashMap<String, Object> info3 = new HashMap<String, Object>();
		if (bsstart == null || bsstart.length() == 0) {
			info3.put("bmstart", "待定");
		} else {
			info3.put("bmstart", source.get("bsstart").toString());
		}
		info3.put("name", source.get("name").toString());
		info3.put("area", source.get("area").toString());

		info3.put("time", "考试时间：" + source.get("bsstart").toString() + "-" + source.get("bsstop").toString());

		// The exam-day row's text matches no branch in the click handler.
		info3.put("text", "考试日");
		list.add(info3);

	}

	/**
	 * 取关接口
	 */
	public interface onGuanZhuListener {
		/**
		 * Receives a row index and whether the change should be treated as an add.
		 */
		void onGuanzhu(int id, boolean add);
	}
}
