/*
 * Settings page whose three rows each open one screen with IntentHelper's animated start; the
 * clicked view's id picks the target activity.
 */
package com.veldania.mobile_ticket.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldania.igupwyw.R;
import com.veldania.mobile_ticket.activity.AboutActivity;
import com.veldania.mobile_ticket.activity.ContactsListRequestActivity;
import com.veldania.mobile_ticket.activity.MyFavoActivity;
import com.veldania.ui.help.IntentHelper;

/**
 * 设置：关于、我的收藏、邀请联系人
 */
public class SettingFragment extends Fragment implements View.OnClickListener {
	public static final String TAG = "SettingFragment";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.setting, container, false);
		root.findViewById(R.id.rl_about).setOnClickListener(this);
		root.findViewById(R.id.rl_my_favo).setOnClickListener(this);
		root.findViewById(R.id.rl_contact_request).setOnClickListener(this);
		return root;
	}

	@Override
	public void onClick(View v) {
		// Only the three rows get this listener, so the default branch stands for
		// rl_contact_request; a new clickable row needs its own case.
		Class<?> target;
		switch (v.getId()) {
		case R.id.rl_about:
			target = AboutActivity.class;
			break;
		case R.id.rl_my_favo:
			target = MyFavoActivity.class;
			break;
		default:
			target = ContactsListRequestActivity.class;
			break;
		}
		IntentHelper.startActivityWithAnim(getActivity(), new Intent(getActivity(), target));
	}
}
