/*
 * Plain holder of a display name and its matching display value, read and written through getters
 * and setters.
 */
package com.zenretec.member;

public class MorInfo {
	String ShowName;
	String ShowValue;
	public String getShowName() {
		return ShowName;
	}
	public void setShowName(String showName) {
		ShowName = showName;
	}
	public String getShowValue() {
		return ShowValue;
	}
	public void setShowValue(String showValue) {
		ShowValue = showValue;
	}
}
