/*
 * Shows the "examname" field of each object in a JSONArray as a single-text row. getCount reads
 * the array length directly. Because source is public, a caller that replaces the array must call
 * notifyDataSetChanged for the list to follow.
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

import org.json.JSONArray;

public class JsonListAdapter extends BaseAdapter {

    private Context mcontext;
    private LayoutInflater mInflater;
    private int mItemIndex = 0;
    private Bitmap mIcon1;
    private Bitmap mIcon2;
    private ListView listView;
    public JSONArray source;

    public JsonListAdapter(Context context, JSONArray data) {
        mInflater = LayoutInflater.from(context);
        mcontext = context;
        listView = listView;
        source = data;
    }

    public void setSelectItem(int index) {
        mItemIndex = index;
    }

    @Override
    public int getCount() {
        return source.length();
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
            // A fresh view is inflated on every call and convertView is not reused. The holder is
            // therefore built here whenever the new view carries no tag.
            convertView = mInflater.inflate(R.layout.appidslistitem, null);
            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new ViewHolder();
                holder.itemname = (TextView) convertView.findViewById(R.id.itemname);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // getJSONObject and getString throw JSONException when the index or key is missing.
            // The catch then returns the inflated row with its text unset.
            holder.itemname.setText(source.getJSONObject(position).getString("examname"));
            convertView.setTag(holder);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    static class ViewHolder {
        TextView itemname;
    }

}
