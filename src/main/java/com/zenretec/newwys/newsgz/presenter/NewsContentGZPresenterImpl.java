/*
 * Connects a NewsContentView to a NewsContentGZModelImpl. loadDatas hands this presenter to the
 * model as its callback, and the model's success and failure results are passed straight to the
 * view's methods of the same name.
 */
package com.zenretec.newwys.newsgz.presenter;

import com.zenretec.newwys.newsgz.ResponseNewsContentGZDateBean;
import com.zenretec.newwys.newsgz.model.NewsContentGZModelImpl;
import com.zenretec.newwys.newsgz.model.NewsContentGZPModel;
import com.zenretec.newwys.newsgz.view.NewsContentView;

public class NewsContentGZPresenterImpl implements NewsContentGZPresneter, NewsContentGZPModel.Callback {

    private NewsContentView view;
    private NewsContentGZPModel model;

    /**
     * The view is stored before the model is created, and each presenter owns its own model
     * instance.
     */
    public NewsContentGZPresenterImpl(NewsContentView view) {
        this.view = view;
        model=new NewsContentGZModelImpl();
    }

    @Override
    public void loadDatas(String newsId) {
        model.loadDatas(newsId,this);
    }

    @Override
    public void loadSuccess(ResponseNewsContentGZDateBean dateBean) {
        view.loadSuccess(dateBean);
    }

    @Override
    public void loadFailed(String err) {
        view.loadFailed(err);
    }
}
