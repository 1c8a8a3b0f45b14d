package com.zenlelor.nusdk.file;

import android.content.Context;
import android.content.pm.PackageManager;

import com.zenlelor.nusdk.core.NuCoreReflection;
import com.zenlelor.nusdk.livetuning.LiveTuningUpdateManager;
import com.zenlelor.util.file.DataFile;
import com.zenlelor.util.net.WebConnection;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

public class UniteFiles {	
	private static final String DLD_CACHE_FILENAME = "DLD_CACHE.LST"; 
	/*
	 * Hashed DLD_CACHE.LST filename, as the local downloaded file names are hashed too
	 */
	private static String DLD_CACHE_FILENAME_HASHED = null;
	private static DataFile downloadCache = new DataFile();
	private static CRC32 crc32CheckSum = new CRC32();
	// NO_ERROR is set when there isn't any error/exception
	public static final int NO_ERROR = 0;
	// FILE_NOT_FOUND_ERROR is set when the specified file not found. 
	public static final int FILE_NOT_FOUND_ERROR = 1;
	// IO_EXCEPTION_ERROR is set when there is common I/O exception error.
	public static final int IO_EXCEPTION_ERROR = 2;
	// FILES_PRIVATE is used to access the specified release package files directory.
	public static final int FILES_PRIVATE = 299;
	// FILES_PUBLIC is used to access the specified files directory.
	public static final int FILES_PUBLIC = 300;
	// CACHE_PRIVATE is used to access the specified private cache directory
	public static final int CACHE_PRIVATE = 301;
	// CACHE_PUBLIC is used to access the specified public cache directory 
	public static final int CACHE_PUBLIC = 302;
	// LIVE_TUNING is used to access the specified live tuning persistent directory.
	public static final int LIVE_TUNING = 303;
	// LIVE_TUNING_TEMP is used to access the specified live tuning in progress temporary directory.
	public static final int LIVE_TUNING_TEMP = 304;
	/**
	 * The maximum size allowed for the app cache.
	 */
	private static final int MAX_CACHE_LIMIT_BYTES = 10 * 1024 ; 

	/**
	 * Recurses the folder and returns the size of
	 * all files inside the specified directory in bytes. 
	 * 
	 * Note: stores the last modified timestamp and the file object as key,value pair, 
	 *       to the specified map as storage object
	 */
	private static long getDirSizeInBytes(HashMap<Long, File> filesList, File dirObj) {
		long dirSizeInBytes = 0;
		// Start recursive function and find the size of the files in all sub-directories
		// or in the specified main dir
		if (dirObj == null) {
			return dirSizeInBytes;
		}
		if (dirObj.isFile()) {
			dirSizeInBytes = dirObj.length();
		} else {
			File[] dirFiles = dirObj.listFiles();
			if (dirFiles == null) {
				return dirSizeInBytes;
			}
			for (File dirObjInner : dirFiles) {
				// The cache index file is left out of both the size total and the deletion
				// candidates, so cleaning never removes the list of downloads.
				if (dirObjInner.isFile() && !dirObjInner.getName().equals(DLD_CACHE_FILENAME_HASHED)) {
					dirSizeInBytes += dirObjInner.length();
					// Save the last modified timestamp and the file object
					// in order to sort them based on these timestamp
					filesList.put(new Long(dirObjInner.lastModified()), dirObjInner);
				} else {
					dirSizeInBytes += getDirSizeInBytes(filesList, dirObjInner);
				}
			}
		}
		return dirSizeInBytes;
	}

	/**
	 * Cleans particular private directory based on the date, 
	 * where the oldest file will be deleted first
	 */
	public static boolean cleanInternalCache(Context context) {
		HashMap<Long, File> filesList = new HashMap<Long, File>();
		return cleanDirByDate(filesList, context.getCacheDir() );
	}
	/**
	 * Cleans particular public directory based on the date, 
	 * where the oldest file will be deleted first
	 */
	public static boolean cleanExternalCache(Context context) {
		HashMap<Long, File> filesList = new HashMap<Long, File>();
		return cleanDirByDate(filesList, NuCoreReflection.getExternalCacheDir(context));
	}
	private static boolean cleanDirByDate(HashMap<Long, File> filesList, File dirObj) {
		boolean overrun = false;
		long dirSizeInBytes = getDirSizeInBytes(filesList, dirObj ); 
		// Nothing is deleted unless the directory is over 10 * 1024 bytes (10240).
		if( dirSizeInBytes > MAX_CACHE_LIMIT_BYTES)
		{
			// A TreeSet iterates in ascending order, so the oldest timestamps are deleted first
			// until the total drops to the limit.
			TreeSet<Long> sortedTimeStampList = new TreeSet<Long>(filesList.keySet());
			Iterator<Long> iterator = sortedTimeStampList.iterator();
			while(iterator.hasNext() && (dirSizeInBytes > MAX_CACHE_LIMIT_BYTES)) {
				File fObj = filesList.get(iterator.next());
				long fileSize = fObj.length();
				boolean deleted = fObj.delete();
				// The result is true if at least one file was deleted, whether or not the
				// directory ended under the limit.
				overrun |= deleted;
				if( deleted ) {
					// The size is read before deleting because length() is 0 once the file is
					// gone. A failed delete leaves the total unchanged.
					dirSizeInBytes -= fileSize;
				}
			}
		}
		return overrun;
	} 
	/**
	 * Download the file from the URL and store it in the local cache
	 * @param context Context object
	 * @param releaseURL  URL from where the file is downloaded
	 * @param releaseVersion a unique name for the file
	 * @param cacheStorageLocation storage location where the file will be saved, 
	 * can be either CACHE_PRIVATE or CACHE_PUBLIC . 
	 * @return false if there is any exception occurs otherwise true
	 */
	public static boolean downloadToCache(Context context, String releaseURL, String releaseVersion, int cacheStorageLocation) {
		if ( cacheStorageLocation != CACHE_PRIVATE && cacheStorageLocation != CACHE_PUBLIC) {
			throw new IllegalArgumentException("This method only supports the following cache storage loactions: CACHE_PRIVATE, CACHE_PUBLIC");
		}
		// The index filename is hashed lazily with the same CRC32 that names downloaded files, so
		// the index sits alongside them under a hashed name.
		if( DLD_CACHE_FILENAME_HASHED == null ) {
			crc32CheckSum.reset();
			crc32CheckSum.update(DLD_CACHE_FILENAME.getBytes());
			DLD_CACHE_FILENAME_HASHED = Long.toString(crc32CheckSum.getValue());
		}
		boolean isDownloaded = true;
		String crcVersionStr = null;
		try {
			// The local filename is the decimal CRC32 of releaseVersion, so two versions with the
			// same CRC share one file.
			crc32CheckSum.reset();
			crc32CheckSum.update(releaseVersion.getBytes());
			crcVersionStr = Long.toString(crc32CheckSum.getValue());
			// With append false, a repeated download of the same version overwrites the earlier
			// file.
			FileOutputStream fileOut = createFileOutputStream(context, crcVersionStr, cacheStorageLocation, false);
			WebConnection serverConnection = new WebConnection();
			if(serverConnection.downloadFile(releaseURL, fileOut)){
				serverConnection.waitForServerResponse();
			}
		} catch (Exception e) {
			isDownloaded = false;
		} 
		if(isDownloaded){
			// The index is saved only after a download attempt that threw no exception. It maps
			// releaseVersion to the hashed local filename.
			downloadCache.loadDataFilePrivate(context, DLD_CACHE_FILENAME_HASHED);
			if ( downloadCache.readHash() != null ) {
				downloadCache.readHash().put(releaseVersion, crcVersionStr);
			}
			try {
				downloadCache.saveDataFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return isDownloaded;
	}

	/**
	 * Provides Access to downloaded releases. 
	 * @param context
	 * @param releaseVersion the name of the version that needs to be accessed.  
	 * @param cacheStorageLocation Can be either CACHE_PRIVATE or CACHE_PUBLIC . 
	 * @return a FileInputStream of the cached download, or null if it can't be opened
	 */
	public static FileInputStream getDownloadedFileFromCache(Context context, String releaseVersion, int cacheStorageLocation ) {
		if ( cacheStorageLocation != CACHE_PRIVATE && cacheStorageLocation != CACHE_PUBLIC) {
			throw new IllegalArgumentException("The specified storage is undefined");
		}
		FileInputStream fileIn = null;
		try {
			if( DLD_CACHE_FILENAME_HASHED == null ) {
				crc32CheckSum.reset();
				crc32CheckSum.update(DLD_CACHE_FILENAME.getBytes());
				DLD_CACHE_FILENAME_HASHED = Long.toString(crc32CheckSum.getValue());
			}
			downloadCache.loadDataFilePrivate(context, DLD_CACHE_FILENAME_HASHED);
			HashMap<String,String> hash = downloadCache.readHash();
			// A version missing from the index passes a null path, and the resulting exception is
			// swallowed, so the caller gets null.
			fileIn = (hash==null)?null:createFileInputStream(context, hash.get(releaseVersion), cacheStorageLocation);
		} catch (Exception e) { }
		return fileIn;
	}
	/**
	 * Tries to delete the specified file, if failed then defers for an exit deletion
	 * of a file.
	 * @param fileObj
	 */
	public static boolean deleteFileOrDeleteOnExit(File fileObj) {
		boolean success = false; 
		try {
			// Returns false even when deletion on exit was scheduled. True means the file is
			// already gone.
			if( !(success = fileObj.delete()) ) {
				fileObj.deleteOnExit();
			}
		} catch (SecurityException e) {
			success = false;
		}
		return success;
	}

	/**
	 * Creates a file for a specified location with specified name.
	 * @param context
	 * @param theFilePath relative path of the file name that needs to be created.  
	 * @param storageLocation Can be any one of FILES_PRIVATE, FILES_PUBLIC, CACHE_PRIVATE,
	 * CACHE_PUBLIC, LIVE_TUNING, LIVE_TUNING_TEMP . 
	 * @return File object
	 */
	public static File createFile(Context context, String theFilePath, int storageLocation) {
		// Valid locations are the contiguous range 299..304, so any new location constant has to
		// stay inside that range.
		if ( storageLocation < FILES_PRIVATE || storageLocation > LIVE_TUNING_TEMP) {
			throw new IllegalArgumentException("The specified storage is undefined");
		}
		String liveTuningDirPath = LiveTuningUpdateManager.getDownloadDirAbsolutePath();
		String liveTuningTempPath = LiveTuningUpdateManager.getTempDirAbsolutePath();
		// External storage is used only when the live tuning path contains "mnt/sdcard".
		boolean isExternalStorage = liveTuningDirPath.contains("mnt/sdcard");
		File baseDirObj = null;
		File listFiles = new File(theFilePath);
		// Only the parent directory part of theFilePath is kept for the public files and live
		// tuning locations. The private locations use only the bare name.
		String dirname = listFiles.getParent();
		if ( dirname == null ) {
			dirname = "";
		}
		switch (storageLocation) {
		case FILES_PRIVATE:
			baseDirObj = context.getFilesDir();
			break;
		case FILES_PUBLIC:
		case CACHE_PUBLIC:
			// If this check fails, the private files or cache directory is used instead.
			if ( isExternalStorage && !isPermissionDenied_SDCard(context) ) {
				if ( storageLocation == CACHE_PUBLIC ) {
					baseDirObj = NuCoreReflection.getExternalCacheDir(context);
				} 
				if ( storageLocation == FILES_PUBLIC ) {
					baseDirObj = NuCoreReflection.getExternalFilesDir(context, dirname);
				}
			} else {
				baseDirObj = (storageLocation == CACHE_PUBLIC) ? context.getCacheDir() : context.getFilesDir();
			}
			baseDirObj.mkdirs();
			break;
		case CACHE_PRIVATE:
			baseDirObj = context.getCacheDir();
			break;
		case LIVE_TUNING:
			baseDirObj = new File( liveTuningDirPath +"/"+dirname );
			baseDirObj.mkdirs();
			break;
		case LIVE_TUNING_TEMP:
			baseDirObj = new File( liveTuningTempPath +"/"+dirname );
			baseDirObj.mkdirs();
			break;
		}
		return new File(baseDirObj, listFiles.getName());
	}

	/**
	 * This method creates and returns FileOutputStream to write data. Depending
	 * on the desired location the file will be created in different folders.
	 * 
	 * @param context
	 *            Context object
	 * @param theFilePath
	 *            a name of the file that needs to be created
	 * @param storageLocation
	 *            Can have any one of the following values: 
	 *            FILES_PRIVATE,FILES_PUBLIC, CACHE_PRIVATE,CACHE_PUBLIC,
	 *            LIVE_TUNING, LIVE_TUNING_TEMP
	 * @param append
	 *            If true, then bytes will be written to the end of the file
	 *            rather than the beginning.
	 * @return null if unable to create the specified file otherwise
	 *         FileOutputStream object
	 * @throws FileNotFoundException
	 */
	public static FileOutputStream createFileOutputStream(Context context, String theFilePath, int storageLocation, boolean append) throws FileNotFoundException {
		if ( storageLocation < FILES_PRIVATE || storageLocation > LIVE_TUNING_TEMP) {
			throw new IllegalArgumentException("The specified storage is undefined");
		}
		FileOutputStream fileOut;	
		// FilesOutput stream doesn't support any filename that includes '/'
		if( storageLocation == FILES_PRIVATE ) {
			// openFileOutput does not accept path separators, which is why FILES_PRIVATE skips
			// createFile.
			fileOut = context.openFileOutput(theFilePath, append==true?Context.MODE_APPEND:Context.MODE_PRIVATE);
		} else  {
			File f = createFile(context, theFilePath, storageLocation);
			fileOut = f != null ? new FileOutputStream(f , append) : null;
		}
		return fileOut; 
	} 

	/**
	 * Opens a file in the specified storage location for reading.
	 * 
	 * @param context
	 * @param theFilePath
	 *            The name of the file to open; can not contain path separators
	 *            for FILES_PRIVATE.
	 * @param storageLocation
	 *            Can have any one of the following values: FILES_PRIVATE,
	 *            FILES_PUBLIC, CACHE_PRIVATE,CACHE_PUBLIC, LIVE_TUNING,
	 *            LIVE_TUNING_TEMP
	 * @return The resulting FileInputStream.
	 * @throws FileNotFoundException
	 *             If the specified file does not exist
	 * @throws IllegalArgumentException - If the specified storage is undefined
	 */
	public static FileInputStream createFileInputStream(Context context, String theFilePath, int storageLocation) throws FileNotFoundException {
		if ( storageLocation < FILES_PRIVATE || storageLocation > LIVE_TUNING_TEMP) {
			throw new IllegalArgumentException("The specified storage is undefined");
		}
		return  (storageLocation == FILES_PRIVATE) ? context.openFileInput(theFilePath) : new FileInputStream(createFile(context, theFilePath, storageLocation));
	}

	/**
	 * Checks if the specified permission is granted or not.
	 * 
	 * @param thePermissionName
	 * @param theContext
	 * @return true - If permission is not available. false - If permission is
	 *         available
	 */
	public static boolean isPermissionDenied(final String thePermissionName, final Context theContext) {
		final PackageManager packageManager = theContext.getPackageManager();
		final int result = packageManager.checkPermission(thePermissionName, theContext.getPackageName());
		return PackageManager.PERMISSION_DENIED == result;
	}
	public static boolean isPermissionDenied_SDCard(Context context) { 
		return isPermissionDenied("android.permission.WRITE_EXTERNAL_STORAGE", context);
	}


	/**
	 * Performs CRC file checking.
	 * 
	 * @param check
	 *            a CRC check file
	 * @return The file CRC, or -1 if the file can't be read.
	 */
	public static long CRC_calc32_File(File check) {
		// Stays -1 if the file cannot be opened or a read fails.
		long checkSum = -1L;
		try {
			CheckedInputStream cis = null;
			try {
				cis = new CheckedInputStream(new FileInputStream(check),new CRC32());
			} catch (FileNotFoundException e) {
				return checkSum;
			}
			byte[] buf = new byte[128];
			try {
				// The stream has to be read to the end so that every byte passes through the CRC32.
				while(cis.read(buf) >= 0) {}
				checkSum = cis.getChecksum().getValue();
			} finally {
				cis.close();
			}

		} catch (IOException e) {	}

		return checkSum;
	}
}
