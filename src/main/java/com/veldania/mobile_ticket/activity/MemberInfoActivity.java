/*
 * Shows the signed-in member's profile and lets the member change single fields or the avatar. On
 * create it takes uid and token from the current account, requests the profile URL through
 * AQueryHelper, and the callback parses the cached response into MemberInfo and fills the views
 * through setData. Tapping a field row opens MemberInfoEditActivity with request code 0, and an OK
 * result reloads the profile. Tapping the avatar opens a dialog for camera (2000) or gallery
 * (1000); both results lead to a 150x150 crop (3000), whose bitmap is written to a cache file and
 * uploaded by SaveTask. After that, updateAccount writes the new avatar to the local account table
 * and to the application's current account.
 */
package com.veldania.mobile_ticket.activity;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.veldania.config.UrlConfig;
import com.veldania.igupwyw.R;
import com.veldania.mobile_ticket.TickerApplication;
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
import com.veldania.ui.help.NaviBarHelper;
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

public class MemberInfoActivity extends AbstractBaseActivity implements NaviBarHelper.OnTopNaviBarClickListener, View.OnClickListener, ILoadData {
	private AQuery aquery;
	private Account account;
	private ImageView pickImg;
	/**
	 * MediaStore entry created before the camera starts. It is saved in the instance state because
	 * the activity may be recreated while the camera app is in front.
	 */
	private Uri imageFileUri;
	private String uid, infoUrl, token;
	private TextView companyName, tel, fax, contact, introduce;
	private RelativeLayout img_head, rl_fax;
	private Dialog dialogAction;
	private View commentCancel, commentCamera, commentPhoto;
	/**
	 * Set only after the crop was written to profileImgFile without an IOException; onDestroy
	 * deletes it through deleteFile.
	 */
	private File file;
	private File profileImgFile;
	/**
	 * Request code for the camera; the other request codes are the literals 0 (field edit), 1000
	 * (gallery) and 3000 (crop).
	 */
	private final static int CAMERA_WITH_DATA = 2000;
	private Drawable drawable;
	private SharedPreferences sp;
	/**
	 * Cropped bitmap kept so SaveTask can encode it again for the upload and show it once the
	 * server accepts it.
	 */
	private Bitmap photo;

	public String getStrings(int str) {
		return getResources().getString(str);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_information);
		sp = getSharedPreferences("mobile_ticket", MODE_PRIVATE);
		// Fixed cache path, so each new crop overwrites the previous one.
		profileImgFile = new File(getCacheDir(), "headphoto_");
		// On the first opening of this screen the isfirst flag is cleared; later openings leave it
		// as it is.
		if (sp.getBoolean("isfirst", true)) {
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("isfirst", false);
			editor.commit();
		}
		View lhroot = findViewById(R.id.load_root);
		loadingHelp = new LoadingHelp(lhroot, this);
		// The loading overlay stays until onloadOrHistoryDataCallback dismisses it or switches it
		// to the error state.
		loadingHelp.onLoading();
		aquery = new AQuery(this);
		account = TickerApplication.getInstance().getCurrentAccount();
		// Without an account, uid and token stay null and go into the profile URL as they are.
		if (account != null) {
			uid = account.uid;
			token = account.access_token;
		}
		navi.setTitle(R.string.member_info);
		initView();
		loadOrHistoryData();
	}

	private void initView() {
		img_head = (RelativeLayout) findViewById(R.id.rl_img_head);
		pickImg = (ImageView) findViewById(R.id.iv_img_head);
		companyName = (TextView) findViewById(R.id.tv_info_company_name);
		tel = (TextView) findViewById(R.id.tv_info_tel);
		fax = (TextView) findViewById(R.id.tv_info_fax);
		contact = (TextView) findViewById(R.id.tv_info_contact);
		introduce = (TextView) findViewById(R.id.tv_info_company_introduce);
		
		img_head.setOnClickListener(this);
		findViewById(R.id.rl_company_name).setOnClickListener(this);
		findViewById(R.id.rl_contact).setOnClickListener(this);
		findViewById(R.id.tv_info_tel).setOnClickListener(this);
		rl_fax = (RelativeLayout) findViewById(R.id.rl_fax);
		rl_fax.setOnClickListener(this);
		findViewById(R.id.rl_member_company).setOnClickListener(this);
	}

	/**
	 * Every empty text field shows the info_null placeholder, and onClick compares against that
	 * same string so the editor opens blank instead of showing the placeholder. Phone and mailbox
	 * rows are hidden when empty.
	 */
	public void setData(final MemberInfo info) {
		final String info_null = getString(R.string.info_null);
		companyName.setText(TextUtils.isEmpty(info.nick) ? info_null : info.nick);
		contact.setText(TextUtils.isEmpty(info.cman) ? info_null : info.cman);
		tel.setText(TextUtils.isEmpty(info.cpnum) ? info_null : info.cpnum);
		fax.setText(TextUtils.isEmpty(info.fax) ? info_null : info.fax);
		// The introduction is rendered as HTML, so the text later read from this view for editing
		// has the markup stripped.
		introduce.setText(Html.fromHtml(TextUtils.isEmpty(info.introduction) ? info_null : info.introduction));
		
		if (TextUtils.isEmpty(info.phonenum)) {
			((RelativeLayout) findViewById(R.id.rl_phone)).setVisibility(View.GONE);
		} else {
			((RelativeLayout) findViewById(R.id.rl_phone)).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.tv_info_phone)).setText(info.phonenum);
		}
		if (TextUtils.isEmpty(info.email)) {
			((RelativeLayout) findViewById(R.id.rl_mailbox)).setVisibility(View.GONE);
			// With the mailbox row hidden, the fax row becomes the last row of the group and gets
			// the bottom-edge background; otherwise it keeps the middle one.
			rl_fax.setBackgroundResource(R.drawable.item_bg_bottom);
		} else {
			((RelativeLayout) findViewById(R.id.rl_mailbox)).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.tv_info_emailbox)).setText(info.email);
			rl_fax.setBackgroundResource(R.drawable.item_bg_center);
		}
		// A non-empty URL is loaded with memory and file caching, with def_profile_header as the
		// fallback image.
		if (!TextUtils.isEmpty(info.profile_image_url)) {
			aquery.id(R.id.iv_img_head).image(info.profile_image_url == null ? "" : info.profile_image_url, true, true, 0, R.drawable.def_profile_header);
			// Passing avatar as null syncs only nick and avatarSmall, so avatar and avatarTiny are
			// not recomputed here.
			updateAccount(info.nick, null, info.profile_image_url);
		}
	}

	@Override
	public void onClick(View v) {
		final String info_null = getString(R.string.info_null);
		switch (v.getId()) {
		// 从照相获取头像
		case R.id.comment_reply:
			try{
				
			// 跳转到照相
			imageFileUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
			LogDebugUtil.v("mticket", "" + imageFileUri);
			if (null != imageFileUri) {
				Intent itn = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				itn.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
				// The camera starts only if some app can handle the capture intent; otherwise a
				// toast says there is no camera app.
				if (Utils.isIntentSafe(MemberInfoActivity.this, itn))
					startActivityForResult(itn, CAMERA_WITH_DATA);
				else
					ToastHelper.getInstance().show(R.string.dont_have_camera_app);
			} else {
				ToastHelper.getInstance().show(R.string.cant_insert_album);
			}
		} catch (Exception e) {
			// Any exception, for example a failed insert, gets the same toast as a null URI.
			ToastHelper.getInstance().show(R.string.cant_insert_album);
		}
			// The dialog is closed whether or not the camera started.
			dialogAction.dismiss();
			break;
		// 从相册选取头像
		case R.id.comment_delete:
			// The dialog stays open here; the 1000 branch of onActivityResult closes it, and only
			// when the pick succeeded.
			Intent it = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(it, 1000);
			break;
		case R.id.comment_cancel:
			resetComment();
			break;
		case R.id.btn_cancel:
			dialogAction.dismiss();
			break;
		case R.id.rl_fax:
			// The placeholder is turned back into an empty string so the editor does not prefill
			// it. The same rule applies to the other field rows below.
			String faxStr = fax.getText().toString();
			if (faxStr.equals(info_null)) {
				faxStr = "";
			}
			goToEdit(MemberInfoEditActivity.TYPE_OF_FAX, faxStr);
			break;
		case R.id.rl_contact:
			String contactStr = contact.getText().toString();
			if (contactStr.equals(info_null)) {
				contactStr = "";
			}
				goToEdit(MemberInfoEditActivity.TYPE_OF_CONTACT, contactStr);
			break;
		case R.id.rl_img_head:
			showActionDialog();
			break;
		case R.id.rl_company_name:
			String companyStr = companyName.getText().toString();
			if (companyStr.equals(info_null)) {
				companyStr = "";
			}
				goToEdit(MemberInfoEditActivity.TYPE_OF_COMPANYNAME, companyStr);
			break;
		case R.id.tv_info_tel:
			String telStr = tel.getText().toString();
			if (telStr.equals(info_null)) {
				telStr = "";
			}
				goToEdit(MemberInfoEditActivity.TYPE_OF_TEL, telStr);
			break;
		case R.id.rl_member_company:
			String introduceStr = introduce.getText().toString();
			if (introduceStr.equals(info_null)) {
				introduceStr = "";
			}
				goToEdit(MemberInfoEditActivity.TYPE_OF_COMPANY_INTRODUCE, introduceStr);
			break;
		}
	}

	/**
	 * The dialog is built once and reused. Its three buttons are restyled as camera, gallery and
	 * cancel, and cancelling it closes it through resetComment.
	 */
	public void showActionDialog() {
		if (dialogAction == null) {
			// 显示底部dialog
			dialogAction = DialogHelper.createCommentDialog(this, this, new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					resetComment();
				}
			});

			commentCamera = dialogAction.findViewById(R.id.comment_reply);
			commentCamera.setBackgroundResource(R.drawable.btn_style_alert_dialog_button);
			((Button) commentCamera).setText(getString(R.string.head_from_camera));
			((Button) commentCamera).setTextColor(getResources().getColor(R.color.black));

			commentPhoto = dialogAction.findViewById(R.id.comment_delete);
			commentPhoto.setBackgroundResource(R.drawable.btn_style_alert_dialog_button);
			((Button) commentPhoto).setText(getString(R.string.head_from_photos));
			((Button) commentPhoto).setTextColor(getResources().getColor(R.color.black));

			commentCancel = dialogAction.findViewById(R.id.comment_cancel);
			commentCancel.setBackgroundResource(R.drawable.btn_style_alert_dialog_cancel);
			((Button) commentCancel).setTextColor(getResources().getColor(R.color.white));
		}
		// 重置相应数据.
		commentCamera.setVisibility(View.VISIBLE);
		commentPhoto.setVisibility(View.VISIBLE);
		dialogAction.show();
	}

	private void resetComment() {
		if (dialogAction != null) {
			dialogAction.dismiss();
		}
	}

	// 裁剪照片
	public void cutPhotoZoom(Uri uri) {
		LogDebugUtil.v("mticket", "startPhotoZoom URL: " + uri);
		// The camera app's crop action with return-data true sends the cropped bitmap back in the
		// extras under "data", which setPicToView reads. The 1:1 aspect with 150x150 output gives
		// a square avatar, and the result arrives as request 3000.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");// crop=true有这句才能出来最后的裁剪页面.
		intent.putExtra("aspectX", 1);// 这两项为裁剪框的比例.
		intent.putExtra("aspectY", 1);// x:y=1:1
		intent.putExtra("outputX", 150);// 图片的分辨率，以下两项为输出的大小.
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3000);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Without this, a recreated activity would get the camera result with imageFileUri null
		// and show head_get_error.
		outState.putParcelable("imageFileUri", imageFileUri);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		imageFileUri = savedInstanceState.getParcelable("imageFileUri");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled, so a cancelled pick, capture or crop leaves everything as it
		// was.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				// Request 0 comes from goToEdit; a saved edit reloads the whole profile.
				loadOrHistoryData();
				break;
			case 1000:
				resetComment();
				if (data != null) {
					final Uri selectedImage = data.getData();
					cutPhotoZoom(selectedImage);
				}
				break;
			case CAMERA_WITH_DATA:
				resetComment();
					// The camera branch uses the stored URI and not the intent, because the output
					// location was given through EXTRA_OUTPUT.
					if (imageFileUri != null) {
						// The MediaStore URI is resolved to a file path, which is then passed to
						// the crop as a file URI.
						String picPath = Utils.getPicPathFromUri(imageFileUri, this);
						int degree = 0;
						if (!TextUtils.isEmpty(picPath)) {
							degree = ImageUtil.readPictureDegree(picPath);
						}
						Matrix matrix = new Matrix();
						if (degree != 0) {
							matrix.preRotate(degree);
						}
						LogDebugUtil.v("mticket", "picPath=" + picPath);
						// no file path for the photo: crop it from where the camera wrote it
						Uri uri = TextUtils.isEmpty(picPath) ? imageFileUri : Uri.fromFile(new File(picPath));
						cutPhotoZoom(uri);
					} else {
						ToastHelper.getInstance().show(getString(R.string.head_get_error));
					}
				break;
			case 3000:
				resetComment();
				if (data != null) {
					setPicToView(data);
				}
				break;
			}
		}
	}

	/**
	 * Takes the bitmap from the crop result, writes it as a quality-100 JPEG into profileImgFile,
	 * then uploads it with SaveTask if the file exists and an account is present.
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
			final boolean exists = profileImgFile.exists();
			LogDebugUtil.e("mticket", "setPicToView URL: " + profileImgFile.getAbsolutePath());
			if (!exists) {
				ToastHelper.getInstance().show(R.string.upload_photo_fail);
			} else {
				if (account != null) {
					// An account is required because SaveTask reads its uid for the request.
					new SaveTask().execute();
				} else {
					ToastHelper.getInstance().show(R.string.token_error);
				}
			}
		}
	}

	/**
	 * Removes the cached avatar JPEG; onDestroy calls it so the file does not outlive the screen.
	 */
	public void deleteFile() {
		if (file != null && file.exists()) {
			file.delete();
		}
	}

	@Override
	protected void onDestroy() {
		deleteFile();
		super.onDestroy();
	}

	/**
	 * Posts uid, token and key=photo to EDIT_PROFILE, with the bitmap encoded again as JPEG bytes
	 * under the form field "file". On code 200 it shows the bitmap and passes the response's
	 * "data" string to updateAccount as the new avatar.
	 */
	private class SaveTask extends SafelyTask<String, Integer, JSONObject> {

		@Override
		protected JSONObject doInBackgroundSafely(String... urls) throws Exception {
			ArrayList<NameValuePair> vals = new ArrayList<NameValuePair>();
			vals.add(new BasicNameValuePair("uid", account != null ? account.uid : ""));
			vals.add(new BasicNameValuePair("token", token));
			vals.add(new BasicNameValuePair("key", "photo"));
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			// With no bitmap, an empty byte array is sent.
			if (photo != null) {
				photo.compress(Bitmap.CompressFormat.JPEG, 100, bout);
			}
			return HttpUtils.postJSON(UrlConfig.EDIT_PROFILE, vals, "file", null, null, bout.toByteArray());
		}

		@Override
		protected void onPostExecute(JSONObject j) {
			super.onPostExecute(j);
			try {
				// A null response or any code other than 200 shows edit_error; JSON errors are
				// only printed.
				if (j != null && j.getInt("code") == 200) {
					LogDebugUtil.e("mticket", "response=====JSONObject==: " + j);
					ToastHelper.getInstance().show(R.string.edit_success);
					pickImg.setImageBitmap(photo);
					final String avatar = j.getString("data");
					updateAccount(null, avatar, null);
				} else {
					ToastHelper.getInstance().show(R.string.edit_error);
				}
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Request code 0 makes a successful edit come back to the 0 branch of onActivityResult, which
	 * reloads the profile.
	 */
	public void goToEdit(int type, String text) {
		final Intent infoIntent = new Intent(this, MemberInfoEditActivity.class);
		infoIntent.putExtra("type", type);
		infoIntent.putExtra("text", text);
		IntentHelper.startActivityForResultWithAnim(this, infoIntent, 0);
	}

	@Override
	public void loadOrHistoryData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("token", token);
		// infoUrl is stored so the callback can recognise its own response.
		infoUrl = UrlConfig.buildUrl(UrlConfig.PROFILE, params);
		AQueryHelper.loadOrHistoryData(aquery, infoUrl, this, true);
	}

	@Override
	public void onloadOrHistoryDataCallback(String url, File cacheFile, AjaxStatus status) {
		// Callbacks for other URLs are ignored; a network failure or unparsable JSON switches the
		// overlay to the error state.
		if (url.equals(infoUrl)) {
			loadingHelp.dismiss();
			if (status.getCode() != AjaxStatus.NETWORK_OK) {
				loadingHelp.onError();
			} else {
				try {
					String dataStr = FileUtils.readDataFromFile(cacheFile);
					JSONObject root = new JSONObject(dataStr);
					MemberInfo info = MemberInfo.newInstance(root);
					setData(info);
				} catch (JSONException e) {
					e.printStackTrace();
					loadingHelp.onError();
				}
			}
		}
	}

	//更新account
	public void updateAccount(String nick, String avatar, String avatarSmall){
		// Loads the stored account and changes only what differs: nick and avatarSmall when they
		// are given and not equal to the stored ones, or avatar whenever it is given. It writes
		// the row and replaces the application's current account only when something changed.
		// Example: ("Acme", null, url) with stored nick "Acme" and the same avatarSmall writes
		// nothing.
		boolean update = false;
		final AccountTable accountTable = new AccountTable();
        accountTable.open();
        Account account = accountTable.query();
        if (nick != null && !nick.equals(account.nick)) {
        	LogDebugUtil.e("mticket", "update nick==="+nick);
        	account.nick = nick;
        	update = true;
        }
        if (avatarSmall != null && !avatarSmall.equals(account.avatarSmall)) {
        	LogDebugUtil.e("mticket", "update avatarSmall==="+avatarSmall);
        	account.avatarSmall = avatarSmall;
        	update = true;
        }
        // A non-null avatar always counts as a change. avatarSmall and avatarTiny are then derived
        // from it, overriding any avatarSmall set just above.
        if (avatar != null) {
        	LogDebugUtil.e("mticket", "update avatar==="+avatar);
        	update = true;
        	account.avatar = avatar;
        	account.avatarSmall = account.getAvatarSmall();
        	account.avatarTiny = account.getAvatarTiny();
        }
        if (update) {
        	accountTable.update(account);
        	TickerApplication.getInstance().setCurrentAccount(account);
        }
        // The table is closed whether or not anything was written.
        accountTable.close();
    }
}
