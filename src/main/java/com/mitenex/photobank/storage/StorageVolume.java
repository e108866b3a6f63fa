/*
 * Describes one storage location and its free and total space. The one-argument constructor and
 * refreshStats fetch stats through the StorageManager singleton, while the full constructor takes
 * them as given. Equality and hash depend only on path, so two volumes with the same path but
 * different labels match.
 */
package com.mitenex.photobank.storage;

import java.io.File;

public class StorageVolume {
    public String rootPath = null;
    public String path = null;
    public String label = "";

    public boolean isPlainPath = false;
    public boolean isEnabled = true;
    public StorageStats stats = null;
    
    public StorageVolume(String plainPath) {
    	this.path = plainPath;
    	isPlainPath = true;
    	stats = StorageManager.getInstance().getStorageInfo(new File(path));
    }   
    
    public StorageVolume(String root, String path, String label, boolean isPlainPath, StorageStats stats) {
    	this.rootPath = root;
        this.path = path;
        this.label = label;
        this.isPlainPath = isPlainPath;
        this.stats = stats;
    }
    
    public void refreshStats() {
		stats = StorageManager.getInstance().getStorageInfo(new File(path));
    }
    
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		StorageVolume other = (StorageVolume) obj;
		if (path == null) {
			if (other.path != null) {
				return false;
			}
		} else if (!path.equals(other.path)) {
			return false;
		}
		return true;
	}
	@Override
	public int hashCode() { 
		int hash = 0;
		
		if (path == null) { 
			hash = 0; 
		} else { 
			hash = path.hashCode(); 
		} 
		
		hash += 31;
		return hash; 
	}
	/**
	 * By operator precedence, a plain-path volume prints only its path; any other prints its label
	 * plus the free and total text, which needs stats to be set.
	 */
	@Override
	public String toString() {
		return isPlainPath ? path : label
				+ " [Free: " + stats.freeText + " of " + stats.totalText + "]";
	}
}
