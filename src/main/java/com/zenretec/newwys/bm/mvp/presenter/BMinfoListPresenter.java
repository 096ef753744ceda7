/*
 * Contract for a presenter that loads a list using an account and a password.
 */
package com.zenretec.newwys.bm.mvp.presenter;

public interface BMinfoListPresenter{
    void loadDatas(String account, String pwd);
}
