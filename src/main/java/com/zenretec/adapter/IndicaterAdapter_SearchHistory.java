/*
 * Feeds a horizontal strip of tab-like items from a list of maps, each read for its "name" text
 * and an "isselected" flag. The constructor stores the list and then computes one shared item
 * width from the default display width. Every getView applies that width to the row it returns, so
 * the list must be set before the width is computed. Selected items get a blue label and a visible
 * underline image, and the rest get dark gray text with the underline hidden.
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
import java.util.HashMap;

public class IndicaterAdapter_SearchHistory extends BaseAdapter {
    private ArrayList<HashMap<String, Object>> source;
    private Context mcontext;
    private LayoutInflater mInflater;
    private int itemwith = 0;

    public IndicaterAdapter_SearchHistory(Context context, ArrayList<HashMap<String, Object>> data) {
        mInflater = LayoutInflater.from(context);
        source = data;
        mcontext = context;
        setItemWith();
    }

    /**
     * Subtracts 20 pixels from the display width and splits the rest into at most three columns.
     * On a 1080-pixel screen this gives 1060 / 3 = 353 for four or more entries, and 1060 / 2 =
     * 530 for two. With one to three entries the list size is the divisor, so the list must hold
     * at least one entry here.
     */
    public void setItemWith() {
        WindowManager wm = (WindowManager) mcontext.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth() - 20;
        if (source.size() > 3) {
            itemwith = width / 3;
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
        // Returns the position itself rather than the map stored at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        //这里判断convertView是否为空，如果为空就new一个对象出来
        if (convertView == null) {
            //初始化converView
            convertView = mInflater.inflate(R.layout.indicateitem, null);
            holder = new ViewHolder();
            //获取holder持有的对象
            holder.itemName = (TextView) convertView.findViewById(R.id.itemname);
            holder.itembottom = (ImageView) convertView.findViewById(R.id.cursor);
            holder.layout = (LinearLayout) convertView.findViewById(R.id.linear);
            //给holder加一个对象tag
            convertView.setTag(holder);
        } else {
            //如果convertView不为空，则直接拿出之前保存好的tag，就不用重新new一个
            holder = (ViewHolder) convertView.getTag();
        }
        holder.itembottom.setBackgroundColor(Color.rgb(47, 154, 222));
        holder.itemName.setText(source.get(position).get("name").toString());
        // isselected is turned into text and parsed, so both the string "1" and the number 1
        // select the item. Any other number falls to the unselected colors, and a non-numeric
        // value throws NumberFormatException.
        if (Integer.valueOf(source.get(position).get("isselected").toString()) == 1) {
            holder.itemName.setTextColor(Color.rgb(47, 154, 222));
            holder.itembottom.setVisibility(View.VISIBLE);
        } else {
            holder.itemName.setTextColor(Color.rgb(37, 37, 37));
            // INVISIBLE rather than GONE keeps the underline's space, so the item's layout does
            // not shift when selection changes.
            holder.itembottom.setVisibility(View.INVISIBLE);
        }
        // Width is the value from setItemWith and height matches the parent. The weight of 1 only
        // takes effect if the parent is a LinearLayout.
        ViewGroup.LayoutParams param = new LinearLayout.LayoutParams(itemwith, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        convertView.setLayoutParams(param);
        return convertView;
    }

    //ViewHolder,用来封装组件
    static class ViewHolder {
        LinearLayout layout;
        ImageView itembottom;
        TextView itemName;
    }
}
