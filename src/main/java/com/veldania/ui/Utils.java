/*
 * MD5 helper; a null input is hashed as an empty string.
 */
package com.veldania.ui;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utils {
	/**
	 * 字符串的MD5，32位小写十六进制
	 */
	public static String get2MD5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					(s == null ? "" : s).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking makes the byte unsigned, so -1 prints "ff"; 16 bytes give 32 hex
				// characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Either failure returns an empty string rather than throwing.
			return "";
		} catch (java.io.UnsupportedEncodingException e) {
			return "";
		}
	}
}
