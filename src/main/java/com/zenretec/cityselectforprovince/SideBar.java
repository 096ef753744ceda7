/*
 * An A to Z bar drawn in equal bands. On down and move events it shows the touched letter in the
 * text view, if one is set, and asks the list's adapter, when it is a SectionIndexer, for the
 * first row of that letter, passing the letter's char as the section. On lift or cancel the text
 * view is hidden. The list and text view are set after construction and either may be absent.
 */
package com.zenretec.cityselectforprovince;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * The A-Z index bar beside the province list: touching a letter shows it in the text view and moves
 * the list to the first row of that letter (through the list's SectionIndexer adapter).
 */
public class SideBar extends View {
	private static final char[] LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
	private ListView list;
	private TextView mDialogText;
	private Paint paint = new Paint();

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setListView(ListView list) {
		this.list = list;
	}

	public void setTextView(TextView mDialogText) {
		this.mDialogText = mDialogText;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		// Same band mapping as the drawing: y*26/height, truncated, then clamped to 0..25; e.g.
		// height 260 and y 95 give 9, "J".
		int idx = (int) (event.getY() * LETTERS.length / Math.max(getHeight(), 1));
		idx = Math.max(0, Math.min(idx, LETTERS.length - 1));
		if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
			if (mDialogText != null) {
				mDialogText.setVisibility(View.VISIBLE);
				mDialogText.setText(String.valueOf(LETTERS[idx]));
			}
			if (list != null && list.getAdapter() instanceof SectionIndexer) {
				int position = ((SectionIndexer) list.getAdapter()).getPositionForSection(LETTERS[idx]);
				// -1 means no row starts with that letter, so the list stays where it is.
				if (position != -1) {
					list.setSelection(position);
				}
			}
		} else if (mDialogText != null) {
			mDialogText.setVisibility(View.INVISIBLE);
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight() / (float) LETTERS.length;
		paint.setColor(Color.rgb(47, 154, 222));
		paint.setTextSize(h * 0.8f);
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < LETTERS.length; i++) {
			canvas.drawText(String.valueOf(LETTERS[i]), getWidth() / 2f, h * (i + 1) - h * 0.2f, paint);
		}
	}
}
