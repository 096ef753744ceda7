/*
 * Supplies indicator cells for a list of maps, each holding a "name" and an "isselected" flag. The
 * constructor computes one cell width from the screen width. getView inflates or reuses a cell and
 * sets its label. It shows the selected entry in blue bold text with a visible cursor image and
 * the others in grey, then applies the width.
 */
package com.zenretec.order;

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

public class IndicaterAdapter extends BaseAdapter {
    /**
     * Each map needs the keys "name" and "isselected". isselected is read through toString and
     * parsed as an integer, and 1 means selected.
     */
    private ArrayList<HashMap<String, Object>> source;

    private LayoutInflater mInflater;
    private Context mcontext;
    private int itemwith = 0;

    public IndicaterAdapter(Context context, ArrayList<HashMap<String, Object>> data) {
        this.mInflater = LayoutInflater.from(context);
        this.source = data;
        this.mcontext = context;
        this.setItemWith();
    }

    /**
     * The width is the display width minus 20, split across at most four cells. For example, a
     * 1080-wide display gives 1060 / 4 = 265 with six entries and 530 with two. With no entries
     * the width stays 0. It is computed once in the constructor, so a later change to the list
     * size leaves the width as it was until this is called again.
     */
    public void setItemWith() {
        WindowManager wm = (WindowManager) this.mcontext.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth() - 20;
        if (this.source.size() > 4) {
            this.itemwith = width / 4;
        } else if (source.size() > 0) {
            this.itemwith = width / source.size();
        }
    }

    @Override
    public int getCount() {
        return this.source.size();
    }

    /**
     * Returns the position itself, not the map stored at that position.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Cells are recycled through the ViewHolder tag, so findViewById runs only when a new cell
        // is inflated.
        if (convertView == null) {
            convertView = this.mInflater.inflate(R.layout.indicateitem, null);
            holder = new ViewHolder();
            holder.itemName = (TextView) convertView.findViewById(R.id.itemname);
            holder.itembottom = (ImageView) convertView.findViewById(R.id.cursor);
            holder.layout = (LinearLayout) convertView.findViewById(R.id.linear);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.itemName.setText(this.source.get(position).get("name").toString());
        // Both branches set the color, the bold flag and the cursor visibility, so a recycled cell
        // never keeps the style of its previous position.
        if (Integer.valueOf(this.source.get(position).get("isselected").toString()) == 1) {
            holder.itemName.setTextColor(Color.rgb(3, 127, 199));
            holder.itemName.getPaint().setFakeBoldText(true);
            holder.itembottom.setVisibility(View.VISIBLE);
        } else {
            holder.itemName.setTextColor(Color.rgb(117, 117, 117));
            holder.itemName.getPaint().setFakeBoldText(false);
            holder.itembottom.setVisibility(View.INVISIBLE);
        }
        // The fixed width with weight 1.0 is applied on every bind, so a recycled cell always
        // takes the current itemwith.
        ViewGroup.LayoutParams param = new LinearLayout.LayoutParams(this.itemwith, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        convertView.setLayoutParams(param);

        return convertView;
    }

    static class ViewHolder {
        TextView itemName;
        ImageView itembottom;
        LinearLayout layout;
    }

}
