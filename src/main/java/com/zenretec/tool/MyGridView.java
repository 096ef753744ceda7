package com.zenretec.tool;

import android.content.Context;
import android.util.AttributeSet;

import com.zenretec.expandablelistview.CustomGridView;

/** GridView that measures to the full height of its rows, for use inside a scrolling parent. */
public class MyGridView extends CustomGridView {

	public MyGridView(Context context) {
		super(context);
	}

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
