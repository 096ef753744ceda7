/*
 * Callbacks for a swipe-to-delete row: delete, back, and a permission check.
 */
package com.zenretec.tool.huadongdelete;

public interface OnDeleteListioner {
	/**
     * 点击删除回调方法
     */
	void onDelete(int index);
    /**
     * 点击返回回调方法
     */
    void onBack();
    /**
     * 是否允许删除
     */
    boolean isCandelete(int id);
}
