package com.zenretec.cityselectforcity;

import java.io.Serializable;

/**
 * A city of the pickers: its name and the uppercase initial it is sorted under.
 */
public class CityModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String CityName;
	private String NameSort;

	public String getCityName() {
		return CityName;
	}

	public void setCityName(String cityName) {
		CityName = cityName;
	}

	public String getNameSort() {
		return NameSort;
	}

	public void setNameSort(String nameSort) {
		NameSort = nameSort;
	}
}
