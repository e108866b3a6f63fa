/*
 * Cancels the Dialog owned by the given DeleteConfirmDialog fragment on click, ignoring the passed
 * dialog interface and button index.
 */
package com.mitenex.photobank;

import android.content.DialogInterface;

class DeleteConfirmCancelListener implements DialogInterface.OnClickListener {
	
	final DeleteConfirmDialog dialog;
	
	DeleteConfirmCancelListener(DeleteConfirmDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		dialog.getDialog().cancel();
		
	}

}
