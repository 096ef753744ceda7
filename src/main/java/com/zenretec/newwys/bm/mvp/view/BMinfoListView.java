/*
 * Receives either the whole list response bean or an error message from its presenter.
 */
package com.zenretec.newwys.bm.mvp.view;

import com.zenretec.newwys.bm.entity.ResponseBMinfoListDatesBean;

public interface BMinfoListView {
    void showBminfoListSuccess(ResponseBMinfoListDatesBean dateBean);
    void showBminfoListFailed(String err);
}
