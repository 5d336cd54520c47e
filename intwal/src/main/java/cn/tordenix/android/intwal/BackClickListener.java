package cn.tordenix.android.intwal;

import android.content.DialogInterface;

class BackClickListener implements DialogInterface.OnClickListener{
		private final IntWaWebViewClient client;
	BackClickListener(IntWaWebViewClient iwv)
	{
		this.client=iwv;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		client.layout.goback();
	}

	}
