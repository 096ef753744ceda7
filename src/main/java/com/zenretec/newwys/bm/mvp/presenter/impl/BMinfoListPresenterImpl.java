/*
 * Connects a BMinfoListView to a BMinfoListModelImpl that it builds itself. loadDatas passes the
 * account and password to the model along with this presenter as the callback. The model's success
 * and failure callbacks are then handed to the view unchanged. The view comes in through the
 * constructor, and both callbacks rely on it.
 */
package com.zenretec.newwys.bm.mvp.presenter.impl;

import com.zenretec.newwys.bm.entity.ResponseBMinfoListDatesBean;
import com.zenretec.newwys.bm.mvp.modle.BMinfoListModel;
import com.zenretec.newwys.bm.mvp.modle.impl.BMinfoListModelImpl;
import com.zenretec.newwys.bm.mvp.presenter.BMinfoListPresenter;
import com.zenretec.newwys.bm.mvp.view.BMinfoListView;

public class BMinfoListPresenterImpl implements BMinfoListPresenter, BMinfoListModel.Callback{
    private BMinfoListView view;
    private BMinfoListModel model;

    public BMinfoListPresenterImpl(BMinfoListView view) {
        this.view = view;
        model = new BMinfoListModelImpl();
    }

    @Override
    public void loadDatas(String account, String pwd) {
        model.loadDatas(this ,account,pwd);
    }

    @Override
    public void loadBminfoListSuccess(ResponseBMinfoListDatesBean dateBean) {
        view.showBminfoListSuccess(dateBean);
    }

    @Override
    public void loadBminfoListFailed(String err) {
        view.showBminfoListFailed(err);
    }

}
