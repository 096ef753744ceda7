/*
 * Declares a callback-style load of the full list, reporting either the response object or a
 * failure message.
 */
package com.zenretec.newwys.bm.mvp.modle;

import com.zenretec.newwys.bm.entity.ResponseAllBmlIstDateBean;

public interface AllBmListModle {
    /**
     * 获取所有
     */
    void loadAllBmListModle(Callback callback);

    interface Callback {
        void loadAllBmSuccess(ResponseAllBmlIstDateBean responseBMList);

        void loadAllBmFailed(String msg);

    }
}
