/*
 * Animates the progress view by redrawing it, counting a frame on the layout and rescheduling
 * itself every 70 ms. It stops once the view's width reaches 20 pixels short of the screen width.
 */
package cn.tordenix.android.intwal;

class ScrollRunnable implements Runnable
{
  final IntWaWebLayout layout;
	ScrollRunnable(IntWaWebLayout layout)
	{
		this.layout=layout;
	}
  
  public void run()
   {
	 
	 if (layout.progressView.getProgressWidth()>=layout.displayMetrics.widthPixels-20)
	  {
		return;
	   }
	else
	  {
		layout.progressView.postInvalidate();
		layout.frameCount++;
		layout.handler.postDelayed(layout.scrollRunnable, 70);
	   }
}
}
