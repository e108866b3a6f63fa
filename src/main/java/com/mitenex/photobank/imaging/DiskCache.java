package com.mitenex.photobank.imaging;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;

/**
 * The thumbnail disk cache: a size-bounded least recently used cache of files in one folder,
 * handing on to {@link DiskLruCache}. Keys must match [a-z0-9_-]{1,64}.
 */
public class DiskCache {

	private DiskLruCache cache;
	private final int appVersion;
	private final int valueCount;

	private DiskCache(DiskLruCache cache, int appVersion, int valueCount) {
		this.cache = cache;
		this.appVersion = appVersion;
		this.valueCount = valueCount;
	}

	/**
	 * Opens the cache in the given folder, creating it if needed.
	 *
	 * @param dir Folder of the cache
	 * @param appVersion Version of the stored data; a different one drops the existing entries
	 * @param valueCount Number of values per entry
	 * @param maxSize Maximum number of bytes the cache may hold
	 * @return The opened cache
	 */
	public static DiskCache open(File dir, int appVersion, int valueCount, long maxSize) throws IOException {
		return new DiskCache(DiskLruCache.open(dir, appVersion, valueCount, maxSize), appVersion, valueCount);
	}

	/**
	 * @return A snapshot of the entry named key, or null if there is none
	 */
	public DiskCacheSnapshot get(String key) throws IOException {
		final DiskLruCache.Snapshot snapshot = cache.get(key);
		return (snapshot == null) ? null : new DiskCacheSnapshot(snapshot);
	}

	/**
	 * @return An editor for the entry named key, or null if another edit is in progress
	 */
	public DiskCacheEditor edit(String key) throws IOException {
		final DiskLruCache.Editor editor = cache.edit(key);
		return (editor == null) ? null : new DiskCacheEditor(editor);
	}

	public boolean isClosed() {
		return cache.isClosed();
	}

	public void flush() throws IOException {
		cache.flush();
	}

	public void close() throws IOException {
		cache.close();
	}

	/**
	 * Closes the cache and deletes all of its files.
	 */
	public void delete() throws IOException {
		cache.delete();
	}

	/**
	 * Empties the cache: deletes it and opens it again in the same folder with the same parameters.
	 */
	public void clear() throws IOException {
		final File dir = cache.getDirectory();
		final long maxSize = cache.getMaxSize();
		cache.delete();
		cache = DiskLruCache.open(dir, appVersion, valueCount, maxSize);
	}
}
