/*
 * Connects an AllBmListView to an AllBmListModleImpl created in the constructor. LoadAllBmListData
 * asks the model to load and registers this presenter as the callback, and each result goes back
 * to the view.
 */
package com.zenretec.newwys.bm.mvp.presenter.impl;

import com.zenretec.newwys.bm.entity.ResponseAllBmlIstDateBean;
import com.zenretec.newwys.bm.mvp.modle.AllBmListModle;
import com.zenretec.newwys.bm.mvp.modle.impl.AllBmListModleImpl;
import com.zenretec.newwys.bm.mvp.presenter.AllBmListPresenter;
import com.zenretec.newwys.bm.mvp.view.AllBmListView;

public class BmAllListPrensenterImpl implements AllBmListPresenter,AllBmListModle.Callback{

    private AllBmListView view;
    private AllBmListModle modle;
    public BmAllListPrensenterImpl(AllBmListView view) {
        this.view = view;
        modle = new AllBmListModleImpl();
    }


    @Override
    public void LoadAllBmListData() {
        modle.loadAllBmListModle(this);
    }

    @Override
    public void loadAllBmSuccess(ResponseAllBmlIstDateBean dateBean) {
        // Only the info list inside the response reaches the view, not the wrapper bean.
        view.ShowAllBmListViewSuccess(dateBean.getInfo());
    }

    @Override
    public void loadAllBmFailed(String err) {
        view.ShowAllBmListViewFailed(err);
    }
}
