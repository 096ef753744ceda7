/*
 * Shows the user's saved shipping addresses fetched from the server, and lets the user pick one,
 * edit it, make it the default, or delete it. Each onResume starts asyncgetAddressList. Its
 * background step makes sure a cookie exists and calls getAddressList, which parses the reply with
 * tranAddressList. Its onPostExecute then stores datas, resets the parallel choosesource array and
 * rebuilds the list through setListView. Deletions run removeAddress in background tasks, and
 * asyncDeleteSelect reloads the list on success. The tasks share pdialog, opened by showProDialog
 * before each request and closed in each onPostExecute, and errormes, which the request writes and
 * the toasts show.
 */
package com.zenretec.ksb.shopping;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zenretec.adapter.AddressListAdapter;
import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;
import com.zenretec.member.AddPlace;
import com.zenretec.tool.LmqTools;
import com.zenretec.tool.huadongdelete.ActionSheet;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressList extends MyActivity implements ActionSheet.OnActionSheetSelected,
		DialogInterface.OnCancelListener {
	/**
	 * One progress dialog shared by every task; each onPostExecute cancels it and sets it to null
	 * so the next showProDialog starts fresh.
	 */
	private ProgressDialog pdialog;
	private Context mcontext;
	/**
	 * Rows from tranAddressList, each a map with keys id (an Integer), name, sheng, shi, addr,
	 * zipcode, tel and mobile; null when the last load returned nothing.
	 */
	private ArrayList<HashMap<String, Object>> datas;
	private ListView lv;
	private AddressListAdapter sa;
	private RelativeLayout bottomrelative;
	// 用于标记是否显示checkbox
	private boolean isEdit = false;
	/**
	 * Parallel to datas: entry i is 1 when row i is chosen for bulk deletion, else 0; a new zeroed
	 * array is made after each successful load so its length matches the fresh datas.
	 */
	private int[] choosesource;
	private LinearLayout addaddress;
	// 1，购物车跳转过来，返回地址列表，选择地址后返回
	private int tag = 0;
	// 标记是否全选
	private boolean isquanxuan = false;
	/**
	 * Message of the last request, written on the background thread by getAddressList or
	 * removeAddress and shown in toasts from onPostExecute; starts empty.
	 */
	private String errormes = "";
	/** 记录删除操作所选中的项目 */
	private int selectedIndex = 0;

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads every time the screen comes back, so an address added or edited in AddPlace
		// shows up without extra calls.
		asyncgetAddressList();
	}

	@Override
	public void onCreate() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.addresslist);
		mcontext = this;
		// init must run first: it assigns bottomrelative, which the tag check below hides.
		init();
		// 1，购物车跳转过来，返回地址列表，选择地址后返回
		// 2，个人中心，管理地址，不能选择地址，只能管理
		tag = this.getIntent().getIntExtra("tag", 0);
		if (tag == 1) {
			bottomrelative.setVisibility(View.GONE);
		}
	}

	public void init() {
		// 返回
		Button back = (Button) this.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		lv = (ListView) findViewById(R.id.list);

		// 添加地址
		addaddress = (LinearLayout) this.findViewById(R.id.addaddress);
		addaddress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent it = new Intent(AddressList.this, AddPlace.class);
				startActivity(it);
			}
		});
		bottomrelative = (RelativeLayout) this.findViewById(R.id.bottomrelative);
	}

	/**
	 * 删除选中的项目
	 */
	public void deleteSelect() {
		// Nothing loaded yet or an empty list: return silently, without a toast.
		if (choosesource == null || choosesource.length == 0) {
			return;
		}
		if (checkHasChose()) {
			// 获取权限，删除选中的项目
			asyncDeleteSelect();
		} else {
			Toast.makeText(mcontext, "未选择删除项！", Toast.LENGTH_SHORT).show();
		}
	}

	public void asyncDeleteSelect() {
		AsyncTask<Void, Void, Boolean> mytask = new AsyncTask<Void, Void, Boolean>() {
			protected void onPostExecute(Boolean result) {
				if (pdialog != null) {
					pdialog.cancel();
					pdialog.dismiss();
					pdialog = null;
				}
				if (result) {
					Toast.makeText(mcontext, "删除成功！", Toast.LENGTH_SHORT).show();
					// Reload so the deleted rows disappear and choosesource is rebuilt.
					asyncgetAddressList();
				} else {
					Toast.makeText(mcontext, errormes, Toast.LENGTH_SHORT).show();
				}
			}

			protected void onPreExecute() {
				showProDialog("请稍后...");
			}

			@Override
			protected Boolean doInBackground(Void... arg0) {
				try {
					// Deletes every chosen row one request at a time and keeps going after a
					// failure, so the result is true only when all requests succeed, and errormes
					// holds the message of the last request. Example: choosesource {1,0,1} sends
					// two requests, for rows 0 and 2.
					boolean isdeleteall = true;
					for (int i = 0; i < choosesource.length; i++) {
						int c = choosesource[i];
						if (c == 1) {
							boolean result = removeAddress(datas.get(i).get("id").toString());
							if (result == false) {
								isdeleteall = false;
							}
						}
					}
					return isdeleteall;
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			}

		};
		mytask.execute();
	}

	/**
	 * 删除指定位置的项目
	 */
	public void asyncDeleteSelect(final int index) {
		AsyncTask<Void, Void, Boolean> mytask = new AsyncTask<Void, Void, Boolean>() {
			protected void onPostExecute(Boolean result) {
				if (pdialog != null) {
					pdialog.cancel();
					pdialog.dismiss();
					pdialog = null;
				}
				if (result) {
					// Checked before the reload below, while datas still holds the deleted row; if
					// that row was the stored default, the default is cleared.
					boolean isdefault = LmqTools.isDefaultAddress(mcontext, datas.get(index));
					if (isdefault) {
						LmqTools.setDefaultAddress_Default(mcontext, null);
					}
					Toast.makeText(mcontext, "删除成功！", Toast.LENGTH_SHORT).show();
					asyncgetAddressList();
				} else {
					Toast.makeText(mcontext, errormes, Toast.LENGTH_SHORT).show();
				}
			}

			protected void onPreExecute() {
				showProDialog("请稍后...");
			}

			@Override
			protected Boolean doInBackground(Void... arg0) {
				try {
					return removeAddress(datas.get(index).get("id").toString());
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			}

		};
		mytask.execute();
	}

	/**
	 * 检查是否至少有一个选择
	 * 
	 * @return
	 */
	public boolean checkHasChose() {
		if (choosesource == null || choosesource.length == 0) {
			return false;
		}
		// Returns on the first 1 found; for example {0,0,1} gives true, while {0,0} gives false.
		for (int i = 0; i < choosesource.length; i++) {
			int ischose = choosesource[i];
			if (ischose == 1) {
				return true;
			}
		}
		return false;
	}

	/** 反选 */
	public void chooseOne(int index) {
		// Flips between 0 and 1, then rebuilds the adapter so the row's check state redraws; index
		// must lie within datas.
		this.choosesource[index] = choosesource[index] == 1 ? 0 : 1;
		setListView();
	}

	/** 设置默认地址 */
	public void item_setDefault(int index) {
		// Stores the whole row map locally without any server request; refreshing the adapter lets
		// the rows redraw against the new default.
		LmqTools.setDefaultAddress_Default(mcontext, datas.get(index));
		sa.notifyDataSetChanged();
	}

	/** 编辑地址 */
	public void item_Edit(int index) {
		Intent it = new Intent(this, AddPlace.class);
		// Passes tag 1 and the row map as info, the same extras the list click uses.
		it.putExtra("tag", 1);
		it.putExtra("info", datas.get(index));
		this.startActivity(it);
	}

	/** 删除地址 */
	public void item_Delete(int index) {
		selectedIndex = index;
		// Passes this activity as both the selection listener and the cancel listener; the choice
		// arrives in onClick.
		ActionSheet.showSheet(mcontext, this, this);
	}

	/** 点击选项 */
	public void item_Onclick(int index) {
		// 如果是购物车模式的话，返回选择好的项
		if (tag != 0) {
			Intent it = new Intent();
			it.putExtra("info", datas.get(index));
			setResult(RESULT_OK, it);
			finish();
		}
	}

	public void setListView() {
		// Null or empty datas shows the add-address entry, hides the bottom bar and the list, and
		// clears the adapter. Otherwise a new adapter is built from the current isEdit and
		// choosesource, so changes to those appear only after this call.
		if (datas != null && datas.size() > 0) {
			lv.setVisibility(View.VISIBLE);
		} else {
			addaddress.setVisibility(View.VISIBLE);
			bottomrelative.setVisibility(View.GONE);
			lv.setVisibility(View.GONE);
		}
		if (datas == null || datas.size() == 0) {
			lv.setAdapter(null);
			return;
		}

		sa = new AddressListAdapter(this, datas, isEdit, choosesource);
		// Light grey divider 20 px high; a cache color hint of 0 keeps scrolling from painting a
		// solid background.
		lv.setDivider(new ColorDrawable(Color.rgb(0xee, 0xee, 0xee)));
		lv.setDividerHeight(20);
		lv.setCacheColorHint(0);

		lv.setAdapter(sa);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// 1，购物车跳转过来，返回地址列表，选择地址后返回
				// 2，个人中心，管理地址，不能选择地址，只能管理
				if (tag == 0) {
					if (isEdit) {
						chooseOne(arg2);
					} else {
						Intent it = new Intent(AddressList.this,
								AddPlace.class);
						it.putExtra("tag", 1);
						it.putExtra("info", datas.get(arg2));
						startActivity(it);
					}
				} else {
					Intent it = new Intent();
					it.putExtra("info", datas.get(arg2));
					AddressList.this.setResult(RESULT_OK, it);
					finish();
				}
			}
		});
	}

	/**
	 * 异步获取地址列表
	 */
	public void asyncgetAddressList() {
		AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>> mytask = new AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>>() {
			protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
				if (pdialog != null) {
					pdialog.cancel();
					pdialog.dismiss();
					pdialog = null;
				}
				// On success every choice is reset to 0 for the new rows.
				if (result != null && result.size() > 0) {
					datas = result;
					choosesource = new int[datas.size()];
					for (int i = 0; i < choosesource.length; i++) {
						choosesource[i] = 0;
					}
					setListView();
				} else {
					// Failure or no rows: leave edit and select-all mode, show the add entry and
					// toast errormes, which still holds whatever the last request wrote, or is
					// empty if none ran.
					datas = null;
					isquanxuan = false;
					isEdit = false;
					addaddress.setVisibility(View.VISIBLE);
					bottomrelative.setVisibility(View.GONE);
					setListView();
					Toast.makeText(mcontext, errormes, Toast.LENGTH_SHORT).show();
				}
			}

			protected void onPreExecute() {
				showProDialog("请稍后...");
			}

			@Override
			protected ArrayList<HashMap<String, Object>> doInBackground(Void... arg0) {
				// Without a stored cookie id, fetch a session first and save it under appcookie
				// with the ksb=ksbid= prefix; with no session, return null and make no request.
				if (LmqTools.isCookId(AddressList.this)) {
					return getAddressList();
				} else {
					String session = LmqTools.getCookie_Request(AddressList.this);
					if (session != null && session.length() > 0) {
						LmqTools.saveCookiePreference(AddressList.this, "appcookie", "ksb=ksbid=" + session);
						return getAddressList();
					} else {
						return null;
					}
				}
			}

		};
		mytask.execute();
	}

	public ArrayList<HashMap<String, Object>> getAddressList() {
		String url = LmqTools.BaseServerExamUrl + "Address";
		try {
			HttpPost post = new HttpPost(url);
			DefaultHttpClient cilent = LmqTools.getHttpClient();
			// Sends the saved cookie; the HTTP status and error_code decide the result.
			post.addHeader("Cookie", LmqTools.getCookiePreference(mcontext));
			HttpResponse responst = cilent.execute(post);
			HttpEntity entity = responst.getEntity();
			String str = EntityUtils.toString(entity);
			/** 拿到返回状态码 */
			int status = responst.getStatusLine().getStatusCode();
			System.out.println(status + "   " + str);
			// Returns rows only for HTTP 200 with error_code 0 and a non-empty data array; every
			// other path returns null, with errormes taken from error_message or set locally for a
			// bad status or an exception.
			if (status == 200) {
				JSONObject jb = new JSONObject(str);
				JSONArray jArray = new JSONArray();
				int error = jb.getInt("error_code");
				errormes = jb.getString("error_message");
				if (error == 0) {
					jArray = jb.getJSONArray("data");
					if (jArray.toString().equalsIgnoreCase("[]")) {
						// An empty array clears the stored address data and the default address.
						LmqTools.setDefaultAddress(mcontext, "");
						LmqTools.setDefaultAddress_Default(mcontext, null);
						errormes = "没有相关数据";
						return null;
					} else {
						// Keeps the raw data array text, then parses it into row maps.
						LmqTools.setDefaultAddress(mcontext, jb.getString("data"));
						return tranAddressList(jArray.toString());
					}
				} else {
					return null;
				}
			} else {
				errormes = "服务器请求失败";
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			errormes = "数据处理异常";
			return null;
		}
	}

	public static ArrayList<HashMap<String, Object>> tranAddressList(String str) {
		ArrayList<HashMap<String, Object>> childs = new ArrayList<HashMap<String, Object>>();
		try {
			JSONArray jArr = new JSONArray(str);
			// An empty array gives null, not an empty list; text that is not a JSON array gives an
			// empty list.
			if (jArr.length() > 0) {
				for (int i = 0; i < jArr.length(); i++) {
					HashMap<String, Object> app = new HashMap<String, Object>();
					JSONObject jObj = jArr.getJSONObject(i);
					// 返回地址的属性
					app.put("id", jObj.getInt("id"));
					app.put("name", jObj.getString("name"));
					app.put("sheng", jObj.getString("sheng"));
					app.put("shi", jObj.getString("shi"));
					app.put("addr", jObj.getString("addr"));
					app.put("zipcode", jObj.getString("zipcode"));
					app.put("tel", jObj.getString("tel"));
					app.put("mobile", jObj.getString("mobile"));
					childs.add(app);
				}
			} else {
				return null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return childs;
	}

	/**
	 * Dismisses any open dialog, then builds the new one on the UI thread, so pdialog is set before
	 * the task can finish and is dismissed on the thread that owns it.
	 */
	public void showProDialog(final String mes) {
		if (pdialog != null) {
			pdialog.cancel();
			pdialog.dismiss();
			pdialog = null;
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				pdialog = new ProgressDialog(mcontext);
				pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pdialog.setTitle("");
				pdialog.setMessage(mes);
				pdialog.setIndeterminate(false);
				// The back key closes the dialog, and the empty listener leaves the running task
				// alone, so its result still arrives.
				pdialog.setCancelable(true);
				pdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
					}
				});
				pdialog.show();
			}
		});
	}

	/**
	 * 根据id删除地址
	 */
	public void asyncRemoveAddress(final String id) {
		// Deletes by id without reloading the list; only a failure shows a toast.
		AsyncTask<Void, Void, Boolean> mytask = new AsyncTask<Void, Void, Boolean>() {
			protected void onPostExecute(Boolean result) {
				if (pdialog != null) {
					pdialog.cancel();
					pdialog.dismiss();
					pdialog = null;
				}
				if (!result) {
					Toast.makeText(mcontext, errormes, Toast.LENGTH_SHORT).show();
				}
			}

			protected void onPreExecute() {
				showProDialog("请稍后...");
			}

			@Override
			protected Boolean doInBackground(Void... arg0) {
				return removeAddress(id);
			}

		};
		mytask.execute();
	}

	public boolean removeAddress(String id) {
		// id goes straight into the query string; the result is true only for HTTP 200 with
		// error_code 0.
		String url = LmqTools.BaseServerExamUrl + "RemoveAddress?id=" + id;
		try {
			HttpPost post = new HttpPost(url);
			DefaultHttpClient cilent = LmqTools.getHttpClient();
			post.addHeader("Cookie", LmqTools.getCookiePreference(mcontext));
			HttpResponse responst = cilent.execute(post);
			HttpEntity entity = responst.getEntity();
			String str = EntityUtils.toString(entity);
			/** 拿到返回状态码 */
			int status = responst.getStatusLine().getStatusCode();
			System.out.println(status + "   " + str);
			if (status == 200) {
				JSONObject jb = new JSONObject(str);
				JSONArray jArray = new JSONArray();
				int error = jb.getInt("error_code");
				errormes = jb.getString("error_message");
				if (error == 0) {
					return true;
				} else {
					return false;
				}
			} else {
				errormes = "服务器请求失败";
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			errormes = "数据处理异常";
			return false;
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
	}

	@Override
	public void onClick(int whichButton) {
		switch (whichButton) {
			// Button 0 is the delete entry; other indexes are ignored.
			case 0 :// 删除项
				asyncDeleteSelect(selectedIndex);
				break;
		}
	}
}
