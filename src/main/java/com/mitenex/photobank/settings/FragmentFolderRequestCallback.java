/*
 * Launches FileBrowserActivity in folder-only mode from a Fragment, using request code 3.
 */
package com.mitenex.photobank.settings;

import android.app.Fragment;
import android.content.Intent;

import com.mitenex.photobank.CustomMediaSourceCallback;
import com.mitenex.photobank.FileBrowserActivity;

class FragmentFolderRequestCallback implements CustomMediaSourceCallback {
	final FolderPickerLauncher owner;
	final Fragment fragment;
	
	FragmentFolderRequestCallback(FolderPickerLauncher owner, Fragment fragment){
		this.owner = owner;
		this.fragment = fragment;
	}
	
	@Override
	public void onAction() {
		Intent intent = new Intent(fragment.getActivity(), FileBrowserActivity.class);
		intent.putExtra("com.mitenex.photobank.onlySelectFolder", true);
		// Starting from the fragment sends the result to the fragment's onActivityResult. Unlike
		// the Activity variant, no excluded paths are passed.
		fragment.startActivityForResult(intent, 3);				
	}
}
