/*
 * Dialog button handler that sends the web layout owned by the given client back one page when it
 * is pressed.
 */
package cn.tordenix.android.intwal;

import android.content.DialogInterface;

class BackClickListener implements DialogInterface.OnClickListener{
		private final IntWaWebViewClient client;
	BackClickListener(IntWaWebViewClient client)
	{
		this.client=client;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		client.layout.goback();
	}

	}
