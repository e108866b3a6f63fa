/*
 * Closes the picker, then calls the listener's onRemoved with its request code;
 * StoragePickerDialog offers this button only for request code 1.
 */
package com.mitenex.photobank;

import android.content.DialogInterface;

class StoragePickerClearListener implements DialogInterface.OnClickListener {
	
	final StoragePickerDialog dialog;

	StoragePickerClearListener(StoragePickerDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		dialog.getDialog().dismiss();
		dialog.listener.onRemoved(dialog.requestCode);
	}
}
