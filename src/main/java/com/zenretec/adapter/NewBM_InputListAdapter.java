/*
 * Presents the sign-up form as a list. The first row is the head photo, and the other rows mirror
 * the field objects of the mainform JSON array. getCount adds one row for the photo, so each form
 * index is the row position minus one. refresh swaps in a new array and tells the list to redraw,
 * but the photo path stays fixed from construction.
 */
package com.zenretec.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenretec.ksb.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Rows of the sign-up form page NewBM_Input: row 0 is the head photo (the file at photoPath), row n
 * is field mainform[n-1] with its showname and content. The item id is the row position.
 */
public class NewBM_InputListAdapter extends BaseAdapter {
    private JSONArray mainform;
    private String photoPath;
    private LayoutInflater mInflater;

    public NewBM_InputListAdapter(Context context, JSONArray mainform, String photoPath) {
        mInflater = LayoutInflater.from(context);
        this.mainform = mainform;
        this.photoPath = photoPath;
    }

    public void refresh(JSONArray mainform) {
        this.mainform = mainform;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Example: a form of 3 fields gives 4 rows, row 0 for the photo and rows 1 to 3 for fields
        // 0 to 2.
        return mainform.length() + 1;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.newbminput_listitem, null);
        }
        TextView title = (TextView) convertView.findViewById(R.id.item_title);
        TextView content = (TextView) convertView.findViewById(R.id.item_content);
        ImageView img = (ImageView) convertView.findViewById(R.id.item_img);
        // Hidden first on every bind, so a recycled row that showed the photo does not show it
        // under a field.
        img.setVisibility(View.GONE);
        if (position == 0) {
            title.setText("*照片");
            content.setText("请上传照片");
            // With no photo path the row keeps the upload prompt. With one, the prompt is cleared
            // and the file is decoded at full size on every bind of row 0.
            if (photoPath != null && photoPath.length() > 0) {
                content.setText("");
                img.setImageBitmap(BitmapFactory.decodeFile(photoPath));
                img.setVisibility(View.VISIBLE);
            }
        } else {
            // optJSONObject returns null for an entry that is not an object, and the next line
            // would then throw.
            JSONObject jb = mainform.optJSONObject(position - 1);
            // A field whose mustbe is "1" gets a leading *, like the required photo row.
            title.setText(("1".equals(jb.optString("mustbe")) ? "*" : "") + jb.optString("showname"));
            String c = jb.optString("content");
            // Filled content is shown when present. Empty content shows 请选择 when types equals
            // "select" in any letter case, and 请填写 otherwise.
            content.setText(c.length() > 0 ? c : "select".equalsIgnoreCase(jb.optString("types")) ? "请选择" : "请填写");
        }
        return convertView;
    }
}
