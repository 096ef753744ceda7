/*
 * Binds a list of service entries, each a map with "title", "selected", "description" and
 * "isshowcontent" values, to rows of the chooseservicelistitem layout for a ChooseService screen.
 * The list comes from the constructor and can be swapped through refreshImageData, which redraws.
 * getView reads the current list for every row. The selected flag picks the check background, and
 * isshowcontent decides the description block's visibility for rows after the first. getContent
 * stands apart from row binding and maps a fixed service title to fixed description text.
 */
package com.zenretec.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenretec.dingzhi.ChooseService;
import com.zenretec.ksb.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ChooseServiceListAdapter2 extends BaseAdapter
{

	private int mItemIndex = 0;
	private LayoutInflater mInflater;
	private Bitmap mIcon1;
	private Bitmap mIcon2;
	private ChooseService mcontext;

	/**
	 * Held by reference, so caller edits show after notifyDataSetChanged; the constructor swaps a
	 * null argument for an empty list so getCount never starts on null.
	 */
	public ArrayList<HashMap<String, Object>> source;

	public ChooseServiceListAdapter2(ChooseService context,
			ArrayList<HashMap<String, Object>> data )
	{
		this.mInflater = LayoutInflater.from(context);
		mcontext = context;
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

	/**
	 * msource must be non-null, since getCount calls size on it after the redraw request.
	 */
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

	/**
	 * Returns the position boxed as an Integer, not the row's map; row data is read from source
	 * directly.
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
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		boolean ischeck;
		
		
		// A missing key (NullPointerException on toString) or a non-integer "selected" value is
		// printed, and the partly filled row is still returned.
		try
		{
			convertView = mInflater.inflate(
					R.layout.chooseservicelistitem, null);
			holder = (ViewHolder) convertView.getTag();
			if (holder == null)
			{
				holder = new ViewHolder();
				holder.checkbt = (TextView) convertView.findViewById(R.id.item_checkbox);
				holder.title = (TextView) convertView.findViewById(R.id.item_title);
				holder.content = (TextView) convertView.findViewById(R.id.item_content);
				holder.contentlinear = (LinearLayout)convertView.findViewById(R.id.item_contentlinear);
			} else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			holder.title.setText(source.get(position).get("title").toString());
			// Only a value parsing to 1 counts as selected: "1" picks the selected background, "0"
			// or "2" the normal one.
			if(Integer.valueOf(source.get(position).get("selected").toString())==1){
				ischeck = true;
			}else{
				ischeck =false;
			}
			if (ischeck)
			{
				holder.checkbt.setBackgroundResource(R.drawable.chooseservice_item_selected);
			}
			else
			{
				holder.checkbt.setBackgroundResource(R.drawable.chooseservice_item_nomal);
			}
			
			
			holder.content.setText(source.get(position).get("description").toString());
			// The first item never shows its description
			if(position>0){
				boolean isshow=Integer.valueOf(source.get(position).get("isshowcontent").toString())==1;
				if(isshow){
					holder.contentlinear.setVisibility(LinearLayout.VISIBLE);
				}else{
					holder.contentlinear.setVisibility(LinearLayout.GONE);
				}
			}else{
				holder.contentlinear.setVisibility(LinearLayout.GONE);
			}
			
			
			convertView.setTag(holder);

		} catch (Exception e)
		{
			
			e.printStackTrace();
		}

		return convertView;
	}

	/**
	 * Matches title ignoring case against a fixed set of titles; an unmatched title gives an empty
	 * string, and a null title throws NullPointerException.
	 */
	public String getContent(String title){
		String description = "";
		if (title.equalsIgnoreCase("考试动态"))
		{
			description = "获取考试相关的公告、政策、动态。";
		} else if (title.equalsIgnoreCase("考试报名"))
		{
			description = "报名时间提醒，报名成功/失败提醒。";
		} else if (title.equalsIgnoreCase("报名审核")){
			description = "审核通过/未通过提醒。";
		}
		else if (title.equalsIgnoreCase("缴费时间")){
			description = "缴费时间提醒，缴费成功提醒。";
		} else if (title.equalsIgnoreCase("准考证打印"))
		{
			description = "准考证打印时间提醒。";
		} else if (title.equalsIgnoreCase("考试时间"))
		{
			description = "考试时间、地点、科目提醒。";
		} else if (title.equalsIgnoreCase("成绩提醒"))
		{
			description = "成绩公布时消息提醒。";
		} else if (title.equalsIgnoreCase("成绩查询"))
		{
			description = "接收系统发送的个人成绩信息。";
		} else if (title.equalsIgnoreCase("找回密码"))
		{
			description = "找回人事网站上用于报名的用户密码。";
		}
		else{
			description = "";
		}
		
		return description;
	}
	static class ViewHolder
	{
		TextView title,content;
		TextView checkbt;
		LinearLayout contentlinear;
	}

}
