/*
 * Adds swipe-to-delete to a ListView by feeding every touch event to a SlideDeleteGesture built on
 * this list; that gesture shows a row's delete button on a left fling and hides it on a right
 * fling or a tap, and the listener setters only hand through to it.
 */
package com.zenretec.tool.huadongdelete;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * ListView whose rows reveal their delete button on a left swipe; onSingleTapUp(null) closes it.
 */
public class DelSlideListView extends ListView {
	private final SlideDeleteGesture slide = new SlideDeleteGesture(this);

	public DelSlideListView(Context context) {
		super(context);
	}

	public DelSlideListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DelSlideListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setDeleteListioner(OnDeleteListioner l) {
		slide.setDeleteListioner(l);
	}

	public void setSingleTapUpListenner(ListViewonSingleTapUpListenner l) {
		slide.setSingleTapUpListenner(l);
	}

	public boolean onSingleTapUp(MotionEvent e) {
		return slide.onSingleTapUp(e);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The gesture's result is ignored, so the list still scrolls and clicks as usual.
		slide.onTouchEvent(ev);
		return super.onTouchEvent(ev);
	}
}
