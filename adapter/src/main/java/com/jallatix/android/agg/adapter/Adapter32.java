/*
 * Adapts a third-party banner ad view to the aggregation layout. handle() initialises the SDK with
 * the ration's keys, then either rolls over to the next network for full-screen requests or builds
 * the banner view with this object as its listener. In both cases it starts a request timer. The
 * listener callbacks report success or failure to the base class. cancelHandle() and the failure
 * callback post the view's removal to the layout's handler, and hasViewSize() picks supported
 * sizes from adMaxWidth and density.
 */
package com.jallatix.android.agg.adapter;

import android.app.Activity;

import cn.aduu.android.AdManager;
import cn.tordenix.android.TordenixAdView;
import cn.tordenix.android.OnBannerAdListener;

import com.jallatix.android.agg.bean.AdSageAggRation;
import com.jallatix.android.agg.utils.AdSageAggLog;
import com.jallatix.android.agg.view.AdSageLayout;
import com.jallatix.android.agg.view.AdSageSize;

public class Adapter32 extends Adapter0 implements OnBannerAdListener {

	public Adapter32(AdSageLayout adLayout, AdSageAggRation inRation, String token) {
		super(adLayout, inRation, token);
	}

	@Override
	protected void handle() throws Exception {
		AdSageLayout adLayout = adLayoutReference.get();
		Activity activity = adLayout.getActivityReference().get();
		AdSageSize adSageSize = adLayout.getAdSageSize();
		AdManager.init(activity, ration.key, ration.key2, 20, 0, 0, 0);
		// Full-screen ads are not served by this network; move on to the next one
		if(adSageSize == AdSageSize.AdSageSize_FullScreen) {
			adLayout.addRollOverTask();
		} else {
			adView = new TordenixAdView(activity, ration.key);
			((TordenixAdView)adView).setOnBannerAdListener(this);
		}
		// The timer starts even after a rollover has been queued.
		addRequestTimer();
	}
	
	@Override
	public void onLoadAdError(String message) {
		AdSageAggLog.d("GUOMOB获取失败", "onReceiveFail");
		// The view is removed only while isFirstReceiveOrFail is set, but failure is reported in
		// every case.
		if(isFirstReceiveOrFail) {
			AdSageLayout adLayout = adLayoutReference.get();
			if(adLayout != null) {
				if(adView != null) {
					// Removal is posted to the layout's handler rather than done inline.
					adLayout.getHandler().post(new AdSageLayout.RemoveViewRunnable(adLayout, adView));
				}
			}
		}
		onAdapterFailedToReceiveAd();
	}

	@Override
	public void onLoadAdOk() {
		AdSageAggLog.d("TORDENIX 展示成功", "onReceiveSuccess");
		onAdapterReceiveAd();
	}
	
	@Override
	public void onNetWorkError() {
		
	}
	
	@Override
	public void cancelHandle() {
		AdSageLayout adLayout = adLayoutReference.get();
		if(adLayout != null){
			if(adLayout.getAdSageSize() != AdSageSize.AdSageSize_FullScreen){
				adLayout.getHandler().post(new AdSageLayout.RemoveViewRunnable(adLayout, adView));
			}
		}
	}
	
	@Override
	public boolean hasViewSize(AdSageSize adSageSize){
		// For example, 640X100 is supported only at width 720 with density 2.0. Auto is refused
		// only at width 800.
		boolean supported = false;
		// Sizes without a case, such as full-screen, keep the default false.
		switch (adSageSize)
		{
			case AdSageSize_640X100:
				if(adMaxWidth == 720 && density == 2.0f)
				{
					supported = true;
				}
				else
				{
					supported = false;
				}
				break;
			case AdSageSize_480X75:
				if(adMaxWidth == 480 || adMaxWidth == 540)
				{
					supported = true;
				}
				else
				{
					supported = false;
				}
				break;
			case AdSageSize_320X50:
				if(density == 1)
				{
					supported = true;
				}
				else
				{
					supported = false;
				}
				break;
			case AdSageSize_Auto:
				if(adMaxWidth == 800)
				{
					supported = false;
				}
				else
				{
					supported = true;
				}
				break;
		}
		return supported;
	}
	
	@Override
	protected void willDestroy() {
	}
}
