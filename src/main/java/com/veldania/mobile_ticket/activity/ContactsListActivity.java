/*
 * Reads the device contacts on a background thread, pairing every phone number with its contact's
 * display name, and lists the pairs so that tapping a row opens an SMS composer addressed to that
 * number with a preset message. The worker thread fills local lists and hands them to the UI
 * thread. A handler message sent afterwards refreshes the adapter and dismisses the loading
 * indicator. nameList and numberList stay index-aligned: entry i of each belongs to the same phone
 * row, so a contact with three numbers gives three entries.
 */
package com.veldania.mobile_ticket.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.veldania.igupwyw.R;

import java.util.ArrayList;
import java.util.List;

public class ContactsListActivity extends AbstractBaseActivity {
	private ListView addressList;

	/**
	 * Parallel lists read by the adapter; index i in nameList and numberList describes the same
	 * phone row, so both must always grow together.
	 */
	private List<String> nameList = new ArrayList<String>();
	private List<String> numberList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_central);
		navi.setTitle(R.string.contact_request);
		// The read runs on its own thread, so initView attaches the adapter while the lists are
		// still empty; the adapter is refreshed once loading finishes.
		getContacts();
		initView();
	}

	private void initView() {
		addressList = (ListView) findViewById(R.id.lv_product_list);
		addressList.setAdapter(new AddressListAdapter());

	}

	/**
	 * 获得联系人的姓名和电话
	 */
	public void getContacts() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The lists the adapter shows change on the UI thread only, once all are read.
				final List<String> names = new ArrayList<String>();
				final List<String> numbers = new ArrayList<String>();
				// （1）获得ContentResolver
				ContentResolver cr = getContentResolver();
				// （2）利用ContentResolver的query方法查询系统通讯录
				Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI,
						null, null, null, null);
				// （3）通过Cursor类的方法对结果进行遍历
				while (cursor.moveToNext()) {
					// 获取联系人姓名
					int nameFieldColumnIndex = cursor
							.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
					String name = cursor.getString(nameFieldColumnIndex);

					// 获取联系人ID
					String contactId = cursor.getString(cursor
							.getColumnIndex(ContactsContract.Contacts._ID));
					// 获取Phone表的联系人的所有的对应的电话号码（可能有多个电话号码）
					Cursor phone = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
							ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
					// 遍历所有的电话号码
					while (phone.moveToNext()) {
						String strPhoneNumber = phone
								.getString(phone
										.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
						// The name is added once per number, so a contact with two numbers gives
						// two rows with the same name, and the lists stay aligned.
						names.add(name);
						numbers.add(strPhoneNumber);
					}
					phone.close();
				}
				cursor.close();
				Log.e("ticketapp", "nameList.size()" + names.size());
				Log.e("ticketapp", "numberList.size()" + numbers.size());
				// When no phone numbers were found the activity is finished, but the posting below
				// still runs.
				if (names.size() < 1 || numbers.size() < 1) {
					ContactsListActivity.this.finish();
				}
				// From this worker thread, runOnUiThread queues the runnable on the main looper,
				// and the handler message sent next is queued after it, so the lists are filled
				// before notifyDataSetChanged runs.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						nameList.addAll(names);
						numberList.addAll(numbers);
					}
				});
				handler.sendEmptyMessage(0);
			}
		}).start();
	}

	class AddressListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return nameList.size();
		}

		@Override
		public Object getItem(int position) {
			return nameList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(),
						R.layout.address_list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.tv_address_list_name);
				viewHolder.state = (TextView) convertView
						.findViewById(R.id.tv_address_list_request);
				viewHolder.request_img = (ImageView) convertView
						.findViewById(R.id.iv_request);
				viewHolder.request = (LinearLayout) convertView
						.findViewById(R.id.ll_request_contact);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// This guard keeps empty lists from being indexed; the count comes from nameList, so
			// positions stay within both lists while they are aligned.
			if (nameList.size() > 0 && numberList.size() > 0) {
				viewHolder.name.setText(nameList.get(position));
				final String number = numberList.get(position);
				// The listener is set again on every bind because row views are recycled;
				// otherwise a reused row would keep texting the number of the row it showed
				// before.
				viewHolder.request.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// An smsto: URI with ACTION_SENDTO opens an SMS app addressed to this
						// number, and the sms_body extra prefills the message text.
						Uri uri = Uri.parse("smsto:" + number);
						Intent it = new Intent(Intent.ACTION_SENDTO, uri);
						it.putExtra("sms_body", getResources().getString(
								R.string.sms_content));
						startActivity(it);
					}
				});

			}

			return convertView;
		}
	}

	class ViewHolder {
		TextView name;
		TextView state;
		LinearLayout request;
		ImageView request_img;
	}

	/**
	 * The message sent by the loader arrives here after the list contents have been copied, so the
	 * refresh sees the full data.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			((BaseAdapter) addressList.getAdapter()).notifyDataSetChanged();
			loadingHelp.dismiss();
		}
	};
}
