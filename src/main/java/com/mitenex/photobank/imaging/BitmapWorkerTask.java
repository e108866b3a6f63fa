package com.mitenex.photobank.imaging;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.mitenex.photobank.thumbnail.ThumbnailProvider;
import com.mitenex.photobank.util.MediaKinds;

import java.lang.ref.WeakReference;

/**
 * The actual bitmap loading and process task, executed asynchronously by the fetcher.
 * Its firing can be forced to abort by its caller. Its results are published to the view.
 */
class BitmapWorkerTask extends BackgroundTask {
	// reference to the ImageView to pass back result data to
    private final WeakReference imageViewRef;
    
    // task input information
    private ThumbnailProvider handler;
    /**
     * cancelPotentialWork reads this on the UI thread to decide whether this task already serves
     * the requested path. It is set only once loadImage starts.
     */
    String imagePath;
    private MediaFileInfo fileInfo;
    private int size;
    
    // caller reporter
    final ImageFetcher fetcher;

	
    /**
     * Constructor
     * 
     * @param fetcher Parent fetcher instance 
     * @param imageView Image view instance to be notified of the result 
     */
    public BitmapWorkerTask(ImageFetcher fetcher, ImageView imageView) {
    	this.fetcher = fetcher;
    	
        // setup view reference
        imageViewRef = new WeakReference(imageView);
    }

    
    /**
     * Returns the ImageView associated with the current work task.
     */
    private ImageView getAttachedImageView() {
        final ImageView imageView = (ImageView) imageViewRef.get();

        // only return the image view if this task is still the one attached to it
        final BitmapWorkerTask bitmapWorkerTask = ImageFetcher.getBitmapWorkerTask(imageView);

    	// Null when the view was collected or reused by a newer task, so stale results never reach
    	// a recycled view.
    	return (this == bitmapWorkerTask) ? imageView : null;
    }

    
    /**
     * The actual worker task.
     */
    @Override
    protected Object doInBackground(Object[] params) {
        return loadImage(params);
    }

    
    /**
     * Displays the picture and stores the duration in the view's file information.
     * 
     * @param result Result of loadImage
     */
    protected void displayBitmap(LoadResult result) {
    	// the task has already been cancelled
        if (isCancelled() || fetcher.exitTasksEarly) {
            // The results are discarded here, though loadImage has already cached them.
            result.bitmap = null;
            result.duration = null;
        }

    	// view visible ?
        final ImageView imageView = getAttachedImageView();

        // store duration directly in view
        if (result.duration != null && imageView != null) {
		    // potential media duration notification
        	final MediaFileInfo information = (MediaFileInfo) imageView.getTag();
			
            // The duration goes into the view's tag. The view is invalidated only when no bitmap
            // follows, since fadeInBitmap redraws otherwise.
            if (information != null) {
                // notify duration 
            	information.duration = result.duration;
		        
                // invalidate immediately the target view if we don't expect the thumbnail update
            	if (result.bitmap == null)
                	imageView.invalidate();
            }
        }

        // picture present ?
        if (result.bitmap != null && imageView != null) {
        	fetcher.fadeInBitmap(imageView, result.bitmap);
	    }
    }
    
    
    /**
     * Called after the work has finished; displays its result.
     * 
     * @param result Result of loadImage
     */
    @Override
    protected void onPostExecute(Object result) {
    	// set picture and duration
    	displayBitmap((LoadResult) result);
    }

    
    /**
     * Called if the work task has been canceled; wakes up tasks waiting on the pause lock.
     * 
     * @param result Result of loadImage
     */
    protected void onCancelled(LoadResult result) {
    	super.onCancelled(result);

    	// Waking the waiters lets tasks blocked in the pause loop re-check isCancelled and move
    	// on.
    	synchronized (fetcher.pauseWorkLock) {
            // signal the paused tasks, even if this task has been canceled 
    		fetcher.pauseWorkLock.notifyAll();
		}

    }
    
    
    /**
     * Called if the work task has been canceled.
     * 
     * @param result Result of loadImage
     */
    @Override
    protected void onCancelled(Object result) {
    	onCancelled((LoadResult) result);
    }

    
    /**
     * Loads the picture and the playback duration of a media file.
     *
     * @param args The first parameter is the file path, the second the media file
     * information of the file, the third the edge length of the requested picture.
     *
     * @return The loaded picture and duration
     */
    protected LoadResult loadImage(Object... args) {
    	Bitmap bitmap = null;
    	Long duration = null;
        
    	// read task parameters
    	imagePath = (String)args[0];
    	fileInfo = (MediaFileInfo)args[1];
        size = (Integer)args[2];
        // The weak handler may have been cleared, in which case neither a thumbnail nor a duration
        // is produced.
        handler = (fileInfo.formatHandler != null) ? (ThumbnailProvider) fileInfo.formatHandler.get() : null;
        
        // wait here if work is paused and the task is not cancelled
        synchronized (fetcher.pauseWorkLock) {
            // The loop re-checks after each wake-up; interrupts are swallowed.
            while (fetcher.pauseWork && !isCancelled()) {
                try {
                    fetcher.pauseWorkLock.wait();
                } catch (InterruptedException e) {}
            }
        }
        
        // get the bitmap from the disk cache
        // an audio file won't be in the cache
        if (fetcher.imageCache != null && !isCancelled() && 
        	getAttachedImageView() != null && !fetcher.exitTasksEarly && 
        	(fileInfo.type != MediaKinds.AUDIO )) {
        	// This may block until the disk cache has finished initializing.
        	bitmap = fetcher.imageCache.getBitmapFromDiskCache(imagePath);
        }

        // if the bitmap was not found in the cache, create it from the input file
        if (fileInfo.type != MediaKinds.AUDIO && bitmap == null && handler != null && !isCancelled() && getAttachedImageView() != null && !fetcher.exitTasksEarly) {
            // extract a new bitmap directly from input file according to its format
        	bitmap = handler.createThumbnail(imagePath, size, size, fetcher.imageSize);
        }
        
        // Unlike the bitmap steps, the duration read does not check exitTasksEarly.
        if ((fileInfo.type == MediaKinds.VIDEO) || (fileInfo.type == MediaKinds.AUDIO)) {
            // read duration info from the stream
        	if (handler != null && !isCancelled() && getAttachedImageView() != null) {
        		duration = handler.getDuration(imagePath);
        	}
        }

        
        // if the bitmap was processed, add the processed bitmap back to cache for future use.
        if (bitmap != null && fetcher.imageCache != null) {
            // A disk hit is also passed back here, which puts it into the memory cache; the disk
            // write is skipped because the entry already exists.
            fetcher.imageCache.addBitmapToCache(imagePath, bitmap);
        }
        if (duration != null) {
            // register duration
            synchronized (fetcher.durationCache) {
                fetcher.durationCache.put(imagePath, duration);
			}
        }
        
        return new LoadResult(fetcher, bitmap, duration);
    }
}
