/*
 * Shows a company's contact details and, when the server reports branches, a row that opens the
 * branch list. Two requests run together through AQueryHelper: BRANCH_URL_COUNT decides the branch
 * row and its title, while CONTACTME_URL fills the detail views via setData and controls the
 * LoadingHelp overlay. The shared callback tells them apart by URL, and each request has its own
 * idle flag; a new pair is sent only when both flags are set. Taps on the phone, mobile, address,
 * email and branch rows read the shown values back and start the dialer, map, mail chooser or
 * BranchActivity.
 */
package com.veldania.mobile_ticket.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.veldania.config.UrlConfig;
import com.veldania.igupwyw.R;
import com.veldania.mobile_ticket.activity.BranchActivity;
import com.veldania.mobile_ticket.activity.MapNavigationActivity;
import com.veldania.model.ContactUs;
import com.veldania.net.AQueryHelper;
import com.veldania.net.ILoadData;
import com.veldania.ui.help.IntentHelper;
import com.veldania.ui.help.LoadingHelp;
import com.veldania.util.FileUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联系我们
 * 
 */
public class ContactUsFragment extends Fragment implements View.OnClickListener,
		ILoadData, LoadingHelp.LoadingClickListener {
	public static final String TAG = "ContactUsFragment";
	private View view;
	private RelativeLayout rl_contact, rl_mobile, rl_fax, rl_postcode,
			rl_tel, rl_company, rl_address, rl_branch,
			rl_email, rl_company_img;
	private TextView companyName;
	private TextView email;
	private TextView companyAddress;
	private TextView companyTel;
	private TextView branchName;
	private TextView mobile;
	private TextView mobileUrl;
	private ImageView company_img;
	private LoadingHelp loadingHelp;

	private AQuery aquery;
	/**
	 * Coordinates from the contact response, kept as "" rather than null so that the address click
	 * check can rely on TextUtils.isEmpty.
	 */
	private String lat, lng;
	/**
	 * Becomes true only when the count response parses with a count above zero; it drives the
	 * branch row's visibility.
	 */
	private boolean hasBranch = false;
	private String branch_name;
	/**
	 * Idle flags for the contact and branch-count requests; each is cleared when its request is
	 * sent and set again in its own branch of the callback.
	 */
	private boolean isContactIdel;
	private boolean isBranchIdel;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = LayoutInflater.from(getActivity()).inflate(R.layout.contact_us,
				null);
		View lhroot = view.findViewById(R.id.load_root);
		loadingHelp = new LoadingHelp(lhroot, this);
		loadingHelp.onLoading();
		aquery = new AQuery(getActivity());
		initView(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Both flags must be true for loadOrHistoryData to send anything, and Java leaves them
		// false until this point.
		isContactIdel = true;
		isBranchIdel = true;
		loadingHelp.onLoading();
		loadOrHistoryData();
	}

	private void initView(View view) {
		rl_contact = (RelativeLayout) view.findViewById(R.id.rl_contact);
		rl_mobile = (RelativeLayout) view.findViewById(R.id.rl_mobile);
		rl_fax = (RelativeLayout) view.findViewById(R.id.rl_fax);
		rl_postcode = (RelativeLayout) view.findViewById(R.id.rl_postcode);
		rl_address = (RelativeLayout) view.findViewById(R.id.rl_address);
		rl_company = (RelativeLayout) view.findViewById(R.id.rl_company);
		rl_company_img = (RelativeLayout) view
				.findViewById(R.id.rl_company_img);
		rl_tel = (RelativeLayout) view.findViewById(R.id.rl_tel);
		company_img = (ImageView) view.findViewById(R.id.company_img);
		companyName = (TextView) view.findViewById(R.id.tv_contact_company);
		email = (TextView) view.findViewById(R.id.tv_contact_email);
		companyAddress = (TextView) view.findViewById(R.id.tv_contact_address);
		companyTel = (TextView) view.findViewById(R.id.tv_contact_tel);
		mobile = (TextView) view.findViewById(R.id.tv_contact_mobile);
		rl_branch = (RelativeLayout) view.findViewById(R.id.rl_branch);
		branchName = (TextView) view.findViewById(R.id.tv_branch_title);
		rl_email = (RelativeLayout) view.findViewById(R.id.rl_email);
		mobileUrl = (TextView) view.findViewById(R.id.tv_contact_mobile_url);
		rl_branch.setOnClickListener(this);
		rl_tel.setOnClickListener(this);
		rl_email.setOnClickListener(this);
		rl_mobile.setOnClickListener(this);
		rl_address.setOnClickListener(this);
	}

	private void setData(ContactUs contactUs) {
		lat = TextUtils.isEmpty(contactUs.lat) ? ""
				: contactUs.lat;
		lng = TextUtils.isEmpty(contactUs.lng) ? ""
				: contactUs.lng;
		// The URL and social-account texts are set without touching any row's visibility, unlike
		// the sections below.
		mobileUrl.setText(contactUs.mobileUrl);
		((TextView) view.findViewById(R.id.tv_contact_vshang_url))
				.setText(contactUs.vShangUrl);
		((TextView) view.findViewById(R.id.tv_contact_company_url))
				.setText(contactUs.companyUrl);
		// weixin_id
		((TextView) view.findViewById(R.id.tv_contact_weixin_id))
				.setText(contactUs.weiXinID);
		// weibo_url
		((TextView) view.findViewById(R.id.tv_contact_weibo_url))
				.setText(contactUs.weiboUrl);
		// Each optional section below is hidden when its value is null or empty and shown
		// otherwise, so a reload with fewer fields hides sections that were filled before.
		if (TextUtils.isEmpty(contactUs.mobile)) {
			rl_mobile.setVisibility(View.GONE);
		} else {
			rl_mobile.setVisibility(View.VISIBLE);
			((TextView) view.findViewById(R.id.tv_contact_mobile))
					.setText(contactUs.mobile);
		}
		if (TextUtils.isEmpty(contactUs.xxlogo)) {
			rl_company_img.setVisibility(View.GONE);
		} else {
			rl_company_img.setVisibility(View.VISIBLE);
			// Asynchronous load with memory and file caching, a target width of 300 and no
			// fallback image.
			aquery.id(company_img)
					.image(contactUs.xxlogo, true, true, 300, 0);
		}
		if (TextUtils.isEmpty(contactUs.fax)) {
			rl_fax.setVisibility(View.GONE);
		} else {
			rl_fax.setVisibility(View.VISIBLE);
			((TextView) view.findViewById(R.id.tv_contact_fax))
					.setText(contactUs.fax);
		}
		if (TextUtils.isEmpty(contactUs.postCode)) {
			rl_postcode.setVisibility(View.GONE);
		} else {
			rl_postcode.setVisibility(View.VISIBLE);
			((TextView) view.findViewById(R.id.tv_contact_postcode))
					.setText(contactUs.postCode);
		}
		if (TextUtils.isEmpty(contactUs.realName)) {
			rl_contact.setVisibility(View.GONE);
		} else {
			rl_contact.setVisibility(View.VISIBLE);
			((TextView) view.findViewById(R.id.tv_contact_contacts))
					.setText(contactUs.realName);
		}
		if (TextUtils.isEmpty(contactUs.phone)) {
			rl_tel.setVisibility(View.GONE);
		} else {
			rl_tel.setVisibility(View.VISIBLE);
			companyTel.setText(contactUs.phone);
		}
		if (TextUtils.isEmpty(contactUs.linkAddress)) {
			rl_address.setVisibility(View.GONE);
		} else {
			rl_address.setVisibility(View.VISIBLE);
			companyAddress.setText(contactUs.linkAddress);
		}
		if (TextUtils.isEmpty(contactUs.companyName)) {
			rl_company.setVisibility(View.GONE);
		} else {
			rl_company.setVisibility(View.VISIBLE);
			companyName.setText(contactUs.companyName);
		}
		if (TextUtils.isEmpty(contactUs.email)) {
			rl_email.setVisibility(View.GONE);
		} else {
			rl_email.setVisibility(View.VISIBLE);
			email.setText(contactUs.email);
		}
	}

	@Override
	public void loadOrHistoryData() {
		// Both requests go out together, so a retry while either one is still pending does
		// nothing; the spinner is not touched here.
		if (isBranchIdel && isContactIdel) {
			isContactIdel = false;
			isBranchIdel = false;
			AQueryHelper.loadOrHistoryData(aquery, UrlConfig.BRANCH_URL_COUNT,
					this, false);
			AQueryHelper.loadOrHistoryData(aquery, UrlConfig.CONTACTME_URL,
					this, false);
		}
	}

	@Override
	public void onloadOrHistoryDataCallback(String url, File cacheFile,
			AjaxStatus status) {
		// Both requests share this callback, so it routes by URL; a URL matching neither is
		// ignored.
		if (UrlConfig.BRANCH_URL_COUNT.equals(url)) {
			isBranchIdel = true;
			// Reset before parsing so that a failed request or a bad payload hides the branch row
			// instead of keeping an earlier result.
			hasBranch = false;
			if (status.getCode() == AjaxStatus.NETWORK_OK) {
				String dataStr = FileUtils.readDataFromFile(cacheFile);
				JSONObject root;
				try {
					root = new JSONObject(dataStr);
					// The title is read before the count, so a response with a bad ttl still
					// updates branch_name while the row stays hidden.
					branch_name = root.getString("title");
					// ttl arrives as a string: "3" gives a count of 3 and shows the row, "0" hides
					// it, and a non-numeric value throws NumberFormatException, caught below,
					// leaving hasBranch false.
					int count = Integer.parseInt(root.getString("ttl"));
					if (count > 0) {
						hasBranch = true;
					}
				} catch (JSONException | NumberFormatException e) {
					e.printStackTrace();
				}
			}
			// The count request never touches the overlay; only the contact request below shows or
			// clears it.
			rl_branch.setVisibility(hasBranch ? View.VISIBLE : View.GONE);
		} else if (UrlConfig.CONTACTME_URL.equals(url)) {
			isContactIdel = true;
			if (status.getCode() != AjaxStatus.NETWORK_OK) {
				// The error view's retry comes back through onLoadFromError.
				loadingHelp.onError();
			} else {
				try {
					String dataStr = FileUtils.readDataFromFile(cacheFile);
					JSONObject root = new JSONObject(dataStr);
					ContactUs contactUs = ContactUs.newInstance(root);
					setData(contactUs);
					// Dismissed only after setData returns. Malformed JSON shows the error view.
					loadingHelp.dismiss();
				} catch (JSONException e) {
					e.printStackTrace();
					loadingHelp.onError();
				}
			}
		}
	}

	@Override
	public void onLoadFromError(LoadingHelp loadingHelp) {
		// Retries both requests from the error view, under the same rule that both must be idle.
		loadOrHistoryData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_address:
			String address = companyAddress.getText().toString().trim();
			String title = companyName.getText().toString().trim();

			// The address and title come from the bound TextViews; navigation also needs both
			// coordinates, or the tap is ignored.
			if (!TextUtils.isEmpty(address) && !TextUtils.isEmpty(lat)
					&& !TextUtils.isEmpty(lng)) {
				Intent intent = new Intent(getActivity(),
						MapNavigationActivity.class);
				intent.putExtra("address", address);
				intent.putExtra("title", title);
				intent.putExtra("latitude", lat);
				intent.putExtra("longtitude", lng);
				IntentHelper.startActivityWithAnim(getActivity(), intent);
			}

			break;
		case R.id.rl_tel: {
			String phoneNumber = companyTel.getText().toString().trim();
			if (phoneNumber != null && !"".equals(phoneNumber.trim())) {
				// ACTION_VIEW with a tel: URI opens the dialer pre-filled instead of calling
				// directly.
				Intent companyIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("tel:" + phoneNumber));
				IntentHelper.startActivityWithAnim(getActivity(), companyIntent);
			}
			break;
		}
		case R.id.rl_mobile: {
			String mobileNumber = mobile.getText().toString().trim();
			if (mobileNumber != null && !"".equals(mobileNumber.trim())) {
				Intent companyIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("tel:" + mobileNumber));
				IntentHelper.startActivityWithAnim(getActivity(), companyIntent);
			}
			break;
		}
		case R.id.rl_email:
			String emailStr = email.getText().toString().trim();
			if (!TextUtils.isEmpty(emailStr)) {
				// Pre-fills the recipient through EXTRA_EMAIL and lets the user pick a mail app in
				// a chooser titled by R.string.select_mail.
				Intent emailIntent = new Intent(Intent.ACTION_SEND);
				emailIntent.setType("plain/text");
				String[] emailReciver = new String[] { emailStr };
				emailIntent.putExtra(Intent.EXTRA_EMAIL, emailReciver);
				startActivity(Intent.createChooser(emailIntent, getResources()
						.getString(R.string.select_mail)));
			}

			break;
		case R.id.rl_branch:
			// rl_branch is visible only after a count response that also set branch_name, so the
			// title extra comes from that response.
			Intent mIntent = new Intent(getActivity(), BranchActivity.class);
			mIntent.putExtra("branchTitle", branch_name);
			IntentHelper.startActivityWithAnim(getActivity(), mIntent);
			break;
		default:
			break;
		}
	}

}
