package com.mitenex.photobank.storage;

/**
 * Space of one volume as measured by StorageManager.getStorageInfo: the free bytes for the space
 * checks, and the free and total space as display texts. The total byte count is not kept, as
 * it is only ever shown as text.
 */
public class StorageStats {
	public final long availBytes;
	public final String freeText;
	public final String totalText;

	public StorageStats(long freeBytes, long totalBytes, String freeText, String totalText) {
		this.availBytes = freeBytes;
		this.freeText = freeText;
		this.totalText = totalText;
	}
}
