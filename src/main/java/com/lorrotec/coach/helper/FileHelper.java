/*
 * Small file-system helpers for making and deleting directories. The results of the underlying
 * calls are ignored.
 */
package com.lorrotec.coach.helper;

import java.io.File;

public class FileHelper {

	/**
	 * Creates the directory and any missing parents.
	 */
	public static void mkdir(String dir) {
		new File(dir).mkdirs();
	}

	/**
	 * Deletes a file, or a directory with everything in it.
	 */
	public static void delete(File file) {
		// listFiles gives null for a plain file or an unreadable directory, and that ends the
		// recursion.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
