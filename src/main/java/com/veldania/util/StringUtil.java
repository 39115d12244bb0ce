/*
 * Static helpers for display text: width counting and truncation that treat a char above 255 as
 * two units and any other as one, phone masking and format checks, single-character and length
 * validation, full-width to half-width conversion and HTML entity unescaping. A millisecond
 * timestamp string is turned into relative or calendar time by checking it is all digits,
 * measuring its age in seconds, and falling back to a year-dependent date format once it is a day
 * old.
 */
package com.veldania.util;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {
	/**
	 * 计算中文字符长度，1个中文占2个字符，返回汉字数
	 * 
	 * @param s
	 * @return int
	 */
	public static int getChineseLen(String s) {
		int size = 0;
		if (!TextUtils.isEmpty(s)) {
			try {
				// GBK encodes a Chinese character as two bytes and ASCII as one, so "ab中" gives 4
				// bytes and returns 2; odd totals round down.
				size = s.getBytes("gbk").length / 2;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return size;
	}

	/**
	 * 计算字符长度，1个英文占1个字符，1个中文占2个字符，返回值为总长度的一半
	 * 
	 * @param str
	 * @return int
	 */
	public static int getStrLen(String str) {
		int strLen = 0;
		if (!TextUtils.isEmpty(str)) {
			char[] chs = str.toCharArray();
			for (int i = 0; i < chs.length; i++) {
				// For example "a中文" sums 1+2+2=5, and the integer division below returns 2.
				strLen += (chs[i] > 255) ? 2 : 1;
			}
			strLen = strLen / 2;
		}
		return strLen;
	}

	/**
	 * 截取指定数目的中文字符，一个汉字占两个字节
	 * 
	 * @param str
	 * @param len
	 * @return String
	 */
	public static String subStr(String str, int len) {
		if (TextUtils.isEmpty(str)) {
			return "";
		}

		// The guard compares the char count with len, so a string of at most len chars is returned
		// unchanged without measuring its width.
		if (str.length() > len) {
			int strLen = 0;
			char[] chs = str.toCharArray();
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < chs.length; i++) {
				strLen = (chs[i] > 255) ? strLen + 2 : strLen + 1;
				// Stops before the char that would pass len*2 units; with len 2, "a中文" reaches 1
				// and 3, then 文 would make 5 > 4, so "a中" is returned.
				if (strLen > len * 2) {
					break;
				}
				sb.append(chs[i]);
			}
			str = sb.toString();
		}

		return str;
	}

	/**
	 * 截取指定数目的中文字符，一个汉字占两个字节 结尾加入...
	 * 
	 * @param str
	 * @param len
	 * @return
	 */
	public static String subStrWithDot(String str, int len) {
		// From here len is in units, so the guard below compares the char count with twice the
		// requested count.
		len = len * 2;
		if (TextUtils.isEmpty(str)) {
			return "";
		}
		if (str.length() > len) {
			int strLen = 0;
			char[] chs = str.toCharArray();
			int chsLen = chs.length;
			int i = 0;
			StringBuffer sb = new StringBuffer();
			for (; i < chsLen; i++) {
				sb.append(chs[i]);
				strLen = (chs[i] > 255) ? strLen + 2 : strLen + 1;
				// The char that reaches the limit is appended before the break, and a break always
				// leaves i below chsLen, even on the last char; for example len 2 on "abcdef"
				// stops at "abcd" and becomes "ab...".
				if (strLen >= len) {
					break;
				}
			}
			if (i < chsLen) {
				// 去掉最后两个字符，为 "..." 腾出位置
				for (int k = 0; k < 2 && sb.length() > 0; k++) {
					// The sb.length() check stops deleteCharAt from reaching index -1 when fewer
					// than two chars were kept, as with len 0.
					sb.deleteCharAt(sb.length() - 1);
				}
				sb.append("...");
			}
			str = sb.toString();
		}
		return str;
	}

	/**
	 * 截取指定数目的中英文字符，1个中文的长度为2，1个英文的长度为1
	 * 
	 * @param str
	 * @param byteLength
	 * @return
	 */
	public static String truncate(String str, int byteLength) {
		// A negative byteLength gives an empty string, even for null input.
		if (byteLength < 0) {
			return "";
		}
		if (str == null) {
			return null;
		}
		if (str.length() == 0) {
			return str;
		}
		if (byteLength < 0) {
			throw new IllegalArgumentException(
					"Parameter byteLength must be great than 0");
		}

		int i = 0;
		int len = 0;
		int leng = 0;
		char[] chs = str.toCharArray();
		try {
			// If GBK is unsupported, leng stays 0 and the string is returned whole.
			leng = str.getBytes("gbk").length;

		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}
		// Only strings wider than byteLength are cut, and "..." is added after up to byteLength
		// units.
		if (leng > byteLength) {
			while (len < byteLength && i < chs.length) {
				if (chs[i++] > 255) {
					len += 2;
				} else {
					len += 1;
				}
			}

			// A two-unit char that pushes len past the limit is dropped: byteLength 3 on "ab中文"
			// reads a, b, 中 to len 4 with i at 3, then i falls to 2, giving "ab...".
			if (len > byteLength) {
				i--;
			}
			str = new String(chs, 0, i);
			str += "...";
		}
		return str;
	}

	/**
	 * 隐藏11位手机号的中间四位
	 * 
	 * @param phone
	 * @return
	 */
	public static String hideMobileNumber(String phone) {
		String res = null;
		// Strings of any other length give null; "12345678901" becomes "123****8901".
		if (phone.length() == 11) {
			StringBuffer buffer = new StringBuffer();
			buffer.append(phone.substring(0, 3));
			buffer.append("****");
			buffer.append(phone.substring(7));
			res = buffer.toString();
		}
		return res;
	}

	/**
	 * 验证手机格式
	 */
	public static boolean isMobileNumber(String mobiles) {
		String telRegex = "^1[358][0-9]{9}$";// "[1]"代表第1位为数字1，"[358]"代表第二位可以为3、5、8中的一个，"[0-9]{9}"代表后面是可以是0～9的数字，有9位
		return (mobiles.matches(telRegex));
	}

	/**
	 * 验证字符串是否符合规则
	 * @param str
	 * @return
	 */
	public static boolean isAccordanceWithRule(String str) {
		/*
		 * 验证:单个英文字母、数字或下划线
		 */
		Pattern p = Pattern.compile("^[0-9a-zA-Z_]$");
		// The pattern has no quantifier, so only a string of exactly one such char matches: "a"
		// passes, "ab" and "" fail.
		Matcher m = p.matcher(str);
		return m.matches();
	}

	/**
	 * 验证字符串长度
	 * 
	 * @param str
	 * @param min
	 * @param max
	 * @return
	 */
	public static boolean validateStrLength(String str, int min, int max) {
		// Both bounds are inclusive, and null or empty always fails, even when min is 0.
		if (TextUtils.isEmpty(str) || (str.length() < min)
				|| (str.length() > max)) {
			return false;
		}
		return true;
	}

	/**
	 * 时间转换
	 * 
	 * @param date
	 *            毫秒时间戳字符串
	 * @return 如 "5分钟前" 或 6月9日 16:00
	 */
	public static String convertDate(String date) {

		String s = "";
		try {
			// Null, empty or non-digit input gives an empty string, and digit strings too long for
			// a long are turned into "" by the catch.
			if ((date == null) || ("".equals(date))) {
				return s;
			} else if (isNumeric(date)) {
				s = computingTime(Long.valueOf(date));
			} else {
				return "";
			}

		} catch (Exception e) {
			return "";
		}
		return s;

	}

	/**
	 * 判断是否为数字
	 * 
	 * @param str
	 * @return
	 */
	private static boolean isNumeric(String str) {
		if ((str == null) || ("".equals(str))) {
			return false;
		}
		// With matches every char must be a digit, so a sign or decimal point fails; the empty
		// case was rejected above.
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		if (isNum.matches()) {
			return true;
		} else {
			return false;
		}
	}

	/*
	 * 距离现在多少秒或分或小时
	 */
	private static String computingTime(Long date) {
		String s;
		// Values below 10000 ms give an empty string.
		if (date < 10000) {
			return "";
		}
		// Both sides are cut to whole seconds before subtracting, so x is the age in seconds, and
		// future times become 0 below.
		long x = System.currentTimeMillis() / 1000 - date / 1000;
		// 59 gives "59秒前" and 60 gives "1分钟前". 3599 gives "59分钟前", 3600 gives "1小时前", and 86400 or
		// more falls to the date form.
		if (x < 60) {
			if (x < 0) {
				x = 0;
			}
			s = x + "秒前";
		} else if (x / 60 <= 59) {
			s = x / 60 % 60 + "分钟前";
		} else if (x / 3600 < 24) {
			s = x / 3600 % 24 + "小时前";
		} else {
			s = toYear(date);
		}
		return s;
	}

	/**
	 * 当年显示月日时分，否则显示年月日
	 * 
	 * @param milseconds
	 * @return
	 */
	private static String toYear(Long milseconds) {
		SimpleDateFormat dateFormat;
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(milseconds);
		Calendar current = Calendar.getInstance();
		String res = null;
		// Only the calendar year in the default time zone decides the format; a time from another
		// year is shown without the clock.
		if (calendar.get(Calendar.YEAR) == current.get(Calendar.YEAR)) {
			dateFormat = new SimpleDateFormat("M月d日 HH:mm");
		} else {
			dateFormat = new SimpleDateFormat("yyyy年M月d日");
		}
		try {
			// SimpleDateFormat.format(Object) accepts the boxed Long as a millisecond count.
			res = dateFormat.format(milseconds);
		} catch (Exception e) {
			return res;
		}
		return res;
	}

	/**
	 * 今天
	 */
	private static String toNDR(long data) {
		// Formats only the clock time after a fixed "今天" prefix; the date itself is not checked.
		SimpleDateFormat dateFormat = new SimpleDateFormat("今天 HH:mm");

		String s = "";
		try {
			s = dateFormat.format(Long.valueOf(data));
		} catch (Exception e) {

			return s;
		}
		return s;
	}

	/**
	 * 某月某日
	 */
	private static String toNMR(long data) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("M月d日 HH:mm");

		String s = "";
		try {
			s = dateFormat.format(Long.valueOf(data));
		} catch (Exception e) {

			return s;
		}
		return s;
	}

	/**
	 * 某年某月某日
	 */
	private static String toNYR(long data) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年M月d日");

		String s = "";
		try {
			s = dateFormat.format(Long.valueOf(data));
		} catch (Exception e) {

			return s;
		}
		return s;
	}

	/**
	 * 全角转换为半角
	 * 
	 * @param input
	 *            String.
	 * @return 半角字符串
	 */
	public static String ToDBC(String input) {

		char c[] = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			// U+3000 is the ideographic space; U+FF01 to U+FF5E map to U+0021 to U+007E by
			// subtracting 65248 (0xFEE0), so U+FF21 becomes 'A'.
			if (c[i] == '\u3000') {
				c[i] = ' ';
			} else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
				c[i] = (char) (c[i] - 65248);
			}

		}

		return new String(c);

	}

	/**
	 * 转换字符 如: &quot; 转换为 "
	 * 
	 * @param s
	 * @return
	 */
	public static String replaceMark(String s) {
		// replaceAll takes a regex, but none of these patterns hold special characters, so each
		// matches literally.
		if (!TextUtils.isEmpty(s)) {
			s = s.replaceAll("&quot;", "\"");
			s = s.replaceAll("&#039;", "'");
			s = s.replaceAll("&lt;", "<");
			s = s.replaceAll("&gt;", ">");
			// "&amp;" is replaced last, so "&amp;lt;" becomes "&lt;" rather than "<".
			s = s.replaceAll("&amp;", "&");
		}
		return s;
	}
}
