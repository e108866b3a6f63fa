package com.mitenex.photobank.imaging;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

/**
* A holder class that contains cache parameters.
*/
public class ImageCacheParams {
    /**
     * Kilobytes, passed as the MemoryCache maximum; diskCacheSize, by contrast, is in bytes.
     */
    public int memCacheSize = 1024 * 5; // 5120: 5MB default
    public int diskCacheSize = 10 * 1024 * 1024; // 10MB default
    public Bitmap.CompressFormat compressFormat = ImageCache.DEFAULT_COMPRESS_FORMAT;
    /**
     * Passed to Bitmap.compress, range 0 to 100; lossless formats such as PNG ignore it.
     */
    public int compressQuality = 70;
    /**
     * ImageCache sets this to null if opening the disk cache fails, which disables disk caching.
     */
    public File diskCacheDir;
    public boolean memoryCacheEnabled = true;
    public boolean diskCacheEnabled = true;
    public boolean clearDiskOnStart = false;
    public boolean initDiskCacheOnCreate = false;

    /**
     * Create a set of image cache parameters using the "thumbs" cache subdirectory.
     * @param context A context to use.
     */
    public ImageCacheParams(Context context) {
        diskCacheDir = ImageCache.getDiskCacheDir(context, "thumbs");
    }

    /**
     * Create a set of image cache parameters that can be provided to
     * ImageCache.getInstance().
     * @param context A context to use.
     * @param diskCacheDirectoryName A unique subdirectory name that will be
     *        appended to the application cache directory.
     */
    public ImageCacheParams(Context context, String diskCacheDirectoryName) {
        diskCacheDir = ImageCache.getDiskCacheDir(context, diskCacheDirectoryName);
    }

    /**
     * Sets the memory cache size based on a percentage of the max available
     * VM memory. Eg. Setting percent to 0.2 would set the memory cache to one
     * fifth of the available memory. Throws {@link java.lang.IllegalArgumentException}
     * if percent is < 0.05 or > 0.8. memCacheSize is stored in kilobytes instead
     * of bytes as this will eventually be passed to construct a LruCache which
     * takes an int in its constructor.
     *
     * This value should be chosen carefully based on a number of factors.
     *
     * @param percent Percent of available app memory to use to size memory cache
     * @throws java.lang.IllegalArgumentException If percent is out of bounds
     */
    public void setMemCacheSizePercent(float percent) {
        if (percent < 0.05f || percent > 0.8f) {
            throw new IllegalArgumentException("setMemCacheSizePercent - percent must "
                    + "be between 0.05 and 0.8 (inclusive)");
        }
        // Both bounds are inclusive. For example, 0.2 of a 64 MB heap (67108864 bytes) gives
        // 13421772.8 bytes / 1024 = 13107 KB.
        memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
    }
    
    /**
     * Sets the disk cache size.
     * @param diskCacheSize The maximum disk usage in bytes
     */
    public void setDiskCacheSize(int diskCacheSize) {
        this.diskCacheSize = diskCacheSize;
    }
    
    
}
