package com.mitenex.photobank.imaging;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the values of one {@link DiskCache} entry; they become visible on commit.
 */
public class DiskCacheEditor {

	private final DiskLruCache.Editor editor;

	DiskCacheEditor(DiskLruCache.Editor editor) {
		this.editor = editor;
	}

	/**
	 * @param index Index of the value
	 * @return An unbuffered stream writing the value
	 */
	public OutputStream newOutputStream(int index) throws IOException {
		return editor.newOutputStream(index);
	}

	/**
	 * Publishes the written values and releases the entry for other edits.
	 */
	public void commit() throws IOException {
		editor.commit();
	}
}
