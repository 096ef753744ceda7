/*
 * Holds one dialog entry: display text, a view id used as the item type, and a special flag, plus
 * an onClick hook that subclasses can override.
 */
package com.zenretec.ui;

public class DialogItem {
	private String mText;//item上的内容
	/**
	 * Defaults to 0 until the constructor or setViewId sets it.
	 */
	private int mViewId=0;//通过viewId 来作为item的类型
	private boolean mIsSpecial=false;//是否是特殊的Item 
	public String getmText() {
		return mText;
	}
	public void setmText(String mText) {
		this.mText = mText;
	}
	public DialogItem(String text,int viewId) {
		super();
		this.mText = text;
		this.mViewId=viewId;
	}
	
	
	/**
	 * 用于处理按下item时的逻辑
	 * 可由特定的子类来继承来处理这个方法来实现特殊的功能
	 */
	public void onClick(){};
	public boolean isSpecial() {
		return mIsSpecial;
	}
	public void setSpecial(boolean mIsSpecial) {
		this.mIsSpecial = mIsSpecial;
	}
	public int getViewId() {
		return mViewId;
	}
	public void setViewId(int mViewId) {
		this.mViewId = mViewId;
	}
	
	
	

}
