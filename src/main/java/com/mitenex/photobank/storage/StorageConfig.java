/*
 * Static settings read by StorageManager: preferred base path and candidate directories.
 */
package com.mitenex.photobank.storage;

import java.util.ArrayList;

public class StorageConfig {
	public static String basePath;
	public static ArrayList<String> candidateDirs = null;
}
