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

	/**
	 * Accepts only readable directories. Everything else, unreadable directories included, is
	 * counted and sized as a file. The limit check comes before counting, so 200 files are counted
	 * before the throw, which scanDirectory turns into StorageScanException.
	 */
	@Override
	public boolean accept(File curDir, String name) {
		Boolean isDir = false;
		
		// scan limit (StorageManager's maxScanFiles) reached - abort listing
		if(stats.counter == 200)
			throw new RuntimeException();
		
		File dir = new File(curDir, name);
		if(dir.isDirectory() && dir.canRead()) {
			isDir = true;
		} else {
			stats.counter++;
			if(MediaTypes.isKnownExtension(FileUtils.getExtension(dir))) {
				stats.mediaCount++;
				stats.mediaBytes += dir.length();
			} else {
				stats.otherCount++;
				stats.otherBytes += dir.length();
			}
		}
		
		return isDir;
	}
}
