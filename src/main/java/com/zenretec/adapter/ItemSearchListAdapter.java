package com.zenretec.adapter;

import android.content.Context;

import com.zenretec.ksb.R;

import java.util.ArrayList;

/**
 * Rows of an exam-list keyword search: the title of each item.
 */
public class ItemSearchListAdapter extends ExamTypeListAdapter {
	public ItemSearchListAdapter(Context context, ArrayList<ExamGroupsItem> source) {
		super(context, source, R.layout.appidslistitem);
	}
}
