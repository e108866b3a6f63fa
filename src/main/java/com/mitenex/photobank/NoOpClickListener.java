/*
 * Dialog button handler whose onClick has no effect, for buttons that need a listener but no
 * action.
 */
package com.mitenex.photobank;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {
	final LogViewActivity activity;
	
	NoOpClickListener(LogViewActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		// do nothing
	}
}
