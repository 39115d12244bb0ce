/*
 * Validates form input on Android in two layers. Plain predicates test strings with regular
 * expressions: email, mobile number, 6- or 7-digit codes, special characters, and extracting a
 * phone number. The TextView validators read a field's text and run ordered checks, stopping at
 * the first failure. On that failure they focus the field, show a message through the ToastHelper
 * singleton (isLoginUser shows none) and return false. Name, contact and introduction lengths are
 * counted in GBK bytes rather than characters, and verifyErrorCode turns numeric server error
 * codes into the same kind of toast.
 */
package com.veldania.util;

import android.text.TextUtils;
import android.widget.TextView;

import com.veldania.igupwyw.R;
import com.veldania.ui.help.ToastHelper;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each error-code constant below has its own case in verifyErrorCode, so the values must stay
 * distinct, because duplicate switch labels do not compile.
 */
public class VerifyUtils {
	public static final int INVALID_CODE_ERROR = 3002;// 验证码错误
	public static final int PHONE_ERROR = 3012;// 手机号格式错误
	public static final int COMPANY_ILLEGAL = 3013;// 公司名称不符合规则
	public static final int PASSWORD_ILLEGAL = 3014;// 密码不符合规则
	public static final int VALIDATE_ERROR = 3041;// 验证码错误
	public static final int PHONE_IS_NOT_EXIST= 3045;// 手机号未存在
	public static final int INVALIDE_CODE_HAS_SENDED = 3051;// 验证码已经发送
	public static final int COMPANY_EXIST = 3031;// 企业名称已经有用户注册使用
	public static final int NUMBER_EXIST = 3032;// 注册编号已经存在
	public static final int ACCOUNT_ERROR = 3071;// 登录账号错误
	public static final int EMAIL_NO_EXIST = 3072;// 该邮箱未注册
	public static final int PHONE_NO_EXIST = 3073;// 该手机未注册
	public static final int ACCOUNT_NO_EXIST = 3074;// 该账号未注册
	public static final int PWD_ERROR = 3075;// 密码错误
	public static final int HAS_SHIELD = 3078;// 该账号已经被屏蔽
	public static final int INTRODUCE_ILLEGAL = 3020;// 公司简介字数不在规则范围内
	public static final int CONTACT_ILLEGAL = 3022;// 联系人长度错误
	public static final int TEL_ILLEGAL = 3023;// 电话有误
	public static final int FAX_ILLEGAL = 3024;// 传真有误

	/**
	 * Any object whose toString() is empty counts as empty; a string holding only spaces does not.
	 */
	public static boolean isEmpty(Object obj) {
		if (obj == null || obj.toString().length() == 0) {
			return true;
		}
		return false;
	}

	public static boolean isEmail(String email) {
		if (isEmpty(email)) {
			return false;
		} else {
			String emailPattern = "(?=^[\\w.@]{6,50}$)\\w+@\\w+(?:\\.[\\w]{2,3}){1,2}";
			Pattern pattern = Pattern.compile(emailPattern);

			Matcher matcher = pattern.matcher(email);
			return matcher.matches();
		}
	}

	/**
	 * 验证手机号码
	 */
	public static boolean isMobileNO(String mobiles) {
		if(isEmpty(mobiles))
		{
			return false;
		}
		// Requires exactly 11 digits beginning 13, 15 or 18, e.g. "13812345678" passes and
		// "17012345678" fails.
		return Pattern.matches("^1[358][0-9]{9}$", mobiles);
	}
	
	public static boolean isCode(String verifyCode)
	{
		// There is no empty check here; isverifyCode rejects empty text before calling. matches()
		// needs the whole string to be exactly six digits.
		Pattern pattern = Pattern.compile("[0-9]{6}");
		Matcher matcher = pattern.matcher(verifyCode);
		return matcher.matches();
	}
	
	public static boolean isForgotCode(String verifyCode)
	{
		// Same as isCode but exactly seven digits; isverifyCode picks this variant when isPwd is
		// true.
		Pattern pattern = Pattern.compile("[0-9]{7}");
		Matcher matcher = pattern.matcher(verifyCode);
		return matcher.matches();
	}
	
	//含有特殊字符
    public static boolean hasIllegalChar(String str)
    {
		// The class covers ASCII punctuation, space and full-width punctuation, but not underscore
		// or hyphen. find() succeeds on a single such character anywhere, so "a_b" passes and "a
		// b" is rejected.
		String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？ ]";     
        Pattern p = Pattern.compile(regEx);     
        Matcher m = p.matcher(str);  
		return  m.find();
	}
	
 	/**
 	 * The empty check runs first so a blank field gets the "number required" message instead of
 	 * the format message.
 	 */
 	public static boolean isPhoneNum(TextView editText) {
 		String phoneNum = editText.getText().toString();
 		boolean valid = true;
 		if (TextUtils.isEmpty(phoneNum)) {
			editText.requestFocus();
 			ToastHelper.getInstance().show(R.string.number_null);//手机号码不能为空
 			valid = false;
 		} else if(!isMobileNO(phoneNum))
		{
			editText.requestFocus();
 			ToastHelper.getInstance().show(R.string.number_error);//请输入正确的手机号码
 			valid = false;
		}
 		return valid;
 	}
 	
 	public static boolean isPassword(TextView editText){
 		String password = editText.getText().toString();
 		boolean valid = true;
 		if (TextUtils.isEmpty(password)) {
			editText.requestFocus();
 			ToastHelper.getInstance().show(R.string.pwd_null);// 密码不能为空
 			valid = false;
 		} else if (!(password.matches("[0-9a-zA-Z_]+"))) {
			editText.requestFocus();
 			ToastHelper.getInstance().show(R.string.pwd_error);
 			valid = false;
 		} else if (password.length() < 6) {
			editText.requestFocus();
 			ToastHelper.getInstance().show(R.string.pwd_short);// 密码长度至少6位
 			valid = false;
 		} else if (password.length() > 20) {
			editText.requestFocus();
 			ToastHelper.getInstance().show(R.string.pwd_error);
 			valid = false;
 		}
 		return valid;
 	}
 	
    public static boolean isNick(TextView editText)
 	{
 		String nick = editText.getText().toString();
 		boolean valid = true;
 		int strLen = 0;
 		try {
			// GBK counts a Chinese character as 2 bytes and ASCII as 1: "张三" is 4 bytes, the
			// minimum, and 14 Chinese characters reach the 28-byte maximum. If GBK is unavailable
			// strLen stays 0, so any non-empty name fails as too short.
			strLen = nick.getBytes("GBK").length;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}	
 		if (TextUtils.isEmpty(nick)) {
 			editText.requestFocus();
 			ToastHelper.getInstance().show(R.string.company_null);// 名称不能为空
 			valid = false;
 		} else if (hasIllegalChar(nick)) {
 			editText.requestFocus();
 			ToastHelper.getInstance().show(R.string.input_long);
 			valid = false;
 		} else if (strLen < 4) {
 			editText.requestFocus();
 			ToastHelper.getInstance().show(R.string.company_short);// 名称过短
 			valid = false;
 		} else if (strLen > 28 ) {
 			editText.requestFocus();
 			ToastHelper.getInstance().show(R.string.input_long);
 			valid = false;
 		}
 		return valid;
 	}
    
    /**
     * Only moves focus, with no toast. Length is counted in characters, not bytes, and must be
     * 4–50.
     */
    public static boolean isLoginUser(TextView editText)
    {
    	String userName = editText.getText().toString();
		boolean valid = true;
		if (TextUtils.isEmpty(userName)) {
			editText.requestFocus();
			valid = false;
		} else if (userName.length() < 4) {
			editText.requestFocus();
			valid = false;
		} else if (userName.length() > 50) {
			editText.requestFocus();
			valid = false;
		}
		return valid;
    }
 	
    /**
     * For non-empty input isPwd decides the rule: true needs 7 digits, false needs 6. Both
     * failures show the same message.
     */
    public static boolean isverifyCode(TextView editText, boolean isPwd)
    {
    	String validateCode = editText.getText().toString();
		boolean valid = true;
		if (TextUtils.isEmpty(validateCode)) {
			editText.requestFocus();
			ToastHelper.getInstance().show(R.string.input_validate_code);// 请输入验证码
			valid = false;
		} else if (isPwd) {
			if (!isForgotCode(validateCode)) {
				editText.requestFocus();
				ToastHelper.getInstance().show(R.string.validate_code_error);// 验证码错误
				valid = false;
			}
		} else if (!isCode(validateCode)) {
			editText.requestFocus();
			ToastHelper.getInstance().show(R.string.validate_code_error);// 验证码错误
			valid = false;
		}
		return valid;
    }
    
    public static String filterUnNumber(String str) {
    	String regEx = "[^0-9]";
    	Pattern p = Pattern.compile(regEx);
    	Matcher m = p.matcher(str);
    	// Removes every character that is not 0–9, e.g. "+86 138-1234-5678" becomes
    	// "8613812345678".
    	return m.replaceAll("").trim();
	} 
    
    /**
     * 过滤电话号码，取后11位数字，如果不足11位，返回null。
     */
    public static String filterPhoneNum(String str) {
		// The 11-character minimum is checked on the raw string, then again after filtering, since
		// separators may have inflated the raw length. The last 11 digits are kept, so
		// "8613812345678" yields "13812345678".
		if (str != null && str.length() >= 11) {
			 str = filterUnNumber(str);
			 if (str.length() < 11) {
				 return null;
			 }
		     str = str.substring(str.length() - 11);
		     return str;
		}
		return null;
	}
	
	//联系人长度
	public static boolean validateContact(TextView editText)
	{
		String contact = editText.getText().toString();
		boolean valid = true;
		int strLen = 0;
		try {
			strLen = contact.getBytes("GBK").length;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// An empty contact passes. The 20-byte limit allows 10 Chinese characters or 20 ASCII
		// characters.
		if (strLen > 20) {
			editText.requestFocus();
			ToastHelper.getInstance().show(R.string.input_contact_error);
			valid = false;
		}
		return valid;
	}
	
    //公司简介长度校验（GBK字节数）
	public static boolean validateCompanyIntroduce(TextView editText)
	{
		String introduce = editText.getText().toString();
		boolean valid = true;
		int strLen = 0;
		try {
			strLen = introduce.getBytes("GBK").length;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Empty or 1-byte text passes, 2–9 bytes is too short, and over 400 is too long. E.g. "简介"
		// is 4 bytes and is rejected as short.
		if (strLen > 1 && strLen < 10) {
			editText.requestFocus();
			ToastHelper.getInstance().show(R.string.input_company_intro_short);// 简介过短
			valid = false;
		} else if (strLen > 400) {
			editText.requestFocus();
			ToastHelper.getInstance().show(R.string.input_company_intro_too_long);// 简介过长
			valid = false;
		}
		return valid;
	}
	
    //电话或传真验证规则
	public static boolean validateTelAndFax(TextView editText)
	{
		String number = editText.getText().toString();
		boolean flag = true;
		if(!TextUtils.isEmpty(number))
		{
			// The first branch accepts an optional 3–4 digit area code with a hyphen, a 7–8 digit
			// number and an optional 1–4 digit extension, such as "010-12345678-123". The second
			// branch repeats the isMobileNO rule. Empty text skips the check and counts as valid.
			String regEx = "^(([0-9]{3,4}-)?[0-9]{7,8}(-[0-9]{1,4})?)$|^1[358][0-9]{9}$";     
	        Pattern p = Pattern.compile(regEx);     
	        Matcher m = p.matcher(number);     
	        flag =  m.matches();
		}
		return flag;
	}
	/**
	 * 判断错误码，返回true没有错误，返回false有错误，并展示错误信息
	 * @param errType 错误码
	 * @return
	 */
	public static boolean verifyErrorCode(int errType)
	{
		// result stays false for every listed code and becomes true only in default. Any unlisted
		// code, a success code included, therefore shows nothing and reports no error.
		boolean result = false;
		switch (errType) {
		case INVALID_CODE_ERROR:
			ToastHelper.getInstance().show(R.string.validate_code_error);// 验证码错误
			break;
		case PHONE_ERROR:
			// 手机格式错误
			ToastHelper.getInstance().show(R.string.number_error);// 请输入正确的手机号码
			break;
		case COMPANY_ILLEGAL:
			ToastHelper.getInstance().show(R.string.input_long);
			break;
		case PASSWORD_ILLEGAL:
			ToastHelper.getInstance().show(R.string.pwd_error);
			break;
		case INTRODUCE_ILLEGAL:
			ToastHelper.getInstance().show(R.string.input_company_intro_too_long);
			break;
		case CONTACT_ILLEGAL:
			ToastHelper.getInstance().show(R.string.input_contact_error);
			break;
		case TEL_ILLEGAL:
			ToastHelper.getInstance().show(R.string.input_tel_error);
			break;
		case FAX_ILLEGAL:
			ToastHelper.getInstance().show(R.string.input_fax_error);
			break;
		case COMPANY_EXIST:
			ToastHelper.getInstance().show(R.string.company_has_registered);
			break;
		case PHONE_IS_NOT_EXIST:
			ToastHelper.getInstance().show(R.string.number_noneexist);// 手机号未存在
			break;
		case VALIDATE_ERROR:
			ToastHelper.getInstance().show(R.string.validate_code_error);// 验证码错误
			break;
		case INVALIDE_CODE_HAS_SENDED:
			ToastHelper.getInstance().show(R.string.validate_has_sended);// 验证码已经发送
			break;
		case NUMBER_EXIST:
			ToastHelper.getInstance().show(R.string.reg_number_exist);
			break;
		case ACCOUNT_ERROR:
			ToastHelper.getInstance().show(R.string.input_hint);
			break;
		case EMAIL_NO_EXIST:
			// The three "not registered" codes all show the same account-or-password message, so
			// the reply does not reveal which one applied.
			ToastHelper.getInstance().show(R.string.account_error);// 账号或密码错误
			break;
		case PHONE_NO_EXIST:
			ToastHelper.getInstance().show(R.string.account_error);// 账号或密码错误
			break;
		case ACCOUNT_NO_EXIST:
			ToastHelper.getInstance().show(R.string.account_error);// 账号或密码错误
			break;
		case PWD_ERROR:
			ToastHelper.getInstance().show(R.string.input_pwd_error);// 请输入正确的密码
			break;
		case HAS_SHIELD:
			ToastHelper.getInstance().show(R.string.has_shield);// 该账号已经被屏蔽
			break;
		default:
			result = true;
			break;
		}
		return result;
	}
	
}
