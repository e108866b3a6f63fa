/*
 * Negative-button handler for PreDeleteDialog that does nothing itself; AlertDialog still
 * dismisses the dialog after the click.
 */
package com.mitenex.photobank;

import android.content.DialogInterface;

class PreDeleteCancelListener implements DialogInterface.OnClickListener {
	
	final PreDeleteDialog dialog;
	
	PreDeleteCancelListener(PreDeleteDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// do nothing
	}
}
