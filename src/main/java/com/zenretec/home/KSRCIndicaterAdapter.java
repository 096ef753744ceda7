/*
 * Draws each tab as a name over an underline cursor. The row whose isselected is 1 gets blue text
 * and a visible cursor. Other rows get dark text and an invisible cursor that still keeps its
 * space. Every row gets the same width, computed once in the constructor.
 */
package com.zenretec.home;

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

/**
 * Tab strip of the schedule tab: each row map holds "name" and "isselected" (1 marks the selected
 * tab); the items share the screen width. getItemId is the position, which KsRcFragment_New reads.
 */
public class KSRCIndicaterAdapter extends BaseAdapter {
    private ArrayList<HashMap<String, Object>> source;
    private LayoutInflater mInflater;
    private int itemwith = 0;

    public KSRCIndicaterAdapter(Context context, ArrayList<HashMap<String, Object>> data) {
        mInflater = LayoutInflater.from(context);
        source = data;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Screen width less 20 pixels, split evenly by integer division; e.g. a 720-pixel screen
        // and 4 tabs give (720-20)/4 = 175 each. An empty list would throw ArithmeticException
        // here, and rows added later do not change the width.
        itemwith = (wm.getDefaultDisplay().getWidth() - 20) / source.size();
    }

    @Override
    public int getCount() {
        return source.size();
    }

    @Override
    public Object getItem(int position) {
        return source.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.indicateitem, null);
            holder = new ViewHolder();
            holder.itemName = (TextView) convertView.findViewById(R.id.itemname);
            holder.itembottom = (ImageView) convertView.findViewById(R.id.cursor);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.itembottom.setBackgroundColor(Color.rgb(47, 154, 222));
        holder.itemName.setText(source.get(position).get("name").toString());
        // isselected is read through toString, so an Integer or a numeric String both work. A
        // value that is not a number throws NumberFormatException.
        if (Integer.valueOf(source.get(position).get("isselected").toString()) == 1) {
            holder.itemName.setTextColor(Color.rgb(47, 154, 222));
            holder.itembottom.setVisibility(View.VISIBLE);
        } else {
            holder.itemName.setTextColor(Color.rgb(37, 37, 37));
            holder.itembottom.setVisibility(View.INVISIBLE);
        }
        // The params are set again on every bind, so recycled row views also take the computed
        // width.
        convertView.setLayoutParams(new LinearLayout.LayoutParams(itemwith, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        return convertView;
    }

    static class ViewHolder {
        ImageView itembottom;
        TextView itemName;
    }
}
