/*
 * Routes a click on the attached view to the onAction callback held in the preference's listener
 * field.
 */
package com.mitenex.photobank;

import android.view.View;

class CustomMediaSourceBrowseListener implements View.OnClickListener {
	final CustomMediaSourcePreference preference;

	CustomMediaSourceBrowseListener(CustomMediaSourcePreference preference) {
		this.preference = preference;
	}
	
	@Override
	public void onClick(View v) {
		preference.listener.onAction();		
	}
}
