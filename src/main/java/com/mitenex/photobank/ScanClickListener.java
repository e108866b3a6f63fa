/*
 * Click handler that asks the main activity to show its folder picker with request code 0.
 */
package com.mitenex.photobank;

import android.view.View;

class ScanClickListener implements View.OnClickListener {
	final MainActivity activity;
	
	ScanClickListener(MainActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		this.activity.showFolderPicker(0);
	}
	
}
