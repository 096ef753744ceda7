/*
 * Feeds a strip of date cells, where each map supplies a "name" title, a "content" line and an
 * "isselected" flag. The constructor computes one cell width from the display once. getView
 * recolors both lines white for the selected cell and pale blue for the rest.
 */
package com.zenretec.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenretec.ksb.R;

import java.util.ArrayList;
import java.util.HashMap;

public class KSRCDateAdapter extends BaseAdapter {
    private ArrayList<HashMap<String, Object>> source;
    private Context mcontext;
    private LayoutInflater mInflater;

    public KSRCDateAdapter(Context context, ArrayList<HashMap<String, Object>> data) {
        mInflater = LayoutInflater.from(context);
        source = data;
        mcontext = context;
        setItemWith();
    }

    private int itemwith = 0;

    /**
     * With more than four entries the width is split into seven parts, so a 1080-pixel display
     * gives (1080 - 20) / 7 = 151. With one to four entries each gets an equal share, such as 1060
     * / 3 = 353. In that case the list size is the divisor, so the list must not be empty.
     */
    public void setItemWith() {
        WindowManager wm = (WindowManager) mcontext.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth() - 20;
        if (source.size() > 4) {
            itemwith = width / 7;
        } else {
            itemwith = width / source.size();
        }
    }

    @Override
    public int getCount() {
        return source.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Any failure while binding, such as a missing key or a non-numeric isselected, is caught
        // and logged, and the view is returned partly bound.
        try {
            ViewHolder holder = null;
            //这里判断convertView是否为空，如果为空就new一个对象出来
            if (convertView == null) {
                //初始化converView
                convertView = mInflater.inflate(R.layout.ksrc_dateitem, null);
                holder = new ViewHolder();
                //获取holder持有的对象
                holder.itemName = (TextView) convertView.findViewById(R.id.item_title);
                holder.itembottom = (TextView) convertView.findViewById(R.id.item_content);
                //给holder加一个对象tag
                convertView.setTag(holder);
            } else {
                //如果convertView不为空，则直接拿出之前保存好的tag，就不用重新new一个
                holder = (ViewHolder) convertView.getTag();
            }
            holder.itemName.setText(source.get(position).get("name").toString());
            holder.itembottom.setText(source.get(position).get("content").toString());
            // isselected is parsed from its text, so only a value reading 1 selects the cell.
            if (Integer.valueOf(source.get(position).get("isselected").toString()) == 1) {
                // Both branches set both colors on every bind, so a recycled cell never keeps the
                // previous entry's selection colors.
                holder.itemName.setTextColor(Color.rgb(255, 255, 255));
                holder.itembottom.setTextColor(Color.rgb(255, 255, 255));
            } else {
                holder.itemName.setTextColor(Color.rgb(187, 219, 251));
                holder.itembottom.setTextColor(Color.rgb(187, 219, 251));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    //ViewHolder,用来封装组件
    static class ViewHolder {
        TextView itemName, itembottom;
    }
}
