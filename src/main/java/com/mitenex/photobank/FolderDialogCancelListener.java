/*
 * Dialog button handler with an empty body, so a click causes no browser action beyond the
 * dialog's own button handling.
 */
package com.mitenex.photobank;

import android.content.DialogInterface;

class FolderDialogCancelListener implements DialogInterface.OnClickListener {
	
	final FileBrowserActivity browser;
	
	FolderDialogCancelListener(FileBrowserActivity browser) {
		this.browser = browser;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {

	}
}
