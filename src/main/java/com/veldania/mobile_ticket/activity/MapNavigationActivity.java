/*
 * Shows a place's name and address from the Intent extras and, on the right navigation button,
 * asks a map app to open a geo: URI for the coordinates. If no app can handle it, a toast is shown
 * instead.
 */
package com.veldania.mobile_ticket.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.veldania.igupwyw.R;
import com.veldania.ui.help.ToastHelper;
import com.veldania.util.Utils;

/**
 * 显示地点(名称、地址)，导航交给地图应用(geo: Intent)
 */
public class MapNavigationActivity extends AbstractBaseActivity {
	private String lat, lng, address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_navigation);
		// Nothing is fetched here, so the inherited loadingHelp is dismissed at once.
		loadingHelp.dismiss();
		String title = getIntent().getStringExtra("title");
		address = getIntent().getStringExtra("address");
		lat = getIntent().getStringExtra("latitude");
		// The extra key is spelled "longtitude"; senders must use that exact key.
		lng = getIntent().getStringExtra("longtitude");
		navi.setTitle(title);
		navi.showRight(R.string.navigation);
		((TextView) findViewById(R.id.tv_map_company_name)).setText(title);
		((TextView) findViewById(R.id.tv_map_company_address)).setText(address);
	}

	@Override
	public void onRightClick(View v) {
		// For lat "30.1", lng "120.2", address "A B" this gives
		// "geo:30.1,120.2?q=30.1,120.2(A%20B)", labelling the pin with the address.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + lat + "," + lng
				+ "?q=" + lat + "," + lng + "(" + Uri.encode(address) + ")"));
		if (Utils.isIntentSafe(this, intent)) {
			startActivity(intent);
		} else {
			ToastHelper.getInstance().show(R.string.no_map_app);
		}
	}
}
