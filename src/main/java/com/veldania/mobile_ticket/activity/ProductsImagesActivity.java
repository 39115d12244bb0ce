/*
 * Shows a product's images in a swipeable full-screen pager starting at a given index. The caller
 * passes the whole product as a JSON string under IMG_URLS. The pager's images come from that
 * product's getInfoImgs list. The right bar button saves the image currently shown. A background
 * thread writes it as a JPEG to the public Pictures directory and registers it with MediaStore.
 * The thread then posts a result string id to messageHandler, which closes the progress dialog and
 * shows a toast on the main thread.
 */
package com.veldania.mobile_ticket.activity;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;

import com.veldania.adapter.ImagesPagerAdapter;
import com.veldania.igupwyw.R;
import com.veldania.model.Pair;
import com.veldania.model.Product;
import com.veldania.ui.help.ToastHelper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.json.JSONObject;

import ru.truba.touchgallery.TouchView.GalleryViewPager;

public class ProductsImagesActivity extends AbstractBaseActivity {

	public static final String CURRENT_POSITION = "position";
	public static final String IMG_URLS = "img_url";
	private GalleryViewPager pager_imgs;
	private int initPosition;
	private ProgressDialog myDialog = null;

	/**
	 * This is created while the activity is constructed on the main thread, so handleMessage runs
	 * there. msg.what carries a string resource id. The dialog always exists by then because
	 * onRightClick creates it before starting the thread.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			myDialog.dismiss();
			ToastHelper.getInstance().show(msg.what);
		}
	};

	private Runnable saveFileRunnable = new Runnable() {
		public void run() {
			Message msg = null;
			// The result starts as failure, so any exception leaves the fail message. It becomes
			// success only after the file is written and the gallery call has returned.
			int msgid = R.string.image_save_fail;
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				File file = Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
				if (!file.exists()) {
					file.mkdirs();
				}
				// The file is named after the current time in milliseconds, which keeps repeated
				// saves from overwriting each other.
				File saveFile = new File(file, System.currentTimeMillis()
						+ ".jpg");
				// mCurrentView is the pager's currently displayed image view, so the saved picture
				// is whatever the user is looking at.
				BitmapDrawable d = (BitmapDrawable) pager_imgs.mCurrentView
						.getDrawable();
				try {
					BufferedOutputStream bos = new BufferedOutputStream(
							new FileOutputStream(saveFile));
					// Quality 100 is the highest JPEG setting.
					d.getBitmap().compress(Bitmap.CompressFormat.JPEG, 100, bos);
					bos.flush();
					bos.close();
					// 告知系统相册已更新
					notifyGallery(saveFile);
					msgid = R.string.image_save_succ;

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				msgid = R.string.no_sdcard;
			}
			// A message is sent on every path, including no storage, so the dialog is always
			// dismissed.
			msg = messageHandler.obtainMessage(msgid);
			messageHandler.sendMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Despite the key name, this extra carries a product JSON string, which is parsed into a
		// Product.
		String prodStr = getIntent().getStringExtra(IMG_URLS);
		initPosition = getIntent().getIntExtra(CURRENT_POSITION, 0);
		// A missing or malformed extra, or any setup error, simply closes the screen.
		try {
			JSONObject jsonObject = new JSONObject(prodStr);
			Product product = Product.newInstanceWithStr(jsonObject);
			List<Pair> data = product.getInfoImgs();
			setContentView(R.layout.products_imgs);
			loadingHelp.onLoading();
			navi.setTitle(R.string.image_detail);
			navi.showRight();
			pager_imgs = (GalleryViewPager) findViewById(R.id.pager_imgs);
			ImagesPagerAdapter pagerAdapter = new ImagesPagerAdapter(this, data);
			pager_imgs.setAdapter(pagerAdapter);
			// With no position extra the pager starts at index 0, the first image.
			pager_imgs.setCurrentItem(initPosition);

			loadingHelp.dismiss();
		} catch (Exception e) {
			finish();
		}
	}

	@Override
	public void onRightClick(View v) {
		// The dialog is created on the first tap and reused after that. A tap while it is still
		// showing starts nothing, so these taps never run two saves at once.
		if (myDialog == null) {
			myDialog = ProgressDialog.show(this, getString(R.string.save_img),
					getString(R.string.saving_img), true);
			new Thread(saveFileRunnable).start();
		} else if (!myDialog.isShowing()) {
			myDialog.show();
			new Thread(saveFileRunnable).start();
		}
	}

	private void notifyGallery(File imgFile) {
		try {
			// The values describe the saved file so the gallery can list it. The capacity of 7
			// matches the seven columns put below.
			if (imgFile.exists()) {
				ContentResolver cr = this.getContentResolver();
				long size = imgFile.length();
				Uri STORAGE_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				String IMAGE_MIME_TYPE = "image/jpeg";
				ContentValues values = new ContentValues(7);
				values.put(MediaStore.Images.Media.TITLE, "船票");
				values.put(MediaStore.Images.Media.DISPLAY_NAME,
						imgFile.getName());
				values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
				values.put(MediaStore.Images.Media.MIME_TYPE, IMAGE_MIME_TYPE);
				values.put(MediaStore.Images.Media.ORIENTATION, 0);
				values.put(MediaStore.Images.Media.DATA,
						imgFile.getAbsolutePath());
				values.put(MediaStore.Images.Media.SIZE, size);
				cr.insert(STORAGE_URI, values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
