/*
 * Shows the user's coupons under three status tabs, loads each tab's list from the server in the
 * background, and lets the user delete coupons or, when opened for choosing, pick one to return.
 * Selecting a tab stores its index in status, which getMyQuan sends as the state parameter. The
 * parsed rows replace source, and setData rebuilds the list adapter. In choose mode, row clicks
 * keep at most one row flagged through the isselected key and quanindex, and the sure button
 * returns that row. Deletes go through a confirmation sheet, a background request and then a full
 * reload.
 */
package com.zenretec.member;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.Toast;

import com.zenretec.adapter.Quan_ListAdapter_Delete;
import com.zenretec.horizontal.HorizontalListView;
import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;
import com.zenretec.order.IndicaterAdapter;
import com.zenretec.tool.LikeNeteasePull2RefreshListView_Delete;
import com.zenretec.tool.LmqTools;
import com.zenretec.tool.huadongdelete.ActionSheet;
import com.zenretec.tool.huadongdelete.ActionSheet.OnActionSheetSelected;
import com.zenretec.tool.huadongdelete.ListViewonSingleTapUpListenner;
import com.zenretec.tool.huadongdelete.OnDeleteListioner;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Quan extends MyActivity implements OnDeleteListioner,ListViewonSingleTapUpListenner ,OnActionSheetSelected,OnCancelListener {
	private LikeNeteasePull2RefreshListView_Delete lv;
	private ArrayList<HashMap<String, Object>> source;
	private Quan_ListAdapter_Delete sa;
	private ProgressDialog pdialog;
	private Context mcontext;
	private String errormes = "";
	/**
	 * Id and list position of the chosen coupon. quanindex is -1 when nothing is chosen, and both
	 * are reset whenever a new list arrives.
	 */
	private String quanid = "";
	private int quanindex = -1;
	
	/**
	 * True when the caller passed a nonzero ischoose extra. It enables row selection, the sure
	 * button and the isselected key in each row.
	 */
	private boolean ischoose;
	
	private IndicaterAdapter insa;
	private ArrayList<HashMap<String, Object>> insource;
	private HorizontalListView hlv;
	
	/**
	 * Index of the selected tab, sent as the state query parameter when coupons are loaded.
	 */
	private int status = 0;
	/**
	 * Set for each tab by setHSelection and passed to each new list adapter in setData.
	 */
	private boolean canDelete =false;
	/**
	 * Tab index whose isselected flag is currently 1, so the next tab change can clear it.
	 */
	private int lastitem = 0;
	
	/**
	 * Order amount from the full extra, or 0 if it is absent; a coupon whose own full value is
	 * higher cannot be chosen.
	 */
	private float shopfull;
	/**
	 * Row id from the last onDelete, kept until the action sheet reports which button was pressed.
	 */
	private int deleteid = 0;
	
	/**
	 * init must run before setIndic, because selecting the first tab starts a load that reads
	 * ischoose and lv.
	 */
	@Override
	public void onCreate() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.quanlist);
		mcontext = this;
		init();
		setIndic();
	}

	public void init() {
		Button back = (Button) findViewById(R.id.back);
		Button sure = (Button) findViewById(R.id.sure);
		
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (quanindex < 0) {
					Toast.makeText(mcontext, "请选择优惠券", Toast.LENGTH_SHORT).show();
				} else {
					Intent it = new Intent();
					// The whole row map, including its isselected key, goes back to the caller as
					// the quaninfo extra.
					it.putExtra("quaninfo", (Serializable) source.get(quanindex));
					setResult(RESULT_OK, it);
					finish();
				}
			}
		});

		lv = (LikeNeteasePull2RefreshListView_Delete) findViewById(R.id.lv2);
		source = new ArrayList<HashMap<String, Object>>();

		ischoose = getIntent().getIntExtra("ischoose", 0)==0?false:true;

		if (ischoose) {
			sure.setVisibility(View.VISIBLE);
		} else {
			sure.setVisibility(View.GONE);
		}
		
		shopfull = getIntent().getFloatExtra("full", 0.0f);
	}

	public void setData() {
		// A null or empty list, as left by a failed load, clears the adapter.
		if (source == null || source.size() == 0) {
			lv.setAdapter(null);
		} else if (lv != null) {
			// A new adapter is built on every load so it picks up the current canDelete and
			// ischoose values.
			sa = new Quan_ListAdapter_Delete(this,source,ischoose);
			sa.setDelete(canDelete);
			sa.setOnDeleteListioner(this);
			lv.setDivider(new ColorDrawable(Color.rgb(204, 204, 204)));
			lv.setDividerHeight(1);
			lv.setCacheColorHint(0);
			lv.setAdapter(sa);
			lv.setDeleteListioner(this);
			lv.setSingleTapUpListenner(this);
			lv.setCanRefresh(false);
			lv.setCanLoadMore(false);
			lv.setAutoLoadMore(false);
			lv.setMoveToFirstItemAfterRefresh(false);
			lv.setDoRefreshOnUIChanged(false);
			lv.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// onCheckItemClick treats the row id as the index into source.
					onCheckItemClick((int) id);
				}
			});
		}
	}
	
	/**
	 * Toggles the clicked coupon, in choose mode only. For example, with shopfull 80, a coupon
	 * whose full is "100" only raises a toast. With full "50", an unselected row becomes the
	 * single selected one, every other row gets isselected 0, and quanid and quanindex point at
	 * it; clicking it again clears both.
	 */
	public void onCheckItemClick(int index){
		if (ischoose) {
			String quanfull = source.get(index).get("full").toString();
			if(Float.valueOf(quanfull) > shopfull){
				Toast.makeText(mcontext,"该优惠券需购物满"+quanfull+"才能使用！",Toast.LENGTH_LONG).show();
			}else{
				int isch = Integer.valueOf(source.get(index).get("isselected").toString());
				if(isch == 0){
					source.get(index).put("isselected", 1);
					for(int i=0; i<source.size(); i++){
						if(i == index){
							source.get(i).put("isselected", 1);
						}else{
							source.get(i).put("isselected", 0);
						}
					}
					quanid = source.get(index).get("id").toString();
					quanindex = index;
				}else{
					source.get(index).put("isselected", 0);
					quanid = "";
					quanindex = -1;
				}
				sa.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Loads the current tab's coupons off the UI thread while a progress dialog shows. If no
	 * session cookie is known, one is requested and saved under appcookie first; when none comes
	 * back, nothing is fetched and the result is null.
	 */
	public void asyngetData() {
		AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>> mytask = new AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>>() {
			
			@Override
			protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
				if (pdialog != null) {
					pdialog.cancel();
					pdialog.dismiss();
					pdialog = null;
				}
				// Selection is reset because old indexes do not apply to the new list.
				quanid = "";
				quanindex = -1;
				if (result != null && result.size() != 0) {
					source = result;
				} else {
					Toast.makeText(Quan.this, "没有数据！", Toast.LENGTH_SHORT).show();
					source = null;
				}
				setData();
			}

			@Override
			protected void onPreExecute() {
				showProDialog("请稍后...");
			}

			@Override
			protected ArrayList<HashMap<String, Object>> doInBackground(Void... params) {
				ArrayList<HashMap<String, Object>> myQuan = null;
				if (LmqTools.isCookId(mcontext)) {
					myQuan = getMyQuan();
				} else {
					String session = LmqTools.getCookie_Request(mcontext);
					if (session != null && session.length() > 0) {
						LmqTools.saveCookiePreference(mcontext, "appcookie", "ksb=ksbid=" + session);
						myQuan = getMyQuan();
					}
				}
				return myQuan;
			}
		};
		mytask.execute();
	}

	// 显示正在等待对话框
	@Override
	public void showProDialog(final String mes) {
		// Any open dialog is closed first so that pdialog tracks only one. The new dialog is built
		// on the UI thread.
		if (pdialog != null) {
			pdialog.cancel();
			pdialog.dismiss();
			pdialog = null;
		}
		runOnUiThread(new Runnable() {
			public void run() {
				pdialog = new ProgressDialog(Quan.this);
				pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pdialog.setTitle("");
				pdialog.setMessage(mes);
				pdialog.setIndeterminate(false);
				pdialog.setCancelable(true);
				pdialog.setOnCancelListener(new OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
					}
				});
				pdialog.show();
			}
		});
	}

	/**
	 * Posts to the quan endpoint with state set to the current tab index and the saved cookie. It
	 * returns the parsed rows, or null when the HTTP status is not 200, error_code is nonzero,
	 * data is an empty array, or an exception occurs; in the first three cases errormes holds the
	 * reason.
	 */
	@SuppressWarnings("deprecation")
	public ArrayList<HashMap<String, Object>> getMyQuan() {
		HttpPost post = null;
		DefaultHttpClient httpClient = null;
		ArrayList<HashMap<String, Object>> orders = new ArrayList<HashMap<String, Object>>();
		String url = LmqTools.BaseServerExamUrl + "quan?state=" + status;
		try {
			System.out.println(url);
			post = new HttpPost(url);
			httpClient = LmqTools.getHttpClient();
			post.addHeader("Cookie",LmqTools.getCookiePreference(this));
			HttpResponse response = httpClient.execute(post);
			HttpEntity entity = response.getEntity();
			String str = EntityUtils.toString(entity);
			int satuscode = response.getStatusLine().getStatusCode();
			System.out.println(satuscode + "  "+ str);
			if (satuscode == 200) {
				JSONObject jb = new JSONObject(str);
				int error = jb.getInt("error_code");
				errormes = jb.getString("error_message");
				if (error != 0) {
					return null;
				} else {
					JSONArray jArr = jb.getJSONArray("data");
					if (jArr.toString().equalsIgnoreCase("[]")) {
						errormes = "您还没有优惠券";
						return null;
					} else {
						orders = tranOrderList(jArr.toString());
					}
				}
			} else {
				errormes = satuscode + "服务器连接失败！";
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			orders = null;
		}
		return orders;
	}

	/**
	 * Turns a JSON array of coupons into row maps: id as an int and name, price, full, start and
	 * stop as strings, plus isselected 0 in choose mode. An empty array gives null. A
	 * JSONException stops the loop and returns the rows parsed before it, for example two rows if
	 * the third object lacks price.
	 */
	public ArrayList<HashMap<String, Object>> tranOrderList(String str) {
		ArrayList<HashMap<String, Object>> childs = new ArrayList<HashMap<String, Object>>();
		try {
			JSONArray jArr = new JSONArray(str);
			if (jArr.length() > 0) {
				for (int i = 0; i < jArr.length(); i++) {
					HashMap<String, Object> app = new HashMap<String, Object>();
					JSONObject jObj = jArr.getJSONObject(i);
					app.put("id", jObj.getInt("id"));
					app.put("name", jObj.getString("name"));
					app.put("price", jObj.getString("price"));
					app.put("full", jObj.getString("full"));
					app.put("start", jObj.getString("start"));
					app.put("stop", jObj.getString("stop"));
					if (ischoose) {
						app.put("isselected", 0);
					}
					childs.add(app);
				}
			} else {
				childs = null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return childs;
	}

	/**
	 * 设置indicator
	 */
	public void setIndic() {
		// Builds the three tab entries with the first one marked selected, then hands them to
		// setHListView.
		hlv = (HorizontalListView) findViewById(R.id.lv);
		insource = new ArrayList<HashMap<String, Object>>();

		HashMap<String, Object> data1 = new HashMap<String, Object>();
		data1.put("name", "未使用");
		data1.put("isselected", 1);
		insource.add(data1);

		HashMap<String, Object> data2 = new HashMap<String, Object>();
		data2.put("name", "已过期");
		data2.put("isselected", 0);
		insource.add(data2);

		HashMap<String, Object> data3 = new HashMap<String, Object>();
		data3.put("name", "已使用");
		data3.put("isselected", 0);
		insource.add(data3);

		setHListView();
	}

	/**
	 * Binds the tab adapter and click handler, then selects lastitem; on the first call this is
	 * tab 0, which triggers the first coupon load.
	 */
	public void setHListView() {
		if (insource == null || insource.size() == 0) {
			insa = null;
			hlv.setVisibility(View.GONE);
		} else {
			hlv.setVisibility(View.VISIBLE);
			insa = new IndicaterAdapter(mcontext, insource);
			hlv.setAdapter(insa);
			hlv.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					try {
						setHSelection((int) id);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			setHSelection(lastitem);
		}
	}

	/**
	 * Switches tabs. The third tab disables deleting, the isselected flag moves from lastitem to
	 * position, and status takes the new index before the list reloads. Because the old flag is
	 * cleared before the new one is set, reselecting the same tab keeps it marked.
	 */
	public void setHSelection(int position) {
		if (position == 2) {
			canDelete = false;
		} else {
			canDelete = true;
		}
		insource.get(lastitem).put("isselected", 0);
		insource.get(position).put("isselected", 1);
		lastitem = position;
		insa.notifyDataSetChanged();
		hlv.setSelection(position);
		status = position;
		asyngetData();
	}

	/**
	 * 确认后删除优惠券
	 * 
	 * @param index
	 */
	public void deleteMessage(final int index){
		// Asks for confirmation and only then starts the delete for the given list index; cancel
		// just closes the dialog.
		Dialog d = new AlertDialog.Builder(mcontext).setTitle("您确定要删除该优惠券吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						asyncDeleteMesage(index);

					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						dialog.dismiss();
					}
				}).create();
		d.show();
	}

	/**
	 * Deletes the coupon at index in source in the background, with the same cookie setup as
	 * asyngetData. On success the whole list reloads. On failure, including a missing session that
	 * leaves the result null, errormes is shown.
	 */
	public void asyncDeleteMesage(final int index) {
		AsyncTask<Void, Void, Boolean> mytask = new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected void onPostExecute(Boolean result) {
				if (pdialog != null) {
					pdialog.cancel();
					pdialog.dismiss();
					pdialog = null;
				}
				if (result != null && result) {
					Toast.makeText(mcontext, "删除成功", Toast.LENGTH_SHORT).show();
					asyngetData();
				} else {
					Toast.makeText(mcontext, errormes, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			protected void onPreExecute() {
				showProDialog("请稍后...");
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				Boolean b = null;
				if (LmqTools.isCookId(mcontext)) {
					b = deletemes(source.get(index).get("id").toString());
				} else {
					String session = LmqTools.getCookie_Request(mcontext);
					if (session != null && session.length() > 0) {
						LmqTools.saveCookiePreference(mcontext, "appcookie",
								"ksb=ksbid=" + session);
						b = deletemes(source.get(index).get("id").toString());
					}
				}
				return b;
			}
		};
		mytask.execute();
	}

	/**
	 * Sends a GET to deletequan with the coupon id and session token, allowing 10 seconds to
	 * connect. The result is the boolean data field only when the status is 200 and error_code is
	 * 0. Every other outcome returns false, with errormes set from the server, from the status
	 * code, or to a fixed text on exceptions.
	 */
	@SuppressWarnings("deprecation")
	public boolean deletemes(String id) {
		HttpGet httpGet;
		DefaultHttpClient httpclient;
		boolean z = false;
		try {
			String url = LmqTools.BaseServerExamUrl + "deletequan?id="+ id +"&session="+LmqTools.getSessionToken(mcontext);
			httpGet = new HttpGet(url);
			httpclient = LmqTools.getHttpClient();
			httpGet.addHeader("Cookie",LmqTools.getCookiePreference(this));
			httpclient.getParams().setParameter(
					HttpConnectionParams.CONNECTION_TIMEOUT, 10000);
			HttpResponse response = httpclient.execute(httpGet);
			HttpEntity entity = response.getEntity();
			String str = EntityUtils.toString(entity);
			int status_code = response.getStatusLine().getStatusCode();
			if (status_code == 200) {
				JSONObject jb = new JSONObject(str);
				int errorcode = jb.getInt("error_code");
				errormes = jb.getString("error_message");
				if (errorcode == 0) {
					z = jb.getBoolean("data");
				}
			} else {
				errormes = status_code + "服务器连接失败";
			}
		} catch (Exception e) {
			System.out.println("getgotoschoollist error happened  ");
			e.printStackTrace();
			errormes = "删除失败！！";
			z = false;
		}
		return z;
	}

	@Override
	public void onSingleTapUp() {
		
	}

	/**
	 * Remembers the row and shows an action sheet that reports its choice to onClick and its
	 * dismissal to onCancel.
	 */
	@Override
	public void onDelete(int ID) {
		deleteid = ID;
		ActionSheet.showSheet(mcontext,this,this);
	}

	@Override
	public void onBack() {
		
	}

	@Override
	public boolean isCandelete(int position) {
		return false;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
	}

	/**
	 * Button 0 of the action sheet deletes the remembered row without a further confirmation;
	 * button 1 does nothing.
	 */
	@Override
	public void onClick(int whichButton) {
		switch (whichButton) {
		case 0:
			asyncDeleteMesage(deleteid);
			break;
		case 1:
			break;
		}
	}
}
