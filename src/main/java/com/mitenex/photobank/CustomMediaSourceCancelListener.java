/*
 * Dialog button handler whose click does nothing itself; the dialog's standard button handling
 * alone decides what follows.
 */
package com.mitenex.photobank;

import android.content.DialogInterface;

class CustomMediaSourceCancelListener implements DialogInterface.OnClickListener {
	final CustomMediaSourcePreference preference;

	CustomMediaSourceCancelListener(CustomMediaSourcePreference preference) {
		this.preference = preference;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// do nothing
	}
}
