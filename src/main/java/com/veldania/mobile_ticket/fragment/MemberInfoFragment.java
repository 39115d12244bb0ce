/*
 * Shows and edits the signed-in member's profile. The profile is fetched through AQueryHelper
 * using the uid and token of the application's current account, and setData writes it into the
 * views and copies the nick and avatar into AccountTable. Tapping a text row opens
 * MemberInfoEditActivity with the field type and its current text; a static flag set through
 * refresh makes onResume fetch again. Tapping the head opens a dialog whose camera (2000) or
 * gallery (1000) result goes to a 150x150 crop (3000). The cropped bitmap is saved to a cache file
 * and uploaded by SaveTask. imageFileUri is kept in the instance state so a camera result still
 * finds its target.
 */
package com.veldania.mobile_ticket.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.veldania.config.UrlConfig;
import com.veldania.igupwyw.R;
import com.veldania.mobile_ticket.TickerApplication;
import com.veldania.mobile_ticket.activity.IndexActivity;
import com.veldania.mobile_ticket.activity.MemberInfoEditActivity;
import com.veldania.mobile_ticket.db.AccountTable;
import com.veldania.model.Account;
import com.veldania.model.MemberInfo;
import com.veldania.net.AQueryHelper;
import com.veldania.net.HttpUtils;
import com.veldania.net.ILoadData;
import com.veldania.net.SafelyTask;
import com.veldania.ui.help.DialogHelper;
import com.veldania.ui.help.IntentHelper;
import com.veldania.ui.help.LoadingHelp;
import com.veldania.ui.help.ToastHelper;
import com.veldania.util.FileUtils;
import com.veldania.util.ImageUtil;
import com.veldania.util.LogDebugUtil;
import com.veldania.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员信息
 */
public class MemberInfoFragment extends Fragment implements ILoadData,
        LoadingHelp.LoadingClickListener, View.OnClickListener {

    /**
     * Passed to IndexActivity.setTag right after the camera is launched from onClick.
     */
    public static final String TAG = "MemberInfoFragment";

    public String getStrings(int id) {
        return getResources().getString(id);
    }

    // 会员信息
    private RelativeLayout rl_fax;
    /**
     * These two rows are hidden when their values are empty, and rl_fax changes its background
     * depending on whether rl_mailbox is shown.
     */
    private RelativeLayout rl_mailbox, rl_phone;
    private ImageView pickImg;
    private RelativeLayout img_head;
    private TextView companyName, tel, fax, contact, introduce, phone, emailBox;
    private LoadingHelp loadingHelp;
    private SharedPreferences sp;
    private View view;
    /**
     * Built once in showActionDialog and reused; commentCamera, commentPhoto and commentCancel are
     * its buttons, looked up when it is built.
     */
    private Dialog dialogAction;
    private View commentCamera;
    private View commentPhoto;
    private View commentCancel;
    /**
     * Static, so one flag is shared by all instances; refresh writes it and onResume reads it, and
     * nothing in this class sets it back to false.
     */
    private static boolean isRefresh = false;
    /**
     * Cropped bitmap from setPicToView; SaveTask compresses it on its background thread and then
     * shows it in pickImg on success.
     */
    private Bitmap photo;
    private Drawable drawable;
    /**
     * Fixed path in the cache dir, so every crop overwrites the previous image.
     */
    private File profileImgFile;
    private Account account;

    /**
     * 从相机返回的Uri
     */
    private Uri imageFileUri;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Restored first so that, if the activity was recreated while the camera ran, request 2000
        // in onActivityResult still has the Uri the photo was written to.
        if (savedInstanceState != null) {
            imageFileUri = savedInstanceState.getParcelable("imageFileUri");
        }

        view = LayoutInflater.from(getActivity()).inflate(
                R.layout.member_information, null);
        sp = getActivity().getSharedPreferences("mobile_ticket", Context.MODE_PRIVATE);
        View lhroot = view.findViewById(R.id.load_root);
        loadingHelp = new LoadingHelp(lhroot, this);
        profileImgFile = new File(getActivity().getCacheDir(),
                "headphoto_");

        if (sp.getBoolean("isfirst", true)) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("isfirst", false);
            editor.commit();
        }
        aquery = new AQuery(getActivity());
        // With no current account, uid and token stay null and are put into the profile request as
        // they are.
        account = TickerApplication.getInstance().getCurrentAccount();
        if (account != null) {
            uid = account.uid;
            token = account.access_token;
        }
        // Views must be bound here, before onActivityCreated starts the load whose callback calls
        // setData.
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadOrHistoryData();
    }

    private void initView(View view) {
        img_head = (RelativeLayout) view.findViewById(R.id.rl_img_head);
        pickImg = (ImageView) view.findViewById(R.id.iv_img_head);
        companyName = (TextView) view.findViewById(R.id.tv_info_company_name);
        tel = (TextView) view.findViewById(R.id.tv_info_tel);
        fax = (TextView) view.findViewById(R.id.tv_info_fax);
        phone = (TextView) view.findViewById(R.id.tv_info_phone);
        emailBox = (TextView) view.findViewById(R.id.tv_info_emailbox);
        contact = (TextView) view.findViewById(R.id.tv_info_contact);
        introduce = (TextView) view
                .findViewById(R.id.tv_info_company_introduce);

        // Only the head, company name, contact, tel, fax and introduction rows get this listener;
        // the phone and mailbox rows only display.
        img_head.setOnClickListener(this);
        view.findViewById(R.id.rl_company_name).setOnClickListener(this);
        view.findViewById(R.id.rl_contact).setOnClickListener(this);
        view.findViewById(R.id.tv_info_tel).setOnClickListener(this);
        rl_fax = (RelativeLayout) view.findViewById(R.id.rl_fax);
        rl_phone = (RelativeLayout) view.findViewById(R.id.rl_phone);
        rl_mailbox = (RelativeLayout) view.findViewById(R.id.rl_mailbox);
        rl_fax.setOnClickListener(this);
        view.findViewById(R.id.rl_member_company).setOnClickListener(this);
    }

    /**
     * Each empty field shows the info_null string; onClick compares the displayed text against the
     * same string, so the editor gets "" rather than the placeholder. Example: an empty fax shows
     * info_null, and tapping it calls goToEdit(TYPE_OF_FAX, "").
     */
    public void setData(MemberInfo info) {
        String info_null = getString(R.string.info_null);
        companyName
                .setText(TextUtils.isEmpty(info.nick) ? info_null : info.nick);
        contact.setText(TextUtils.isEmpty(info.cman) ? info_null : info.cman);
        tel.setText(TextUtils.isEmpty(info.cpnum) ? info_null : info.cpnum);
        fax.setText(TextUtils.isEmpty(info.fax) ? info_null : info.fax);
        // The introduction is rendered as HTML; the placeholder also passes through Html.fromHtml.
        introduce
                .setText(Html
                        .fromHtml(TextUtils.isEmpty(info.introduction) ? info_null
                                : info.introduction));

        if (TextUtils.isEmpty(info.phonenum)) {
            rl_phone.setVisibility(View.GONE);
        } else {
            rl_phone.setVisibility(View.VISIBLE);
            phone.setText(info.phonenum);
        }

        // With the mailbox row gone, fax becomes the last visible row and takes the bottom
        // background; otherwise it takes the center one.
        if (TextUtils.isEmpty(info.email)) {
            rl_mailbox.setVisibility(View.GONE);
            rl_fax.setBackgroundResource(R.drawable.item_bg_bottom);
        } else {
            rl_mailbox.setVisibility(View.VISIBLE);
            emailBox.setText(info.email);
            rl_fax.setBackgroundResource(R.drawable.item_bg_center);
        }
        if (!TextUtils.isEmpty(info.profile_image_url)) {
            // Loads with memory and file caching, no target width and def_profile_header as
            // fallback, then stores the nick and the URL as avatarSmall in the account when they
            // differ from the stored values.
            aquery.id(R.id.iv_img_head).image(
                    info.profile_image_url == null ? ""
                            : info.profile_image_url, true, true, 0,
                    R.drawable.def_profile_header);
            // 更新account
            updateAccount(info.nick, null, info.profile_image_url);
        }

    }

    @Override
    public void onResume() {
        // 编辑修改返回，重新请求
        if (isRefresh) {
            // Runs on every resume while the flag is true, including the first resume after
            // onActivityCreated has already started a load.
            loadOrHistoryData();
        }
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        String info_null = getString(R.string.info_null);
        switch (v.getId()) {
            // The camera writes into an empty MediaStore image row inserted here. A null result or
            // any exception shows cant_insert_album, and the dialog is dismissed on every path.
            case R.id.comment_reply:
                try {
                    // 用于保存调用相机拍照后所生成的文件
                    imageFileUri = getActivity()
                            .getContentResolver()
                            .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    new ContentValues());

                    LogDebugUtil.v("ticketapp", "" + imageFileUri);
                    if (imageFileUri != null) {
                        Intent itn = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);

                        itn.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);

                        // The camera is only started when Utils.isIntentSafe accepts the intent;
                        // otherwise a dont_have_camera_app toast is shown.
                        if (Utils.isIntentSafe(getActivity(), itn)) {
                            startActivityForResult(itn, 2000);
                        } else {
                            ToastHelper.getInstance().show(
                                    R.string.dont_have_camera_app);
                        }
                    } else {
                        ToastHelper.getInstance().show(
                                R.string.cant_insert_album);
                    }

                } catch (Exception e) {
                    ToastHelper.getInstance().show(R.string.cant_insert_album);
                }
                dialogAction.dismiss();

                IndexActivity.setTag(TAG, null);
                break;

            // The dialog stays open here; resetComment dismisses it when request 1000 returns
            // RESULT_OK.
            case R.id.comment_delete:
                Intent it = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(it, 1000);
                break;

            case R.id.comment_cancel:
                resetComment();
                break;

            case R.id.btn_cancel:
                dialogAction.dismiss();
                break;

            // The edit cases all read the shown text, map the placeholder to "" and pass the
            // matching MemberInfoEditActivity type.
            case R.id.rl_fax: {
                String faxStr = fax.getText().toString();
                faxStr = faxStr.equals(info_null) ? "" : faxStr;

                goToEdit(MemberInfoEditActivity.TYPE_OF_FAX, faxStr);

                break;
            }
            case R.id.rl_contact: {
                String contactStr = contact.getText().toString();
                contactStr = contactStr.equals(info_null) ? "" : contactStr;

                goToEdit(MemberInfoEditActivity.TYPE_OF_CONTACT, contactStr);
                break;
            }

            case R.id.rl_img_head: {
                showActionDialog();
                break;
            }
            case R.id.rl_company_name: {
                String companyStr = companyName.getText().toString();
                companyStr = companyStr.equals(info_null) ? "" : companyStr;

                goToEdit(MemberInfoEditActivity.TYPE_OF_COMPANYNAME, companyStr);
                break;
            }

            case R.id.tv_info_tel: {
                String telStr = tel.getText().toString();
                telStr = telStr.equals(info_null) ? "" : telStr;

                goToEdit(MemberInfoEditActivity.TYPE_OF_TEL, telStr);
                break;
            }

            case R.id.rl_member_company: {
                String introduceStr = introduce.getText().toString();
                introduceStr = introduceStr.equals(info_null) ? "" : introduceStr;

                goToEdit(MemberInfoEditActivity.TYPE_OF_COMPANY_INTRODUCE, introduceStr);
                break;
            }

            default:
                break;
        }
    }

    /**
     * The fragment is the dialog's click listener, so its buttons come back to onClick as
     * comment_reply, comment_delete or comment_cancel. Cancelling the dialog only dismisses it.
     * Both source buttons are made visible again on every show.
     */
    public void showActionDialog() {
        if (dialogAction == null) {
            dialogAction = DialogHelper.createCommentDialog(getActivity(),
                    MemberInfoFragment.this, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            resetComment();
                        }
                    });
            commentCamera = dialogAction.findViewById(R.id.comment_reply);
            commentCamera
                    .setBackgroundResource(R.drawable.btn_style_alert_dialog_button);
            ((Button) commentCamera).setText(getString(R.string.head_from_camera));
            ((Button) commentCamera).setTextColor(getResources().getColor(R.color.black));

            commentPhoto = dialogAction.findViewById(R.id.comment_delete);
            commentPhoto
                    .setBackgroundResource(R.drawable.btn_style_alert_dialog_button);
            ((Button) commentPhoto).setText(getString(R.string.head_from_photos));
            ((Button) commentPhoto).setTextColor(getResources().getColor(R.color.black));
            commentCancel = dialogAction.findViewById(R.id.comment_cancel);
            commentCancel
                    .setBackgroundResource(R.drawable.btn_style_alert_dialog_cancel);
            ((Button) commentCancel).setTextColor(getResources().getColor(
                    R.color.white));
        }
        commentCamera.setVisibility(View.VISIBLE);
        commentPhoto.setVisibility(View.VISIBLE);

        dialogAction.show();
    }

    private void resetComment() {
        if (dialogAction != null) {
            dialogAction.dismiss();
        }
    }

    /**
     * Asks the system crop action for a square 1:1 crop scaled to 150x150. With return-data true,
     * the bitmap comes back in the "data" extra that setPicToView reads under request 3000.
     */
    public void cutPhotoZoom(Uri uri) {

        LogDebugUtil.v("ticketapp", "startPhotoZoom URL: " + uri);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 3000);
    }

    /**
     * Set only after the cropped image was written successfully; deleteFile removes it in
     * onDestroy.
     */
    private File file;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("imageFileUri", imageFileUri);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // a cancelled camera, gallery or crop brings nothing
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // 1000 is the gallery pick, 2000 the camera capture and 3000 the crop, and each closes the
        // source dialog.
        switch (requestCode) {
            case 1000:
                resetComment();
                if (data != null) {
                    Uri selectedImage = data.getData();
                    cutPhotoZoom(selectedImage);
                }
                break;
            case 2000:
                resetComment();

                // A null imageFileUri skips to the head_get_error toast; otherwise the break below
                // skips it.
                if (imageFileUri != null) {
                    String picPath = Utils.getPicPathFromUri(imageFileUri,
                            getActivity());

                    // The degree stays 0 when the Uri resolves to no file path.
                    int degree = 0;
                    if (!TextUtils.isEmpty(picPath)) {
                        degree = ImageUtil.readPictureDegree(picPath);
                    }

                    Matrix matrix = new Matrix();
                    if (degree != 0) {
                        matrix.preRotate(degree);
                    }

                    LogDebugUtil.v("ticketapp", "picPath=" + picPath);

                    // no file path for the photo: crop it from where the camera wrote it
                    Uri uri = TextUtils.isEmpty(picPath) ? imageFileUri : Uri.fromFile(new File(picPath));
                    // The crop gets the file Uri when a path is known, else the content Uri the
                    // camera wrote to.
                    cutPhotoZoom(uri);
                    break;
                }
                ToastHelper.getInstance()
                        .show(getString(R.string.head_get_error));
                break;
            case 3000:
                resetComment();

                // A crop result without data is ignored.
                if (data != null) {
                    setPicToView(data);
                }
                break;

            default:
                break;
        }
    }

    /**
     * 设置界面恢复时是否重新请求数据
     */
    public static void refresh(boolean flag) {
        isRefresh = flag;
    }

    /**
     * The bitmap is written as JPEG at quality 100 before the upload; an IOException is only
     * printed, and the exists check then decides the outcome. The upload needs a current account,
     * or token_error is shown.
     */
    private void setPicToView(Intent picdata) {
        Bundle extras = picdata.getExtras();
        if (extras != null) {
            photo = extras.getParcelable("data");
            if (photo == null) {
                ToastHelper.getInstance().show(R.string.upload_photo_fail);
                return;
            }
            drawable = new BitmapDrawable(photo);
            try {
                FileOutputStream out = new FileOutputStream(profileImgFile);
                photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();
                file = profileImgFile;
            } catch (IOException e) {
                e.printStackTrace();
            }
            boolean exists = profileImgFile.exists();
            LogDebugUtil.e("ticketapp", "setPicToView URL: " + profileImgFile.getAbsolutePath());
            if (!exists) {
                ToastHelper.getInstance().show(R.string.upload_photo_fail);
            } else if (account != null) {
                new SaveTask().execute();
            } else {
                ToastHelper.getInstance().show(R.string.token_error);
            }
        }
    }

    public void deleteFile() {
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    /**
     * Removes the saved crop file, if one was written, when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        // 清除相片
        deleteFile();
        super.onDestroy();
    }

    /**
     * Uses request code 0, which onActivityResult ignores; new values come back through the
     * isRefresh reload in onResume instead.
     */
    public void goToEdit(int type, String text) {
        Intent infoIntent = new Intent(getActivity(), MemberInfoEditActivity.class);
        infoIntent.putExtra("type", type);
        infoIntent.putExtra("text", text);
        IntentHelper.startActivityForResultWithAnim(getActivity(), infoIntent, 0);
    }

    private String uid;

    private String token;

    /**
     * Kept so the shared load callback can recognise the response to the last profile request.
     */
    private String infoUrl;

    private AQuery aquery;

    @Override
    public void loadOrHistoryData() {
        // Shows the loading state, then builds the profile URL from uid and token; the answer
        // arrives in onloadOrHistoryDataCallback.
        loadingHelp.onLoading();
        // 请求数据
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("token", token);
        infoUrl = UrlConfig.buildUrl(UrlConfig.PROFILE, params);
        AQueryHelper.loadOrHistoryData(aquery, infoUrl, this, true);
    }

    @Override
    public void onloadOrHistoryDataCallback(String url, File cacheFile,
                                            AjaxStatus status) {
        // Responses for any other URL are ignored and leave the loading state untouched.
        if (url.equals(infoUrl)) {
            loadingHelp.dismiss();
            // Only NETWORK_OK responses are parsed, reading the cached file as JSON; other codes
            // and JSON errors switch to the error state, whose retry calls onLoadFromError.
            if (status.getCode() == AjaxStatus.NETWORK_OK) {
                try {
                    String dataStr = FileUtils.readDataFromFile(cacheFile);
                    JSONObject root = new JSONObject(dataStr);
                    MemberInfo info = MemberInfo.newInstance(root);
                    setData(info);
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadingHelp.onError();
                }

            } else {
                loadingHelp.onError();
            }
        }
    }

    /**
     * Each argument is applied only when it is non-null, and nick and avatarSmall only when they
     * differ from the stored account. An avatar always counts as a change and also resets
     * avatarSmall and avatarTiny from the account's getters. The table and the application's
     * current account are written only if something changed. Example: setData calls it with (nick,
     * null, url), and SaveTask with (null, avatar, null).
     */
    public void updateAccount(String nick, String avatar, String avatarSmall) {
        boolean update = false;
        AccountTable accountTable = new AccountTable();
        accountTable.open();
        Account account = accountTable.query();
        if (nick != null && !nick.equals(account.nick)) {
            LogDebugUtil.e("ticketapp", "update nick===" + nick);
            account.nick = nick;
            update = true;
        }
        if (avatarSmall != null && !avatarSmall.equals(account.avatarSmall)) {
            LogDebugUtil.e("ticketapp", "update avatarSmall===" + avatarSmall);
            account.avatarSmall = avatarSmall;
            update = true;
        }
        if (avatar != null) {
            LogDebugUtil.e("ticketapp", "update avatar===" + avatar);
            update = true;
            account.avatar = avatar;
            account.avatarSmall = account.getAvatarSmall();
            account.avatarTiny = account.getAvatarTiny();
        }
        if (update) {
            accountTable.update(account);
            TickerApplication.getInstance().setCurrentAccount(account);
        }
        accountTable.close();
    }

    @Override
    public void onLoadFromError(LoadingHelp loadingHelp) {
        // Retry from the error view repeats the full profile request.
        loadOrHistoryData();
    }

    /**
     * Uploads the cropped photo with uid (or "" without an account), token and key=photo as
     * fields, and the JPEG bytes under "file".
     */
    private class SaveTask extends SafelyTask<String, Integer, JSONObject> {
        @Override
        protected JSONObject doInBackgroundSafely(String... params)
                throws Exception {
            ArrayList<NameValuePair> vals = new ArrayList<NameValuePair>();
            vals.add(new BasicNameValuePair("uid", account != null ? account.uid
                    : ""));
            vals.add(new BasicNameValuePair("token", token));
            vals.add(new BasicNameValuePair("key", "photo"));
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            // A null photo sends an empty byte array.
            if (photo != null) {
                photo.compress(Bitmap.CompressFormat.JPEG, 100, bout);
            }
            return HttpUtils.postJSON(UrlConfig.EDIT_PROFILE,
                    vals, "file", null, null, bout.toByteArray());
        }

        @Override
        protected void onPostExecute(JSONObject j) {
            super.onPostExecute(j);
            try {
                // Success means code 200. The new avatar URL is read from "data", and pickImg
                // shows the local bitmap without reloading the profile.
                if (null != j && j.getInt("code") == 200) {
                    LogDebugUtil.e("ticketapp", "response=====JSONObject==: " + j);
                    ToastHelper.getInstance().show(R.string.edit_success);
                    pickImg.setImageBitmap(photo);
                    String avatar = j.getString("data");
                    updateAccount(null, avatar, null);
                } else {
                    ToastHelper.getInstance().show(R.string.edit_error);
                }
            } catch (Exception e) {
                // A missing code or data key ends here and is only printed, so no error toast is
                // shown.
                e.printStackTrace();
            }
        }
    }

}
