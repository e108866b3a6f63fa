/*
 * On each click, re-reads the preference's check box and enables or disables both the browse
 * button and the folder text to match it.
 */
package com.mitenex.photobank;

import android.view.View;

class CustomMediaSourceToggleListener implements View.OnClickListener {
	final CustomMediaSourcePreference preference;

	CustomMediaSourceToggleListener(CustomMediaSourcePreference preference) {
		this.preference = preference;
	}
	
	@Override
	public void onClick(View v) {
		preference.browseButton.setEnabled(preference.activeCheckBox.isChecked());
		preference.folderText.setEnabled(preference.activeCheckBox.isChecked());
	}
}
