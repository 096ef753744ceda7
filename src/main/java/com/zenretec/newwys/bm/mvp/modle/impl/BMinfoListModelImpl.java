/*
 * Posts Id_Code and sign to enterinfo.ashx under ContantsNewUtil.URL_BM_BASE and hands the outcome
 * to BMinfoListModel.Callback. A response whose status equals "success" goes to
 * loadBminfoListSuccess, followed by a debug log line. Any other status string is forwarded as the
 * failure message, and request errors pass the error text from HttpStringCallback on unchanged.
 * Unlike AllBmListModleImpl, callers therefore receive server or transport text rather than a
 * fixed message.
 */
package com.zenretec.newwys.bm.mvp.modle.impl;

import com.zenretec.newwys.bm.entity.ResponseBMinfoListDatesBean;
import com.zenretec.newwys.bm.mvp.modle.BMinfoListModel;
import com.zenretec.newwys.util.ContantsNewUtil;
import com.zenretec.newwys.util.HttpStringCallback;
import com.zenretec.newwys.util.LogUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.List;

public class BMinfoListModelImpl implements BMinfoListModel {



        @Override
        public void loadDatas(final Callback callback, String id, String sign) {
        String url = ContantsNewUtil.URL_BM_BASE +"enterinfo.ashx" ;

        OkHttpUtils.post().url(url).addParams("Id_Code", id).addParams("sign", sign).build()
                .execute(new HttpStringCallback<ResponseBMinfoListDatesBean>() {


                    @Override
                    protected void onSuccess(ResponseBMinfoListDatesBean o , List<ResponseBMinfoListDatesBean> tlist) {
                        // Here equals is called on the status itself, so this check expects a
                        // non-null status; a status such as "error" is passed on verbatim as the
                        // failure message.
                        if (!o.getStatus().equals("success"))
                        {
                                //获取失败
                            callback.loadBminfoListFailed(o.getStatus());
                        }else {
                            callback.loadBminfoListSuccess(o);
                            // Runs only after the success callback returns, so it is skipped if
                            // that callback throws.
                            LogUtils.d(o.getStatus()+" :zheyangne ");
                        }
                    }

                    @Override
                    protected void onFiled(String err) {
                        // Forwards the error text as is, so the message shown to the caller comes
                        // straight from HttpStringCallback.
                        callback.loadBminfoListFailed(err);
                    }
        });
    }
}
