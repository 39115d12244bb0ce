/*
 * Reads a whole file into a String decoded as UTF-8. It returns null for a null or missing path, a
 * directory, or any read error.
 */
package com.veldania.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {
	/**
	 * 读取文件文本(UTF-8)，读不了时返回null
	 */
	public static String readDataFromFile(File file) {
		if (file == null || !file.isFile()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The file is copied in 4 KB chunks into memory, so the whole file is held at once and
			// its size is limited only by the heap.
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			LogDebugUtil.e("FileUtils", e.toString());
			return null;
		} finally {
			// The stream is closed on every path. A failure to close is ignored because the result
			// has already been decided.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
