/*
 * Handles the folder-picker request from an Activity by opening FileBrowserActivity in folder-only
 * mode. It excludes the current destination folder from the choices when one is set.
 */
package com.mitenex.photobank.settings;

import android.app.Activity;
import android.content.Intent;

import com.mitenex.photobank.CustomMediaSourceCallback;
import com.mitenex.photobank.FileBrowserActivity;

import java.io.File;
import java.util.ArrayList;

class ActivityFolderRequestCallback implements CustomMediaSourceCallback {
	final FolderPickerLauncher owner;
	final Activity activity;
	
	ActivityFolderRequestCallback(FolderPickerLauncher owner, Activity activity){
		this.owner = owner;
		this.activity = activity;
	}
	
	@Override
	public void onAction() {
		Intent intent = new Intent(activity, FileBrowserActivity.class);
		intent.putExtra("com.mitenex.photobank.onlySelectFolder", true);
		
		String destinationPath = AppSettings.getInstance().getDestinationFolder();
		ArrayList<File> pathFilter = new ArrayList<File>();
		// The destination is empty when unset, and then the excludedPaths extra is left out
		// entirely.
		if (destinationPath.length() > 0)
			pathFilter.add(new File(destinationPath));
		if (pathFilter.size() > 0)
			intent.putExtra("com.mitenex.photobank.excludedPaths", pathFilter);
		
		// Request code 3 must match the code FolderPickerLauncher.handleResult checks.
		activity.startActivityForResult(intent, 3);
	}
}
