package com.zenretec.cityselectforprovince;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * The names of the province list, one row each; as a SectionIndexer it gives the SideBar the first
 * row whose pinyin starts with a letter.
 */
public class ListViewAdp extends BaseAdapter implements SectionIndexer {
	private LayoutInflater mInflater;
	private String[] names;

	public ListViewAdp(Context context, String[] names) {
		mInflater = LayoutInflater.from(context);
		this.names = names;
	}

	@Override
	public int getCount() {
		return names.length;
	}

	@Override
	public Object getItem(int position) {
		return names[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(android.R.layout.simple_list_item_1, null);
		}
		((TextView) convertView).setText(names[position]);
		return convertView;
	}

	/** section is the letter (a char); -1 when no name starts with it. */
	@Override
	public int getPositionForSection(int section) {
		for (int i = 0; i < names.length; i++) {
			String py = PingYinUtil.getPingYin(names[i]);
			if (py.length() > 0 && Character.toUpperCase(py.charAt(0)) == Character.toUpperCase((char) section)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	@Override
	public Object[] getSections() {
		return null;
	}
}
