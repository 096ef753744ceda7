package com.zenretec.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid adapter of the news categories that can be subscribed: one cell per item, showing its title,
 * marked while the item is selected (isselected).
 */
public class DingyueTypeListAdapter extends AreaListAdapter
{
	public DingyueTypeListAdapter(Context context, ArrayList<NewsGroupsItem> data)
	{
		super(context, (List<?>) data);
	}

	@Override
	protected String getName(Object item)
	{
		return ((NewsGroupsItem) item).title;
	}

	@Override
	protected boolean isSelected(int position, Object item)
	{
		return ((NewsGroupsItem) item).isselected;
	}
}
