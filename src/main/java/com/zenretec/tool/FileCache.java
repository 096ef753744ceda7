package com.zenretec.tool;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Image file cache: a "KSBImageCahe" folder on external storage when it is mounted, otherwise the
 * app's cache dir. Each URL has one file, named by the URL's hash.
 */
public class FileCache {
	private File cacheDir;

	public FileCache(Context context) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			cacheDir = new File(Environment.getExternalStorageDirectory(), "KSBImageCahe");
		else
			cacheDir = context.getCacheDir();
		if (!cacheDir.exists())
			cacheDir.mkdirs();
	}

	public File getFile(String url) {
		return new File(cacheDir, String.valueOf(url.hashCode()));
	}

	public String getFileName(String url) {
		return getFile(url).getAbsolutePath();
	}

	/** Deletes every cached file. */
	public void clear() {
		File[] files = cacheDir.listFiles();
		if (files == null)
			return;
		for (File f : files)
			f.delete();
	}
}
