package com.zenretec.adapter;

import android.content.Context;

import java.util.ArrayList;

/**
 * News types in a horizontal strip (fragment/NewsFragment), the selected one marked: the same
 * strip as IndicaterAdapter.
 */
public class NewsTypeAdapter4 extends IndicaterAdapter {
	public NewsTypeAdapter4(Context context, ArrayList<NewsGroupsItem> data) {
		super(context, data);
	}
}
