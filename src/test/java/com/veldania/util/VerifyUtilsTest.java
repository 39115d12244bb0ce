package com.veldania.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.veldania.igupwyw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class VerifyUtilsTest {
	private final Context app = RuntimeEnvironment.getApplication();

	/** Runs rule on a field holding input; toast 0 means that no toast may be shown. */
	private void expect(Predicate<TextView> rule, String input, boolean ok, int toast) {
		int before = ShadowToast.shownToastCount();
		EditText field = new EditText(app);
		field.setText(input);
		assertEquals(input, ok, rule.test(field));
		if (toast == 0) {
			assertEquals(input, before, ShadowToast.shownToastCount());
		} else {
			assertEquals(input, app.getString(toast), ShadowToast.getTextOfLatestToast());
		}
	}

	private static String repeat(String s, int n) {
		return new String(new char[n]).replace("\0", s);
	}

	@Test
	public void phoneNumbersAre11DigitsFrom13_15_18() {
		expect(VerifyUtils::isPhoneNum, "", false, R.string.number_null);
		expect(VerifyUtils::isPhoneNum, "1380000000", false, R.string.number_error);
		expect(VerifyUtils::isPhoneNum, "14700000000", false, R.string.number_error);
		expect(VerifyUtils::isPhoneNum, "138-0000-0001", false, R.string.number_error);
		expect(VerifyUtils::isPhoneNum, "13800000001", true, 0);
		expect(VerifyUtils::isPhoneNum, "15912345678", true, 0);
		expect(VerifyUtils::isPhoneNum, "18612345678", true, 0);
	}

	@Test
	public void passwordsAre6To20LettersDigitsOrUnderscores() {
		expect(VerifyUtils::isPassword, "", false, R.string.pwd_null);
		expect(VerifyUtils::isPassword, "abc 123", false, R.string.pwd_error);
		expect(VerifyUtils::isPassword, "密码abc123", false, R.string.pwd_error);
		expect(VerifyUtils::isPassword, "ab_12", false, R.string.pwd_short);
		expect(VerifyUtils::isPassword, repeat("a", 21), false, R.string.pwd_error);
		expect(VerifyUtils::isPassword, "Ab_123", true, 0);
		expect(VerifyUtils::isPassword, repeat("9", 20), true, 0);
	}

	@Test
	public void companyNamesAre4To28GbkBytesWithoutSpecialCharacters() {
		expect(VerifyUtils::isNick, "", false, R.string.company_null);
		expect(VerifyUtils::isNick, "新星@机械", false, R.string.input_long);
		expect(VerifyUtils::isNick, "新星 机械", false, R.string.input_long);
		expect(VerifyUtils::isNick, "新星（机械）", false, R.string.input_long);
		expect(VerifyUtils::isNick, "中", false, R.string.company_short);
		expect(VerifyUtils::isNick, "abc", false, R.string.company_short);
		expect(VerifyUtils::isNick, "中文", true, 0);
		expect(VerifyUtils::isNick, "a-b_", true, 0);
		expect(VerifyUtils::isNick, repeat("机", 14), true, 0);
		expect(VerifyUtils::isNick, repeat("机", 14) + "a", false, R.string.input_long);
		expect(VerifyUtils::isNick, repeat("a", 28), true, 0);
	}

	@Test
	public void registerCodesHave6DigitsAndPasswordCodes7() {
		expect(f -> VerifyUtils.isverifyCode(f, false), "", false, R.string.input_validate_code);
		expect(f -> VerifyUtils.isverifyCode(f, false), "123456", true, 0);
		expect(f -> VerifyUtils.isverifyCode(f, false), "1234567", false, R.string.validate_code_error);
		expect(f -> VerifyUtils.isverifyCode(f, false), "12a456", false, R.string.validate_code_error);
		expect(f -> VerifyUtils.isverifyCode(f, true), "", false, R.string.input_validate_code);
		expect(f -> VerifyUtils.isverifyCode(f, true), "1234567", true, 0);
		expect(f -> VerifyUtils.isverifyCode(f, true), "123456", false, R.string.validate_code_error);
		expect(f -> VerifyUtils.isverifyCode(f, true), "12345678", false, R.string.validate_code_error);
	}

	@Test
	public void profileFieldsTelFaxContactAndIntroduction() {
		for (String ok : new String[] { "", "88886666", "0571-8888666", "010-12345678-123", "13800000001" }) {
			expect(VerifyUtils::validateTelAndFax, ok, true, 0);
		}
		for (String bad : new String[] { "12345", "0571-888866", "0571 88886666", "010-12345678-12345", "12345678901" }) {
			expect(VerifyUtils::validateTelAndFax, bad, false, 0);
		}
		expect(VerifyUtils::validateContact, repeat("张", 10), true, 0);
		expect(VerifyUtils::validateContact, repeat("张", 10) + "a", false, R.string.input_contact_error);
		expect(VerifyUtils::validateCompanyIntroduce, "", true, 0);
		expect(VerifyUtils::validateCompanyIntroduce, "简介", false, R.string.input_company_intro_short);
		expect(VerifyUtils::validateCompanyIntroduce, repeat("简", 5), true, 0);
		expect(VerifyUtils::validateCompanyIntroduce, repeat("简", 200), true, 0);
		expect(VerifyUtils::validateCompanyIntroduce, repeat("简", 200) + "a", false, R.string.input_company_intro_too_long);
	}

	@Test
	public void knownErrorCodesShowTheirMessageOthersPassWithoutToast() {
		int[][] known = { { 3002, R.string.validate_code_error }, { 3012, R.string.number_error },
				{ 3013, R.string.input_long }, { 3014, R.string.pwd_error }, { 3031, R.string.company_has_registered },
				{ 3032, R.string.reg_number_exist }, { 3041, R.string.validate_code_error },
				{ 3045, R.string.number_noneexist }, { 3074, R.string.account_error }, { 3075, R.string.input_pwd_error },
				{ 3078, R.string.has_shield }, { 3023, R.string.input_tel_error }, { 3024, R.string.input_fax_error } };
		for (int[] k : known) {
			assertEquals(false, VerifyUtils.verifyErrorCode(k[0]));
			assertEquals(String.valueOf(k[0]), app.getString(k[1]), ShadowToast.getTextOfLatestToast());
		}
		int shown = ShadowToast.shownToastCount();
		assertEquals(true, VerifyUtils.verifyErrorCode(200));
		assertEquals(true, VerifyUtils.verifyErrorCode(3001));
		assertEquals(shown, ShadowToast.shownToastCount());
	}
}
