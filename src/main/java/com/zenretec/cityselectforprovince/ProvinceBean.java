package com.zenretec.cityselectforprovince;

/**
 * A province of the province list.
 */
public class ProvinceBean {
	private String provinceName;

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}
}
