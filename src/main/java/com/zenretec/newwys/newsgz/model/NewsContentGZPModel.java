/*
 * Contract for loading one news item by id, with results reported through Callback.
 */
package com.zenretec.newwys.newsgz.model;

import com.zenretec.newwys.newsgz.ResponseNewsContentGZDateBean;

public interface NewsContentGZPModel {
    void loadDatas(String newsId,Callback callback);
    interface Callback{
        void loadSuccess(ResponseNewsContentGZDateBean dateBean);
        void loadFailed(String err);
    }
}
