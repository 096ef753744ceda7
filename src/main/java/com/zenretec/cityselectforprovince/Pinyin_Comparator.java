/*
 * Compares the PingYinUtil strings of both names, ignoring case, so names whose converted strings
 * are equal compare as 0.
 */
package com.zenretec.cityselectforprovince;

import java.util.Comparator;

/**
 * Orders names by their pinyin.
 */
public class Pinyin_Comparator implements Comparator<String> {
	@Override
	public int compare(String o1, String o2) {
		return PingYinUtil.getPingYin(o1).compareToIgnoreCase(PingYinUtil.getPingYin(o2));
	}
}
