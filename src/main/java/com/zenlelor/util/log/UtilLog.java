package com.zenlelor.util.log;

import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;

/**
 * The <code>UtilLog</code> class is a wrapper class for Android's native
 * Log class, and offers a collective facade for logging level check, logging output,
 * and manual profiling. On top of the regular log output functionalities, it also
 * supports writing log to a file on storage.
 */
public final class UtilLog
{
    
    /**
     * The <code>eOutTarget</code> enum specifies the output target of the logged data.
     *
     */
    public static enum eOutTarget
    {
		/**
		 * Unknown selects no output in print(eOutTarget, ...), which only checks for Log, File and
		 * LogAndFile.
		 */
		Unknown(0), Log(1), File(2), LogAndFile(4);
		private int val = 0;
		private eOutTarget(int val)
		{
			this.val = val;
		}
    }

    //*
    // Private data members =====================================================
    //*
    /** The name of the log file. */
	private static String logFileName = "namco.log";
	
	/** Path of directory where log file is stored. */
	private static File logFileDir;						
	
	/**
	 * logFileStateLock guards logFileDir and logFileName, and logFileWriteLock serialises appends
	 * and deletes. Writers take the write lock and then the state lock inside getLogFile, while
	 * setFileLogInfo takes only the state lock, so the two locks can't deadlock.
	 */
	private static Object logFileStateLock = new Object();
	private static Object logFileWriteLock = new Object();
	
	/**
	 * These are shared by all callers, so only one profiling session runs at a time, and a second
	 * startProf restarts the first.
	 */
	private static long startTime = 0L;
	private static long endTime = 0L;
    
    //*
    // Methods ==================================================================
    //*  
    // -----------------------------------------------------------------
    /**Write a debug message to log. */
    public static void d(final String tag, final String msg)
    {
        print(Log.DEBUG, tag, msg);
    }
    
    // -----------------------------------------------------------------
    /**Write an info message to log. */
    public static void i(final String tag, final String msg)
    {
        print(Log.INFO, tag, msg);
    }
    
    // -----------------------------------------------------------------
    /**Write a warning message to log. */
    public static void w(final String tag, final String msg)
    {
        print(Log.WARN, tag, msg);
    }
    
    // -----------------------------------------------------------------
    /**Write an error message to log. */
    public static void e(final String tag, final String msg)
    {
        print(Log.ERROR, tag, msg);
    }
    
    // -----------------------------------------------------------------
    /**
     * Writes a message into log.
     * 
     * @param logLevel int The logging level to determine printing. The following
     * logging level values can be used:
     * <ul>
     *      <li>{@link Log#DEBUG}
     *      <li>{@link Log#INFO}
     *      <li>{@link Log#WARN}
     *      <li>{@link Log#ERROR}
     * </ul>
     * @param logTag String The tag string to identify the logged message.
     * @param logMessage String The actual log message to be logged.
     */
    public static void print(final int logLevel, final String logTag, final String logMessage)
    {
        // Android's isLoggable defaults to INFO for each tag, so messages from d() are dropped
        // unless the tag's level is lowered. A level outside the four cases below prints nothing
        // even when it is loggable.
        if(Log.isLoggable(logTag, logLevel))
        {
            switch(logLevel)
            {
            	case Log.ERROR:
            		Log.e(logTag, logMessage);
            		break;
            		
            	case Log.WARN:
            		Log.w(logTag, logMessage);
            		break;
            	
            	case Log.INFO:
            		Log.i(logTag, logMessage);
            		break;
            	
            	case Log.DEBUG:
            		Log.d(logTag, logMessage);
            		break;
            }
        }
    }
    
    // -----------------------------------------------------------------
    /**
     * Writes a log message into log or file.
     * 
     * @param outputTarget {@link eOutTarget} The target of an output. All available values
     * 		   for this parameter are listed below:
     * 		   <ul>
     * 				<li>{@link eOutTarget#Log} 
     * 				<li>{@link eOutTarget#File} 
     * 				<li>{@link eOutTarget#LogAndFile} 
     * 		   </ul>
     * @param logLevel int The logging level {@link Log}.
     * @param logTag String The tag string to identify the logged message.
     * @param logMessage String The actual log message to be logged.
     */
    synchronized public static void print(final eOutTarget outputTarget,
    									  final int logLevel, 
    									  final String logTag, 
    									  final String logMessage)
    {
    	// A null or Unknown target matches neither branch and produces no output.
    	if(outputTarget == eOutTarget.Log || outputTarget == eOutTarget.LogAndFile)
    	{
    		print(logLevel, logTag, logMessage);
    	}
    	
    	if(outputTarget == eOutTarget.File || outputTarget == eOutTarget.LogAndFile)
    	{
	    	writeToLogFile(logLevel, logTag, logMessage);
    	}
    }
    
    // -----------------------------------------------------------------
    /**
     * Write a text to the log file.
     * 
     * @param text String The text to be written.
     * @return boolean True if the log string was written successfully. False otherwise.
     */
    public static boolean writeToLogFile(final String text)
    {
		try
		{
			// Holding the write lock across open, write and close keeps concurrent entries from
			// interleaving in the file. It also stops clearLogFile from deleting the file
			// mid-write.
			synchronized(logFileWriteLock)
			{
				File file = getLogFile();
				// The file is opened in append mode, and the text is written as given with no line
				// separator added.
				FileWriter aWriter = new FileWriter(file, true);
				aWriter.write(text);
				aWriter.flush();
				aWriter.close();
			}
		}
		catch (Exception e)
		{
			// Any failure, including a log file that can't be created, is reported through the
			// false return instead of an exception.
			e.printStackTrace();
			return false;
		}
		
		return true;
    }
    
    // -----------------------------------------------------------------
    /**
     * Writes a log message into log file.
     * 
     * @param logLevel int The logging level {@link Log}.
     * @param logTag String The tag string to identify the logged message.
     * @param logMessage String The actual log message to be logged.
     * @return boolean True if the log string was written successfully. False 
     * 		   otherwise.
     */
    public static boolean writeToLogFile(int logLevel, final String logTag, final String logMessage)
    {
        // For example, WARN, "Net", "timeout" gives "WARN: Net: timeout". A level without a case,
        // such as DEBUG, gives an empty prefix: ": Net: timeout".
        String strLog = logLevelToString(logLevel) + ": " + logTag + ": " + logMessage;
        return writeToLogFile(strLog);
    }
    
    // -----------------------------------------------------------------
    /**Erase all the content of the log file. 
     * 
     * @return boolean True if log file was cleared successfully. False otherwise.
     */
    public static boolean clearLogFile()
	{ 
		try 
		{
			synchronized(logFileWriteLock)
			{
				// getLogFile creates the file if it is missing, so the delete always has a file to
				// remove, and the next write recreates it.
				File file = getLogFile();
				file.delete(); 
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}
    
    // -----------------------------------------------------------------
    /**
     * Convert a log level into string.
     * 
     * @param aLogLevel An log level defined in the <code>Log</code> class.
     * @return String name of the converted log level. Empty string if no match
     * is found.
     */
    private static String logLevelToString(int aLogLevel)
    {
        String strLevel;
        switch (aLogLevel)
        {
            case Log.ASSERT:
                strLevel = "ASSERT";
                break;
            case Log.INFO:
                strLevel = "INFO:";
                break;
            case Log.WARN:
                strLevel = "WARN";
                break;
            case Log.ERROR:
                strLevel = "ERROR";
                break;
            case Log.VERBOSE:
            	strLevel = "VERBOSE";
            	break;
            default:
                strLevel = "";
        }    
        return strLevel;
    }

    // -----------------------------------------------------------------
    /**
     * Start a manual profiling session.
     */
    public static void startProf()
    {
    	// uptimeMillis stops during deep sleep, so measured durations exclude time the device
    	// slept.
    	startTime = SystemClock.uptimeMillis();
    	endTime = SystemClock.uptimeMillis();
    }
    
    // -----------------------------------------------------------------
    /**
     * End a manual profiling session and print to log.
     * 
     * @param logMessage String The actual log message to be logged. This 
     * 		  message serves as a prefix string to the actual duration time.
     */
    public static void endProf(String logMessage)
    {
    	endTime = SystemClock.uptimeMillis();
    	// For example, a start at 1000 ms and an end at 1250 ms logs "******* load: 250". It goes
    	// out at INFO through i(), so it is subject to the isLoggable check.
    	i("PROFILE_TIME", "******* " + logMessage + ": " + (endTime - startTime));
    }
    
    // -----------------------------------------------------------------
    /**
     * Get the log file.
     * 
     * @return File The log file. If a log file doesn't exist, then it gets created.
     * @throws IOException Throws this when a new log file couldn't be created.
     */
	private static File getLogFile() throws IOException
    {
    	File file;
    	synchronized(logFileStateLock)
		{
			// The directory lazily defaults to the external storage root when setFileLogInfo has
			// not supplied one.
			if(logFileDir == null)
			{
				logFileDir = Environment.getExternalStorageDirectory();
			}
			file = new File(logFileDir, logFileName);
		}
		
		// The existence check and the creation happen outside the state lock. The writers call
		// this method while holding logFileWriteLock, which serialises them.
		if(!file.exists())
		{
			if(!file.createNewFile())
			{
				throw new FileNotFoundException("Failed to create log file " + logFileName);
			}
		}
		return file;
    }

    // -----------------------------------------------------------------
	/**
	 * Set information regarding the log file.
	 * 
	 * @param output File The directory in which the log file is stored.
	 * @param fileName String The actual name of the log file to create.
	 */
	public void setFileLogInfo(final File output, final String fileName) 
	{
		synchronized(logFileStateLock)
		{
			// The new location takes effect on the next write, and earlier entries stay in the old
			// file.
			logFileDir = output;
			logFileName = fileName;
		}
	}

}   // end of UtilLog class
