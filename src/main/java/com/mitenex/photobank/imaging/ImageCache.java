package com.mitenex.photobank.imaging;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.LruCache;
import android.util.Log;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * This class holds our bitmap caches (memory and disk).
 */
public class ImageCache {
	
    // default compression format when writing images to disk cache
    static final Bitmap.CompressFormat DEFAULT_COMPRESS_FORMAT = Bitmap.CompressFormat.JPEG;

    // caches
    private DiskLruCache diskCache;
    
    // use strong references to prevent the garbage collector from reclaiming the
    // referenced bitmap as long as there are still strong references to it
    private LruCache memoryCache;

    // parameters
    private ImageCacheParams params;
    
    // tracks if the disk cache is on its way to be initialized 
    private final Object lock = new Object();
    /**
     * Starts true so disk readers block until initDiskCache has run at least once. initDiskCache
     * clears it, and clearCache sets it again while it re-opens an open cache.
     */
    private boolean diskCacheStarting = true;

    
    /**
     * Constructor
     * @param cacheParams The cache parameters to use for this cache 
     */
    public ImageCache(ImageCacheParams cacheParams) {
        init(cacheParams);
    }

    
    /**
     * Get a {@link com.mitenex.photobank.imaging.ImageCache} from the
     * given parameters. This instance is typically bound to the
     * {@link android.support.v4.app.FragmentManager} for automatic lifecycle
     * management.
     *  
     * @param cacheParams The cache parameters to use for this cache 
     * @param fragmentManager Associated {@link android.support.v4.app.FragmentManager}
     * @return An existing or new {@link com.mitenex.photobank.imaging.ImageCache}
     * associated with a {@link android.support.v4.app.FragmentManager}.
     */
    public static ImageCache getInstance(FragmentManager fragmentManager, ImageCacheParams cacheParams) {
    	// check if there a cache instance being retained
        final RetainFragment mRetainFragment = getRetainFragment(fragmentManager);
        // The retained object survives configuration changes, so a rotation reuses the same memory
        // and disk caches instead of rebuilding them. The cast assumes only ImageCache instances
        // are stored in this fragment.
        ImageCache imageCache = (ImageCache) mRetainFragment.getRetainedObject();

    	// otherwise, create a new instance
        if (imageCache == null) {
        	// cacheParams only takes effect here. When a retained instance already exists, the
        	// passed parameters are ignored.
        	imageCache = new ImageCache(cacheParams);
        	// first construct the newly create instance, then fill the retaining fragment
            mRetainFragment.setRetainedObject(imageCache);
        }

        return imageCache;
    }

    
    /**
     * Get the (headless) {@link com.mitenex.photobank.imaging.RetainFragment}
     * associated with the {@link android.support.v4.app.FragmentManager}.
     * If no such fragment was found it will be created and registered
     * at the {@link android.support.v4.app.FragmentManager}. 
     * 
     * @param fragmentManager Associated {@link android.support.v4.app.FragmentManager}
     * @return The found or newly added fragment.
     */
    public static RetainFragment getRetainFragment(FragmentManager fragmentManager) {
    	// find fragment with registered cache tag
        RetainFragment mRetainFragment = (RetainFragment) fragmentManager.findFragmentByTag("ImageCache");
        
        // if there is none created so far
        if (mRetainFragment == null) {
        	// create a new instance and add it to the fragment manager
        	mRetainFragment = new RetainFragment();
			// The tag must match the lookup above. Committing with state loss allows the add even
			// after the activity saved its state, but the transaction is then not part of that
			// saved state.
			fragmentManager.beginTransaction().add(mRetainFragment, "ImageCache").commitAllowingStateLoss();
        }
        
        return mRetainFragment;
    }

    
    /**
     * A hashing method that changes a string (like a URL) into a hash suitable
     * for using as a disk filename.
     *
     * @param key The key used to store the file
     * @return A string by some MessageDigest (MD5) or hashCode if not possible
     */
    public static String hashKeyForDisk(String key) {
        String cacheKey;
        try {
            // MD5 yields 16 bytes, so every key maps to a 32-character hex name with no path
            // separators. getBytes uses the platform default charset, and a null key throws
            // NullPointerException.
            final MessageDigest mDigest = MessageDigest.getInstance("MD5");
            mDigest.update(key.getBytes());
            cacheKey = bytesToHexString(mDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            // The fallback name can be negative (e.g. "-12345"), and different keys may share a
            // hash and so the same file.
            cacheKey = String.valueOf(key.hashCode());
        }
        
        return cacheKey;
    }

    
    /**
     * Converts a byte array to a human readable string
     * @param bytes The byte array to convert
     * @return The corresponding string
     */
    private static String bytesToHexString(byte[] bytes) {
        StringBuilder sBuilder = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF drops sign extension: byte -1 becomes 255, giving "ff" rather than
            // "ffffffff".
            String hex = Integer.toHexString(0xFF & bytes[i]);
            // Single digits are zero-padded so each byte takes exactly two characters, e.g. 0x0A
            // gives "0a".
            if (hex.length() == 1) {
                sBuilder.append('0');
            }
            sBuilder.append(hex);
        }
        
        return sBuilder.toString();
    }

    
    /**
     * Get the size in bytes of a bitmap.
     * @param bitmap The bitmap to measure
     * 
     * @return The size of the bitmap in bytes
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public static int getBitmapSize(Bitmap bitmap) {
        // Both branches agree, e.g. a 100x100 ARGB_8888 bitmap has 400 row bytes × 100 rows =
        // 40000 bytes.
        if (ApiCompat.hasHoneycombMR1()) {
            return bitmap.getByteCount();
        }

        // Pre HC-MR1
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    
    /**
     * Check if external storage is built-in or removable.
     * 
     * @return True if the external storage is removable (like an SD card), false otherwise.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static boolean isExternalStorageRemovable() {
        // Without the API, storage is treated as removable, so getDiskCacheDir then uses external
        // storage only when media is mounted.
        if (ApiCompat.hasGingerbread()) {
            return Environment.isExternalStorageRemovable();
        }
        
        // by default
        return true;
    }

    
    /**
     * Get the external app cache directory.
     *
     * @param context The context to use to get the cache
     * @return The external cache dir
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    public static File getExternalCacheDir(Context context) {
        if (ApiCompat.hasFroyo()) {
            return context.getExternalCacheDir();
        }

        // Before Froyo we need to construct the external cache dir ourself
        final String cacheDir = "/Android/data/" + context.getPackageName() + "/cache/";
        return new File(Environment.getExternalStorageDirectory().getPath() + cacheDir);
    }

    
    /**
     * Get a usable cache directory (external if available, internal otherwise).
     * 
     * @param context The context to use
     * @param uniqueName A unique directory name to append to the cache dir
     * 
     * @return The cache dir
     */
    public static File getDiskCacheDir(Context context, String uniqueName) {
        // Check if media is mounted or storage is built into device
        String cachePath = null;
        // External storage is used when mounted or built in. A null external dir falls back to the
        // internal cache dir. The returned directory is not created here; initDiskCache creates
        // it.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !isExternalStorageRemovable()) {
        	// get cache path on external storage
            File cacheDir = getExternalCacheDir(context);
        	if (cacheDir != null)
        		cachePath = cacheDir.getPath();
        }
        
        // use the internal cache directory otherwise
        if (cachePath == null)
        	cachePath = context.getCacheDir().getPath();
        
        // compose the cache path
        return new File(cachePath + File.separator + uniqueName);
    }

    
    /**
     * Get the size of the available space on the filesystem pointed
     * to by the {@link java.io.File} in bytes.
     * 
     * @param path The filesystem path to check
     * @return Size in bytes available
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static long getUsableSpace(File path) {
        if (ApiCompat.hasGingerbread()) {
            return path.getUsableSpace();
        }

        // Pre Gingerbread
        final StatFs stats = new StatFs(path.getPath());
        
        // Cast before multiplying: 4096-byte blocks × 1,000,000 free blocks = 4,096,000,000, which
        // overflows int.
        return (long) stats.getBlockSize() * (long) stats.getAvailableBlocks();
    }

    
    /**
     * Initializes this image cache.
     * 
     * @param cacheParams The cache parameters to use for this cache
     */
    private void init(ImageCacheParams cacheParams) {
    	// store parameters
        params = cacheParams;
        
        // initialize memory cache on demand
        if (params.memoryCacheEnabled) {
            // memCacheSize is in kilobytes, matching MemoryCache.sizeOf.
            memoryCache =  new MemoryCache(this, params.memCacheSize);
        }

        // initialize disk cache immediately if needed
        if (cacheParams.initDiskCacheOnCreate)
            initDiskCache();
    }

    
    /**
     * Initializes this image disk cache.
     */
    public void initDiskCache() {
        // Holding the lock serializes opening against disk reads, writes, flush, close and
        // clearCache.
        synchronized (lock) {
            // initialize if on demand
            if (diskCache == null || diskCache.isClosed()) {
                // read parameters
            	File diskCacheDir = params.diskCacheDir;
            	
            	// can the disk be used?
                if (params.diskCacheEnabled && diskCacheDir != null) {
                	// try to create the cache directory on demand
                    if (!diskCacheDir.exists()) {
                        // The mkdirs result is not checked. A failed create surfaces as an open
                        // failure or too little usable space.
                        diskCacheDir.mkdirs();
                    }
                    
                    // check if there is enough space available
                    if (getUsableSpace(diskCacheDir) > params.diskCacheSize) {
                    	try {
                            diskCache = DiskLruCache.open(diskCacheDir, 1, 1, params.diskCacheSize);
                    	}
                    	catch (IOException e) {
                            // Clearing the directory makes every later initDiskCache call skip the
                            // disk.
                            params.diskCacheDir = null;
                            Log.e("ImageCache", "initDiskCache - " + e);
                    	}
                    }
                }
            }
            
            // Cleared even when no cache was opened, so waiting readers wake up and see a null
            // diskCache instead of blocking forever.
            diskCacheStarting = false;
            // notify pause lock
            lock.notifyAll();
        }
    }

    
    /**
     * Adds a bitmap to both memory and disk cache.
     * @param data Unique identifier for the bitmap to store
     * @param bitmap The bitmap to cache
     */
    public void addBitmapToCache(String data, Bitmap bitmap) {
        // check for null arguments 
        if (data == null || bitmap == null) 
        {
            return;
        }

        // add to memory cache
        if (memoryCache != null && memoryCache.get(data) == null) {
            memoryCache.put(data, bitmap);
        }

        // Writes do not wait for diskCacheStarting. If the disk cache is not open yet, the bitmap
        // is kept in memory only.
        synchronized (lock) {
            // add to disk cache
            if (diskCache != null) {
                // Disk entries use the hashed key, memory entries the raw string.
                final String key = hashKeyForDisk(data);
                OutputStream out = null;
                try {
                	// check if a file snapshot already exists
                    DiskLruCache.Snapshot snapshot = diskCache.get(key);
                    // An existing disk entry is never overwritten.
                    if (snapshot == null) {
                    	// create a new edit
                        final DiskLruCache.Editor editor = diskCache.edit(key);
                        if (editor != null) {
                        	// compress the bitmap to disk
                            out = editor.newOutputStream(0);
                            bitmap.compress(params.compressFormat, params.compressQuality, out);
                            editor.commit();
                            out.close();
                        }
                    } else {
                    	// already stored: just close the snapshot's stream
                    	snapshot.getInputStream(0).close();                    	
                    }
                } catch (IOException e) {
                    Log.e("ImageCache", "addBitmapToCache - " + e);
                } catch (Exception e) {
                    // Any other exception is also only logged, so a failed write never reaches the
                    // calling worker thread.
                    Log.e("ImageCache", "addBitmapToCache - " + e);
                } finally {
                    try {
                        if (out != null) 
                        {
                            out.close();
                        }
                    } catch (IOException e) {}
                }
            }
        }
    }

    
    /**
     * Get a bitmap from the memory cache.
     *
     * @param data Unique identifier for which item to get
     * @return The in memory cached bitmap
     */
    public Bitmap getBitmapFromMemCache(String data) {
        if (memoryCache != null) {
            final Bitmap memoryBitmap = (Bitmap) memoryCache.get(data);
            if (memoryBitmap != null) {
                return memoryBitmap;
            }
        }
        return null;
    }

    
    /**
     * Get a bitmap from the disk cache.
     *
     * @param data Unique identifier for which item to get
     * @return The bitmap found in cache, or null if not found
     */
    public Bitmap getBitmapFromDiskCache(String data)
    {
        // try to get image from disk cache
        final String key = hashKeyForDisk(data);
        InputStream inputStream = null;

        Bitmap bitmap = null;
        // Both the lookup and the decoding run under the lock, so they serialize with writes,
        // flush, clear and close.
        synchronized (lock) {
	        // check on async disk cache initialization
            while (diskCacheStarting) {
                try {
                    // Interrupts are swallowed; the loop keeps waiting until initialization
                    // completes.
                    lock.wait();
                } catch (InterruptedException e) {}
            }
            
            // at least a disk cache have to exist
            if (diskCache != null) {
	            try {
                    final DiskLruCache.Snapshot snapshot = diskCache.get(key);
	                
        			// A missing entry returns null, and the caller may then build the thumbnail
        			// itself.
        			if (snapshot != null) {
	                    inputStream = snapshot.getInputStream(0);
	                    if (inputStream != null) {
	        				// decode the bitmap from the stream
	        	            bitmap = BitmapFactory.decodeStream(inputStream);
	        	        }
	                }
	            } catch (IOException e) {
	                Log.e("ImageCache", "getBitmapFromDiskCache - " + e);
	            } finally {
	                try {
	                    if (inputStream != null) {
	                        inputStream.close();
	                    }
	                } catch (IOException e) {}
	            }
        	}
        }
            
        return bitmap;
    }

    
    /**
     * Clears the disk cache associated with this ImageCache object and initializes it again.
     */
    public void clearCache() {
        synchronized (lock) {
            // clear the disk cache
            if (diskCache != null && !diskCache.isClosed()) {
                // tracks if the disk cache is on its way to be initialized 
                diskCacheStarting = true;
	            try {
	            	diskCache.delete();
	            }
	            catch (IOException e) {
	            	Log.e("ImageCache", "clearCache - " + e);
	            }
	            
	            // Nulling forces initDiskCache to open a fresh instance. The monitor is reentrant,
	            // so the nested synchronized block does not deadlock.
	            diskCache = null;
	            initDiskCache();
            }
        }
    }

    
    /**
     * Clears the memory cache associated with this ImageCache object.
     */
    public void clearMemoryCache() {
        if (memoryCache != null) {
        	memoryCache.evictAll();
        }
    }

    
    /**
     * Flush the disk cache associated with this ImageCache object.
     */
    public void flush() {
        synchronized (lock) {
        	if (diskCache != null) {
        		try {
        			diskCache.flush();
        		}
        		catch (IOException e) {
        			Log.e("ImageCache", "flush - " + e);
        		}
        	}
        }
    }

    
    /**
     * Closes the disk cache associated with this ImageCache object.
     */
    public void close()
    {
    	synchronized (lock) {
            if (diskCache != null) {
	            try {
	            	// diskCache is nulled only after a successful close; a failed close leaves the
	            	// reference set.
	            	if (!diskCache.isClosed()) {
	            		diskCache.close();
	            		diskCache = null;
	            	}
	            }
	            catch (IOException e) {
	            	Log.e("ImageCache", "close - " + e);
	            }
            }
    	}
    }

}
