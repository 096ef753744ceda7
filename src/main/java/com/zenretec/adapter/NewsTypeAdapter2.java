package com.zenretec.adapter;

import android.content.Context;

import java.util.ArrayList;

/**
 * News types in a grid (ui/NewsTypeList2): the cells of NewsTypeListAdapter.
 */
public class NewsTypeAdapter2 extends NewsTypeListAdapter {
	public NewsTypeAdapter2(Context context, ArrayList<NewsGroupsItem> source) {
		super(context, source);
	}
}
