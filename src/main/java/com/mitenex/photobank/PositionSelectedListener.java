/*
 * Reloads the review list for the picked limit position, keeping the selected vendor.
 */
package com.mitenex.photobank;

import android.view.View;

import com.actionbarsherlock.internal.widget.IcsAdapterView;
import com.mitenex.photobank.settings.AppSettings;

class PositionSelectedListener implements IcsAdapterView.OnItemSelectedListener {
	final ReviewActivity activity;

	PositionSelectedListener(ReviewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemSelected(IcsAdapterView<?> adapterView, View view, int selAt, long selId) {
		// Only after IdleReadyHandler sets loading is the position stored in AppSettings and a
		// load started.
		if ( activity.loading ) {
			AppSettings.getInstance().setPosLimit(selAt);
			activity.startLoad(selAt, activity.vendorSpinner.getSelectedItemId());
		}
	}

	@Override
	public void onNothingSelected(IcsAdapterView<?> adapterView) {

	}
}
