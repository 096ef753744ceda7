/*
 * Shows a list of saved records of one type, with slide-to-delete, loaded by
 * LmqTools.getZhengShuList for the type held in tag. onCreateView inflates and caches the layout,
 * and onActivityCreated wires up the empty-state text and loads the data. setData and setListView
 * rebuild the adapter whenever the records change. A tap opens one of three result screens, chosen
 * by appid, tag and the stored result text. A slide-delete opens an ActionSheet; its button 0
 * removes the record through LmqTools, deletes the record's image file and reloads. Each record
 * map is read through its result, picpath, name, examid and appid keys.
 */
package com.zenretec.member;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenretec.adapter.Member_Search_History_FragmentListAdapter;
import com.zenretec.bm.newbm.NewBM_ZhunKaoZhengInfo;
import com.zenretec.bm.newbm.NewBM_ZhunKaoZhengInfo_List;
import com.zenretec.ksb.R;
import com.zenretec.ksb.SearchChengJi;
import com.zenretec.search.SearchResult;
import com.zenretec.search.SearchResult_ZhunKaoZheng_SCPTA;
import com.zenretec.tool.LmqTools;
import com.zenretec.tool.huadongdelete.ActionSheet;
import com.zenretec.tool.huadongdelete.DelSlideListView;
import com.zenretec.tool.huadongdelete.ListViewonSingleTapUpListenner;
import com.zenretec.tool.huadongdelete.OnDeleteListioner;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("ValidFragment")
public class Member_Search_HistorysFragment extends Fragment implements
		OnDeleteListioner, ListViewonSingleTapUpListenner, ActionSheet.OnActionSheetSelected,
		android.content.DialogInterface.OnCancelListener {

	private Context mcontext;
	private DelSlideListView lv;

	/**
	 * Records for the current tag. Indexes from list callbacks and deleteIndex point into this
	 * list, which is replaced whole on each setData.
	 */
	private ArrayList<HashMap<String, Object>> source;
	private ArrayList<HashMap<String, Object>> orders;

	private TextView nodatatext;
	private Member_Search_History_FragmentListAdapter sa;
	private View mView;
	private String typeid = "";

	private int pageSize = 20, pageIndex = 1;
	private ProgressDialog pdialog;

	private String errormes = "";

	/**
	 * Writes the type into the argument bundle as well as into tag. This lets onCreate restore it
	 * when the framework rebuilds the fragment with the no-argument constructor.
	 */
	public Member_Search_HistorysFragment(int typeid) {
		tag = typeid;
		Bundle args = new Bundle();
		args.putInt("typeid", typeid);
		setArguments(args);
	}

	public Member_Search_HistorysFragment() {
		super();
	}

	private int tag = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// From here on, the arguments decide tag, overriding the field's default of 1.
		tag = getArguments().getInt("typeid");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept in mView and reused if the view is created again, but its
		// child views are still looked up again on every call.
		if (mView == null) {
			try {
				mView = inflater.inflate(R.layout.member_search_history_list,
						null);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		lv = (DelSlideListView) mView.findViewById(R.id.list);
		nodatatext = (TextView) mView.findViewById(R.id.nodatatext);
		mcontext = getActivity();
		return mView;
	}

	public void refreshData() {

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// init and setData need lv and nodatatext, which onCreateView has already found by this
		// point.
		init();
		setData();

	}

	public void init() {

		nodatatext.setOnClickListener(new TextView.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the empty-state text reloads the records for the same tag.
				setData();

			}
		});
	}

	public void setData() {
		source = new ArrayList<HashMap<String, Object>>();
		source = LmqTools.getZhengShuList(getActivity(), tag);
		// A null result from the loader is treated the same as an empty list, here and in
		// setListView.
		if (source == null || source.size() == 0) {
			Toast.makeText(getActivity(), "当前没有数据！", Toast.LENGTH_SHORT).show();
		}

		setListView();
	}

	public void setListView() {

		if (source != null && source.size() != 0) {
			lv.setVisibility(View.VISIBLE);
			// A new adapter over the current list is built on every load. This fragment is
			// registered as the delete listener on both the list and the adapter, and as the tap
			// listener on the list.
			sa = new Member_Search_History_FragmentListAdapter(getActivity(),
					source);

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

					showMes(arg2);
				}
			});
		} else {
			lv.setVisibility(View.GONE);
			sa = null;
			// Setting a null adapter empties the hidden list, so no stale rows stay bound to it.
			lv.setAdapter(sa);
		}
	}

	@Override
	public boolean isCandelete(int position) {

		// Every row may be slid to delete.
		return true;
	}

	@Override
	public void onBack() {

	}

	@Override
	public void onDelete(int ID) {

		// The index is kept until the ActionSheet answers. onClick checks it against the current
		// list before using it.
		deleteIndex = ID;
		ActionSheet.showSheet(mcontext, this, this);
	}

	@Override
	public void onSingleTapUp() {

	}

	public void cancelDingYue(int index) {

		showDeleteWaring(index);

	}

	/**
	 * The positive button, labelled 取消, only closes the dialog. The negative button, labelled 删除,
	 * does the delete in the same order as onClick: the LmqTools record first, then the picpath
	 * file, then a reload.
	 */
	public void showDeleteWaring(final int index) {
		Dialog waring = new AlertDialog.Builder(getActivity())
				.setPositiveButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						dialog.cancel();
						dialog.dismiss();

					}
				})
				.setNegativeButton("删除", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						dialog.cancel();
						dialog.dismiss();
						try {
							// The removal needs result, picpath, name, examid and appid from the
							// record, plus tag. A missing value throws here and the catch skips
							// the file delete, but setData still reloads.
							LmqTools.removeZhengShu(
									getActivity(),
									source.get(index).get("result").toString(),
									source.get(index).get("picpath")
											.toString(), source.get(index)
											.get("name").toString(), tag,
									source.get(index).get("examid").toString(),
									source.get(index).get("appid").toString());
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

	/**
	 * Chooses the target screen in this order. A record whose appid matches the fixed identifier,
	 * ignoring case, goes to SearchResult_ZhunKaoZheng_SCPTA. Otherwise, when tag equals
	 * SEARCHTAG_ZHUNKAOZHENG, it goes to one of two ZhunKaoZheng screens. Everything else goes to
	 * SearchResult. Every branch passes result, TypeId, examid, appid and ksname; only the last
	 * can pass isbm.
	 */
	public void showMes(int index) {
		if (source.get(index).get("appid").toString()
				.equalsIgnoreCase("7AD128F4-EF59-49B8-8506-36A8FA811B50")) {
			Intent it = new Intent(getActivity(),
					SearchResult_ZhunKaoZheng_SCPTA.class);
			it.putExtra("result", source.get(index).get("result").toString());

			it.putExtra("TypeId", tag);
			it.putExtra("examid", source.get(index).get("examid").toString());
			it.putExtra("appid", source.get(index).get("appid").toString());
			// The title comes from tag: 1 gives 成绩, 2 gives 证书, and any other value, such as 3,
			// gives 准考证.
			it.putExtra("title",
					tag == 1 ? "成绩"
							: (tag == 2 ? "证书"
									: "准考证"));
			it.putExtra("ksname", source.get(index).get("name").toString());
			startActivity(it);
		} else if (tag == SearchChengJi.SEARCHTAG_ZHUNKAOZHENG) {

			Intent it;
			// Picks the list screen when the stored result text contains the substring status
			// anywhere, and the single-record screen otherwise.
			if (source.get(index).get("result").toString().contains("status")) {
				it = new Intent(getActivity(), NewBM_ZhunKaoZhengInfo_List.class);
			} else {
				it = new Intent(getActivity(), NewBM_ZhunKaoZhengInfo.class);
			}
			it.putExtra("result", source.get(index).get("result").toString());

			it.putExtra("TypeId", tag);
			it.putExtra("examid", source.get(index).get("examid").toString());
			it.putExtra("title", "准考证");
			it.putExtra("appid", source.get(index).get("appid").toString());
			it.putExtra("ksname", source.get(index).get("name").toString());
			startActivity(it);
		} else {
			Intent it = new Intent(getActivity(), SearchResult.class);
			it.putExtra("result", source.get(index).get("result").toString());

			it.putExtra("TypeId", tag);
			// isbm is set only for the SEARCHTAG_CHENGJI type; every other type gets the 证书 title
			// without it.
			if (tag == SearchChengJi.SEARCHTAG_CHENGJI) {
				it.putExtra("title", "成绩");
				it.putExtra("isbm", true);
			} else
				it.putExtra("title", "证书");
			it.putExtra("ksname", source.get(index).get("name").toString());
			it.putExtra("examid", source.get(index).get("examid").toString());
			it.putExtra("appid", source.get(index).get("appid").toString());
			startActivity(it);
		}
	}

	private int deleteIndex = 0;

	@Override
	public void onClick(int whichButton) {
		try {
			// Only button 0 deletes, and only when deleteIndex falls inside the list. For a list
			// of 3 records, indexes 0 to 2 pass and 3 is ignored.
			if (whichButton == 0 && source != null && source.size() != 0
					&& deleteIndex <= source.size() - 1 && deleteIndex >= 0) {

				LmqTools.removeZhengShu(getActivity(),
						source.get(deleteIndex).get("result").toString(),
						source.get(deleteIndex).get("picpath").toString(),
						source.get(deleteIndex).get("name").toString(), tag,
						source.get(deleteIndex).get("examid").toString(),
						source.get(deleteIndex).get("appid").toString());
				// The image file is deleted after the record, and only if it exists. setData then
				// reloads the list for tag.
				File f = new File(source.get(deleteIndex).get("picpath")
						.toString());
				if (f.exists()) {
					f.delete();
				}
				setData();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onCancel(DialogInterface dialog) {

	}

}
