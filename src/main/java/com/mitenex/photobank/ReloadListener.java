/*
 * On click, calls the browser's navigateTo with null instead of a target directory.
 */
package com.mitenex.photobank;

import android.view.View;

class ReloadListener implements View.OnClickListener {
	
	final FileBrowserActivity browser;
	
	ReloadListener(FileBrowserActivity browser) {
		this.browser = browser;
	}

	@Override
	public void onClick(View v) {
		browser.navigateTo(null);
	}
}
