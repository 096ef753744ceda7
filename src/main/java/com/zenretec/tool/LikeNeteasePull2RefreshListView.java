/*
 * A ListView that handles its own touch and scroll events. A downward drag while position 0 is on
 * screen shows the header text and calls OnRefreshListener on a release past 60 dp, or as soon as
 * the drag passes that distance when doRefreshOnUIChanged is set. Reaching the last row either
 * calls OnLoadMoreListener automatically or shows a tappable footer. The refreshing and loading
 * flags keep each request from starting twice until the owner calls onRefreshComplete or
 * onLoadMoreComplete.
 */
package com.zenretec.tool;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with a pull-down refresh header and a load-more footer. Both are plain text rows; the
 * header takes list position 0, so an adapter row's id (not its position) indexes the data.
 */
public class LikeNeteasePull2RefreshListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private LinearLayout headerBox, footerBox;
	private TextView headerText, footerText;
	/**
	 * canLoadMore with autoLoadMore loads when scrolling reaches the end; canLoadMore alone shows
	 * the tappable footer instead.
	 */
	private boolean canRefresh, canLoadMore, autoLoadMore, moveToFirstItemAfterRefresh, doRefreshOnUIChanged;
	private boolean refreshing, loading;
	private OnRefreshListener refreshListener;
	private OnLoadMoreListener loadListener;
	/**
	 * -1 means no pull is being tracked; otherwise it holds the y where tracking began.
	 */
	private float downY = -1;
	/** Item count when load-more last ran; an unchanged count does not load again on its own. */
	private int lastLoadTotal = -1;

	public LikeNeteasePull2RefreshListView(Context context) {
		super(context);
		init(context);
	}

	public LikeNeteasePull2RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LikeNeteasePull2RefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		headerBox = new LinearLayout(context);
		headerText = row(context, headerBox);
		footerBox = new LinearLayout(context);
		footerText = row(context, footerBox);
		footerText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (canLoadMore && !autoLoadMore) {
					startLoadMore();
				}
			}
		});
		// The boxes count in getCount and in the header and footer counts that atEnd subtracts.
		addHeaderView(headerBox, null, false);
		addFooterView(footerBox, null, false);
		// A later setOnScrollListener call from outside replaces this listener and stops automatic
		// load-more.
		super.setOnScrollListener(this);
	}

	private static TextView row(Context context, LinearLayout box) {
		TextView t = new TextView(context);
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		t.setPadding(pad, pad, pad, pad);
		t.setGravity(android.view.Gravity.CENTER);
		t.setVisibility(View.GONE);
		box.addView(t, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		return t;
	}

	public void setCanRefresh(boolean b) {
		canRefresh = b;
	}

	public void setCanLoadMore(boolean b) {
		canLoadMore = b;
		showFooter();
	}

	public void setAutoLoadMore(boolean b) {
		autoLoadMore = b;
		showFooter();
	}

	public void setMoveToFirstItemAfterRefresh(boolean b) {
		moveToFirstItemAfterRefresh = b;
	}

	/** true: the refresh starts as soon as the pull passes the threshold, not on release. */
	public void setDoRefreshOnUIChanged(boolean b) {
		doRefreshOnUIChanged = b;
	}

	public void setOnRefreshListener(OnRefreshListener l) {
		refreshListener = l;
	}

	public void setOnLoadListener(OnLoadMoreListener l) {
		loadListener = l;
	}

	public void onRefreshComplete() {
		refreshing = false;
		headerText.setVisibility(View.GONE);
		// Cleared so the next time the end is reached it can load again, even with the same item
		// count.
		lastLoadTotal = -1;
		if (moveToFirstItemAfterRefresh) {
			setSelection(0);
		}
	}

	public void onLoadMoreComplete() {
		loading = false;
		showFooter();
	}

	/** Drops the load-more footer for good. */
	public void removeFooterView() {
		canLoadMore = false;
		removeFooterView(footerBox);
	}

	private void showFooter() {
		// While loading, the footer shows its progress text even in auto mode.
		if (loading) {
			footerText.setText("正在加载…");
			footerText.setVisibility(View.VISIBLE);
		} else if (canLoadMore && !autoLoadMore) {
			footerText.setText("点击加载更多");
			footerText.setVisibility(View.VISIBLE);
		} else {
			footerText.setVisibility(View.GONE);
		}
	}

	private void startLoadMore() {
		if (loading || refreshing || loadListener == null) {
			return;
		}
		loading = true;
		// getCount includes the header and footer.
		lastLoadTotal = getCount();
		showFooter();
		loadListener.onLoadMore();
	}

	private void startRefresh() {
		// The callers check refreshListener and refreshing before calling this.
		refreshing = true;
		headerText.setText("正在刷新…");
		headerText.setVisibility(View.VISIBLE);
		refreshListener.onRefresh();
	}

	private int pullThreshold() {
		return (int) (60 * getResources().getDisplayMetrics().density);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (canRefresh && !refreshing && refreshListener != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Tracking starts only when position 0, the header, is on screen; otherwise downY
				// is set to -1.
				downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				// A drag that began lower in the list starts tracking once scrolling brings
				// position 0 into view.
				if (downY < 0 && getFirstVisiblePosition() == 0) {
					downY = ev.getY();
				}
				if (downY >= 0 && ev.getY() - downY > 0) {
					boolean far = ev.getY() - downY > pullThreshold();
					// The refresh fires in the middle of the drag; setting downY to -1 stops the
					// release from firing a second one, and refreshing blocks any further
					// tracking.
					if (far && doRefreshOnUIChanged) {
						downY = -1;
						startRefresh();
						break;
					}
					headerText.setText(far ? "松开刷新" : "下拉刷新");
					headerText.setVisibility(View.VISIBLE);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// At density 2 the drag must exceed 120 px.
				if (downY >= 0 && ev.getAction() == MotionEvent.ACTION_UP && ev.getY() - downY > pullThreshold()) {
					startRefresh();
				} else {
					headerText.setVisibility(View.GONE);
				}
				downY = -1;
				break;
			}
		}
		// super still runs, so the list scrolls as usual during a pull.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// When scrolling settles at the end, the guard is cleared, so a load that added no rows
		// can be retried by scrolling there again.
		if (scrollState == SCROLL_STATE_IDLE && atEnd(getFirstVisiblePosition(), getChildCount(), getCount())) {
			lastLoadTotal = -1;
			onScroll(view, getFirstVisiblePosition(), getChildCount(), getCount());
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (canLoadMore && autoLoadMore && totalItemCount != lastLoadTotal
				&& atEnd(firstVisibleItem, visibleItemCount, totalItemCount)) {
			startLoadMore();
		}
	}

	/** The last adapter row is on screen and there is at least one. */
	private boolean atEnd(int first, int visible, int total) {
		int rows = total - getHeaderViewsCount() - getFooterViewsCount();
		// With one header, one footer and 10 rows, total is 12, and the end is reached when first
		// + visible ≥ 11, meaning the last data row is shown.
		return rows > 0 && visible > 0 && first + visible >= total - getFooterViewsCount();
	}
}
