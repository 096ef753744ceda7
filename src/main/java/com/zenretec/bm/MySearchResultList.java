/*
 * Lists the locally saved results, certificates or admission tickets for one search type, and lets
 * the user open or delete an entry. onCreate chooses the type and title from the intent and binds
 * the views. onResume then reloads the rows through LmqTools, and setListView rebuilds the adapter
 * from them. Each row is a map whose "name", "result", "picpath" and "examid" values feed both the
 * detail screen and deletion. After a delete, setData runs again, so the shown list always comes
 * from a fresh load.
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.zenretec.adapter.MySearchResultListAdapter;
import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;
import com.zenretec.ksb.SearchChengJi;
import com.zenretec.search.SearchResult;
import com.zenretec.search.SearchResult_ZhunKaoZheng;
import com.zenretec.tool.LmqTools;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class MySearchResultList extends MyActivity {

	private ListView lv;
	private Button manage;

	/**
	 * Rows from LmqTools.getZhengShuList; null or empty means there is nothing to show.
	 */
	private ArrayList<HashMap<String, Object>> source;
	private MySearchResultListAdapter sa;

	private Context mcontext;
	private ProgressDialog pdialog;

	private String errormes = "";
	private boolean refresh = true;
	/**
	 * Edit mode, passed to the adapter and toggled by the manage button.
	 */
	private boolean isedit = false;

	private int tag = SearchChengJi.SEARCHTAG_CHENGJI;
	private String mytitle = "我的证书";

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume picks up records changed while another screen was in front.
		setData();
	}

	@Override
	public void onDestroy() {
		if (pdialog != null) {
			pdialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onCreate() {
		// 去掉标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mysearchresult);

		// The type comes from the "typeid" extra, defaulting to 1; an unmatched value keeps the
		// field's initial title.
		tag = getIntent().getIntExtra("typeid", 1);
		if (tag == SearchChengJi.SEARCHTAG_CHENGJI) {
			mytitle = "我的成绩";
		} else if (tag == SearchChengJi.SEARCHTAG_ZHENGSHU) {
			mytitle = "我的证书";
		} else if (tag == SearchChengJi.SEARCHTAG_ZHUNKAOZHENG) {
			mytitle = "我的准考证";
		}

		init();
	}

	public void init() {
		mcontext = this;

		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		Button title = (Button) findViewById(R.id.title);
		title.setText(mytitle);

		manage = (Button) findViewById(R.id.manage);
		// Toggling only flips the flag, and setListView then builds a new adapter so the rows
		// redraw in the new mode.
		manage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				isedit = !isedit;
				setListView();
			}
		});

		lv = (ListView) findViewById(R.id.lv);
	}

	public void setData() {
		source = new ArrayList<HashMap<String, Object>>();
		source = LmqTools.getZhengShuList(this, tag);

		// The toast only informs the user; setListView still runs so an empty list hides the
		// manage button.
		if (source == null || source.size() == 0) {
			Toast.makeText(this, "当前没有数据！", Toast.LENGTH_SHORT).show();
		}
		setListView();
	}

	/**
	 * 刷新列表
	 */
	public void setListView() {
		// With no rows the adapter is cleared and the manage button hidden, so there is no edit
		// mode to enter.
		if (source == null || source.size() == 0) {
			manage.setVisibility(View.GONE);
			sa = null;
			lv.setAdapter(sa);
			return;
		} else {
			manage.setVisibility(View.VISIBLE);
			if (isedit) {
				manage.setText("完成");
			} else {
				manage.setText("编辑");
			}
		}
		// A new adapter is built on each call, because edit mode is fixed when the adapter is
		// constructed.
		sa = new MySearchResultListAdapter(this, source, isedit);
		lv.setDivider(new ColorDrawable(Color.rgb(204, 204, 204)));// 设置分隔线的颜色
		lv.setDividerHeight(1);// 设置分割线的高度
		lv.setCacheColorHint(0);// 防止拖动时背景变黑
		lv.setAdapter(sa);
		// 点击条目查看详情
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				showMes(arg2);
			}
		});
	}

	/**
	 * 删除
	 * 
	 * @param index
	 */
	public void cancelDingYue(final int index) {
		// Deletion always goes through the confirmation dialog, using the row position as given.
		showDeleteWaring(index);
	}

	public void showDeleteWaring(final int index) {
		// The positive button is labelled cancel and only closes the dialog; the actual deletion
		// sits on the negative button.
		Dialog waring = new AlertDialog.Builder(this)
				.setPositiveButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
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
								// Any failure while removing the record or the image is printed
								// and swallowed, and the list is reloaded either way.
								try {
									LmqTools
											.removeZhengShu(
													MySearchResultList.this,
													source.get(index)
															.get("result")
															.toString(),
													source.get(index)
															.get("picpath")
															.toString(),
													source.get(index)
															.get("name")
															.toString(),
													tag,
													source.get(index)
															.get("examid")
															.toString(),
													LmqTools.getCurrentAppid(mcontext));
									// The image path is read from the row before setData replaces
									// the list.
									File f = new File(source.get(index)
											.get("picpath").toString());
									if (f.exists()) {
										f.delete();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								setData();
							}
						}).create();
		waring.setTitle("您确定要删除该条记录吗？");
		waring.show();
	}

	public void showMes(int index) {
		// Admission tickets open their own screen, which also gets the "examid"; the other types
		// share SearchResult. Both get isLocal 1.
		if (tag == SearchChengJi.SEARCHTAG_ZHUNKAOZHENG) {
			Intent it = new Intent(this, SearchResult_ZhunKaoZheng.class);
			it.putExtra("TypeId", tag);
			it.putExtra("isLocal", 1);
			it.putExtra("ksname", source.get(index).get("name").toString());
			it.putExtra("result", source.get(index).get("result").toString());
			it.putExtra("path", source.get(index).get("picpath").toString());
			it.putExtra("examid", source.get(index).get("examid").toString());
			it.putExtra("title", mytitle);
			startActivity(it);
		} else {
			Intent it = new Intent(this, SearchResult.class);
			it.putExtra("TypeId", tag);
			it.putExtra("isLocal", 1);
			it.putExtra("ksname", source.get(index).get("name").toString());
			it.putExtra("result", source.get(index).get("result").toString());
			it.putExtra("path", source.get(index).get("picpath").toString());
			it.putExtra("title", mytitle);
			startActivity(it);
		}
	}

	@Override
	public void showProDialog(final String mes) {
		if (pdialog != null) {
			pdialog.dismiss();
		}
		// The dialog is built on a new thread that prepares its own Looper, and Looper.loop blocks
		// that thread until the looper is quit.
		Thread t = new Thread(new Runnable() {
			public void run() {
				Looper.prepare();

				pdialog = new ProgressDialog(MySearchResultList.this);
				// The LmqTools dismiss listener is attached before the dialog is shown.
				pdialog.setOnDismissListener(LmqTools.QUIT_LOOPER_ON_DISMISS);

				// 设置进度条风格，风格为圆形，旋转的
				pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

				// 设置ProgressDialog 标题
				pdialog.setTitle("");

				// 设置ProgressDialog 提示信息
				pdialog.setMessage(mes);

				// 设置ProgressDialog 的进度条是否不明确 false 就是不设置为不明确
				pdialog.setIndeterminate(false);

				// 设置ProgressDialog 是否可以按退回按键取消
				pdialog.setCancelable(true);
				pdialog.show();

				Looper.loop();
			}
		});
		t.start();
	}
}
