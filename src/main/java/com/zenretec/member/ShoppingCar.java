/*
 * Shows the user's shopping cart and drives checkout. Every onResume reloads the cart from the
 * server in an AsyncTask, parses it into HashMap rows held in source, and binds them to a
 * slide-to-delete list. The methods that take a row index (quantity up, down or set, delete,
 * select) post to the server and, on success, patch source and call setZongji. setZongji rebuilds
 * chosesource and the total tom, which the buy button reads. Depending on the server's hasbook
 * flag, buy either opens an order form or submits the order directly, then removes the selected
 * rows and opens payment. Each background call first obtains a session cookie when
 * LmqTools.isCookId is false, and any failure is reported through errormes.
 */
package com.zenretec.member;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenretec.adapter.ShoppingCar_ListAdapter_Delete;
import com.zenretec.ksb.MyActivity;
import com.zenretec.ksb.R;
import com.zenretec.ksb.shopping.Shopping_AddOrder_Car;
import com.zenretec.ksb.shopping.Shopping_List_ItemInfo;
import com.zenretec.order.Order_Pay;
import com.zenretec.tool.LmqTools;
import com.zenretec.tool.huadongdelete.ActionSheet;
import com.zenretec.tool.huadongdelete.DelSlideListView;
import com.zenretec.tool.huadongdelete.ListViewonSingleTapUpListenner;
import com.zenretec.tool.huadongdelete.OnDeleteListioner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ShoppingCar extends MyActivity implements OnDeleteListioner, ListViewonSingleTapUpListenner,
		ActionSheet.OnActionSheetSelected, DialogInterface.OnCancelListener {
	/**
	 * The one progress dialog shared by all tasks. showProDialog replaces the reference, and each
	 * onPostExecute cancels and dismisses it if it is set.
	 */
	private ProgressDialog pdialog = null;

	private DelSlideListView lv;

	/**
	 * Cart rows in list order, so a row index passed to the row methods is a position here. Each
	 * map holds id, name, price (String), quantity (Integer), goodstype, image, key and isselected
	 * (1 or 0).
	 */
	private ArrayList<HashMap<String, Object>> source;
	private ShoppingCar_ListAdapter_Delete sa;
	private Context mcontext;
	/**
	 * Last error text. It is written by the network methods on the background thread and shown in
	 * a toast by onPostExecute when a call fails.
	 */
	private String errormes = "";
	private RelativeLayout bottomrelative;
	private Button buy;
	private Button choseall;
	private TextView zongji;
	/**
	 * Rows of source whose isselected is 1, rebuilt by setZongji. It holds the same map objects as
	 * source, so a change to a row shows in both lists.
	 */
	private ArrayList<HashMap<String, Object>> chosesource;
	/**
	 * True when every row is selected. setZongji recomputes it, and the choseall button flips it
	 * before applying it to all rows.
	 */
	private boolean isquanxuan = true;
	/**
	 * Sum of price times quantity over chosesource, recomputed by setZongji and passed to the
	 * order form.
	 */
	private double tom = 0.0;
	/**
	 * Cart-level fields from the last successful parse. getList, addCount and removeItem each
	 * overwrite it, and the buy button reads hasbook from it.
	 */
	private HashMap<String, Object> info;

	/**
	 * Row position recorded by onDelete and used when the action sheet reports button 0.
	 */
	private int deleteid = 0;

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on the first show after onCreate and on every later return, so the list always
		// shows server state and all local selection is reset.
		asyncGetShoppingCar();
	}

	@Override
	public void onCreate() {
		// Must come before setContentView; Android rejects window features requested after the
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shoppingcar2);
		// Kept so the anonymous listeners and tasks can reach the activity, since this inside them
		// is the inner object.
		mcontext = ShoppingCar.this;
		init();

	}

	public void init() {
		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShoppingCar.this.finish();
			}
		});

		bottomrelative = (RelativeLayout) findViewById(R.id.bottomrelative);
		lv = (DelSlideListView) findViewById(R.id.list);
		buy = (Button) findViewById(R.id.order_func);
		choseall = (Button) findViewById(R.id.choseall);
		zongji = (TextView) findViewById(R.id.zongji);

		buy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// chosesource is null until the first load, and it is empty when every row is
				// unselected.
				if (chosesource == null || chosesource.size() == 0) {
					Toast.makeText(mcontext, "您还没有选择商品！", Toast.LENGTH_SHORT).show();
					return;
				}

				// A hasbook of 1 routes to the order form with the total and the selected rows.
				// Any other value submits the order straight from this screen.
				if (Integer.valueOf(info.get("hasbook").toString()) == 1) {
					Intent it = new Intent(mcontext, Shopping_AddOrder_Car.class);
					it.putExtra("tom", tom);
					it.putExtra("source", chosesource);
					startActivity(it);
				} else {
					// ids is built from every selected row as "id:goodstype:quantity" joined by
					// commas. For example, two rows give "12:1:2,15:0:1".
					String ids = "";
					for (int i = 0; i < chosesource.size(); i++) {
						if (i > 0) {
							ids += ",";
						}
						ids += chosesource.get(i).get("id").toString() + ":" + chosesource.get(i).get("goodstype").toString() + ":"
								+ chosesource.get(i).get("quantity").toString();
					}
					// The order is sent with the logged-in phone number as the mobile field.
					String phone = LmqTools.getLoginPhone(mcontext);
					asyncAddOrder(ids, phone);
				}
			}
		});

		choseall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The flip happens before choseAll. When every row is selected, isquanxuan goes
				// from true to false and all rows are cleared. With a partial selection it goes
				// from false to true and all rows are selected.
				isquanxuan = !isquanxuan;
				choseAll();
			}
		});

	};

	/**
	 * Loads the whole cart. A non-empty result replaces source, recomputes the totals and rebuilds
	 * the adapter. A null or empty result hides the list and bottom bar and toasts errormes.
	 */
	public void asyncGetShoppingCar() {
		AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>> mytask = new AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>>() {

			@Override
			protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
				// Cancelling and dismissing, then nulling, keeps a later task from closing a
				// dialog that is already gone.
				if (pdialog != null) {
					pdialog.cancel();
					pdialog.dismiss();
					pdialog = null;
				}

				if (result != null && result.size() > 0) {
					bottomrelative.setVisibility(View.VISIBLE);
					// The rows are replaced wholesale, and the parser marks each one selected.
					source = result;
					setZongji();
					setListView();

				} else {
					// Empty-cart state: the totals bar is hidden together with the list.
					bottomrelative.setVisibility(View.GONE);
					sa = null;
					lv.setVisibility(View.GONE);
					Toast.makeText(mcontext, errormes, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			protected void onPreExecute() {
				showProDialog("请稍后...");
			}

			@Override
			protected ArrayList<HashMap<String, Object>> doInBackground(Void... params) {
				ArrayList<HashMap<String, Object>> list = null;
				// Without a stored cookie id, a session is requested first and saved as the cookie
				// preference "ksb=ksbid=" plus the session. If no session comes back, list stays
				// null and the failure branch runs with whatever errormes already holds.
				if (!LmqTools.isCookId(ShoppingCar.this)) {
					String session = LmqTools.getCookie_Request(ShoppingCar.this);
					if (session != null && session.length() > 0) {
						LmqTools.saveCookiePreference(ShoppingCar.this, "appcookie", "ksb=ksbid=" + session);
						list = getList();
					}
				} else {
					list = getList();
				}

				return list;
			}

		};
		mytask.execute();
	}

	/**
	 * Removes one row on the server. On success the row at index is dropped locally without a
	 * reload. On failure the full cart is reloaded so the list matches the server again. index
	 * must still point at the same row when the task ends.
	 */
	public void asyncRemoveShoppingCar(final int index, final String id, final String goodstype) {
		AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>> mytask = new AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>>() {

			@Override
			protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
				if (pdialog != null) {
					pdialog.cancel();
					pdialog.dismiss();
					pdialog = null;
				}

				if (result != null && result.size() > 0) {

					// The returned list is only checked for size and then discarded. Removing the
					// last row makes removeItem return null, because items comes back as "[]".
					// That goes to the reload branch, which then shows the empty state.
					source.remove(index);
					setZongji();
					sa.notifyDataSetChanged();
					lv.onSingleTapUp(null);

				} else {
					// The reload starts before the toast, and the toast shows errormes from the
					// failed remove.
					asyncGetShoppingCar();
					Toast.makeText(mcontext, errormes, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			protected void onPreExecute() {
				showProDialog("");
			}

			@Override
			protected ArrayList<HashMap<String, Object>> doInBackground(Void... params) {
				ArrayList<HashMap<String, Object>> list = null;
				if (!LmqTools.isCookId(ShoppingCar.this)) {
					String session = LmqTools.getCookie_Request(ShoppingCar.this);
					if (session != null && session.length() > 0) {
						LmqTools.saveCookiePreference(ShoppingCar.this, "appcookie", "ksb=ksbid=" + session);
						list = removeItem(id, goodstype);
					}
				} else {
					list = removeItem(id, goodstype);
				}

				return list;
			}

		};
		mytask.execute();
	}

	/**
	 * Posts to myshopcar with the stored cookie and parses the cart. It returns null on a non-200
	 * status, a nonzero error_code, data or items equal to "[]", or any exception such as a
	 * missing key. On a nonzero error_code, errormes keeps the server's error_message.
	 */
	public ArrayList<HashMap<String, Object>> getList() {
		ArrayList<HashMap<String, Object>> shoplist = new ArrayList<HashMap<String, Object>>();

		String url = LmqTools.BaseServerExamUrl + "myshopcar";
		try {
			HttpPost post = new HttpPost(url);
			post.addHeader("Cookie", LmqTools.getCookiePreference(ShoppingCar.this));
			DefaultHttpClient cilent = LmqTools.getHttpClient();
			HttpResponse responst = cilent.execute(post);
			HttpEntity entity = responst.getEntity();
			String str = EntityUtils.toString(entity);
			int status = responst.getStatusLine().getStatusCode();
			// Prints the status and raw body to standard output.
			System.out.println(status + "   " + str);
			if (status == 200) {
				JSONObject jb = new JSONObject(str);
				JSONArray jArray = new JSONArray();
				int error = jb.getInt("error_code");
				// Set even when error_code is 0, but it is shown only when the result is null or
				// empty.
				errormes = jb.getString("error_message");
				if (error == 0) {
					String datas = jb.getString("data");
					// An empty cart is detected by data being the literal "[]", which means the
					// server sent an array instead of an object.
					if (datas.equalsIgnoreCase("[]")) {
						errormes = "没有相关数据";
						shoplist = null;
					} else {
						// jb is reused: first the root, then data, then each item in turn.
						jb = jb.getJSONObject("data");
						info = new HashMap<String, Object>();
						info.put("hasbook", jb.getInt("hasbook"));
						info.put("backorder", jb.getInt("backorder"));
						info.put("extid", jb.getInt("extid"));
						info.put("extcode", jb.getString("extcode"));
						info.put("total", jb.getInt("total"));
						info.put("totalprice", jb.getString("totalprice"));

						String items = jb.getString("items");
						if (items == null || items.length() == 0 || items.equalsIgnoreCase("[]")) {
							errormes = "没有相关数据";
							shoplist = null;
						} else {
							jArray = jb.getJSONArray("items");
							if (jArray.length() > 0) {
								for (int i = 0; i < jArray.length(); i++) {
									HashMap<String, Object> app = new HashMap<String, Object>();
									jb = jArray.getJSONObject(i);
									app.put("id", jb.getString("id"));
									app.put("name", jb.getString("name"));
									app.put("price", jb.getString("price"));
									// quantity is stored as an Integer and price as a String.
									// setZongji parses both through toString, so either type
									// works.
									app.put("quantity", jb.getInt("quantity"));
									app.put("goodstype", jb.getString("goodstype"));
									app.put("image", jb.getString("image"));
									app.put("key", jb.getString("key"));
									// Every parsed row starts selected, which is why a reload
									// selects everything.
									app.put("isselected", 1);
									shoplist.add(app);
								}

							}
						}
					}

				} else {
					shoplist = null;
				}

			} else {
				errormes = "服务器请求失败";
				shoplist = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			errormes = "数据处理异常";
			shoplist = null;
		}

		return shoplist;

	}

	/**
	 * Builds and shows the dialog on the UI thread, so pdialog is set before the task can finish.
	 */
	@Override
	public void showProDialog(final String mes) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Each call makes a new dialog and overwrites pdialog.
				pdialog = new ProgressDialog(mcontext);
				pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pdialog.setTitle("");
				pdialog.setMessage(mes);
				pdialog.setIndeterminate(false);
				// The cancel listener does nothing, so backing out only hides the dialog. The task
				// keeps running and its onPostExecute still runs.
				pdialog.setCancelable(true);
				pdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
					}
				});
				pdialog.show();
			}
		});
	}

	/**
	 * Requests the current quantity plus one, for example 3 becomes 4. The local quantity changes
	 * only after the server accepts it in asyncAddCount.
	 */
	public void addItem(int index) {
		int count = Integer.valueOf(source.get(index).get("quantity").toString());
		count++;
		asyncAddCount(index, source.get(index).get("id").toString(), source.get(index).get("goodstype").toString(), count);
	}

	/**
	 * Sends count as given, with no lower bound applied here.
	 */
	public void setItem(int index, int count) {
		asyncAddCount(index, source.get(index).get("id").toString(), source.get(index).get("goodstype").toString(), count);
	}

	/**
	 * Requests one less, but never below 1. A quantity of 2 becomes 1, and a quantity of 1 stays
	 * 1, yet the request is still sent.
	 */
	public void jianItem(int index) {
		int count = Integer.valueOf(source.get(index).get("quantity").toString());
		count--;
		if (count <= 1) {
			count = 1;
		}
		asyncAddCount(index, source.get(index).get("id").toString(), source.get(index).get("goodstype").toString(), count);
	}

	public void deleteItem(int index) {
		asyncRemoveShoppingCar(index, source.get(index).get("id").toString(), source.get(index).get("goodstype").toString());
	}

	/**
	 * Passes the row map itself to the detail screen as a Serializable extra.
	 */
	public void openItem(int index) {
		Intent it = new Intent(this, Shopping_List_ItemInfo.class);
		it.putExtra("info", source.get(index));
		startActivity(it);
	}

	public void chose(int index) {
		// Any value other than 1 is treated as unselected and becomes 1.
		int se = Integer.valueOf(source.get(index).get("isselected").toString());

		if (se == 1) {
			source.get(index).put("isselected", 0);
		} else {
			source.get(index).put("isselected", 1);
		}

		// The adapter refreshes first, then the totals, count and select-all icon follow the new
		// flag.
		sa.notifyDataSetChanged();
		setZongji();
	}

	/**
	 * Rebuilds chosesource and tom from source, so source must be set before this runs. For
	 * example, rows with price "12.5" and quantity 2 and price "3" and quantity 1, both selected,
	 * give tom 28.0 and a buy label with count 2.
	 */
	public void setZongji() {
		chosesource = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < source.size(); i++) {
			int se = Integer.valueOf(source.get(i).get("isselected").toString());
			if (se == 1) {
				chosesource.add(source.get(i));
			}
		}

		tom = 0.0;
		for (int i = 0; i < chosesource.size(); i++) {
			tom += Double.valueOf(chosesource.get(i).get("price").toString())
					* Integer.valueOf(chosesource.get(i).get("quantity").toString());
		}

		// The total is formatted by LmqTools.tranMoney from the string form of the double.
		zongji.setText("￥" + LmqTools.tranMoney("" + tom));

		// An empty source also counts as all selected, since 0 equals 0.
		if (chosesource.size() == source.size()) {
			isquanxuan = true;
		} else {
			isquanxuan = false;
		}

		if (isquanxuan) {
			Drawable dr = mcontext.getResources().getDrawable(R.drawable.addorder_select_pressed);
			dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
			choseall.setCompoundDrawables(dr, null, null, null);
		} else {
			Drawable dr = mcontext.getResources().getDrawable(R.drawable.addorder_select_nomal);
			dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
			choseall.setCompoundDrawables(dr, null, null, null);
		}

		buy.setText("结算(" + chosesource.size() + ")");
	}

	/**
	 * Applies isquanxuan to the icon and to every row, then rebuilds the adapter rather than
	 * notifying the existing one. setZongji recomputes the flag and icon from the rows afterwards.
	 */
	public void choseAll() {
		if (isquanxuan) {
			Drawable dr = mcontext.getResources().getDrawable(R.drawable.addorder_select_pressed);
			dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
			choseall.setCompoundDrawables(dr, null, null, null);
		} else {
			Drawable dr = mcontext.getResources().getDrawable(R.drawable.addorder_select_nomal);
			dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
			choseall.setCompoundDrawables(dr, null, null, null);
		}

		for (int i = 0; i < source.size(); i++) {
			source.get(i).put("isselected", isquanxuan ? 1 : 0);
		}

		setZongji();
		setListView();
	}

	/**
	 * Creates a new adapter on every call and rewires the delete, tap and item-click listeners. A
	 * null or empty source hides the list instead.
	 */
	public void setListView() {
		if (source == null || source.size() == 0) {
			sa = null;
			lv.setVisibility(View.GONE);
			return;
		}
		lv.setVisibility(View.VISIBLE);
		sa = new ShoppingCar_ListAdapter_Delete(mcontext, source, this);
		lv.setDivider(getResources().getDrawable(R.drawable.line2));
		lv.setDividerHeight(1);
		lv.setAdapter(sa);
		lv.setDeleteListioner(this);
		lv.setSingleTapUpListenner(this);
		sa.setOnDeleteListioner(this);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Any exception from opening the detail screen is printed and ignored.
				try {
					openItem(arg2);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public boolean isCandelete(int position) {
		// Every row may be swiped for deletion.
		return true;
	}

	@Override
	public void onBack() {
	}

	@Override
	public void onDelete(int ID) {
		// Only records the position. Removal happens when the action sheet reports button 0 to
		// onClick.
		deleteid = ID;
	}

	@Override
	public void onSingleTapUp() {
	}

	@Override
	public void onClick(int whichButton) {
		// Only button 0 acts; any other button index does nothing.
		switch (whichButton) {
		case 0:
			asyncRemoveShoppingCar(deleteid, source.get(deleteid).get("id").toString(), source.get(deleteid).get("goodstype")
					.toString());
			break;
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {

	}

	/**
	 * Sets the server quantity to count, an absolute value. On success the local row gets count
	 * rather than the server's returned value. On failure only errormes is toasted and the row
	 * keeps its old quantity.
	 */
	public void asyncAddCount(final int index, final String id, final String goodstype, final int count) {
		AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>> mytask = new AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>>() {

			@Override
			protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
				if (pdialog != null) {
					pdialog.cancel();
					pdialog.dismiss();
					pdialog = null;
				}

				if (result != null && result.size() > 0) {
					// index and count are the values captured when the task was created, so the
					// row must not have moved in between.
					source.get(index).put("quantity", count);
					sa.notifyDataSetChanged();
					setZongji();

				} else {
					Toast.makeText(mcontext, errormes, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			protected void onPreExecute() {
				showProDialog("");
			}

			@Override
			protected ArrayList<HashMap<String, Object>> doInBackground(Void... params) {
				ArrayList<HashMap<String, Object>> list = null;
				if (!LmqTools.isCookId(ShoppingCar.this)) {
					String session = LmqTools.getCookie_Request(ShoppingCar.this);
					if (session != null && session.length() > 0) {
						LmqTools.saveCookiePreference(ShoppingCar.this, "appcookie", "ksb=ksbid=" + session);
						list = addCount(id, goodstype, count);
					}
				} else {
					list = addCount(id, goodstype, count);
				}

				return list;
			}

		};
		mytask.execute();
	}

	/**
	 * Sends id, goodstype and quantity as query parameters on a POST with no body, then parses the
	 * reply with the same rules as getList, including overwriting info.
	 */
	public ArrayList<HashMap<String, Object>> addCount(String id, String goodstype, int count) {
		ArrayList<HashMap<String, Object>> shoplist = new ArrayList<HashMap<String, Object>>();

		String url = LmqTools.BaseServerExamUrl + "addtoshopcar?id=" + id + "&goodstype=" + goodstype + "&quantity=" + count;
		try {
			HttpPost post = new HttpPost(url);
			post.addHeader("Cookie", LmqTools.getCookiePreference(ShoppingCar.this));
			DefaultHttpClient cilent = LmqTools.getHttpClient();
			HttpResponse responst = cilent.execute(post);
			HttpEntity entity = responst.getEntity();
			String str = EntityUtils.toString(entity);
			int status = responst.getStatusLine().getStatusCode();
			System.out.println(status + "   " + str);
			if (status == 200) {
				JSONObject jb = new JSONObject(str);
				JSONArray jArray = new JSONArray();
				int error = jb.getInt("error_code");
				errormes = jb.getString("error_message");
				if (error == 0) {
					String datas = jb.getString("data");
					if (datas.equalsIgnoreCase("[]")) {
						errormes = "没有相关数据";
						shoplist = null;
					} else {
						jb = jb.getJSONObject("data");
						info = new HashMap<String, Object>();
						info.put("hasbook", jb.getInt("hasbook"));
						info.put("backorder", jb.getInt("backorder"));
						info.put("extid", jb.getInt("extid"));
						info.put("extcode", jb.getString("extcode"));
						info.put("total", jb.getInt("total"));
						info.put("totalprice", jb.getString("totalprice"));

						String items = jb.getString("items");
						if (items == null || items.length() == 0 || items.equalsIgnoreCase("[]")) {
							errormes = "没有相关数据";
							shoplist = null;
						} else {
							jArray = jb.getJSONArray("items");
							if (jArray.length() > 0) {
								for (int i = 0; i < jArray.length(); i++) {
									HashMap<String, Object> app = new HashMap<String, Object>();
									jb = jArray.getJSONObject(i);
									app.put("id", jb.getString("id"));
									app.put("name", jb.getString("name"));
									app.put("price", jb.getString("price"));
									app.put("quantity", jb.getInt("quantity"));
									app.put("goodstype", jb.getString("goodstype"));
									app.put("image", jb.getString("image"));
									app.put("key", jb.getString("key"));
									app.put("isselected", 1);
									shoplist.add(app);
								}

							}
						}
					}

				} else {
					shoplist = null;
				}

			} else {
				errormes = "服务器请求失败";
				shoplist = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			errormes = "数据处理异常";
			shoplist = null;
		}

		return shoplist;

	}

	/**
	 * Same request shape and reply parsing as addCount, against removetoshopcar. A null return
	 * also covers the case where the cart becomes empty after the removal.
	 */
	public ArrayList<HashMap<String, Object>> removeItem(String id, String goodstype) {
		ArrayList<HashMap<String, Object>> shoplist = new ArrayList<HashMap<String, Object>>();

		String url = LmqTools.BaseServerExamUrl + "removetoshopcar?id=" + id + "&goodstype=" + goodstype;
		try {
			HttpPost post = new HttpPost(url);
			post.addHeader("Cookie", LmqTools.getCookiePreference(ShoppingCar.this));
			DefaultHttpClient cilent = LmqTools.getHttpClient();
			HttpResponse responst = cilent.execute(post);
			HttpEntity entity = responst.getEntity();
			String str = EntityUtils.toString(entity);
			int status = responst.getStatusLine().getStatusCode();
			System.out.println(status + "   " + str);
			if (status == 200) {
				JSONObject jb = new JSONObject(str);
				JSONArray jArray = new JSONArray();
				int error = jb.getInt("error_code");
				errormes = jb.getString("error_message");
				if (error == 0) {
					String datas = jb.getString("data");
					if (datas.equalsIgnoreCase("[]")) {
						errormes = "没有相关数据";
						shoplist = null;
					} else {
						jb = jb.getJSONObject("data");
						info = new HashMap<String, Object>();
						info.put("hasbook", jb.getInt("hasbook"));
						info.put("backorder", jb.getInt("backorder"));
						info.put("extid", jb.getInt("extid"));
						info.put("extcode", jb.getString("extcode"));
						info.put("total", jb.getInt("total"));
						info.put("totalprice", jb.getString("totalprice"));

						String items = jb.getString("items");
						if (items == null || items.length() == 0 || items.equalsIgnoreCase("[]")) {
							errormes = "没有相关数据";
							shoplist = null;
						} else {
							jArray = jb.getJSONArray("items");
							if (jArray.length() > 0) {
								for (int i = 0; i < jArray.length(); i++) {
									HashMap<String, Object> app = new HashMap<String, Object>();
									jb = jArray.getJSONObject(i);
									app.put("id", jb.getString("id"));
									app.put("name", jb.getString("name"));
									app.put("price", jb.getString("price"));
									app.put("quantity", jb.getInt("quantity"));
									app.put("goodstype", jb.getString("goodstype"));
									app.put("image", jb.getString("image"));
									app.put("key", jb.getString("key"));
									app.put("isselected", 1);
									shoplist.add(app);
								}

							}
						}
					}

				} else {
					shoplist = null;
				}

			} else {
				errormes = "服务器请求失败";
				shoplist = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			errormes = "数据处理异常";
			shoplist = null;
		}

		return shoplist;

	}

	/**
	 * Submits the order for the selected rows. The dialog is shown before execute instead of in
	 * onPreExecute. When the result has an orderid, the order map is handed to the batch removal,
	 * which then opens payment.
	 */
	public void asyncAddOrder(final String ids, final String mobile) {
		AsyncTask<Void, Void, HashMap<String, Object>> addposttask = new AsyncTask<Void, Void, HashMap<String, Object>>() {
			@Override
			protected void onPostExecute(HashMap<String, Object> result) {
				if (pdialog != null) {
					pdialog.cancel();
					pdialog.dismiss();
				}
				if (result != null) {
					Toast.makeText(getApplicationContext(), "订单提交成功！", Toast.LENGTH_SHORT).show();

					// The batch removal receives a copy of the result map.
					HashMap<String, Object> data = new HashMap<String, Object>();
					data.putAll(result);
					if (result.containsKey("orderid")) {
						// 删除购物车
						asyncRemoveShoppingCar(data);
					}
				} else {
					Toast.makeText(getApplicationContext(), errormes, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			protected HashMap<String, Object> doInBackground(Void... params) {
				// map stays null when no session could be obtained, which leads to the errormes
				// toast.
				HashMap<String, Object> map = null;

				if (!LmqTools.isCookId(ShoppingCar.this)) {
					String session = LmqTools.getCookie_Request(ShoppingCar.this);
					if (session != null && session.length() > 0) {
						LmqTools.saveCookiePreference(ShoppingCar.this, "appcookie", "ksb=ksbid=" + session);
						map = subOrder(ids, mobile);
					}
				} else {
					map = subOrder(ids, mobile);
				}

				return map;

			}

		};
		showProDialog("请稍后...");
		addposttask.execute();

	}

	/**
	 * Posts ids and mobile as a UTF-8 form body with the cookie. It returns the order fields when
	 * the status is 200 and error_code is 0, and null otherwise. A non-200 status puts the status
	 * code in front of the failure text, for example 500 followed by the message.
	 */
	public HashMap<String, Object> subOrder(String ids, String mobile) {
		String url = LmqTools.BaseServerExamUrl + "addorder2";
		HashMap<String, Object> order = new HashMap<String, Object>();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("ids", ids));
			params.add(new BasicNameValuePair("mobile", mobile));
			HttpPost post = new HttpPost(url);
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			DefaultHttpClient cilent = LmqTools.getHttpClient();
			post.addHeader("Cookie", LmqTools.getCookiePreference(ShoppingCar.this));
			HttpResponse responst = cilent.execute(post);
			HttpEntity entity = responst.getEntity();
			String str = EntityUtils.toString(entity);
			int status = responst.getStatusLine().getStatusCode();
			System.out.println(status + "   " + str);
			if (status != 200) {
				order = null;
				errormes = status + "服务器连接失败！";
			} else {

				if (status == 200) {
					JSONObject jb = new JSONObject(str);
					int error = jb.getInt("error_code");
					errormes = jb.getString("error_message");
					if (error == 0) {
						JSONObject jArray = jb.getJSONObject("data");
						order.put("id", jArray.getInt("id"));
						order.put("orderid", jArray.getString("orderid"));
						order.put("orderprice", jArray.getString("orderprice"));
						order.put("shipprice", jArray.getString("shipprice"));
						order.put("orderdate", jArray.getString("orderdate"));
						order.put("username", jArray.getString("username"));
						order.put("shipdate", jArray.getString("shipdate"));
						order.put("shipname", jArray.getString("shipname"));
						order.put("status", jArray.getString("status"));
						// items is kept as the raw JSON string, not parsed into rows.
						order.put("items", jArray.getString("items"));
						order.put("message", jArray.getString("message"));
						order.put("fp", jArray.getInt("fp"));
						order.put("fptitle", jArray.getString("fptitle"));
						order.put("address", jArray.getString("address"));
					} else {
						order = null;
					}
				} else {
					order = null;
				}
			}

		} catch (Exception e) {
			// An exception returns null without setting errormes, so the toast shows the last
			// message stored.
			e.printStackTrace();
			order = null;
		}

		return order;

	}

	/**
	 * Removes every selected row from the server one call at a time and ignores each result. It
	 * then always opens Order_Pay with the order data and finishes this screen.
	 */
	public void asyncRemoveShoppingCar(final HashMap<String, Object> data) {
		AsyncTask<Void, Void, Void> mytask = new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPostExecute(Void result) {
				if (pdialog != null) {
					pdialog.cancel();
					pdialog.dismiss();
					pdialog = null;
				}
				Intent it = new Intent(mcontext, Order_Pay.class);
				it.putExtra("data", data);
				// finish right after starting payment removes the cart from the back stack.
				startActivityForResult(it, 0);
				ShoppingCar.this.finish();

			}

			@Override
			protected void onPreExecute() {
				showProDialog("");
			}

			@Override
			protected Void doInBackground(Void... params) {

				// Both branches send the same removetoshopcar request for each selected row and
				// ignore every result. If no session is obtained, nothing is removed, but payment
				// still opens.
				if (!LmqTools.isCookId(ShoppingCar.this)) {
					String session = LmqTools.getCookie_Request(ShoppingCar.this);
					if (session != null && session.length() > 0) {
						LmqTools.saveCookiePreference(ShoppingCar.this, "appcookie", "ksb=ksbid=" + session);
						// chosesource is read on the background thread; it is the selection as it
						// stood when the order was placed.
						for (int i = 0; i < chosesource.size(); i++) {
							removeItem(chosesource.get(i).get("id").toString(), chosesource.get(i).get("goodstype").toString());
						}
					}
				} else {
					for (int i = 0; i < chosesource.size(); i++) {
						removeSItem(chosesource.get(i).get("id").toString(), chosesource.get(i).get("goodstype").toString());
					}
				}

				return null;
			}

		};
		mytask.execute();
	}

	/**
	 * Sends the same remove request as removeItem but returns nothing. Its only local effect is
	 * setting errormes from the reply or the failure.
	 */
	public void removeSItem(String id, String goodstype) {

		String url = LmqTools.BaseServerExamUrl + "removetoshopcar?id=" + id + "&goodstype=" + goodstype;
		try {
			HttpPost post = new HttpPost(url);
			post.addHeader("Cookie", LmqTools.getCookiePreference(ShoppingCar.this));
			DefaultHttpClient cilent = LmqTools.getHttpClient();
			HttpResponse responst = cilent.execute(post);
			HttpEntity entity = responst.getEntity();
			String str = EntityUtils.toString(entity);
			int status = responst.getStatusLine().getStatusCode();
			System.out.println(status + "   " + str);
			if (status == 200) {
				JSONObject jb = new JSONObject(str);
				JSONArray jArray = new JSONArray();
				int error = jb.getInt("error_code");
				errormes = jb.getString("error_message");
				if (error == 0) {
					String datas = jb.getString("data");
					if (datas.equalsIgnoreCase("[]")) {
						errormes = "没有相关数据";
					}
				}

			} else {
				errormes = "服务器请求失败";
			}
		} catch (Exception e) {
			e.printStackTrace();
			errormes = "数据处理异常";
		}

	}

}
