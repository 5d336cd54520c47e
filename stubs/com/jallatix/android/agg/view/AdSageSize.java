// Stand-in for the ad-aggregation SDK's ad sizes (another maker's, served by no registry).
package com.jallatix.android.agg.view;

public enum AdSageSize {
	AdSageSize_640X100, AdSageSize_480X75, AdSageSize_320X50, AdSageSize_Auto, AdSageSize_FullScreen
}
