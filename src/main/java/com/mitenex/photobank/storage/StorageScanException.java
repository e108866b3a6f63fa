package com.mitenex.photobank.storage;

/* 
 * Thrown when a storage scan stops early:
 * scan limit reached or a directory listing failed.
 * */
class StorageScanException extends Exception {
	final StorageManager owner;
	
	/**
	 * Checked, so every scanDirectory caller must catch it. It carries no message or cause.
	 */
	StorageScanException(StorageManager manager) {
		super();
		this.owner = manager;
	}
}
