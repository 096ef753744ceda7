package com.zenretec.adapter;

import android.content.Context;

import com.zenretec.ksb.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of a keyword search over maps: the "title" value of each map.
 */
public class ItemSearchListAdapter_Map extends ExamTypeListAdapter {
	public ItemSearchListAdapter_Map(Context context, ArrayList<HashMap<String, Object>> source) {
		super(context, source, R.layout.appidslistitem);
	}

	@Override
	protected String getTitle(Object item) {
		return String.valueOf(((HashMap<?, ?>) item).get("title"));
	}
}
