package com.mitenex.photobank.util;

import android.text.util.Linkify;

import java.util.regex.Matcher;

/**
 * Ignores the matched text; every link gets the same fixed url.
 */
final class LinkFilter
        implements Linkify.TransformFilter
{
    final String text;

    LinkFilter(String text)
    {
        this.text = text;
    }

    public String transformUrl(Matcher matcher, String url)
    {
        return this.text;
    }
}
