/*
 * Builds a POST request from a type id and an area and runs it through OkHttpUtils. An
 * HttpStringCallback parses the body into a ResponseTuiJianDataBean and forwards the outcome to
 * the caller's Callback.
 */
package com.zenretec.newwys.hometuijian.mvp;

import com.zenretec.newwys.hometuijian.entity.ResponseTuiJianDataBean;
import com.zenretec.newwys.util.ContantsNewUtil;
import com.zenretec.newwys.util.HttpStringCallback;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.List;

public class TuiJianModelImpl implements TuiJianModel {
    @Override
    public void LoadDatas(final Callback callback, String typeId, String area) {
        // typeId and area are appended exactly as given. For example, typeId "3" and area "x" give
        // the base URL followed by "3&area=x&flag=c", so the query travels in the URL of a POST.
        final String utl=ContantsNewUtil.URL_HOME_TUIJIAN_BASE+typeId+"&area="+area+"&flag=c";
        OkHttpUtils.post()
                .url(utl)
                .build()
                .execute(new HttpStringCallback<ResponseTuiJianDataBean>() {
                    @Override
                    protected void onSuccess(ResponseTuiJianDataBean data, List<ResponseTuiJianDataBean> list) {
                        // If the body parses but carries an errcode other than 200, or has a null
                        // data field, it goes through onFiled, so these cases reach
                        // callback.LoadFailed the same way network errors do.
                        if(data.getErrcode()!=200)
                            onFiled(data.getMsg());
                        else {
                            if(data.getData()!=null){
                                callback.LoadSuccess(data);
                            }
                            else
                                onFiled("没有数据");
                        }
                    }

                    @Override
                    protected void onFiled(String err) {
                        callback.LoadFailed(err);
                    }
                });
    }
}
