/*
 * Holds one list row's icon, file name and last-modified views, looked up once in the constructor
 * so FileBrowserAdapter can reuse them on each rebind.
 */
package com.mitenex.photobank;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitenex.photobanklite.R;

class FileItemViewHolder {
	final FileBrowserActivity browser;
	ImageView icon = null;
	TextView fileName = null;
	TextView lastModified = null;
	
	FileItemViewHolder(FileBrowserActivity browser, View item) {
		this.browser = browser;
		
		icon = (ImageView) item.findViewById(R.id.icon);
		fileName = (TextView) item.findViewById(R.id.file_name);
		lastModified = (TextView) item.findViewById(R.id.last_modified);
	}
}
