/*
 * Lists the messages for one event with pull-to-refresh, paging and swipe-to-delete. onCreate
 * reads "id" (ksid, which picks the title) and "eventid" from the intent, init resolves appid and
 * runs asyncGetDingZhilist, and its result becomes source, which initListView binds to the list.
 * Refresh and load-more call loadData, which runs getList with the current pageIndex on a plain
 * thread and posts the rows to _Handler, so that source is only changed on the main thread. A
 * delete gesture calls onDelete, which stores the row index and shows an ActionSheet; button 0
 * runs asyncDeleteMesage, which calls removeMessage and, on success, drops the row and rebuilds
 * the adapter. errormes and errorcode are shared by every request and hold whatever the last one
 * wrote.
 */
package com.zenretec.dingzhi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import com.zenretec.adapter.MessageListAdapter_Delete;
import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;
import com.zenretec.news.AllNewsContent;
import com.zenretec.tool.LikeNeteasePull2RefreshListView_Delete;
import com.zenretec.tool.LmqTools;
import com.zenretec.tool.huadongdelete.ActionSheet;
import com.zenretec.tool.huadongdelete.ListViewonSingleTapUpListenner;
import com.zenretec.tool.huadongdelete.OnDeleteListioner;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class MessageList_Child_Delete extends MyActivity implements OnDeleteListioner,ListViewonSingleTapUpListenner,ActionSheet.OnActionSheetSelected, DialogInterface.OnCancelListener{

	private ProgressDialog pdialog;
	private String errormes = "";

	private ArrayList<HashMap<String, Object>> source = null;
	private LikeNeteasePull2RefreshListView_Delete lv;
	private MessageListAdapter_Delete sa;
	
	private Button adddingzhi,manage;


	private Context mcontext;
	private int errorcode = 0;
	
	private String ksid = "0";
	private String appid = "";

	private int pageIndex = 1;
	
	private boolean isedit=false;
	private String eventid="";

	@Override
	public void onCreate() {

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.messagelist);
		try {
			mcontext = MessageList_Child_Delete.this;
			ksid = MessageList_Child_Delete.this.getIntent().getStringExtra("id");
			eventid = MessageList_Child_Delete.this.getIntent().getStringExtra("eventid");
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

			public void onClick(View arg0) {
				MessageList_Child_Delete.this.finish();

			}
		});

		Button title = (Button) findViewById(R.id.title);
		// A ksid of "0" selects the personal-messages title; any other value shows the
		// announcements title.
		if (ksid.equalsIgnoreCase("0")) {
			title.setText("我的消息");
		} else
			title.setText("通知公告");
		
		appid = getIntent().getStringExtra("appid");
		// Without an "appid" extra the app's current appid is used, so setDingZhiData below always
		// receives a value.
		if(appid==null||appid.length()==0){
			appid=LmqTools.getCurrentAppid(mcontext);
		}
		
		asyncGetDingZhilist();

	}
	
	

	public void asyncGetDingZhilist() {
		AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>> mytask = new AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>>() {

			@Override
			protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
				if (pdialog != null) {
					pdialog.cancel();
					pdialog.dismiss();
					pdialog = null;
				}
				if (result != null&&result.size()>0) {
					source=result;
					// setDingZhiData is told whether any rows came back, keyed by appid.
					LmqTools.setDingZhiData(mcontext, true,appid);
				} else {
					source=null;
					LmqTools.setDingZhiData(mcontext, false,appid);
					Toast.makeText(mcontext, errormes, Toast.LENGTH_SHORT)
							.show();
				}
				// The list is rebuilt in both branches, so an empty result clears any adapter left
				// from before.
				initListView();
			}
			@Override
			protected void onPreExecute() {
				showProDialog("请稍后...");
			}

			@Override
			protected ArrayList<HashMap<String, Object>> doInBackground(
					Void... params) {
				return getList();
			}
		};
		mytask.execute();
	}

	private void initListView() {
		if (lv != null) {
			if (source == null || source.size() == 0) {
				lv.setAdapter(null);
			} else {
				sa = new MessageListAdapter_Delete(this, source);
				lv.setDivider(mcontext.getResources().getDrawable(
								R.drawable.login_sp));
				lv.setDividerHeight(1);
				
				// These calls replace the divider set just above, so rows end up separated by a
				// 10-pixel gap in light grey (245,245,245).
				lv.setDivider(new ColorDrawable(Color.rgb(
						245, 245, 245)));
				lv.setDividerHeight(10);
				

				lv.setCacheColorHint(0);
				lv.setAdapter(sa);
				lv.setDeleteListioner(this);
				lv.setSingleTapUpListenner(this);
				sa.setOnDeleteListioner(this);

				lv.setCanRefresh(true);
				// With 10 or more rows in the first result, load-more is switched on; shorter
				// lists only allow pull-to-refresh.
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

					public void onRefresh() {
						loadData(0);
					}
				});
				// The load-more listener is registered under the same condition as the flags
				// above.
				if (source.size() > 9) {
					lv.setOnLoadListener(new LikeNeteasePull2RefreshListView_Delete.OnLoadMoreListener() {
	
						public void onLoadMore() {
							loadData(1);
						}
					});
				}
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
												
						String message = source.get((int)id).get("url").toString();
						String sp="kszj://news?id=";
						if(message.length()>0&&message.contains(sp)){
							String newsid=message.substring(sp.length(),message.length());
							ArrayList<HashMap<String, Object>> newssource = setAdNewsSource(newsid);
							Intent i2 = new Intent(mcontext,AllNewsContent.class);
							i2.putExtra("isshoucang", false);
							i2.putExtra("source", newssource);
							i2.putExtra("index", 0);
							mcontext.startActivity(i2);
						}
					}
				});
			}
		}
	}
	
	/**
	 * Builds a one-entry list in the shape the news screen is given, where only id, shareurl and
	 * appid carry values, and the caller opens it at index 0.
	 */
	public ArrayList<HashMap<String, Object>> setAdNewsSource(String id) {
		ArrayList<HashMap<String, Object>> source = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("id", id);
		data.put("title", "");
		data.put("catid", "");
		data.put("click", "");
		data.put("shorttitle", "");
		data.put("description", "");
		data.put("createdon", "");
		data.put("shareurl", LmqTools.BaseUrl);
		data.put("appid", LmqTools.getCurrentAppid(mcontext));
		source.add(data);
		return source;
	}
	
	
	private static final int LOAD_DATA_FINISH = 10;
	private static final int REFRESH_DATA_FINISH = 11;
	/**
	 * The Handler is created as the activity is constructed, so it runs handleMessage on the main
	 * thread, where source and the adapter are changed.
	 */
	final Handler _Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case REFRESH_DATA_FINISH:

				// If no adapter was built because the first load was empty, returned rows are
				// ignored and only the list's refresh state is reset.
				if (sa != null) {
					ArrayList<HashMap<String, Object>> datas = (ArrayList<HashMap<String, Object>>) msg.obj;
					if (datas != null && datas.size() > 0) {
						// Refresh clears and refills source in place rather than assigning a new
						// list.
						source.clear();
						source.addAll(datas);
						sa.notifyDataSetChanged();

					} else {
						Toast.makeText(mcontext, errormes,
								Toast.LENGTH_SHORT).show();
					}
				}
				if (lv != null) {
					// onRefreshComplete is called whether or not data arrived, so the pull header
					// always resets.
					lv.onRefreshComplete();
				}

				break;
			case LOAD_DATA_FINISH:
				if (sa != null) {
					ArrayList<HashMap<String, Object>> datas = (ArrayList<HashMap<String, Object>>) msg.obj;
					if (datas != null && datas.size() > 0) {
						source.addAll(datas);
						sa.notifyDataSetChanged();
					} else {
						Toast.makeText(mcontext, errormes,
								Toast.LENGTH_SHORT).show();
					}
				}
				if (lv != null) {
					lv.onLoadMoreComplete();
				}
				break;
			}
		}
	};
	
	// pType 0 refreshes the list, 1 loads the next page
	public void loadData(final int pType) {
		new Thread() {

			@Override
			public void run() {
				ArrayList<HashMap<String, Object>> _List = null;
				switch (pType) {

				case 0:
					// Refresh restarts at page 1 but restores the old index on failure; at page 3,
					// a failed refresh leaves pageIndex at 3.
					int oldIndex = pageIndex;
					pageIndex = 1;
					_List = getList();
					if (_List == null) pageIndex = oldIndex;
					break;
				case 1:
					// Load-more advances the page and steps back when getList returns null. An
					// empty page also returns null, so going from 2 to 3 with nothing on page 3
					// leaves pageIndex at 2.
					pageIndex++;
					ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
					_List = getList();
					if (_List == null) pageIndex--;
					break;
				}

				Message _Msg = null;
				if (pType == 0) {
					_Msg = _Handler.obtainMessage(REFRESH_DATA_FINISH, _List);
					_Handler.sendMessage(_Msg);
				}else if (pType == 1) {
					_Msg = _Handler.obtainMessage(LOAD_DATA_FINISH, _List);
					_Handler.sendMessage(_Msg);
				}

				getList();
			}
		}.start();
	}

	public ArrayList<HashMap<String, Object>> getList() {
		ArrayList<HashMap<String, Object>> list=null;
		try {
			
			String url = LmqTools.NewServerApi + "messagelist?eventid="+eventid+"&uid="+LmqTools.getLoginUId(mcontext)+"&page="+pageIndex;
			
			System.out.println(url);

			HttpGet httpGet = new HttpGet(url);
			DefaultHttpClient httpclient = LmqTools.getHttpClient();
			// Each list request gets a 10-second connection timeout on the client returned by
			// LmqTools.
			httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			HttpResponse response = httpclient.execute(httpGet);
			HttpEntity entity = response.getEntity();

			String str = EntityUtils.toString(entity);
			int status_code = response.getStatusLine().getStatusCode();
			if (status_code == 200) {

				JSONObject jb = new JSONObject(str);
				errorcode = jb.getInt("ret");
				errormes = jb.getString("msg");
				// A non-zero ret returns null with the server's msg in errormes, which the caller
				// shows as a toast.
				if (errorcode != 0) {
					return null;
				}
				JSONArray array = jb.getJSONArray("data");
				if (array != null && array.length() > 0) {
					HashMap<String, Object> data;
					list = new ArrayList<HashMap<String, Object>>();
					
					// Every element is copied with the same six fields; a missing key throws, and
					// the catch turns the whole page into null.
					for (int i = 0; i < array.length(); i++) {
						data= new HashMap<String, Object>();
						JSONObject jb0 = array.getJSONObject(i);
						
						data.put("id", jb0.getString("id"));
						data.put("message", jb0.getString("message"));
						data.put("uid", jb0.getString("uid"));
						data.put("createdon", jb0.getString("createdon"));
						data.put("eventid", jb0.getString("eventid"));
						data.put("url", jb0.getString("url"));
												
						list.add(data);
					}
				} else {
					errormes="没有数据";
					return null;
				}

			} else {
				errormes = status_code + "服务器连接失败";
				return null;
			}

		} catch (Exception e) {
			System.out.println("getgotoschoollist error happened  ");
			e.printStackTrace();
			errormes="获取数据失败！！";
			list=null;
		}
		return list;
	}
	
	private int deleteid = 0;

	public void deleteMessage(final int index) {
		// Asks for confirmation first; only the positive button starts the request.
		Dialog d= new AlertDialog.Builder(this)
		.setTitle("您确定要删除该消息吗？")
		.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						asyncDeleteMesage(index);
					}
				})
		.setNegativeButton("取消",	new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				dialog.dismiss();
			}}).create();
		d.show();
	}

	public void asyncDeleteMesage(final int index) {
		AsyncTask<Void, Void, Boolean> mytask = new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected void onPostExecute(Boolean result) {
				if (pdialog != null) {
					pdialog.cancel();
					pdialog.dismiss();
					pdialog = null;
				}
				if (result) {
					Toast.makeText(mcontext, "删除成功",Toast.LENGTH_SHORT).show();
					// The index captured when the request started is removed, and initListView
					// rebuilds the adapter and all listeners from the shortened list.
					source.remove(index);
					initListView();
				} else 
					Toast.makeText(mcontext, errormes,Toast.LENGTH_SHORT).show();
				
				
			}

			@Override
			protected void onPreExecute() {
				showProDialog("请稍后...");
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				// The message id and eventid are read from source on the worker thread at the
				// given index.
				return deletemes(source.get(index).get("id").toString(), source.get(index).get("eventid").toString());
			}
		};
		mytask.execute();
	}

	public void showProDialog(final String mes) {
		// onPreExecute already runs on the main thread, so runOnUiThread runs this at once and
		// pdialog is set before the request starts.
		runOnUiThread(new Runnable() {
			public void run() {
				pdialog = new ProgressDialog(MessageList_Child_Delete.this);
				pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pdialog.setTitle("");
				pdialog.setMessage(mes);
				pdialog.setIndeterminate(false);
				pdialog.setCancelable(true);
				pdialog.show();
			}
		});
	}
	
	public boolean deletemes(String messageid,String eventid) {
		boolean flag=false;
		try {
			
			// Deletion is authorised with the stored session token rather than the user id used
			// for listing.
			String url = LmqTools.NewServerApi + "removeMessage?id="+messageid+"&eventid="+eventid+"&session="+LmqTools.getSessionToken(mcontext);
			HttpGet httpGet = new HttpGet(url);
			DefaultHttpClient httpclient = LmqTools.getHttpClient();
			httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			HttpResponse response = httpclient.execute(httpGet);
			HttpEntity entity = response.getEntity();

			String str = EntityUtils.toString(entity);
			int status_code = response.getStatusLine().getStatusCode();
			if (status_code == 200) {
				JSONObject jb = new JSONObject(str);
				errorcode = jb.getInt("ret");
				errormes = jb.getString("msg");
				// flag becomes true only for HTTP 200 with ret 0; every other outcome leaves a
				// message in errormes.
				if(errorcode==0){
					flag=true;
				}
			} else {
				errormes = status_code + "服务器连接失败";
			}
		} catch (Exception e) {
			System.out.println("getgotoschoollist error happened  ");
			e.printStackTrace();
			errormes="删除失败！！";
		}
		return flag;
	}



	/**
	 * Every row accepts the delete gesture.
	 */
	public boolean isCandelete(int position) {
		return true;
	}

	public void onDelete(int ID) {
		// The index is kept until the ActionSheet reports a choice in onClick.
		this.deleteid=ID;
		ActionSheet.showSheet(mcontext, this, this);
	}

	public void onSingleTapUp() {
		
	}

	public void onBack() {
		
	}

	public void onClick(int whichButton) {
		switch (whichButton) {
		// Button 0 deletes the remembered row; any other choice does nothing.
		case 0:
			asyncDeleteMesage(deleteid);
			break;
		default:
			break;
		}
	}

	public void onCancel(DialogInterface dialog) {
		
	}
}
