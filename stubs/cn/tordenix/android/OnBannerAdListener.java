// Stand-in for the banner ad SDK's listener (an ad service, not rebuilt here).
package cn.tordenix.android;

public interface OnBannerAdListener {
	void onLoadAdOk();

	void onLoadAdError(String error);

	void onNetWorkError();
}
