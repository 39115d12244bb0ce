// Stand-in for the company's web server: a minimal multipart/form-data reader for the avatar
// upload (ydcp_editprofile with key=photo and a file part). Not part of the app.
package com.veldania.stub.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class Multipart {

	/** One part of the body: a text field (filename null) or a file. */
	static final class Part {
		String name;
		String filename;
		String contentType;
		byte[] data;

		String text() {
			return new String(data, StandardCharsets.UTF_8);
		}
	}

	private Multipart() {
	}

	/** The boundary named in a Content-Type header, or null when it is not multipart. */
	static String boundary(String contentType) {
		if (contentType == null || !contentType.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
			return null;
		}
		for (String piece : contentType.split(";")) {
			String p = piece.trim();
			if (p.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
				String b = p.substring("boundary=".length());
				if (b.length() > 1 && b.startsWith("\"") && b.endsWith("\"")) {
					b = b.substring(1, b.length() - 1);
				}
				return b;
			}
		}
		return null;
	}

	/**
	 * Splits body on "--boundary" lines. Each part is its header lines, an empty line and its
	 * bytes up to the CRLF before the next delimiter; the closing "--boundary--" ends the list.
	 */
	static List<Part> parse(byte[] body, String boundary) {
		List<Part> parts = new ArrayList<Part>();
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] crlf2 = { '\r', '\n', '\r', '\n' };
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			int headersStart = skipLineEnd(body, start);
			int headersEnd = indexOf(body, crlf2, headersStart);
			if (headersEnd < 0) {
				break;
			}
			int next = indexOf(body, delim, headersEnd + 4);
			if (next < 0) {
				break;
			}
			int dataEnd = next;
			if (dataEnd >= 2 && body[dataEnd - 2] == '\r' && body[dataEnd - 1] == '\n') {
				dataEnd -= 2;
			}
			Part part = new Part();
			String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
			for (String line : headers.split("\r\n")) {
				String lower = line.toLowerCase(Locale.ROOT);
				if (lower.startsWith("content-disposition:")) {
					part.name = attribute(line, "name");
					part.filename = attribute(line, "filename");
				} else if (lower.startsWith("content-type:")) {
					part.contentType = line.substring("content-type:".length()).trim();
				}
			}
			int from = Math.min(headersEnd + 4, dataEnd);
			part.data = new byte[dataEnd - from];
			System.arraycopy(body, from, part.data, 0, part.data.length);
			if (part.name != null) {
				parts.add(part);
			}
			pos = next;
		}
		return parts;
	}

	/** name="value" (or name=value) out of a Content-Disposition line. */
	private static String attribute(String line, String key) {
		for (String piece : line.split(";")) {
			String p = piece.trim();
			if (p.startsWith(key + "=")) {
				String v = p.substring(key.length() + 1);
				if (v.length() > 1 && v.startsWith("\"") && v.endsWith("\"")) {
					v = v.substring(1, v.length() - 1);
				}
				return v;
			}
		}
		return null;
	}

	private static int skipLineEnd(byte[] b, int i) {
		if (i < b.length && b[i] == '\r') {
			i++;
		}
		if (i < b.length && b[i] == '\n') {
			i++;
		}
		return i;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
