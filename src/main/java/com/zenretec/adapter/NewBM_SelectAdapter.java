/*
 * Lists the option strings of one select field as newbm_selectitem rows. Unlike most adapters
 * here, getItem returns the option string itself, and getItemId returns its index. The array is
 * held by reference, and its length fixes the row count.
 */
package com.zenretec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenretec.ksb.R;

/** Options of a "select" form field in NewBM_Select; the item id is the option's index. */
public class NewBM_SelectAdapter extends BaseAdapter {
    private String[] source;
    private LayoutInflater mInflater;

    public NewBM_SelectAdapter(Context context, String[] data) {
        mInflater = LayoutInflater.from(context);
        source = data;
    }

    @Override
    public int getCount() {
        return source.length;
    }

    @Override
    public Object getItem(int position) {
        return source[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are reused when offered; the text is always set below, so reuse shows no stale
        // option.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.newbm_selectitem, null);
        }
        ((TextView) convertView.findViewById(R.id.item_title)).setText(source[position]);
        return convertView;
    }
}
