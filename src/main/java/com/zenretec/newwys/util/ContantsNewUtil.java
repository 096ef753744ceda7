/*
 * Holds shared constants: server URL prefixes built from LmqTools, a time zone id, a city file
 * name, request codes for photo actions, and a photo directory.
 */
package com.zenretec.newwys.util;

import android.os.Environment;

import com.zenretec.tool.LmqTools;

import java.io.File;

public class ContantsNewUtil {
     public static final String URL_BM_BASE = LmqTools.BM_E21cnServerUrl;

    public static final String URL_HOME_TUIJIAN_BASE = LmqTools.NewServerApi + "news?typeid="; //推荐url
    public static final String TIME_ASIA = "Asia/Shanghai";//android 时区设置
    public static final String APP_CITY_FILE_NAME = "CityJson.json";

    public static final int CAMERA_WITH_DATA = 3021;
    public static final int PHOTO_PICKED_WITH_DATA = 3022;
    public static final int CROP_BIG_PICTURE = 3024;
    public static final String PHOTO_URI = "/kszj/Image";
    /**
     * Resolved once, when the class loads, from the external storage root plus the same relative
     * path as PHOTO_URI.
     */
    public static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory()
            + "/kszj/Image");
    /**
     * 24 * 60 = 1440, the number of minutes in a day.
     */
    public static final int MINUTES = 24 * 60;


}
