/*
 * Shows registration entries in a ListView using two row layouts: a plain status row and a payment
 * row with a button that opens MyBmNowadayChildActivity. setDatas replaces the backing list.
 * getItemViewType asks shouldshowJF which layout each position needs, and getView inflates or
 * reuses a view with the matching holder and then fills it. Plain rows get their status text from
 * getShztLeft, which checks the audit, photo and payment flags in the same order as shouldshowJF.
 * Both methods read only the first entry of each nested list, and every flag string must parse as
 * an integer.
 */
package com.zenretec.newwys.bm.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenretec.ksb.R;
import com.zenretec.newwys.bm.activity.MyBmNowadayChildActivity;
import com.zenretec.newwys.bm.entity.ResponseBMinfoListDatesBean;
import com.zenretec.newwys.util.LogUtils;
import com.zenretec.newwys.util.MyDateUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NowadayBMAdapter extends BaseAdapter {
    /**
     * Owned by the adapter and never null. setDatas copies the caller's elements into it, so the
     * caller's list object is not kept.
     */
    private List<ResponseBMinfoListDatesBean.InfoBean> infoList;
    private Context context;
    /**
     * The two type values must stay 0 and 1, because getViewTypeCount returns 2 and ListView
     * expects every type to fall in the range from 0 up to that count.
     */
    private static final int TYPE_ZC = 0;
    private static final int TYPE_JF = 1;

    /**
     * DDJF1 is both the fixed label of payment rows and one of the results of getShztLeft. ZPSHZ
     * and ALLSHZ hold the same text.
     */
    private static final String DDJF1 = "等待缴费";
    private static final String YQTS1 = "友情提示>>";
    private static final String BMWC = "报名完成";
    private static final String JSJS = "缴费结束";
    private static final String BMJS = "报名结束";
    private static final String ZGWTG = "资格审核未通过";
    private static final String ZGSHZ1 = "资格审核中";
    private static final String ZPWTG = "照片审核未通过";
    private static final String ZPSHZ = "待审核";
    private static final String ALLSHZ = "待审核";

    private static final String QJF1 = "去缴费>>";
    private static final String CXBM1 = "重新报名";
    private static final String ZPSHZ1 = "照片审核中";
    private static final String BMWC1 = "报名完成";
    private static final String ZGWTG1 = "资格审核未通过";
    private static final String ZPSHSB1 = "照片审核未通过";
    private static final String ZKZ1 = "准考证";
    private static final String DSH1 = "待审核";
    private static final String ALLSHZ1 = "审核中";
    private static final String QDD1 = "请等待";
    private static final String SCZP1 = "上传照片>>";

    /**
     * The list starts empty, so getCount is 0 until setDatas is called.
     */
    public NowadayBMAdapter(Context context) {
        this.context = context;
        this.infoList = new ArrayList<>();
    }

    /**
     * A null argument clears the list just as an empty one does. Both branches notify so the
     * ListView redraws.
     */
    public void setDatas(List<ResponseBMinfoListDatesBean.InfoBean> infos) {
        if (infos != null) {
            infoList.clear();
            infoList.addAll(infos);
            notifyDataSetChanged();
        } else {
            infoList.clear();
            notifyDataSetChanged();
        }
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
        // The id is the position itself, so ids are not stable when the data is replaced.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The type is worked out again on every call. It depends on the payment deadline compared
        // with the current time, so a row can change type between refreshes.
        ResponseBMinfoListDatesBean.InfoBean infoBean = infoList.get(position);
        return shouldshowJF(infoBean) ? TYPE_JF : TYPE_ZC;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolderZC holderZC = null;
        ViewHolderJF holderJf = null;

        // The type is found before reuse because ListView hands back only recycled views of the
        // same type, which keeps the getTag casts below matching the holder class.
        int type = getItemViewType(position);
        LogUtils.d("获取的item类型：" + type);
        if (view == null) {
            switch (type) {
                case TYPE_ZC:
                    // Inflating with a null parent means the root's layout_ attributes in
                    // item_dqbm are not applied.
                    view = LayoutInflater.from(context).inflate(R.layout.item_dqbm, null);
                    holderZC = new ViewHolderZC();
                    holderZC.ks_shzt = (TextView) view.findViewById(R.id.ks_shzt);
                    holderZC.ks_name = (TextView) view.findViewById(R.id.ks_name);
                    holderZC.bm_dw = (TextView) view.findViewById(R.id.bm_dw);
                    holderZC.bm_zw = (TextView) view.findViewById(R.id.bm_zw);
                    holderZC.frist = view.findViewById(R.id.frist);
                    view.setTag(holderZC);
                    break;
                case TYPE_JF:
                    view = LayoutInflater.from(context).inflate(R.layout.item_dqbm_jf, null);
                    holderJf = new ViewHolderJF();
                    holderJf.jf_ks_shzt = (TextView) view.findViewById(R.id.ks_shzt_jf);
                    holderJf.jf_ks_name = (TextView) view.findViewById(R.id.ks_name_jf);
                    holderJf.btn_jf = (TextView) view.findViewById(R.id.btn_jf);
                    holderJf.frist = view.findViewById(R.id.frist);
                    holderJf.bm_dw = (TextView) view.findViewById(R.id.bm_dw);
                    holderJf.bm_zw = (TextView) view.findViewById(R.id.bm_zw);
                    view.setTag(holderJf);
                    break;
                default:
                    break;
            }
        } else {
            switch (type) {
                case TYPE_ZC:
                    holderZC = (ViewHolderZC) view.getTag();
                    break;
                case TYPE_JF:
                    holderJf = (ViewHolderJF) view.getTag();
                    break;
                default:
                    break;
            }
        }
        ResponseBMinfoListDatesBean.InfoBean infoBean = infoList.get(position);
        switch (type) {
            case TYPE_ZC:
                // Visibility is set in both branches because a recycled view keeps whatever the
                // last row set, so only position 0 shows frist.
                if (position == 0) {
                    holderZC.frist.setVisibility(View.VISIBLE);
                } else {
                    holderZC.frist.setVisibility(View.GONE);
                }
                String shztStr = getShztLeft(infoBean);
                holderZC.ks_name.setText(infoBean.getExamname());
                holderZC.ks_shzt.setText(shztStr);
                // Each get(0) requires a non-empty entryinfo, dwinfo and zwinfo. An empty list
                // throws IndexOutOfBoundsException.
                holderZC.bm_dw.setText("报名单位：" + infoBean.getEntryinfo().get(0).getDwinfo().get(0).getDwname());
                holderZC.bm_zw.setText("报名职位：" + infoBean.getEntryinfo().get(0).getZwinfo().get(0).getZwname());
                break;
            case TYPE_JF:
                //自己设置現實樣式
                if (position == 0) {
                    holderJf.frist.setVisibility(View.VISIBLE);
                } else {
                    holderJf.frist.setVisibility(View.GONE);
                }
                // A new listener replaces the old one each time a recycled view is bound. The
                // Serializable cast requires InfoBean to implement Serializable, otherwise the
                // click throws ClassCastException.
                holderJf.btn_jf.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, MyBmNowadayChildActivity.class);
                        // The item is read from infoList when the button is clicked, not when
                        // the row is bound.
                        intent.putExtra("date", (Serializable) infoList.get(position));
                        context.startActivity(intent);
                    }
                });
                holderJf.jf_ks_name.setText(infoBean.getExamname());
                // The label is fixed because a payment row exists only when shouldshowJF found the
                // entry unpaid with the deadline still open.
                holderJf.jf_ks_shzt.setText(DDJF1);
                holderJf.bm_dw.setText("报名单位：" + infoBean.getEntryinfo().get(0).getDwinfo().get(0).getDwname());
                holderJf.bm_zw.setText("报名职位：" + infoBean.getEntryinfo().get(0).getZwinfo().get(0).getZwname());
                break;
            default:
                break;
        }
        return view;
    }


    /**
     * Returns true only when payment is required, every enabled audit has status 2, pay_status is
     * exactly "False" and the payment deadline is still open. For example, lblpay "1", lblaudit
     * "1", audit_status "2", lblaudit_photo "0", pay_status "False" and getTime ≥ 0 give true.
     * Changing audit_status to "1" gives false.
     */
    public boolean shouldshowJF(ResponseBMinfoListDatesBean.InfoBean infoBean) {
        if (infoBean != null) {
            boolean ispay = false;
            boolean isphoto = false;
            boolean isaubit = false;
            if (Integer.parseInt(infoBean.getLblpay()) == 1) {
                ispay = true;
                LogUtils.e("有缴费，缴费时间：" + infoBean.getPayedate() + ":" + infoBean.getLblpay());
            }
            if (Integer.parseInt(infoBean.getLblaudit_photo()) == 1) {
                isphoto = true;
                LogUtils.e(infoBean.getLblaudit_photo() + ":photo");
            }
            if (Integer.parseInt(infoBean.getLblaudit()) == 1) {
                isaubit = true;
                LogUtils.e(infoBean.getLblaudit() + ":aubit");
            }
            // Both statuses are parsed even when their flags are off, so they must be numeric
            // strings in every entry or parseInt throws NumberFormatException.
            int zgzt = Integer.parseInt(infoBean.getEntryinfo().get(0).getAudit_status());
            int zpzt = Integer.parseInt(infoBean.getEntryinfo().get(0).getAudit_pho_status());
            if (isaubit) {
                if (zgzt != 2) {
                    return false;
                }
            }
            if (isphoto) {
                if (zpzt != 2) {
                    return false;
                }
            }
            if (ispay) {
                // Any pay_status other than "True" or "False" falls through to the final false.
                if (infoBean.getEntryinfo().get(0).getPay_status().equals("True")) {
                    //已缴费
                    return false;
                } else if (infoBean.getEntryinfo().get(0).getPay_status().equals("False")) {
                    //未缴费
                    long time = MyDateUtil.getTime(infoBean.getPayedate());
                    // A non-negative result from MyDateUtil.getTime counts as the deadline still
                    // being open.
                    if (time >= 0) {
                        //没过期，显示缴费
                        return true;
                    } else {
                        //过期，不显示缴费
                        return false;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Caches the view lookups for item_dqbm_jf so a recycled row needs no findViewById calls.
     */
    static class ViewHolderJF {
        View frist;
        TextView btn_jf;
        TextView jf_ks_shzt;
        TextView jf_ks_name;
        TextView bm_dw;
        TextView bm_zw;
    }

    /**
     * Caches the view lookups for item_dqbm, the plain status row.
     */
    static class ViewHolderZC {
        TextView ks_shzt;
        TextView ks_name;
        TextView bm_dw;
        TextView bm_zw;
        View frist;
    }

    /**
     * Picks a status by precedence: qualification audit first, then photo audit, then payment.
     * Once the entry deadline from getEntryedate has passed, any failed or pending audit shows
     * BMJS instead. For example, lblaudit "1" with audit_status "1" gives ZGWTG before the
     * deadline and BMJS after it.
     */
    private String getShztLeft(ResponseBMinfoListDatesBean.InfoBean infoBean) {
        String status = "";
        if (infoBean != null) {
            boolean ispay = false;
            boolean isphoto = false;
            boolean isaubit = false;
            if (Integer.parseInt(infoBean.getLblpay()) == 1) {
                ispay = true;
                LogUtils.e("有缴费，缴费时间：" + infoBean.getPayedate() + ":" + infoBean.getLblpay());
            }
            if (Integer.parseInt(infoBean.getLblaudit_photo()) == 1) {
                isphoto = true;
                LogUtils.e(infoBean.getLblaudit_photo() + ":photo");
            }
            if (Integer.parseInt(infoBean.getLblaudit()) == 1) {
                isaubit = true;
                LogUtils.e(infoBean.getLblaudit() + ":aubit");
            }
            int zgzt = Integer.parseInt(infoBean.getEntryinfo().get(0).getAudit_status());
            int zpzt = Integer.parseInt(infoBean.getEntryinfo().get(0).getAudit_pho_status());
            // An audit_status of 2, or any value other than 0 and 1, skips this block and moves on
            // to the photo and payment checks.
            if (isaubit) {
                if (zgzt == 1) {
                    long time = MyDateUtil.getTime(infoBean.getEntryedate());
                    if (time < 0) {
                        status = BMJS;
                    } else {
                        status = ZGWTG;
                    }
                    return status;
                }
                if (zgzt == 0) {
                    long time = MyDateUtil.getTime(infoBean.getEntryedate());
                    if (time < 0) {
                        status = BMJS;
                    } else {
                        // While the qualification audit is pending, photo status 1 shows ZPWTG.
                        // Every other case, including photo auditing being off, shows ZPSHZ.
                        if (isphoto) {
                            if (zpzt == 1) {
                                status = ZPWTG;
                            } else if (zpzt == 0) {
                                status = ZPSHZ;
                            } else {
                                status = ZPSHZ;
                            }
                        } else {
                            status = ZPSHZ;
                        }
                    }
                    return status;
                }
            }

            // Photo status 2 or any other value falls through to the payment checks.
            if (isphoto) {
                if (zpzt == 1) {
                    long time = MyDateUtil.getTime(infoBean.getEntryedate());
                    if (time < 0) {
                        status = BMJS;
                    } else {
                        status = ZPWTG;
                    }
                    return status;
                } else if (zpzt == 0) {
                    long time = MyDateUtil.getTime(infoBean.getEntryedate());
                    if (time < 0) {
                        status = BMJS;
                    } else {
                        status = ZPSHZ;
                    }
                    return status;
                }
            }

            // Unlike shouldshowJF, an unexpected pay_status ends in DDJF1 here. Such an entry is
            // drawn as a plain row that still reads as waiting for payment.
            if (ispay) {
                if (infoBean.getEntryinfo().get(0).getPay_status().equals("True")) {
                    //已缴费
                    status = BMWC;
                } else if (infoBean.getEntryinfo().get(0).getPay_status().equals("False")) {
                    //未缴费
                    long time = MyDateUtil.getTime(infoBean.getPayedate());
                    if (time >= 0) {
                        //没过期，显示缴费
                        status = DDJF1;
                    } else {
                        //过期，不显示缴费
                        status = "未缴费(缴费已结束)";
                    }
                } else {
                    status = DDJF1;
                }
            } else {
                // When no payment is required, passing the audits counts as complete.
                status = BMWC;
            }
        } else {
            status = BMWC;
        }
        return status;
    }
}
