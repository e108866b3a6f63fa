/*
 * Closes the LimitReachedDialog fragment given to the constructor; the onClick parameter also
 * named dialog is shadowed, so this.dialog is the fragment.
 */
package com.mitenex.photobank;

import android.content.DialogInterface;

/**
 * dismisses the limit reached dialog
 *
 */
class DismissClickListener implements DialogInterface.OnClickListener {
	final LimitReachedDialog dialog; 
	
	DismissClickListener(LimitReachedDialog fragment){
		this.dialog = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		this.dialog.dismiss();
	}	
}
