/*
 * Reads or resets the saved limit and vendor choice in the background, then sets both spinners and
 * starts a load.
 */
package com.mitenex.photobank;

import android.os.AsyncTask;
import android.util.Log;

import com.mitenex.photobank.settings.AppSettings;

class SelectionLoadTask extends AsyncTask<Object, Void, long[]> {

	final ReviewActivity activity;
	SelectionLoadTask(ReviewActivity activity) {
		this.activity = activity;
	}

	@Override
	protected long[] doInBackground(Object... params) {
		// Params must be a Boolean refresh flag and then a Long vendor id; -1 means use the stored
		// id, and any other id is stored.
		Boolean refresh = (Boolean) params[0];
		Long vndId = (Long) params[1];
		if ( vndId == -1 )
			vndId = AppSettings.getInstance().getVendorId();
		else
			AppSettings.getInstance().setVendorId(vndId);
		int limit;
		// A refresh resets the limit to 1 and saves it.
		if ( ! refresh )
			limit = AppSettings.getInstance().getPosLimit();
		else {
			// Default
			limit = 1;
			AppSettings.getInstance().setPosLimit(limit);
		}
		return new long[] {limit, vndId};
	}

	@Override
	protected void onPostExecute(long[] limitVendor) {
		try {
			if (activity.limitSpinner == null || activity.vendorSpinner == null)
				return;
			long limit = limitVendor[0];
			long vndId = limitVendor[1];
			// An out-of-range saved limit falls back to position 0.
			if ( limit < 0 || limit >= activity.filterAdapter.getCount() )
				limit = 0;
			activity.limitSpinner.setSelection((int) limit);
			Long selectedId = null;
			for (int i = 0; i < activity.vendorSpinner.getCount(); i++) {
				if (activity.vendorSpinner.getItemIdAtPosition(i) == vndId) {
					activity.vendorSpinner.setSelection(i);
					selectedId = vndId;
					break;
				}
			}
			// If the vendor is not listed, the first one is used and saved; with an empty spinner
			// no load starts.
			if (selectedId == null && activity.vendorSpinner.getCount() > 0) {
				selectedId = activity.vendorSpinner.getItemIdAtPosition(0);
				AppSettings.getInstance().setVendorId(selectedId);
			}
			if (selectedId != null)
				activity.startLoad((int) limit, selectedId);
		} catch ( Exception e ) {
			Log.w(ReviewActivity.TAG, "Probably the activity has gone ", e);
		}
	}

}
