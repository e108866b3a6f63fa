/*
 * Any click on the attached view asks ActivityNavigator's shared instance to cancel the browser
 * activity this listener was built with.
 */
package com.mitenex.photobank;

import android.view.View;

import com.mitenex.photobank.util.ActivityNavigator;

class ActionClickListener implements android.view.View.OnClickListener {
	
	final FileBrowserActivity browser;
	
	ActionClickListener(FileBrowserActivity browser) {
		this.browser = browser;
	}

	@Override
	public void onClick(View v) {
		ActivityNavigator.getInstance().cancel(browser);
	}
}
