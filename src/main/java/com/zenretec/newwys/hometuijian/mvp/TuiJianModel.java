/*
 * Contract for loading a ResponseTuiJianDataBean asynchronously for a type id and area, with the
 * result delivered through the success or failure method of Callback.
 */
package com.zenretec.newwys.hometuijian.mvp;

import com.zenretec.newwys.hometuijian.entity.ResponseTuiJianDataBean;

public interface TuiJianModel {
    interface Callback{
        void LoadSuccess(ResponseTuiJianDataBean dataBean);
        void LoadFailed(String err);
    }
    void LoadDatas(Callback callback, String typeId, String area);
}
