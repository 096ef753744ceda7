/*
 * Runs a shopping tab. It fetches a product list and a banner list from the server, feeds both
 * into the pull-to-refresh list lv through HomeShoppingListAdapter_All, and shows a cart-quantity
 * badge when a session token exists. onCreateView inflates the layout once and wires the cart,
 * service and search taps, onActivityCreated starts both fetches through setData, and onResume
 * refreshes the badge. Network calls run in AsyncTasks or plain threads, and their results reach
 * the UI thread through onPostExecute or _Handler messages that replace or extend the static
 * newssource list. Every fetch helper writes the shared errormes field, so a toast shows whichever
 * helper wrote it last.
 */
package com.zenretec.home;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zenretec.adapter.HomeShoppingListAdapter_All;
import com.zenretec.adapter.Shopping_ListItemAdapter3;
import com.zenretec.ksb.Login;
import com.zenretec.ksb.R;
import com.zenretec.ksb.shopping.KeFu;
import com.zenretec.member.ShoppingCar;
import com.zenretec.tool.LikeNeteasePull2RefreshListView;
import com.zenretec.tool.LmqTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingFragment2 extends Fragment {

	private ProgressDialog pdialog;
	private ImageView imageView;
	private ImageView[] imageViews;
	private Timer timer;
	private TimerTask task;
	private Context mcontext;
	private LikeNeteasePull2RefreshListView lv;
	private Shopping_ListItemAdapter3 sa;
	private HomeShoppingListAdapter_All saall;
	/**
	 * Static, so these lists outlive any one fragment instance. newssource holds the products the
	 * adapter shows, and adsource holds the banners.
	 */
	public static ArrayList<HashMap<String, Object>> source = null;
	public static ArrayList<HashMap<String, Object>> newssource = null;
	public static ArrayList<HashMap<String, Object>> adsource = null;
	private View mView;
	private TextView search_keyword;
	private LinearLayout shoppingcar;
	private TextView lianxikefu;
	/**
	 * Set on every outcome path of getSPTJList, getAdList and getShoppingCarList, and shown in a
	 * toast when a fetch yields no rows.
	 */
	private String errormes = "";
	private boolean isrefreshapp = true;
	private ViewGroup viewPoints;
	private ViewPager viewPager;
	private ArrayList<View> pageViews;
	/**
	 * Reset to 1 on refresh and incremented on load-more by loadData.
	 */
	private int pageIndex = 0;
	private int errorcode = 0;
	/**
	 * Current carousel page. The timer task and the dot taps both change it, and mhandler moves
	 * the pager to it.
	 */
	private int addIndex = 0;
	/**
	 * Becomes true only once setViewPager has built the pages, so autoPlay schedules nothing
	 * before pageViews exists.
	 */
	private boolean canauto = false;
	/**
	 * Message codes sent from the loadData worker thread to _Handler.
	 */
	private static final int LOAD_DATA_FINISH = 10;
	private static final int REFRESH_DATA_FINISH = 11;
	private TextView badeagetext;

	/**
	 * Created without an explicit Looper, so it runs on the thread that constructs the fragment.
	 * Timer ticks from the Timer thread therefore get applied there and not on the timer thread.
	 */
	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// Sent by the autoPlay timer task after it has advanced addIndex.
			case 0:
				viewPager.setCurrentItem(addIndex);
				break;

			}

			super.handleMessage(msg);
		}

	};

	/**
	 * Receives the product list produced by loadData on its worker thread. It appends for
	 * load-more and replaces for refresh.
	 */
	final Handler _Handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_DATA_FINISH: {
				if (saall != null) {
					@SuppressWarnings("unchecked")
					ArrayList<HashMap<String, Object>> datas = (ArrayList<HashMap<String, Object>>) msg.obj;
					// A null or empty result leaves the shown list as it is and only toasts the
					// message from the last fetch.
					if (datas != null && datas.size() > 0) {
						newssource.addAll(datas);
						saall.notifyDataSetChanged();
					} else {
						Toast.makeText(mcontext, errormes, Toast.LENGTH_SHORT).show();
					}
				}
				// Ends the load-more indicator even when the fetch failed or no adapter exists
				// yet, so the list never stays stuck in its loading state.
				if (lv != null)
					lv.onLoadMoreComplete();
				break;

			}
			case REFRESH_DATA_FINISH: {
				if (saall != null) {
					@SuppressWarnings("unchecked")
					ArrayList<HashMap<String, Object>> datas = (ArrayList<HashMap<String, Object>>) msg.obj;
					if (datas != null && datas.size() > 0) {
						// Refresh clears the list first, so the adapter shows only the new page
						// and not old rows plus new ones.
						newssource.clear();
						newssource.addAll(datas);
						saall.notifyDataSetChanged();
					} else {
						Toast.makeText(mcontext, errormes, Toast.LENGTH_SHORT).show();
					}
				}
				if (lv != null)
					lv.onRefreshComplete();
				break;
			}
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// A non-empty session token means the user is logged in. Without one the cart is not
		// fetched, and the badge stays hidden as init left it.
		if (LmqTools.getSessionToken(mcontext).length() > 0)
			asyncGetShoppingCar();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view tree is inflated only once and reused when the tab is recreated, but init below
		// still runs on every call and re-attaches the listeners.
		if (mView == null) {
			try {
				mView = inflater.inflate(R.layout.tab_shopping, null);
				lv = (LikeNeteasePull2RefreshListView) mView
						.findViewById(R.id.lv);
				badeagetext = (TextView) mView.findViewById(R.id.badeagetext);
				lianxikefu = (TextView) mView.findViewById(R.id.showlianxi);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Must be set before init, because the click listeners and toasts use mcontext.
		mcontext = getActivity();
		init();

		return mView;
	}

	/**
	 * Reloads only the product list, not the banners.
	 */
	public void refreshData() {
		asyncgetList();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Starts the fetches once the host activity exists, since the AsyncTasks use mcontext for
		// toasts and network checks.
		setData();
	}

	public void init() {
		shoppingcar = (LinearLayout) mView.findViewById(R.id.shoppingcar);
		// Stays hidden until asyncGetShoppingCar reports at least one cart item.
		badeagetext.setVisibility(View.GONE);
		search_keyword = (TextView) mView.findViewById(R.id.keyword);

		shoppingcar.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// An empty session token sends the user to Login instead of the cart.
				if (LmqTools.getSessionToken(mcontext).length() == 0) {
					Intent it31 = new Intent(mcontext, Login.class);
					startActivity(it31);
				} else {
					Intent it = new Intent(mcontext, ShoppingCar.class);
					startActivity(it);
				}

			}
		});

		lianxikefu.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent it = new Intent(mcontext, KeFu.class);
				startActivity(it);
			}
		});

		search_keyword.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent it = new Intent(mcontext, Mall_search_list.class);
				mcontext.startActivity(it);
			}
		});
	}

	public void setData() {

		// The two tasks finish in no fixed order. If banners arrive first, saall is still null and
		// adsource is picked up when initListView builds the adapter. If they arrive later,
		// setAdData pushes them in.
		asyncgetList();
		asyncgetAdList();
		
	}

	/**
	 * Any earlier dialog is closed first. The new one is built on a fresh thread that prepares its
	 * own Looper, and Looper.loop keeps that thread running so it can serve the dialog.
	 */
	public void showProDialog(final String mes) {
		if (pdialog != null) {
			pdialog.cancel();
			pdialog.dismiss();
			pdialog = null;
		}

		Thread t = new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				pdialog = new ProgressDialog(mcontext);
				pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pdialog.setTitle("");
				pdialog.setMessage(mes);
				pdialog.setIndeterminate(false);
				pdialog.setCancelable(true);
				pdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					public void onCancel(DialogInterface dialog) {
					}
				});
				pdialog.show();
				Looper.loop();
			}
		});
		t.start();
	}

	public void asyncgetList() {

		AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>> mytask = new AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>>() {

			@Override
			protected void onPostExecute(
					ArrayList<HashMap<String, Object>> result) {
				// Closes any dialog opened through showProDialog before the result is handled.
				if (pdialog != null) {
					pdialog.cancel();
					pdialog.dismiss();
					pdialog = null;
				}

				// On success, a brand-new adapter is built around the fresh list. On failure, the
				// previous list stays and errormes is toasted.
				if (result != null && result.size() > 0) {
					newssource = result;
					initListView();
				} else {
					Toast.makeText(mcontext, errormes, Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			protected void onPreExecute() {

			}

			@Override
			protected ArrayList<HashMap<String, Object>> doInBackground(
					Void... params) {
				ArrayList<HashMap<String, Object>> list = null;

				// Blocking network call, which is why it runs here in doInBackground on the
				// background thread.
				list = getSPTJList();

				return list;
			}

		};
		mytask.execute();
	}

	/**
	 * Builds four fixed pages from layouts and one indicator dot per page, with the first dot
	 * highlighted.
	 */
	public void setViewPager() {
		pageViews = new ArrayList<View>();
		LayoutInflater inflater = getActivity().getLayoutInflater();
		pageViews.add(inflater.inflate(R.layout.softappviewpager_page1, null));
		pageViews.add(inflater.inflate(R.layout.softappviewpager_page2, null));
		pageViews.add(inflater.inflate(R.layout.softappviewpager_page3, null));
		pageViews.add(inflater.inflate(R.layout.softappviewpager_page4, null));

		imageViews = new ImageView[pageViews.size()];
		viewPoints = (ViewGroup) mView.findViewById(R.id.viewGroup);

		viewPager = (ViewPager) mView.findViewById(R.id.guidePages);

		// One indicator dot per page; tapping a dot jumps to that page
		for (int i = 0; i < pageViews.size(); i++) {
			imageView = new ImageView(mcontext);
			// These 10x10 params are replaced by params2, because addView with explicit params
			// sets them on the dot.
			imageView.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params2.setMargins(5, 0, 0, 0);
			// Tapping a dot also stores its index in addIndex, so the timer carries on from the
			// tapped page.
			final int index = i;
			imageView.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					viewPager.setCurrentItem(index);
					addIndex = index;
				}
			});

			imageViews[i] = imageView;

			if (i == 0) {
				imageViews[i].setBackgroundResource(R.drawable.home_point1);
			} else {
				imageViews[i].setBackgroundResource(R.drawable.home_point2);
			}
			viewPoints.addView(imageViews[i], params2);
		}

		viewPager.setAdapter(new GuidePageAdapter());
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
		canauto = true;
	}

	public void autoPlay() {

		// Each call creates a new Timer. The first tick comes after 5000 ms, then one every 3000
		// ms.
		if (canauto) {
			timer = new Timer();
			task = new TimerTask() {

				@Override
				public void run() {
					// Advance to the next page, wrapping around to the first
					if (viewPager != null) {
						// Wraps around: with 4 pages, addIndex 3 becomes 4, which exceeds 3, so it
						// resets to 0.
						addIndex++;

						if (addIndex > pageViews.size() - 1) {
							addIndex = 0;
						}

						// The Timer thread must not touch views, so it only posts what 0 to
						// mhandler, which calls setCurrentItem.
						Message msg = new Message();
						msg.what = 0;

						mhandler.sendMessage(msg);
					}
				}
			};

			timer.schedule(task, 5000, 3000);

		}

	}

	/**
	 * Serves the pre-inflated pageViews. instantiateItem adds a page and returns that same view as
	 * its key, so isViewFromObject can compare by identity.
	 */
	class GuidePageAdapter extends PagerAdapter {

		@Override
		public void destroyItem(View v, int position, Object arg2) {
			((ViewPager) v).removeView(pageViews.get(position));
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public Object instantiateItem(View v, int position) {
			((ViewPager) v).addView(pageViews.get(position));
			return pageViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void startUpdate(View arg0) {
		}

		@Override
		public Parcelable saveState() {
			// Returns no saved state, so restoreState has nothing to restore.
			return null;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

	}

	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * Highlights the selected dot and dims all others. For example, with 4 dots and arg0 = 2,
		 * dots 0, 1 and 3 get home_point2 and dot 2 gets home_point1.
		 */
		@Override
		public void onPageSelected(int arg0) {
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[arg0].setBackgroundResource(R.drawable.home_point1);

				if (arg0 != i) {

					imageViews[i].setBackgroundResource(R.drawable.home_point2);
				}
			}

		}

	}

	/**
	 * Sends a blocking POST to goodstopv2 for page 0 with up to 40 items. It returns null on a
	 * non-200 status, a non-zero error_code, an empty data array, or any exception, and sets
	 * errormes to the server's message or a fixed message.
	 */
	public ArrayList<HashMap<String, Object>> getSPTJList() {

		int ret = 0;
		ArrayList<HashMap<String, Object>> _List = null;
		String url = LmqTools.BaseServerExamUrl + "goodstopv2?page=0&pagesize=40";

		try {
			HttpPost post = new HttpPost(url);
			DefaultHttpClient cilent = LmqTools.getHttpClient();
			HttpResponse responst = cilent.execute(post);
			HttpEntity entity = responst.getEntity();
			String str = EntityUtils.toString(entity);
			// The body is read before the status is checked, so the log line includes the body
			// even for failures.
			int status = responst.getStatusLine().getStatusCode();
			System.out.println(status + "   " + str);
			if (status == 200) {
				JSONObject jb = new JSONObject(str);
				JSONArray jArray = new JSONArray();
				// A missing key makes getInt or getString throw JSONException, which ends in the
				// catch block with a null result.
				ret = jb.getInt("error_code");
				errormes = jb.getString("error_message");

				if (ret == 0) {
					jArray = jb.getJSONArray("data");

					// An empty data array is detected by comparing its text with "[]".
					if (jArray.toString().equalsIgnoreCase("[]")) {
						_List = null;
						errormes = "\u6ca1\u6709\u76f8\u5173\u6570\u636e";
					} else {
						_List = tranShopList(jArray
								.toString());
					}
				}

			} else {

				_List = null;
				errormes = "\u670d\u52a1\u5668\u8bf7\u6c42\u5931\u8d25";
			}

		} catch (Exception e) {
			_List = null;
			errormes = "\u6570\u636e\u5904\u7406\u5f02\u5e38";
			e.printStackTrace();
		}
		return _List;

	}

	/**
	 * Turns each JSON object into a map with keys id (Integer), name, price, shopprice, image and
	 * goodstype (Strings). An empty array gives null. If parsing fails midway, the rows built so
	 * far are returned.
	 */
	public ArrayList<HashMap<String, Object>> tranShopList(String str) {

		ArrayList<HashMap<String, Object>> childs = new ArrayList<HashMap<String, Object>>();
		try {
			HashMap<String, Object> app;
			JSONArray jArr = new JSONArray(str);
			if (jArr.length() > 0) {
				for (int i = 0; i < jArr.length(); i++) {
					app = new HashMap<String, Object>();
					JSONObject jObj = jArr.getJSONObject(i);
					app.put("id", jObj.getInt("id"));
					app.put("name", jObj.getString("name"));
					app.put("price", jObj.getString("price"));
					app.put("shopprice", jObj.getString("shopprice"));

					app.put("image", jObj.getString("image"));
					app.put("goodstype", jObj.getString("goodstype"));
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
	 * Sets the grid's height from the measured heights of its items,
	 * assuming two columns.
	 * 
	 * @param listView
	 */
	public void setListViewHeightBasedOnChildren(GridView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter != null) {
			int totalHeight = 0;
			for (int i = 0; i < listAdapter.getCount(); i++) {
				View listItem = listAdapter.getView(i, null, listView);
				// A measure spec of 0 is UNSPECIFIED, so each item reports its natural height.
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}
			android.view.ViewGroup.LayoutParams params = listView
					.getLayoutParams();
			// The summed item heights are halved for two columns, then count minus one pixels is
			// added. For example, 6 items of 200 px give 1200 / 2 + 5 = 605.
			params.height = totalHeight / 2 + (listAdapter.getCount() - 1);
			listView.setLayoutParams(params);

			new Handler();
			mhandler.postDelayed(new Runnable() {

				public void run() {

				}
			}, 5000);

		}

	}

	/**
	 * Shows the products without banners and without the pull-to-refresh setup. It hides the list
	 * when newssource is empty.
	 */
	public void setListView() {
		try {
			if (newssource == null || newssource.size() == 0) {
				lv.setVisibility(View.GONE);
			} else {
				saall = new HomeShoppingListAdapter_All(mcontext, null,
						newssource, this);
				lv.setVisibility(View.VISIBLE);
				lv.setDivider(getResources().getDrawable(R.drawable.line2));
				lv.setDividerHeight(0);
				lv.setCacheColorHint(0);
				lv.setAdapter(saall);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the adapter with the current adsource, which may still be null if banners are
	 * pending. It enables pull-to-refresh but not load-more, and each pull calls loadData(0).
	 */
	private void initListView() {
		if (lv != null) {
			if (newssource == null || newssource.size() == 0) {
				lv.setVisibility(View.GONE);
			} else {
				saall = new HomeShoppingListAdapter_All(mcontext, adsource,
						newssource, this);
				lv.setVisibility(View.VISIBLE);
				lv.setDivider(mcontext.getResources().getDrawable(R.drawable.line2));
				lv.setDividerHeight(0);
				lv.setCacheColorHint(0);
				lv.setAdapter(saall);

				lv.setCanRefresh(true);
				lv.setCanLoadMore(false);
				lv.setAutoLoadMore(false);

				lv.setMoveToFirstItemAfterRefresh(true);
				lv.setDoRefreshOnUIChanged(false);

				lv.setOnRefreshListener(new LikeNeteasePull2RefreshListView.OnRefreshListener() {

					@Override
					public void onRefresh() {
						loadData(0);
					}
				});
			}
		}
	}

	// pType 0 refreshes the list, 1 loads the next page
	public void loadData(final int pType) {
		// Runs the fetch on a plain thread and posts the result to _Handler. pType 0 also starts a
		// banner reload and sends REFRESH_DATA_FINISH; pType 1 sends LOAD_DATA_FINISH, so the rows
		// are appended. Any other value posts nothing.
		new Thread() {
			public void run() {
				ArrayList<HashMap<String, Object>> _List = null;
				switch (pType) {
				case 0: {
					pageIndex = 1;
					_List = getSPTJList();
					asyncgetAdList();
					break;
				}
				case 1: {
					pageIndex++;
					_List = new ArrayList<HashMap<String, Object>>();
					_List = getSPTJList();
					break;
				}
				}

				if (pType == 0) {
					Message _Msg = _Handler.obtainMessage(REFRESH_DATA_FINISH, _List);
					_Handler.sendMessage(_Msg);
				} else if (pType == 1) {
					Message _Msg = _Handler.obtainMessage(LOAD_DATA_FINISH, _List);
					_Handler.sendMessage(_Msg);
				}
			};
		}.start();
	}

	/**
	 * Fetches banners only when LmqTools reports a network. Otherwise the result is null and
	 * adsource keeps its previous value, with no toast.
	 */
	public void asyncgetAdList() {

		AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>> mytask = new AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>>() {

			@Override
			protected void onPostExecute(
					ArrayList<HashMap<String, Object>> result) {

				if (result != null && result.size() > 0) {

					adsource = result;
					// If the adapter does not exist yet, initListView picks up adsource when it
					// builds one.
					if (saall != null) {
						saall.setAdData(adsource);
						saall.notifyDataSetChanged();
					}
				}

			}

			@Override
			protected void onPreExecute() {

			}

			@Override
			protected ArrayList<HashMap<String, Object>> doInBackground(
					Void... params) {
				ArrayList<HashMap<String, Object>> list = null;

				if (LmqTools.hasNetWork(mcontext)) {
					list = getAdList();
				}

				return list;
			}

		};
		mytask.execute();
	}

	/**
	 * Sends a blocking POST for mall banners under NewServerApi. This endpoint reports its result
	 * through the ret and msg keys instead of error_code and error_message, and the failure paths
	 * match getSPTJList.
	 */
	public ArrayList<HashMap<String, Object>> getAdList() {

		int ret = 0;
		ArrayList<HashMap<String, Object>> _List = null;
		String url = LmqTools.NewServerApi + "banners?page=mall";

		try {
			HttpPost post = new HttpPost(url);
			DefaultHttpClient cilent = LmqTools.getHttpClient();
			HttpResponse responst = cilent.execute(post);
			HttpEntity entity = responst.getEntity();
			String str = EntityUtils.toString(entity);
			int status = responst.getStatusLine().getStatusCode();
			System.out.println(status + "   " + str);
			if (status == 200) {
				JSONObject jb = new JSONObject(str);
				JSONArray jArray = new JSONArray();
				ret = jb.getInt("ret");
				errormes = jb.getString("msg");

				if (ret == 0) {

					jArray = jb.getJSONArray("data");

					if (jArray.toString().equalsIgnoreCase("[]")) {
						_List = null;
						errormes = "\u6ca1\u6709\u76f8\u5173\u6570\u636e";
					} else {

						// Hands the raw data JSON text to LmqTools.saveLocalAdData before parsing
						// it.
						LmqTools.saveLocalAdData(mcontext,
								jb.getString("data"), 2);
						_List = tranAdList(jArray
								.toString());
					}
				}

			} else {

				_List = null;
				errormes = "\u670d\u52a1\u5668\u8bf7\u6c42\u5931\u8d25";
			}

		} catch (Exception e) {
			_List = null;
			errormes = "\u6570\u636e\u5904\u7406\u5f02\u5e38";
			e.printStackTrace();
		}
		return _List;

	}

	/**
	 * Static, so it needs no fragment state. An empty string or an empty array gives null;
	 * otherwise each object becomes a map with id, title, image and url, and a parse error returns
	 * the rows built so far.
	 */
	public static ArrayList<HashMap<String, Object>> tranAdList(String str) {
		ArrayList<HashMap<String, Object>> childs = null;
		if (str.length() == 0) {
			childs = null;
		} else {
			childs = new ArrayList<HashMap<String, Object>>();
			try {
				HashMap<String, Object> app;
				JSONArray jArr = new JSONArray(str);
				if (jArr.length() > 0) {
					for (int i = 0; i < jArr.length(); i++) {
						app = new HashMap<String, Object>();
						JSONObject jObj = jArr.getJSONObject(i);
						app.put("id", jObj.getInt("id"));
						app.put("title", jObj.getString("title"));
						app.put("image", jObj.getString("image"));
						app.put("url", jObj.getString("url"));
						childs.add(app);
					}
				} else {
					childs = null;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return childs;
	}

	/**
	 * Refreshes the badge with the total cart quantity. A null or empty result hides the badge.
	 */
	public void asyncGetShoppingCar() {

		AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>> mytask = new AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>>() {

			@Override
			protected void onPostExecute(
					ArrayList<HashMap<String, Object>> result) {
				if (pdialog != null) {
					pdialog.cancel();
					pdialog.dismiss();
					pdialog = null;
				}

				if (result != null && result.size() > 0) {
					int cou = 0;
					for (int i = 0; i < result.size(); i++) {

						// quantity is stored as an Integer and round-trips through toString. For
						// example, quantities 2 and 3 give a badge of "5".
						cou = cou
								+ Integer.valueOf(result.get(i).get("quantity")
										.toString());
					}
					badeagetext.setText(cou + "");
					badeagetext.setVisibility(View.VISIBLE);
				} else {
					badeagetext.setVisibility(View.GONE);
				}

			}

			@Override
			protected void onPreExecute() {

			}

			@Override
			protected ArrayList<HashMap<String, Object>> doInBackground(
					Void... params) {
				ArrayList<HashMap<String, Object>> list = null;

				// When LmqTools.isCookId is false, a cookie is requested first and saved under
				// appcookie as "ksb=ksbid=" plus the returned value. If none comes back, the cart
				// is not fetched.
				if (LmqTools.isCookId(mcontext) == false) {
					String rt = LmqTools.getCookie_Request(mcontext);
					if (rt != null && rt.length() > 0) {
						LmqTools.saveCookiePreference(mcontext,
								"appcookie", "ksb=ksbid=" + rt);
						list = getShoppingCarList();

					} else {
						list = null;
					}

				} else {
					list = getShoppingCarList();

				}

				return list;
			}

		};
		mytask.execute();
	}

	/**
	 * Sends a POST with the stored cookie header. It returns null when the cart is empty, the
	 * server reports an error, or anything fails, and otherwise returns one map per item.
	 */
	public ArrayList<HashMap<String, Object>> getShoppingCarList() {
		int ret = -1;
		ArrayList<HashMap<String, Object>> shoplist = new ArrayList<HashMap<String, Object>>();
		String url = LmqTools.BaseServerExamUrl + "myshopcar";

		try {
			HttpPost post = new HttpPost(url);
			post.addHeader("Cookie", LmqTools.getCookiePreference(mcontext));
			DefaultHttpClient cilent = LmqTools.getHttpClient();
			HttpResponse responst = cilent.execute(post);
			HttpEntity entity = responst.getEntity();
			String str = EntityUtils.toString(entity);
			int status = responst.getStatusLine().getStatusCode();
			System.out.println(status + "   " + str);
			if (status == 200) {
				JSONObject jb = new JSONObject(str);
				JSONArray jArray = new JSONArray();
				ret = jb.getInt("error_code");
				errormes = jb.getString("error_message");

				if (ret == 0) {

					String others = jb.getString("data");

					// The data value is first checked as text, since an empty cart arrives as "[]"
					// rather than as an object holding items.
					if (others.equalsIgnoreCase("[]")) {
						errormes = "\u6ca1\u6709\u76f8\u5173\u6570\u636e";
						shoplist = null;
					} else {

						jb = jb.getJSONObject("data");
						String shopitem = jb.getString("items");

						if (shopitem == null || shopitem.length() == 0
								|| shopitem.equalsIgnoreCase("[]")) {

							errormes = "\u6ca1\u6709\u76f8\u5173\u6570\u636e";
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
									app.put("goodstype", jb
											.getString("goodstype"));
									app.put("image", jb.getString("image"));
									app.put("key", jb.getString("key"));
									// Each item starts marked as selected with the value 1.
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

				errormes = "\u670d\u52a1\u5668\u8bf7\u6c42\u5931\u8d25";
				shoplist = null;
			}

		} catch (Exception e) {
			errormes = "\u6570\u636e\u5904\u7406\u5f02\u5e38";
			shoplist = null;
			e.printStackTrace();
		}
		return shoplist;

	}

}
