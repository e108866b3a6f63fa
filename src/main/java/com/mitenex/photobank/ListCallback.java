package com.mitenex.photobank;

import com.mitenex.photobank.storage.StorageVolume;

/**
 * Callbacks from the storage picker to its host: folder chosen, folder cleared, custom path wanted.
 */
public interface ListCallback {
	/**
	 * inform host activity/fragment that a folder is chosen
	 * @param volume
	 * @param requestCode
	 */
	void onItemChosen(StorageVolume volume, int requestCode);	
	
	/**
	 * notify host that the folder of this request code should be removed from screen
	 * @param requestCode
	 */
	void onRemoved(int requestCode);
	
	/**
	 * notify host that a custom path is wanted for this request code
	 * @param requestCode
	 */
	void onSelected(int requestCode);
}
