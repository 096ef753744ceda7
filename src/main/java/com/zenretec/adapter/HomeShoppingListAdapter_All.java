/*
 * Drives a three-row home list in which every row inflates the same layout and shows only one of
 * its sections: row 0 an ad carousel, row 1 three shortcut buttons, row 2 a two-column product
 * grid. The carousel builds its pages into the shared pageViews field, which GuidePageAdapter_Ad
 * then serves to the ViewPager, so pageViews must be filled before that adapter is set. Ad images
 * load over HTTP into each page, and a row of small buttons under the pager tracks and sets the
 * current page. setAdData and setShoppingData replace a list and trigger a rebind.
 */
package com.zenretec.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.baidu.mobstat.StatService;
import com.zenretec.home.Ad_Web;
import com.zenretec.ksb.R;
import com.zenretec.ksb.shopping.Shopping_List_ItemInfo;
import com.zenretec.lianxi.LianXi;
import com.zenretec.tool.AsyncHttpClientUtils;
import com.zenretec.tool.LmqTools;
import com.zenretec.tool.MyGridView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;

public class HomeShoppingListAdapter_All extends BaseAdapter {

	/**
	 * Ad entries, read by key image (a path appended to LmqTools.BaseServer) and url (the click
	 * target); null or empty hides the ad section.
	 */
	private ArrayList<HashMap<String, Object>> adsource;
	/**
	 * Product entries, handed whole to the grid adapter and, on click, to the detail screen.
	 */
	private ArrayList<HashMap<String, Object>> shoppingdata;

	private ImageView imageView;// 广告条的小圆点
	private ImageView[] imageViews;// 广告条的小圆点

	private LayoutInflater mInflater;

	private Context mcontext;

	private Fragment fr;


	/**
	 * Pages for the current carousel, rebuilt by each setViewPager_Ad call and read by
	 * GuidePageAdapter_Ad.
	 */
	private ArrayList<View> pageViews;


	int _start_index = 0;
	int _end_index = 0;

	public HomeShoppingListAdapter_All(Context context,
			ArrayList<HashMap<String, Object>> addata,
			ArrayList<HashMap<String, Object>> shoppingdata, Fragment fr) {
		mInflater = LayoutInflater.from(context);
		this.adsource = addata;
		this.shoppingdata = shoppingdata;
		mcontext = context;
		this.fr = fr;

	}

	public void setAdData(ArrayList<HashMap<String, Object>> addata) {
		this.adsource = addata;
		this.notifyDataSetChanged();
	}

	public void setShoppingData(ArrayList<HashMap<String, Object>> addata) {
		this.shoppingdata = addata;
		this.notifyDataSetChanged();
	}

	/**
	 * Fixed at three rows, one per section, whatever the size of either list.
	 */
	@Override
	public int getCount() {
		return 3;

	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		try {
			final ViewHolder holder;
			// Views are recycled, and since one layout holds every section, the visibility
			// switches below reset a recycled row for whichever position it now shows.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.homeshoppinglistitem_all, null);
				holder = new ViewHolder();
				holder.adlinear = (FrameLayout) convertView.findViewById(R.id.adlinear);
				holder.funlinear = (LinearLayout) convertView.findViewById(R.id.funlinear);
				holder.shoppinglinear = (LinearLayout) convertView.findViewById(R.id.shoppinglinear);
				holder.viewPoints = (ViewGroup) convertView.findViewById(R.id.viewGroup);
				holder.viewPager = (ViewPager) convertView.findViewById(R.id.guidePages);
				holder.gv = (MyGridView) convertView.findViewById(R.id.gridview);
				holder.jcbt = (LinearLayout) convertView.findViewById(R.id.shopping_jc);
				holder.gpbt = (LinearLayout) convertView.findViewById(R.id.shopping_gp);
				holder.wkbt = (LinearLayout) convertView.findViewById(R.id.shopping_wk);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (position == 0)// 显示广告
			{
				holder.adlinear.setVisibility(View.VISIBLE);
				holder.funlinear.setVisibility(View.GONE);
				holder.shoppinglinear.setVisibility(View.GONE);
				setViewPager_Ad(holder);
			} else if (position == 1)// 显示工具
			{
				holder.adlinear.setVisibility(View.GONE);
				holder.funlinear.setVisibility(View.VISIBLE);
				holder.shoppinglinear.setVisibility(View.GONE);
				setFun(holder);
			} else// 显示商品
			{
				holder.adlinear.setVisibility(View.GONE);
				holder.funlinear.setVisibility(View.GONE);
				holder.shoppinglinear.setVisibility(View.VISIBLE);
				setListView2(holder);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Rebuilds the carousel from scratch on each call: old dots are removed, one page is inflated
	 * per ad, its image is requested, and one dot is added per page.
	 */
	public void setViewPager_Ad(final ViewHolder holder) {
		if (adsource != null && adsource.size() != 0) {
			// Dots from a previous bind are cleared here; otherwise a rebind would append a second
			// set.
			holder.viewPoints.removeAllViews();
			pageViews = new ArrayList<View>();
			if (adsource != null && adsource.size() != 0) {
				pageViews.clear();
				for (int i = 0; i < adsource.size(); i++) {
					pageViews.add(mInflater.inflate(R.layout.softappviewpager_page1, null));
				}
			} else {
				pageViews.add(mInflater.inflate(R.layout.softappviewpager_page1, null));

				pageViews.add(mInflater.inflate(R.layout.softappviewpager_page2, null));

				pageViews.add(mInflater.inflate(R.layout.softappviewpager_page3, null));

				pageViews.add(mInflater.inflate(R.layout.softappviewpager_page4, null));
			}

			for (int ii = 0; ii < pageViews.size(); ii++) {
				final int index = ii;
				if (adsource != null && adsource.size() != 0) {
					// The page's tag holds the full image URL; the downloaded image becomes the
					// background of the page's adimg_id view once the request returns 200.
					String url = LmqTools.BaseServer + adsource.get(index).get("image").toString();
					pageViews.get(ii).setTag(url);
					final ImageView imgv = (ImageView) pageViews.get(ii).findViewById(R.id.adimg_id);

					AsyncHttpClientUtils.getInstance().get(url, null, new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							if (statusCode == 200) {
								Bitmap bm = null;
								BitmapFactory bf = new BitmapFactory();
								bm = bf.decodeByteArray(responseBody, 0, responseBody.length);
								BitmapDrawable bd = new BitmapDrawable(mcontext.getResources(), bm);
								imgv.setBackground(bd);

							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

						}

					});

					// A blank or whitespace-only link leaves the page without a click listener;
					// otherwise a click hands the trimmed link to HomeNewsListAdapter_All.adClick.
					final String url2 = adsource.get(index).get("url").toString().trim();

					if (url2.length() > 0) {
						pageViews.get(ii).setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								HomeNewsListAdapter_All.adClick(mcontext, url2);
							}
						});
					}
				} else {
					pageViews.get(ii).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							if (index == 0) {
								Intent it = new Intent(mcontext, Ad_Web.class);
								it.putExtra("url", "http://www.70c.com/w/QJSSZA");
								mcontext.startActivity(it);
							}
						}
					});
				}

			}

			// addView applies these params, so each dot ends up 15 by 15 pixels with a 1 pixel
			// left margin, replacing the 5 by 5 params set on the button.
			LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams(15, 15);
			margin.setMargins(1, 0, 0, 0);
			for (int ii = 0; ii < pageViews.size(); ii++) {
				Button bt = new Button(mcontext);
				bt.setLayoutParams(new ViewGroup.LayoutParams(5, 5));
				bt.setBackgroundResource(R.drawable.home_point2);
				bt.setWidth(10);
				bt.setHeight(10);
				final int index = ii;
				// Tapping dot i jumps the pager to page i, and the change listener then
				// rehighlights the dots.
				bt.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						holder.viewPager.setCurrentItem(index);
					}
				});
				holder.viewPoints.addView(bt, margin);
			}

			// A new pager adapter is set on every bind so the pager picks up the freshly built
			// pageViews; the listener keeps the holder to restyle its dots.
			holder.viewPager.setAdapter(new GuidePageAdapter_Ad());
			holder.viewPager.setOnPageChangeListener(new GuidePageChangeListener2(holder));
			// Starts on the first page and marks dot 0 as current, so the dots match before any
			// swipe.
			holder.viewPager.setCurrentItem(0);
			((Button) holder.viewPoints.getChildAt(0)).setBackgroundResource(R.drawable.home_point1);
		} else {
			// With no ad data the section is hidden, and no pages or dots are built here.
			holder.adlinear.setVisibility(View.GONE);
		}
	}

	/**
	 * Wires the three shortcut buttons to open LianXi with tag 1 plus a typeid, title and method
	 * of their own: jcbt sends typeid 1 and books, gpbt sends 3 and cds, wkbt sends 2 and lessons.
	 */
	public void setFun(final ViewHolder holder) {
		holder.jcbt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mcontext, LianXi.class);
				it.putExtra("tag", 1);
				it.putExtra("typeid", "1");
				it.putExtra("title", "教材");
				it.putExtra("method", "books");
				mcontext.startActivity(it);
			}
		});

		holder.gpbt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mcontext, LianXi.class);
				it.putExtra("tag", 1);
				it.putExtra("typeid", "3");
				it.putExtra("title", "光盘");
				it.putExtra("method", "cds");

				mcontext.startActivity(it);
			}
		});

		holder.wkbt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mcontext, LianXi.class);
				it.putExtra("tag", 1);
				it.putExtra("typeid", "2");
				it.putExtra("title", "网课");
				it.putExtra("method", "lessons");
				mcontext.startActivity(it);
			}
		});

	}

	public void setListView2(final ViewHolder holder) {
		try {

			// A null or empty product list hides the grid rather than binding an empty adapter.
			if (shoppingdata != null && shoppingdata.size() != 0) {
				Shopping_ListItemAdapter3 newssa2 = new Shopping_ListItemAdapter3(mcontext, shoppingdata, fr);
				holder.gv.setVisibility(android.view.View.VISIBLE);
				holder.gv.setAdapter(newssa2);
				holder.gv.setNumColumns(2);

				// Must run after setAdapter, because the height is measured from that adapter's
				// item views.
				setListViewHeightBasedOnChildren(holder.gv);

				holder.gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Records a shopping event with label pass through StatService before
						// opening the detail screen.
						StatService.onEvent(mcontext, "shopping", "pass");

						Intent it = new Intent(mcontext, Shopping_List_ItemInfo.class);
						// The click's id is used as the index into shoppingdata, so it picks the
						// right entry only when the grid adapter's item ids equal positions in
						// that list.
						HashMap<String, Object> entity = shoppingdata.get((int) id);
						it.putExtra("info", entity);
						mcontext.startActivity(it);
					}
				});

			} else {
				holder.gv.setVisibility(android.view.View.GONE);
			}
		} catch (Exception ex) {
			ex.printStackTrace();

		}
	}

	/**
	 * Sets the grid's height to the sum of its row heights plus 20 pixels per row, assuming two
	 * columns and that each row is as tall as the item measured for it. Without an adapter it
	 * returns unchanged.
	 */
	public void setListViewHeightBasedOnChildren(GridView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		// Rows are (n + 1) / 2, so 5 items give 3 rows; if items 0 to 2 each measure 100 pixels,
		// the height becomes 300 + 3 * 20 = 360.
		int count = (listAdapter.getCount() + 1) / 2;
		for (int i = 0; i < count; i++) {
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight;
		// params.height最后得到整个ListView完整显示需要的高度
		params.height += count * 20;
		listView.setLayoutParams(params);
	}

	class GuidePageChangeListener2 implements ViewPager.OnPageChangeListener {

		ViewHolder holder;

		public GuidePageChangeListener2(ViewHolder holder) {
			this.holder = holder;
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		/**
		 * Resets every dot to the normal image, then highlights the dot at the selected position;
		 * dots are built one per page, so positions line up.
		 */
		@Override
		public void onPageSelected(int position) {
			try {
				for (int i = 0; i < holder.viewPoints.getChildCount(); i++) {
					((Button) holder.viewPoints.getChildAt(i)).setBackgroundResource(R.drawable.home_point2);
				}

				((Button) holder.viewPoints.getChildAt(position)).setBackgroundResource(R.drawable.home_point1);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		ImageView[] mimageViews;

		public GuidePageChangeListener2(ImageView[] imageViews) {
			this.mimageViews = imageViews;
		}
	}

	// 提供滑动的adapter
	class GuidePageAdapter_Ad extends PagerAdapter {

		@Override
		public void destroyItem(View v, int position, Object object) {
			((ViewPager) v).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			// Reads the outer pageViews field, so the page count follows the last setViewPager_Ad
			// call.
			return pageViews.size();
		}

		/**
		 * Pages are prebuilt, so this only attaches the stored view and returns it as its own key,
		 * which isViewFromObject then matches by identity.
		 */
		@Override
		public Object instantiateItem(View v, int position) {
			((ViewPager) v).addView(pageViews.get(position));

			return pageViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == (object);
		}

		@Override
		public void startUpdate(View container) {

		}
		
		
		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
			
		}

		/**
		 * No state is saved and restoreState ignores its input, so the pager keeps no page across
		 * a state restore.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}



	}

	static class ViewHolder {
		FrameLayout adlinear;
		LinearLayout funlinear;
		LinearLayout shoppinglinear;

		ViewPager viewPager;
		ViewGroup viewPoints;

		MyGridView gv;

		LinearLayout jcbt;
		LinearLayout gpbt;
		LinearLayout wkbt;

	}

	/**
	 * Wraps one ad-news entry in a new list: the given image URL goes in as id, the text fields
	 * are blank, and shareurl and appid come from LmqTools.
	 */
	public ArrayList<HashMap<String, Object>> setAdNewsSource(String adimgurl) {
		ArrayList<HashMap<String, Object>> resource = new ArrayList<HashMap<String, Object>>();

		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("id", adimgurl);
		data.put("title", "");
		data.put("catid", "");
		data.put("click", "");
		data.put("shorttitle", "");
		data.put("description", "");
		data.put("createdon", "");
		data.put("shareurl", LmqTools.BaseUrl);
		data.put("appid", LmqTools.getCurrentAppid(mcontext));

		resource.add(data);
		return resource;
	}

}
