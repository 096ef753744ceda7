/*
 * Binds already-registered exam entries into rows with the exam name and the sign-up and payment
 * periods. The stored date strings are shown as they are, joined by a dash and not parsed, so each
 * entry's values must already be in display form.
 */
package com.zenretec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenretec.ksb.R;

import java.util.ArrayList;
import java.util.HashMap;

public class JSJBM_YBMListAdapter extends BaseAdapter {
    private ArrayList<HashMap<String, Object>> source;
    private Context mcontext;
    private LayoutInflater mInflater;
    private int tempindex = -1;

    public JSJBM_YBMListAdapter(Context context, ArrayList<HashMap<String, Object>> data) {
        mInflater = LayoutInflater.from(context);
        source = data;
        mcontext = context;
    }

    public void setSeclection(int position) {
        tempindex = position;
    }

    @Override
    public int getCount() {
        return source.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the entry map.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The holder is set as the view's tag only at the end of getView, after the texts are
        // bound.
        ViewHolder holder = null;
        //这里判断convertView是否为空，如果为空就new一个对象出来
        if (convertView == null) {
            //初始化converView
            convertView = mInflater.inflate(R.layout.jsjbm_ybmlistitem, null);
            holder = new ViewHolder();
            //获取holder持有的对象
            holder.item_title = (TextView) convertView.findViewById(R.id.item_title);
            holder.item_bmtime = (TextView) convertView.findViewById(R.id.item_bmtime);
            holder.item_jftime = (TextView) convertView.findViewById(R.id.item_jftime);
        } else {
            //如果convertView不为空，则直接拿出之前保存好的tag，就不用重新new一个
            holder = (ViewHolder) convertView.getTag();
        }
        final int index = position;
        // Every entry needs the keys examname, entrybdate, entryedate, paybdate and payedate.
        // toString on an absent key throws NullPointerException, and no try block here catches it.
        holder.item_title.setText(source.get(index).get("examname").toString());
        holder.item_bmtime.setText("报名时间:" + source.get(index).get("entrybdate").toString() + "-" + source.get(index).get("entryedate").toString());
        holder.item_jftime.setText("缴费时间:" + source.get(index).get("paybdate").toString() + "-" + source.get(index).get("payedate").toString());
        convertView.setTag(holder);
        return convertView;
    }

    //ViewHolder,用来封装组件
    static class ViewHolder {
        TextView item_title, item_bmtime, item_jftime;
    }
}
