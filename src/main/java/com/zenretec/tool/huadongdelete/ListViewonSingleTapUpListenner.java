/*
 * Callback fired when a list view registers a single tap.
 */
package com.zenretec.tool.huadongdelete;

public interface ListViewonSingleTapUpListenner {
    /**
     * 点击事件
     */
    void onSingleTapUp();
}
