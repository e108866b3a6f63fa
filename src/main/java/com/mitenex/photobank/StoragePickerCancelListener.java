/*
 * Dismisses the Dialog held by the StoragePickerDialog fragment on click, without calling the
 * listener, so the picker closes with no callback.
 */
package com.mitenex.photobank;

import android.content.DialogInterface;

class StoragePickerCancelListener implements DialogInterface.OnClickListener {
	
	final StoragePickerDialog dialog;
	
	StoragePickerCancelListener(StoragePickerDialog dialog){
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		dialog.getDialog().dismiss();
	}
}
