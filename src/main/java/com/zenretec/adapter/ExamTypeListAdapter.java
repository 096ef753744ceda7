/*
 * Binds a list of items to rows whose TextView with id itemname shows a label, inflated from a
 * layout chosen at construction. getTitle turns an item into its label, and subclasses override it
 * for other item types or pass a different layout. The one marked row is the position last given
 * to setSeclection. The list is held by reference, and getItem returns the position.
 */
package com.zenretec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenretec.ksb.R;

import java.util.ArrayList;

/**
 * Exam types or exams: the title of each item, the selected one marked.
 */
public class ExamTypeListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<?> source;
	/**
	 * Layout resource inflated for each new row; it must contain a TextView with id itemname, or
	 * getView fails.
	 */
	private int layout;
	/**
	 * -1 means no row is marked.
	 */
	private int selection = -1;

	public ExamTypeListAdapter(Context context, ArrayList<ExamGroupsItem> source) {
		this(context, source, R.layout.examtypelist_item);
	}

	/** For the lists of the same rows over other items (see getTitle) or in another layout. */
	protected ExamTypeListAdapter(Context context, ArrayList<?> source, int layout) {
		mInflater = LayoutInflater.from(context);
		this.source = source;
		this.layout = layout;
	}

	protected String getTitle(Object item) {
		return ((ExamGroupsItem) item).getTitle();
	}

	public void setSeclection(int position) {
		selection = position;
	}

	public int getCount() {
		return source.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(layout, null);
		}
		TextView itemname = (TextView) convertView.findViewById(R.id.itemname);
		itemname.setText(getTitle(source.get(position)));
		// Reset on every bind, so a recycled row drops any earlier mark.
		itemname.setSelected(position == selection);
		return convertView;
	}
}
