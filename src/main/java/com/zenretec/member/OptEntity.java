/*
 * Holds one option as a display label paired with its value string, read and set through plain
 * accessors.
 */
package com.zenretec.member;

public class OptEntity 
{

	private String OptShowName;
	private String OptValue;
	public String getOptShowName() {
		return OptShowName;
	}
	public void setOptShowName(String optShowName) {
		OptShowName = optShowName;
	}
	public String getOptValue() {
		return OptValue;
	}
	public void setOptValue(String optValue) {
		OptValue = optValue;
	}
	
}
