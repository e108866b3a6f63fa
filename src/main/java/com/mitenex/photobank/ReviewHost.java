/*
 * Implemented by the activity hosting ReviewPagerFragment to hand over items and fetcher.
 */
package com.mitenex.photobank;

import com.mitenex.photobank.imaging.ImageFetcher;

import java.util.List;

public interface ReviewHost {
    List getItems();
    ImageFetcher getImageFetcher();
}
