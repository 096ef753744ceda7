/*
 * Serializable record for one website. It holds the display name, the server appid, NameSort (the
 * uppercase pinyin initial of the name's first character, used for grouping) and AllNameSort (the
 * initials of every character, used for search matching).
 */
package com.zenretec.cityselectforcity;

import java.io.Serializable;

public class WebSiteModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String WebsiteName;
	private String AllNameSort;
	private String NameSort;
	private String Appid;
	public String getAllNameSort() {
		return AllNameSort;
	}
	public void setAllNameSort(String allNameSort) {
		AllNameSort = allNameSort;
	}
	public String getAppid() {
		return Appid;
	}
	public void setAppid(String appid) {
		Appid = appid;
	}
	public String getWebsiteName() {
		return WebsiteName;
	}
	public void setWebsiteName(String cityName) {
		WebsiteName = cityName;
	}
	public String getNameSort() {
		return NameSort;
	}
	public void setNameSort(String nameSort) {
		NameSort = nameSort;
	}

}
