/*
 * A Thread subclass whose run() commits the given editor synchronously. The owner reference is
 * stored but never read.
 */
package com.mitenex.photobank.settings;

import android.content.SharedPreferences.Editor;

class CommitThread extends Thread {
	final AppSettings owner;
	final Editor editor;
	
	CommitThread(AppSettings owner, Editor editor){
		super();
		this.owner = owner;
		this.editor = editor;
	} 
	@Override
	public void run() {
		editor.commit();
    }
}
