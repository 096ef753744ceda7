/*
 * Bean holding a selected option's name and its OptEntity, plus a separate check name; each field
 * has only a plain getter and setter.
 */
package com.zenretec.member;

public class SubEntity{
	
	private String SelName;//选中的选项名称
	private OptEntity SelOpt;//选中的选项
	private String CheckName;
	

	public String getSelName() {
		return SelName;
	}

	public void setSelName(String selName) {
		SelName = selName;
	}

	public OptEntity getSelOpt() {
		return SelOpt;
	}

	public void setSelOpt(OptEntity selOpt) {
		SelOpt = selOpt;
	}

	public String getCheckName() {
		return CheckName;
	}

	public void setCheckName(String checkName) {
		CheckName = checkName;
	}

	
}
