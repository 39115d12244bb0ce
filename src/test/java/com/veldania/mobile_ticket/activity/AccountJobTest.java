/*
 * Runs the account screens end to end against StubServer. It covers registration with an SMS code,
 * login from the side menu and from LoginActivity, password reset, authorization of an account
 * that has not joined, logout, and member info editing with avatar upload. Each test drives views
 * by id through the private helpers, reads the logged-in account from TickerApplication and the
 * saved one from AccountTable, and uses AppDriver to wait for server answers. AppTestBase resets
 * the server before each test, and the @Before here resets the side menu's static logout flag so
 * tests do not inherit each other's menu.
 */
package com.veldania.mobile_ticket.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.InputType;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.veldania.igupwyw.R;
import com.veldania.mobile_ticket.AppTestBase;
import com.veldania.mobile_ticket.TickerApplication;
import com.veldania.mobile_ticket.db.AccountTable;
import com.veldania.mobile_ticket.fragment.LoginFragment;
import com.veldania.mobile_ticket.fragment.HomeJobTest;
import com.veldania.mobile_ticket.fragment.MenuListFragment;
import com.veldania.model.Account;
import com.veldania.model.LeftMenuCate;
import com.veldania.stub.host.AppDriver;
import com.veldania.stub.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class AccountJobTest extends AppTestBase {
	/**
	 * Phone of the seeded account that owns the company, so logging in with it sets isOwner.
	 */
	private static final String OWNER = "13800000001";
	/**
	 * Phone of a seeded buyer account, which is not the owner.
	 */
	private static final String BUYER = "13900000009";
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void freshMenu() {
		// the app keeps this flag for its process; each test is a fresh start of the app
		MenuListFragment.isShowLogout = false;
	}

	@Test
	public void registerWithSmsCodeThenLogsInAndJoins() throws Exception {
		// Registration is reached from the login form in the side menu.
		IndexActivity index = loginScreen(null);
		index.findViewById(R.id.btn_register).performClick();
		final RegisterActivity reg = AppDriver.start(AppDriver.nextStarted());
		reg.findViewById(R.id.tv_user_agreement).performClick();
		// The agreement link requests its own activity, which is only checked and never started
		// here.
		assertEquals(UserAgreementActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());

		String phone = "13700000002";
		type(reg, R.id.et_register_number, phone);
		reg.findViewById(R.id.btn_get_validecode).performClick();
		// The hint changes only after the server has answered the code request.
		assertTrue(AppDriver.waitFor(() -> text(reg, R.id.tv_validate_code_hint).equals(str(R.string.validate_code_has_sended)), 5000));
		assertEquals("60秒后重新获取", text(reg, R.id.btn_get_validecode));
		// One simulated second moves the countdown from 60 to 59.
		AppDriver.advance(1000);
		assertEquals("59秒后重新获取", text(reg, R.id.btn_get_validecode));
		// The code the server produced for this phone, read back from StubServer.
		String code = StubServer.lastCode(phone);

		// A five-character password is refused locally, so the toast is already there with no
		// waiting.
		register(reg, code, "abc12", "新星机械");
		assertEquals(str(R.string.pwd_short), ShadowToast.getTextOfLatestToast());
		// An empty company name is also refused before any request.
		register(reg, code, "abc123", "");
		assertEquals(str(R.string.company_null), ShadowToast.getTextOfLatestToast());
		// This code is chosen to differ from the real one. The server refuses it, so the test
		// waits for the toast, and the screen stays open.
		register(reg, code.equals("000000") ? "111111" : "000000", "abc123", "新星机械");
		assertTrue(waitToast(R.string.validate_code_error));
		assertFalse(reg.isFinishing());

		// Valid fields register, log in and join, and then the screen closes.
		register(reg, code, "abc123", "新星机械");
		assertTrue(AppDriver.waitFor(reg::isFinishing, 8000));
		Account account = account();
		assertEquals("新星机械", account.nick);
		assertTrue(account.isAutorized);
		// The saved account row is authorized as well, not only the account in memory.
		assertTrue(stored().isAutorized);
		// A short advance lets the side menu header show the new nick.
		AppDriver.advance(10);
		assertEquals("新星机械", text(index, R.id.vip_name));
	}

	@Test
	public void loginInSideMenuChecksFieldsThenOwnerSeesItsInfo() throws Exception {
		final IndexActivity index = loginScreen(null);
		// An empty phone gives the input hint and an empty password gives its own toast. Both come
		// at once, without a request.
		index.findViewById(R.id.btn_login).performClick();
		assertEquals(str(R.string.input_hint), ShadowToast.getTextOfLatestToast());
		type(index, R.id.ed_login_number, OWNER);
		index.findViewById(R.id.btn_login).performClick();
		assertEquals(str(R.string.pwd_null), ShadowToast.getTextOfLatestToast());
		type(index, R.id.ed_login_pwd, "shili999");
		index.findViewById(R.id.btn_login).performClick();
		// A wrong password comes back from the server as a toast and leaves no account logged in.
		assertTrue(waitToast(R.string.input_pwd_error));
		assertNull(account());

		type(index, R.id.ed_login_pwd, "shili888");
		index.findViewById(R.id.btn_login).performClick();
		// A successful login switches the side menu to the member info page, filled from the
		// server.
		assertTrue(AppDriver.waitFor(() -> text(index, R.id.tv_info_company_name).equals("示例精密机械有限公司"), 5000));
		assertEquals(str(R.string.my_info), text(index, R.id.tv_title));
		assertEquals(OWNER, text(index, R.id.tv_info_phone));
		assertEquals("示例精密机械有限公司", text(index, R.id.vip_name));
		assertTrue(account().isOwner && account().isAutorized);
	}

	@Test
	public void forgotPasswordResetsItAndLoginActivityClosesWithTheNewOne() throws Exception {
		LoginActivity login = AppDriver.start(new Intent(app, LoginActivity.class).putExtra(LoginFragment.FROM, LoginFragment.FROM_PROD));
		login.findViewById(R.id.tv_forget_pwd).performClick();
		final ForgetPassActivity forget = AppDriver.start(AppDriver.nextStarted());
		type(forget, R.id.et_forget_pwd_number, BUYER);
		forget.findViewById(R.id.btn_get_validecode).performClick();
		assertTrue(AppDriver.waitFor(() -> text(forget, R.id.tv_validate_code_hint).equals(str(R.string.validate_code_has_sended)), 5000));
		String code = StubServer.lastCode(BUYER);
		// The code is checked for length so that dropping its first character below surely makes a
		// different code.
		assertEquals(7, code.length());

		EditText pwd = (EditText) forget.findViewById(R.id.et_new_pwd);
		// Each tap toggles the label and the input type's variation between a visible and a hidden
		// password.
		forget.findViewById(R.id.tv_show_pwd).performClick();
		assertEquals(str(R.string.hide_password), text(forget, R.id.tv_show_pwd));
		assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, pwd.getInputType() & InputType.TYPE_MASK_VARIATION);
		forget.findViewById(R.id.tv_show_pwd).performClick();
		assertEquals(str(R.string.show_password), text(forget, R.id.tv_show_pwd));
		assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD, pwd.getInputType() & InputType.TYPE_MASK_VARIATION);

		pwd.setText("newpass9");
		// A code that is missing a character is refused at once, so the latest toast is read
		// without waiting.
		type(forget, R.id.et_validate_code, code.substring(1));
		forget.findViewById(R.id.btn_forget_pwd_commit).performClick();
		assertEquals(str(R.string.validate_code_error), ShadowToast.getTextOfLatestToast());
		type(forget, R.id.et_validate_code, code);
		forget.findViewById(R.id.btn_forget_pwd_commit).performClick();
		// The correct code resets the password and closes the screen.
		assertTrue(AppDriver.waitFor(forget::isFinishing, 5000));

		// The old password now fails and the new one logs in, which closes LoginActivity.
		login(login, BUYER, "buyer123");
		assertTrue(waitToast(R.string.input_pwd_error));
		login(login, BUYER, "newpass9");
		assertTrue(AppDriver.waitFor(login::isFinishing, 5000));
		assertTrue(account().isAutorized);
		assertFalse(account().isOwner);
	}

	@Test
	public void newAccountIsSentToAuthorizationAndJoins() throws Exception {
		String phone = "13700000003";
		// The account is registered straight on the server, so it exists but has not joined.
		registerNotJoined(phone, "未加入公司", "abc123");
		LoginActivity login = AppDriver.start(new Intent(app, LoginActivity.class).putExtra(LoginFragment.FROM, LoginFragment.FROM_PROD));
		login(login, phone, "abc123");
		// The login succeeds, but the account is not authorized, so LoginActivity starts
		// AuthorizationActivity for a result and stays open.
		assertTrue(AppDriver.waitFor(() -> shadowOf(login).peekNextStartedActivityForResult() != null, 5000));
		Intent auth = shadowOf(login).getNextStartedActivityForResult().intent;
		assertEquals(AuthorizationActivity.class.getName(), auth.getComponent().getClassName());
		// The origin given to LoginActivity is passed on under the key "FROM".
		assertEquals(LoginFragment.FROM_PROD, auth.getIntExtra("FROM", -1));
		assertFalse(login.isFinishing());

		// With the network off, the screen opens on its retry view. Tapping the view after the
		// network is back loads the company.
		HomeJobTest.setNetwork(false);
		final AuthorizationActivity cancelled = AppDriver.start(auth);
		assertEquals(str(R.string.load_retry), text(cancelled, R.id.tv_load));
		HomeJobTest.setNetwork(true);
		cancelled.findViewById(R.id.load_root).performClick();
		assertTrue(AppDriver.waitFor(() -> text(cancelled, R.id.tv_company_name).equals("示例精密机械有限公司"), 5000));
		// Cancelling closes the screen and leaves the account unauthorized.
		cancelled.findViewById(R.id.btn_cancel).performClick();
		assertTrue(cancelled.isFinishing());
		assertFalse(account().isAutorized);

		// The same Intent is started again, this time to follow the join path.
		final AuthorizationActivity join = AppDriver.start(auth);
		assertTrue(AppDriver.waitFor(() -> text(join, R.id.tv_company_name).equals("示例精密机械有限公司"), 5000));
		assertEquals("示例机械", text(join, R.id.tv_app_name));
		// no igid kept yet: it is looked up first, and the screen waits for the join's answer
		app.getSharedPreferences("app_trade", Context.MODE_PRIVATE).edit().remove(TickerApplication.IGID).commit();
		// The latest dialog before the tap is kept, so the loop can tell when a new dialog
		// appears.
		final Dialog before = ShadowDialog.getLatestDialog();
		join.findViewById(R.id.btn_auth).performClick();
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// Runs main-looper tasks one at a time and sleeps 10 ms while idle, for at most 500
		// rounds, until a dialog other than the earlier one is shown.
		for (int i = 0; i < 500 && ShadowDialog.getLatestDialog() == before; i++) {
			if (main.isIdle()) {
				Thread.sleep(10);
			} else {
				main.runOneTask(); // one answer at a time: the lookup's, then the join's
			}
		}
		// The new dialog is a progress dialog, and the screen is still open while the join is
		// pending.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertFalse(join.isFinishing());
		// When the join answer arrives, the screen closes with the success toast, and the account
		// is authorized both in memory and in storage.
		assertTrue(AppDriver.waitFor(join::isFinishing, 5000));
		assertEquals(str(R.string.auth_success), ShadowToast.getTextOfLatestToast());
		assertTrue(account().isAutorized);
		assertTrue(stored().isAutorized);
		// After a short advance, the waiting LoginActivity has finished too.
		AppDriver.advance(10);
		assertTrue(login.isFinishing());
	}

	@Test
	public void logoutAsksThenClearsAccountAndHeader() throws Exception {
		// Logs in first, so the side menu shows the company name and ends with the logout entry.
		signIn(OWNER, "shili888");
		IndexActivity index = AppDriver.start(new Intent(app, IndexActivity.class));
		index.findViewById(R.id.tv_menu).performClick();
		AppDriver.advance(10);
		ListView menu = (ListView) index.findViewById(R.id.list_menu);
		assertEquals("示例精密机械有限公司", text(index, R.id.vip_name));
		assertEquals("注销", ((LeftMenuCate) menu.getItemAtPosition(menu.getCount() - 1)).name);

		tapLastMenuItem(menu);
		// Cancelling the confirmation keeps the account.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(account() != null);
		tapLastMenuItem(menu);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(str(R.string.login_exit), shadowOf(dialog).getMessage().toString());
		// Confirming clears the account in memory and in AccountTable. It also resets the header
		// to the login prompt and turns the last menu item back into settings.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.advance(10);
		assertNull(account());
		assertNull(stored());
		assertEquals(str(R.string.click_login), text(index, R.id.vip_name));
		assertEquals("设置", ((LeftMenuCate) menu.getItemAtPosition(menu.getCount() - 1)).name);
	}

	@Test
	public void memberInfoActivityEditsEachFieldAndUploadsGalleryAvatar() throws Exception {
		signIn(BUYER, "buyer123");
		final MemberInfoActivity info = AppDriver.start(new Intent(app, MemberInfoActivity.class));
		assertTrue(AppDriver.waitFor(() -> text(info, R.id.tv_info_company_name).equals("示例贸易商行"), 5000));
		assertEquals(BUYER, text(info, R.id.tv_info_phone));

		// A telephone number that is too short is refused with a toast, and the edit screen stays
		// open.
		MemberInfoEditActivity tel = edit(info, R.id.tv_info_tel, "12345");
		assertEquals(str(R.string.input_tel_error), ShadowToast.getTextOfLatestToast());
		assertFalse(tel.isFinishing());
		// Each pair holds the row to tap and the view that shows the saved value. The telephone
		// row is also its own display view.
		int[][] fields = { { R.id.rl_company_name, R.id.tv_info_company_name }, { R.id.rl_contact, R.id.tv_info_contact },
				{ R.id.tv_info_tel, R.id.tv_info_tel }, { R.id.rl_fax, R.id.tv_info_fax },
				{ R.id.rl_member_company, R.id.tv_info_company_introduce } };
		final String[] values = { "新贸易商行", "李四", "0571-66668888", "0571-66668889", "专营机床配件与刀具，欢迎询价。" };
		// For each field the test edits the value, waits for the edit screen to close with the
		// success toast, hands its result to MemberInfoActivity, and waits for the new value to
		// appear.
		for (int i = 0; i < fields.length; i++) {
			final MemberInfoEditActivity edit = edit(info, fields[i][0], values[i]);
			assertTrue(AppDriver.waitFor(edit::isFinishing, 5000));
			assertEquals(str(R.string.edit_success), ShadowToast.getTextOfLatestToast());
			ShadowActivity shadow = shadowOf(edit);
			// The edit screen's result code and data are delivered to the host here, so the host
			// reacts as it would on returning from the edit.
			shadowOf(info).receiveResult(edit.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
			final int shown = fields[i][1];
			final String value = values[i];
			assertTrue(value, AppDriver.waitFor(() -> text(info, shown).equals(value), 5000));
		}

		// The upload is done once the account's small avatar address names this buyer's uid.
		Bitmap photo = pickAvatar(info);
		assertTrue(AppDriver.waitFor(() -> account().avatarSmall.contains("avatar/20001_s.jpg"), 8000));
		// The header shows the very bitmap returned from the crop, not a reloaded copy.
		assertSame(photo, ((BitmapDrawable) ((ImageView) info.findViewById(R.id.iv_img_head)).getDrawable()).getBitmap());
		assertEquals(account().avatarSmall, stored().avatarSmall);
		// The uploaded file is fetched directly from the server and is not empty.
		assertTrue(get(account().avatarSmall).length() > 0);
	}

	@Test
	public void memberInfoInSideMenuShowsEditOnReturnAndKeepsAvatar() throws Exception {
		// The controller is kept so the activity's lifecycle can be stepped by hand.
		ActivityController<IndexActivity> controller = Robolectric.buildActivity(IndexActivity.class,
				new Intent(app, IndexActivity.class)).setup();
		final IndexActivity index = loginScreen(controller.get());
		login(index, OWNER, "shili888");
		assertTrue(AppDriver.waitFor(() -> text(index, R.id.tv_info_contact).equals("王建国"), 5000));

		MemberInfoEditActivity edit = edit(index, R.id.rl_contact, "赵六");
		// IndexActivity is paused and stopped while the edit screen is in front, then restarted
		// and resumed. The new value shows on return even though no result is delivered.
		controller.pause().stop();
		assertTrue(AppDriver.waitFor(edit::isFinishing, 5000));
		controller.restart().resume();
		assertTrue(AppDriver.waitFor(() -> text(index, R.id.tv_info_contact).equals("赵六"), 5000));

		// Removes the edit screen's pending start, so the next read sees only what the camera path
		// starts.
		shadowOf(index).getNextStartedActivityForResult(); // the edit screen, done with above
		camera(index, Activity.RESULT_CANCELED);
		// A cancelled camera result starts no crop.
		assertNull("a cancelled photo has nothing to crop", shadowOf(index).getNextStartedActivityForResult());
		camera(index, Activity.RESULT_OK);
		// An OK camera result starts a crop. A crop answer without the data bitmap gives the
		// upload-failed toast.
		Intent crop = shadowOf(index).getNextStartedActivityForResult().intent;
		shadowOf(index).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("outputX", 150));
		assertEquals("a crop without the picture", str(R.string.upload_photo_fail), ShadowToast.getTextOfLatestToast());

		// The gallery path then uploads under the owner's uid and shows the same bitmap.
		Bitmap photo = pickAvatar(index);
		assertTrue(AppDriver.waitFor(() -> account().avatarSmall.contains("avatar/10001_s.jpg"), 8000));
		assertSame(photo, ((BitmapDrawable) ((ImageView) index.findViewById(R.id.iv_img_head)).getDrawable()).getBitmap());
		assertEquals(account().avatarSmall, stored().avatarSmall);
	}

	/** IndexActivity (a new one when null) with the side menu's header tapped: the login form. */
	private IndexActivity loginScreen(IndexActivity index) throws Exception {
		// Opens the menu, taps its header and advances 10 ms. The visible register button confirms
		// that the login form is showing.
		if (index == null) {
			index = AppDriver.start(new Intent(app, IndexActivity.class));
		}
		index.findViewById(R.id.tv_menu).performClick();
		index.findViewById(R.id.loginRoot).performClick();
		AppDriver.advance(10);
		assertTrue(index.findViewById(R.id.btn_register).isShown());
		return index;
	}

	/**
	 * Works on any activity that hosts the login form, either IndexActivity or LoginActivity.
	 */
	private static void login(Activity host, String phone, String pwd) {
		type(host, R.id.ed_login_number, phone);
		type(host, R.id.ed_login_pwd, pwd);
		host.findViewById(R.id.btn_login).performClick();
	}

	/** Logs in through LoginActivity, which closes once the account is authorized. */
	private void signIn(String phone, String pwd) throws Exception {
		// Waits up to 5 seconds. An account that still needs authorization keeps LoginActivity
		// open and fails here.
		LoginActivity login = AppDriver.start(new Intent(app, LoginActivity.class));
		login(login, phone, pwd);
		assertTrue(AppDriver.waitFor(login::isFinishing, 5000));
	}

	/**
	 * Fills the three fields before the click, because the click is what runs the checks.
	 */
	private static void register(Activity reg, String code, String pwd, String company) {
		type(reg, R.id.et_validate_code, code);
		type(reg, R.id.et_register_pwd, pwd);
		type(reg, R.id.et_register_company_name, company);
		reg.findViewById(R.id.btn_register).performClick();
	}

	/**
	 * Taps a member info row, starts the edit screen it requested, types the value and saves it
	 * with the right title button. The caller then checks the outcome.
	 */
	private static MemberInfoEditActivity edit(Activity host, int row, String value) throws Exception {
		host.findViewById(row).performClick();
		MemberInfoEditActivity edit = AppDriver.start(AppDriver.nextStarted());
		type(edit, R.id.et_member_info, value);
		edit.findViewById(R.id.button_right).performClick();
		return edit;
	}

	/** Taps the avatar, picks from the gallery and hands back the crop as Android does. */
	private static Bitmap pickAvatar(Activity host) {
		// In the avatar action sheet, comment_delete is the gallery choice and comment_reply the
		// camera choice.
		host.findViewById(R.id.rl_img_head).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.comment_delete).performClick();
		Intent pick = shadowOf(host).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
		// Any content Uri works, because the test only checks that the crop receives it back.
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(host).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		Intent crop = shadowOf(host).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(picked, crop.getData());
		// return-data asks the crop to put the bitmap in the result's data extra, which is what
		// the answer below supplies.
		assertTrue(crop.getBooleanExtra("return-data", false));
		// A solid 150 by 150 bitmap is returned as the cropped picture.
		Bitmap photo = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		photo.eraseColor(0xff3366cc);
		shadowOf(host).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		return photo;
	}

	/** Taps the avatar and takes a photo with the camera, which answers resultCode. */
	private static void camera(Activity host, int resultCode) {
		// A resolvable camera activity is registered, so a query for ACTION_IMAGE_CAPTURE finds an
		// app to start.
		ResolveInfo cameraApp = new ResolveInfo();
		cameraApp.activityInfo = new ActivityInfo();
		cameraApp.activityInfo.packageName = "example.camera";
		cameraApp.activityInfo.name = "example.camera.Main";
		shadowOf(host.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraApp);
		host.findViewById(R.id.rl_img_head).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.comment_reply).performClick();
		Intent camera = shadowOf(host).getNextStartedActivityForResult().intent;
		// The camera's answer carries no data Intent.
		shadowOf(host).receiveResult(camera, resultCode, null);
	}

	private static void tapLastMenuItem(ListView menu) {
		// ListView holds only visible rows, so the child index is the position minus the first
		// visible position. Position and id are both passed as last.
		int last = menu.getCount() - 1;
		menu.performItemClick(menu.getChildAt(last - menu.getFirstVisiblePosition()), last, last);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The text of a view, "" while the screen holding it is not there yet. */
	private static String text(Activity a, int id) {
		TextView v = (TextView) a.findViewById(id);
		return v == null ? "" : v.getText().toString();
	}

	private String str(int id) {
		return app.getString(id);
	}

	private boolean waitToast(int id) throws Exception {
		// Polls for up to 5 seconds until the latest toast equals the string.
		return AppDriver.waitFor(() -> str(id).equals(ShadowToast.getTextOfLatestToast()), 5000);
	}

	/**
	 * The account TickerApplication holds in memory, which is null when logged out.
	 */
	private static Account account() {
		return TickerApplication.getInstance().getCurrentAccount();
	}

	private static Account stored() {
		// Reads the saved account row, and closes the table even if the query throws.
		AccountTable table = new AccountTable().open();
		try {
			return table.query();
		} finally {
			table.close();
		}
	}
}
