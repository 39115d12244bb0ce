/*
 * Checks how Account reads a login answer: the plain fields, the error fields and the avatar
 * field. The avatar is a JSON array held as a string, whose first entry is the small image URL and
 * second the tiny one. Anything missing, empty, unparsable or blank falls back to
 * UrlConfig.DEFAULT_PHOTO. The getters parse a changed avatar again but keep the last good URLs
 * when it won't parse.
 */
package com.veldania.model;

import static org.junit.Assert.assertEquals;

import com.veldania.config.UrlConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	private static Account parse(String json) throws Exception {
		return Account.newInstanceWithStr(new JSONObject(json));
	}

	@Test
	public void loginAnswerGivesAvatarSmallThenTiny() throws Exception {
		// The array is written as an escaped string inside the JSON, hence the double escaping.
		Account a = parse("{\"login_status\":1,\"uid\":\"20001\",\"nick\":\"示例贸易商行\",\"access_token\":\"t1\","
				+ "\"avatar\":\"[\\\"http://h/s.jpg\\\",\\\"http://h/t.jpg\\\"]\"}");
		assertEquals(1, a.login_status);
		assertEquals("20001", a.uid);
		assertEquals("t1", a.access_token);
		assertEquals("http://h/s.jpg", a.avatarSmall);
		assertEquals("http://h/t.jpg", a.avatarTiny);

		Account failed = parse("{\"login_status\":0,\"errnum\":3075,\"errmsg\":\"密码错误\"}");
		assertEquals(0, failed.login_status);
		assertEquals(3075, failed.errnum);
		assertEquals("密码错误", failed.errmsg);
	}

	@Test
	public void missingEmptyOrBrokenAvatarsFallBackToTheDefaultPhoto() throws Exception {
		// Cases: no avatar key, an empty array, text that is not JSON, and one empty URL; each
		// case's text serves as the assertion message.
		for (String avatar : new String[] { "", ",\"avatar\":\"[]\"", ",\"avatar\":\"not json\"", ",\"avatar\":\"[\\\"\\\"]\"" }) {
			Account a = parse("{\"uid\":\"20002\"" + avatar + "}");
			assertEquals(avatar, UrlConfig.DEFAULT_PHOTO, a.avatarSmall);
			assertEquals(avatar, UrlConfig.DEFAULT_PHOTO, a.avatarTiny);
		}
		Account one = parse("{\"avatar\":\"[\\\"http://h/s.jpg\\\"]\"}");
		assertEquals("http://h/s.jpg", one.avatarSmall);
		assertEquals(UrlConfig.DEFAULT_PHOTO, one.avatarTiny);
	}

	@Test
	public void aNewAvatarIsReadAgainWhileABrokenOneKeepsTheOld() throws Exception {
		Account a = parse("{\"avatar\":\"[\\\"http://h/s.jpg\\\",\\\"http://h/t.jpg\\\"]\"}");
		a.avatar = "[\"http://h/s2.jpg\",\"http://h/t2.jpg\"]";
		assertEquals("http://h/s2.jpg", a.getAvatarSmall());
		assertEquals("http://h/t2.jpg", a.getAvatarTiny());
		a.avatar = "broken";
		assertEquals("http://h/s2.jpg", a.getAvatarSmall());
		assertEquals("http://h/t2.jpg", a.getAvatarTiny());
	}
}
