package com.mitenex.photobank.imaging;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.InputStream;

/**
 * A read view of one {@link DiskCache} entry, as it was when it was read.
 */
public class DiskCacheSnapshot {

	private final DiskLruCache.Snapshot snapshot;

	DiskCacheSnapshot(DiskLruCache.Snapshot snapshot) {
		this.snapshot = snapshot;
	}

	/**
	 * @param index Index of the value
	 * @return The unbuffered stream of the value; the caller closes it
	 */
	public InputStream getInputStream(int index) {
		return snapshot.getInputStream(index);
	}
}
