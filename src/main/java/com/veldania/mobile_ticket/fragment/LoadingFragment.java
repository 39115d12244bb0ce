/*
 * Shows the loading state of loading_frag as soon as its view is created; the host switches it to
 * error or back to loading through onError and onLoading. A retry click on the error view does
 * nothing here.
 */
package com.veldania.mobile_ticket.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldania.igupwyw.R;
import com.veldania.ui.help.LoadingHelp;

public class LoadingFragment extends Fragment implements LoadingHelp.LoadingClickListener {

	private LoadingHelp loadingHelp;
	public static final String TAG = "LoadingFragment";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.loading_frag, container, false);
		loadingHelp = new LoadingHelp(root, this);
		onLoading();
		return root;
	}

	@Override
	public void onLoadFromError(LoadingHelp loadingHelp) {

	}
	
	public void onError(){
		loadingHelp.onError();
	}
	
	public void onLoading(){
		loadingHelp.onLoading();
	}
	
}
