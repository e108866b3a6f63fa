package com.mitenex.photobank.loader;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.support.v4.content.AsyncTaskLoader;

import com.mitenex.photobank.logging.AppLog;
import com.mitenex.photobank.database.IncrementalLogDao;
import com.mitenex.photobank.settings.AppSettings;
import com.mitenex.photobank.storage.StorageConfig;
import com.mitenex.photobank.storage.StorageManager;
import com.mitenex.photobank.storage.StorageVolume;

import java.util.ArrayList;

/**
 * This is the asynchronous loader that provides a copy of the settings state.
 * When the loader is asked to load data, it loads the settings, sets those
 * settings and delivers the results back to the client.
 * 
 * The loader also listens to any change in the shared preferences and 
 * reloads the values for the caller.
 *
 */
public class SettingsLoader extends AsyncTaskLoader implements OnSharedPreferenceChangeListener {

	
	/**
	 * Cached result of the last load. It stays null until the first load finishes, and that null
	 * both forces a load on start and makes loadState read the log file.
	 */
	private SettingsState state = null;

	public SettingsLoader(Context context) {
		super(context);
	}
	
	@Override
	protected void onStartLoading() {
		
	    // Hand the cached state over at once. A reload runs only if content changed since the last
	    // start or nothing has loaded yet.
	    if(state != null) {
	    	deliverResult(state);
	    }
	    
	    if(takeContentChanged() || state == null) {
	    	forceLoad();
	    }
	    
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Any preference change marks the content changed, so the settings are reloaded now if the
		// loader is started, or on the next start.
		this.onContentChanged();
	}

	@Override
	public Object loadInBackground() {
		
		return loadState();
	}

	/**
	 * Loads the current settings state
	 * 
	 * @return the loaded state
	 */
	public SettingsState loadState() {
		
		// The log file is read only on the first load. Later loads keep the in-memory log buffer.
		if(this.state == null) {
			AppLog.getInstance().load(this.getContext());
		}

		SharedPreferences prefs = getContext().getSharedPreferences("com.mitenex.photobanklite.Prefs", Context.MODE_PRIVATE);
		// Registered on every load so this loader hears later preference changes and reloads.
		prefs.registerOnSharedPreferenceChangeListener(this);
		AppSettings.getInstance().setPrefs(prefs);
		
		// Given the application context, not the loader's own context.
		IncrementalLogDao.getInstance().init(getContext().getApplicationContext());
		
		// A fresh object on each load, so a state already delivered to the client is not changed
		// by this load.
		state = new SettingsState();
		
		StorageManager storageManager = StorageManager.getInstance();
		
		state.storages = storageManager.getSavedStorages();
		state.folders = storageManager.getStorageVolumes();
		
		// Rebuilt from scratch from the volumes' root paths, in the same order as
		// getStorageVolumes.
		StorageConfig.candidateDirs = new ArrayList<>();
		for(StorageVolume sv : (ArrayList<StorageVolume>) state.folders) {
			StorageConfig.candidateDirs.add(sv.rootPath);
		}
		StorageConfig.basePath = AppSettings.getInstance().getDetectedMediaSource();
		
		// resolveFolder reads state.folders, so this must run after folders is filled.
		state.destFolder = resolveFolder(storageManager, AppSettings.getInstance().getDestinationFolder());
		state.loaded = false;
		
		IncrementalLogDao.getInstance().countNonCameraVendors();
		
		return state;
	}

	/**
	 * A null or empty path gives null. A path matching no known volume still becomes a new
	 * StorageVolume, so a saved destination is kept.
	 */
	private StorageVolume resolveFolder(StorageManager mngr, String curPath) {
		
		StorageVolume currentFolder = null;
		if(curPath != null && curPath.length() > 0) {
			currentFolder = mngr.findByPath(state.folders, curPath);
			if (currentFolder == null) {
				currentFolder = new StorageVolume(curPath);
			}
		}
		return currentFolder;
	}
	
}
