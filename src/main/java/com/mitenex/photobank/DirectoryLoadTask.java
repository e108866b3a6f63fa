/*
 * Fills the browser's adapter from a background listing. onPreExecute clears the adapter on the UI
 * thread, doInBackground sorts the names and publishes one item per folder, and onProgressUpdate
 * appends each item on the UI thread. The browser's currentDir is the state that the listing both
 * sets and reads.
 */
package com.mitenex.photobank;

import android.os.AsyncTask;

import com.mitenex.photobanklite.R;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * Lists the readable subfolders of one directory in the background, adding them to browser.adapter
 * one at a time.
 */
class DirectoryLoadTask extends AsyncTask<File, FileBrowserItem, Void> {
  final FileBrowserActivity browser;

  DirectoryLoadTask(FileBrowserActivity browser) {
    super();
    this.browser = browser;
  }

	@Override
	protected Void doInBackground(File... dirs) {

    // Only dirs[0] is used. currentDir is set from the background thread before listing.
    browser.currentDir = dirs[0];

		if (browser.currentDir.exists() && browser.currentDir.canRead()) {
			
			FilenameFilter dirFilter = new DirectoryFilter(this);
			
			String[] fileNames = browser.currentDir.list(dirFilter);
			if (fileNames.length > 0) {
				// This is plain String order, so uppercase names sort before lowercase ones.
				Arrays.sort(fileNames);
			}

			for (int ix = 0; ix < fileNames.length; ix++) {
				File realFile = new File(browser.currentDir, fileNames[ix]);
				boolean readable = realFile.canRead();
				// Every name already passed the filter's canRead check, so the locked icon shows
				// only if readability changed after listing.
				int resId = (readable) ? R.drawable.ic_folder_list_item
						: R.drawable.ic_folder_list_item_locked;
				
				if (realFile.isDirectory()) {
					
					publishProgress(new FileBrowserItem(fileNames[ix], resId, readable, new SimpleDateFormat(
							"yyyy/MM/dd HH:mm", Locale.US).format(new Date(realFile.lastModified()))));

				}
			}

			// An empty or fully filtered folder gets one placeholder row, so the list is never
			// blank.
			if (fileNames.length == 0){
				publishProgress(new FileBrowserItem("..."));
			}
		}
		return null;
	}
	
	@Override
	protected void onProgressUpdate(FileBrowserItem... values) {
		// Only the first value is added, which matches the single item passed to each
		// publishProgress call.
		browser.adapter.add(values[0]);
	}

  @Override
  protected void onPreExecute() {
    browser.adapter.clear();
  }
}
