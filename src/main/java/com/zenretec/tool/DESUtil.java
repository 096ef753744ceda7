package com.zenretec.tool;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/** DES of the admission-ticket QR payload. */
public class DESUtil {
	/**
	 * DES/CBC/PKCS5Padding with the key's bytes as key and IV; the cipher text as upper-case hex.
	 */
	public static String encode2(String plain, String key) throws Exception {
		byte[] k = key.getBytes("UTF-8");
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(k)),
				new IvParameterSpec(k, 0, 8));
		StringBuilder out = new StringBuilder();
		for (byte b : cipher.doFinal(plain.getBytes("UTF-8")))
			out.append(String.format("%02X", b & 0xff));
		return out.toString();
	}
}
