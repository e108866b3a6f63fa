package com.mitenex.photobank.imaging;

import android.graphics.Bitmap;

/**
 * Storage container for the picture result of a BitmapWorkerTask.
 */
class LoadResult {
	// callback result holder
	final ImageFetcher fetcher;
	/**
	 * Either may be null: nothing was loaded, audio has no bitmap, or displayBitmap cleared both
	 * after cancellation.
	 */
	Bitmap bitmap;
	Long duration;

    /**
     * Constructor
     * 
     * @param fetcher Parent instance 
     * @param bitmap Resolved picture 
     * @param duration Resolved playback duration
     */
    public LoadResult(ImageFetcher fetcher, Bitmap bitmap, Long duration) {
        this.fetcher = fetcher;
        this.bitmap = bitmap;
        this.duration = duration;
    }
	
}
