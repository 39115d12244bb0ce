/*
 * Checks the branch screen, its recreation, and the fragments SpeedCallingFragment and
 * MapLocationFragment against the host's data. host() places each fragment in a bare
 * FragmentActivity and returns its lv_call_list. Clicks are judged by the intents AppDriver
 * records: tel: URIs for phones, a chooser wrapping a mail intent, MapNavigationActivity for rows
 * with coordinates, and nothing for rows without coordinates. The map screen's navigate button
 * needs an app that resolves its geo intent, which the test registers with the shadow package
 * manager partway through.
 */
package com.veldania.mobile_ticket.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.veldania.igupwyw.R;
import com.veldania.mobile_ticket.AppTestBase;
import com.veldania.mobile_ticket.activity.BranchActivity;
import com.veldania.mobile_ticket.activity.MapNavigationActivity;
import com.veldania.stub.host.AppDriver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class BranchJobTest extends AppTestBase {

	@Test
	public void branchesHideEmptyRowsAndOpenDialerMailAndTheMapWhichNavigatesByGeoIntent() throws Exception {
		BranchActivity branches = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), BranchActivity.class)
				.putExtra("branchTitle", "分支机构"));
		ListView list = (ListView) branches.findViewById(R.id.lv_call_list);
		assertTrue(AppDriver.waitFor(() -> list.getCount() == 3, 10000));
		// row() scrolls each position into view first, so the row is laid out before its views are
		// read.
		View shanghai = row(list, 0);
		View guangzhou = row(list, 1);
		assertEquals("示例精密机械有限公司广州办事处", text(guangzhou, R.id.tv_branch_name));
		// A branch without a mobile or fax number hides those lines, while one that has them keeps
		// them visible.
		assertEquals(View.GONE, guangzhou.findViewById(R.id.rl_branch_mobile).getVisibility());
		assertEquals(View.GONE, guangzhou.findViewById(R.id.rl_branch_fax).getVisibility());
		assertEquals(View.VISIBLE, shanghai.findViewById(R.id.rl_branch_mobile).getVisibility());

		shanghai.findViewById(R.id.rl_branch_tel).performClick();
		assertEquals("tel:021-58886666", AppDriver.nextStarted().getDataString());
		shanghai.findViewById(R.id.rl_branch_mobile).performClick();
		assertEquals("tel:13900000002", AppDriver.nextStarted().getDataString());
		guangzhou.findViewById(R.id.rl_branch_email).performClick();
		// The started intent is a chooser; the mail intent sits in its EXTRA_INTENT extra.
		Intent mail = AppDriver.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("guangzhou@shilijixie.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		guangzhou.findViewById(R.id.rl_branch_address).performClick();
		// A branch row without coordinates starts nothing when its address is tapped.
		assertNull("no coordinates, no map", AppDriver.nextStarted());
		shanghai.findViewById(R.id.rl_branch_address).performClick();
		MapNavigationActivity map = AppDriver.start(AppDriver.nextStarted());

		assertEquals("示例精密机械有限公司上海分公司", text(map.getWindow().getDecorView(), R.id.tv_map_company_name));
		assertEquals("上海市浦东新区张江路666号示例大厦12楼", text(map.getWindow().getDecorView(), R.id.tv_map_company_address));
		View navigate = map.findViewById(R.id.button_right);
		navigate.performClick();
		// With no app resolving the geo intent, navigate only shows the no_map_app toast.
		assertEquals(map.getString(R.string.no_map_app), ShadowToast.getTextOfLatestToast());
		// The expected URI has the form geo:lat,lon?q=lat,lon(address), with the address
		// Uri-encoded. Registering a resolver for exactly this intent lets the second click start
		// it.
		String place = "geo:31.2041,121.5903?q=31.2041,121.5903(" + Uri.encode("上海市浦东新区张江路666号示例大厦12楼") + ")";
		Intent geo = new Intent(Intent.ACTION_VIEW, Uri.parse(place));
		ResolveInfo mapApp = new ResolveInfo();
		mapApp.activityInfo = new android.content.pm.ActivityInfo();
		mapApp.activityInfo.packageName = "example.maps";
		mapApp.activityInfo.name = "example.maps.Main";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(geo, mapApp);
		navigate.performClick();
		assertEquals(place, AppDriver.nextStarted().getDataString());

		branches.findViewById(R.id.button_left_region).performClick();
		assertTrue(branches.isFinishing());
	}

	@Test
	public void recreatedBranchScreenShowsOneList() throws Exception {
		ActivityController<BranchActivity> branches = Robolectric.buildActivity(BranchActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), BranchActivity.class)).setup();
		branches.recreate();
		// Recreating the activity must leave exactly one child in branch_content, so the list is
		// not added twice.
		assertEquals(1, ((ViewGroup) branches.get().findViewById(R.id.branch_content)).getChildCount());
	}

	@Test
	public void speedCallingListsCompanyThenBranchPhonesAndMapLocationRetriesThenOpensTheMap() throws Exception {
		ListView calls = host(new SpeedCallingFragment());
		// Four rows: the company's phone first, then the branch phones.
		assertTrue(AppDriver.waitFor(() -> calls.getChildCount() == 4, 10000));
		assertEquals("示例精密机械有限公司:", text(calls.getChildAt(0), R.id.tv_company_name));
		assertEquals("020-83886666", text(calls.getChildAt(2), R.id.tv_company_tel));
		calls.performItemClick(calls.getChildAt(0), 0, 0);
		assertEquals("tel:0571-88886666", AppDriver.nextStarted().getDataString());
		calls.performItemClick(calls.getChildAt(3), 3, 3);
		assertEquals("tel:010-62886666", AppDriver.nextStarted().getDataString());

		// Offline, the location fragment's first load fails and shows the tip_click_navi toast.
		// After the network returns, clicking load_root retries.
		HomeJobTest.setNetwork(false);
		MapLocationFragment location = new MapLocationFragment();
		ListView places = host(location);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.tip_click_navi), ShadowToast.getTextOfLatestToast());
		HomeJobTest.setNetwork(true);
		location.getView().findViewById(R.id.load_root).performClick();
		assertTrue(AppDriver.waitFor(() -> places.getChildCount() == 4, 10000));
		assertEquals("浙江省杭州市余杭区文一西路1888号示例科技园8号楼", text(places.getChildAt(0), R.id.tv_map_company_address));
		places.performItemClick(places.getChildAt(2), 2, 2);
		assertNull("no coordinates, no map", AppDriver.nextStarted());
		places.performItemClick(places.getChildAt(0), 0, 0);
		Intent map = AppDriver.nextStarted();
		assertEquals(MapNavigationActivity.class.getName(), map.getComponent().getClassName());
		// The coordinates travel as string extras named latitude and longtitude.
		assertEquals("30.2799", map.getStringExtra("latitude"));
		assertEquals("120.0146", map.getStringExtra("longtitude"));
	}

	/**
	 * Adds the fragment to android.R.id.content and executes pending transactions at once, so
	 * getView is non-null when this returns.
	 */
	private static ListView host(Fragment fragment) {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		activity.getSupportFragmentManager().executePendingTransactions();
		return (ListView) fragment.getView().findViewById(R.id.lv_call_list);
	}

	/**
	 * setSelection scrolls the position into view, and 100 ms lets layout run. The child index is
	 * the position minus the first visible position; for example, position 1 with first visible 1
	 * is child 0.
	 */
	private static View row(ListView list, int position) {
		list.setSelection(position);
		AppDriver.advance(100);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
