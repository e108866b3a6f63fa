/*
 * Handles a tap on a picker row by mapping the row position back to its volume, creating that
 * volume's directory if it is missing, and passing the volume and request code to the listener.
 */
package com.mitenex.photobank;

import android.content.DialogInterface;

import com.mitenex.photobank.storage.StorageVolume;

import java.io.File;
import java.util.ArrayList;

class StoragePickerItemListener implements DialogInterface.OnClickListener {
	
	final StoragePickerDialog dialog;
	final ArrayList indexes;
	
	StoragePickerItemListener(StoragePickerDialog dialog , ArrayList indexes){
		this.dialog = dialog;
		this.indexes = indexes;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		// Here which is the row position; indexes translates it past the excluded entries to the
		// storageItems index.
		StorageVolume storageItem = (StorageVolume) dialog.storageItems.get((Integer)indexes.get(which));
		File targetDir = new File(storageItem.path);

		if (!targetDir.exists()) {
			targetDir.mkdirs();
		}
		
		dialog.listener.onItemChosen(storageItem, dialog.requestCode);
	}
}
