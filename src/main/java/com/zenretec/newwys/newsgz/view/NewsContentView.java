/*
 * Receives either the loaded news bean or an error message from the presenter.
 */
package com.zenretec.newwys.newsgz.view;

import com.zenretec.newwys.newsgz.ResponseNewsContentGZDateBean;

public interface NewsContentView {
    void loadSuccess(ResponseNewsContentGZDateBean dateBean);
    void loadFailed(String err);
}
