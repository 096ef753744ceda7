package com.zenretec.tool.huadongdelete;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.zenretec.ksb.R;

/**
 * Swipe-to-delete for a ListView: a left fling on a row that the OnDeleteListioner allows shows the
 * row's delete button (id delete_action or item_delete); a right fling or a tap hides it again.
 */
public class SlideDeleteGesture extends GestureDetector.SimpleOnGestureListener {
	private final ListView list;
	private final GestureDetector detector;
	private OnDeleteListioner deleteListioner;
	private ListViewonSingleTapUpListenner tapListenner;
	private View shown;

	public SlideDeleteGesture(ListView list) {
		this.list = list;
		detector = new GestureDetector(list.getContext(), this);
	}

	public void setDeleteListioner(OnDeleteListioner l) {
		deleteListioner = l;
	}

	public void setSingleTapUpListenner(ListViewonSingleTapUpListenner l) {
		tapListenner = l;
	}

	public void onTouchEvent(MotionEvent ev) {
		detector.onTouchEvent(ev);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (e1 == null || Math.abs(velocityX) <= Math.abs(velocityY)) {
			return false;
		}
		if (velocityX > 0) {
			hide();
			return true;
		}
		int pos = list.pointToPosition((int) e1.getX(), (int) e1.getY());
		View row = pos == ListView.INVALID_POSITION ? null : list.getChildAt(pos - list.getFirstVisiblePosition());
		if (row == null || deleteListioner == null || !deleteListioner.isCandelete((int) list.getItemIdAtPosition(pos))) {
			return false;
		}
		View del = row.findViewById(R.id.delete_action);
		if (del == null) {
			del = row.findViewById(R.id.item_delete);
		}
		if (del != null) {
			hide();
			del.setVisibility(View.VISIBLE);
			shown = del;
		}
		return true;
	}

	/** Hides a shown delete button (reporting onBack) and passes the tap on. */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		hide();
		if (tapListenner != null) {
			tapListenner.onSingleTapUp();
		}
		return false;
	}

	private void hide() {
		if (shown != null) {
			shown.setVisibility(View.GONE);
			shown = null;
			if (deleteListioner != null) {
				deleteListioner.onBack();
			}
		}
	}
}
