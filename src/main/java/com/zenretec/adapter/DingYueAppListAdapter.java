/*
 * Shows subscribed items for a MyDingYue activity, one dingyueapplistitem row per map with "name"
 * and "icon" values. A row's icon comes from PicLoad's local lookup when that returns a bitmap;
 * otherwise the view goes to PicLoad.setImg_DownFile. Tapping the title calls activity.itemClick.
 * When tag is 0, a cancel button calls activity.showWaring. Both callbacks receive the row's
 * position.
 */
package com.zenretec.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenretec.dingyue.MyDingYue;
import com.zenretec.ksb.R;
import com.zenretec.tool.PicLoad;

import java.util.ArrayList;
import java.util.HashMap;

public class DingYueAppListAdapter extends BaseAdapter
{

	public ArrayList<HashMap<String, Object>> source;
	private int mItemIndex = 0;
	private LayoutInflater mInflater;
	private Bitmap mIcon1;
	private Bitmap mIcon2;
	private Context mcontext;
	private MyDingYue activity;

	/**
	 * Mode set by the caller: 0 shows and wires the cancel button on every row, any other value
	 * hides it.
	 */
	private int tag = 0;

	public DingYueAppListAdapter(Context context,
			ArrayList<HashMap<String, Object>> data,MyDingYue actityty,int tag)
	{
		this.mInflater = LayoutInflater.from(context);
		this.mcontext = context;
		this.activity = actityty;
		this.tag = tag;

		if (data != null)
		{
			source = data;
		} else
		{
			source = new ArrayList<HashMap<String, Object>>();
		}
	}

	public void setSelectItem(int ItemIndex)
	{
		this.mItemIndex = ItemIndex;
	}

	public void refreshImageData(ArrayList<HashMap<String, Object>> msource)
	{
		source = msource;

		this.notifyDataSetChanged();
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
		// A final copy of the position, captured by both click listeners, so each reports the
		// position its row was bound at.
		final int index = position;
		ViewHolder holder;
		String imageUrl;
		Bitmap localbitmap;
		try
		{
			convertView = mInflater.inflate(R.layout.dingyueapplistitem, null);
			holder = (ViewHolder) convertView.getTag();
			if (holder == null)
			{
				holder = new ViewHolder();
				holder.title = (TextView) convertView
						.findViewById(R.id.item_title);
				holder.titleimg = (ImageView) convertView.findViewById(R.id.item_img);
				holder.cancle = (Button) convertView.findViewById(R.id.cancel);
			} else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			holder.title.setText(source.get(position).get("name").toString());
			imageUrl = source.get(position).get("icon").toString();
			// The URL becomes the image view's tag before the cache lookup or the PicLoad call, so
			// it is already set when PicLoad receives the view.
			holder.titleimg.setTag(imageUrl);

			// Use the cached bitmap if present, otherwise download it
			localbitmap = PicLoad.getLocalBitMap(imageUrl);
			if (localbitmap != null)
			{
				BitmapDrawable bd = new BitmapDrawable(localbitmap);
				holder.titleimg.setBackgroundDrawable(bd);
			} else
			{

				PicLoad.setImg_DownFile(mcontext, holder.titleimg, imageUrl);
			}

		
			// The listener sits on the title text view, not on the row view returned to the list.
			holder.title.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0)
				{

					activity.itemClick(index);
				}
			});

			if(tag==0){
				holder.cancle.setVisibility(Button.VISIBLE);
				holder.cancle.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0)
					{

						activity.showWaring(index);
					}
				});
			}else{
				holder.cancle.setVisibility(Button.GONE);
			}
			

			convertView.setTag(holder);

		} catch (Exception e)
		{
			e.printStackTrace();
		}

		return convertView;
	}

	static class ViewHolder
	{
		Button cancle;
		TextView title;
		ImageView titleimg;
	}

}
