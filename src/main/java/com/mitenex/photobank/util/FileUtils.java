/*
 * Static helpers for formatting durations and byte sizes, building paths and extensions, hashing
 * text, making links in TextViews, and checking files against an exclusion list. The exclusion
 * check canonicalizes both paths and treats a file as excluded when it is inside an excluded entry
 * or contains one. The helpers share no state apart from the log tag.
 */
package com.mitenex.photobank.util;

import android.net.Uri;
import android.text.util.Linkify;
import android.util.Log;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

public class FileUtils {

    private static final String tag = FileUtils.class.getCanonicalName();

    /**
     * Whole seconds come from integer division, so the fractional part is dropped before
     * formatting. The hours part appears only when it is nonzero, and the same holds for minutes,
     * while seconds always appear. For example, 3725000 ms gives "1:02:05" and then "1 h 2 min 5
     * sec", and 3605000 ms gives "1 h 5 sec".
     */
    public static String formatDuration(long durationMillis) {
        int duration = (int)(durationMillis / 1000L + 0.5F);
        String text = String.format("%d:%02d:%02d", new Object[] {
                Integer.valueOf(duration / 3600),
                Integer.valueOf(duration % 3600 / 60),
                Integer.valueOf(duration % 60)
        });
        String[] parts = text.split(":");
        StringBuilder builder = new StringBuilder();
        Long value = Long.valueOf(parts[0]);
        if (value == 0L) {
            text = text.substring(1 + parts[0].length());
        } else {
            builder.append(value + " h ");
        }
        value = Long.valueOf(parts[1]);
        if (value == 0L) {
            text.substring(1 + parts[1].length());
        } else {
            builder.append(value + " min ");
        }
        builder.append(Long.valueOf(parts[2]) + " sec");
        return builder.toString();
    }

    /**
     * Zero gives "0" with no unit. Counts below one unit are shown in bytes. Otherwise the
     * exponent is the whole part of the log to base 1000 or 1024, and it picks the prefix. For
     * example, 1536 gives "1.5 KiB" in binary and "1.5 kB" in metric. On any exception the plain
     * number is returned.
     */
    public static String formatByteCount(long byteCount, boolean metric) {
        if (byteCount != 0) {
            try {
                int unit = metric ? 1000 : 1024;
                if (byteCount < unit)
                    return byteCount + " B";
                int exp = (int) (Math.log(byteCount) / Math.log(unit));
                char pre = (metric ? "kMGTPE" : "KMGTPE").charAt(exp - 1);
                String prefix = pre + (metric ? "" : "i");
                return String.format("%.1f %sB", new Object[] {
                        Double.valueOf(byteCount / Math.pow(unit, exp)),
                        prefix
                });
            } catch (Exception e) {
                Log.w(tag, "Can't get human readable byte count", e);
            }
        }
        else {
            return "0";
        }
        return Long.toString(byteCount);
    }

    public static String getExtension(File f) {
        return getExtension(f.getName());
    }

    /**
     * Returns the text after the last dot, in lowercase, or "" when there is no dot. "IMG.JPG"
     * gives "jpg", and "name." gives "".
     */
    public static String getExtension(String filename) {
        int dotIndex = filename.lastIndexOf(".");
        String ext = dotIndex == -1 ? "" : filename.substring(filename.lastIndexOf(".") + 1, filename.length());
        return ext.toLowerCase();
    }

    /**
     * Adds a separator only when neither base ends with one nor child starts with one. "/a" and
     * "b" give "/a/b", an empty base and "b" give "/b", and "/a/" with "/b" keeps both separators,
     * giving "/a//b".
     */
    public static String joinPath(String base, String child) {
        int baseLength = base.length();
        boolean hasSeparator;
        if (baseLength > 0)
            hasSeparator = base.charAt(-1 + baseLength) == File.separatorChar;
        else
            hasSeparator = false;
        if ((!hasSeparator) && (child.length() > 0) && (child.charAt(0) == File.separatorChar))
            hasSeparator = true;
        if (!hasSeparator)
            return base + File.separatorChar + child;
        return base + child;
    }

    /**
     * Each byte becomes two lowercase hex digits, and values below 0x10 get a leading zero.
     */
    private static String toHex(byte[] bytes) {
        StringBuffer buffer = new StringBuffer();
        int i = 0;
        while (i < bytes.length) {
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() == 1)
                buffer.append('0');
            buffer.append(hex);
            i++;
        }
        return buffer.toString();
    }

    /**
     * Adds the separator after every item, then cuts exactly one trailing character. An empty
     * array makes substring(0, -1) throw.
     */
    public static String join(String[] items, String separator) {
        StringBuilder builder = new StringBuilder();
        int count = items.length;
        for (int j = 0; j < count; j++)
            builder.append(items[j]).append(separator);
        String joined = builder.toString();
        return joined.substring(0, -1 + joined.length());
    }

    /**
     * Every match of the regex becomes a link, and all of them point to the same fixed url through
     * LinkFilter.
     */
    public static void linkify(TextView textView, String regex, String url) {
        LinkFilter linkFilter = new LinkFilter(url);
        Linkify.addLinks(textView, Pattern.compile(regex), null, null, linkFilter);
    }

    /**
     * Canonical paths resolve "." and ".." and links, so different spellings of the same location
     * compare equal. The loop then walks up from file to the root.
     */
    private static boolean isSameOrAncestor(File ancestor, File file)
            throws IOException
    {
        ancestor = ancestor.getCanonicalFile();
        file = file.getCanonicalFile();
        while (file != null) {
            if (ancestor.equals(file)) {
                return true;
            }
            file = file.getParentFile();
        }
        return false;
    }

    /**
     * A null list means nothing is excluded. An IOException from canonicalizing a path is logged
     * and ends the scan, and the method then returns false even if later entries might have
     * matched.
     */
    public static boolean isExcluded(List excludedFiles, File file) {
        if (excludedFiles != null) {
            try {
                Iterator iterator = excludedFiles.iterator();
                while (iterator.hasNext()) {
                    File excludedFile = (File)iterator.next();
                    if (overlaps(excludedFile, file)) {
                        return true;
                    }
                }
            } catch (IOException e) {
                Log.e(tag, "Problem with checking excl list", e);
            }
        }
        return false;
    }

    public static Uri toFileUri(String path) {
        return Uri.fromFile(new File(path));
    }

    // True if either file is the other one or one of its ancestors.
    private static boolean overlaps(File first, File second)
            throws IOException
    {
        boolean firstContainsSecond = isSameOrAncestor(first, second);
        boolean secondContainsFirst = isSameOrAncestor(second, first);
        return (firstContainsSecond) || (secondContainsFirst);
    }

    /**
     * The bytes come from the platform default charset. The result is 64 lowercase hex characters,
     * or null if SHA-256 is unavailable.
     */
    public static String sha256(String text) {
        String hash = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(text.getBytes());
            hash = toHex(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            Log.e(tag, "No such algorithm exception");
        }
        return hash;
    }

}
