package com.mitenex.photobank.loader;

import com.mitenex.photobank.storage.StorageVolume;

import java.util.ArrayList;

/**
 * Filled by SettingsLoader.loadState. mirrorFolder, title and label are not set there.
 */
public class SettingsState  {
	
	 public ArrayList folders = null;
	 public ArrayList storages = null;
	 public StorageVolume destFolder = null;
	 public StorageVolume mirrorFolder = null;
	 public String title = null;
	 public String label = null;
	 public boolean loaded = false;

}
