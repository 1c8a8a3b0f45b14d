/*
 * Checks a live tuning server for content updates and installs them on a background thread,
 * keeping all state in static fields shared by that thread, UI-thread callbacks and the public
 * setters. getAndExecuteCommands starts the thread, which waits for NuCore to initialise, posts
 * the stored file list, app version and trigger, and hands the JSON reply to updateDB_JSONUpdate
 * to fill the in-memory file and pack tables. executeDB_JSONUpdate then downloads changed files
 * into a temp directory with CRC checks, picks internal or external storage by free space or by
 * asking, and installs by unzipping or copying, recording CRCs and pack versions through
 * SQLDBManager. Progress and prompts go to BusyStateActivity, or to the listener when live tuning
 * is invisible, and the thread polls flags that those answers set. init must run first, after
 * setLiveTuningInvisible, and the visible flow also needs startBusyState.
 */
package com.zenlelor.nusdk.livetuning;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;

import com.zenlelor.nusdk.core.Config;
import com.zenlelor.nusdk.core.NuCore;
import com.zenlelor.nusdk.file.UniteFiles;
import com.zenlelor.util.JSONMessagePayload;
import com.zenlelor.util.LocalizedString.LocalizedStringManager;
import com.zenlelor.util.file.DataFile;
import com.zenlelor.util.log.UtilLog;
import com.zenlelor.util.net.WebConnection;
import com.zenlelor.util.net.WebConnectionListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only wasMandatoryUpdateSuccessful is an instance method; every other member is static, so all
 * callers share one set of update state.
 */
public class LiveTuningUpdateManager {

	private static final String TAG = "LiveTuningUpdateManager";

	/**
	 * Download file size threshold for warning the users about the data charges. 5 MB.
	 */
	static long m_WifiThreshold = 5242880L;

	/**
	 * Sets the threshold.
	 * 
	 * @param nWifiThreshold
	 *            the new wifi threshold in Bytes
	 */
	public static void setWifiThreshold(long nWifiThreshold) {
		// Compared with m_nTotalSize, the summed declared size of the pending download, once an
		// update is found.
		m_WifiThreshold = nWifiThreshold;
	}

	// live tuning members area

	private static AlertDialog.Builder		m_pSDCardAlert				= null;
	/** The data file used to store the configuration. */
	private static DataFile					m_pDMConfig					= null;
	/** The main activity. */
	static Activity							m_pMainActivity				= null;
	/** The directory where the files are saved. */
	static String							m_pLiveDirectoryName		= null;
	/** The directory where the temporary files are saved. */
	private static String					m_pTempDirectoryName		= null;
	/** The directory where the files are saved. */
	static String							m_pInternalDirectory		= null;
	/**
	 * Set by init to the app's external files directory plus the live directory name; stays null
	 * when no external files directory is available, and is recomputed after the card returns from
	 * USB sharing.
	 */
	static String							m_pExternalDirectory		= null;
	/**
	 * The bare live directory name passed to init. While m_pLiveDirectoryName still equals it, no
	 * storage location has been chosen and saved, and many branches test that condition.
	 */
	static String							m_pLiveDir					= null;
	/** The trigger type when checking for updates */
	private static String					strTrigger					= null;
	/** The web connection to the HTTP server. */
	static WebConnection					m_pHTTPWebConn				= null;
	/** If set to true the main thread will work correctly. */
	static boolean							bAlive						= true;
	/**
	 * The LiveTuningUpdateListener object in order to pass actions to application.
	 */
	static LiveTuningUpdateListener			listener					= null;
	/** If set to true the update is in progress. */
	static boolean							m_bUpdating					= false;
	/**
	 * Set once the busy screen (or invisible mode) has started; together with m_bUpdating it
	 * drives isOperationDone.
	 */
	static boolean							m_bStarted					= false;
	/** If set to true download fails because of no memory space. */
	static boolean							m_bNoMemory					= false;
	/** If set to true download fails because of no connectivity. */
	static boolean							m_bNoConnectivity			= false;
	/** The thread used in the service */
	static Thread							m_pDMServiceThread			= null;
	/** The total size of the downloaded file. */
	static long								m_nTotalSize				= 0;
	/** The total size of the data once unzipped. */
	static long								m_nTotalUnzippedSize		= 0;
	/** The current size of downloaded data. */
	static int								m_nCurrentSize				= 0;
	/**
	 * The size reported to the client for the current NLT step.
	 */
	private static long						m_nNltDownloadSize			= 0;
	/** The orientation of the activity. */
	static int								m_nOrientation				= Configuration.ORIENTATION_PORTRAIT;
	/** The config info for the Busy State activity */
	static BusyStateActivity.BusyStateConfigInfo	m_busyInfo			= null;
	/** Title of the activity */
	static String							m_strTitle					= "";
	/** Icon for download */
	private static int						m_nIcon						= -1;
	/** Info text of the activity */
	static String							m_strInfoText				= "";
	/** Action text of the activity */
	static String							m_strActionText				= "";
	/** If set to true show no connectivity error. [ Default = false ] */
	private static boolean					m_bShowNoConnectivity		= false;
	/** Global wait timeout value */
	static int								m_nGlobalTimeout			= 60000;

	/**
	 * Volatile because liveTunerError spins on it on the service thread while the dialog's click
	 * handler clears it on the UI thread.
	 */
	static volatile boolean					waitForLiveTuneErrorDialog	= false;

	/**
	 * Set by updateDB_JSONUpdate when the response lists a positive total size; gates
	 * executeDB_JSONUpdate and is cleared after a successful run or by resumeAfterNLT.
	 */
	static boolean							m_bUpdateAvailable			= false;

	/** If set to true the live tuning will be invisible to client. **/
	static boolean							m_bLiveTuningInvisible		= false;

	/**
	 * Handler used to start busy state activity in non-background thread
	 */
	private static Handler					BusyStateHandler;

	/**
	 * Response layout: root.update holds appver, a file array of top-level entries and a pack
	 * array whose entries carry name, version and their own file array.
	 */
	static final String						UPD_UPDATE					= "update";
	static final String						UPD_PACK					= "pack";
	static final String						UPD_PACK_NAME				= "name";
	static final String						UPD_PACK_VERSION			= "version";
	static final String						UPD_APPVER					= "appver";

	/**
	 * Per-file keys: command selects SQL (body executed at once), COPY or DEL; the other keys give
	 * the overwrite flag, source URL and destination path.
	 */
	static final String						CMD_COMMAND					= "command";
	static final String						CMD_COMMAND_SQL				= "SQL";
	static final String						CMD_SQL_BODY				= "body";

	static final String						CMD_COMMAND_COPY			= "COPY";
	static final String						CMD_OVERWRITE				= "overwrite";
	static final String						CMD_SOURCE					= "source";
	static final String						CMD_DESTINATION				= "dest";

	static final String						CMD_COMMAND_DEL				= "DEL";

	static final String						UPD_BODY					= "body";

	/**
	 * Config key under which the chosen live directory is saved in LiveTuningDM.CFG.
	 */
	private static final String				SAVE_DIR_NLT				= "SaveDirNLT";

	/**
	 * Both this and resumeDownload need m_pHTTPWebConn, which the service thread creates; before
	 * the thread starts the field is null.
	 */
	static void pauseDownload() {

		m_pHTTPWebConn.pauseConnection();

	}

	static void resumeDownload() {

		m_pHTTPWebConn.resumeConnection();

	}

	/**
	 * Parses the server's update object into Mock_FilesDB, runs SQL commands immediately, sums the
	 * declared sizes of listed files into m_nTotalSize and picks a temp directory with enough free
	 * space. A missing key throws JSONException, which the service loop treats as an unparseable
	 * response.
	 */
	static void updateDB_JSONUpdate(JSONObject root) throws JSONException {

		// Updating the data space demands

		m_nTotalSize = 0;

		int nTotalSize = 0;

		final JSONObject update = root.getJSONObject(UPD_UPDATE);

		// This should get arrays of single JSON objects !
		JSONArray fileJSArray = update.getJSONArray("file");

		JSONArray packArray = update.getJSONArray(UPD_PACK);

		// The app version is saved before any file is processed, so it is stored even when a later
		// key is missing and parsing throws.
		setConfigValue(UPD_APPVER, update.getString(UPD_APPVER));

		PackSpec packs = new PackSpec();

		// Top-level files go into a pseudo-pack with version 0 stored under the string key "null";
		// the download and install passes handle that key first and skip it in their pack loops.
		packs.Version = 0;

		for (int i = 0; i < fileJSArray.length(); i++) {
			// addFileToDB returns 0 for SQL commands and rejected paths, so only COPY and DEL
			// entries add their declared size.
			m_nTotalSize += addFileToDB(fileJSArray.getJSONObject(i), packs);
		}

		Mock_FilesDB.Tables.Packs.put("null", packs);

		nTotalSize += packs.Files.size();

		UtilLog.d("Pack Length", "" + packArray.length());

		for (int i = 0; i < packArray.length(); i++) {

			final JSONObject pack = packArray.getJSONObject(i);

			final PackSpec loadPack = new PackSpec();
			// The version arrives as a string and is parsed here; a non-numeric value raises
			// NumberFormatException rather than JSONException.
			loadPack.Version = Integer.parseInt(pack.getString(UPD_PACK_VERSION));
			final JSONArray fileArray = pack.getJSONArray("file");

			for (int j = 0; j < fileArray.length(); j++) {
				final long size = addFileToDB(fileArray.getJSONObject(j), loadPack);
				m_nTotalSize += size;

				UtilLog.d("File SIZE (" + i + " , " + j + ")", fileArray.getJSONObject(j).toString()
						+ " , " + loadPack.toString() + " , " + size);

			}

			// Packs are keyed by name, so a repeated name replaces the earlier spec, while its
			// files remain in the Files table.
			Mock_FilesDB.Tables.Packs.put(pack.getString(UPD_PACK_NAME), loadPack);

			nTotalSize += loadPack.Files.size();
		}

		// This is the normal way to check available space
		final String state = Environment.getExternalStorageState();

		// A null state is treated as unmountable, so external free space stays 0.
		String status = Environment.MEDIA_UNMOUNTABLE;

		if (state != null) {

			status = state;
		}

		long availExternal = 0;

		String externalDir = "";

		if (status.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {

			externalDir = Environment.getExternalStorageDirectory().getPath();

			final StatFs stat = new StatFs(externalDir);
			final long blocks = stat.getAvailableBlocks();
			// Free bytes are available blocks times block size, both as long; e.g. 1000 blocks of
			// 4096 bytes give 4,096,000.
			availExternal = blocks * stat.getBlockSize();

		}

		// Actual used file space in bytes
		long availInternal = 0;

		final String internalDir = m_pMainActivity.getFilesDir().getPath();

		final StatFs stat = new StatFs(internalDir);
		final long blocks2 = stat.getAvailableBlocks();

		availInternal = blocks2 * stat.getBlockSize();

		// Internal storage is preferred and external is tried only when internal is too small;
		// both comparisons are strict, so a total exactly equal to the free space does not fit.
		if (availInternal > m_nTotalSize) {
			m_pTempDirectoryName = m_pInternalDirectory; // Use always new
															// directory - only
															// care for
															// temporary file
		} else if (availExternal > m_nTotalSize) {
			m_pTempDirectoryName = externalDir; // Use always new directory -
												// only care for temporary file
		}

		else {
			m_bNoMemory = true;
		}

		// The temp directory is the chosen base plus /temp; the download and install passes build
		// temp paths relative to this value.
		m_pTempDirectoryName += "/temp";

		UtilLog.d("TMP DIR", m_pTempDirectoryName);

		UtilLog.d("TMP Size", "" + m_nTotalSize);

		// Only a positive total marks an update; a response holding only SQL commands, or files
		// that all declare size 0, leaves the flag as it was.
		if (m_nTotalSize > 0) {
			m_bUpdateAvailable = true;
		}

		return;

	}

	/**
	 * Reloads LiveTuningDM.CFG on every call and returns "" when the file cannot be loaded, holds
	 * no hash, or lacks the key; m_pDMConfig must already be non-null.
	 */
	private static String getConfigValue(final String strKey) {
		String rc = "";

		if (m_pDMConfig.loadDataFilePrivate(m_pMainActivity, "LiveTuningDM.CFG")) {
			final HashMap<String, String> temp = m_pDMConfig.readHash();
			if (null != temp) {
				final String strVal = temp.get(strKey);
				rc = (strVal != null ? strVal : "");
			}
		}
		return rc;
	}

	/**
	 * Read-modify-write of the whole config hash: load, put the key, save. When no hash is present
	 * a new one is registered with writeHash before the key is added. A failed save only prints
	 * the stack trace, so callers cannot tell whether the value was stored.
	 */
	static void setConfigValue(final String strKey, final String strValue) {
		m_pDMConfig.loadDataFilePrivate(m_pMainActivity, "LiveTuningDM.CFG");
		HashMap<String, String> temp = m_pDMConfig.readHash();
		if (null == temp) {
			temp = new HashMap<String, String>();
			m_pDMConfig.writeHash(temp);
		}
		temp.put(strKey, strValue);
		try {
			m_pDMConfig.saveDataFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reflects the last parsed response and stays true until a successful run or resumeAfterNLT
	 * clears it.
	 */
	public static boolean isUpdateAvailable() {

		return m_bUpdateAvailable;

	}
	
	/**
	 * Clearing the flag makes executeDB_JSONUpdate return true without downloading or installing
	 * anything.
	 */
	public static void resumeAfterNLT(){
		
		m_bUpdateAvailable = false;
		
	}

	/**
	 * Registers one file entry under its destination path in Mock_FilesDB and in the pack's file
	 * list, and returns its declared size. SQL entries are executed immediately and return 0;
	 * entries whose destination has a .. segment are not registered and also return 0.
	 */
	private static long addFileToDB(final JSONObject file, final PackSpec p) {

		final JSONMessagePayload filePayload = new JSONMessagePayload(file);
		final String command = filePayload.getPayloadStringValue(CMD_COMMAND);
		long size = 0;

		if (CMD_COMMAND_SQL.equals(command)) {

			SQLDBManager.executeSQL(filePayload.getPayloadStringValue(CMD_SQL_BODY));

		} else {
			final String dest = filePayload.getPayloadStringValue(CMD_DESTINATION);

			if (!isWithinLiveDir(dest)) {
				UtilLog.d(TAG, "Skipping file outside of the live directory: " + dest);
				return size;
			}

			final FileSpec f = new FileSpec();

			f.Command = command;
			f.Overwrite = filePayload.getPayloadBooleanValue(CMD_OVERWRITE);
			f.Source = filePayload.getPayloadStringValue(CMD_SOURCE);
			f.CRC = filePayload.getPayloadLongValue("crc");
			// unzip is sent as an integer; any non-zero value marks the download as an archive to
			// extract into the destination's parent directory.
			f.Unzip = (filePayload.getPayloadIntValue("unzip") != 0);
			f.Size = filePayload.getPayloadLongValue("size");

			// Keyed by destination path, so two entries with the same dest keep only the last
			// FileSpec, while the pack's list may hold the path twice.
			Mock_FilesDB.Tables.Files.put(dest, f);
			p.Files.add(dest);

			size = f.Size;

		}

		return size;
	}

	/**
	 * Splits on both / and \\ and rejects a path with any segment exactly equal to ..; e.g.
	 * "a/../b" gives false, while "a/..b" gives true because "..b" is not "..". A null name is
	 * accepted.
	 */
	private static boolean isWithinLiveDir(final String name) {
		if (name == null) {
			return true;
		}
		for (String part : name.split("[/\\\\]")) {
			if ("..".equals(part)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * True once the busy screen has started and m_bUpdating has been cleared; before
	 * startBusyState it stays false even if updating has finished.
	 */
	public static boolean isOperationDone() {

		return m_bStarted && !m_bUpdating;
	}

	/**
	 * Builds the request form fields: json lists the stored files from SQLDBManager, appver comes
	 * from the config file and trigger is the last value given to getAndExecuteCommands. Hashtable
	 * rejects null values, so the trigger must be non-null or the put throws NullPointerException.
	 */
	static Hashtable<String, String> getStoredFiles() {
		final Hashtable<String, String> rc = new Hashtable<String, String>();

		String appver = getConfigValue(UPD_APPVER);

		rc.put("json", SQLDBManager.generateFileStringJSON()); // JSON list of the stored files

		// getConfigValue already yields "" for a missing key, so appver is always present in the
		// request.
		rc.put(UPD_APPVER, "" + appver);
		// APPVER has to be saved in a .cfg file to keep it after update !

		rc.put("trigger", strTrigger);

		return rc;
	}

	/**
	 * Inits the LiveTuningUpdateManager for future operations.
	 * 
	 * @param context
	 *            The context.
	 * @param strLiveDir
	 *            The directory to save files.
	 */
	public static void init(final Activity context, String strLiveDir) {

		UtilLog.d("LIVETUNING", "INIT");

		// m_pDMConfig doubles as the initialised marker. getAndExecuteCommands and
		// getDownloadDirRelativePath also create it, so calling either before init makes init skip
		// all setup; reset sets it back to null, so init after a finished run sets everything up
		// again.
		if (null == m_pDMConfig) // Check if static variable is already set.
		{

			m_pMainActivity = context;

			m_pLiveDir = strLiveDir;

			m_pInternalDirectory = context.getFilesDir().getPath();

			m_pDMConfig = new DataFile();

			// A previously saved location wins over strLiveDir; "" means nothing was saved, so the
			// bare name is stored as the starting value.
			m_pLiveDirectoryName = getConfigValue(SAVE_DIR_NLT);

			if (m_pLiveDirectoryName.compareTo("") == 0) {

				m_pLiveDirectoryName = strLiveDir;
				setConfigValue(SAVE_DIR_NLT, m_pLiveDirectoryName);

			}

			final File externalDir = context.getExternalFilesDir(null);

			if (externalDir != null) {

				m_pExternalDirectory = externalDir.getPath() + "/" + strLiveDir;

			}

			// Both roots end with the live directory name; these full paths are what
			// m_pLiveDirectoryName holds once a location is chosen.
			m_pInternalDirectory = context.getFilesDir().getPath() + "/" + strLiveDir;

			// new Handler() binds to the calling thread's looper, so init must run on the UI
			// thread when the busy screen is used. setLiveTuningInvisible has to be called before
			// init, since in invisible mode no handler is created.
			if (!m_bLiveTuningInvisible) {
				BusyStateHandler = new Handler();
			}

			UtilLog.d("INTERNAL", m_pInternalDirectory);
			UtilLog.d("EXTERNAL", "" + m_pExternalDirectory);
			UtilLog.d("DIRECTORY", m_pLiveDirectoryName);

			// A provisional temp path; updateDB_JSONUpdate replaces it once the required size is
			// known.
			m_pTempDirectoryName = Environment.getDataDirectory().getPath() + "/temp";

			// Opens the database of stored file CRCs and pack versions that the install pass reads
			// and updates.
			SQLDBManager.createOrOpenDB(m_pMainActivity, UniteFiles.FILES_PRIVATE);

		}

		return;
	}

	/**
	 * True once m_pLiveDirectoryName differs from the bare live directory name, which happens when
	 * a storage location has been chosen and saved.
	 */
	public boolean wasMandatoryUpdateSuccessful() {

		return !m_pLiveDirectoryName.equalsIgnoreCase(m_pLiveDir);
	}

	/**
	 * Before a location is chosen this is the bare name passed to init, not an absolute path.
	 */
	public static String getDownloadDirAbsolutePath() {

		return m_pLiveDirectoryName;
	}

	public static String getTempDirAbsolutePath() {

		return m_pTempDirectoryName;
	}

	public static String getLiveDirName() {

		return m_pLiveDir;
	}

	/**
	 * Reads the saved location straight from the config file, creating the DataFile when needed;
	 * it still relies on m_pMainActivity having been set by init.
	 */
	public static String getDownloadDirRelativePath() {

		if (null == m_pDMConfig)
			m_pDMConfig = new DataFile();

		String rc = getConfigValue(SAVE_DIR_NLT);

		return rc;
	}

	/**
	 * First pass: downloads each COPY file that needs it into the temp directory, verifying its
	 * CRC, and totals what the install will write into m_nTotalUnzippedSize. Top-level files are
	 * fetched when the stored CRC differs and the target is missing or overwritable; pack files
	 * are fetched only for packs newer than the stored version, without a CRC comparison. Returns
	 * false as soon as a download fails or stop() clears bAlive.
	 */
	private static boolean executeDB_JSONDownload() {
		
		boolean bSuccess = true;

		// The "null" pseudo-pack must exist, and executeDB_JSONInstall removes it at its end, so
		// this pass only runs after a fresh updateDB_JSONUpdate.
		m_nTotalUnzippedSize = 0;
		// Prepare to download...

		// Check the files...
		for (String dest : Mock_FilesDB.Tables.Packs.get("null").Files) {
			if (!bAlive) {
				return false;
			}

			final FileSpec file = Mock_FilesDB.Tables.Files.get(dest);

			// 304 is the temporary download location
			final File destFile = UniteFiles.createFile(m_pMainActivity, dest, UniteFiles.LIVE_TUNING_TEMP);

			// destFileName is the path relative to the temp directory when the file lies under it;
			// e.g. temp dir /d/temp and file /d/temp/a/b.zip give /a/b.zip. Otherwise it is the
			// bare file name.
			String destFileName = destFile.getName();

			if (destFile.getAbsolutePath().contains(m_pTempDirectoryName)) {
				destFileName = destFile.getAbsolutePath().substring(m_pTempDirectoryName.length());
			}

			// Get document CRC
			if (CMD_COMMAND_COPY.equalsIgnoreCase(file.Command)) {

				final long localCRC = SQLDBManager.getFilesDB_FileCRC(dest, null);
				final boolean fileWasChanged = localCRC != file.CRC;

				// A changed CRC alone is not enough: the target must also be missing or marked
				// overwrite, and both conditions are checked again identically in the install
				// pass.
				if ((!destFile.exists() || file.Overwrite) && fileWasChanged) {

					// Download to the temporary directory
					if (downloadToTemp(file.Source, destFile.getName(), file.CRC, file.Size)) {

						// run unzip if desired
						if (file.Unzip) {

							// Only the archive's uncompressed size is read here, for the space
							// check; unzip() is called in the install pass.
							final String tempLocation = getTempDirAbsolutePath() + "/" + destFileName;

							final Decompress d = new Decompress(tempLocation, destFile.getParent());

							m_nTotalUnzippedSize += d.getUncompressedTotalSize();

						} 
						else {

							// Plain files count their declared size toward what the install will
							// write.
							m_nTotalUnzippedSize += file.Size;
						}

					} else {
						return false;
					}

				}
			}

		}

		// HashMap iteration order is unspecified, so packs are processed in no fixed order.
		final Iterator<String> packs = Mock_FilesDB.Tables.Packs.keySet().iterator();

		while (packs.hasNext()) {
			if (!bAlive) {

				return false;
			}

			final String packName = packs.next();

			if ("null".equals(packName)) {
				continue;
			}
			final PackSpec pack = Mock_FilesDB.Tables.Packs.get(packName);

			final PackSpec packDB = SQLDBManager.getPacksTable_PackSpec(packName);

			// -1 stands for a pack never stored; e.g. a stored version 3 with version 4 offered
			// triggers a download, while version 3 offered is skipped.
			final int packVersion = (packDB != null ? packDB.Version : -1);

			if (pack.Version <= packVersion) {

				UtilLog.d(TAG, "Pack " + packName + " is up to date.");

			} else {
				// The pack's stored version drops to -1 before its files are fetched and is set to
				// the new version only by a complete install, so an interrupted update leaves the
				// pack to be fetched again.
				SQLDBManager.updatePacksTable(packName, -1);
				UtilLog.d(TAG, "Updating pack " + packName + " to version " + pack.Version);

				for (String name : pack.Files) {

					UtilLog.d("pack + file", "Pack " + packName + ", filename = " + name);

					if (!bAlive) {
						return false;
					}

					UtilLog.d(TAG, "Pack " + packName + ", filename = " + name);

					final FileSpec file = Mock_FilesDB.Tables.Files.get(name);

					final File destFile = UniteFiles.createFile(m_pMainActivity, name, UniteFiles.LIVE_TUNING_TEMP);

					// Get document CRC
					if (CMD_COMMAND_COPY.equalsIgnoreCase(file.Command)) {

						if (!destFile.exists() || file.Overwrite) {

							bSuccess = downloadToTemp(file.Source, destFile.getName(), file.CRC, file.Size);

							if (bSuccess) {

								// run unzip if desired
								if (file.Unzip) {

									String destFileName = destFile.getName();

									if (destFile.getAbsolutePath().contains(m_pTempDirectoryName)) {

										destFileName = destFile.getAbsolutePath()
												.substring(m_pTempDirectoryName.length());

									}

									final String tempLocation = getTempDirAbsolutePath() + "/" + destFileName;

									final Decompress d = new Decompress(tempLocation, destFile.getParent());
									m_nTotalUnzippedSize += d.getUncompressedTotalSize();

								}

								else{
									m_nTotalUnzippedSize += file.Size;
								}

							} else {
								return false;
							}

						} else {
							// No download needed, or allowed
							bSuccess = true;
						}

					}

				}

				UtilLog.d("UNZIPPED SIZE", "" + m_nTotalUnzippedSize);

				UtilLog.d(TAG, "packSuccess: " + bSuccess);

			}

		}

		// Every failure returns early, so this value is true whenever it is reached.
		return bSuccess;

	}

	/**
	 * Second pass: moves the temp downloads to their final LIVE_TUNING location by unzipping
	 * archives or copying plain files, deletes DEL targets and records each CRC; for packs the new
	 * version is stored only if every file of the pack succeeded. With m_bNoMemory set it does
	 * nothing and returns true; it returns false only when stop() interrupts it.
	 */
	private static boolean executeDB_JSONInstall() {

		if (!m_bNoMemory) {

			for (String dest : Mock_FilesDB.Tables.Packs.get("null").Files) {
				if (!bAlive)
					return false;

				final FileSpec file = Mock_FilesDB.Tables.Files.get(dest);

				// 303 is the install location
				final File destFile = UniteFiles.createFile(m_pMainActivity, dest, UniteFiles.LIVE_TUNING);

				// destFile lies in the install location here, so unless that path contains the
				// temp directory this is the bare name, and the temp file is looked up under it.
				String destFileName = destFile.getName();

				if (destFile.getAbsolutePath().contains(m_pTempDirectoryName)) {
					destFileName = destFile.getAbsolutePath().substring(m_pTempDirectoryName.length());
				}

				// Get document CRC
				if (CMD_COMMAND_COPY.equalsIgnoreCase(file.Command)) {

					final long localCRC = SQLDBManager.getFilesDB_FileCRC(dest, null);
					final boolean fileWasChanged = localCRC != file.CRC;

					// The same test as the download pass selects the files that have a temp copy;
					// a file that fails to install keeps its old CRC in the database and is
					// offered again on the next check.
					if ((!destFile.exists() || file.Overwrite) && fileWasChanged) {

						// create fileoutputstream for the destination
						if (file.Unzip) {

							final String tempLocation = getTempDirAbsolutePath() + "/" + destFileName;

							final Decompress d = new Decompress(tempLocation, destFile.getParent());

							// The progress counter is not reset before this loop, so top-level
							// unzip progress continues from the bytes counted during download.
							d.setListener(new DecompressListener() {
								@Override
								public void onProgressChanged(byte[] data, int bytesread,
										long totalSize) {

									m_nCurrentSize += bytesread;
									if (m_bLiveTuningInvisible) {

										if (listener != null) {

											listener.onProgressChange(m_nCurrentSize);
										}

									} else {
										BusyStateActivity.setCurrentProgress(m_nCurrentSize);
									}

								}
							});

							// A failed unzip skips the temp deletion and CRC update for this file;
							// the pass still goes on and succeeds.
							if (!d.unzip()) {
								continue;
							}

						}

						else {

							// copyFromTemp reports failure through m_bCopyFailed instead of a
							// return value, so the field must be read straight after the call.
							copyFromTemp(destFileName, destFile);

							if (m_bCopyFailed) {
								continue;
							}

						}

						// delete temp
						final File tempNAME = UniteFiles.createFile(m_pMainActivity, destFileName, UniteFiles.LIVE_TUNING_TEMP);

						// The temp file is removed only after a successful unzip or copy, and only
						// then is the CRC stored, so the database holds a new CRC only for files
						// actually installed.
						UniteFiles.deleteFileOrDeleteOnExit(tempNAME);

						// store document CRC and document name into DB
						SQLDBManager.updateFilesTable(dest, null, file.CRC);

					}

				} else if (CMD_COMMAND_DEL.equalsIgnoreCase(file.Command)) {

					// DEL entries remove the file and its database row without any CRC or
					// existence check.
					UniteFiles.deleteFileOrDeleteOnExit(destFile);

					SQLDBManager.deleteFromFilesTable(dest, null);

				}

			}

			final Iterator<String> packs = Mock_FilesDB.Tables.Packs.keySet().iterator();

			// Update data usage message for unzip + copy/move
			m_nCurrentSize = 0;

			// Pack progress restarts at 0, with m_nTotalUnzippedSize as the maximum.
			if (!m_bLiveTuningInvisible) {

				if (m_nTotalUnzippedSize > 0) {
					BusyStateActivity.startProgress(false);
				}

				BusyStateActivity.setMaxProgress(m_nTotalUnzippedSize);

			} else {

				if (listener != null) {

					listener.onStateChange(BusyStateActivity.eNLTStates.INSTALL);
				}

				// In invisible mode the client reads the new maximum through getNLTDownloadSize.
				setNLTDownloadSize(m_nTotalUnzippedSize);

			}

			while (packs.hasNext()) {

				final String packName = packs.next();

				if ("null".equals(packName)) {
					continue;
				}
				final PackSpec pack = Mock_FilesDB.Tables.Packs.get(packName);

				final PackSpec packDB = SQLDBManager.getPacksTable_PackSpec(packName);

				final int packVersion = (packDB != null ? packDB.Version : -1);

				if (pack.Version <= packVersion) {

					UtilLog.d(TAG, "Pack " + packName + " is up to date.");

				} else {
					// Same -1 marker as in the download pass; it is replaced by pack.Version below
					// only when no file failed.
					SQLDBManager.updatePacksTable(packName, -1);
					UtilLog.d(TAG, "Updating pack " + packName + " to version " + pack.Version);

					// Any failed unzip or copy in the pack sets this, so the stored version stays
					// -1 and the whole pack is fetched again next time.
					boolean bPackCopyFailed = false;

					for (String name : pack.Files) {

						if (!bAlive)
							return false;

						UtilLog.d(TAG, "SUCCESS! ->Pack " + packName + ", filename = " + name);

						final FileSpec file = Mock_FilesDB.Tables.Files.get(name);

						final File destFile = UniteFiles.createFile(m_pMainActivity, name, UniteFiles.LIVE_TUNING);

						String destFileName = destFile.getName();

						if (destFile.getAbsolutePath().contains(m_pTempDirectoryName)) {
							destFileName = destFile.getAbsolutePath().substring(m_pTempDirectoryName.length());
						}

						// Get document CRC
						if (CMD_COMMAND_COPY.equalsIgnoreCase(file.Command)) {

							// Pack files skip the CRC comparison here as in the download pass, so
							// each missing or overwritable file is installed.
							if (!destFile.exists() || file.Overwrite) {

								// create fileoutputstream for the destination
								if (file.Unzip) {

									final String tempLocation = getTempDirAbsolutePath() + "/" + destFileName;

									final Decompress d = new Decompress(tempLocation, destFile.getParent());

									d.setListener(new DecompressListener() {
										@Override
										public void onProgressChanged(byte[] data, int bytesread,
												long totalSize) {

											m_nCurrentSize += bytesread;
											if (m_bLiveTuningInvisible) {

												if (listener != null) {

													listener.onProgressChange(m_nCurrentSize);
												}

											} else {
												BusyStateActivity.setCurrentProgress(m_nCurrentSize);
											}

										}
									});

									if (!d.unzip()) {
										bPackCopyFailed = true;
										continue;
									}

								}

								else {

									// Plain copies advance progress by their declared size before
									// copying, since copyFromTemp reports no progress of its own.
									m_nCurrentSize += file.Size;

									// Show update messages on progressbar
									if (m_bLiveTuningInvisible) {

										if (listener != null) {

											listener.onProgressChange(m_nCurrentSize);
										}

									} else {
										BusyStateActivity.setCurrentProgress(m_nCurrentSize);
									}

									copyFromTemp(destFileName, destFile);

									if (m_bCopyFailed) {
										bPackCopyFailed = true;
										continue;
									}

								}

								// delete temp
								final File tempNAME = UniteFiles.createFile(m_pMainActivity, destFileName, UniteFiles.LIVE_TUNING_TEMP);

								UniteFiles.deleteFileOrDeleteOnExit(tempNAME);

								// store document CRC and document name into DB

								SQLDBManager.updateFilesTable(name, packName, file.CRC);

							}

						} else if (CMD_COMMAND_DEL.equalsIgnoreCase(file.Command)) {

							UniteFiles.deleteFileOrDeleteOnExit(destFile);

							SQLDBManager.deleteFromFilesTable(name, packName);

						}

					}

					if (!bPackCopyFailed) {
						SQLDBManager.updatePacksTable(packName, pack.Version);
					}

				}

			}

			// If the config still holds the bare live directory name, the location chosen during
			// this run is saved now.
			if (getConfigValue(SAVE_DIR_NLT).equalsIgnoreCase(m_pLiveDir)) {

				setConfigValue(SAVE_DIR_NLT, m_pLiveDirectoryName);
			}

			// Removing the pseudo-pack means the download pass cannot run again until a new
			// response is parsed; named packs stay in the map.
			Mock_FilesDB.Tables.Packs.remove("null");
		}

		return true;

	}

	/**
	 * Runs download, storage selection and install, and only when the last response announced an
	 * update; with nothing pending it returns true. A location is chosen only while
	 * m_pLiveDirectoryName still equals the bare name; after that the saved location is only
	 * re-checked for space.
	 */
	static boolean executeDB_JSONUpdate() {

		boolean bSuccess = true;

		if (m_bUpdateAvailable) {

			bSuccess = executeDB_JSONDownload();

			if (bSuccess) {

				// Space checks use the uncompressed total, since that is what the install writes.
				if (m_nTotalUnzippedSize > 0) {

					long availExternal = 0;

					// This is the normal way to check available space
					final String state = Environment.getExternalStorageState();

					String status = Environment.MEDIA_UNMOUNTABLE;

					if (state != null) {

						status = state;
					}

					UtilLog.d("SDCARD STATE", status);

					if (status.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {

						final String externalDir = Environment.getExternalStorageDirectory().getPath();

						UtilLog.d("EXTERNAL STORAGE", externalDir);

						final StatFs stat = new StatFs(externalDir);
						final long blocks = stat.getAvailableBlocks();
						availExternal = blocks * stat.getBlockSize();

						UtilLog.d("EXTERNAL SIZE", "" + availExternal);

					}

					long availInternal = 0;

					final String internalDir = m_pMainActivity.getFilesDir().getPath();

					final StatFs stat = new StatFs(internalDir);
					final long blocks = stat.getAvailableBlocks();
					availInternal = blocks * stat.getBlockSize();

					UtilLog.d("INTERNAL SIZE", "" + availInternal);

					if (m_pLiveDirectoryName.equalsIgnoreCase(m_pLiveDir)) {

						boolean bInternalOK = false;
						boolean bExternalOK = false;

						// Both checks run in order, so internal wins when both have room; that
						// case is then decided by asking the user (visible) or the listener
						// (invisible). When only one side has room it is used without asking.
						if (availExternal > m_nTotalUnzippedSize) {
							bExternalOK = true;
							m_pLiveDirectoryName = m_pExternalDirectory;
						}

						if (availInternal > m_nTotalUnzippedSize) {
							bInternalOK = true;
							m_pLiveDirectoryName = m_pInternalDirectory;
						}

						// Neither side has room: m_bNoMemory is set and the install is not
						// attempted.
						if (!bInternalOK && !bExternalOK) {
							m_bNoMemory = true;

							return false;
						}

						if (bInternalOK && bExternalOK) {

						if (!m_bLiveTuningInvisible) {
							// Ask the client where to download the data

								BusyStateActivity.locationSet = 0;

								// The chooser dialog sets locationSet to a non-zero value; this
								// thread polls every 100 ms with no timeout, 1 meaning internal
								// and any other value external.
								BusyStateActivity.startChooseLocation(m_nTotalUnzippedSize, availInternal, availExternal);

							while (BusyStateActivity.locationSet == 0) {

								try {
									Thread.sleep(100);
								} catch (final Exception e) {
									UtilLog.d("NLT", "Exception on thread sleep");
								}
							}

							// evaluate the result
							if (BusyStateActivity.locationSet == 1) {
								m_pLiveDirectoryName = m_pInternalDirectory;
							} else {
								m_pLiveDirectoryName = m_pExternalDirectory;
							}

						} else {

							// Invisible mode waits for setNLTDownloadLocation: 1 picks internal,
							// any other non-zero value external. Without a listener nobody is
							// asked, and the loop keeps polling until that setter is called.
							m_nLocationSet = 0;

								if (listener != null) {

									listener.onStateChange(BusyStateActivity.eNLTStates.INSTALL);
								}

								if (listener != null) {

									listener.requestDownloadLocation();

								} else {

									UtilLog.d("NLT", "Error! You must have a listener if you "
											+ "choose invisible NLT.");
								}

								while (m_nLocationSet == 0) {

								try {
									Thread.sleep(100);
								} catch (final Exception e) {
									UtilLog.d("NLT", "Exception on thread sleep");
								}
							}

								if (m_nLocationSet == 1) {
								m_pLiveDirectoryName = m_pInternalDirectory;
							} else {
								m_pLiveDirectoryName = m_pExternalDirectory;
							}

							}

						}

						// Saving the full path makes later runs skip the choice and is what
						// wasMandatoryUpdateSuccessful tests.
						setConfigValue(SAVE_DIR_NLT, m_pLiveDirectoryName);

					} else {

						// A saved location is re-checked with the same strict comparison; there is
						// no switch to the other storage when it falls short.
						if (m_pLiveDirectoryName.equalsIgnoreCase(m_pExternalDirectory)) {

							if (availExternal <= m_nTotalUnzippedSize) {
								m_bNoMemory = true;
							}

						}

						if (m_pLiveDirectoryName.equalsIgnoreCase(m_pInternalDirectory)) {

							if (availInternal <= m_nTotalUnzippedSize) {
								m_bNoMemory = true;
							}

						}

					}

					// The shortfall is reported to the listener here only in invisible mode; the
					// service loop shows the visible message.
					if (m_bNoMemory) {

						if (m_bLiveTuningInvisible) {

							if (listener != null) {

								listener.notifyNoMemory(m_nTotalUnzippedSize);
							}

						}

					}
				}

				// Install runs even when the re-check just set m_bNoMemory; it then does nothing
				// and returns true, and the service loop reads m_bNoMemory to report the
				// shortfall.
				bSuccess = executeDB_JSONInstall();
			} else {
				bSuccess = false;
			}
		}

		return bSuccess;
	}

	/**
	 * Tells the listener about a failure and, with the visible UI, shows a localized error dialog
	 * and spins until it is clicked. Without a listener neither the callback nor the dialog
	 * happens.
	 */
	private static void liveTunerError(final String msg) {
		if (listener != null) {
			// Notify the integrator about the failure
			listener.onFailed(m_pLiveDirectoryName.equalsIgnoreCase(m_pLiveDir));

			if (!m_bLiveTuningInvisible) {
				waitForLiveTuneErrorDialog = true;
				BusyStateActivity.showCustomErrorDialog(LocalizedStringManager.getLocalizedString(msg),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								waitForLiveTuneErrorDialog = false;
								BusyStateActivity.stop();
							}
						});

				// Spins without sleeping; the click that ends it arrives on the UI thread, so this
				// must run on another thread.
				while (waitForLiveTuneErrorDialog) {

				}
			}

		}
	}

	/**
	 * Streams strUrl into the temp file fileName through the shared connection and succeeds only
	 * when the connection reports no error and its CRC equals originalCRC. Encryption is turned
	 * off for file bodies; the request loop turns it on again before each server request.
	 */
	private static boolean downloadToTemp(final String strUrl, final String fileName,
			final long originalCRC, long size) {

		boolean bRes = false;
		FileOutputStream outputStream = null;

		try {
			UtilLog.d("Dest", fileName);

			outputStream = UniteFiles.createFileOutputStream(m_pMainActivity, fileName, UniteFiles.LIVE_TUNING_TEMP, false);
		} catch (final FileNotFoundException e) {

			liveTunerError("NLT_DOWNLOAD_ERROR");

			return bRes;

		}

		// A null stream is reported but the method still falls through, returning false.
		if (outputStream == null) {
			liveTunerError("NLT_DOWNLOAD_ERROR");

		} else {

			m_pHTTPWebConn.addUniteInitHeader();
			m_pHTTPWebConn.enableEncryption(false);

			m_pHTTPWebConn.downloadFile(strUrl, outputStream, size);
			m_pHTTPWebConn.waitForServerResponse(-1);

			// -1 means no error
			if (m_pHTTPWebConn.getError() == -1
					&& m_pHTTPWebConn.getLastCrc() == originalCRC) {
				bRes = true;
			}
		}
		return bRes;
	}

	/** If set to true the last copy from the temporary directory failed. */
	private static boolean m_bCopyFailed = false;

	/**
	 * Copies a temp file into destFile with a 1 KB buffer, replacing its previous content. On any
	 * exception it sets m_bCopyFailed, closes what was opened, deletes the partial destination
	 * when the output stream existed, and reports an update error.
	 */
	private static void copyFromTemp(final String fileName, final File destFile) {

		m_bCopyFailed = false;

		InputStream inputStream = null;
		OutputStream outputStream = null;

		try {

			inputStream = UniteFiles.createFileInputStream(m_pMainActivity, fileName, UniteFiles.LIVE_TUNING_TEMP);
			outputStream = new FileOutputStream(destFile, false);

			final byte[] buffer = new byte[1024];
			int bytesRead;

			// read returns -1 at end of stream; a 0 result also ends the loop.
			while ((bytesRead = inputStream.read(buffer)) > 0) {
				outputStream.write(buffer, 0, bytesRead);
			}

			inputStream.close();
			outputStream.close();

		} catch (Exception ex) {
			m_bCopyFailed = true;
			try {
				if (inputStream != null) {
					inputStream.close();
				}

				if (outputStream != null) {
					outputStream.close();

					UniteFiles.deleteFileOrDeleteOnExit(destFile);

				}

				liveTunerError("NLT_UPDATE_ERROR");

			} catch (Exception ex2) {

				liveTunerError("NLT_UPDATE_ERROR");

			}

		}

	}

	/**
	 * Invisible mode only marks the run started. Otherwise the busy screen is opened through the
	 * handler created in init, so init must have run with invisibility off.
	 */
	public static void startBusyState() {

		if (m_bLiveTuningInvisible) {

			m_bStarted = true;

		} else {

			// Posting runs the activity start on the handler's thread, even when this is called
			// from the service thread.
			BusyStateHandler.post(new Runnable() {
				public void run() {

					BusyStateActivity.init(m_nOrientation, m_strTitle, m_strInfoText, m_strActionText,
							m_busyInfo);

					m_bStarted = true;

					BusyStateActivity.startBusyActivity(m_pMainActivity);

					BusyStateActivity.setListener(new BusyStateListener() {
						@Override
						public void onClose() {

							// A close after the user pressed cancel counts as a failure for the
							// listener.
							if (BusyStateActivity.m_bCancelPressed)
							{
								if (listener != null)
								{
									listener.onFailed(m_pLiveDirectoryName.equalsIgnoreCase(m_pLiveDir));
								}
							}

							LiveTuningUpdateManager.stop();

							UtilLog.d("START_UPDATE", m_bStarted + " , " + m_bUpdating);

							// After a close the run is reported done by isOperationDone, whatever
							// the service thread is still doing.
							m_bStarted = true;
							m_bUpdating = false;

							BusyStateActivity.stop();

						}

						@Override
						public void onCancel() {

							// Cancel only asks the service thread to stop through bAlive; the
							// thread checks it between files and at the head of its loop.
							BusyStateActivity.cancel();

							if (m_pDMServiceThread != null) {
								// Stop the service in background if user canceled download
								if (m_pDMServiceThread.isAlive()) {

									bAlive = false;

								}
							}

						}
					});

				}
			});

		}

	}

	/*****************************
	 * NEW CHAPTER FOR UPDATE MANAGER *
	 *****************************/

	/**
	 * Starts a new thread for live tuning. The method sends the trigger type and version to the live
	 * tuning server
	 * 
	 * @param trigger
	 *            String value for trigger type
	 */

	public static void getAndExecuteCommands(String trigger) {

		// Requires init, since m_pLiveDirectoryName is dereferenced below. At most one service
		// thread runs: if one is still alive, setting m_bUpdating is enough for that thread to
		// perform the new check, and a call while m_bUpdating is already set changes only the
		// trigger.
		UtilLog.d("LIVETUNING", "START");

		if (null == m_pDMConfig) // Static variable already set.
		{
			m_pDMConfig = new DataFile();
		}

		// Once a location has been saved, the busy text switches from download to update-check
		// wording.
		if (!m_pLiveDirectoryName.equalsIgnoreCase(m_pLiveDir)) {

			m_strInfoText = "NLT_UPDATE_CHECK";

			if (!m_bLiveTuningInvisible) {
				BusyStateActivity.setState(BusyStateActivity.eNLTStates.CHECK_UPDATES);
			}

		}

		strTrigger = trigger;

		if (!m_bUpdating) {

			UtilLog.d("LIVETUNING", "UPDATE");

			m_bUpdating = true;

			if (m_pDMServiceThread == null) {
				// ready to start - do nothing
			} else if (!m_pDMServiceThread.isAlive()) {
				// previous thread finished - start a new one
			} else {
				return;
			}

			m_pDMServiceThread = new Thread("LiveTuningUpdateManager-ServiceThread") {

				@Override
				public void run() {

					// Each exit path below quits the looper prepared here.
					Looper.prepare();

					// The connection is created on this thread, so pauseDownload and
					// resumeDownload work only after the thread has reached this line.
					m_pHTTPWebConn = new WebConnection();
					m_pHTTPWebConn.setWebConnectionListener(new WebConnectionListener() {
						/**
						 * When data is downloaded this is called.
						 */
						@Override
						public void onDownloadedData(WebConnection connection, byte[] buffer,
								int bufferSize, long position) {
							// Progress accumulates over all files of a check, since m_nCurrentSize
							// is reset only by reset() and before the pack install.
							m_nCurrentSize += bufferSize;

							if (m_bLiveTuningInvisible) {

								if (listener != null) {

									listener.onProgressChange(m_nCurrentSize);
								}

							} else {
								BusyStateActivity.setCurrentProgress(m_nCurrentSize);
							}

						}

						/**
						 * When there is an error from the connection.
						 */
						@Override
						public void onError(int errorCode) {
							// Any connection error shows as a download error in the visible UI;
							// invisible mode learns of it only through the failed result.
							UtilLog.d("ERROR", "NO CONNECTIVITY");

							 if (!m_bLiveTuningInvisible) {

							BusyStateActivity.setErrorMessage("Download file error. Please retry.");

							BusyStateActivity.cancel();
							 }
						}
					});

					// Waits for NuCore, polling every 3 s. With the default 60 s timeout the three
					// counted retries end at about 9 s, and the fourth unsuccessful poll at about
					// 12 s falls to the failure block below; the timeout branch fires first only
					// when m_nGlobalTimeout is below about 9 s.
					long startTime = System.currentTimeMillis();

					int noConnectivityCount = 0;

					// Check connectivity before doing anything
					while (!NuCore.isInitSuccessfull()) {

						if (!m_bUpdating) {
							break;
						}

						if (System.currentTimeMillis() - startTime > m_nGlobalTimeout) {

							// OK, we have no connectivity, stop.

							m_bNoConnectivity = true;

                            if (!m_bLiveTuningInvisible) {
                                error("No connectivity!\nPlease check your settings.");
                            } else {
                                LiveTuningUpdateManager.stop();
                            }

							if (listener != null) {

								listener
										.onFailed(m_pLiveDirectoryName.equalsIgnoreCase(m_pLiveDir));
							}

							if (!m_bLiveTuningInvisible) {
								// The visible UI spins until the user confirms the error dialog.
								while (!BusyStateActivity.confirmOK) {

								}
							}

							// reset sets bAlive back to true and m_pDMConfig to null;
							// getAndExecuteCommands recreates the DataFile on its next call.
							reset();

							// Ends current thread. Used to terminate live tuning thread.
							if (Looper.myLooper() != null) {
								Looper.myLooper().quit();
							}

							return;
						}

						try {
							Thread.sleep(3000); // 3 sec - wait for about 3 sec to see the connectivity
						} catch (Exception exc) {
						}

						if (m_bUpdating && noConnectivityCount != 3) {

							noConnectivityCount++;

							continue;

						}

						// Still no connectivity after the retries, or the update was stopped
						m_bNoConnectivity = true;

						if (!m_bLiveTuningInvisible) {
							error("No connectivity!\nPlease check your settings.");
						} else {
							LiveTuningUpdateManager.stop();
						}

						if (listener != null) {

							listener
									.onFailed(m_pLiveDirectoryName.equalsIgnoreCase(m_pLiveDir));
						}

						if (!m_bLiveTuningInvisible) {
							while (!BusyStateActivity.confirmOK) {

							}
						}

						reset();

						// Ends current thread. Used to terminate live tuning thread.
						if (Looper.myLooper() != null) {
							Looper.myLooper().quit();
						}

						return;

					}

					// Requests to the server are encrypted with the game key; downloadToTemp turns
					// encryption off, which is why each request turns it on again.
					m_pHTTPWebConn.addUniteInitHeader();
					m_pHTTPWebConn.enableEncryption(true);
					m_pHTTPWebConn.setEncryptionKey(NuCore.getGameKey());

					// Each pass with m_bUpdating set performs one full check; otherwise it sleeps
					// 1 s. stop() clears bAlive to end the thread after the current pass.
					while (bAlive) {

						UtilLog.d("NLT_DEBUG", "IN THREAD!!!");

						if (m_bUpdating) {

							// Update SDCard state

							String state = Environment.getExternalStorageState();

							if (state == null) {
								state = Environment.MEDIA_UNMOUNTABLE;
							}

							if (!m_bLiveTuningInvisible) {
								BusyStateActivity.m_bSDCardOK = true;
							}

							// Storage is checked only when no location is saved yet or the saved
							// one is external.
							if ((m_pLiveDirectoryName.equalsIgnoreCase(m_pLiveDir) || m_pLiveDirectoryName
									.equalsIgnoreCase(m_pExternalDirectory))
									&& !state.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {

								// Shared or checking means the card is expected back, so the
								// thread waits for it; any other unmounted state counts as
								// removed, which matters only when external storage is the saved
								// location.
								if (state.equalsIgnoreCase(Environment.MEDIA_SHARED)
										|| state.equalsIgnoreCase(Environment.MEDIA_CHECKING)) {

									// Allow user to release USB
									// Start an activity and wait for user to
									// confirm that USB has been released

									if (m_bLiveTuningInvisible) {

										if (listener != null) {

											listener.launchRemoveUSBDialog();

										} else {

											UtilLog.d("NLT", "Error! You must have a listener if you "
													+ "choose invisible NLT.");
										}

										// Invisible mode polls the real storage state every 100
										// ms; visible mode instead spins on m_bSDCardOK, which the
										// dialog sets.
										while (!Environment.MEDIA_MOUNTED.equalsIgnoreCase(Environment.getExternalStorageState())) {

											try {
												Thread.sleep(100);
											} catch (Exception e) {

											}

										}

									} else {

										BusyStateActivity.m_bSDCardOK = false;
										BusyStateActivity.startRemoveUSBDialog();

										while (!BusyStateActivity.m_bSDCardOK) {
											// Wait for user to release USB
										}

									}

									// External memory has to be replaced with Actual dir
									final File externalDir = m_pMainActivity.getExternalFilesDir(null);

									if (externalDir != null) {

										// The external files path is looked up again now that the
										// card is back.
										m_pExternalDirectory = externalDir.getPath() + "/" + m_pLiveDir;

									}

								} else {

									if (m_pLiveDirectoryName.equalsIgnoreCase(m_pExternalDirectory)) {

										m_bNoMemory = true;

										if (!m_bLiveTuningInvisible) {
											error("Insert SDCard or reinstall application");
										} else {

											if (listener != null) {

												listener.onSDCardRemoved();

											} else {

												UtilLog.d("NLT", "Error! You must have a listener if you "
														+ "choose invisible NLT.");
											}

											// Waits for switchToInternalMemory: 1 switches to
											// internal storage, saves it and retries the pass at
											// once; 2 falls through to failure.
											while (m_nUserChoseAnOption == 0) {

												try {
													Thread.sleep(100);
												} catch (Exception e) {

												}

											}

											if (m_nUserChoseAnOption == 1) {

												m_pLiveDirectoryName = m_pInternalDirectory;

												setConfigValue(SAVE_DIR_NLT, m_pLiveDirectoryName);

												// retry with internal memory
												continue;
											}

										}

										if (listener != null)
										{
											// Notify the integrator about the failure
											listener.onFailed(m_pLiveDirectoryName.equalsIgnoreCase(m_pLiveDir));
										}

										// Stop the update
										m_bUpdating = false;

										// Clearing bAlive ends the loop; the continue goes
										// straight to its condition, so the thread resets and
										// exits.
										bAlive = false;

										if (!m_bLiveTuningInvisible) {
											while (!BusyStateActivity.confirmOK) {

											}
										}


										continue;

									}

								}

							}

							// Update values

							Hashtable<String, String> info = getStoredFiles();

							// The request is sent as parallel key and value arrays built from
							// getStoredFiles.
							String[] keys = new String[info.keySet().size()];
							keys = info.keySet().toArray(keys);

							String[] values = new String[info.values().size()];
							values = info.values().toArray(values);

							for (int i = 0; i < keys.length; i++) {
								UtilLog.d("KEY_VAL " + i, keys[i] + " ; " + values[i]);
							}

							UtilLog.d("NLT ", NuCore.Servers.getServerUrl(NuCore
									.getSdrKeyForModuleId(Config.eNuModule.LiveTuning)));

                            m_pHTTPWebConn.enableEncryption(true);

							// Send request. Used to send version value and trigger type to live tuning
							// server
							m_pHTTPWebConn.sendRequest(NuCore.Servers.getServerUrl(NuCore
									.getSdrKeyForModuleId(Config.eNuModule.LiveTuning)), keys, values);

							// Waits for response and parses it.
							m_pHTTPWebConn.waitForServerResponse();

							// Checks if there is no error (-1), and updates version file.
							if (m_pHTTPWebConn.getError() == -1) {
								// The body is the JSON update document parsed by
								// updateDB_JSONUpdate.
								String receivedResponse = m_pHTTPWebConn.getResponseBody();

								UtilLog.d(TAG, "receivedResponse: " + receivedResponse);

								UtilLog.d("RESPONSE", receivedResponse);

								try {
									updateDB_JSONUpdate(new JSONObject(
											receivedResponse));

								} catch (JSONException e) {

									UtilLog.d(TAG, "Response parsing failed.\n");
									UtilLog.d(TAG, e.getStackTrace().toString());
									// Unparseable JSON ends this check with no listener callback:
									// m_bUpdating is cleared and the loop idles until the next
									// request.
									m_bUpdating = false;

									continue;

								}

								if (m_bUpdateAvailable) {
									if (listener != null) {
										listener.onUpdateFound();
									}

									if (!m_bLiveTuningInvisible) {
										// Waits until the busy activity exists before driving its
										// progress bar, so startBusyState must have been called in
										// visible mode.
										while (BusyStateActivity.getActivity() == null) {
										}
									}

									if (m_nTotalSize >= m_WifiThreshold) {
										// No warning about WIFI and data charges is shown yet
									}

									if (!m_bLiveTuningInvisible) {
										BusyStateActivity.startProgress(true);
										// Download progress runs against m_nTotalSize, the sum of
										// declared file sizes.
										BusyStateActivity.setMaxProgress(m_nTotalSize);
									} else {

										if (listener != null) {

											listener.onStateChange(BusyStateActivity.eNLTStates.DOWNLOAD);
										}

										setNLTDownloadSize(m_nTotalSize);

									}
								}

								// Here m_bNoMemory comes from updateDB_JSONUpdate: no storage had
								// room for the downloads.
								if (m_bNoMemory) {

									// Output not enough space message only for SD CARD / MEMORY

									if (m_pLiveDirectoryName.equalsIgnoreCase(m_pLiveDir)) {

										if (!m_bLiveTuningInvisible) {
											error("Not enough memory");
										}

										if (listener != null)
										{
											// Notify the integrator about the failure
											listener.onFailed(m_pLiveDirectoryName.equalsIgnoreCase(m_pLiveDir));
										}

										if (!m_bLiveTuningInvisible) {
											while (!BusyStateActivity.confirmOK) {

											}
										}

										// Stop the update
										m_bUpdating = false;

										continue;

									}

									if (!m_bLiveTuningInvisible) {

										if (m_pLiveDirectoryName.equalsIgnoreCase(m_pExternalDirectory)) {
											String externalDir = Environment.getExternalStorageDirectory()
													.getPath();
											StatFs stat = new StatFs(externalDir);
											long blocks = stat.getAvailableBlocks();
											long availExternal = blocks * stat.getBlockSize();

											BusyStateActivity.confirmOK = false;
											// The dialog shows the shortfall in bytes; e.g.
											// 8,000,000 needed with 5,000,000 free shows
											// 3,000,000.
											BusyStateActivity.incomplete(m_nTotalSize - availExternal,
													LocalizedStringManager.getLocalizedString("NLT_SD"));

											while (!BusyStateActivity.confirmOK) {

											}

										} else {
											String internalDir = Environment.getDataDirectory().getPath();
											StatFs stat = new StatFs(internalDir);
											long blocks = stat.getAvailableBlocks();
											long availInternal = blocks * stat.getBlockSize();

											BusyStateActivity.confirmOK = false;

											BusyStateActivity.incomplete(m_nTotalSize - availInternal,
													LocalizedStringManager.getLocalizedString("NLT_MEM"));

											while (!BusyStateActivity.confirmOK) {

											}
										}

									} else {

										if (listener != null) {

											listener.onStateChange(BusyStateActivity.eNLTStates.ERROR);
										}

									}

									if (listener != null)
									{
										// Notify the integrator about the failure
										listener.onFailed(false);
									}

									// Stop the update
									LiveTuningUpdateManager.stop();

								}

								// executeDB_JSONUpdate returns true when nothing is pending, so a
								// check that found no update also takes this branch.
								if (executeDB_JSONUpdate()) {

									// Set by the re-check in executeDB_JSONUpdate: install was
									// skipped, so the shortfall against the uncompressed size is
									// shown and the listener gets onFailed(false) instead of
									// onSuccess.
									if (m_bNoMemory) {

										if (!m_bLiveTuningInvisible) {

											if (m_pLiveDirectoryName.equalsIgnoreCase(m_pExternalDirectory)) {
												String externalDir = Environment.getExternalStorageDirectory()
														.getPath();
												StatFs stat = new StatFs(externalDir);
												long blocks = stat.getAvailableBlocks();
												long availExternal = blocks * stat.getBlockSize();

												BusyStateActivity.confirmOK = false;
												BusyStateActivity.incomplete(m_nTotalUnzippedSize - availExternal,
														LocalizedStringManager.getLocalizedString("NLT_SD"));

												while (!BusyStateActivity.confirmOK) {

												}

											} else {
												String internalDir = Environment.getDataDirectory().getPath();
												StatFs stat = new StatFs(internalDir);
												long blocks = stat.getAvailableBlocks();
												long availInternal = blocks * stat.getBlockSize();

												BusyStateActivity.confirmOK = false;

												BusyStateActivity.incomplete(m_nTotalUnzippedSize - availInternal,
														LocalizedStringManager.getLocalizedString("NLT_MEM"));

												while (!BusyStateActivity.confirmOK) {

												}
											}
										} else {

											if (listener != null) {

												listener.onStateChange(BusyStateActivity.eNLTStates.ERROR);
											}

										}

										if (listener != null)
										{
											// Notify the integrator about the failure
											listener.onFailed(false);
										}

									} else {

										// The completed screen appears only when something was
										// written; with nothing to install the run is just marked
										// finished.
										if (m_nTotalUnzippedSize > 0) {
											if (!m_bLiveTuningInvisible) {
												BusyStateActivity.confirmOK = false;
												BusyStateActivity.complete();

												while (!BusyStateActivity.confirmOK) {

												}
											} else {

												if (listener != null) {

													listener.onStateChange(BusyStateActivity.eNLTStates.COMPLETE);
												}

											}

										} else {
											// client has no files so mark as started and updating to false
											m_bStarted = true;
											m_bUpdating = false;
										}

										m_bUpdateAvailable = false;

										if (listener != null)
										{
											listener.onSuccess();
										}

									}

									UtilLog.d("COMPLETE", "STOP");

									// Both outcomes of a successful executeDB_JSONUpdate stop the
									// thread; a failed one leaves it alive and idle for the next
									// request.
									LiveTuningUpdateManager.stop();

								} else {

									// Live tuning process failed. Notify the integrator.

									if (!m_bLiveTuningInvisible) {

										if (m_bNoMemory) {

											error("Not enough memory");

										} else {

											error("Pack download failed.");
										}

									}

									if (listener != null)
									{
										// Notify the integrator about the failure
										listener.onFailed(m_pLiveDirectoryName.equalsIgnoreCase(m_pLiveDir));

									}

									if (!m_bLiveTuningInvisible) {
										while (!BusyStateActivity.confirmOK) {

										}
									}

								}

								// Every response that arrived ends with m_bUpdating cleared, so
								// the loop sleeps until getAndExecuteCommands sets it again.
								m_bUpdating = false;

							}
						} else {
							try {
								Thread.sleep(1000); // 1 sec
							} catch (InterruptedException e) {
							}
						}
					}

					reset();

					// Ends current thread. Used to terminate live tuning thread.
					if (Looper.myLooper() != null) {
						Looper.myLooper().quit();
					}
				}
			};

			// A daemon thread does not keep the process alive.
			m_pDMServiceThread.setDaemon(true);
			m_pDMServiceThread.start();
		}

		return;
	}

	/**
	 * Resets the LiveTuningUpdateManager state.
	 */
	static void reset() {
		// Dropping m_pDMConfig also lets the next init run its full setup again.
		m_pDMConfig = null;
		if (m_pHTTPWebConn != null)
			m_pHTTPWebConn.stopConnection();
		bAlive = true;
		m_bUpdating = false;
		m_nTotalSize = 0;
		m_nCurrentSize = 0;
		m_nIcon = -1;

		return;
	}

	/**
	 * Stops all current operations.
	 */
	public static void stop() {
		// Only clears bAlive; the service thread sees it between files and at its loop head, then
		// runs reset, which sets bAlive back to true.
		bAlive = false;
	}

	/**
	 * Sets the LiveTuningUpdateListener in order to pass actions to application.
	 * 
	 * @param listener
	 *            The LiveTuningUpdateListener object.
	 */
	public static void setListener(LiveTuningUpdateListener listener) {
		LiveTuningUpdateManager.listener = listener;
	}

	/**
	 * Needs init first, since m_pLiveDirectoryName is read. The info text starts as the download
	 * message and switches to update-check wording once a location has been saved;
	 * bShowNoConnectivity decides how error() treats a connectivity failure.
	 */
	public static void setBusyStateProps(int nOrientation, String strTitle, String strActionText,
			boolean bShowNoConnectivity, BusyStateActivity.BusyStateConfigInfo busyInfo) {
		m_nOrientation = nOrientation;
		m_strTitle = strTitle;
		m_strInfoText = "NLT_DOWNLOAD";
		m_strActionText = strActionText;
		m_bShowNoConnectivity = bShowNoConnectivity;
		m_busyInfo = busyInfo;

		if (!m_pLiveDirectoryName.equalsIgnoreCase(m_pLiveDir)) {

			m_strInfoText = "NLT_UPDATE_CHECK";
			BusyStateActivity.setState(BusyStateActivity.eNLTStates.CHECK_UPDATES);

		}

		// Propagates the initial busy state values
		BusyStateActivity.init(nOrientation, strTitle, m_strInfoText, strActionText, busyInfo);

	}

	/**
	 * Sets the global timeout.
	 * 
	 * @param nGlobalTimeout
	 *            The global timeout in milliseconds.
	 */
	public static void setGlobalTimeout(int nGlobalTimeout) {
		m_nGlobalTimeout = nGlobalTimeout;
	}

	/**
	 * With no connectivity, the show flag off and a location already saved, the failure is silent:
	 * the run is marked done, confirmOK is set so waiting loops end, and the screen closes.
	 * Otherwise msg is shown when the flag is on, memory ran out or no location exists yet; else
	 * the screen is simply closed.
	 */
	static void error(final String msg) {

		if (m_bNoConnectivity && !m_bShowNoConnectivity
				&& !m_pLiveDirectoryName.equalsIgnoreCase(m_pLiveDir)) {

			stop();

			UtilLog.d("NO CONNECT", m_bStarted + " , " + m_bUpdating);

			m_bStarted = true;
			m_bUpdating = false;
			BusyStateActivity.confirmOK = true;

			BusyStateActivity.stop();

		}

		if (m_bShowNoConnectivity || m_bNoMemory
				|| m_pLiveDirectoryName.equalsIgnoreCase(m_pLiveDir)) {

			UtilLog.d("NO CONNECT", "FIRST TIME");
			BusyStateActivity.setErrorMessage(msg);
			BusyStateActivity.cancel();

		} else {

			BusyStateActivity.stop();

		}

		return;
	}

	public static void stopBusyState() {
		BusyStateActivity.stop();
	}

	public static void setLiveTuningInvisible(boolean value) {

		m_bLiveTuningInvisible = value;

	}

	/**
	 * A null state counts as unmountable, so only an explicit mounted state returns true.
	 */
	public static boolean checkSDCardMounted() {

		boolean bMounted = false;

		// This is the normal way to check available space
		final String state = Environment.getExternalStorageState();

		String status = Environment.MEDIA_UNMOUNTABLE;

		if (state != null) {

			status = state;
		}

		if (status.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
			bMounted = true;
		}

		return bMounted;
	}

	/**
	 * Holds the maximum for the current step: the download total, then the uncompressed total
	 * during install.
	 */
	public static long getNLTDownloadSize() {
		return m_nNltDownloadSize;
	}

	static void setNLTDownloadSize(long size) {
		m_nNltDownloadSize = size;
	}

	/**
	 * Download location chosen by the client: 0 while not chosen, 1 for internal memory, otherwise
	 * external memory.
	 */
	private static int	m_nLocationSet	= 0;

	/**
	 * Answers requestDownloadLocation in invisible mode; the service thread polls this value every
	 * 100 ms.
	 */
	public static void setNLTDownloadLocation(final int nLocationSet) {

		m_nLocationSet = nLocationSet;

	}

	/**
	 * True only for shared or checking, the states in which the service thread waits for the card
	 * instead of failing.
	 */
	public static boolean checkSDCardBusy() {

		boolean bBusy = false;

		// This is the normal way to check available space
		String state = Environment.getExternalStorageState();

		if (state == null) {
			state = Environment.MEDIA_UNMOUNTABLE;
		}

		if (state.equalsIgnoreCase(Environment.MEDIA_MOUNTED) == false
				&& (state.equalsIgnoreCase(Environment.MEDIA_SHARED) || state
						.equalsIgnoreCase(Environment.MEDIA_CHECKING))) {
			bBusy = true;
		}

		return bBusy;
	}

	/**
	 * Builds and shows a non-cancelable dialog on the main activity, so it has to be called on the
	 * UI thread.
	 */
	public static void launchRemoveUSBDialog() {
		m_pSDCardAlert = new AlertDialog.Builder(m_pMainActivity);

		m_pSDCardAlert.setCancelable(false);
		m_pSDCardAlert.setMessage(LocalizedStringManager.getLocalizedString("NLT_REMOVE_USB"));

		m_pSDCardAlert.show();

	}

	/**
	 * Static variable used to detect error when No Internet Connection
	 * 
	 * @return True for No Internet Connection error otherwise returns false.
	 */
	public static boolean didReceiveNoNetError() {
		return m_bNoConnectivity;
	}

	/**
	 * Static variable used to detect error when No Memory space
	 * 
	 * @return True for No Memory error otherwise returns false.
	 */
	public static boolean didReceiveNoMemoryError() {
		return m_bNoMemory;
	}

	/**
	 * The user's answer after the SD card was removed: 0 while waiting, 1 for internal memory,
	 * 2 otherwise.
	 */
	static int	m_nUserChoseAnOption	= 0;

	/**
	 * Answers onSDCardRemoved in invisible mode: true maps to 1 (retry on internal storage), false
	 * to 2 (fail the update).
	 */
	public static void switchToInternalMemory(boolean switchToInternalMemory) {

		if (switchToInternalMemory) {

			m_nUserChoseAnOption = 1;

		} else {

			m_nUserChoseAnOption = 2;
		}

	}

	/**
	 * One file entry from the response: Command is COPY or DEL (others are ignored by both
	 * passes), CRC is compared with the downloaded bytes and stored after install, and Size is the
	 * declared byte count used for space and progress.
	 */
	static class FileSpec {

		public String	Command	 = null;
		public boolean	Overwrite	= false;
		public String	Source		= null;
		public long	CRC			= 0;
		public boolean	Unzip		= false;
		public long	Size		= 0;
	}

	/**
	 * In-memory tables filled per response: Packs maps a pack name, or "null" for top-level files,
	 * to its spec, and Files maps destination path to file spec. Entries from earlier responses
	 * persist unless replaced; only the "null" pack is removed after install.
	 */
	static class Mock_FilesDB {

		static class Tables {
			static HashMap<String, PackSpec> Packs = new HashMap<String, PackSpec>();
			static HashMap<String, FileSpec> Files = new HashMap<String, FileSpec>();
		}
	}

	/**
	 * This enum describes the possible locations the user can choose the game must download data on.
	 * 
	 */
	public enum eNLTDownloadLocation {

		/**
		 * If the users decides to download additional data on local memory the value is
		 * <code>INTERNAL_MEMORY</code>
		 */
		INTERNAL_MEMORY,

		/**
		 * If the users decides to download additional data on external storage support (SDCARD) the
		 * value is <code>EXTERNAL_MEMORY</code>.
		 */
		EXTERNAL_MEMORY;

	} // END ENUM NLTDownloadLocation

} // End Of LiveTuningUpdateManager
