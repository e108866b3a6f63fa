package com.mitenex.photobank.thumbnail;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

/**
 * One provider per media kind. In extension lists every entry ends with ';', as in "jpeg;jpg;".
 */
public abstract class ThumbnailProvider {
	
    public abstract Bitmap createThumbnail(String path, int width,
            int height, long maxByteSize);
    
    public abstract long getDuration(String path);
    
    public abstract String getSupportedExtensions();
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	protected int getByteSize(Bitmap bitmap) {
		int res = 0;
		try {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
				res = bitmap.getRowBytes() * bitmap.getHeight();
			} else {
				res = bitmap.getByteCount();
			}
		} catch (Exception e) {
			// just wrong thumb, skip quality control
		}
		return res;
	}	
	
	/**
	 * Example: a 4000x1000 image for 200x200 gives ratios 5 and 20, so 5. Then 4,000,000/25 is
	 * over the 80,000 cap, and the loop stops at 8 (62,500). Returns 1 when neither side exceeds
	 * the target.
	 */
	int computeSampleSize(BitmapFactory.Options options, int dstW, int dstH) {
	    int height = options.outHeight;
	    int width = options.outWidth;
	    int inSampleSize = 1;

	    if (height > dstH || width > dstW) {
	    	
	        // Calculate ratios of height and width to requested height and width
	        final int heightRatio = Math.round((float) height / (float) dstH);
	        final int widthRatio = Math.round((float) width / (float) dstW);

	        // Choose the smallest ratio as inSampleSize value
	        inSampleSize = Math.min(heightRatio, widthRatio);

	        // An image with a strange aspect ratio may still have too many
	        // pixels, so check the total pixel count as well.
	        float totalPixels = width * height;

	        // Anything more than 2x the requested pixels is sampled down further
	        final float totalReqPixelsCap = dstW * dstH * 2;

	        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
	            inSampleSize++;
	        }
	    }

	    return inSampleSize;
	}
}
