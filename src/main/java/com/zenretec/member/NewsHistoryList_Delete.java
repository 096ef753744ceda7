/*
 * Shows the browsing history as a paged list read from the local database, 20 rows per page, with
 * pull-to-refresh, load-more, search, single-row delete and clear-all. onResume starts an
 * AsyncTask that reads page 1, stores it in source and rebuilds the list in initListView. Refresh
 * and load-more run on a plain thread and post their results to _Handler, which merges them into
 * source on the main thread. Deletes go through an ActionSheet: onDelete or clearMes first set
 * deleteid and isall, and onClick(0) later reads them to choose between removing one row and
 * wiping the table.
 */
package com.zenretec.member;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zenretec.adapter.NewsHistoryListAdapter_Delete;
import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;
import com.zenretec.news.AllNewsContent;
import com.zenretec.tool.DataBase;
import com.zenretec.tool.LikeNeteasePull2RefreshListView_Delete;
import com.zenretec.tool.huadongdelete.ActionSheet;
import com.zenretec.tool.huadongdelete.ListViewonSingleTapUpListenner;
import com.zenretec.tool.huadongdelete.OnDeleteListioner;

import java.util.ArrayList;
import java.util.HashMap;

public class NewsHistoryList_Delete extends MyActivity implements OnDeleteListioner,
		ListViewonSingleTapUpListenner, ActionSheet.OnActionSheetSelected,
		DialogInterface.OnCancelListener {
	private LikeNeteasePull2RefreshListView_Delete lv;
	private Context mcontext;
	private ProgressDialog pdialog;
	private NewsHistoryListAdapter_Delete sa;
	private Button clearmes;
	private Button manage;
	private Button adddingzhi;
	/**
	 * Shown when a load returns nothing; getList replaces it with a failure message after an
	 * exception, and that message then stays for later empty results.
	 */
	private String errormes = "没有数据";
	/**
	 * Shared by the adapter, _Handler, the search screen and the content screen; null when the
	 * last full load found no rows.
	 */
	private ArrayList<HashMap<String, Object>> source = null;
	private int errorcode = 0;
	/**
	 * One-based page number that getList passes to the query; loadData moves it and restores it
	 * when a query fails.
	 */
	private int pageIndex = 1;
	private boolean isedit = false;
	private static final int LOAD_DATA_FINISH = 10;
	private static final int REFRESH_DATA_FINISH = 11;

	@Override
	public void onCreate() {

		// Must run before setContentView, or the window feature request is rejected.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.historylist);
		try {
			this.mcontext = this;
			init();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void init() {
		mcontext = this;
		lv = (LikeNeteasePull2RefreshListView_Delete) findViewById(R.id.lv);
		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Button title = (Button) findViewById(R.id.title);
		title.setText("浏览历史");

		clearmes = (Button) findViewById(R.id.clearmes);
		clearmes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				clearMes();

			}
		});

		LinearLayout searchbarlinear = (LinearLayout) findViewById(R.id.searchbarlinear);
		searchbarlinear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Search opens only when rows are loaded, so Item_Search2 never receives a null or
				// empty list.
				if (source == null || source.size() == 0) {

					return;
				}

				Intent it = new Intent(NewsHistoryList_Delete.this,
						Item_Search2.class);
				it.putExtra("data", source);

				startActivityForResult(it, 2);

			}
		});

	}

	/**
	 * Loads page 1 in the background. A null or empty result sets source to null, hides
	 * the clear button and shows errormes. The list is rebuilt either way.
	 */
	public void asyncGetDingZhilist() {
		AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>> mytask = new AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>>() {

			@Override
			protected void onPostExecute(
					ArrayList<HashMap<String, Object>> result) {
				// Clears the field so the next showProDialog call builds a fresh dialog.
				if (pdialog != null) {
					pdialog.cancel();
					pdialog.dismiss();
					pdialog = null;
				}

				if (result != null && result.size() > 0) {
					source = result;
					clearmes.setVisibility(View.VISIBLE);
				} else {
					source = null;
					clearmes.setVisibility(View.GONE);
					Toast.makeText(mcontext, errormes, Toast.LENGTH_SHORT)
							.show();
				}
				initListView();
			}

			@Override
			protected void onPreExecute() {
				showProDialog("请稍后...");
			}

			@Override
			protected ArrayList<HashMap<String, Object>> doInBackground(
					Void... params) {
				// Resets paging so a reload after several load-mores starts again from the first
				// page.
				pageIndex = 1;
				return getList();
			}
		};

		mytask.execute();
	}

	private void initListView() {
		if (lv != null) {
			// With no rows the adapter is detached, leaving the list blank.
			if (source == null || source.size() == 0) {
				lv.setAdapter(null);
				return;
			}
			sa = new NewsHistoryListAdapter_Delete(this, source);
			lv.setDivider(mcontext.getResources().getDrawable(R.drawable.login_sp));
			lv.setDividerHeight(1);
			lv.setCacheColorHint(00000000);
			lv.setAdapter(sa);
			lv.setDeleteListioner(this);
			lv.setSingleTapUpListenner(this);
			sa.setOnDeleteListioner(this);
			lv.setCanRefresh(true);

			// Load-more is enabled only after more than 9 rows, e.g. 15 rows enables it and 9 rows
			// does not.
			if (source.size() > 9) {
				lv.setCanLoadMore(true);
				lv.setAutoLoadMore(true);
			} else {
				lv.setCanLoadMore(false);
				lv.setAutoLoadMore(false);
			}
			lv.setMoveToFirstItemAfterRefresh(true);
			lv.setDoRefreshOnUIChanged(false);

			lv.setOnRefreshListener(new LikeNeteasePull2RefreshListView_Delete.OnRefreshListener() {
				@Override
				public void onRefresh() {

					// 0 selects refresh in loadData; 1 selects load-more.
					loadData(0);

				}
			});
			if (source.size() > 9) {
				lv.setOnLoadListener(new LikeNeteasePull2RefreshListView_Delete.OnLoadMoreListener() {
					@Override
					public void onLoadMore() {
						loadData(1);
					}
				});
			}
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent i2 = new Intent(NewsHistoryList_Delete.this,
							AllNewsContent.class);
					i2.putExtra("isshoucang", true);
					i2.putExtra("source", source);
					// Sends the whole source list along with the clicked row's id as the index.
					i2.putExtra("index", (int) id);
					NewsHistoryList_Delete.this.startActivity(i2);

				}
			});

		}
	}

	public void loadData(int pType) {

		final int ptype = pType;
		Thread myThread = new Thread() {

			@Override
			public void run() {
				ArrayList<HashMap<String, Object>> _List = null;
				switch (ptype) {
				case 0:
					// Keeps the old page so a failed refresh (null result) leaves paging
					// unchanged, e.g. it stays at page 3.
					int oldIndex = pageIndex;
					pageIndex = 1;
					_List = getList();
					if (_List == null)
						pageIndex = oldIndex;
					break;
				case 1:
					// The page advances before the query because getList reads pageIndex; a null
					// result rolls it back, e.g. 2 to 3 and back to 2.
					pageIndex++;
					_List = new ArrayList<HashMap<String, Object>>();
					_List = getList();
					if (_List == null)
						pageIndex--;
					break;
				}

				// Results go through _Handler so source and the adapter change only on the main
				// thread.
				if (ptype == 0) {
					Message _Msg = _Handler.obtainMessage(REFRESH_DATA_FINISH,
							_List);
					_Handler.sendMessage(_Msg);
				} else if (ptype == 1) {
					Message _Msg = _Handler
							.obtainMessage(LOAD_DATA_FINISH, _List);
					_Handler.sendMessage(_Msg);
				}
				_List = getList();

			}
		};
		myThread.start();

	}

	public void clearMes() {
		
		isall=true;
		ActionSheet.showSheet(mcontext, "您确定要清空所有浏览记录？", "确定", "取消",
				this, this);

	}

	/**
	 * Opens the database for each call and reads up to 20 rows for the current pageIndex; on an
	 * exception it returns null and sets errormes.
	 */
	public ArrayList<HashMap<String, Object>> getList() {
		ArrayList<HashMap<String, Object>> list = null;
		try {
			DataBase db = new DataBase(this);
			db.open();
			list = db.queryNLLimitData_history(20,
					pageIndex);
			db.close();
		} catch (Exception e) {
			System.out.println("gethistorynewsdata error happened  ");
			e.printStackTrace();
			errormes = "获取数据失败！！";
		}
		return list;
	}

	/**
	 * Asks for confirmation before asyncDeleteMesage removes the row at index.
	 */
	public void deleteMessage(final int index) {
		Dialog d = new AlertDialog.Builder(this)
				.setTitle("您确定要删除该消息吗？")
				.setPositiveButton("确定",
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								asyncDeleteMesage(index);

							}
						})
				.setNegativeButton("取消",
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
								dialog.dismiss();

							}
						}).create();
		d.show();
	}

	/**
	 * Runs on the calling thread. Removes the row's "id" from the history table only, then
	 * drops it from source. index must be a valid position in source.
	 */
	public void asyncDeleteMesage(final int index) {

		DataBase db = new DataBase(this);
		db.open();
		String id = source.get(index).get("id").toString();
		db.deleteNL_history(id);
		db.deleteNC_history(id);
		db.close();
		source.remove(index);
		sa.notifyDataSetChanged();
		lv.onSingleTapUp(null);
	}

	@Override
	public void showProDialog(final String mes) {
		// Posts to the UI thread so callers on any thread can show the dialog; it fills pdialog,
		// which onPostExecute later closes.
		runOnUiThread(new Runnable() {
			public void run() {

				pdialog = new ProgressDialog(NewsHistoryList_Delete.this);
				pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pdialog.setTitle("");
				pdialog.setMessage(mes);
				pdialog.setIndeterminate(false);
				pdialog.setCancelable(true);
				pdialog.show();

			}
		});
	}

	/**
	 * Receives loadData results from the worker thread and applies them to source on the main
	 * thread.
	 */
	final Handler _Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_DATA_FINISH:
				if (sa != null) {
					@SuppressWarnings("unchecked")
					ArrayList<HashMap<String, Object>> datas = (ArrayList<HashMap<String, Object>>) msg.obj;
					if (datas != null && datas.size() > 0) {
						// Appends the next page; an empty or failed page leaves the list as it is
						// and shows errormes.
						source.addAll(datas);
						sa.notifyDataSetChanged();
					} else {
						Toast.makeText(mcontext, errormes, Toast.LENGTH_SHORT)
								.show();
					}
				}
				if (lv != null) {
					// Ends the list's load-more state on success or failure alike.
					lv.onLoadMoreComplete();
				}
				break;
			case REFRESH_DATA_FINISH:
				if (sa != null) {
					@SuppressWarnings("unchecked")
					ArrayList<HashMap<String, Object>> datas = (ArrayList<HashMap<String, Object>>) msg.obj;
					if (datas != null && datas.size() > 0) {
						// Refills the existing list in place rather than replacing source with a
						// new object.
						source.clear();
						source.addAll(datas);
						sa.notifyDataSetChanged();
					} else {

						Toast.makeText(mcontext, errormes, Toast.LENGTH_SHORT)
								.show();
					}
				}
				if (lv != null) {
					// Ends the refresh state even when no data arrived.
					lv.onRefreshComplete();
				}
				break;
			}
		}

	};
	/**
	 * Row position picked in onDelete, and the flag that switches onClick to clearing everything;
	 * clearMes and onDelete each overwrite the flag.
	 */
	private int deleteid = 0;
	private boolean isall = false;

	@Override
	public boolean isCandelete(int position) {
		// Every row may be swiped for deletion.
		return true;
	}

	@Override
	public void onDelete(int ID) {
		// Treated by asyncDeleteMesage as a position in source.
		deleteid = ID;
		isall=false;
		ActionSheet.showSheet(mcontext, this, this);

	}

	@Override
	public void onSingleTapUp() {

	}

	@Override
	public void onBack() {

	}

	@Override
	public void onClick(int whichButton) {
		// Only button 0, the confirm choice, acts; other buttons do nothing.
		switch (whichButton) {
		case 0:
			if(isall){
				//删除全部记录
				DataBase db = new DataBase(this);
				db.open();
				db.deleteNLAll_history();
				db.close();
				// Reloads page 1 after the wipe; the empty result hides the clear button and sets
				// source to null.
				asyncGetDingZhilist();
			}else{
			asyncDeleteMesage(deleteid);
			}
			break;

		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {

	}
	
	@Override 
    protected void onResume(){
		super.onResume();
			// Reloads from page 1 on each resume, including the first display after onCreate.
			asyncGetDingZhilist();
    
    }

}
