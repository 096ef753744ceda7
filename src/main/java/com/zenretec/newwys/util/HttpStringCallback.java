/*
 * Turns OkHttpUtils string responses into typed results. Network errors and empty or unparseable
 * bodies go to onFiled. A body starting with "[" is parsed by fastjson into a list, and any other
 * body into a single object, before onSuccess is called. The element class comes from the
 * subclass's generic type argument, which the constructor reads once.
 */
package com.zenretec.newwys.util;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

import okhttp3.Call;

public abstract class HttpStringCallback<T> extends StringCallback {
    @Override
    public void onError(Call call, Exception e, int id) {
        onFiled("网络请求异常");
    }

    @Override
    public void onResponse(String response, int id) {
        LogUtils.e("测试的数据+："+response);
        if(TextUtils.isEmpty(response)){
            onFiled("数据解析异常");
            return;
        }
        // Only one of onSuccess's arguments is non-null: an array body gives (null, list) and an
        // object body gives (t, null).
        if(response.startsWith("[")){
            List<T> tlist = JSON.parseArray(response,tclass);
            if(tlist==null){
                onFiled("数据解析异常");
                return;
            }
            onSuccess(null,tlist);
        }else{
            //封装成一个对象
            T t=null;
            try {
                t= JSON.parseObject(response, tclass);
            }catch (Exception e){}
            if(t==null){
                onFiled("数据解析异常");
            }else {
                onSuccess(t,null);
            }
        }
    }

    private Class<T> tclass;
    /**
     * Reading the generic superclass needs an instance of a subclass that fixes T, such as an
     * anonymous new HttpStringCallback<Bean>(){}. The casts to ParameterizedType and Class rely on
     * that.
     */
    public HttpStringCallback(){
        //获得泛型的实际类型
        Type type=   getClass().getGenericSuperclass();

        ParameterizedType type1 = (ParameterizedType) type;
        Type[] types=   type1.getActualTypeArguments();
        tclass= (Class<T>) types[0];
    }

    protected abstract void onSuccess(T data, List<T> list);

    protected abstract void onFiled(String err);
}
