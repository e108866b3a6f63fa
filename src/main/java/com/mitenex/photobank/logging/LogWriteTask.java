/*
 * Runs AppLog.writeToFile on a background thread; AppLog.clear uses it with empty text and append
 * false to truncate the log file. An IOException is only logged, under AppLog's tag.
 */
package com.mitenex.photobank.logging;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.IOException;

class LogWriteTask extends AsyncTask<Void, Void, Void> {

	final AppLog owner;
	private String text;
	private File file;
	private boolean append;
	
	LogWriteTask(AppLog owner, String text, File file, boolean append) {
		this.owner = owner;
		this.text = text;
		this.file = file;
		this.append = append;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		
		try {
			owner.writeToFile(text, file, append);
		} catch (IOException exc) {
			Log.e(AppLog.TAG, "Exception saving file", exc);
		}
		
		return null;
	}

	

}
