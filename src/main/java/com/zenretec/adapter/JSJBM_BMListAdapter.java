/*
 * Binds a list of exam sign-up entries, each a map, into rows showing the exam name, the sign-up
 * and payment date ranges, and the time left until sign-up closes. Timestamps are parsed with a
 * full date-and-time pattern and shown as date only. A row's sign-up button is shown only when the
 * entry's "jsj_examinfo" text is non-empty. Tapping it calls goNext on the owning JSJBM_Zzbm
 * screen with the row position, so that screen must accept any index this adapter shows.
 */
package com.zenretec.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenretec.bm.JSJBM_Zzbm;
import com.zenretec.ksb.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class JSJBM_BMListAdapter extends BaseAdapter {
    private ArrayList<HashMap<String, Object>> source;
    private JSJBM_Zzbm mcontext;
    private LayoutInflater mInflater;
    private int tempindex = -1;

    public JSJBM_BMListAdapter(JSJBM_Zzbm context, ArrayList<HashMap<String, Object>> data) {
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
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The holder is attached to the view only at the end of getView, after binding, and a
        // recycled view gives back the holder set on an earlier bind.
        ViewHolder holder = null;
        //这里判断convertView是否为空，如果为空就new一个对象出来
        if (convertView == null) {
            //初始化converView
            convertView = mInflater.inflate(R.layout.jsjbm_zzbmlistitem, null);
            holder = new ViewHolder();
            //获取holder持有的对象
            holder.item_title = (TextView) convertView.findViewById(R.id.item_title);
            holder.item_bmtime = (TextView) convertView.findViewById(R.id.item_bmtime);
            holder.item_jftime = (TextView) convertView.findViewById(R.id.item_jftime);
            holder.item_sytime = (TextView) convertView.findViewById(R.id.item_sytime);
            holder.item_bm = (TextView) convertView.findViewById(R.id.item_bm);
            holder.item_ltex = (TextView) convertView.findViewById(R.id.item_ltex);
        } else {
            //如果convertView不为空，则直接拿出之前保存好的tag，就不用重新new一个
            holder = (ViewHolder) convertView.getTag();
        }
        final int index = position;
        // A recycled row may have had its button hidden by an earlier entry, so every field is
        // made visible again before this entry is bound.
        holder.item_bmtime.setVisibility(View.VISIBLE);
        holder.item_jftime.setVisibility(View.VISIBLE);
        holder.item_sytime.setVisibility(View.VISIBLE);
        holder.item_bm.setVisibility(View.VISIBLE);
        holder.item_ltex.setVisibility(View.VISIBLE);
        holder.item_title.setText(source.get(index).get("examname").toString());
        try {
            // Both formatters are built on each bind: the first parses the stored timestamps, and
            // the second keeps only the date part for display.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy年MM月dd日");
            Date bmbdate = sdf.parse(source.get(index).get("entrybdate").toString());
            Date bmedate = sdf.parse(source.get(index).get("entryedate").toString());
            holder.item_bmtime.setText("报名时间:" + sdf1.format(bmbdate) + "-" + sdf1.format(bmedate));

            Date jfbdate = sdf.parse(source.get(index).get("paybdate").toString());
            Date jfedate = sdf.parse(source.get(index).get("payedate").toString());
            holder.item_jftime.setText("缴费时间:" + sdf1.format(jfbdate) + "-" + sdf1.format(jfedate));
            // Milliseconds from now until sign-up closes, cut down to whole hours with truncation
            // toward zero. For example, 50.7 hours left gives 50, shown as 2 days 2 hours. Once
            // the end has passed the value is negative, so -5 hours shows as 0 days -5 hours.
            int syhour = (int) ((bmedate.getTime() - System.currentTimeMillis()) / 1000 / 60 / 60);
            int day = syhour / 24;
            int hour = syhour % 24;
            holder.item_sytime.setText(day + "天" + hour + "小时");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The entry must contain this key, since toString is called outside the try block.
        String examinfo = source.get(index).get("jsj_examinfo").toString();
        if (examinfo.length() == 0) {
            holder.item_bm.setVisibility(View.GONE);
        } else {
            holder.item_bm.setVisibility(View.VISIBLE);
            // index is captured on each bind, so a reused view's listener is replaced with one for
            // its current row.
            holder.item_bm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mcontext.goNext(index);
                }
            });
        }
        convertView.setTag(holder);

        return convertView;
    }

    //ViewHolder,用来封装组件
    static class ViewHolder {
        TextView item_title, item_bmtime, item_jftime, item_sytime, item_bm, item_ltex;
    }
}
