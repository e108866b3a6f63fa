/*
 * Mirrors each check-box toggle in PreDeleteDialog into its selected list by vendor name. The
 * value of which indexes the vendorNames array that supplied the items.
 */
package com.mitenex.photobank;

import android.content.DialogInterface;

class PreDeleteChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
	
	final PreDeleteDialog dialog;
	
	PreDeleteChoiceListener(PreDeleteDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(DialogInterface d, int which, boolean isChecked) {
		String item = dialog.vendorNames[which];
		if (isChecked){
			dialog.selected.add(item);
		} else if (dialog.selected.contains(item)) {
			dialog.selected.remove(item);
		}
	}
}
