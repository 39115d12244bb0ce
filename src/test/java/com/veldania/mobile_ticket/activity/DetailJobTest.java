/*
 * Checks the news and ad detail screens. setNetwork toggles connectivity, so the news screen first
 * shows its retry tip and then reloads when the tip area is tapped. The loaded article is read
 * from the HTML the WebView was given, not from rendered text. The ad checks cover the title, the
 * text, the image replacing its placeholder, tap toggling of the text, and finishing when the id
 * is empty. intent puts the id extra on a screen intent, and tip reads the shared load tip text.
 */
package com.veldania.mobile_ticket.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldania.igupwyw.R;
import com.veldania.mobile_ticket.AppTestBase;
import com.veldania.mobile_ticket.fragment.HomeJobTest;
import com.veldania.stub.host.AppDriver;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class DetailJobTest extends AppTestBase {

	@Test
	public void newsDetailShowsTheArticleAfterARetryAndAMissingNewsShowsItsTip() throws Exception {
		// The tip is read right after start without waiting, so the offline failure must already
		// show the retry text by then.
		HomeJobTest.setNetwork(false);
		NewsDetailActivity news = AppDriver.start(intent(NewsDetailActivity.class, "1002"));
		assertEquals(news.getString(R.string.load_retry), tip(news));
		HomeJobTest.setNetwork(true);
		// Tapping load_root retries, and the tip area going GONE marks a successful load.
		news.findViewById(R.id.load_root).performClick();
		assertTrue(AppDriver.waitFor(() -> news.findViewById(R.id.load_root).getVisibility() == View.GONE, 10000));
		assertEquals(news.getString(R.string.news_detail), ((TextView) news.findViewById(R.id.tv_title)).getText().toString());
		// The article reaches the screen only as data handed to loadDataWithBaseURL, so the
		// assertions search that HTML string.
		String html = shadowOf((WebView) news.findViewById(R.id.news_webview_text)).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("<h2>公司新一代五轴数控加工中心正式量产</h2>"));
		assertTrue(html.contains("<div class=\"time\">2024-05-30 10:07</div>"));
		assertTrue(html.contains("<p><p>SX-5AX五轴联动加工中心完成小批试制"));
		news.onBackPressed();
		assertTrue(news.isFinishing());

		// Id 9999 has no article, and the same tip view then shows the news_delete text.
		NewsDetailActivity missing = AppDriver.start(intent(NewsDetailActivity.class, "9999"));
		assertTrue(AppDriver.waitFor(() -> missing.getString(R.string.news_delete).equals(tip(missing)), 10000));
	}

	@Test
	public void adDetailShowsTitleTextAndImageATapTogglesTheTextAndNoIdCloses() throws Exception {
		// TYPE 2 is sent with the id; for it the test expects a title, a text and an image.
		ADDetailActivity ad = AppDriver.start(intent(ADDetailActivity.class, "9002").putExtra("TYPE", 2));
		TextView title = (TextView) ad.findViewById(R.id.ad_title);
		assertTrue(AppDriver.waitFor(() -> "诚聘全国区域代理商".equals(title.getText().toString()), 10000));
		assertEquals("因业务发展需要，现诚聘全国各地区域代理商，提供完善的技术培训与市场支持。\n联系人：王经理 13800000001",
				((TextView) ad.findViewById(R.id.ad_desc)).getText().toString());
		ImageView img = (ImageView) ad.findViewById(R.id.ad_img);
		// The image starts as img_def, so any drawable not created from that resource means the
		// loaded picture has replaced it.
		assertTrue(AppDriver.waitFor(() -> shadowOf(img.getDrawable()).getCreatedFromResId() != R.drawable.img_def, 10000));
		View text = ad.findViewById(R.id.ad_descRoot);
		// Each tap on the image flips the text block between GONE and VISIBLE.
		img.performClick();
		assertEquals(View.GONE, text.getVisibility());
		img.performClick();
		assertEquals(View.VISIBLE, text.getVisibility());

		// An empty id makes the screen finish during start.
		ADDetailActivity noId = AppDriver.start(intent(ADDetailActivity.class, ""));
		assertTrue("nothing to show without an id", noId.isFinishing());
	}

	private static Intent intent(Class<?> activity, String id) {
		return new Intent(RuntimeEnvironment.getApplication(), activity).putExtra("id", id);
	}

	private static String tip(Activity a) {
		return ((TextView) a.findViewById(R.id.tv_load)).getText().toString();
	}
}
