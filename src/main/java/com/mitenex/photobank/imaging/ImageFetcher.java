package com.mitenex.photobank.imaging;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.widget.ImageView;

import com.mitenex.photobank.components.ThumbnailView;
import com.mitenex.photobank.util.MediaKinds;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads thumbnails and durations of media files into thumbnail views, backed by an {@link ImageCache}.
 */
public class ImageFetcher {
	
	private final static String logTag = ImageFetcher.class.getName();
	
	ImageCache imageCache;			// ImageCache used to cache handled bitmaps
    private ImageCacheParams params;// parameters used for the caches configuration
    
    private boolean fadeIn = true;			// initial value for a fast and subtle visual transition later on
    /**
     * Workers check this before each expensive step, and displayBitmap drops results while it is
     * set.
     */
    boolean exitTasksEarly = false;			// used to stop unnecessary calculations when the app and its task go into the background


    /**
     * While true, workers block on pauseWorkLock at the start of loadImage. A cancelled task's
     * onCancelled also wakes them.
     */
    protected boolean pauseWork = false;	// synchronize settings
    final Object pauseWorkLock = new Object();
    
    protected Resources resources;

    private long maxMemory = 0;	// memory available for picture cache
    long imageSize = 0;			// buffer size ThumbnailProviders may use
    private float memoryPercent = 0.0f;	// preset percentage of memory use for image caching

	/**
	 * Worker threads write to this map while synchronized on it.
	 */
	Map durationCache;	// stores media durations by path


	/**
	 * Constructor.
	 * 
	 * @param context The context to use
	 * @param memoryPercent Share of the maximum memory to use for images
	 */
    public ImageFetcher(Context context, float memoryPercent) {

    	resources = context.getResources();
    	durationCache = new HashMap();
    	
    	this.memoryPercent = memoryPercent;
    	maxMemory = Runtime.getRuntime().maxMemory();
    }

    
    /**
     * Returns the {@link com.mitenex.photobank.imaging.BitmapWorkerTask}
     * associated with a given {@link android.widget.ImageView}.
     * 
     * @param imageView An ImageView thread
     * 
     * @return A {@link com.mitenex.photobank.imaging.BitmapWorkerTask} instance or null if
     * there is no async task associated with the imageView
     */
    static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            // imageView must be a ThumbnailView; any other ImageView throws ClassCastException.
            final Object bitmapWorkerTask = ((ThumbnailView) imageView).getBitmapWorkerTask();
            if (bitmapWorkerTask != null)
            	return (BitmapWorkerTask) bitmapWorkerTask;
            	
    	}
        
        return null;
    }

    
    /**
     * Displays the bitmap in the image view, fading it in if enabled.
     *
     * @param bitmap The bitmap returned by the work task
     * @param imageView The ImageView to bind the final image to
     */
    void fadeInBitmap(ImageView imageView, Bitmap bitmap) {
    	if (fadeIn) {
	        // transition drawable with a transparent drawable and the final drawable
	        final TransitionDrawable td = new TransitionDrawable(
	                    new Drawable[] {
	                        new ColorDrawable(android.graphics.Color.TRANSPARENT),
	                        new BitmapDrawable(resources, bitmap)
	                    });

    		// keep old background reference, if any
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // The old drawable is moved to the background, so it stays visible under the
                // transparent first layer while the new bitmap fades in over 200 ms.
                BackgroundCompat.setBackground(imageView, imageView.getDrawable());
            } else {
                imageView.setBackgroundDrawable(imageView.getDrawable());
            }
    		
    		// set new image
	        imageView.setImageDrawable(td);
	       
	        // transition between the drawables
	        td.startTransition(200);
    	}
    	else
    	{
	        // or simply replace the image if not fading in
	        imageView.setImageBitmap(bitmap);    		
    	}
    }

    
    /**
     * Cancels the potential worker task operating on the given
     * imageView. 
     * 
     * @param path Bitmap's referring unique identifier
     * @param imageView Request origin of the bitmap
     * @return False if the same work is already in progress for the ImageView,
     * true otherwise
     */
    public static boolean cancelPotentialWork(String path, ImageView imageView) {
        final BitmapWorkerTask bitmapWorkerTask = ImageFetcher.getBitmapWorkerTask(imageView);

        // a task to the view is on the stack?
        if (bitmapWorkerTask != null) {
            final String bitmapData = bitmapWorkerTask.imagePath;
            // A task with a different or no path is cancelled with interruption. For the same path
            // this returns false, so the caller does not start a duplicate task.
            if (bitmapData == null || !bitmapData.equals(path)) {
                // another task is currently in queue: the previous task can be canceled
            	// & interrupted because it gets a new path to process now
                bitmapWorkerTask.cancel(true);
           	}
            else
            {
                // the same work is already in progress
                return false;
            }
        }
        
        // no task associated with the ImageView, or an existing task was
        // cancelled
        return true;
    }

    
    /**
     * Initializes the disk cache of the image cache, if any.
     */
    protected void initDiskCache() {
        // init the disk cache
        if (imageCache != null) {
        	imageCache.initDiskCache();
        }
    }

    
    /**
     * Share the memory by the ThumbnailView's set this size.
     * 
     * @param thumbnailCount Number of ThumbnailViews that share the memory
     */
    public void setImageSize(int thumbnailCount) {
    	// For example, a 64 MB heap × 0.25 = 16777216 bytes / 200 gives 83886 bytes per view. A
    	// count of 0 throws ArithmeticException.
    	imageSize = (long) (maxMemory * memoryPercent) / thumbnailCount;
    }

    
    /**
     * Initializes the ImageFetcher, required by all components relying
     * in preview imagery during user interaction.
     * 
     * @param fragmentManager The FragmentManager to initialize with
     * @param cacheParams The cache parameters to use for the image cache
     */
    public void init(FragmentManager fragmentManager, ImageCacheParams cacheParams) {
    	// initialize caches
    	params = cacheParams;
        // A retained cache survives rotation; cacheParams are used only when a new cache is
        // created.
        setImageCache(ImageCache.getInstance(fragmentManager, params));

        // initialize disk cache in background
        new CacheControlTask(this).execute(1);
    }    

    
    /**
     * Set the target image cache to use, in case of relied in common ImageCache instance.
     *  
     * @param imageCache 
     */
    public void setImageCache(ImageCache imageCache) {
        this.imageCache = imageCache;
    }

    
    /**
     * The main process method. This loads the requested image from the memory cache
     * or starts a fetch & processing BitmapWorkerTask. After the image has been
     * determined and set to the imageView, a matching visibility transition
     * is initiated.
     * 
     * @param path The path of the media file.
     * @param imageView The ImageView to bind the loaded image to.
     */
    public void loadImage(String path, ThumbnailView imageView, int thumbnailSize, MediaFileInfo information) {
    	Bitmap bitmap = null;
    	
        // only operate if path is set
        if (path != null) {
    		// has an audio file requested a new duration lookup that has already been made ?
    		Long mediaDuration = null;
    		// A cached duration for audio or video lets a repeat request skip the worker task.
    		if (information.type == MediaKinds.AUDIO || information.type == MediaKinds.VIDEO) {
    			synchronized (durationCache) {
    				mediaDuration = (Long) durationCache.get(path);
    			}
    			if (mediaDuration != null) {
    				information.duration = mediaDuration;
    			}
	        }

    		// a new bitmap needs to be queued?
    		// will not be cached since audio files has no image
    		if (information.type != MediaKinds.AUDIO && imageCache != null) {
		        // try to get bitmap from memory cache
	            bitmap = imageCache.getBitmapFromMemCache(path);
	            if (bitmap != null) {
	                // bitmap found in cache; display
	                imageView.setImageBitmap(bitmap);
	            }
	        }
    		
    		// needs the file a disk access?
    		boolean loadBitmap;
    		// Audio needs only a duration, video needs both, and image or raw need only a bitmap.
    		// Other kinds never start a task.
    		if (information.type == MediaKinds.AUDIO) {
    			loadBitmap = (mediaDuration == null);
    		}
    		else if (information.type == MediaKinds.VIDEO) {
    			loadBitmap = (mediaDuration == null) || (bitmap == null);
    		}
    		else if ((information.type == MediaKinds.IMAGE) || (information.type == MediaKinds.RAW)) {
    			loadBitmap = (bitmap == null);
    		}
    		else {
    			loadBitmap = false;
    		}
    		
        	// need placeholder ?
        	if (bitmap == null) {
        		// The placeholder shows until the worker delivers. The size is passed as the
        		// drawable level.
        		imageView.setImageResource(information.placeholderRes);
        		
        		// set image level by size
            	imageView.setImageLevel(thumbnailSize);
        	}
            
        	// need to load & process ?
            if (loadBitmap && cancelPotentialWork(path, imageView)) {
            	// execute task queue with new parameters
                try {
	        		final BitmapWorkerTask task = new BitmapWorkerTask(this, imageView);
	            	// The reference is attached before execution, so cancelPotentialWork and the
	            	// task's getAttachedImageView treat this task as the current one.
	            	imageView.setBitmapWorkerTaskReference(new WeakReference(task));
	
	            	// The argument order (path, info, size) must match the casts in
	            	// BitmapWorkerTask.loadImage.
	            	task.executeOnExecutor(BackgroundTask.executor, path, information, thumbnailSize);
                }
                catch (Exception e) {
            		Log.e(logTag, "WorkerTask exception", e);
                }
    		}
    		
        }
        
    }

    
    /**
     * Adds a fade in animation to the final composition of the Bitmap.
     * 
     * @param fadeIn True to enable fade in, false otherwise
     */
    public void setFadeIn(boolean fadeIn) {
        this.fadeIn = fadeIn;
    }


    /**
     * Clears the image buffer caches.
     */
    protected void clearCache() {
        if (imageCache != null) {
        	imageCache.clearCache();
        }
    }

    
    /**
     * If set to true, the task queue won't keep processing. Good for when the
     * app goes to background; tasks should finish quick so as not to be
     * killed by the system
     */
    public void setExitTasksEarly(boolean enabled) {
        exitTasksEarly = enabled;
    }

    
    /**
     * Clears the memory cache.
     */
    protected void clearMemoryCache() {
        if (imageCache != null) {
            imageCache.clearMemoryCache();
        }
    }

    
    /**
     * Flushes the disk cache.
     */
    protected void flushCache() {
        if (imageCache != null) {
            imageCache.flush();
        }
    }

    
    /**
     * Closes the image buffer. The image fetcher "dies" after that.
     * 
     * Initialize the image fetcher with a new image buffer via <code>setImageCache</code>
     * or recreate the instance.
     */
    protected void closeCache() {
        if (imageCache != null) {
            imageCache.close();
            // Nulling makes later cache calls no-ops until setImageCache is called.
            imageCache = null;
        }
    }

   
    /**
     * Pause any ongoing background work.
     */
    public void pause() {
        new CacheControlTask(this).execute(0);
    }

    
    /**
     * Lifecycle hook to allow the component to continue an ongoing work.
     */
    public void resume() {
        new CacheControlTask(this).execute(2);
    }
    
    
    /**
     * Lifecycle hook to allow the component to abort ongoing works. The
     * execution might be proceeded sooner than the queue be finished.
     */
    public void stop() {
        new CacheControlTask(this).execute(3);
    }

}
