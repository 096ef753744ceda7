/*
 * Receives the outcome of loading all entries: the unwrapped info list on success, or an error
 * message.
 */
package com.zenretec.newwys.bm.mvp.view;

import com.zenretec.newwys.bm.entity.ResponseAllBmlIstDateBean;

import java.util.List;

public interface AllBmListView {
    // 获取所有报名成功
    void ShowAllBmListViewSuccess(List<ResponseAllBmlIstDateBean.InfoBean> infos);
    // 获取所有报名失败
    void ShowAllBmListViewFailed(String err);
}
