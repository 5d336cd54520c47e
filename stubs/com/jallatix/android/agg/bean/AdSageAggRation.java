// Stand-in for the ad-aggregation SDK's network entry (another maker's, served by no registry):
// the two keys of this network's account.
package com.jallatix.android.agg.bean;

public class AdSageAggRation {
	public String key;
	public String key2;

	public AdSageAggRation(String key, String key2) {
		this.key = key;
		this.key2 = key2;
	}
}
