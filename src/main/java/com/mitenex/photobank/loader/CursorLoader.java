/*
 * Base loader that keeps the last delivered Cursor, redelivers it on start, and closes the cursors
 * it replaces or can no longer deliver. Subclasses supply loadCursor, which runs on the background
 * thread through loadInBackground.
 */
package com.mitenex.photobank.loader;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

public abstract class CursorLoader extends AsyncTaskLoader {

	private Cursor cursor;
	
	public CursorLoader(Context context) {
		super(context);
	}
	
	/**
	 * A cursor arriving after reset is closed. Otherwise the new cursor is delivered first and
	 * only then is the previous one closed, so the client has switched before its old cursor goes
	 * away.
	 */
	public void deliverCursor(Cursor cursor) {
		
	    if (isReset()) {
	        if (cursor != null) {
	            cursor.close();
	        }
	        return;
	    }
	    
	    Cursor oldCursor = this.cursor;
	    this.cursor = cursor;

	    if (isStarted()) {
	        super.deliverResult(cursor);
	    }

	    if (oldCursor != null && oldCursor != cursor && !oldCursor.isClosed()) {
	        oldCursor.close();
	    }
	    
	}

	@Override
	public void onCanceled(Object data) {
	    // A result from a cancelled load is never delivered, so it is closed here.
	    closeCursor((Cursor) data);
	}

	public void closeCursor(Cursor mCursor) {
		if (mCursor != null && !mCursor.isClosed()) {
			mCursor.close();
		}
	}
	
	@Override
	public void deliverResult(Object data) {
		this.deliverCursor((Cursor)data);
	}

	@Override
	public Object loadInBackground() {
		return loadCursor();
	}
	
	@Override
	protected void onStartLoading() {
	    if (cursor != null) {
	    	deliverCursor(cursor);
	    }
	    
	    // Loads again when the content changed or nothing is cached.
	    if (takeContentChanged() || cursor == null) {
	    	forceLoad();
	    }
	
	}

	@Override
	protected void onStopLoading() {
	    // Attempt to cancel the current load task if possible.
	    cancelLoad();
	}
	
	@Override
	protected void onReset() {
	    super.onReset();
	    // Ensure the loader is stopped
	    onStopLoading();

	    if (cursor != null && !cursor.isClosed()) {
	        cursor.close();
	    }
	    cursor = null;
	}

	public abstract Cursor loadCursor();
	
}
