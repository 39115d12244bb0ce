/*
 * Checks that Comment equality and hash code depend only on formatMsgId and messageid, not on
 * content or time, and that a null id equals only a null id, in either order.
 */
package com.veldania.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class CommentTest {

	private static Comment comment(String mid, String msgId, String content) {
		Comment c = new Comment("示例贸易商行", content, "1700000000000");
		c.formatMsgId = mid;
		c.messageid = msgId;
		return c;
	}

	@Test
	public void sameProductAndMessageIdsAreTheSameComment() {
		Comment c = comment("101", "5", "请报价");
		Comment edited = comment("101", "5", "另一段内容");
		edited.time = "1";
		assertEquals(c, edited);
		assertEquals(c.hashCode(), edited.hashCode());
		assertNotEquals(c, comment("101", "6", "请报价"));
		assertNotEquals(c, comment("102", "5", "请报价"));
		assertNotEquals(c, comment(null, "5", "请报价"));
		assertNotEquals(comment(null, "5", "请报价"), c);
		assertEquals(comment(null, null, "a"), comment(null, null, "b"));
		// equals gives false for null and for other types rather than throwing.
		assertFalse(c.equals(null));
		assertFalse(c.equals("5"));
	}
}
