// Stand-in for the ad-aggregation SDK's banner layout (another maker's, served by no registry):
// holds the adapters' views, counts the ads it was told of and the rollovers to another network.
package com.jallatix.android.agg.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.jallatix.android.agg.adapter.Adapter0;

import java.lang.ref.WeakReference;

public class AdSageLayout extends FrameLayout {
	private final WeakReference<Activity> activityReference;
	private final AdSageSize adSageSize;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private int adsReceived;
	private int rollOvers;

	public AdSageLayout(Activity activity, AdSageSize adSageSize) {
		super(activity);
		this.activityReference = new WeakReference<Activity>(activity);
		this.adSageSize = adSageSize;
	}

	public WeakReference<Activity> getActivityReference() {
		return activityReference;
	}

	public AdSageSize getAdSageSize() {
		return adSageSize;
	}

	/**
	 * Always gives a main-looper handler, even before the layout is attached. Android's
	 * View.getHandler returns null while the view is detached.
	 */
	@Override
	public Handler getHandler() {
		return handler;
	}

	public void adReceived(Adapter0 adapter) {
		adsReceived++;
	}

	/** Moves on to the next ad network; this stand-in has none and only counts. */
	public void addRollOverTask() {
		rollOvers++;
	}

	public int getAdsReceived() {
		return adsReceived;
	}

	public int getRollOvers() {
		return rollOvers;
	}

	public static class RemoveViewRunnable implements Runnable {
		private final AdSageLayout adLayout;
		private final View view;

		public RemoveViewRunnable(AdSageLayout adLayout, View view) {
			this.adLayout = adLayout;
			this.view = view;
		}

		public void run() {
			adLayout.removeView(view);
		}
	}
}
