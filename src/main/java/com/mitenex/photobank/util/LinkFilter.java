/*
 * Linkify transform that ignores the matched text and sends every match to the one URL it was
 * given.
 */
package com.mitenex.photobank.util;

import android.text.util.Linkify;

import java.util.regex.Matcher;

final class LinkFilter
        implements Linkify.TransformFilter
{
    final String linkUrl;

    LinkFilter(String linkUrl)
    {
        this.linkUrl = linkUrl;
    }

    public String transformUrl(Matcher matcher, String url)
    {
        return this.linkUrl;
    }
}
