/*
 * A process-wide singleton over SharedPreferences that reads and writes the app's settings under
 * fixed keys. setPrefs must run before any getter or setter, because each one dereferences prefs.
 * Each setter opens an editor, writes one key and hands it to commitEditor. setCustomMediaSource
 * also raises a flag that consumeMediaSourceChanged reports once.
 */
package com.mitenex.photobank.settings;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

@SuppressLint("CommitPrefEdits")
public class AppSettings {
	private final String destinationFolderKey = "destinationFolder";
	private final String mirrorFolderKey = "mirrorFolder";
	private final String customPathsKey = "customPaths";
	private final String posLimitKey = "posLimit";
	private final String vendorIdKey = "vendorId";
	private final String mirroringKey = "mirroring";
	private final String loadThumbnailsKey = "loadThumbnails";
	private final String discCacheSizeKey = "discCacheSize";
	private final String custMediaSourceEnabledKey = "custMediaSourceEnabled";
	private final String custMediaSourceKey = "custMediaSource";
	private final String detectedMediaSourceKey = "detectedMediaSource";
	private final String consistencyCheckKey = "consistencyCheck";
	private final String reviewOrderKey = "reviewOrder";
	private static AppSettings instance = null;
	public SharedPreferences prefs = null;
	boolean mediaSourceChanged = false;
	
	private AppSettings() {}
	
	public static AppSettings getInstance() {
		if (instance == null) instance = new AppSettings();
		return instance;
	}
	
	/**
	 * On Gingerbread and later, apply() is used. Otherwise CommitThread.run() is called directly,
	 * so commit() runs on the calling thread.
	 */
	private void commitEditor(Editor editor) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
			PrefsApplier.applyEditor(editor);
		} else {
			new CommitThread(this, editor).run();
		}
	}
	
	/**
	 * An array is stored as key_size plus key_0 through key_(n-1). For example, two custom paths
	 * become customPaths_size = 2, customPaths_0 and customPaths_1. Entries beyond a shorter new
	 * length stay stored, but reads ignore them.
	 */
	private void putStringArray(Editor editor, String[] pathArray, String key) {
		editor.putInt(key + "_size", pathArray.length);

		for(int i = 0; i < pathArray.length; i++)
	          editor.putString(key + "_" + i, pathArray[i]);
	}
	
	/**
	 * A missing size yields an empty array, and a missing element yields null.
	 */
	private String[] getStringArray(String key) {
		int size = prefs.getInt(key + "_size", 0);  
		String[] result = new String[size]; 

	    for(int i = 0; i < size; i++) result[i] = prefs.getString(key + "_" + i, null); 

	    return result;
	}
	
	public void setReviewOrder(int order) {
		Editor editor = prefs.edit();
		editor.putInt(reviewOrderKey, order);
		commitEditor(editor);
	}
	
	public void setVendorId(long id) {
		Editor editor = prefs.edit();
		editor.putLong(vendorIdKey, id);
		commitEditor(editor);
	}
		
	public void setPrefs(SharedPreferences sharedPrefs) {
		// Only the first call takes effect, and later preferences objects are ignored.
		if (prefs == null) prefs = sharedPrefs;
	}
	
	public void setDestinationFolder(String path) {
		Editor editor = prefs.edit();
		editor.putString(destinationFolderKey, path);
		commitEditor(editor);
	}
	
	public void setConsistencyCheck(boolean checkOnStart) {
		Editor editor = prefs.edit();
		editor.putBoolean(consistencyCheckKey, checkOnStart);
		commitEditor(editor);		
	}
	
	/**
	 * A change counts only if the enabled flag differs, or the path differs after trimming and
	 * ignoring case. For example, "/sdcard/DCIM " versus "/SDCARD/dcim" is not a change. The flag
	 * is only raised here and never lowered.
	 */
	public void setCustomMediaSource(boolean enabled, String path) {
		boolean wasEnabled = isCustomMediaSourceEnabled();
		String oldPath = getCustomMediaSource();
		if (wasEnabled != enabled || !oldPath.trim().equalsIgnoreCase(path.trim()))
			mediaSourceChanged = true;
		
		Editor editor = prefs.edit();
		editor.putBoolean(custMediaSourceEnabledKey, enabled);
		editor.putString(custMediaSourceKey, path);
		commitEditor(editor);			
	}
		
	public void setCustomPaths(String[] paths) {
		Editor editor = prefs.edit();
		putStringArray(editor, paths, customPathsKey);
		commitEditor(editor);
	}
	
	public String getDestinationFolder() {
		return prefs.getString(destinationFolderKey, "");
	}
	
	public void setPosLimit(int limit) {
		Editor editor = prefs.edit();
		editor.putInt(posLimitKey, limit);
		commitEditor(editor);		
	}
		
	public void setMirrorFolder(String path) {
		Editor editor = prefs.edit();
		editor.putString(mirrorFolderKey, path);
		commitEditor(editor);
	}
	
	public void setDetectedMediaSource(String root) {
		Editor editor = prefs.edit();
		editor.putString(detectedMediaSourceKey, root);
		commitEditor(editor);				
	}
	
	public boolean isConsistencyCheck() {
		return prefs.getBoolean(consistencyCheckKey, false);
	}
	
	/**
	 * Throwing here keeps the singleton from being copied.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException(); 
	}
	
	public boolean isLoadThumbnails() {
		return prefs.getBoolean(loadThumbnailsKey, true);
	}
	
	/**
	 * The value is stored as a string with a default of "10". A non-numeric value makes parseInt
	 * throw NumberFormatException.
	 */
	public int getDiscCacheSize() {
		return Integer.parseInt(prefs.getString(discCacheSizeKey, "10"));
	}
	
	public boolean isCustomMediaSourceEnabled() {
		return prefs.getBoolean(custMediaSourceEnabledKey, false);		
	}
	
	public String getCustomMediaSource() {
		return prefs.getString(custMediaSourceKey, "");		
	}
	
	public String getDetectedMediaSource() {
		return prefs.getString(detectedMediaSourceKey, "");		
	}
	
	public int getReviewOrder() {
		return prefs.getInt(reviewOrderKey, 0);
	}
	
	/**
	 * Returns true once per recorded change and resets the flag in the same call.
	 */
	public boolean consumeMediaSourceChanged() {
		boolean result = mediaSourceChanged;
		
		if (result)
			mediaSourceChanged = false;
			
		return result;
	}
	
	public int getPosLimit() {
		return prefs.getInt(posLimitKey, 0);
	}
	
	/**
	 * Returns -1 when no id was ever stored.
	 */
	public long getVendorId() {
		return prefs.getLong(vendorIdKey, -1);
	}
	
	public String[] getCustomPaths() {
		return getStringArray(customPathsKey);
	}
}
