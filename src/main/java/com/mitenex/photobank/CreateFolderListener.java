/*
 * Handles the confirm button of a create-folder dialog by reading the typed name, rejecting it if
 * it is too long or excluded, and otherwise creating the folder inside the browser's current
 * directory and navigating into it.
 */
package com.mitenex.photobank;

import android.content.DialogInterface;
import android.widget.EditText;

import com.mitenex.photobank.util.FileUtils;
import com.mitenex.photobank.util.ToastHelper;
import com.mitenex.photobanklite.R;

import java.io.File;

class CreateFolderListener implements DialogInterface.OnClickListener {
	final FileBrowserActivity browser;
	final EditText nameInput;
	
	CreateFolderListener(FileBrowserActivity browser, EditText nameInput) {
		this.browser = browser;
		this.nameInput = nameInput;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		String name = nameInput.getText().toString().trim();
		// Blank or whitespace-only input is ignored silently, with no toast.
		if (name.length() > 0) {
		
			// The limit counts characters after trimming, so a 21-character name is rejected and a
			// 20-character name passes.
			if (name.length() > 20) {
				ToastHelper.show(browser, browser.getResources().getString(R.string.toast_dirname_too_long, 20));
				return;
			}
			
			File newDir = new File(browser.currentDir, name);
			
			if (FileUtils.isExcluded(browser.excludedPaths, newDir)){
				ToastHelper.show(browser, browser.getString(R.string.toast_not_this_folder));
				return;
			} else {
				// An existing folder reports failure instead of navigating; mkdir makes one level
				// only, so a name whose parent part is missing also fails.
				if (!newDir.exists() && newDir.mkdir()) {
					ToastHelper.show(browser, browser.getResources().getString(R.string.toast_new_dir_success, name));
					browser.navigateTo(newDir);
				} else {
					ToastHelper.show(browser, browser.getResources().getString(R.string.toast_new_dir_failure, name));
				}
			}
		}
	}
}
