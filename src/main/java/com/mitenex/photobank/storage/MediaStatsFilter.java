/*
 * Tallies each listed entry into the shared MediaGuessStats as media or other by extension and
 * size, and accepts only readable directories, so the caller can recurse into them. Once the
 * counter reaches the owner's scan limit, it throws to stop the listing.
 */
package com.mitenex.photobank.storage;

import com.mitenex.photobank.util.FileUtils;
import com.mitenex.photobank.util.MediaTypes;

import java.io.File;
import java.io.FilenameFilter;

/* Mediafiles percentage checker */
class MediaStatsFilter implements FilenameFilter {
	final StorageManager owner;
	final MediaGuessStats stats;
		
	MediaStatsFilter(StorageManager manager, MediaGuessStats stats) {
		owner = manager;
		this.stats = stats;
	}

	@Override
	public boolean accept(File curDir, String name) {
		boolean isDir = false;
		
		// scan limit (StorageManager's maxScanFiles) reached - abort listing
		if(stats.counter == owner.maxScanFiles)
			throw new RuntimeException();
		
		File file = new File(curDir, name);
		if(file.isDirectory() && file.canRead()) {
			isDir = true;
		} else {
			// Unreadable directories also land here and are counted as other files, since the
			// check above needs both isDirectory and canRead.
			stats.counter++;
			if(MediaTypes.isKnownExtension(FileUtils.getExtension(file))) {
				stats.mediaCount++;
				stats.mediaBytes += file.length();
			} else {
				stats.otherCount++;
				stats.otherBytes += file.length();
			}
		}
		
		return isDir;
	}
}
