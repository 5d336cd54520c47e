/*
 * Confirm button handler for the download dialog; it only dismisses the dialog, so no download is
 * started from here.
 */
package cn.tordenix.android.intwal;

import android.content.DialogInterface;

class PositiveListener implements DialogInterface.OnClickListener{
	final DownloadUi owner;
	PositiveListener(DownloadUi owner)
	{
	  this.owner=owner;
	}
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
