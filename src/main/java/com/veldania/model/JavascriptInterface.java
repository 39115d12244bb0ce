/*
 * Declares callbacks and queries taking and returning strings for an implementing class. It
 * defines no behaviour itself.
 */
package com.veldania.model;

public interface JavascriptInterface {
	void onJSClick(String productId);

	String getNetworkType();

	void setImages(String ver);
	
	String getAppInfo();
	
	void setButtonDisable();
	void openAd2(String params);
	String getSouyueInfo();
	
	void gotoSRP(String keyword, String type);
	
	void gotoShare();
}
