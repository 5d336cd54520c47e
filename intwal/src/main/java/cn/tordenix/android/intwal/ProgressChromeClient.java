/*
 * Hides the loading and progress overlays once page progress passes 40 percent, which happens
 * before onPageFinished hides them again.
 */
package cn.tordenix.android.intwal;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class ProgressChromeClient extends WebChromeClient{
	
	final IntWaWebLayout layout;
	ProgressChromeClient(IntWaWebLayout layout)
	{
		this.layout=layout;
		
	}
	
	public void onProgressChanged(WebView view, int progress)
	{
		if(progress>40)
		{
			layout.loadingView.setVisibility(View.GONE);
			layout.progressView.setVisibility(View.GONE);
		}
	
	}
}
