/*
 * Writes a fixed name into the preference's folder text field when a dialog button is clicked. The
 * name must hold at least five characters or substring throws.
 */
package com.mitenex.photobank;

import android.content.DialogInterface;

class CustomMediaSourceNameListener implements DialogInterface.OnClickListener {
	final CustomMediaSourcePreference preference;
	final String name;

	CustomMediaSourceNameListener(CustomMediaSourcePreference preference, String name) {
		this.preference = preference;
		this.name = name;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// show the name without its last five characters
		preference.folderText.setText(name.substring(0, name.length() - 5));
	}
}
