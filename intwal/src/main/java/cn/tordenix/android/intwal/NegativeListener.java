/*
 * Cancel button handler for the download dialog; it only dismisses the dialog and never touches
 * its owner.
 */
package cn.tordenix.android.intwal;

import android.content.DialogInterface;

class NegativeListener implements DialogInterface.OnClickListener{
	final DownloadUi owner;
	NegativeListener(DownloadUi owner)
	{
	  this.owner=owner;
	}
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
