package com.mitenex.photobank.imaging;

import com.mitenex.photobank.thumbnail.ImageThumbnailer;
import com.mitenex.photobank.thumbnail.ThumbnailProvider;
import com.mitenex.photobank.thumbnail.VideoThumbnailer;
import com.mitenex.photobank.util.FileUtils;
import com.mitenex.photobank.util.MediaKinds;
import com.mitenex.photobank.util.MediaTypes;
import com.mitenex.photobanklite.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Device storage media scanner.
 */
public class MediaInfoFactory {

	// one and only instance of this class
	private static MediaInfoFactory instance = null;

	// icon name image assets by media type
	private Map typeIcons = null;
	
	// storage by format extension
	private Map handlers = null;

	
	/**
	 * Returns the singleton's of this class instance. 
	 * 
	 * @return Singleton instance.
	 */
	public static MediaInfoFactory getInstance() {
		// Created on the first call and kept in a static field for the lifetime of the process.
		if (instance == null) {
			instance = new MediaInfoFactory();
		}
		
		return instance;
	}

	
	/**
	 * Hidden constructor. 
	 */
	private MediaInfoFactory() {
		// initialize fields
		typeIcons = new HashMap();
		handlers = new HashMap();
		
		// Keys are the media kinds also stored in MediaFileInfo.type. Values are drawable ids used
		// as placeholders while thumbnails load.
		typeIcons.put(MediaKinds.IMAGE, R.drawable.review_image);
		typeIcons.put(MediaKinds.RAW, R.drawable.review_image_raw);
		typeIcons.put(MediaKinds.AUDIO, R.drawable.review_sound);
		typeIcons.put(MediaKinds.VIDEO, R.drawable.review_video);		
		
		// add the image reader
		registerHandler(new ImageThumbnailer());
		
		// add the video reader
		registerHandler(new VideoThumbnailer());
}

	
	/** 
	 * Register a file handler for its formats.
	 * 
	 * @param provider Instance to use to read and handle the formats
	 */
	private void registerHandler(ThumbnailProvider provider) {
		// overwrite a possible existing instance
		String[] exts = provider.getSupportedExtensions().split(";");
		// Extensions are split on ';'. A later provider replaces an earlier one for the same
		// extension, so the video provider wins over the image provider on any shared extension.
		// Lookup is by exact string.
		for (String ext : exts)
			handlers.put(ext, provider);
	}

	
    /**
     * Get a thumbnailer for a file extension.
     *
     * @param extension The file extension requested
     * 
     * @return A suitable ThumbnailProvider instance or null if none is present
     */
	private ThumbnailProvider getHandler(String extension) {
		return (ThumbnailProvider) handlers.get(extension);
	}
	
	
	/**
	 * Get all informations related to the file found on the storage
	 * pointed to by the given path.
	 * 
	 * @param path Absolute path to reference the target file
	 * @return File informations inside the container, null if path is null 
	 */
    public MediaFileInfo getFileInfo(String path){
    	MediaFileInfo entity = null;
    	
    	if (path != null) {
    		// get the actual file entity
        	entity = new MediaFileInfo(this);
        	File file = new File(path);
	    	
        	// get the handler instance for the file extension and type 
    		String fileExt = FileUtils.getExtension(path);
    		// An unknown extension yields a null type, a null provider and no placeholder.
    		Byte fileType = (Byte) MediaTypes.extensionTypes.get(fileExt);
    		ThumbnailProvider provider = getHandler(fileExt);
    		
    		// fill up the information container
            entity.path = path;
            entity.name = file.getName();
            // For a missing file, File.length and lastModified return 0 rather than throwing.
            entity.size = file.length();
            entity.lastModified = file.lastModified();
            entity.type = fileType;
            entity.placeholderRes = typeIcons.containsKey(fileType) ? (Integer) typeIcons.get(fileType) : 0;
            // The handlers map holds providers strongly, so this weak reference stays resolvable
            // while the singleton lives.
            entity.formatHandler = (provider != null) ? new WeakReference(provider) : null;
            // Stays 0 until the duration cache or a worker task supplies a value.
            entity.duration = 0;
    	}
    	
        return entity;
	}
    

    /**
     * Does not allow cloning from this class.
     */
	@Override
	public Object clone() throws CloneNotSupportedException  
    {  
        throw new CloneNotSupportedException();   
    }  
}
