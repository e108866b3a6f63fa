/*
 * Any click on the attached view asks the browser to confirm its current selection.
 */
package com.mitenex.photobank;

import android.view.View;

class ParentClickListener implements View.OnClickListener {
	
	final FileBrowserActivity browser;
	
	ParentClickListener(FileBrowserActivity browser) {
		this.browser = browser;
	}

	@Override
	public void onClick(View v) {
		browser.confirmSelection();
	}
}
