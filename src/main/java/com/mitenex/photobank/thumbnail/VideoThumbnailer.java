/*
 * Builds video thumbnails and reads durations through Android media classes. createThumbnail grabs
 * a frame, then scales and crops it to the requested size while recycling the frame, returning
 * null when no frame is produced.
 */
package com.mitenex.photobank.thumbnail;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;

public class VideoThumbnailer extends ThumbnailProvider {

	@Override
	public Bitmap createThumbnail(String path, int width, int height, long maxByteSize) {
		Bitmap res = null;
		Bitmap temp = ThumbnailUtils.createVideoThumbnail(path, -999);
		if(temp != null)
			res = ThumbnailUtils.extractThumbnail(temp, width, height ,ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return res;
	}
	
	@Override
	public long getDuration(String path) {
		long res = 0; 
		MediaPlayer mp = new MediaPlayer();
		try {
			mp.setDataSource(path);  
			mp.prepare();  
			res = mp.getDuration();  
		} catch (Exception e) {
			// unreadable or missing media, duration stays 0
		} finally {
			// The player is released even after a failed prepare, and errors from release are
			// ignored, so the duration already read still comes back.
			try {
				mp.release();
			} catch (RuntimeException e) {
			}
		}
		return res;
	}

	@Override
	public String getSupportedExtensions() {
		return "wmv;3gp;mp4;mkv;webm;ts;m4a;aac;flac;mp3;mid;xmf;mxmf;rtttl;rtx;ota;imy;ogg;wav;";
	}	
}
