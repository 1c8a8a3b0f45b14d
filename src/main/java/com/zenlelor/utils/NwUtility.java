/*
 * Deletes each listed path recursively, trimming whitespace from every entry first and skipping
 * paths that don't exist.
 */
package com.zenlelor.utils;

import java.io.File;

class NwUtility {
	public static void JDeleteFolders(String folders[]) {
		for (int i = 0; i<folders.length; i++) {
			
			File f = new File(folders[i].trim());
			
			if (f.exists()) {
			
				 DeleteRecursive(f);
			}
		}
	}
	
	
	//Recursively delete files and folders
	private static void DeleteRecursive(File fileOrDirectory) {
	    if (fileOrDirectory.isDirectory()) {
	        File[] children = fileOrDirectory.listFiles();
	        if (children != null)
	            for (File child : children)
	                DeleteRecursive(child);
	    }

	    // Runs after the children are removed, because File.delete fails on a non-empty directory;
	    // its false result is ignored, so entries that can't be deleted stay without notice.
	    fileOrDirectory.delete();
	}

}
