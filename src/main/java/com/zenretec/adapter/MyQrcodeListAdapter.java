/*
 * Shows one member_search_historylistitem row per map, with a label from getName and a delete
 * control whose visibility follows the edit flag. A delete click goes to delete(position), which
 * by default calls cancelDingYue on the MyQrcodeList screen. Subclasses reuse these rows through
 * the protected constructor and replace getName and delete. getItem returns the position.
 */
package com.zenretec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenretec.bm.MyQrcodeList;
import com.zenretec.ksb.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Saved QR codes: the time each was saved; in edit mode a delete button that asks the list screen
 * to delete the row.
 */
public class MyQrcodeListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<HashMap<String, Object>> source;
	/**
	 * Set only by the public constructor; the protected one leaves it null, so a subclass built
	 * through it must override delete.
	 */
	private MyQrcodeList mcontext;
	private boolean isedit;

	public MyQrcodeListAdapter(MyQrcodeList context, ArrayList<HashMap<String, Object>> source, boolean isedit) {
		this((Context) context, source, isedit);
		mcontext = context;
	}

	/** For the same rows of another list screen (see getName, delete). */
	protected MyQrcodeListAdapter(Context context, ArrayList<HashMap<String, Object>> source, boolean isedit) {
		mInflater = LayoutInflater.from(context);
		this.source = source;
		this.isedit = isedit;
	}

	protected String getName(HashMap<String, Object> item) {
		// String.valueOf shows "null" rather than throwing when a map has no "time".
		return String.valueOf(item.get("time"));
	}

	protected void delete(int position) {
		mcontext.cancelDingYue(position);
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

	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.member_search_historylistitem, null);
		}
		TextView itemname = (TextView) convertView.findViewById(R.id.itemname);
		TextView delete = (TextView) convertView.findViewById(R.id.delete_action);
		itemname.setText(getName(source.get(position)));
		// Recomputed on each bind, so recycled rows follow the current mode.
		delete.setVisibility(isedit ? View.VISIBLE : View.GONE);
		// Replaced on each bind so the captured position matches the row now shown.
		delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				delete(position);
			}
		});
		return convertView;
	}
}
