/*
 * Receives either the loaded bean or an error message from the presenter.
 */
package com.zenretec.newwys.hometuijian.mvp;

import com.zenretec.newwys.hometuijian.entity.ResponseTuiJianDataBean;

public interface TuiJianView {
    void ShowViewSuccess(ResponseTuiJianDataBean dataBean);
    void ShowViewFailed(String err);
}
