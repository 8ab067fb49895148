/*
 * Confirms the JavaScript result the TvWebChromeClient is holding when a dialog button is clicked,
 * then cancels the dialog.
 */
package com.tv;

import android.content.DialogInterface;

class AlertDialogConfirmListener implements DialogInterface.OnClickListener
{
	final TvWebChromeClient dialogHost;
	
	AlertDialogConfirmListener(TvWebChromeClient dialogHost)
	{
		this.dialogHost = dialogHost;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialogHost.jsResult.confirm();
		// Cancelling dismisses the dialog and fires its cancel listener, if any.
		dialog.cancel();
	}
}
