/*
 * Feeds a two-level ExpandableListView from a list of NewsGroupsItem, where each group's child
 * rows come from its childlist field and a null childlist counts as no children. Group rows use
 * the childapp layout and show the accessory_up drawable when expanded or accessory when
 * collapsed, with no drawable when the group's children string is empty. Child rows use the
 * childapp2 layout with gray text. Both view methods reuse recycled rows through an
 * ExpandableListHolder stored as the row's tag on first inflation.
 */
package com.zenretec.expandablelistview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.zenretec.adapter.NewsGroupsItem;
import com.zenretec.ksb.R;

import java.util.List;

public class DoubleGroupAdapter extends BaseExpandableListAdapter {
	private Context context;
	private LayoutInflater mChildInflater;
	private LayoutInflater mGroupInflater;
	private List<NewsGroupsItem> groups;

	

	public DoubleGroupAdapter(Context c, List<NewsGroupsItem> newgroups) {
		context = c;
		mChildInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mGroupInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		groups=newgroups;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// A null childlist yields null here instead of throwing, matching the zero count reported
		// by getChildrenCount.
		return groups.get(groupPosition).childlist==null?null:groups.get(groupPosition).childlist.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Returning 0 for a null childlist is what keeps the list from asking for child views of
		// such a group.
		return groups.get(groupPosition).childlist==null?0:groups.get(groupPosition).childlist.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, so they change whenever the list changes; hasStableIds returns
		// false to match.
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {//group
		ExpandableListHolder holder = null;
		// A new row is inflated and its TextView cached in a holder only when there is no recycled
		// view; recycled rows read the holder back from their tag.
		if (convertView == null) {
			convertView = mGroupInflater.inflate(R.layout.childapp,
					null);
			holder = new ExpandableListHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.itemname);
			convertView.setTag(holder);
		} else {
			holder = (ExpandableListHolder) convertView.getTag();
		}
		NewsGroupsItem info = groups.get(groupPosition);
		if (info != null) {
			holder.tvName.setText(info.title);
			// The indicator depends on the children string, not on childlist, so the two can
			// disagree about whether a group has children.
			if(groups.get(groupPosition).children.length()==0){
				// Clearing is needed because a recycled row may still carry the drawable of the
				// group it showed before.
				holder.tvName.setCompoundDrawables(null, null, null, null);
			}else{
			if(isExpanded){
				Drawable nav_up=context.getResources().getDrawable(R.drawable.accessory_up);
				// setCompoundDrawables draws with the drawable's own bounds, so without setBounds
				// the icon would have zero size.
				nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
				holder.tvName.setCompoundDrawables(null, null, nav_up, null);

			}else{
				Drawable nav_up=context.getResources().getDrawable(R.drawable.accessory);
				nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
				holder.tvName.setCompoundDrawables(null, null, nav_up, null);

			}
			}
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Caches the row's single TextView so findViewById runs only once per inflated row.
	 */
	class ExpandableListHolder {
		TextView tvName;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {//child
       // Returns before inflating anything when the group has no childlist.
       if(groups.get(groupPosition).childlist==null) return null;
		ExpandableListHolder holder = null;
		if (convertView == null) {
			convertView = mChildInflater.inflate(R.layout.childapp2,
					null);
			holder = new ExpandableListHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.itemname);
			convertView.setTag(holder);
		} else {
			holder = (ExpandableListHolder) convertView.getTag();
		}
		NewsGroupsItem info = groups.get(groupPosition).childlist.get(childPosition);
		if (info != null) {
			holder.tvName.setText(info.title);
			// Gray text sets child rows apart from group rows, which keep the layout's color.
			holder.tvName.setTextColor(Color.GRAY);

		}
		return convertView;
	

	}
}
