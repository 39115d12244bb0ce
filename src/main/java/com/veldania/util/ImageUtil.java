/*
 * Converts a picture's EXIF orientation tag into a rotation in degrees of 90, 180 or 270, and 0 in
 * every other case.
 */
package com.veldania.util;

import android.media.ExifInterface;

import java.io.IOException;

public class ImageUtil {
	/**
	 * 读取图片的旋转角度(EXIF)，读不了时为0
	 */
	public static int readPictureDegree(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			// A normal orientation, a missing tag and any flipped orientation all give 0.
			default:
				return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}
}
