/*
 * Rebuilds all children on every layout. It keeps the current children for reuse, asks the adapter
 * for a view per item (passing the old child at the same index), and measures each at the view's
 * height. It then places them side by side, shifted left by scrollOffset. Drags change
 * scrollOffset through the GestureDetector and request a layout. setSelection only records a
 * position, which the next layout turns into an offset.
 */
package com.zenretec.horizontal;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * A list laid out left to right that scrolls sideways; a tap on an item reports it to the
 * OnItemClickListener, and setSelection scrolls that item into view.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter adapter;
	/**
	 * Pixels the content is shifted left; onLayout clamps it to 0..(total item width - view
	 * width).
	 */
	private int scrollOffset;
	/**
	 * Position waiting to be brought into view, or -1 for none; onLayout uses it once and resets
	 * it.
	 */
	private int selection = -1;
	private final ArrayList<View> recycled = new ArrayList<View>();
	private final GestureDetector detector;
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			// A data change only forces a new layout; the scroll offset is kept and clamped there.
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true on down lets the detector receive the later scroll and tap
				// events.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is positive when the finger moves left, so the content moves left with
				// it; e.g. a 30-pixel drag left adds 30.
				scrollOffset += (int) distanceX;
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				Rect r = new Rect();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					child.getHitRect(r);
					if (r.contains((int) e.getX(), (int) e.getY())) {
						performItemClick(child, i, adapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter a) {
		if (adapter != null) {
			adapter.unregisterDataSetObserver(observer);
		}
		adapter = a;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		removeAllViewsInLayout();
		recycled.clear();
		scrollOffset = 0;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return selection >= 0 && selection < getChildCount() ? getChildAt(selection) : null;
	}

	/** Scrolls so that the item at position is fully shown. */
	@Override
	public void setSelection(int position) {
		selection = position;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// An exact height is kept as given. Otherwise the view wraps to its tallest item, capped
		// by the size under AT_MOST and uncapped under UNSPECIFIED.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && adapter != null) {
			int h = 0;
			for (int i = 0; i < adapter.getCount(); i++) {
				View v = adapter.getView(i, i < recycled.size() ? recycled.get(i) : null, this);
				measureItem(v, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				h = Math.max(h, v.getMeasuredHeight());
			}
			int max = MeasureSpec.getSize(heightMeasureSpec);
			setMeasuredDimension(getMeasuredWidth(),
					MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST ? Math.min(h, max) : h);
		}
	}

	private void measureItem(View v, int heightSpec) {
		LayoutParams lp = v.getLayoutParams();
		if (lp == null) {
			lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			v.setLayoutParams(lp);
		}
		// A positive width in the item's params is enforced exactly; wrap or match width leaves it
		// unconstrained, so the item takes its natural width.
		int w = lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		v.measure(w, heightSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		ArrayList<View> old = new ArrayList<View>();
		for (int i = 0; i < getChildCount(); i++) {
			old.add(getChildAt(i));
		}
		recycled.clear();
		recycled.addAll(old);
		removeAllViewsInLayout();
		if (adapter == null) {
			return;
		}
		int height = bottom - top;
		int count = adapter.getCount();
		int[] widths = new int[count];
		ArrayList<View> views = new ArrayList<View>();
		int total = 0;
		for (int i = 0; i < count; i++) {
			View v = adapter.getView(i, i < old.size() ? old.get(i) : null, this);
			measureItem(v, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			widths[i] = v.getMeasuredWidth();
			views.add(v);
			total += widths[i];
		}
		// E.g. widths 100, 100, 100, view width 150, offset 0, selection 2: start is 200, and
		// 200+100 > 150, so the offset becomes 150. Item 2 then ends at the right edge.
		if (selection >= 0 && selection < count) {
			int start = 0;
			for (int i = 0; i < selection; i++) {
				start += widths[i];
			}
			if (start < scrollOffset) {
				scrollOffset = start;
			} else if (start + widths[selection] > scrollOffset + getWidth()) {
				scrollOffset = start + widths[selection] - getWidth();
			}
			selection = -1;
		}
		// When all items together are narrower than the view, total minus width is negative and
		// the outer max sets the offset to 0.
		scrollOffset = Math.max(0, Math.min(scrollOffset, total - getWidth()));
		int x = -scrollOffset;
		for (int i = 0; i < count; i++) {
			View v = views.get(i);
			addViewInLayout(v, -1, v.getLayoutParams(), true);
			v.layout(x, 0, x + widths[i], height);
			x += widths[i];
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Children get the event first; the detector then sees every event, so drags and taps work
		// even when a child handled the touch.
		boolean handled = super.dispatchTouchEvent(ev);
		return detector.onTouchEvent(ev) || handled;
	}
}
