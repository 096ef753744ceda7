/*
 * Draws the 26 letters A to Z in equal bands down the view and maps the finger's height to one
 * band. Every touch event except the final lift reports the letter under the finger, so a drag
 * reports letters again and again, repeats included.
 */
package com.zenretec.cityselectforcity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The A-Z letter bar beside the site list: touching a letter tells the listener that letter.
 */
public class MyLetterListView extends View {
	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
	private OnTouchingLetterChangedListener listener;
	private Paint paint = new Paint();

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	public MyLetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Band index is y times 26 over the height, with the max of 1 keeping an unlaid view from
		// dividing by zero; e.g. height 520 and y 130 give 130*26/520 = 6, "G". The clamp then
		// maps touches above or below the view to A or Z.
		int idx = (int) (event.getY() * LETTERS.length / Math.max(getHeight(), 1));
		idx = Math.max(0, Math.min(idx, LETTERS.length - 1));
		if (listener != null && event.getAction() != MotionEvent.ACTION_UP) {
			listener.onTouchingLetterChanged(LETTERS[idx]);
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
			canvas.drawText(LETTERS[i], getWidth() / 2f, h * (i + 1) - h * 0.2f, paint);
		}
	}
}
