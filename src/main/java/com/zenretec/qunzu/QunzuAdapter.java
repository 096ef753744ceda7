/*
 * Binds a list of maps, one per group, to rows inflated from qunzulistitem, showing each map's
 * name, membernum, threadnum and postnum values as text. getView reuses recycled rows through a
 * ViewCache stored as the row's tag, so the four findViewById lookups run only when a row is first
 * inflated.
 */
package com.zenretec.qunzu;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zenretec.ksb.R;

import java.util.ArrayList;
import java.util.HashMap;

public class QunzuAdapter extends ArrayAdapter<HashMap<String, Object>>
{
	private Context context;

	public QunzuAdapter(Context context, ArrayList<HashMap<String, Object>> objects)
	{
		// Resource id 0 is never used because getView inflates and fills every row itself.
		super(context, 0, objects);

		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewCache viewCache = null;
		try
		{
			Activity context = (Activity) getContext();
			if (convertView == null)
			{
				convertView = LayoutInflater.from(this.context).inflate(R.layout.qunzulistitem, null);

				viewCache = new ViewCache();
				viewCache.qunzu_name = (TextView) convertView.findViewById(R.id.qunzu_name);
				viewCache.qunzu_membernum = (TextView) convertView.findViewById(R.id.qunzu_membernum);
				viewCache.qunzu_threadnum = (TextView) convertView.findViewById(R.id.qunzu_threadnum);
				viewCache.qunzu_postnum = (TextView) convertView.findViewById(R.id.qunzu_postnum);

				convertView.setTag(viewCache);
			}
			else
			{
				viewCache = (ViewCache) convertView.getTag();
			}

			HashMap<String, Object> qunzu = getItem(position);

			// Each map needs non-null values under all four keys; a missing one throws
			// NullPointerException inside the try, the stack trace is printed and the row is
			// returned with the fields before it set.
			viewCache.qunzu_name.setText(qunzu.get("name").toString());
			viewCache.qunzu_membernum.setText(qunzu.get("membernum").toString());
			viewCache.qunzu_threadnum.setText(qunzu.get("threadnum").toString());
			viewCache.qunzu_postnum.setText(qunzu.get("postnum").toString());

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return convertView;
	}

	public static String cutStr(String str)
	{
		String result;
		// Null or whitespace-only input gives an empty string; otherwise the trimmed text is kept
		// whole under 20 characters and cut to its first 20 from there on, so "  abc " gives
		// "abc".
		if ((str == null) || (str.trim().equalsIgnoreCase("")))
		{
			result = "";
		}
		else
		{
			if (str.trim().length() < 20)
			{
				result = str.trim();
			}
			else
			{
				result = str.trim().substring(0, 20);
			}
		}
		return result;
	}

	static class ViewCache
	{
		TextView qunzu_name;
		TextView qunzu_membernum;
		TextView qunzu_threadnum;
		TextView qunzu_postnum;
	}
}
