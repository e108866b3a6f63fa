/*
 * Dialog button handler that empties the log text view, clears the stored log through AppLog with
 * the activity as context, then shows the empty state.
 */
package com.mitenex.photobank;

import android.content.DialogInterface;

import com.mitenex.photobank.logging.AppLog;

class ClearLogClickListener implements DialogInterface.OnClickListener {
	final LogViewActivity activity;
	
	ClearLogClickListener(LogViewActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		// clear log data
		activity.logText.setText("");
		AppLog.getInstance().clear(activity);		  		
		activity.showEmptyState(); // refresh screen
	}
	
}
