package com.mitenex.photobank;

/**
 * Attribute arrays for obtainStyledAttributes in the app's custom views.
 */
public class StyleAttributes {

	/**
	 * ControlButton's cap on its height: index 0 is android:maxHeight of its layout tag.
	 */
	public static final int[] MaxHeightCtrlButton = { android.R.attr.maxHeight };
}
