package com.mitenex.photobank;

import com.mitenex.photobank.storage.StorageVolume;

/**
 * Callbacks from list dialogs to their host: vendor chosen, position removed, position toggled.
 */
public interface ListCallback {
	/**
	 * inform host activity/fragment that a vendor is chosen
	 * @param volume
	 * @param navigateMode
	 */
	void onItemChosen(StorageVolume volume, int navigateMode);	
	
	/**
	 * notify dialog that position should be removed from screen
	 * @param position
	 */
	void onRemoved(int position);
	
	/**
	 * notify dialog that position is selected or de-selected
	 * @param volume
	 */
	void onSelected(int volume);
}
