package com.synevel.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

public class ImageUtil {

	/** Returns the file as Base64 text (DEFAULT), or null if it cannot be read. */
	public static String getImageStr(String path) {
		try {
			byte[] data = Files.readAllBytes(new File(path).toPath());
			return Base64.encodeToString(data, Base64.DEFAULT);
		} catch (IOException e) {
			return null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** Returns the decoded file, or null. */
	public static Bitmap getDiskBitmap(String path) {
		if (path == null || !new File(path).exists()) {
			return null;
		}
		return BitmapFactory.decodeFile(path);
	}

	/** Returns the file decoded at most about 480x800, or null. */
	public static Bitmap getSmallBitmap(String path) {
		if (path == null || !new File(path).exists()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		while (options.outWidth / (sample * 2) >= 480 && options.outHeight / (sample * 2) >= 800) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
