/*
 * Finds the media source folder off the main thread. Back on the main thread, it starts a new
 * enqueue scan when that folder differs from activity.mediaSourcePath. A custom source from
 * AppSettings is used only when it is enabled and readable; otherwise StorageManager picks one.
 */
package com.mitenex.photobank;

import android.os.AsyncTask;

import com.mitenex.photobank.settings.AppSettings;
import com.mitenex.photobank.services.BackupFilesService;
import com.mitenex.photobank.services.DeleteAllService;
import com.mitenex.photobank.services.EnqueueFilesService;
import com.mitenex.photobank.storage.StorageManager;

import java.io.File;

class DestinationPathTask extends AsyncTask<Void, Void, String> {
        final MainActivity activity;
        DestinationPathTask (MainActivity activity) {
			this.activity = activity;
        }

        @Override
        protected String doInBackground(Void... params) {
            String dest = null;
            // When the custom source is enabled but empty, missing, not a directory or unreadable,
            // the result is null rather than a fallback to StorageManager.
            if ( AppSettings.getInstance().isCustomMediaSourceEnabled() ) {
                dest = AppSettings.getInstance().getCustomMediaSource();
                if ( dest != null && dest.trim().length() > 0 ) {
                    File f = new File(dest);
                    if ( f.exists() && f.isDirectory() && f.canRead() )
                        return dest.trim();
                }
                dest = null;
            }
            else
                dest = StorageManager.getInstance().getBestMediaDirectory();
            return dest;
        }

        protected void onPostExecute(String dest) {
			super.onPostExecute(dest);
            // Proceeds only when checkScheduled is set and the old and new paths differ, with null
            // treated as a value: null then a path counts as a change, null then null does not.
            if ( activity.checkScheduled && (activity.mediaSourcePath != null || dest != null)
                    && (activity.mediaSourcePath == null || dest == null || !activity.mediaSourcePath.equals(dest)) ) {
                activity.mediaSourcePath = dest;
                // No scan starts while a delete, backup or enqueue service runs, but the new path
                // is kept.
                if ( !DeleteAllService.isRunning() && !BackupFilesService.isRunning() && ! EnqueueFilesService.isRunning() ) {
                    activity.startEnqueueScan();
                }
            }
        }
    }
