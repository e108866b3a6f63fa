/*
 * Lets a grid page ask its parent fragment for readiness, items and fetcher.
 */
package com.mitenex.photobank;

import com.mitenex.photobank.imaging.ImageFetcher;

import java.util.List;

interface PagerParent {
    boolean isReady();

    List getItems();

    ImageFetcher getImageFetcher();
}
