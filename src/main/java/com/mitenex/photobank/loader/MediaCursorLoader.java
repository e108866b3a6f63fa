/*
 * Loads the vendors-with-backups cursor from IncrementalLogDao. A cursor with no rows is closed
 * and null is returned instead, so clients never receive an empty cursor.
 */
package com.mitenex.photobank.loader;

import android.content.Context;
import android.database.Cursor;

import com.mitenex.photobank.database.IncrementalLogDao;

public class MediaCursorLoader extends CursorLoader {

	public MediaCursorLoader(Context context) {
		super(context);
	}

	@Override
	public Object loadInBackground() {
		return loadCursor();
	}
	
	@Override
	public Cursor loadCursor() {
		
		Cursor result = null;
		Cursor cursor = IncrementalLogDao.getInstance().queryVendorsWithBackups();
		
		if(cursor.getCount() != 0) {
			result = cursor;
		} else {
			cursor.close();
		}
		
		return result;
	}

	
}
