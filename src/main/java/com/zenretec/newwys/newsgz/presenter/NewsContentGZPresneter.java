/*
 * Entry point a view calls to request a news item by its id.
 */
package com.zenretec.newwys.newsgz.presenter;

public interface NewsContentGZPresneter {
    void loadDatas(String newsId);
}
