/*
 * Adapter over a list of past registrations. setDatas replaces its own copy and refreshes the
 * list. getView fills each item_dqbm row from one InfoBean with the exam name, a fixed ended
 * status, and the first unit and position of its first entry.
 */
package com.zenretec.newwys.bm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenretec.ksb.R;
import com.zenretec.newwys.bm.entity.ResponseBMinfoListDatesBean;

import java.util.ArrayList;
import java.util.List;

/** Past registrations in MyBmActivity: exam name, unit and position, on the item_dqbm row. */
public class HistoryBMAdapter extends BaseAdapter {
    /**
     * The adapter's own copy, never null, so getCount returns 0 before setDatas is called.
     */
    private List<ResponseBMinfoListDatesBean.InfoBean> infoList = new ArrayList<>();
    private Context context;

    public HistoryBMAdapter(Context context) {
        this.context = context;
    }

    /**
     * Passing null just empties the list.
     */
    public void setDatas(List<ResponseBMinfoListDatesBean.InfoBean> infos) {
        infoList.clear();
        if (infos != null) {
            infoList.addAll(infos);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return infoList.size();
    }

    @Override
    public Object getItem(int position) {
        return infoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids refer to other items after the data is replaced.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_dqbm, null);
        }
        // Each item needs at least one entry, and that entry needs at least one unit and one
        // position; only the first of each is shown.
        ResponseBMinfoListDatesBean.InfoBean infoBean = infoList.get(position);
        // The frist view is visible only on row 0 and hidden on every other row, including
        // recycled views.
        view.findViewById(R.id.frist).setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        ((TextView) view.findViewById(R.id.ks_name)).setText(infoBean.getExamname());
        ((TextView) view.findViewById(R.id.ks_shzt)).setText("报名结束");
        ((TextView) view.findViewById(R.id.bm_dw)).setText("报名单位：" + infoBean.getEntryinfo().get(0).getDwinfo().get(0).getDwname());
        ((TextView) view.findViewById(R.id.bm_zw)).setText("报名职位：" + infoBean.getEntryinfo().get(0).getZwinfo().get(0).getZwname());
        return view;
    }
}
