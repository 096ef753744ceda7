/*
 * Lists map locations as two-line rows, with the "Name" value as a title and the "Addr" value
 * below it. A null list given to the constructor becomes an empty one, so getCount returns zero
 * instead of failing. refreshImageData later swaps in a new list and tells the attached list view
 * to redraw.
 */
package com.zenretec.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenretec.ksb.R;

import java.util.ArrayList;
import java.util.HashMap;

public class KdmapListAdapter extends BaseAdapter {

    private Context mcontext;
    private LayoutInflater mInflater;
    private int mItemIndex = 0;
    private Bitmap mIcon1;
    private Bitmap mIcon2;
    private ListView listView;
    public ArrayList<HashMap<String, Object>> source;

    public KdmapListAdapter(Context context, ArrayList<HashMap<String, Object>> data) {
        mInflater = LayoutInflater.from(context);
        mcontext = context;
        listView = listView;
        if (data != null) {
            source = data;
        } else {
            source = new ArrayList<HashMap<String, Object>>();
        }
    }

    public void setSelectItem(int index) {
        mItemIndex = index;
    }

    /**
     * Replaces the list reference and calls notifyDataSetChanged, so the list view queries
     * getCount and getView again. The caller must pass a non-null list, since getCount calls size
     * on it.
     */
    public void refreshImageData(ArrayList<HashMap<String, Object>> msource) {
        source = msource;
        notifyDataSetChanged();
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
        try {
            // Each call inflates a new row instead of reusing convertView, so the holder is
            // created whenever the new view carries no tag.
            convertView = mInflater.inflate(R.layout.kdmaplistitem, null);
            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.itemtitle);
                holder.content = (TextView) convertView.findViewById(R.id.itemname);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // A missing position or key throws inside the try, and the exception is logged. The
            // inflated row is then returned with the remaining text unset.
            holder.title.setText(source.get(position).get("Name").toString());
            holder.content.setText(source.get(position).get("Addr").toString());

            convertView.setTag(holder);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    static class ViewHolder {
        TextView title, content;
    }

}
