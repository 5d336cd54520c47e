// Stand-in for the ad-aggregation SDK's adapter base class (another maker's, served by no
// registry): only the members Adapter32 uses, and startHandle, the aggregator's call into it.
package com.jallatix.android.agg.adapter;

import android.util.DisplayMetrics;
import android.view.View;

import com.jallatix.android.agg.bean.AdSageAggRation;
import com.jallatix.android.agg.view.AdSageLayout;
import com.jallatix.android.agg.view.AdSageSize;

import java.lang.ref.WeakReference;

public abstract class Adapter0 {
	/** How long an ad request may take before the aggregator counts it as failed. */
	public static final long REQUEST_TIMEOUT_MILLIS = 15000;

	protected final WeakReference<AdSageLayout> adLayoutReference;
	protected final AdSageAggRation ration;
	protected final String token;
	protected View adView;
	/** True until the first answer (ad, failure or timeout) arrives. */
	protected boolean isFirstReceiveOrFail = true;
	protected int adMaxWidth;
	protected float density;

	private final Runnable requestTimeout = new Runnable() {
		public void run() {
			if (isFirstReceiveOrFail) {
				onAdapterFailedToReceiveAd();
			}
		}
	};

	public Adapter0(AdSageLayout adLayout, AdSageAggRation ration, String token) {
		this.adLayoutReference = new WeakReference<AdSageLayout>(adLayout);
		this.ration = ration;
		this.token = token;
		DisplayMetrics metrics = adLayout.getResources().getDisplayMetrics();
		adMaxWidth = metrics.widthPixels;
		density = metrics.density;
	}

	/** The aggregator's start: runs handle and shows the banner view it made, if any. */
	public void startHandle() {
		try {
			handle();
			if (adView != null) {
				adLayoutReference.get().addView(adView);
			}
		} catch (Exception e) {
			onAdapterFailedToReceiveAd();
		}
	}

	protected abstract void handle() throws Exception;

	public abstract void cancelHandle();

	public abstract boolean hasViewSize(AdSageSize adSageSize);

	protected abstract void willDestroy();

	protected void addRequestTimer() {
		adLayoutReference.get().getHandler().postDelayed(requestTimeout, REQUEST_TIMEOUT_MILLIS);
	}

	protected void onAdapterReceiveAd() {
		AdSageLayout adLayout = answered();
		if (adLayout != null) {
			adLayout.adReceived(this);
		}
	}

	protected void onAdapterFailedToReceiveAd() {
		AdSageLayout adLayout = answered();
		if (adLayout != null) {
			adLayout.addRollOverTask();
		}
	}

	private AdSageLayout answered() {
		isFirstReceiveOrFail = false;
		AdSageLayout adLayout = adLayoutReference.get();
		if (adLayout != null) {
			adLayout.getHandler().removeCallbacks(requestTimeout);
		}
		return adLayout;
	}
}
