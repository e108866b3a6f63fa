/*
 * Parcelable.Creator that rebuilds FileBrowserItem objects from a Parcel and allocates typed
 * arrays of them for unparcelling.
 */
package com.mitenex.photobank;

import android.os.Parcel;
import android.os.Parcelable;

final class FileBrowserItemCreator implements Parcelable.Creator {
	
	@Override
	public FileBrowserItem createFromParcel(Parcel in) {
		return new FileBrowserItem(in);
	}
	
	@Override
	public FileBrowserItem[] newArray(int size) {
		return new FileBrowserItem[size];
	}
}
