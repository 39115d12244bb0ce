/*
 * Runs the app's main screen: a sliding side menu (MenuListFragment) sits behind a content area
 * that starts on IndexFragment. Taps in the menu list (onItemClick) and on header views (onClick)
 * change the content fragment by tag. If a fragment with that tag already exists, it is shown and
 * the current one hidden; if not, one is built and added with replace. contentFrag always records
 * the fragment on screen. Login state is cached in isLogin, set from TickerApplication's current
 * account at creation and on each ACTION_LOGIN broadcast. It decides whether the member and
 * inquiry pages show a login fragment, go to AuthorizationActivity, or show their own fragment.
 */
package com.veldania.mobile_ticket.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.veldania.igupwyw.R;
import com.veldania.mobile_ticket.TickerApplication;
import com.veldania.mobile_ticket.db.AccountTable;
import com.veldania.mobile_ticket.fragment.IndexFragment;
import com.veldania.mobile_ticket.fragment.InquiryForMeFragment;
import com.veldania.mobile_ticket.fragment.LoginFragment;
import com.veldania.mobile_ticket.fragment.MemberInfoFragment;
import com.veldania.mobile_ticket.fragment.MenuListFragment;
import com.veldania.mobile_ticket.fragment.NewsCenterFragment;
import com.veldania.mobile_ticket.fragment.ProductCenterFragment;
import com.veldania.mobile_ticket.fragment.SettingFragment;
import com.veldania.model.LeftMenuCate;
import com.veldania.net.ILoadData;
import com.veldania.ui.CharTextView;
import com.veldania.ui.help.DialogHelper;
import com.veldania.ui.help.IntentHelper;
import com.veldania.util.CommonInputMethodManager;

/**
 * 首页Activity
 */
public class IndexActivity extends SlidingFragmentActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Static reference to the first content fragment, assigned in onCreate; it can be reached
     * through the class without an activity instance.
     */
    public static IndexFragment indexFrag;
    protected MenuListFragment menuFrag;
    private SlidingMenu sm;
    private TickerApplication app;
    private FragmentManager fragMng;
    private SharedPreferences sp;

    // 用于判断登录状态
    private boolean isLogin;
    /**
     * -1 means no list item is selected. onItemClick sets it to the adapter position, which is the
     * list position minus one, and mirrors it to the "last_item" preference. onCreate resets only
     * the preference to 0; this field starts at -1.
     */
    private int last_item = -1;// 左侧菜单上次选中的位置
    /**
     * Title view of the last tapped menu row; it goes back to the normal color when a different
     * row is tapped.
     */
    private CharTextView oldView;
    /**
     * contentFrag is the fragment now shown in R.id.content. It is compared by identity with the
     * fragment found by tag to choose between reloading the page and switching pages.
     */
    protected Fragment contentFrag, tempFrag;
    private Button btnReg;
    private TextView tvSearch;
    private RelativeLayout naviBar;// 顶部导航栏
    /**
     * 修改标题的TextView
     */
    private TextView tv_title;

    /**
     * 标题文字
     */
    private String currentAppName, str_login, my_inquiry, str_member;

    /**
     * 退出应用标识
     */
    private boolean firstBack = true;
    /**
     * Time of the first back press. Together with firstBack it makes a second press within 2000 ms
     * close the app.
     */
    private long exitTime = 0;

    public static final String CATEGORY = "CATEGORY";
    public static final int CONTENT_MENU_TITLE = 10;

    /**
     * Tag of the page now shown. onClick passes it to SearchActivity as the "SearchActivity"
     * extra, and every page switch updates it. Being static, it keeps its value across activity
     * instances.
     */
    private static String searchTag = "IndexFragment";
    private static boolean isChange = false;
    private static String tag;

    /**
     * Stores fromTag in the static tag and raises isChange. An empty or null fromTag falls back to
     * the current searchTag; for example, setTag("", n) while searchTag is "SettingFragment" gives
     * tag "SettingFragment".
     */
    public static void setTag(String fromTag, String number) {
        if (TextUtils.isEmpty(fromTag)) {
            tag = searchTag;
        } else {
            tag = fromTag;
        }
        isChange = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The menu layout goes behind and the content layout in front; both must exist before the
        // transaction below targets R.id.menu_frame and R.id.content.
        setBehindContentView(R.layout.menu_frame);
        setContentView(R.layout.content_frame);
        sp = IndexActivity.this.getSharedPreferences("app_trade",
                Context.MODE_PRIVATE);
        // Registered here and unregistered in onDestroy, so isLogin is refreshed on every login
        // broadcast while the activity exists.
        IntentFilter filter = new IntentFilter(TickerApplication.ACTION_LOGIN);
        registerReceiver(receiver, filter);

        currentAppName = getResources().getString(R.string.app_name);
        app = TickerApplication.getInstance();
        // Must come after app is assigned on the line above, because changeLoginState reads it.
        changeLoginState();
        // customize the SlidingMenu
        sm = getSlidingMenu();
        sm.setShadowWidthRes(R.dimen.shadow_width);
        sm.setShadowDrawable(R.drawable.shadow);
        sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        sm.setFadeDegree(0.35f);
        // Full-screen touch mode lets the menu be dragged open from anywhere on the content, not
        // only from the edge.
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

        fragMng = getSupportFragmentManager();
        FragmentTransaction t = fragMng.beginTransaction();
        // Menu and home page are placed in one transaction. The home page is tagged
        // "IndexFragment", so a later lookup by that tag finds this instance instead of building a
        // new one.
        menuFrag = new MenuListFragment(currentAppName);
        contentFrag = indexFrag = new IndexFragment();
        t.replace(R.id.menu_frame, menuFrag);
        t.replace(R.id.content, indexFrag, "IndexFragment");
        t.commit();
        // Resets the stored menu selection to 0 each time the activity is created.
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("last_item", 0);
        editor.commit();

        naviBar = (RelativeLayout) findViewById(R.id.navi_include);
        // The home page shows neither the navigation bar nor the register button; the pages that
        // need them make them visible again.
        naviBar.setVisibility(View.GONE);
        btnReg = (Button) findViewById(R.id.btn_register);
        btnReg.setVisibility(View.GONE);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tvSearch = (TextView) findViewById(R.id.tv_search);

        // Titles used when the login, inquiry and member pages replace the content.
        str_login = getString(R.string.text_login);
        my_inquiry = getString(R.string.my_inquiry);
        str_member = getString(R.string.my_info);

    }

    /**
     * 收到登录广播时刷新登录标志
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Re-reads the current account, so isLogin follows logins made on other screens.
            changeLoginState();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    /**
     * Opens SearchActivity with the left slide animation. Unlike the tv_search branch of onClick,
     * it passes no page tag.
     */
    public void onSearchClick(View v) {
        Intent intent = new Intent();
        intent.setClass(this, SearchActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    /**
     * Opens RegisterActivity with the same left slide animation as the search screen.
     */
    public void onRegisterClick(View v) {
        Intent intent = new Intent();
        intent.setClass(this, RegisterActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    /**
     * isLogin is true exactly when the application holds a current account. Authorization is not
     * part of it; the menu handlers check isAutorized separately.
     */
    public void changeLoginState() {
        if (app.getCurrentAccount() != null) {
            isLogin = true;
        } else {
            isLogin = false;
        }
    }

    /**
     * Opens the sliding menu if it is closed and closes it if it is open.
     */
    public void onActionsButtonClick(View v) {
        toggle();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Register and search start their activities; tv_menu refreshes the menu data, hides the
     * keyboard and toggles the menu. Any other view must carry the tag of its target fragment in
     * getTag.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_register) {// 入驻
            Intent regIntent = new Intent(this, RegisterActivity.class);
            startActivity(regIntent);

        } else if (id == R.id.tv_search) {// 搜索
            Intent searchIntent = new Intent(this, SearchActivity.class);
            searchIntent.putExtra("SearchActivity", searchTag);
            startActivity(searchIntent);

        } else if (id == R.id.tv_menu) {

            menuFrag.loadOrHistoryData();
            new CommonInputMethodManager(this).hideSoftInput();
            getSlidingMenu().toggle();
        } else {// 其他菜单项
            // If the tagged fragment is already on screen, nothing is switched; it only reloads,
            // and only if it implements ILoadData.
            String fragTag = (String) v.getTag();
            tempFrag = fragMng.findFragmentByTag(fragTag);
            if (contentFrag == tempFrag) {
                if (tempFrag instanceof ILoadData) {
                    ((ILoadData) tempFrag).loadOrHistoryData();
                }
            } else {
                FragmentTransaction t = fragMng.beginTransaction();
                if (tempFrag == null) {
                    // Only loginRoot builds a new fragment here; other ids rely on a fragment
                    // already registered under their tag.
                    switch (id) {

                        case R.id.loginRoot: {
                            // Stores -1, the no-selection value, because this header is not a list
                            // row.
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putInt("last_item", -1);
                            editor.commit();
                            // 判断是否登录

                            if (!isLogin) {// 未登录
                                // A logged-out user gets the login page with the register button,
                                // marked as coming from member info.
                                naviBar.setVisibility(View.VISIBLE);
                                showMenuRegisterBtn();
                                changeTitle(-1, str_login);
                                tempFrag = new LoginFragment();
                                Bundle bundle = new Bundle();
                                bundle.putInt(LoginFragment.FROM, LoginFragment.FROM_MEMBER_INFO);
                                tempFrag.setArguments(bundle);

                            } else {// 已登录状态下

                                // Logged in but unauthorized: starts AuthorizationActivity for a
                                // result with request code 0, then returns before the begun
                                // transaction is committed, so the content stays as it was.
                                if (!app.getCurrentAccount().isAutorized) {// 已登录但未授权
                                    Intent mIntent = new Intent(this,
                                            AuthorizationActivity.class);
                                    mIntent.putExtra(LoginFragment.FROM, LoginFragment.FROM_MEMBER_INFO);
                                    IntentHelper
                                            .startActivityForResultWithAnim(
                                                    IndexActivity.this,
                                                    mIntent, 0);
                                    return;
                                } else {
                                    changeTitle(LeftMenuCate.MYINFO, str_member);
                                    naviBar.setVisibility(View.VISIBLE);
                                    searchTag = "MemberInfoFragment";
                                    tempFrag = new MemberInfoFragment();
                                }
                            }
                        }

                        default:
                            break;
                    }
                    // The new fragment is added under the view's tag, so the next tap on the same
                    // view finds it and only reloads.
                    t.replace(R.id.content, tempFrag, fragTag);
                }
                // contentFrag is updated after the commit, so the next click compares against the
                // page just shown.
                t.hide(contentFrag);
                t.show(tempFrag);
                t.commit();
                contentFrag = tempFrag;
            }
            // The menu closes after every tag-based click, including one that only reloads the
            // current page.
            getSlidingMenu().showContent();
        }
    }

    /**
     * 根据tag显示对应的内容Fragment
     * 
     * @param tag
     */
    public void showContextFragement(String tag) {
        // Rebuilds both containers in one transaction. tag must not be null. For any tag other
        // than the two handled, contentFrag is kept and put back under that tag.
        fragMng = getSupportFragmentManager();
        FragmentTransaction t = fragMng.beginTransaction();
        if (tag.equals("MemberInfoFragment")) {
            changeTitle(-1, str_member);
            showMenuSearchBtn();
            searchTag = "MemberInfoFragment";
            contentFrag = new MemberInfoFragment();

        } else if (tag.equals("InquiryForMeFragment")) {
            changeTitle(-1, my_inquiry);
            showMenuSearchBtn();
            searchTag = "InquiryForMeFragment";
            contentFrag = new InquiryForMeFragment();
        }
        // The menu fragment is placed again along with the content.
        t.replace(R.id.menu_frame, menuFrag);
        t.replace(R.id.content, contentFrag, tag);
        t.commit();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean consumed = false;

        // Back key example: presses at t=0 and t=1500 ms close the app. Presses at t=0 and t=2500
        // ms only reset firstBack, so a third press shows the toast again. Other keys are not
        // consumed and return false.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (firstBack) {
                    Toast.makeText(getApplicationContext(), R.string.exit_app,
                            Toast.LENGTH_SHORT).show();
                    exitTime = System.currentTimeMillis();
                    firstBack = false;
                } else {
                    if ((System.currentTimeMillis() - exitTime) < 2000) {
                        finish();
                        // After finish, the process is ended as well, so the app does not stay
                        // cached in memory.
                        android.os.Process.killProcess(android.os.Process.myPid());
                    } else {
                        firstBack = true;
                    }
                }
                consumed = true;
                break;
        }
        return consumed;
    }

    private int lastGroupClickPosition = -1;

    /**
     * Handles taps in the menu list. It highlights the tapped row, records its position, then
     * either handles the item from the adapter (separator, logout) or switches content by the
     * row's menu group type.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position,
            long id) {
        Object obj = v.getTag();
        // Each row holds its title in tv_group_title; it takes the selected color before the
        // previous row is reset.
        CharTextView c = (CharTextView) v.findViewById(R.id.tv_group_title);
        c.setCharsColor(getResources().getColor(R.color.menu_group_txt_selected));
        // oldView is null until the first tap; the -1 check avoids dereferencing it. last_item
        // holds the adapter position, one less than the list position.
        if (last_item != -1 && last_item != position - 1) {
            oldView.setCharsColor(getResources().getColor(R.color.menu_group_txt_normal));
        }
        oldView = c;

        // Example: tapping list position 3 stores 2. A second tap at position 3 matches last_item,
        // so the row keeps its selected color.
        last_item = position - 1;
        Log.e("veldania", "onClick>>lastItem====" + last_item);

        // Saved on every tap, so the stored selection always matches the field.
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("last_item", last_item);
        editor.commit();

        // In the adapter branch, getItem takes the raw list position. Separators do nothing, and
        // logout only asks for confirmation when a user is logged in. Otherwise the row's tag is
        // itself the menu group.
        if (obj instanceof LeftMenuCate
                && parent.getAdapter() instanceof MenuListFragment.MyListViewAdapter) {
            ((MenuListFragment.MyListViewAdapter) parent.getAdapter()).notifyDataSetChanged();

            LeftMenuCate cate = ((MenuListFragment.MyListViewAdapter) parent.getAdapter()).getItem(position);
            int menuType = cate.type;

            if (menuType == LeftMenuCate.SEPARATE) {

            } else if (menuType == LeftMenuCate.LOGOUT) {
                if (isLogin) {
                    exitLogin();
                }
            }

        } else {
            LeftMenuCate menuGroup = (LeftMenuCate) obj;
            // Home and settings close the menu at once. Member info and inquiry close it here only
            // for an authorized account.
            if (menuGroup.type == LeftMenuCate.HOME || menuGroup.type == LeftMenuCate.SETTING) {
                getSlidingMenu().showContent();
                changeTitle(menuGroup.type, menuGroup.name);
            }
            if (app.getCurrentAccount() != null
                    && app.getCurrentAccount().isAutorized) {
                if (menuGroup.type == LeftMenuCate.MYINFO || menuGroup.type == LeftMenuCate.MYINQUIRY) {
                    getSlidingMenu().showContent();
                }
            }
            // The menu group names its fragment's tag. When that fragment is already shown, news
            // and product pages get their source or category reset with an empty string; other
            // pages are left as they are.
            String fragTag = menuGroup.getTagName();
            Fragment tempFrag = fragMng.findFragmentByTag(fragTag);
            if (contentFrag == tempFrag) {
                if (tempFrag instanceof NewsCenterFragment) {
                    ((NewsCenterFragment) tempFrag).setOrUpdateSrc("");
                } else if (tempFrag instanceof ProductCenterFragment) {
                    ((ProductCenterFragment) tempFrag).setOrUpdateCid("");
                } else if (tempFrag instanceof ILoadData) {
                }
            } else {

                // The separator, unauthorized and logout paths below return without committing
                // this transaction, so the current page stays.
                FragmentTransaction t = fragMng.beginTransaction();
                if (tempFrag == null) {
                    switch (menuGroup.type) {
                        case LeftMenuCate.SEPARATE: {
                            return;
                        }
                        // Settings shows the navigation bar and search button; the title was
                        // already set above when the menu closed.
                        case LeftMenuCate.SETTING: {
                            naviBar.setVisibility(View.VISIBLE);
                            changeTitle(menuGroup.type, menuGroup.name);
                            searchTag = "SettingFragment";
                            tempFrag = new SettingFragment();
                            showMenuSearchBtn();
                            break;
                        }
                        // Logged out: shows the login page with the register button, marked
                        // FROM_MEMBER_INFO. Logged in and authorized: shows the member page with
                        // the search button and the same FROM argument.
                        case LeftMenuCate.MYINFO: {// 会员信息
                            naviBar.setVisibility(View.VISIBLE);
                            if (isLogin) {
                                // An unauthorized account is sent to AuthorizationActivity with
                                // the same FROM as the argument given to the fragment.
                                if (!app.getCurrentAccount().isAutorized) {
                                    Intent mIntent = new Intent(this,
                                            AuthorizationActivity.class);
                                    mIntent.putExtra(LoginFragment.FROM, LoginFragment.FROM_MEMBER_INFO);
                                    IntentHelper
                                            .startActivityForResultWithAnim(
                                                    IndexActivity.this,
                                                    mIntent, 0);
                                    return;
                                }
                                showMenuSearchBtn();
                                changeTitle(menuGroup.type, menuGroup.name);
                                searchTag = "MemberInfoFragment";
                                tempFrag = new MemberInfoFragment();
                                Bundle bundle = new Bundle();
                                bundle.putInt(LoginFragment.FROM, LoginFragment.FROM_MEMBER_INFO);
                                tempFrag.setArguments(bundle);
                                getSlidingMenu().showContent();

                            } else {
                                changeTitle(-1, str_login);
                                tempFrag = new LoginFragment();
                                Bundle bundle = new Bundle();
                                bundle.putInt(LoginFragment.FROM, LoginFragment.FROM_MEMBER_INFO);
                                tempFrag.setArguments(bundle);
                                showMenuRegisterBtn();
                                getSlidingMenu().showContent();

                            }
                            break;
                        }
                        // Mirrors the member info case but uses FROM_INQUIRY and the inquiry page,
                        // for both the login fragment and the authorization screen.
                        case LeftMenuCate.MYINQUIRY: {// 我的询价
                            naviBar.setVisibility(View.VISIBLE);
                            if (isLogin) {
                                if (!app.getCurrentAccount().isAutorized) {
                                    Intent mIntent = new Intent(this,
                                            AuthorizationActivity.class);
                                    mIntent.putExtra(LoginFragment.FROM, LoginFragment.FROM_INQUIRY);
                                    IntentHelper
                                            .startActivityForResultWithAnim(
                                                    IndexActivity.this,
                                                    mIntent, 0);
                                    return;
                                }
                                showMenuSearchBtn();
                                changeTitle(menuGroup.type, menuGroup.name);
                                searchTag = "InquiryForMeFragment";
                                tempFrag = new InquiryForMeFragment();
                                Bundle bundle = new Bundle();
                                bundle.putInt(LoginFragment.FROM, LoginFragment.FROM_INQUIRY);
                                tempFrag.setArguments(bundle);
                                getSlidingMenu().showContent();
                            } else {
                                changeTitle(-1, str_login);
                                tempFrag = new LoginFragment();
                                Bundle bundle = new Bundle();
                                bundle.putInt(LoginFragment.FROM, LoginFragment.FROM_INQUIRY);
                                tempFrag.setArguments(bundle);
                                showMenuRegisterBtn();
                                getSlidingMenu().showContent();

                            }

                            break;
                        }
                        // Home hides the navigation bar; its title was already set to the app name
                        // above.
                        case LeftMenuCate.HOME: {// 首页
                            naviBar.setVisibility(View.GONE);
                            searchTag = "IndexFragment";
                            tempFrag = new IndexFragment();
                            break;
                        }
                        // Logout only asks for confirmation; no page changes.
                        case LeftMenuCate.LOGOUT: {// 退出当前账号
                            exitLogin();
                            return;
                        }

                        default:
                            break;
                    }
                    // Added under the menu tag, so a later tap on the same row finds this
                    // instance.
                    t.replace(R.id.content, tempFrag, fragTag);
                }
                t.hide(contentFrag);
                t.show(tempFrag);
                t.commit();
                contentFrag = tempFrag;
            }
        }
    }

    /**
     * 退出登录
     */
    public void exitLogin() {
        // Asks for confirmation. On confirm, it empties the account table, drops the current
        // account and hides the menu's logout entry. isLogin changes only when changeLoginState
        // runs again.
        DialogHelper.showAlert(this, R.string.login_exit, R.string.app_tip,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 清空账号表
                        AccountTable at = new AccountTable();
                        // The table is opened before clearing and closed afterwards.
                        at.open();
                        at.clear();
                        at.close();
                        TickerApplication.getInstance().setCurrentAccount(null);
                        // Static flag read by MenuListFragment to decide whether the logout entry
                        // is shown.
                        MenuListFragment.isShowLogout = false;
                    }
                }, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * 修改标题
     * 
     * @param type
     * @param value
     */
    public void changeTitle(int type, String value) {
        // The home page's title is always the app name, whatever value is passed.
        if (type == LeftMenuCate.HOME) {
            // 首页类型为5时将标题置为当前app的名字
            value = currentAppName;
        }
        // value must not be null. setText is skipped when the shown text already equals it.
        if (!value.equals(tv_title.getText())) {
            tv_title.setText(value);
        }
    }

    /**
     * 主菜单头部显示搜索
     */
    public void showMenuSearchBtn() {
        // The search and register header buttons are exclusive: showing one hides the other.
        btnReg.setVisibility(View.GONE);
        tvSearch.setVisibility(View.VISIBLE);
    }

    /**
     * 主菜单头部显示入驻
     */
    public void showMenuRegisterBtn() {
        // Shown on login pages in place of search.
        btnReg.setVisibility(View.VISIBLE);
        tvSearch.setVisibility(View.GONE);
    }
}
