package com.mitenex.photobank;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.mitenex.photobank.services.BackupFilesService;
import com.mitenex.photobank.services.EnqueueFilesService;
import com.mitenex.photobank.settings.FolderPickerLauncher;

/**
 * The settings screen from Honeycomb on, opened from the preference headers. It loads the
 * preference xml named by its "resource" argument into the app's named store and, as the
 * pre-Honeycomb branch of EditPreferencesActivity does, ties the custom media source to the
 * folder browser.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
@SuppressWarnings("deprecation")
public class SettingsFragment extends PreferenceFragment {

	private FolderPickerLauncher mediaSourceHandler = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The store is named before the preferences load, so they read and write it.
		PreferenceManager preferenceManager = getPreferenceManager();
		preferenceManager.setSharedPreferencesName("com.mitenex.photobanklite.Prefs");
		preferenceManager.setSharedPreferencesMode(Context.MODE_PRIVATE);

		String resource = getArguments().getString("resource");
		addPreferencesFromResource(getResources().getIdentifier(resource, "xml", getActivity().getPackageName()));

		CustomMediaSourcePreference mediaSourcePreference = (CustomMediaSourcePreference) findPreference("mediaSourcePreference");

		if (EnqueueFilesService.isRunning() || BackupFilesService.isRunning()) {
			// some files are still copying... halt any settings editing at the moment
			mediaSourcePreference.setEnabled(false);
		}

		mediaSourceHandler = new FolderPickerLauncher(mediaSourcePreference);
		mediaSourceHandler.pickFolderFromFragment(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The browser started by the browse button answers here, with request code 3.
		mediaSourceHandler.handleResult(requestCode, resultCode, data);
	}
}
