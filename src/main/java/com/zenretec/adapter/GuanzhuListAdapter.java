/*
 * Binds each row of a follow list to a map of string keys: the name, the follower count inside a
 * fixed sentence, an icon fetched over HTTP, and a toggle button for following. The toggle starts
 * from LmqTools.hasGuanZhu for the row's id, and each click writes the change back through
 * addGuanZhu or removeGuanZhu. Every getView call inflates a new row and starts a new image
 * request.
 */
package com.zenretec.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenretec.ksb.R;
import com.zenretec.tool.AsyncHttpClientUtils;
import com.zenretec.tool.LmqTools;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;

public class GuanzhuListAdapter extends BaseAdapter
{

	/**
	 * Backing rows. getView reads the keys name, atcount, icon and id from each map, and a missing
	 * key makes its toString call throw inside getView.
	 */
	public ArrayList<HashMap<String, Object>> source;
	private LayoutInflater mInflater;
	private Context mcontext;
	private int mItemIndex = 0;

	/**
	 * A null list is replaced by an empty one, so getCount can call size without a null check.
	 */
	public GuanzhuListAdapter(Context context,
			ArrayList<HashMap<String, Object>> data)
	{
		mInflater = LayoutInflater.from(context);
		mcontext = context;
		if (data != null)
		{
			source = data;
		} else
		{
			source = new ArrayList<HashMap<String, Object>>();
		}

	}

	public void setSelectItem(int Index)
	{

		mItemIndex = Index;

	}

	@Override
	public int getCount()
	{
		return source.size();
	}

	/**
	 * Returns the position itself, not the row's map, so callers that need the data must index
	 * source directly.
	 */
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
		try
		{
			// A new view is inflated on every call and the passed-in convertView is discarded, so
			// recycled rows are not reused.
			convertView = mInflater.inflate(R.layout.guanzhulistitem, null);

			ViewHolder holder = (ViewHolder) convertView.getTag();
			if (holder == null)
			{
				holder = new ViewHolder();

				holder.title = (TextView) convertView.findViewById(R.id.item_title);
				holder.content = (TextView) convertView.findViewById(R.id.item_content);
				holder.titleimg = (ImageView) convertView.findViewById(R.id.item_img);
				holder.guanzhu = (TextView) convertView.findViewById(R.id.item_guanzhu);

			} else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.title.setText(source.get(position).get("name").toString());
			holder.content.setText("已有"+source.get(position).get("atcount").toString()+"考生关注");
			// 图片
			String url = LmqTools.BaseServer
					+ source.get(position).get("icon").toString();
			final ImageView img = holder.titleimg;
			// The bytes arrive asynchronously and are decoded and set as the captured ImageView's
			// background only on status 200; a failure leaves the image unchanged.
			AsyncHttpClientUtils.getInstance().get(url, null,
					new AsyncHttpResponseHandler()
					{
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody)
						{
							if (statusCode == 200)
							{
								Bitmap bm = null;
								BitmapFactory bf = new BitmapFactory();
								bm = bf.decodeByteArray(responseBody, 0, responseBody.length);
								BitmapDrawable bd = new BitmapDrawable(
										mcontext.getResources(), bm);
								img.setBackground(bd);
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error)
						{

						}

					});
			
			final String id=source.get(position).get("id").toString();
			final boolean hasguanzhu=LmqTools.hasGuanZhu(mcontext, id);
			
			// Red text on the pressed background marks an id already followed; blue on the normal
			// background marks one not followed.
			if(hasguanzhu)
			{
				holder.guanzhu.setText("取消关注");
				holder.guanzhu.setTextColor(Color.rgb(243, 78, 78));
				holder.guanzhu.setBackgroundResource(R.drawable.guanzhuselector_pressed);
			}
			else
			{
				holder.guanzhu.setText("关注");
				holder.guanzhu.setTextColor(Color.rgb(47, 154, 222));
				holder.guanzhu.setBackgroundResource(R.drawable.guanzhuselector_nomal);
 			}
			
			final ViewHolder finalHolder = holder;
			holder.guanzhu.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// The button's current label decides which way to toggle, not a fresh
					// hasGuanZhu lookup, so each branch updates both the stored state and the
					// label to keep them in step.
					if(("取消关注").equals(finalHolder.guanzhu.getText()))
					{
						LmqTools.removeGuanZhu(mcontext, id);
						finalHolder.guanzhu.setText("关注");
						finalHolder.guanzhu.setTextColor(Color.rgb(47, 154, 222));
						finalHolder.guanzhu.setBackgroundResource(R.drawable.guanzhuselector_nomal);
					}
					else
					{
						LmqTools.addGuanZhu(mcontext, id);
						
						finalHolder.guanzhu.setText("取消关注");
						finalHolder.guanzhu.setTextColor(Color.rgb(243, 78, 78));
						finalHolder.guanzhu.setBackgroundResource(R.drawable.guanzhuselector_pressed);
 					}
				}
			});

			convertView.setTag(holder);

		} catch (Exception e)
		{
			// Any failure, such as a missing key, is printed and the row is still returned,
			// possibly only partly bound.
			e.printStackTrace();
		}
		return convertView;
	}

	static class ViewHolder
	{
		TextView title;
		TextView content;
		TextView guanzhu;
		ImageView titleimg;
	}
}
