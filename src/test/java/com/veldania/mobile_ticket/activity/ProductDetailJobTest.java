/*
 * Covers the product detail screen and the screens it leads to. open starts the screen for an id,
 * waits for its loading tip to hide, and keeps the activity in detail, which send and the
 * assertions use. logIn takes the login intent the screen just started, fills it in and submits
 * it. The tests check the looping image pager and its dots, the attributes and HTML text, input
 * limits and the inquiry count, and that a member who has not joined is sent to authorization.
 * They also check missing and absent ids, and saving the current full-size image into pictures and
 * the media store.
 */
package com.veldania.mobile_ticket.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldania.igupwyw.R;
import com.veldania.mobile_ticket.AppTestBase;
import com.veldania.mobile_ticket.fragment.HomeJobTest;
import com.veldania.stub.host.AppDriver;

import org.junit.Test;

import ru.truba.touchgallery.TouchView.GalleryViewPager;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class ProductDetailJobTest extends AppTestBase {
	/**
	 * Set by open, or directly by a test, and read by send and the assertions.
	 */
	private ProductDetailActivity detail;

	@Test
	public void showsImagesAttributesAndTextAndABuyerWhoLogsInSendsAnInquiry() throws Exception {
		open("101");
		ViewPager pager = (ViewPager) detail.findViewById(R.id.prod_imgs);
		LinearLayout dots = (LinearLayout) detail.findViewById(R.id.point_linear);
		// Three images give five pages: a copy of the last image at 0 and of the first at 4, so
		// the pager can loop.
		assertEquals("3 images and a copy at each end", 5, pager.getAdapter().getCount());
		assertEquals(3, dots.getChildCount());
		pager.setCurrentItem(2);
		// Page 2 is the second image, so dot 1 is lit.
		assertEquals(1, HomeJobTest.currentDot(dots));
		pager.setCurrentItem(0);
		// Page 0 shows the copy of the last image, so dot 2 is lit.
		assertEquals("the copy of the last image", 2, HomeJobTest.currentDot(dots));
		// After 100 ms the pager moves from the copy at 0 to the real last image on page 3.
		AppDriver.advance(100);
		assertEquals(3, pager.getCurrentItem());
		TextView title = (TextView) detail.findViewById(R.id.pd_title);
		assertTrue("the product is shown above the input bar", title.isShown());
		assertEquals("SX-V850立式加工中心", title.getText().toString());
		ViewGroup attrs = (ViewGroup) detail.findViewById(R.id.prod_infos);
		assertEquals(6, attrs.getChildCount());
		assertEquals("SX-V850", ((TextView) attrs.getChildAt(0).findViewById(R.id.tv_product_value)).getText().toString());
		String html = shadowOf((WebView) detail.findViewById(R.id.web_desc)).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("<h3>SX-V850立式加工中心</h3>"));
		// The inquiry count button is hidden before anyone logs in.
		assertEquals(View.GONE, detail.findViewById(R.id.button_right).getVisibility());

		detail.findViewById(R.id.editeDelegate).performClick();
		logIn("13900000009", "buyer123");
		assertTrue(AppDriver.waitFor(() -> detail.findViewById(R.id.editeDelegate).getVisibility() == View.GONE, 5000));
		send("");
		assertEquals(detail.getString(R.string.prod_inquiry_hint), ShadowToast.getTextOfLatestToast());
		// 301 characters gets the limit toast.
		send(new String(new char[301]).replace('\0', '询'));
		assertEquals(detail.getString(R.string.prod_inquiry_limit), ShadowToast.getTextOfLatestToast());
		send("请报价SX-V850");
		assertTrue(AppDriver.waitFor(() -> detail.getString(R.string.send_succ).equals(ShadowToast.getTextOfLatestToast()), 10000));
		TextView count = (TextView) detail.findViewById(R.id.button_right);
		// A successful send shows the new count in the title button, and tapping it opens the
		// inquiry detail for the same product id.
		assertEquals("询价(1)", count.getText().toString());
		count.performClick();
		Intent inquiry = AppDriver.nextStarted();
		assertEquals(InquiryDetailActivity.class.getName(), inquiry.getComponent().getClassName());
		assertEquals("101", inquiry.getStringExtra("id"));
	}

	@Test
	public void aMemberWhoHasNotJoinedIsSentToAuthorizationAndAMissingProductShowsItsTip() throws Exception {
		String phone = "13900000123";
		// Creates an account that has not joined, using the given phone, name and password.
		registerNotJoined(phone, "新买家机械厂", "abc12345");
		open("102");
		detail.findViewById(R.id.editeDelegate).performClick();
		logIn(phone, "abc12345");
		// Login succeeds, but the next screen started is authorization rather than a return to the
		// product.
		assertEquals(AuthorizationActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
		// Tapping again while logged in goes straight to authorization, with FROM set to 1.
		detail.findViewById(R.id.editeDelegate).performClick();
		Intent auth = AppDriver.nextStarted();
		assertEquals(AuthorizationActivity.class.getName(), auth.getComponent().getClassName());
		assertEquals(1, auth.getIntExtra("FROM", 0));

		// Id 999 has no product, so the tip shows the news_delete text.
		detail = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class).putExtra("id", "999"));
		assertTrue(AppDriver.waitFor(() -> detail.getString(R.string.news_delete)
				.equals(((TextView) detail.findViewById(R.id.tv_load)).getText().toString()), 10000));
		// no id at all: the screen finishes in onCreate, which Android follows with onDestroy alone
		Robolectric.buildActivity(ProductDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class))
				.create().destroy();
	}

	@Test
	public void tappedImageOpensTheImagePagesWhoseCurrentOneIsSavedToPictures() throws Exception {
		open("101");
		ViewPager pager = (ViewPager) detail.findViewById(R.id.prod_imgs);
		// Jumps without animation to page 2, which holds the image with index 1.
		pager.setCurrentItem(2, false);
		AppDriver.advance(100);
		// The pager's children include neighbouring pages, so only the image whose tag is 1 is
		// tapped.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View img = pager.getChildAt(i).findViewById(R.id.splash_img);
			if (Integer.valueOf(1).equals(img.getTag())) {
				img.performClick();
			}
		}
		Intent intent = AppDriver.nextStarted();
		// position is the image index without the loop copies, so the gallery has 3 pages and
		// starts at 1.
		assertEquals(1, intent.getIntExtra("position", -1));
		ProductsImagesActivity images = AppDriver.start(intent);
		GalleryViewPager gallery = (GalleryViewPager) images.findViewById(R.id.pager_imgs);
		assertEquals(3, gallery.getAdapter().getCount());
		assertEquals(1, gallery.getCurrentItem());
		// Waits until the full picture replaces the placeholder, so there is a bitmap to save.
		assertTrue(AppDriver.waitFor(() -> gallery.mCurrentView.getDrawable() instanceof BitmapDrawable
				&& shadowOf(gallery.mCurrentView.getDrawable()).getCreatedFromResId() != R.drawable.img_def, 10000));

		// With storage removed, saving gives the no_sdcard toast; once storage is mounted again,
		// the same button saves.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		images.findViewById(R.id.button_right).performClick();
		assertTrue(AppDriver.waitFor(() -> images.getString(R.string.no_sdcard).equals(ShadowToast.getTextOfLatestToast()), 5000));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		images.findViewById(R.id.button_right).performClick();
		assertTrue(AppDriver.waitFor(() -> images.getString(R.string.image_save_succ).equals(ShadowToast.getTextOfLatestToast()), 5000));
		// Exactly one file lands in pictures, and the first media store insert records that file's
		// path.
		File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
		assertEquals(1, saved.length);
		ContentValues row = shadowOf(images.getContentResolver()).getInsertStatements().get(0).getContentValues();
		assertEquals(saved[0].getAbsolutePath(), row.getAsString(MediaStore.Images.Media.DATA));
	}

	/**
	 * Every open passes from 3 with the id.
	 */
	private void open(String id) throws Exception {
		detail = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class)
				.putExtra("id", id).putExtra("from", 3));
		assertTrue(AppDriver.waitFor(() -> detail.findViewById(R.id.load_root).getVisibility() == View.GONE, 10000));
	}

	private void logIn(String phone, String pwd) throws Exception {
		Intent intent = AppDriver.nextStarted();
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		LoginActivity login = AppDriver.start(intent);
		((EditText) login.findViewById(R.id.ed_login_number)).setText(phone);
		((EditText) login.findViewById(R.id.ed_login_pwd)).setText(pwd);
		login.findViewById(R.id.btn_login).performClick();
		// Login either finishes or starts another screen, such as authorization, and either one
		// ends the wait.
		assertTrue(AppDriver.waitFor(() -> login.isFinishing()
				|| shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10000));
	}

	/**
	 * Sets the text and taps send; outcomes are read back from toasts.
	 */
	private void send(String text) {
		((EditText) detail.findViewById(R.id.comment_replay_text)).setText(text);
		detail.findViewById(R.id.send).performClick();
	}
}
