/*
 * Contract for the presenter that starts loading the full list of entries.
 */
package com.zenretec.newwys.bm.mvp.presenter;

public interface AllBmListPresenter {
    void LoadAllBmListData();
}
