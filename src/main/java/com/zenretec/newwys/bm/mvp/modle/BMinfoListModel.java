/*
 * Declares a load keyed by an id and a sign, whose outcome reaches the nested Callback as either
 * the response object or a message.
 */
package com.zenretec.newwys.bm.mvp.modle;

import com.zenretec.newwys.bm.entity.ResponseBMinfoListDatesBean;

public interface BMinfoListModel {

      void loadDatas(Callback callback, String id, String sign);

      interface Callback {
            void loadBminfoListSuccess(ResponseBMinfoListDatesBean bminfoListDatesBean);
            void loadBminfoListFailed(String msg);
      }

}
