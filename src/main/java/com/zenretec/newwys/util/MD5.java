package com.zenretec.newwys.util;

import com.zenretec.tool.LmqTools;

/** Sign of a request: the MD5 of the given text, 32 lower-case hex digits. */
public class MD5 {
    public static String MD5(String s) {
        return LmqTools.getMD5Str(s);
    }
}
