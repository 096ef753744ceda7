/*
 * Compresses strings with gzip and turns the result back into a string, in two separate formats.
 * compresss and decompresss pass the gzip bytes through GBase64 and use the platform default
 * charset for text. compress2 and unCompress use UTF-8 for text and map each compressed byte to
 * one char through ISO-8859-1. Output of one pair can't be read by the other pair. Every String
 * entry point returns null or empty input unchanged.
 */
package com.zenretec.tool;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GCompressUtils {
	public static String compresss(String str) {
		if (str == null || str.length() == 0) {
			return str;
		}
		String outStr = "";
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			GZIPOutputStream gzip;
			gzip = new GZIPOutputStream(out);
			// getBytes() uses the platform default charset, as does new String in decompresss, so
			// a round trip only matches when both sides share that default.
			gzip.write(str.getBytes());
			gzip.close();
			outStr = new String(GBase64.encode(out.toByteArray()));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return outStr;
	}

	public static String decompresss(String str) throws IOException {
		if (str == null || str.length() == 0) {
			return str;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {

			GZIPInputStream gunzip = new GZIPInputStream(
					new ByteArrayInputStream(GBase64.decode(str)));
			byte[] buffer = new byte[256];
			int n;
			// read returns -1 at end of stream, so each pass copies up to 256 decompressed bytes
			// until the gzip data is used up.
			while ((n = gunzip.read(buffer)) >= 0) {
				out.write(buffer, 0, n);
			}
		} catch (Exception e) {
			// On failure, the result holds whatever bytes were inflated before the error, possibly
			// none.
			e.printStackTrace();
		}
		return new String(out.toByteArray());
	}

	 public static String compress2(String str) throws IOException {  
	        if (str == null || str.length() <= 0) {  
	            return str;  
	        } 

	        ByteArrayOutputStream out = new ByteArrayOutputStream();  
	        GZIPOutputStream gzip = new GZIPOutputStream(out);  
	        gzip.write(str.getBytes("utf-8"));  
	        gzip.close();  
	        // ISO-8859-1 maps every byte 0 to 255 to exactly one char, so unCompress can get the
	        // same bytes back with getBytes("ISO-8859-1").
	        return out.toString("ISO-8859-1");  
	    }  
	    
	    public static String unCompress(String str) throws IOException {  
	        if (str == null || str.length() <= 0) {  
	            return str;  
	        }  
	    
	        return unCompress(str.getBytes("ISO-8859-1"));  
	    }  
	    public static String unCompress(byte[] bytes) throws IOException {  
	        ByteArrayOutputStream out = new ByteArrayOutputStream();  
	        ByteArrayInputStream in = new ByteArrayInputStream(bytes);  
	        GZIPInputStream gunzip = new GZIPInputStream(in);  
	        byte[] buffer = new byte[256];  
	        int n;  
	        while ((n = gunzip.read(buffer)) >= 0) {  
	            out.write(buffer, 0, n);  
	        }  
	        return out.toString("utf-8");  
	    }
}
