package com.mitenex.photobank.storage;

import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.mitenex.photobank.settings.AppSettings;
import com.mitenex.photobank.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Scanner;
import java.util.Set;

/** Storage controller which activity should use
 * in order to create storage volumes or configure them */

public class StorageManager {
	private static final String TAG = StorageManager.class.getCanonicalName();
	private final String backupFolderName = "MediaBackupLt";
	/**
	 * With two roots the second label is "[Storage 1]/MediaBackupLt"; a single root gets
	 * "[Storage]/MediaBackupLt".
	 */
	private final String storageLabelFormat = "[Storage%s]";
	private final int maxRecentStorages = 3;
	
	/* Max number of files inspected while guessing storage content */
	final int maxScanFiles = 200;
	
	/* Minimum share of media bytes, in percent */
	private final int mediaPercentThreshold = 51;
	
	private static StorageManager instance = null;
	
	private StorageManager() {}
	
	public static StorageManager getInstance() {
		if(instance == null) {
			instance = new StorageManager();
		}
		return instance;
	}
	
	/** Creates volume at given location together with its space stats. */	 
	private StorageVolume createStorage(String mediaDir, int mediaRootsCount, int index) {
		// Space is measured on the root itself. mediaPath names the backup folder under it, which
		// is not created here.
		StorageStats stats = getStorageInfo(new File(mediaDir));
		String mediaPath = new File(mediaDir, backupFolderName).getPath();
		String label = String.format(storageLabelFormat, (mediaRootsCount > 1) ? " " + index : "") + File.separator +
				backupFolderName;
		
		StorageVolume res = new StorageVolume(mediaDir, mediaPath, label, false, stats);
		res.rootPath = mediaDir;
				
		return res;
	}	
	
	/** Recursively collects media stats for the given directory.
	 * @throws StorageScanException when the scan limit is reached or listing fails */
	private void scanDirectory(File dirToList, MediaGuessStats stats) throws StorageScanException {

		if(dirToList == null || !dirToList.isDirectory())
			return;
		
		String[] listing;
		try {
			// The filter counts files into stats and accepts only readable directories, so only
			// those are recursed into. A null listing or the filter's limit throw lands in the
			// catch and ends the whole scan, not just this branch.
			listing = dirToList.list(new MediaStatsFilter(this, stats));
			for(String fn : listing) {
				File pathToRecurse = new File(dirToList, fn);
				scanDirectory(pathToRecurse, stats);
			}		
		} catch(RuntimeException e) {
			/* probably maxScanFiles limit triggered */
			throw new StorageScanException(this); // end it
		}
		
	}
	
	/**
	 * Keeps the first entry for each exact, case-sensitive path and removes later ones. Returns
	 * true if anything was removed.
	 */
	private boolean removeDuplicates(Iterator<StorageVolume> iterator) {
		Set<String> checked = new HashSet<String>(); 
		StorageVolume volume;
		boolean removed = false;
		while(iterator.hasNext()) {
			volume = iterator.next();
			if(!checked.add(volume.path)) {
				iterator.remove();
				removed = true;
			}
		}
		return removed;
	}
	
	/** Looks for known media files to decide:
	*  If folder contains a share of more than 
	*  "mediaPercentThreshold"%, treat as mediastorage */
	
	private boolean isMostlyMedia(File storage) {
		long totalSize;
		MediaGuessStats stats = new MediaGuessStats(this);		
		
		try {
			scanDirectory(storage, stats);
		} catch (StorageScanException e) {
			/* scan stopped early - out of files, IO errors, etc; use what was collected */
		}
		
		totalSize = stats.otherBytes + stats.mediaBytes;
		// Example: 60 MB media and 40 MB other is 60%, above 51, so true. Nothing counted gives
		// false.
		if(totalSize > 0 && ((double)stats.mediaBytes / totalSize)*100.f > mediaPercentThreshold)
			return true;
		else
			return false;
	}

	/** Read mounted vold storage devices from /proc/mounts */
	private List<String> getMountedVolumes() {
		// /mnt/sdcard always comes first and is never added again from the file. A line
		// "/dev/block/vold/... /mnt/ext ..." yields its second field, "/mnt/ext". On read errors
		// the entries gathered so far are kept.
		ArrayList<String> volumes = new ArrayList<String>();
		/* the default card is always included */
		volumes.add("/mnt/sdcard");
		Scanner scanner = null;
		try {
			try {
				scanner = new Scanner(new File("/proc/mounts"));
				while (scanner.hasNext()) {
					String line = scanner.nextLine();
					if (line.startsWith("/dev/block/vold/")) {
						String parts[] = line.split(" ");
						String mountpoint = parts[1];
						if (!mountpoint.equals("/mnt/sdcard")) {
							volumes.add(mountpoint);
						}
					}
				}
			} catch (Exception e) {
				Log.e(TAG, "Can't read mounts file", e);
			}
		} finally {
			if(scanner != null)
				scanner.close();
		}
		return volumes;
	}

	/** Read storage devices only from Vold_fstab file and check their availability not here */
	private List<String> getVoldVolumes() {  
		ArrayList<String> volumes = new ArrayList<String>(); 
		
		/* the default card is always included */
		volumes.add("/mnt/sdcard");
		
		Scanner scanner = null; 
		try {
			try {
				scanner = new Scanner(new File("/system/etc/vold.fstab"));
				while (scanner.hasNext()) { 
					String line = scanner.nextLine(); 
					if (line.startsWith("dev_mount")) { 
						// Fields must be separated by single spaces, since a double space shifts
						// parts[2]. A too-short line throws, which stops reading but keeps what
						// was collected.
						String parts[] = line.split(" "); 
						String mountpoint = parts[2]; 
						if (mountpoint.contains(":")) { 
							// A field like "/mnt/ext:1" is cut to "/mnt/ext".
							mountpoint = mountpoint.substring(0, mountpoint.indexOf(":")); 
						} 
						if (!mountpoint.equals("/mnt/sdcard")) { 
							volumes.add(mountpoint); 
						} 
					}
				} 
			} catch (Exception e) { 
				Log.e(TAG, "Can't read volds file", e);
			}
		} finally {
			if(scanner != null)
				scanner.close();
		}
		
		return volumes;		
	}	


	 /**
	  * Matches ignoring case and returns the first hit, or null. removeDuplicates and equals
	  * compare case-sensitively.
	  */
	 public StorageVolume findByPath(ArrayList<StorageVolume> storages, String path) {
		 StorageVolume match = null;
		 for(StorageVolume v: storages) {
			 if(v.path.equalsIgnoreCase(path)) {
				 match = v;
				 break;
			 }
		 }
		 return match;
	 }
	 
	 /**
	  * Resolves symlinks first. A missing path leaves both values at 0; any error zeroes the
	  * total.
	  */
	 public StorageStats getStorageInfo(File volumePath) {
		long freeSpace = 0;
		long totalSpace = 0;

		try {
			File f = volumePath.getCanonicalFile();
			if (f.exists()) {
				if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
					freeSpace = SpaceUtils.getUsableSpace(f);
					totalSpace = SpaceUtils.getTotalSpace(f);
				} else {
					StatFs statFs = new StatFs(f.getPath()); 
					statFs.restat(f.getPath());
					// Widen to long before multiplying: 2,000,000 blocks of 4096 bytes is about
					// 8.2e9, beyond int.
					freeSpace = (long) statFs.getAvailableBlocks() * statFs.getBlockSize();
					totalSpace = (long) statFs.getBlockCount() * statFs.getBlockSize();
				}
			} else {
				freeSpace = 0;
			}
        } catch(Exception e) {
        	Log.e(TAG, "Can't get storage stats", e);
        	totalSpace = 0;
        }
        
		return new StorageStats(freeSpace, totalSpace, FileUtils.formatByteCount(freeSpace, true), FileUtils.formatByteCount(totalSpace, true));
	}	
	
	 /** Adds storage to the recent list, which keeps not more than
	  * maxRecentStorages elements, and saves the paths when the list changed */
	 public void addRecentStorage(ArrayList<StorageVolume> arrayOfSavedStorages, StorageVolume mediaStorage) {
		 ArrayList<String> toSave;
		 boolean needsSave = false;
		 
		 // The caller's list is changed in place. Below the cap a repeated path is dropped and
		 // nothing is saved. At the cap, [A,B,C] plus D becomes [B,C,D] and is saved, while
		 // [A,B,C] plus B stays [A,B,C] unsaved. A duplicate keeps its old position.
		 if(arrayOfSavedStorages.size() < maxRecentStorages) {
			 
			 arrayOfSavedStorages.add(mediaStorage);	 
			 if(!removeDuplicates(arrayOfSavedStorages.iterator()))
				 needsSave = true;

		 } else { // just replace existing ones
			 
			 arrayOfSavedStorages.add(mediaStorage);
			 removeDuplicates(arrayOfSavedStorages.iterator());
			 if(arrayOfSavedStorages.size() > maxRecentStorages) {
				 arrayOfSavedStorages.remove(0);
				 needsSave = true;
			 }
		 }	
		 
		 if(needsSave) {
			 toSave = new ArrayList<String>();			
			 for (Iterator<StorageVolume> it = arrayOfSavedStorages.iterator(); it.hasNext(); ) {
				 toSave.add(it.next().path);
			 }
			 AppSettings.getInstance().setCustomPaths(
					 toSave.toArray(new String[toSave.size()])); 
		 }

		 return;
	 }	 
	 
	    /**
	     * Returns writable roots found both in /proc/mounts and vold.fstab, in /proc/mounts order.
	     * Label indexes start at 0.
	     */
	    public ArrayList<StorageVolume> getStorageVolumes() {
	        ArrayList<StorageVolume> result = new ArrayList<StorageVolume>();
	        List<String> mountedVolumes = getMountedVolumes();
	        List<String> voldList = getVoldVolumes();
	  
	        /* keep only mounts which are also listed in vold.fstab */
	        for (int i = 0; i < mountedVolumes.size(); i++) {
	        	if (!voldList.contains(mountedVolumes.get(i))) {
	        		// Stepping back re-checks the element that shifted into this slot.
	        		mountedVolumes.remove(i--);
	        	}
	        }
	        
	        
	        /* remove inaccessible paths */
	        for(int i = 0; i < mountedVolumes.size(); i++) {
	        	String path = mountedVolumes.get(i);
	        	File storage = new File(path);
	        	if (!storage.exists() || !storage.isDirectory() || !storage.canWrite()) {
	        		mountedVolumes.remove(i--);
	        	}
	        }		        
	        
	        
	        // Insertion order keeps label numbering in mount order.
	        final Set<String> mediaRoots = new LinkedHashSet<String>(mountedVolumes); // remove duplicates just in case
	        
	        int totalCount = mediaRoots.size();
	        int iteration = 0;
	        
	        for(String path: mediaRoots) {
	        	result.add(createStorage(path, totalCount, iteration++));
	        }
	      
	        mountedVolumes.clear();
	        voldList.clear();
	        mediaRoots.clear();
	                
	        return result;
	    }
	    
	    /* returns actualized list of stored custom paths */
	    public ArrayList<StorageVolume> getSavedStorages() {
	    	// Each stored path becomes a plain-path volume, which reads its space stats on
	    	// construction.
	    	ArrayList<StorageVolume> savedPaths = new ArrayList<StorageVolume>();
	    	 String[] paths = AppSettings.getInstance().getCustomPaths();
	    	 if(paths.length > 0) {
	    		 for (String p : paths) {
	    			 savedPaths.add(new StorageVolume(p));
	    		 }
	    	 }
	    	return savedPaths;
	    }

		@Override
		public Object clone() throws CloneNotSupportedException {
			// Copies through clone are always refused.
			throw new CloneNotSupportedException();
		} 
	
	/* Returns the preferred base path if it has a DCIM folder or mostly media,
	 * otherwise the first mounted volume with a DCIM folder,
	 * otherwise the first mounted volume holding mostly media.
	 */
		public String getBestMediaDirectory() {
			String basePath = null;
			String bestPath = null;
			String dcim;
			    
			// A null or empty basePath skips the preference check. Returns null when nothing
			// qualifies.
			basePath = StorageConfig.basePath;
			
			// Check if user gave preferred parent path
		    if(basePath != null && basePath.length() > 0) {
		    	dcim = new File(basePath, Environment.DIRECTORY_DCIM).getAbsolutePath();
		    	File dcimDir = new File(dcim);
		    	if(dcimDir.exists() && dcimDir.canRead() && dcimDir.isDirectory()) {
		    		/* This selected path already has "DCIM" folder. */
		    		bestPath = basePath;
				} else {
					// check whole path, not a possible "DCIM" dir inside it
					File baseDir = new File(basePath);
					if(baseDir.exists() && baseDir.canRead() && baseDir.isDirectory()) {
			    		if(isMostlyMedia(baseDir)) {
			    			bestPath = basePath;
			    		}
			    	}
				}
		    }
		    
		    /* user-defined path not selected, select own */
		    
		    if(bestPath == null) {
		    	List<String> mountPoints = getMountedVolumes();
		    	
		    	/* drop inaccessible candidate dirs and exclude candidates from mount points */
		    	
				if(StorageConfig.candidateDirs != null) {
			    	// This prunes the shared StorageConfig.candidateDirs in place. A candidate is
			    	// removed from mountPoints even when it was just dropped as inaccessible.
			    	for(int i = 0; i < StorageConfig.candidateDirs.size(); i++) {
			    		String path = StorageConfig.candidateDirs.get(i);
			        	File storage = new File(path);
			        	if (!storage.exists() || !storage.isDirectory() || !storage.canWrite()) {
			        		StorageConfig.candidateDirs.remove(i--);
			        	}
			        	
			        	if(mountPoints.contains(path)) {
			        		mountPoints.remove(path);		        		
			        	}
			    	}
				}		    	
		    	
		    	/* confirm volume path accessible and not empty */
		    	
		    	for(int i = 0; i < mountPoints.size(); i++) {
		    		String path = mountPoints.get(i);
		        	File storage = new File(path);
		        	
		        	// list() gives null for an unreadable or non-directory path; that counts as
		        	// empty and drops the mount.
		        	String files[] = storage.list();
		        	
		        	if (!storage.exists() || !storage.isDirectory() || !storage.canWrite() || (files == null || files.length == 0)) {
		        		mountPoints.remove(i--);
		        	}
		    	}
		    	
		    	/* first volume with a DCIM folder wins */
		    	for(String mediaRoot : mountPoints) {
		    		dcim = new File(mediaRoot, Environment.DIRECTORY_DCIM).getAbsolutePath();
		        	File dcimFile = new File(dcim);	        	
			        if(dcimFile.exists() && dcimFile.canRead() && dcimFile.isDirectory()) {
			    		bestPath = mediaRoot;
			    		break;
					}
			    }          

		    	/* DCIM not found - try find any other reasonable source to scan for media */
		    	
		    	if(bestPath == null) {
			    	for(String mediaRoot : mountPoints) {
		    		
			    		File curDir = new File(mediaRoot);
			    		if(curDir.exists() && curDir.canRead() && curDir.isDirectory()) {
				    		// Each call may inspect up to 200 files, so this scan runs only when
				    		// no root has a DCIM folder.
				    		if(isMostlyMedia(curDir)) {
				    			bestPath = mediaRoot;
				    			break;
				    		}
			    		}
					}
		    	}
			}

			return bestPath;
		}

}
