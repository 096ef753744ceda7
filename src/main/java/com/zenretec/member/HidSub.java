/*
 * Plain holder for a name and value string pair, set and read through getters and setters.
 */
package com.zenretec.member;

public class HidSub {
	private String SubName;
	private String SubValue;

	public String getSubName() {
		return SubName;
	}

	public void setSubName(String subName) {
		SubName = subName;
	}

	public String getSubValue() {
		return SubValue;
	}

	public void setSubValue(String subValue) {
		SubValue = subValue;
	}
}
