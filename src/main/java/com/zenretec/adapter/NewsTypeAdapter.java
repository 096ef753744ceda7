package com.zenretec.adapter;

import android.content.Context;

import java.util.ArrayList;

/**
 * Child news types of a type (ui/NewsTypeChild): the rows of NewsTypeListAdapter.
 */
public class NewsTypeAdapter extends NewsTypeListAdapter {
	public NewsTypeAdapter(Context context, ArrayList<NewsGroupsItem> source) {
		super(context, source);
	}
}
