package com.mitenex.photobank.imaging;

import android.os.AsyncTask;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Base of the thumbnail workers: an AsyncTask taking the work arguments as objects, run on the
 * workers' own small thread pool so that they queue apart from the other background tasks.
 */
abstract class BackgroundTask extends AsyncTask<Object, Void, Object> {

	// shared by all workers
	static final Executor executor = Executors.newFixedThreadPool(2);
}
