/*
 * Checks how LeftMenuCate and Product build themselves from JSON. A category keeps only children
 * of type 1 at every level: of 111 and 113 only 111 stays, and under 111 only 1112. Product keeps
 * image pairs of small and source URL and attribute pairs of name and value, dropping any entry
 * that lacks one half.
 */
package com.veldania.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ModelParsingTest {

	@Test
	public void categoryKeepsOnlyProductChildrenAtEveryLevelAndNamesItsTag() throws Exception {
		LeftMenuCate top = LeftMenuCate.newInstanceWithStr(new JSONObject("{\"id\":\"11\",\"name\":\"企业动态\","
				+ "\"src\":\"qydt\",\"type\":1,\"child\":[{\"id\":\"111\",\"name\":\"公司新闻\",\"src\":\"gsxw\",\"type\":1,"
				+ "\"child\":[{\"id\":\"1111\",\"type\":2},{\"id\":\"1112\",\"type\":1}]},"
				+ "{\"id\":\"113\",\"name\":\"企业官网\",\"src\":\"http://x\",\"type\":2}]}"));
		assertEquals("qydt", top.src);
		assertEquals(1, top.size());
		LeftMenuCate news = top.getChild(0);
		assertEquals("gsxw", news.src);
		assertEquals("111", news.id);
		assertEquals("公司新闻", news.name);
		assertEquals("1112", news.getChild(0).id);
		// Indexing past the kept children gives null, not an exception.
		assertNull(top.getChild(1));
		assertEquals("LeftMenuCate11", top.getTagName());

		LeftMenuCate leaf = LeftMenuCate.newInstanceWithStr(new JSONObject("{\"id\":\"501\",\"name\":\"数控机床\",\"type\":1}"));
		// No child array means a null child list, not an empty one.
		assertNull(leaf.getChild());
		assertEquals("LeftMenuCate10", leaf.getTagName());
		assertEquals("IndexFragment", new LeftMenuCate("首页", LeftMenuCate.HOME).getTagName());

		// setChild with a copy: the old list object is emptied while the copy's entries are kept,
		// so a reference to the old list sees it cleared.
		List<LeftMenuCate> old = new ArrayList<LeftMenuCate>(top.getChild());
		List<LeftMenuCate> held = top.getChild();
		top.setChild(old);
		assertEquals(0, held.size());
		assertEquals(1, top.size());
	}

	@Test
	public void productReadsImagePairsAndAttributesSkippingBadEntries() throws Exception {
		Product p = Product.newInstanceWithStr(new JSONObject("{\"title\":\"SX-V850\",\"images\":["
				+ "{\"smallimg\":\"s1\",\"sourceimg\":\"b1\"},{\"smallimg\":\"s2\"},{\"smallimg\":\"s3\",\"sourceimg\":\"b3\"}],"
				+ "\"attrs\":[{\"name\":\"型号\",\"value\":\"SX-V850\"},{\"name\":\"产地\"},{\"name\":\"价格\",\"value\":\"面议\"}]}"));
		assertEquals("SX-V850", p.title);
		List<Pair> imgs = p.getInfoImgs();
		assertEquals(2, imgs.size());
		assertEquals("s3", imgs.get(1).first);
		assertEquals("b3", imgs.get(1).second);
		List<Pair> attrs = p.getInfoAttrs();
		assertEquals(2, attrs.size());
		assertEquals("价格", attrs.get(1).first);
		assertEquals("面议", attrs.get(1).second);

		// Images given as one object of named entries still give a pair; attrs that are not a list
		// give none.
		Product one = Product.newInstanceWithStr(new JSONObject(
				"{\"images\":{\"img\":{\"smallimg\":\"s\",\"sourceimg\":\"b\"}},\"attrs\":\"no list\"}"));
		assertEquals("b", one.getInfoImgs().get(0).second);
		assertTrue(one.getInfoAttrs().isEmpty());
		// A Product made without JSON has an empty image list.
		assertTrue(new Product().getInfoImgs().isEmpty());
	}
}
