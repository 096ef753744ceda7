/*
 * Backs a list with two-line rows, each showing the "label" and "value" strings of one map in the
 * source list. The constructor fixes the source and substitutes an empty list for null.
 * refreshImageData swaps the source and asks the list to redraw. getView builds every row from the
 * current source by position.
 */
package com.zenretec.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenretec.ksb.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchResult_ZhunKaoZhengListAdapter2 extends BaseAdapter {
	private int mItemIndex = 0;
	public ArrayList<HashMap<String, Object>> source;
	private LayoutInflater mInflater;
	private Context mcontext;
	private Bitmap mIcon1, mIcon2;
	private ListView listView;

	public SearchResult_ZhunKaoZhengListAdapter2(Context context,
			ArrayList<HashMap<String, Object>> data) {
		mInflater = LayoutInflater.from(context);
		mcontext = context;
		if (data != null) {
			source = data;
		} else {
			source = new ArrayList<HashMap<String, Object>>();
		}
	}

	public void setSelectItem(int ii) {
		mItemIndex = ii;
	}

	public void refreshImageData(
			ArrayList<HashMap<String, Object>> msource) {
		source = msource;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return source.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the row's map, so callers get an Integer back.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {

			// A fresh row is inflated on every call, and any recycled convertView is ignored.
			convertView = mInflater.inflate(
					R.layout.searchresult_zhunkaozheng_listitem2, null);
			ViewHolder holder = (ViewHolder) convertView.getTag();
			if (holder == null) {
				holder = new ViewHolder();
				holder.title = (TextView) convertView
						.findViewById(R.id.item_title);
				holder.content = (TextView) convertView
						.findViewById(R.id.item_content);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A missing "label" or "value" key makes toString throw; the catch below prints it,
			// and the row is returned with whatever text was already set.
			holder.title.setText(source.get(position).get("label").toString());
			holder.content.setText(source.get(position).get("value").toString());
			convertView.setTag(holder);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;

	}

	static class ViewHolder {
		TextView title, content;
	}
}
