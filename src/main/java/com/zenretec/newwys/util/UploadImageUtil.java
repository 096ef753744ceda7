package com.zenretec.newwys.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Picture for an upload: take it with the camera or pick it from the gallery, then crop it. The
 * request codes are those of ContantsNewUtil; the cropped picture comes back on CROP_BIG_PICTURE.
 */
public class UploadImageUtil {
    private static final String CAMERA_FILE = "camera.jpg";
    private static final String CROP_FILE = "upload.jpg";

    public static void doTakePhoto(Activity activity) {
        ContantsNewUtil.PHOTO_DIR.mkdirs();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(ContantsNewUtil.PHOTO_DIR, CAMERA_FILE)));
        activity.startActivityForResult(intent, ContantsNewUtil.CAMERA_WITH_DATA);
    }

    public static void doPickPhotoFromGallery(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, ContantsNewUtil.PHOTO_PICKED_WITH_DATA);
    }

    /**
     * A taken or picked picture goes on to cropping (the answer comes on CROP_BIG_PICTURE); the
     * cropped one is returned as a file, outFile or PHOTO_DIR/upload.jpg when outFile is null.
     * Other codes give null.
     */
    public static File dealWithUploadImageOnActivityResult(Activity activity, int requestCode, int resultCode, Intent data, File outFile) {
        File crop = outFile != null ? outFile : new File(ContantsNewUtil.PHOTO_DIR, CROP_FILE);
        if (resultCode != Activity.RESULT_OK) return null;
        if (requestCode == ContantsNewUtil.CROP_BIG_PICTURE) return crop;
        Uri source;
        if (requestCode == ContantsNewUtil.CAMERA_WITH_DATA) {
            source = Uri.fromFile(new File(ContantsNewUtil.PHOTO_DIR, CAMERA_FILE));
        } else if (requestCode == ContantsNewUtil.PHOTO_PICKED_WITH_DATA && data != null && data.getData() != null) {
            source = data.getData();
        } else {
            return null;
        }
        ContantsNewUtil.PHOTO_DIR.mkdirs();
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(crop));
        intent.putExtra("outputFormat", "JPEG");
        activity.startActivityForResult(intent, ContantsNewUtil.CROP_BIG_PICTURE);
        return null;
    }
}
