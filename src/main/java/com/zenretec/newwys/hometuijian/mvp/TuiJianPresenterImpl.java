/*
 * Connects a TuiJianView to a TuiJianModelImpl. LoadTuiJianDatas passes this presenter as the
 * model's callback, and both callbacks are relayed unchanged to the view.
 */
package com.zenretec.newwys.hometuijian.mvp;

import com.zenretec.newwys.hometuijian.entity.ResponseTuiJianDataBean;

public class TuiJianPresenterImpl implements TuiJianPresenter, TuiJianModel.Callback {
    private TuiJianModel model;
    private TuiJianView view;

    /**
     * Each presenter creates and owns its own TuiJianModelImpl.
     */
    public TuiJianPresenterImpl(TuiJianView view) {
        model=new TuiJianModelImpl();
        this.view = view;
    }

    @Override
    public void LoadTuiJianDatas(String typeId, String area) {
        model.LoadDatas(this,typeId,area);
    }

    @Override
    public void LoadSuccess(ResponseTuiJianDataBean dataBean) {
        view.ShowViewSuccess(dataBean);
    }

    @Override
    public void LoadFailed(String err) {
        view.ShowViewFailed(err);
    }
}
