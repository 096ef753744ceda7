package com.zenretec.cityselectforprovince;

import java.nio.charset.Charset;

/**
 * Pinyin of Chinese text for sorting and indexing: each common (GB2312 level-1) Chinese character
 * becomes the lowercase initial of its pinyin; any other character is kept as it is.
 */
public class PingYinUtil {
	// GB2312 area-position codes where each initial's characters begin, and the initials.
	private static final int[] BOUNDS = { 1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212,
			3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590 };
	private static final String INITIALS = "abcdefghjklmnopqrstwxyz";
	private static final Charset GB2312 = Charset.forName("GB2312");

	public static String getPingYin(String inputString) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < inputString.length(); i++) {
			String c = inputString.substring(i, i + 1);
			byte[] b = c.getBytes(GB2312);
			char initial = 0;
			if (b.length == 2) {
				int code = ((b[0] & 0xff) - 160) * 100 + ((b[1] & 0xff) - 160);
				for (int j = 0; j < INITIALS.length(); j++) {
					if (code >= BOUNDS[j] && code < BOUNDS[j + 1]) {
						initial = INITIALS.charAt(j);
						break;
					}
				}
			}
			if (initial != 0) {
				sb.append(initial);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
