/*
 * Keeps the wall's WebView and its loading overlays in step with page loads, and keeps links
 * inside the view. A finished page clears the first-load flag on OpenIntegralWall, marks queued
 * completed ids through the page's setcomplete script and hides the overlays. A load error hides
 * the view and shows an alert whose button sends the layout back.
 */
package cn.tordenix.android.intwal;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class IntWaWebViewClient extends WebViewClient{
final IntWaWebLayout layout;

IntWaWebViewClient(IntWaWebLayout layout)
{
	this.layout=layout;
}
	
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL here and returning true keeps navigation inside this WebView.
			view.loadUrl(url);
			layout.m_webView.setVisibility(View.VISIBLE);
			return true;
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			if(OpenIntegralWall.getInstance()!=null){
				
				OpenIntegralWall.getInstance().setFirst(false);
		
			}
			
			// Images are fetched only once the page itself has finished loading.
			layout.m_webView.getSettings().setBlockNetworkImage(false);
			
			if(url.endsWith(".apk"))
			{
				Intent intent = layout.context.getPackageManager().getLaunchIntentForPackage("packname"); 
				// start apk 
				if (null != intent) {   
					layout.context.startActivity(intent); 
				}
			}
			
			DebugLog.log("ids.length="+layout.completedIds.size());
			
			// Each queued id is pushed to the page, so id 7 runs setcomplete('7'). The list is
			// cleared afterwards so each id is sent only once.
			for(int i=0;i<layout.completedIds.size();i++)
			{
				int j=layout.completedIds.get(i);  
 
				layout.m_webView.loadUrl("javascript:setcomplete('"+j+"')");  
			}
			
			layout.completedIds.clear();
			layout.loadingView.setVisibility(View.GONE);
			layout.progressView.setVisibility(View.GONE);
		}
		@Override
		public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
			layout.m_webView.setVisibility(View.GONE);
			layout.loadingView.setVisibility(View.GONE);
			layout.pageLoaded=false;
			layout.progressView.setVisibility(View.GONE);
			if(OpenIntegralWall.getInstance()!=null){
				OpenIntegralWall.getInstance().setFirst(false);
		
			}
			
			AlertDialog.Builder builder = new AlertDialog.Builder(layout.context);
			builder.setTitle("提示")
			.setMessage("打开页面失败！请检查网络是否连接！")
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setPositiveButton("确认", new BackClickListener(this)).show();
		}
		
		
	
	}
