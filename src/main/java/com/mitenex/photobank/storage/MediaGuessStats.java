package com.mitenex.photobank.storage;

/* Counters collected while guessing whether
 * a storage mainly holds media files. */
 
class MediaGuessStats {
	final StorageManager owner;
	
	/**
	 * Files counted across the whole recursive scan; directories are never counted.
	 */
	int counter;
	
	long mediaBytes;			/* totalMediaSize */
	int mediaCount;			/* cntMediaFiles */
	
	long otherBytes;			/* totalOtherSize */
	int otherCount;			/* cntOtherFiles */
	
	MediaGuessStats(StorageManager manager) {
		owner = manager;
		counter = 0;
		mediaBytes = 0;
		mediaCount = 0;
		otherBytes = 0;
		otherCount = 0;
	}					

	@Override
	public String toString() {
		return "GuessMediaStats ["
				+ "counter=" + counter
				+ ", totalMedia=" + mediaBytes
				+ ", cntMedia=" + mediaCount
				+ ", totalOther=" + otherBytes
				+ ", cntOther=" + otherCount
				+ "]";
	}	
}
