/*
 * Wraps one AdapterView child in a vertical LinearLayout and turns a vertical drag at the
 * content's top or end into a refresh request. onFinishInflate adds hidden text rows before and
 * after the inflated children. Every touch event passes through decide, which records where the
 * gesture started and, once the drag passes a small slop, sets the direction in pull. After that,
 * onInterceptTouchEvent takes the gesture from the child, and onTouchEvent updates the row text
 * and, on a release past the threshold, sets busy and calls the listener. While busy, no new pull
 * starts until the owner calls the matching complete method.
 */
package com.zenretec.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Vertical box around one list or grid (declared inside it in the layout): pulling down at the
 * top of the content asks OnHeaderRefreshListener to refresh, pulling up at its end asks
 * OnFooterRefreshListener for more. Header and footer are plain text rows.
 */
public class PullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	private TextView header, footer;
	private CharSequence lastUpdated = "";
	private OnHeaderRefreshListener headerListener;
	private OnFooterRefreshListener footerListener;
	/**
	 * Set when a listener is called; it blocks every new pull until onHeaderRefreshComplete or
	 * onFooterRefreshComplete clears it.
	 */
	private boolean busy;
	private float downY;
	/** +1 pulling the header down, -1 pulling the footer up, 0 none. */
	private int pull;

	public PullToRefreshView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		header = row();
		// Index 0 puts the header above the inflated content, and the footer is appended after it.
		addView(header, 0);
		footer = row();
		addView(footer);
	}

	private TextView row() {
		TextView t = new TextView(getContext());
		// 12 dp in pixels, e.g. 36 px at density 3.
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		t.setPadding(pad, pad, pad, pad);
		t.setGravity(Gravity.CENTER);
		t.setVisibility(View.GONE);
		t.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		return t;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener l) {
		headerListener = l;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener l) {
		footerListener = l;
	}

	public void setLastUpdated(CharSequence text) {
		// null is kept as "" so the header text never shows the word null.
		lastUpdated = text == null ? "" : text;
	}

	public void onHeaderRefreshComplete(CharSequence updated) {
		setLastUpdated(updated);
		onHeaderRefreshComplete();
	}

	public void onHeaderRefreshComplete() {
		busy = false;
		header.setVisibility(View.GONE);
	}

	public void onFooterRefreshComplete() {
		busy = false;
		footer.setVisibility(View.GONE);
	}

	/**
	 * Returns the first AdapterView child; the header and footer are TextViews, so they are
	 * skipped.
	 */
	private AdapterView<?> content() {
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof AdapterView) {
				return (AdapterView<?>) getChildAt(i);
			}
		}
		return null;
	}

	private boolean atTop(AdapterView<?> v) {
		// An empty list counts as at top; otherwise item 0 must be the first visible row, with its
		// top not scrolled above the top padding.
		return v.getChildCount() == 0
				|| (v.getFirstVisiblePosition() == 0 && v.getChildAt(0).getTop() >= v.getPaddingTop());
	}

	private boolean atBottom(AdapterView<?> v) {
		// last is null when nothing is visible, so an empty list is never at its end.
		View last = v.getChildAt(v.getChildCount() - 1);
		return last != null && v.getLastVisiblePosition() == v.getCount() - 1
				&& last.getBottom() <= v.getHeight() - v.getPaddingBottom();
	}

	private int threshold() {
		return (int) (60 * getResources().getDisplayMetrics().density);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return decide(ev);
	}

	/** Watches a gesture until it turns into a pull at the top or end of the content. */
	private boolean decide(MotionEvent ev) {
		AdapterView<?> v = content();
		// header stays null until inflation has finished, so a view built in code without
		// inflation never starts a pull.
		if (busy || v == null || header == null) {
			return false;
		}
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
			pull = 0;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && pull == 0) {
			float dy = ev.getY() - downY;
			// One sixth of the 60 dp threshold is 10 dp, e.g. 30 px at density 3, and a drag must
			// pass it before it counts as a pull.
			int slop = threshold() / 6;
			if (dy > slop && headerListener != null && atTop(v)) {
				pull = 1;
			} else if (dy < -slop && footerListener != null && atBottom(v)) {
				pull = -1;
			}
		}
		return pull != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!decide(ev)) {
			// Claiming ACTION_DOWN keeps the rest of the gesture coming here, so a pull that
			// starts over an area the child ignores can still be seen.
			return ev.getAction() == MotionEvent.ACTION_DOWN && !busy;
		}
		// far chooses the prompt text and whether a release calls the listener: past 60 dp, e.g.
		// 180 px at density 3.
		boolean far = Math.abs(ev.getY() - downY) > threshold();
		TextView row = pull > 0 ? header : footer;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (pull > 0) {
				row.setText((far ? "松开后刷新" : "下拉刷新") + "\n" + lastUpdated);
			} else {
				row.setText(far ? "松开后加载" : "上拉加载更多");
			}
			row.setVisibility(View.VISIBLE);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A cancel, or a release short of the threshold, hides the row without calling the
			// listener.
			if (far && ev.getAction() == MotionEvent.ACTION_UP) {
				busy = true;
				if (pull > 0) {
					row.setText("正在刷新…\n" + lastUpdated);
					headerListener.onHeaderRefresh(this);
				} else {
					row.setText("正在加载…");
					footerListener.onFooterRefresh(this);
				}
			} else {
				row.setVisibility(View.GONE);
			}
			pull = 0;
			break;
		}
		return true;
	}
}
