/*
 * Binds the same row layout as the parent sign-up list, but reads keys with a "jsj_" prefix from
 * each entry map. Button taps are reported to a JSJBM_Zzbm_Child screen through goBM with the row
 * position. Each row shows the exam name, the sign-up and payment date ranges reformatted to date
 * only, and the whole days and hours left until sign-up closes. The sign-up button's visibility
 * depends on the name of the running app, not on the entry.
 */
package com.zenretec.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenretec.bm.JSJBM_Zzbm_Child;
import com.zenretec.ksb.R;
import com.zenretec.tool.LmqTools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class JSJBM_BMList_ChildAdapter extends BaseAdapter {
    private ArrayList<HashMap<String, Object>> source;
    private JSJBM_Zzbm_Child mcontext;
    private LayoutInflater mInflater;
    private int tempindex = -1;

    public JSJBM_BMList_ChildAdapter(JSJBM_Zzbm_Child context, ArrayList<HashMap<String, Object>> data) {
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
        // The holder is tagged onto the view only after binding, near the end of getView, and a
        // recycled view returns the holder from its earlier bind.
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
        // No field visibility is reset before binding, so each view keeps the visibility it was
        // inflated with or last left at.
        holder.item_title.setText(source.get(index).get("jsj_examname").toString());
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy年MM月dd日");
            Date bmbdate = sdf.parse(source.get(index).get("jsj_entrybdate").toString());
            Date bmedate = sdf.parse(source.get(index).get("jsj_entryedate").toString());
            holder.item_bmtime.setText("报名时间:" + sdf1.format(bmbdate) + "-" + sdf1.format(bmedate));

            Date jfbdate = sdf.parse(source.get(index).get("jsj_paybdate").toString());
            Date jfedate = sdf.parse(source.get(index).get("jsj_payedate").toString());
            holder.item_jftime.setText("缴费时间:" + sdf1.format(jfbdate) + "-" + sdf1.format(jfedate));
            // Hours left until sign-up closes, truncated toward zero. For example, 30 hours and 40
            // minutes ahead gives 30, shown as 1 day 6 hours.
            int syhour = (int) ((bmedate.getTime() - System.currentTimeMillis()) / 1000 / 60 / 60);
            int day = syhour / 24;
            int hour = syhour % 24;
            holder.item_sytime.setText(day + "天" + hour + "小时");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The match ignores case and is checked on every bind. If getCurrentAppName returned null,
        // the call would throw outside the try block.
        if (LmqTools.getCurrentAppName(mcontext).equalsIgnoreCase("考生之家")) {
            holder.item_bm.setVisibility(View.GONE);
        }
        // The listener is attached whether or not the button is shown, and it passes the captured
        // row index to goBM.
        holder.item_bm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mcontext.goBM(index);
            }
        });
        convertView.setTag(holder);

        return convertView;
    }

    //ViewHolder,用来封装组件
    static class ViewHolder {
        TextView item_title, item_bmtime, item_jftime, item_sytime, item_bm, item_ltex;
    }
}
