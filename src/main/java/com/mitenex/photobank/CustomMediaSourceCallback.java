/*
 * Single-method callback that CustomMediaSourceBrowseListener invokes on each click.
 */
package com.mitenex.photobank;

public interface CustomMediaSourceCallback {
	void onAction();
}
