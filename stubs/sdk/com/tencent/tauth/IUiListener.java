// Stand-in for the QQ SDK (Tencent open API): what a share or sign-in reports back.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
