/*
 * Drives a member login: it checks the two input fields, sends the credentials, and then may chain
 * up to two more requests before telling IndexActivity which screen to show. Every request goes
 * through AQuery with the same callback name. The String callback tells replies apart by comparing
 * the reply URL with logUrl, getIgidUrl and verfyUrl, each saved when its request was built. A
 * login reply stores the account. Unless its uid equals UrlConfig.RUID, the igid is then fetched,
 * saved to shared preferences and sent for a verify check. The from argument picks the fragment
 * shown after success.
 */
package com.veldania.mobile_ticket.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.veldania.config.UrlConfig;
import com.veldania.igupwyw.R;
import com.veldania.mobile_ticket.TickerApplication;
import com.veldania.mobile_ticket.activity.AuthorizationActivity;
import com.veldania.mobile_ticket.activity.ForgetPassActivity;
import com.veldania.mobile_ticket.activity.IndexActivity;
import com.veldania.mobile_ticket.db.AccountTable;
import com.veldania.model.Account;
import com.veldania.net.ILoadData;
import com.veldania.ui.help.IntentHelper;
import com.veldania.ui.help.LoadingHelp;
import com.veldania.ui.help.ToastHelper;
import com.veldania.util.CommonInputMethodManager;
import com.veldania.util.VerifyUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends Fragment implements ILoadData, LoadingHelp.LoadingClickListener, View.OnClickListener {
    /**
     * Argument key for the caller's FROM_ value; the same key carries that value on to
     * AuthorizationActivity as an extra.
     */
    public static final String FROM = "FROM";
    public static final String TAG = "LoginFragment";

    /**
     * Only FROM_INQUIRY and FROM_MEMBER_INFO switch the visible fragment after login; any other
     * value leaves the screen as it is.
     */
    public static final int FROM_SETTING = 0;
    public static final int FROM_PROD = 1;
    public static final int FROM_INQUIRY = 2;
    public static final int FROM_MEMBER_INFO = 3;
    private View view;
    private LoadingHelp loadingHelp;
    private MenuListFragment menuFrag;
    private EditText login_user;
    private EditText login_pwd;
    private TextView forget_pwd;
    /**
     * Stays 0, the FROM_SETTING value, when the fragment has no arguments.
     */
    private int from;
    /**
     * logUrl, verfyUrl and getIgidUrl hold the last URL sent for each request; the callback routes
     * by equality with them, so each must be assigned before its ajax call.
     */
    private String logUrl;
    private ProgressDialog progDialog;
    private String username;
    private String pwd;
    private String verfyUrl;
    private AQuery aquery;
    private String getIgidUrl;
    private SharedPreferences sp;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The "app_trade" preferences file, where the fetched igid is stored.
        sp = getActivity().getSharedPreferences("app_trade", Context.MODE_PRIVATE);
        view = LayoutInflater.from(getActivity()).inflate(R.layout.member_login, null);
        return view;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (null != getArguments())
            from = getArguments().getInt(FROM);

        aquery = new AQuery(getActivity());

        String title = getActivity().getResources().getString(R.string.text_login);
        menuFrag = new MenuListFragment(title);
        menuFrag.changeMenuTitle(title);
        initView(view);

        // Result 200 is set up front; setLogin and changLoginState replace it with RESULT_OK once
        // a login succeeds, so the calling activity can tell the two cases apart.
        getActivity().setResult(200);

    }


    private void initView(View view) {
        new CommonInputMethodManager(getActivity()).showSoftInput();
        forget_pwd = (TextView) view.findViewById(R.id.tv_forget_pwd);
        login_user = (EditText) view.findViewById(R.id.ed_login_number);
        login_pwd = ((EditText) view.findViewById(R.id.ed_login_pwd));
        // username is only set by login(), so on a new instance this leaves the field empty.
        login_user.setText(username);//设置用户名

        view.findViewById(R.id.btn_login).setOnClickListener(this);
        forget_pwd.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                new CommonInputMethodManager(getActivity()).hideSoftInput();
                login();
                break;
            case R.id.tv_forget_pwd:
                Intent pIntent = new Intent(getActivity(), ForgetPassActivity.class);
                IntentHelper.startActivityWithAnim(getActivity(), pIntent);
                break;
        }

    }


    public void login() {

        // Both values are trimmed, so input made only of spaces counts as empty. The user name is
        // checked first, so if both fields are blank only the user-name hint is shown.
        username = login_user.getText().toString().trim();
        pwd = login_pwd.getText().toString().trim();

        if (TextUtils.isEmpty(username)) {
            ToastHelper.getInstance().show(R.string.input_hint);
            return;
        } else if (TextUtils.isEmpty(pwd)) {
            ToastHelper.getInstance().show(R.string.pwd_null);
            return;
        }

        loadOrHistoryData();
    }


    public void showProgressDialog(String message) {
        progDialog = new ProgressDialog(getActivity());
        progDialog.setMessage(message);
        progDialog.setIndeterminate(true);

        progDialog.setCanceledOnTouchOutside(false);
        progDialog.setCancelable(true);
        // Any key event, including back, dismisses the dialog and is consumed; the request keeps
        // running and its reply is still handled.
        progDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                progDialog.dismiss();
                return true;
            }
        });
        progDialog.show();

    }

    @Override
    public void loadOrHistoryData() {
        showProgressDialog(getString(R.string.login_loading));
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", username);
        params.put("password", pwd);
        logUrl = UrlConfig.buildUrl(UrlConfig.LOGIN_URL, params);
        // AQuery calls onloadOrHistoryDataCallback(String, String, AjaxStatus) on this fragment by
        // name, because the reply type is String.
        aquery.ajax(logUrl, String.class, this, "onloadOrHistoryDataCallback", true);
    }


    /**
     * The igid is appended directly to UrlConfig.IS_AUTHORIZATION.
     */
    public void loadOrHistoryData(String igid) {
        verfyUrl = UrlConfig.IS_AUTHORIZATION + igid;
        aquery.ajax(verfyUrl, String.class, this, "onloadOrHistoryDataCallback", true);

    }

    /**
     * Uses the account that setLogin stored; if there is none, no request is sent and the flow
     * ends with no message.
     */
    public void loadIGIDData() {
        Account user = TickerApplication.getInstance().getCurrentAccount();
        Map<String, String> params = new HashMap<>();
        if (null != user) {
            params.put("uids", user.uid);
            params.put("token", user.access_token);

            getIgidUrl = UrlConfig.buildUrl(UrlConfig.USER_INFO, params);
            aquery.ajax(getIgidUrl, String.class, this, "onloadOrHistoryDataCallback", true);

        }
    }


    @Override
    public void onPause() {
        new CommonInputMethodManager(getActivity()).hideSoftInput();
        super.onPause();
    }


    /**
     * Replies here are requested as String, so AQuery delivers them to the String overload below
     * rather than this one.
     */
    @Override
    public void onloadOrHistoryDataCallback(String url, File cacheFile, AjaxStatus status) {

    }


    public void onloadOrHistoryDataCallback(String url, String dataStr, AjaxStatus status) {
        if (url.equals(logUrl)) {
            progDialog.dismiss();
            if (status.getCode() != AjaxStatus.NETWORK_OK) {
                ToastHelper.getInstance().show(R.string.login_error);
                return;
            }
            try {
                JSONObject root = new JSONObject(dataStr);
                Account user = Account.newInstanceWithStr(root);
                // Only a parsed account with login_status 1 goes on; anything else ends the flow
                // here.
                if (null != user && user.login_status == 1) {
                    // An account whose uid equals UrlConfig.RUID is marked authorized at once and
                    // skips both the igid and verify requests.
                    if (user.uid.equals(UrlConfig.RUID)) {
                        user.isAutorized = true;
                        setLogin(user);
                        if (from == FROM_INQUIRY) {
                            ((IndexActivity) getActivity()).showContextFragement("InquiryForMeFragment");

                        } else if (from == FROM_MEMBER_INFO) {

                            ((IndexActivity) getActivity()).showContextFragement("MemberInfoFragment");

                        }
                    } else {
                        setLogin(user);
                        // Other accounts are stored first, then go on to the igid lookup, whose
                        // reply leads to the verify request.
                        loadIGIDData();
                    }
                } else {
                    progDialog.dismiss();
                    // errmsg is shown only when VerifyUtils.verifyErrorCode accepts errnum.
                    if (VerifyUtils.verifyErrorCode(user.errnum))
                        ToastHelper.getInstance().show(user.errmsg);
                }
            } catch (JSONException e) {
                ToastHelper.getInstance().show(R.string.login_error);
            }
        }

        if (url.equals(verfyUrl)) {
            progDialog.dismiss();
            if (status.getCode() != AjaxStatus.NETWORK_OK) {
                ToastHelper.getInstance().show(R.string.login_error);
                // A network failure on verify wipes the account table, undoing the row setLogin
                // stored.
                clearLogin();
                return;
            }
            try {
                JSONObject root = new JSONObject(dataStr);
                int result = root.getInt("state");
                // A state of 200 or 400 takes the success path. Any other state opens
                // AuthorizationActivity for a result with request code 0, passing the same FROM
                // value.
                if (result == 200 || result == 400) {
                    changLoginState();
                    if (from == FROM_INQUIRY) {
                        ((IndexActivity) getActivity()).showContextFragement("InquiryForMeFragment");

                    } else if (from == FROM_MEMBER_INFO) {

                        ((IndexActivity) getActivity()).showContextFragement("MemberInfoFragment");

                    }

                } else {
                    Intent mIntent = new Intent(getActivity(), AuthorizationActivity.class);
                    mIntent.putExtra(FROM, from);
                    IntentHelper.startActivityForResultWithAnim(getActivity(), mIntent, 0);
                }
            } catch (JSONException e) {
                ToastHelper.getInstance().show(R.string.login_error);
            }
        }

        if (url.equals(getIgidUrl)) {
            progDialog.dismiss();
            if (status.getCode() != AjaxStatus.NETWORK_OK) {
                // This path starts AuthorizationActivity without the FROM extra and not for a
                // result.
                Intent mIntent = new Intent(getActivity(), AuthorizationActivity.class);
                IntentHelper.startActivityWithAnim(getActivity(), mIntent);

            } else {
                try {
                    Account user = TickerApplication.getInstance().getCurrentAccount();
                    JSONObject root = new JSONObject(dataStr);
                    // Reads users → the object keyed by the current uid → igid. Any missing key
                    // throws JSONException and leads to AuthorizationActivity; an empty igid ends
                    // the flow with no message.
                    String igid = root.getJSONObject("users").getJSONObject(user.uid).getString("igid");
                    if (!TextUtils.isEmpty(igid)) {
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString(TickerApplication.IGID, igid);
                        // commit writes synchronously, so the igid is saved under
                        // TickerApplication.IGID before the verify request goes out.
                        editor.commit();
                        loadOrHistoryData(igid);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    IntentHelper.startActivityWithAnim(getActivity(), new Intent(getActivity(), AuthorizationActivity.class));
                }
            }
        }


    }

    /**
     * Marks the current account authorized. It rewrites the stored row only when a row exists
     * under the uid parsed as an Integer, then sets the account as current again.
     */
    private void changLoginState() {
        getActivity().setResult(Activity.RESULT_OK);
        Account account = TickerApplication.getInstance().getCurrentAccount();
        account.isAutorized = true;
        AccountTable at = new AccountTable();
        at.open();
        if (null != account.uid && at.query(Integer.valueOf(account.uid)) != null) {
            at.update(account);

        }
        at.close();
        TickerApplication.getInstance().setCurrentAccount(account);
    }

    /**
     * Inserts the user only when the table is empty; the current account is then whatever row
     * query() returns, so an account already stored is kept instead of the new one.
     */
    public void setLogin(Account user) {
        AccountTable at = new AccountTable();
        at.open();
        if (at.query() == null) {
            at.insert(user);
        }
        TickerApplication.getInstance().setCurrentAccount(at.query());

        at.close();
        getActivity().setResult(Activity.RESULT_OK);
    }

    /**
     * Empties the account table only; the account held by TickerApplication is not changed here.
     */
    public void clearLogin() {
        AccountTable accountTable = new AccountTable();
        accountTable.open();
        accountTable.clear();
        accountTable.close();
    }


    @Override
    public void onLoadFromError(LoadingHelp loadingHelp) {
        // A retry from a LoadingHelp error view only puts that view back into its loading state;
        // no request is resent.
        loadingHelp.onLoading();
    }


}
