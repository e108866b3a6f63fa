package com.mitenex.photobank.imaging;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * Memory cache to hold decoded images.
 */
class MemoryCache extends LruCache<String, Bitmap> {
	final ImageCache imageCache;

	/**
	 * Constructor
	 * 
	 * @param maxSize The maximum sum of the sizes of the Bitmaps in the cache (in kilobytes)
	 */
	MemoryCache(ImageCache imageCache, int maxSize) {
		super(maxSize);
		this.imageCache = imageCache;
	}
	
	/**
     * Measure item size in kilobytes rather than units which is more practical for a bitmap
     * cache
	 */
	@Override
	protected int sizeOf(String key, Bitmap bitmap) {
        // Sizes are in kilobytes, so maxSize must be too. For example, 40000 bytes gives 39. A
        // result of zero is counted as 1 so tiny bitmaps still use capacity.
        final int bitmapSize = ImageCache.getBitmapSize(bitmap) / 1024;
        return bitmapSize == 0 ? 1 : bitmapSize;
	}

}
