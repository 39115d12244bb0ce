/*
 * Walks the index screen's side menu in one fixed sequence. It checks the logged-out items and
 * header, opens and closes the menu with its button, and visits the settings and login pages. It
 * then logs in, restarts the screen in the same process, which must keep the login, logs out
 * through a confirmation dialog and returns home. items() and tapItem() find rows by title text
 * after the list's header views and read the menu field, which must be refreshed whenever the
 * screen is started again.
 */
package com.veldania.mobile_ticket.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.veldania.igupwyw.R;
import com.veldania.mobile_ticket.AppTestBase;
import com.veldania.mobile_ticket.activity.IndexActivity;
import com.veldania.stub.host.AppDriver;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class MenuJobTest extends AppTestBase {
	private IndexActivity index;
	private ListView menu;

	@Before
	public void freshProcess() {
		// isShowLogout is static and outlives activities in the test JVM; clearing it keeps an
		// earlier test's state from adding the logout item.
		MenuListFragment.isShowLogout = false;
	}

	@Test
	public void menuButtonTogglesMenuWhoseItemsAndHeaderFollowTheLogin() throws Exception {
		index = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), IndexActivity.class));
		menu = (ListView) index.findViewById(R.id.list_menu);
		TextView name = (TextView) index.findViewById(R.id.vip_name);
		assertEquals(index.getString(R.string.click_login), name.getText().toString());
		// The blank entry is a row whose title is empty; while logged out there is no logout item.
		assertEquals("首页|我的询报价|我的资料||设置|", items());

		index.findViewById(R.id.tv_menu).performClick();
		assertTrue(index.getSlidingMenu().isMenuShowing());
		index.findViewById(R.id.tv_menu).performClick();
		assertFalse(index.getSlidingMenu().isMenuShowing());

		tapItem("设置");
		assertEquals(index.getString(R.string.setting), title());
		assertTrue(index.findViewById(R.id.rl_about).isShown());
		tapItem("我的资料");
		assertEquals(index.getString(R.string.text_login), title());
		View login = index.findViewById(R.id.btn_login);
		assertTrue(login.isShown());
		((EditText) index.findViewById(R.id.ed_login_number)).setText("13800000001");
		((EditText) index.findViewById(R.id.ed_login_pwd)).setText("shili888");
		login.performClick();
		assertTrue(AppDriver.waitFor(() -> "示例精密机械有限公司".equals(name.getText().toString()), 10000));
		assertTrue(AppDriver.waitFor(() -> index.findViewById(R.id.tv_info_phone) != null
				&& "13800000001".equals(((TextView) index.findViewById(R.id.tv_info_phone)).getText().toString()), 10000));
		assertEquals("首页|我的询报价|我的资料||设置|注销|", items());
		ImageView avatar = (ImageView) index.findViewById(R.id.vip_icon);
		assertEquals("no avatar uploaded yet", R.drawable.def_profile_header,
				shadowOf(avatar.getDrawable()).getCreatedFromResId());

		index = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), IndexActivity.class)); // opened again, same process
		menu = (ListView) index.findViewById(R.id.list_menu);
		// The new screen still lists logout, so the login outlives the activity.
		assertEquals("首页|我的询报价|我的资料||设置|注销|", items());

		letAnswersArrive(); // every member info answer the login asked for, before the screen is left
		tapItem("注销");
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(index.getString(R.string.login_exit), shadowOf(confirm).getMessage().toString());
		// Confirming logs out: the header returns to the login prompt and the logout item goes
		// away.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppDriver.waitFor(() -> index.getString(R.string.click_login).equals(name.getText().toString()), 5000));
		assertEquals("首页|我的询报价|我的资料||设置|", items());

		tapItem("首页");
		assertEquals(index.getString(R.string.app_name), title());
		assertTrue(index.findViewById(R.id.lv_dynamicProducts).isShown());
	}

	private String title() {
		return ((TextView) index.findViewById(R.id.tv_title)).getText().toString();
	}

	/**
	 * Advances 50 so the list lays out again, then joins each data row's title with '|'. Child
	 * index equals adapter position only while the whole list is on screen from its top.
	 */
	private String items() throws Exception {
		AppDriver.advance(50);
		StringBuilder sb = new StringBuilder();
		for (int i = menu.getHeaderViewsCount(); i < menu.getCount(); i++) {
			sb.append(((TextView) menu.getChildAt(i).findViewById(R.id.tv_group_title)).getText()).append('|');
		}
		return sb.toString();
	}

	/**
	 * Clicks the first row with a matching title, using the adapter's id, and advances 50 so the
	 * chosen page shows before the caller checks it.
	 */
	private void tapItem(String name) throws Exception {
		for (int i = menu.getHeaderViewsCount(); i < menu.getCount(); i++) {
			View row = menu.getChildAt(i);
			if (name.equals(((TextView) row.findViewById(R.id.tv_group_title)).getText().toString())) {
				menu.performItemClick(row, i, menu.getItemIdAtPosition(i));
				AppDriver.advance(50);
				return;
			}
		}
		throw new AssertionError("no menu item " + name);
	}
}
