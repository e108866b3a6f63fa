/*
 * Empty positive-button handler given to the builder; PreDeleteDialog.onResume then replaces the
 * button's click listener with PreDeleteConfirmListener.
 */
package com.mitenex.photobank;

import android.content.DialogInterface;

class PreDeleteOkListener implements DialogInterface.OnClickListener {
	
	final PreDeleteDialog dialog;
	
	PreDeleteOkListener(PreDeleteDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// do nothing
	}
}
