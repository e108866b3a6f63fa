/*
 * Lookup table from file extension to MediaKinds category, filled once by the static initializer
 * when the class loads. Keys are lowercase and have no leading dot, which is the same form
 * FileUtils.getExtension returns. Lookups are case-sensitive, so "JPG" is found only after it is
 * lowercased.
 */
package com.mitenex.photobank.util;

import java.util.HashMap;
import java.util.Map;

public class MediaTypes {
    /**
     * Raw, public and mutable map. Values are single MediaKinds Byte flags, one category for each
     * extension.
     */
    public static Map extensionTypes = new HashMap();

    /**
     * An extension counts as known only if the map holds a value for it, so unlisted extensions
     * and "" return false.
     */
    public static boolean isKnownExtension(String ext) {
        return extensionTypes.get(ext) != null;
    }

    static {
        // Common still-image formats map to IMAGE.
        extensionTypes.put("jpg", MediaKinds.IMAGE);
        extensionTypes.put("gif", MediaKinds.IMAGE);
        extensionTypes.put("png", MediaKinds.IMAGE);
        extensionTypes.put("bmp", MediaKinds.IMAGE);
        extensionTypes.put("webp", MediaKinds.IMAGE);
        extensionTypes.put("tiff", MediaKinds.IMAGE);

        // Camera raw formats map to RAW, a category kept apart from IMAGE.
        extensionTypes.put("3fr", MediaKinds.RAW);
        extensionTypes.put("ari", MediaKinds.RAW);
        extensionTypes.put("arw", MediaKinds.RAW);
        extensionTypes.put("bay", MediaKinds.RAW);
        extensionTypes.put("crw", MediaKinds.RAW);
        extensionTypes.put("cr2", MediaKinds.RAW);
        extensionTypes.put("cap", MediaKinds.RAW);
        extensionTypes.put("dcs", MediaKinds.RAW);
        extensionTypes.put("dcr", MediaKinds.RAW);
        extensionTypes.put("dng", MediaKinds.RAW);
        extensionTypes.put("drf", MediaKinds.RAW);
        extensionTypes.put("eip", MediaKinds.RAW);
        extensionTypes.put("erf", MediaKinds.RAW);
        extensionTypes.put("fff", MediaKinds.RAW);
        extensionTypes.put("iiq", MediaKinds.RAW);
        extensionTypes.put("k25", MediaKinds.RAW);
        extensionTypes.put("kdc", MediaKinds.RAW);
        extensionTypes.put("mef", MediaKinds.RAW);
        extensionTypes.put("mos", MediaKinds.RAW);
        extensionTypes.put("mrw", MediaKinds.RAW);
        extensionTypes.put("nef", MediaKinds.RAW);
        extensionTypes.put("nrw", MediaKinds.RAW);
        extensionTypes.put("obm", MediaKinds.RAW);
        extensionTypes.put("orf", MediaKinds.RAW);
        extensionTypes.put("pef", MediaKinds.RAW);
        extensionTypes.put("ptx", MediaKinds.RAW);
        extensionTypes.put("pxn", MediaKinds.RAW);
        extensionTypes.put("r3d", MediaKinds.RAW);
        extensionTypes.put("raf", MediaKinds.RAW);
        extensionTypes.put("raw", MediaKinds.RAW);
        extensionTypes.put("rwl", MediaKinds.RAW);
        extensionTypes.put("rw2", MediaKinds.RAW);
        extensionTypes.put("rwz", MediaKinds.RAW);
        extensionTypes.put("sr2", MediaKinds.RAW);
        extensionTypes.put("srf", MediaKinds.RAW);
        extensionTypes.put("srw", MediaKinds.RAW);
        extensionTypes.put("x3f", MediaKinds.RAW);

        // Video container formats map to VIDEO.
        extensionTypes.put("avi", MediaKinds.VIDEO);
        extensionTypes.put("wmv", MediaKinds.VIDEO);
        extensionTypes.put("3gp", MediaKinds.VIDEO);
        extensionTypes.put("mp4", MediaKinds.VIDEO);
        extensionTypes.put("mov", MediaKinds.VIDEO);
        extensionTypes.put("mkv", MediaKinds.VIDEO);
        extensionTypes.put("webm", MediaKinds.VIDEO);
        extensionTypes.put("ts", MediaKinds.VIDEO);

        // Audio and ringtone formats map to AUDIO.
        extensionTypes.put("m4a", MediaKinds.AUDIO);
        extensionTypes.put("aac", MediaKinds.AUDIO);
        extensionTypes.put("flac", MediaKinds.AUDIO);
        extensionTypes.put("mp3", MediaKinds.AUDIO);
        extensionTypes.put("mid", MediaKinds.AUDIO);
        extensionTypes.put("xmf", MediaKinds.AUDIO);
        extensionTypes.put("mxmf", MediaKinds.AUDIO);
        extensionTypes.put("rtttl", MediaKinds.AUDIO);
        extensionTypes.put("rtx", MediaKinds.AUDIO);
        extensionTypes.put("ota", MediaKinds.AUDIO);
        extensionTypes.put("imy", MediaKinds.AUDIO);
        extensionTypes.put("ogg", MediaKinds.AUDIO);
        extensionTypes.put("wav", MediaKinds.AUDIO);
        extensionTypes.put("wma", MediaKinds.AUDIO);


    }

}
