package com.mitenex.photobank.imaging;

import android.os.AsyncTask;

/**
 * Runs the cache work of an {@link ImageFetcher} off the main thread, asked for by code:
 * 0 pauses the workers, 1 initializes the disk cache, 2 lets the workers go on, 3 aborts the
 * work and closes the cache.
 */
class CacheControlTask extends AsyncTask<Integer, Void, Void> {

	private final ImageFetcher fetcher;

	CacheControlTask(ImageFetcher fetcher) {
		this.fetcher = fetcher;
	}

	@Override
	protected Void doInBackground(Integer... params) {
		switch (params[0]) {
		case 0:
			// workers block on the lock at the start of loadImage
			synchronized (fetcher.pauseWorkLock) {
				fetcher.pauseWork = true;
			}
			break;
		case 1:
			fetcher.initDiskCache();
			break;
		case 2:
			synchronized (fetcher.pauseWorkLock) {
				fetcher.pauseWork = false;
				fetcher.pauseWorkLock.notifyAll();
			}
			break;
		case 3:
			// released workers skip their remaining steps
			synchronized (fetcher.pauseWorkLock) {
				fetcher.exitTasksEarly = true;
				fetcher.pauseWork = false;
				fetcher.pauseWorkLock.notifyAll();
			}
			fetcher.closeCache();
			break;
		}
		return null;
	}
}
