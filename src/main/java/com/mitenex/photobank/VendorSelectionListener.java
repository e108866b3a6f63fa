/*
 * Receives the Bundle of chosen vendor names, ids and root paths from PreDeleteConfirmListener.
 */
package com.mitenex.photobank;

import android.os.Bundle;

public interface VendorSelectionListener {
	void onVendorsSelected(Bundle args);
}
