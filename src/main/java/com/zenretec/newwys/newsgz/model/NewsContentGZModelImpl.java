/*
 * Fetches one news item by id with a GET request and parses the body into
 * ResponseNewsContentGZDateBean through HttpStringCallback. It then reports success or failure to
 * the supplied Callback.
 */
package com.zenretec.newwys.newsgz.model;

import com.zenretec.newwys.newsgz.ResponseNewsContentGZDateBean;
import com.zenretec.newwys.util.HttpStringCallback;
import com.zenretec.tool.LmqTools;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.List;

public class NewsContentGZModelImpl implements NewsContentGZPModel{

    @Override
    public void loadDatas(String newsId, final Callback callback) {
        // newsId is appended exactly as given. For example, id 42 yields the LmqTools.NewServerApi
        // prefix followed by "newsview?id=42".
        final String url = LmqTools.NewServerApi+"newsview?id="+newsId;
        OkHttpUtils .get()
                .url(url)
                .build()
                .execute(new HttpStringCallback<ResponseNewsContentGZDateBean>() {
                    @Override
                    protected void onSuccess(ResponseNewsContentGZDateBean data, List<ResponseNewsContentGZDateBean> list) {
                        // An errcode of 200 alone counts as success here, because the bean's data
                        // field is not checked. Any other code passes the server's msg to
                        // loadFailed.
                        if(data.getErrcode()==200){
                            callback.loadSuccess(data);
                        }else {
                            callback.loadFailed(data.getMsg());
                        }
                    }

                    @Override
                    protected void onFiled(String err) {
                        callback.loadFailed(err);
                    }

                });
    }

}
