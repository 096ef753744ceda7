package com.zenretec.adapter;

import android.content.Context;

import com.zenretec.ksb.R;

import java.util.ArrayList;

/**
 * News types: the title of each item, the selected one marked.
 */
public class NewsTypeListAdapter extends ExamTypeListAdapter {
	public NewsTypeListAdapter(Context context, ArrayList<NewsGroupsItem> source) {
		super(context, source, R.layout.examtypelist_item);
	}

	@Override
	protected String getTitle(Object item) {
		return ((NewsGroupsItem) item).getTitle();
	}
}
