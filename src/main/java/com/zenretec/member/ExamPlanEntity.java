/*
 * Holder for two parallel string arrays, one of display names and one of display values.
 */
package com.zenretec.member;

public class ExamPlanEntity {
	String[] ShowName;
	String[] ShowValue;
	public String[] getShowName() {
		return ShowName;
	}
	public void setShowName(String[] showName) {
		ShowName = showName;
	}
	public String[] getShowValue() {
		return ShowValue;
	}
	public void setShowValue(String[] showValue) {
		ShowValue = showValue;
	}
	
}
