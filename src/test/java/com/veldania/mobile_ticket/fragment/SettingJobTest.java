/*
 * Opens settings from the side menu, checks that its three rows are shown in order, and follows
 * each. The about screen is started for real to check its version, its loaded company name and its
 * back button. The favourites and invite rows are only checked for the activity they start.
 */
package com.veldania.mobile_ticket.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.veldania.igupwyw.R;
import com.veldania.mobile_ticket.AppTestBase;
import com.veldania.mobile_ticket.activity.AboutActivity;
import com.veldania.mobile_ticket.activity.ContactsListRequestActivity;
import com.veldania.mobile_ticket.activity.IndexActivity;
import com.veldania.mobile_ticket.activity.MyFavoActivity;
import com.veldania.stub.host.AppDriver;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SettingJobTest extends AppTestBase {

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Clicks a row and returns the class name of the intent it started; that activity is not run.
	 */
	private static String opened(IndexActivity index, int row) {
		index.findViewById(row).performClick();
		return AppDriver.nextStarted().getComponent().getClassName();
	}

	@Test
	public void settingsOpenAboutFavouritesAndInvite() throws Exception {
		IndexActivity index = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), IndexActivity.class));
		ListView menu = (ListView) index.findViewById(R.id.list_menu);
		// Position 5 is expected to be the settings row, which the title check below confirms.
		menu.performItemClick(menu.getChildAt(5), 5, 5);
		AppDriver.advance(0);
		assertEquals("设置", text(index, R.id.tv_title));
		assertTrue(AppDriver.visibleText(index.getWindow().getDecorView()).contains("关于我们\n›\n我的收藏\n›\n邀请好友"));

		index.findViewById(R.id.rl_about).performClick();
		final AboutActivity about = AppDriver.start(AppDriver.nextStarted());
		assertEquals("关于我们", text(about, R.id.tv_title));
		assertEquals("V1.0", text(about, R.id.about_version));
		// The company name arrives after a load, so it is polled for up to 30000.
		assertTrue(AppDriver.waitFor(() -> "示例精密机械有限公司".equals(text(about, R.id.tv_companyName)), 30000));
		about.findViewById(R.id.button_left_region).performClick();
		assertTrue(about.isFinishing());

		assertEquals(MyFavoActivity.class.getName(), opened(index, R.id.rl_my_favo));
		assertEquals(ContactsListRequestActivity.class.getName(), opened(index, R.id.rl_contact_request));
	}
}
