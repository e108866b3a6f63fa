package com.mitenex.photobank.imaging;

import java.lang.ref.WeakReference;

/**
 * File information entity.
 */
public class MediaFileInfo {

    public String path;
    public String name;
    public long size;
    public long lastModified;
    /**
     * Null for unknown extensions; formatHandler is null when no provider handles the extension.
     */
    public Byte type;
    public int placeholderRes;
    public WeakReference formatHandler;
    public long duration;
    
    final MediaInfoFactory factory;

    
    /**
     * Constructor
     * 
     * @param fac Factory that creates this entity
     */
	public MediaFileInfo(MediaInfoFactory fac)
	{
		// by default
		factory = fac;
		formatHandler = null;
	}
    
}
