package com.zenretec.adapter;

import com.zenretec.bm.MySearchResultList;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Saved lookup results: the exam name of each; in edit mode a delete button that asks the list
 * screen to delete the row.
 */
public class MySearchResultListAdapter extends MyQrcodeListAdapter {
	private MySearchResultList mcontext;

	public MySearchResultListAdapter(MySearchResultList context, ArrayList<HashMap<String, Object>> source,
			boolean isedit) {
		super(context, source, isedit);
		mcontext = context;
	}

	@Override
	protected String getName(HashMap<String, Object> item) {
		String name = item.get("name").toString();
		return name.length() == 0 ? item.get("result").toString() : name;
	}

	@Override
	protected void delete(int position) {
		mcontext.cancelDingYue(position);
	}
}
