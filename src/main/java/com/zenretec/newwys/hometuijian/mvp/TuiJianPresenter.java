/*
 * Single entry point a view calls to start a load for a type id and area.
 */
package com.zenretec.newwys.hometuijian.mvp;

public interface TuiJianPresenter {
    void LoadTuiJianDatas(String typeId, String area);
}
