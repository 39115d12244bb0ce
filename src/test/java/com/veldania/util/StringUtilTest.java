package com.veldania.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class StringUtilTest {

	@Test
	public void subStrKeepsShortTextsWholeAndCutsLongOnesToTwiceTheWidthOfLen() {
		assertEquals("", StringUtil.subStr(null, 5));
		assertEquals("中文ab", StringUtil.subStr("中文ab", 4));
		assertEquals("中文", StringUtil.subStr("中文abc", 2));
		assertEquals("abcdefghij", StringUtil.subStr("abcdefghijklmnop", 5));
		assertEquals("示例精密机械2024新品发布", StringUtil.subStr("示例精密机械2024新品发布", 13));
		assertEquals("示例精密机械有限公司上海分", StringUtil.subStr("示例精密机械有限公司上海分公司", 13));
		assertEquals("letters of two GBK bytes each", "éé...", StringUtil.truncate("éé", 3));
		assertEquals(2, StringUtil.getChineseLen("ab中"));
		assertEquals(301, StringUtil.getChineseLen(new String(new char[301]).replace('\0', '询')));
		assertEquals(300, StringUtil.getChineseLen(new String(new char[600]).replace('\0', 'a')));
	}

	@Test
	public void convertDateCountsSecondsMinutesAndHoursThenShowsTheDate() throws Exception {
		assertEquals("", StringUtil.convertDate(""));
		assertEquals("", StringUtil.convertDate("12:00"));
		assertEquals("", StringUtil.convertDate("9999"));
		assertEquals("0秒前", ago(-30));
		assertEquals("59秒前", ago(59));
		assertEquals("1分钟前", ago(60));
		assertEquals("59分钟前", ago(3599));
		assertEquals("1小时前", ago(3600));
		assertEquals("23小时前", ago(86399));
		Calendar old = Calendar.getInstance();
		old.set(2020, Calendar.MARCH, 5, 16, 0);
		assertEquals("2020年3月5日", StringUtil.convertDate(String.valueOf(old.getTimeInMillis())));
		Calendar thisYear = Calendar.getInstance();
		thisYear.add(Calendar.DAY_OF_YEAR, -2);
		String expected = thisYear.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)
				? new SimpleDateFormat("M月d日 HH:mm").format(thisYear.getTime())
				: new SimpleDateFormat("yyyy年M月d日").format(thisYear.getTime());
		assertEquals(expected, StringUtil.convertDate(String.valueOf(thisYear.getTimeInMillis())));
	}

	/** The text for a time the given seconds ago, taken within one second of the clock. */
	private static String ago(long seconds) {
		while (true) {
			long now = System.currentTimeMillis() / 1000;
			String text = StringUtil.convertDate(String.valueOf((now - seconds) * 1000));
			if (System.currentTimeMillis() / 1000 == now) {
				return text;
			}
		}
	}
}
