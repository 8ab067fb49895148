/*
 * Cancel-button handler for a dialog: it cancels the result held by the web chrome client, then
 * closes the dialog.
 */
package com.tv;

import android.content.DialogInterface;

class ConfirmDialogCancelListener implements DialogInterface.OnClickListener
{
	final TvWebChromeClient dialogHost;
	
	ConfirmDialogCancelListener(TvWebChromeClient dialogHost)
	{
		this.dialogHost = dialogHost;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialogHost.jsResult.cancel();
		dialog.cancel();
	}
}
