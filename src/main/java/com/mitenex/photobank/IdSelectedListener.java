/*
 * Reloads the review list for the vendor picked in the spinner, keeping the current limit.
 */
package com.mitenex.photobank;

import android.view.View;

import com.actionbarsherlock.internal.widget.IcsAdapterView;
import com.mitenex.photobank.settings.AppSettings;

class IdSelectedListener implements IcsAdapterView.OnItemSelectedListener {
	final ReviewActivity activity;

	IdSelectedListener(ReviewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemSelected(IcsAdapterView<?> adapterView, View view, int selAt, long selId) {
		// Selections made before IdleReadyHandler sets loading are ignored, and their id is not
		// stored.
		if ( activity.loading ) {
			AppSettings.getInstance().setVendorId(selId);
			activity.startLoad(activity.limitSpinner.getSelectedItemPosition(), selId);
		}
	}

	@Override
	public void onNothingSelected(IcsAdapterView<?> adapterView) {

	}
}
