/*
 * Adds swipe-to-delete to the pull-to-refresh list by giving every touch event first to a
 * SlideDeleteGesture bound to this list and then to the parent's pull handling. The delete and tap
 * listeners are kept in that gesture object.
 */
package com.zenretec.tool;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zenretec.tool.huadongdelete.ListViewonSingleTapUpListenner;
import com.zenretec.tool.huadongdelete.OnDeleteListioner;
import com.zenretec.tool.huadongdelete.SlideDeleteGesture;

/**
 * The pull-to-refresh list with swipe-to-delete rows (see SlideDeleteGesture); onSingleTapUp(null)
 * closes a swiped row.
 */
public class LikeNeteasePull2RefreshListView_Delete extends LikeNeteasePull2RefreshListView {

	/** Declared here too so callers can import it under this class's name. */
	public interface OnRefreshListener extends LikeNeteasePull2RefreshListView.OnRefreshListener {
	}

	public interface OnLoadMoreListener extends LikeNeteasePull2RefreshListView.OnLoadMoreListener {
	}

	private final SlideDeleteGesture slide = new SlideDeleteGesture(this);

	public LikeNeteasePull2RefreshListView_Delete(Context context) {
		super(context);
	}

	public LikeNeteasePull2RefreshListView_Delete(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LikeNeteasePull2RefreshListView_Delete(Context context, AttributeSet attrs, int defStyle) {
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
		// The gesture sees each event, but its return value is ignored and the result comes from
		// the parent, so pulling and scrolling still work during a swipe.
		slide.onTouchEvent(ev);
		return super.onTouchEvent(ev);
	}
}
