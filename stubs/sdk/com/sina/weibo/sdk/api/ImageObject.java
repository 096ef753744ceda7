// Stand-in for the Sina Weibo SDK: an image to share.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.ByteArrayOutputStream;

public class ImageObject {
    public byte[] imageData;

    public void setImageObject(Bitmap bitmap) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            imageData = out.toByteArray();
        } catch (Exception e) {
            Log.e("ImageObject", "setImageObject failed: " + e);
        }
    }
}
