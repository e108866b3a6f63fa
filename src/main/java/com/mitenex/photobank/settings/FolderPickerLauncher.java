/*
 * Connects a CustomMediaSourcePreference to the folder browser. Each pick method installs a
 * callback that launches FileBrowserActivity with request code 3. The host must forward its
 * onActivityResult to handleResult, which passes the chosen directory back to the preference.
 */
package com.mitenex.photobank.settings;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Build;

import com.mitenex.photobank.CustomMediaSourcePreference;

public class FolderPickerLauncher {
	private CustomMediaSourcePreference preference = null;;
	
	public FolderPickerLauncher(CustomMediaSourcePreference preference) {
		this.preference = preference;
	}
	
	public void handleResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results and other request codes are ignored, and the preference is left
		// unchanged.
		if (requestCode == 3) {
			if (resultCode == Activity.RESULT_OK) {
				String collectionPath = data.getStringExtra("com.mitenex.photobank.selectedDir");
				preference.setFolderPath(collectionPath);
			}	
		}
	}
	
	public void pickFolderFromActivity(Activity activity) {
		preference.setListener(new ActivityFolderRequestCallback(this, activity));		
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void pickFolderFromFragment(Fragment fragment) {
		preference.setListener(new FragmentFolderRequestCallback(this, fragment));
	}
}
