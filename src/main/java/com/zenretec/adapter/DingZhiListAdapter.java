/*
 * Lists messages for a DingZhiListFragment, one messagelistitem row per map with "message" and
 * "createdon" values, and hides each row's title and count views. Rows are recycled: convertView
 * is reused, with its holder kept in the view's tag. When built with isedit true, each row shows a
 * cancel view that calls the fragment's deleteMessage with the row's position.
 */
package com.zenretec.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenretec.dingzhi.DingZhiListFragment;
import com.zenretec.ksb.R;

import java.util.ArrayList;
import java.util.HashMap;

public class DingZhiListAdapter extends BaseAdapter
{

	private ArrayList<HashMap<String, Object>> source;
	private LayoutInflater mInflater;
	private DingZhiListFragment mcontext;
	private boolean isEdit = false;

	public DingZhiListAdapter(DingZhiListFragment context, ArrayList<HashMap<String, Object>> data,boolean isedit)
	{
		this.mInflater = LayoutInflater.from(context);
		this.source = data;
		mcontext = context;
		isEdit = isedit;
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
		// Views are inflated and looked up only when no recycled view is offered; a recycled row
		// reuses the holder saved by the setTag call below.
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.messagelistitem, null);

			holder = new ViewHolder();
			holder.itemName = (TextView) convertView.findViewById(R.id.item_title);
			holder.itemContent = (TextView) convertView.findViewById(R.id.item_content);
			holder.itemTime = (TextView) convertView.findViewById(R.id.item_time);
			holder.itemCount = (TextView) convertView.findViewById(R.id.item_count);
			holder.cancle = (TextView)convertView.findViewById(R.id.item_cancel);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		try
		{
			holder.itemName.setVisibility(TextView.GONE);

			holder.itemCount.setVisibility(TextView.GONE);

			holder.itemContent.setText(source.get(position).get("message")
					.toString());
			holder.itemTime.setText(source.get(position).get("createdon").toString());
			
			if(isEdit){
			
				holder.cancle.setVisibility(TextView.VISIBLE);
				final int index = position;
				// A new listener is attached on every bind so a recycled row deletes its current
				// position, not the one it showed before. Outside edit mode the view is hidden, so
				// an old listener cannot be tapped.
				holder.cancle.setOnClickListener(new View.OnClickListener() {
		    			
		    			@Override
		    			public void onClick(View v)
		    			{
		    				mcontext.deleteMessage(index);
		    		
		    				}
		    		});
	    		
			}else{
				holder.cancle.setVisibility(TextView.GONE);
			
			}

		} catch (Exception e)
		{
			e.printStackTrace();
		}

		// Kept outside the try so the holder is stored even when binding throws, which the
		// recycled-view branch depends on.
		convertView.setTag(holder);
		return convertView;
	}

	static class ViewHolder
	{
		TextView itemName, itemContent, itemTime, itemCount,cancle;
		
	}

}
