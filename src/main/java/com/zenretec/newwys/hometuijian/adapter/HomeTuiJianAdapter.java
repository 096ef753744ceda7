/*
 * Feeds a ListView with one header row followed by one row per news item. Position 0 is the header
 * layout, which getView inflates but does not fill. Positions from 1 onward map to item position -
 * 1 of the adapter's own list, which setDatas replaces. Rows reuse recycled views through view
 * holders stored as tags, and loadImage puts up to three server images into each news row.
 */
package com.zenretec.newwys.hometuijian.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenretec.ksb.R;
import com.zenretec.newwys.hometuijian.entity.ResponseTuiJianDataBean;
import com.zenretec.tool.LmqTools;

import java.util.ArrayList;
import java.util.List;

public class HomeTuiJianAdapter extends BaseAdapter {
    private Context context;
    /**
     * Owned by the adapter: setDatas copies into it rather than keeping the caller's list.
     */
    List<ResponseTuiJianDataBean.DataBean> databean;

    private static final int VP = 0;
    private static final int TJNEWS = 1;

    public HomeTuiJianAdapter(Context context) {
        this.context = context;
        databean = new ArrayList<>();
    }


    /**
     * A null argument empties the list and leaves only the header row. Either way, the view is
     * told to refresh.
     */
    public void setDatas(List<ResponseTuiJianDataBean.DataBean> databean) {
        if (databean != null) {
            this.databean.clear();
            this.databean.addAll(databean);
            notifyDataSetChanged();
        } else {
            this.databean.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // One extra row for the header. For example, 3 items give a count of 4, and position 1
        // shows item 0.
        return databean.size() + 1;

    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the news bean.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {

        if (position == 0) {
            return VP;
        }

        return TJNEWS;

    }

    @Override
    public int getViewTypeCount() {
        // Two types keep separate recycle pools, so a reused convertView carries the holder class
        // its type expects.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        VpViewHolder vpViewHolder = null;
        NewsViewHolder viewHolder = null;
        if (convertView == null) {
            switch (type) {
                case VP:
                    convertView = LayoutInflater.from(context).inflate(R.layout.tuijian_viewpager, null);
                    vpViewHolder = new VpViewHolder(convertView);
                    convertView.setTag(vpViewHolder);
                    break;
                case TJNEWS:
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_tuijian_news, null);
                    viewHolder = new NewsViewHolder(convertView);
                    convertView.setTag(viewHolder);
                    break;
            }
        } else {
            switch (type) {
                case VP:
                    vpViewHolder = (VpViewHolder) convertView.getTag();
                    break;
                case TJNEWS:
                    viewHolder = (NewsViewHolder) convertView.getTag();
                    break;
            }
        }
        switch (type) {
            case TJNEWS:
                // Shifted by one to skip the header row at position 0.
                ResponseTuiJianDataBean.DataBean dataBean = databean.get(position - 1);
                String[] images = new String[0];
                // Image names are separated by three spaces and a comma. For example, "a.jpg
                // ,b.jpg" gives two names, so the third slot gets no image. An empty string keeps
                // the zero-length array.
                if (dataBean.getImageurl().length() != 0) {
                    images = dataBean.getImageurl().split("   ,");
                }
                loadImage(images, 0, viewHolder.imageView1);
                loadImage(images, 1, viewHolder.imageView2);
                loadImage(images, 2, viewHolder.imageView3);
                // Concatenation turns the creation value into text for the label.
                viewHolder.time.setText(dataBean.getCreatedon() + "");
                viewHolder.title.setText(dataBean.getTitle());
                break;
        }
        return convertView;
    }

    private void loadImage(String[] images, int index, ImageView view) {
        // An index past the array gets a null Uri instead of throwing. Otherwise the name is
        // appended to the news upload folder on the server.
        Uri uri = index < images.length ? Uri.parse(LmqTools.BaseServer + "content/upload/news/" + images[index]) : null;
        Glide.with(context).load(uri).into(view);
    }

    class VpViewHolder {
        private ImageView vp_tuijian;

        public VpViewHolder(View view){
            vp_tuijian = (ImageView) view.findViewById(R.id.tuijian_vp);
        }
    }
    class NewsViewHolder{
        private TextView title;
        private TextView time;
        private ImageView imageView1;
        private ImageView imageView2;
        private ImageView imageView3;

        public NewsViewHolder(View view){
            title = (TextView)view.findViewById(R.id.tuijian_item_title);
            time = (TextView)view.findViewById(R.id.tuijian_item_time);
            imageView1 = (ImageView)view.findViewById(R.id.tuijian_item_image1);
            imageView2 = (ImageView)view.findViewById(R.id.tuijian_item_image2);
            imageView3 = (ImageView)view.findViewById(R.id.tuijian_item_image3);
        }

    }

}
