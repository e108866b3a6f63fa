/*
 * Closes the picker, then calls the listener's onSelected with its request code. Unlike an item
 * tap, no volume is passed.
 */
package com.mitenex.photobank;

import android.content.DialogInterface;

class StoragePickerCustomPathListener implements DialogInterface.OnClickListener {
	
	final StoragePickerDialog dialog;
	
	StoragePickerCustomPathListener(StoragePickerDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		dialog.getDialog().dismiss();
		dialog.listener.onSelected(dialog.requestCode);
	}
}
