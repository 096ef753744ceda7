/*
 * Fetches the full list with an HTTP GET through OkHttpUtils. Only the parsed response with status
 * "success" reaches loadAllBmSuccess; every other outcome calls loadAllBmFailed with one fixed
 * message.
 */
package com.zenretec.newwys.bm.mvp.modle.impl;

import com.zenretec.newwys.bm.entity.ResponseAllBmlIstDateBean;
import com.zenretec.newwys.bm.mvp.modle.AllBmListModle;
import com.zenretec.newwys.util.HttpStringCallback;
import com.zenretec.tool.LmqTools;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.List;

public class AllBmListModleImpl implements AllBmListModle {


    @Override
    public void loadAllBmListModle(final Callback callback) {
        String url = LmqTools.BM_E21cnServerUrl+"examplan.ashx?atypes=1";

        OkHttpUtils.get().url(url).build().execute(new HttpStringCallback<ResponseAllBmlIstDateBean>() {


            @Override
            protected void onSuccess(ResponseAllBmlIstDateBean o , List<ResponseAllBmlIstDateBean> tlist) {
                // The literal comes first, so a null status lands in the failure branch instead of
                // throwing.
                if ("success".equals(o.getStatus())){// 成功了，走成功的方法
                    callback.loadAllBmSuccess(o);
                }else {
                    //获取失败
                    callback.loadAllBmFailed("获取所有报名数据失败!");
                }
            }

            @Override
            protected void onFiled(String err) {
                // The error text is dropped and the same fixed message as for a non-success status
                // is sent, so callers cannot tell the two cases apart.
                callback.loadAllBmFailed("获取所有报名数据失败!");
            }
        });
    }
}
