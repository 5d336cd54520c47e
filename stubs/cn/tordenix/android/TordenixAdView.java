// Stand-in for the banner ad SDK's view (an ad service, not rebuilt here): an empty view that
// keeps its listener; no ad is fetched, so a run tells the listener itself.
package cn.tordenix.android;

import android.app.Activity;
import android.view.View;

public class TordenixAdView extends View {
	private OnBannerAdListener listener;

	public TordenixAdView(Activity activity, String key) {
		super(activity);
	}

	public void setOnBannerAdListener(OnBannerAdListener listener) {
		this.listener = listener;
	}

	public OnBannerAdListener getOnBannerAdListener() {
		return listener;
	}
}
