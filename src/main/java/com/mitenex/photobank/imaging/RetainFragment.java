package com.mitenex.photobank.imaging;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * This headless fragment retains an object across activity 
 * re-initialization (e.g. if the device is rotated). 
 *
 */
public class RetainFragment extends Fragment {
	
	// detain object
    private Object retainedObject;

    /**
     * Empty constructor as per the Fragment documentation
     */
    public RetainFragment() {}

    /**
     * Get the object stored in this retain fragment
     * @return The retained object
     */
    public Object getRetainedObject() {
        return retainedObject;
    }

    /**
     * Set another object to be retained across instances.
     * @param retainObject The object to store in this fragment
     */
    public void setRetainedObject(Object retainObject) {
    	retainedObject = retainObject;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Retaining the instance keeps retainedObject across configuration changes. It is not
        // written to the Bundle, so it is lost when the process is recreated.
        super.onCreate(savedInstanceState);
        
        // force to retain the instance across lifecycle updates
        setRetainInstance(true);
    }

}
