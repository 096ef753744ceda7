/*
 * Loads the stored records of type 3 through LmqTools.getBMZKZList into a swipe-to-delete list,
 * and reloads them each time the screen comes back to the front. Tapping a row opens one of two
 * result screens, chosen by the row's "appid". Deleting a row goes through either a confirmation
 * dialog or an action sheet, and both paths remove the record through LmqTools.removeBMZKZ and
 * delete its image file. The field source is the shared state: every handler reads rows from it by
 * position, and setData replaces it wholesale before setListView builds a new adapter over it.
 */
package com.zenretec.search;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zenretec.adapter.Member_Search_History_FragmentListAdapter;
import com.zenretec.bm.newbm.NewBM_ZhunKaoZhengInfo_List;
import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;
import com.zenretec.tool.LmqTools;
import com.zenretec.tool.huadongdelete.ActionSheet;
import com.zenretec.tool.huadongdelete.DelSlideListView;
import com.zenretec.tool.huadongdelete.ListViewonSingleTapUpListenner;
import com.zenretec.tool.huadongdelete.OnDeleteListioner;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class ZKZList extends MyActivity implements OnDeleteListioner,
		ListViewonSingleTapUpListenner, ActionSheet.OnActionSheetSelected,
		DialogInterface.OnCancelListener {

	/**
	 * Row position saved by onDelete and read later by onClick when the action sheet answers, so
	 * it refers to the list that was shown when the swipe happened.
	 */
	private int deleteIndex = 0;
	private DelSlideListView lv;
	private Member_Search_History_FragmentListAdapter sa;
	/**
	 * One map per row with keys "result", "picpath", "name", "examid" and "appid"; the handlers
	 * call toString on each of them. It is null or empty when nothing is stored.
	 */
	private ArrayList<HashMap<String, Object>> source;
	private TextView nodatatext;

	@Override
	protected void onResume() {
		super.onResume();
		setData();
	}

	@Override
	public void onCreate() {
		// The window feature has to be requested before setContentView, because Android refuses it
		// once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.zkzlist);
		// A failure while wiring the views is only logged, and the activity stays open.
		try {
			init();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void init() {
		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button t = (Button) findViewById(R.id.searchks);
		t.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent it = new Intent(mContext, SearchKS_ZKZ.class);
				startActivity(it);
			}
		});
		lv = (DelSlideListView) findViewById(R.id.list);
		nodatatext = (TextView) findViewById(R.id.nodatatext);
		// The empty-state text works as a retry: tapping it reads storage again.
		nodatatext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setData();
			}
		});
	}

	/**
	 * The whole list is re-read from storage, even after a single deletion, and the view is then
	 * redrawn from the result.
	 */
	public void setData() {
		source = new ArrayList<HashMap<String, Object>>();
		source = LmqTools.getBMZKZList(mContext, 3);
		if (source == null || source.size() == 0) {
			Toast.makeText(mContext, "当前没有数据！", Toast.LENGTH_SHORT).show();
		}
		setListView();
	}

	public void setListView() {
		// A new adapter is built on every load rather than updating the old one, and all listeners
		// are registered again on it.
		if (source != null && source.size() != 0) {
			lv.setVisibility(View.VISIBLE);
			sa = new Member_Search_History_FragmentListAdapter(mContext, source);
			lv.setDivider(getResources().getDrawable(R.drawable.line2));
			lv.setDividerHeight(1);
			lv.setCacheColorHint(0);
			lv.setAdapter(sa);
			lv.setDeleteListioner(this);
			lv.setSingleTapUpListenner(this);
			sa.setOnDeleteListioner(this);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {

					// A tap is acted on only when LmqTools.isFastClick2 returns false.
					if (LmqTools.isFastClick2() == false) {
						showMes(arg2);
					}
				}
			});
		} else {
			// With no rows, the list is hidden and its adapter is cleared, so rows from an earlier
			// load do not stay on screen.
			lv.setVisibility(View.GONE);
			sa = null;
			lv.setAdapter(sa);
		}
	}

	public void cancelDingYue(int index) {
		showDeleteWaring(index);
	}

	/**
	 * The positive button only closes the dialog, while the negative one deletes. After deleting
	 * the record and its image file at "picpath", the list reloads even if a step threw, because
	 * setData runs after the catch.
	 */
	public void showDeleteWaring(final int index) {
		Dialog waring = new AlertDialog.Builder(mContext)
				.setPositiveButton("取消",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.cancel();
								dialog.dismiss();
							}
						})
				.setNegativeButton("删除",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.cancel();
								dialog.dismiss();
								try {
									LmqTools.removeBMZKZ(
											mContext,
											source.get(index).get("result")
													.toString(),
											source.get(index).get("picpath")
													.toString(),
											source.get(index).get("name")
													.toString(), 3,
											source.get(index).get("examid")
													.toString(),
											source.get(index).get("appid")
													.toString());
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
						})

				.create();
		waring.setTitle("您确定要删除该条记录吗？");
		waring.show();
	}

	/**
	 * Both branches pass the same extras (result, TypeId 3, examid, appid, title, ksname). Only
	 * the target activity differs, chosen by a case-insensitive match of the row's appid against
	 * one fixed id.
	 */
	public void showMes(int index) {
		if(source.get(index).get("appid").toString().equalsIgnoreCase("7AD128F4-EF59-49B8-8506-36A8FA811B50")){
			Intent it = new Intent(mContext,
					SearchResult_ZhunKaoZheng_SCPTA_String.class);
			it.putExtra("result", source.get(index).get("result").toString());
			it.putExtra("TypeId", 3);
			it.putExtra("examid", source.get(index).get("examid").toString());
			it.putExtra("appid", source.get(index).get("appid").toString());
			it.putExtra("title", "准考证");
			it.putExtra("ksname", source.get(index).get("name").toString());
			startActivity(it); // 调用结果显示页面
		}else{
		Intent it = new Intent(mContext, NewBM_ZhunKaoZhengInfo_List.class);
		it.putExtra("result", source.get(index).get("result").toString());
		it.putExtra("TypeId", 3);
		it.putExtra("examid", source.get(index).get("examid").toString());
		it.putExtra("title", "准考证");
		it.putExtra("appid", source.get(index).get("appid").toString());
		it.putExtra("ksname", source.get(index).get("name").toString());
		startActivity(it); // 调用结果显示页面
		}
	}

	@Override
	public boolean isCandelete(int position) {
		return true;
	}

	@Override
	public void onBack() {
	}

	@Override
	public void onDelete(int ID) {
		deleteIndex = ID;
		ActionSheet.showSheet(mContext, this, this);
	}

	@Override
	public void onSingleTapUp() {
	}

	@Override
	public void onClick(int whichButton) {
		if (whichButton == 0) {
			try {
				LmqTools.removeBMZKZ(mContext, source.get(deleteIndex)
						.get("result").toString(),
						source.get(deleteIndex).get("picpath").toString(),
						source.get(deleteIndex).get("name").toString(), 3,
						source.get(deleteIndex).get("examid").toString(),
						source.get(deleteIndex).get("appid").toString());
				File f = new File(source.get(deleteIndex).get("picpath")
						.toString());
				if (f.exists()) {
					f.delete();
				}
				setData();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {

	}

}
