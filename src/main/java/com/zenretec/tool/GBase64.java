package com.zenretec.tool;

import java.util.Base64;

/** Base64 text of the bytes GCompressUtils gzips. */
public class GBase64 {
	public static byte[] encode(byte[] data) {
		return Base64.getEncoder().encode(data);
	}

	public static byte[] decode(String s) {
		return Base64.getDecoder().decode(s);
	}
}
