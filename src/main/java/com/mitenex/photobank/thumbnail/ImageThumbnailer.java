package com.mitenex.photobank.thumbnail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageThumbnailer extends ThumbnailProvider {
	private static final String TAG = ImageThumbnailer.class.getName(); 
	@Override
	public long getDuration(String path) {
		// not used for images
		return 0;
	}

	@Override
	public Bitmap createThumbnail(String path, int dstW, int dstH,
			long maxByteSize) {
		Bitmap scaledThumb = null;
		BitmapFactory.Options opt = new BitmapFactory.Options();
		
		/* determine image size before decoding to minimize allocs and copying */
		
		opt.inJustDecodeBounds = true;
		// Bounds-only pass: fills outWidth and outHeight without allocating pixels.
		BitmapFactory.decodeFile(path, opt);
		
		opt.inSampleSize = computeSampleSize(opt, dstW, dstH);
		opt.inJustDecodeBounds = false;
		opt.inPurgeable = true;
		/* check size and if not ok - reduce by 1 */
		
		for(;;) {
			scaledThumb = BitmapFactory.decodeFile(path, opt);
			
			// Raises the sample size until the decoded bitmap fits in maxByteSize bytes, recycling
			// each rejected one. A null decode measures 0, so it ends the loop and null is
			// returned.
			if(getByteSize(scaledThumb) <= maxByteSize) {
				break;
			} else {
				opt.inSampleSize++;
				scaledThumb.recycle();
			}								
		}

		return scaledThumb;
	}

	@Override
	public String getSupportedExtensions() {
		return "jpeg;jpg;gif;png;bmp;webp;";
	}

}
