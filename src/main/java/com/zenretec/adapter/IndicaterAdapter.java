/*
 * Lays out a row of tab labels from NewsGroupsItem entries, each styled by its isselected flag:
 * blue, bold and with a visible cursor image when selected, grey and plain otherwise. Every tab
 * gets the width worked out by setItemWith.
 */
package com.zenretec.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenretec.ksb.R;

import java.util.ArrayList;

public class IndicaterAdapter extends BaseAdapter
{
	private ArrayList<NewsGroupsItem> source;
	private LayoutInflater mInflater;
	private Context mcontext;
	private int itemwith = 0;

	/**
	 * The list must not be null, since setItemWith reads its size straight away.
	 */
	public IndicaterAdapter(Context context, ArrayList<NewsGroupsItem> data)
	{
		mInflater = LayoutInflater.from(context);
		source = data;
		mcontext = context;
		setItemWith();
	}

	/**
	 * Splits the screen width minus 20 pixels across at most three tabs: on a 720-pixel screen, 5
	 * tabs get 700 / 3 = 233 each and 2 tabs get 350. An empty list leaves the width at 0, and the
	 * width stays as computed until this runs again.
	 */
	public void setItemWith()
	{
		WindowManager wm = (WindowManager) mcontext
				.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth() - 20;
		if (source.size() > 3)
		{
			itemwith = width / 3;
		} else if (source.size() > 0)
		{
			itemwith = width / source.size();
		}
	}

	@Override
	public int getCount()
	{
		return source.size();
	}

	@Override
	public Object getItem(int position)
	{
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.indicateitem, null);
			holder = new ViewHolder();
			holder.itemName = ((TextView) convertView
					.findViewById(R.id.itemname));
			holder.itembottom = (ImageView) convertView.findViewById(R.id.cursor);
			holder.layout=(LinearLayout)convertView.findViewById(R.id.linear);
 			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		// Both branches set colour, boldness and cursor visibility, so a recycled view never keeps
		// the previous tab's style.
		holder.itemName.setText(source.get(position).title);
		
		if(source.get(position).isselected)
		{
			holder.itemName.setTextColor(Color.rgb(3, 127, 199));
			holder.itemName.getPaint().setFakeBoldText(true);
			holder.itembottom.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.itemName.setTextColor(Color.rgb(117, 117, 117));
			holder.itemName.getPaint().setFakeBoldText(false);
			holder.itembottom.setVisibility(View.INVISIBLE);
		}
		
		// Each tab takes the width from setItemWith and the full height of its parent.
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(this.itemwith, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
		convertView.setLayoutParams(param);

		return convertView;
	}

	static class ViewHolder
	{
		LinearLayout layout;
		TextView itemName;
		ImageView itembottom;
 	}
}
