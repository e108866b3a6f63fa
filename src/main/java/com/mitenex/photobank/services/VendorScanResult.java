package com.mitenex.photobank.services;

import java.util.HashMap;
import java.util.Map;

/**
 * The files of one vendor that a scan of the media source found not yet backed up, as
 * handed to IncrementalLogDao.syncVendorsAndLog.
 */
public class VendorScanResult {

    /** Vendor name, e.g. "canon" for the folder DCIM/100canon */
    public final String vendorName;

    /** Maps the hash of each file to its "<source path>_<size>" value */
    public final Map<String, String> filesByHash = new HashMap<String, String>();

    /**
     * Construct an empty result
     *
     * @param vendorName vendor name
     */
    public VendorScanResult(final String vendorName) {
        this.vendorName = vendorName;
    }
}
