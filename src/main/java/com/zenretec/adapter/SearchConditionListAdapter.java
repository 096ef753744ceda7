package com.zenretec.adapter;

import android.content.Context;

import com.zenretec.ksb.R;

import java.util.ArrayList;

/**
 * Grid of query conditions (exam years): the title of each item, the selected one marked.
 */
public class SearchConditionListAdapter extends ExamTypeListAdapter {
	public SearchConditionListAdapter(Context context, ArrayList<ExamGroupsItem> source) {
		super(context, source, R.layout.searchcondition_griditem);
	}
}
