/*
 * Wraps SQLite access in one of two modes: passing calls through to a supplied SQLiteOpenHelper,
 * or opening a database file that UniteFiles creates under a chosen storage type. In the file
 * mode, getWritableDatabase opens the file, runs the subclass's onCreate or onUpgrade inside a
 * transaction when the stored version differs, and caches the connection in m_pDatabase.
 * getReadableDatabase reuses that cache or falls back to a read-only open. close releases both the
 * cached connection and the wrapped helper, so the next get call opens the database again.
 */
package com.zenlelor.nusdk.livetuning;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenlelor.nusdk.file.UniteFiles;
import com.zenlelor.util.log.UtilLog;

import java.io.File;

/**
 * SQLite の操作を担当します。<br>
 * 指定したストレージに対して SQLite の操作を行います。<br>
 */
abstract class SQLiteHelperEx
{
	/** ログタグ */
	@SuppressWarnings("unused")
	private final static String TAG = "SQLiteHelperEx";
	/** バージョン */
	private int			m_iVersion		= 0;
	/** ストレージのタイプ */
	private int			m_iStorageType	= UniteFiles.FILES_PRIVATE;
	/** コンテキスト */
	private Context		m_pContext		= null;
	/** DB パス */
	private String		m_pDBPath		= null;
	/** SQLHelper */
	private SQLiteOpenHelper m_pSQLHelper	= null;
	/** Database */
	private SQLiteDatabase	m_pDatabase	= null;

	/**
	 * 指定したストレージに対して DB の操作を行う SQL ヘルパーを作成します。<br>
	 * @param pContext		コンテキスト
	 * @param pDBPath		DB パス
	 * @param iVersion		バージョン
	 * @param iStorageType	ストレージのタイプ
	 */
	public SQLiteHelperEx(Context pContext, String pDBPath, int iVersion, int iStorageType)
	{
		// A target version of 0 would match the version 0 a fresh file reports, so onCreate would
		// never run on a new database.
		if (iVersion < 1)
		{
			throw new IllegalArgumentException("Version must be >= 1, was " + iVersion);
		}
		// Storage types are accepted only within the closed range from FILES_PRIVATE to
		// LIVE_TUNING_TEMP.
		if (iStorageType < UniteFiles.FILES_PRIVATE
		|| iStorageType > UniteFiles.LIVE_TUNING_TEMP)
		{
			throw new IllegalArgumentException("The specified storage type is undefined.");
		}
		
		m_pDBPath = pDBPath;
		m_iVersion = iVersion;
		m_iStorageType = iStorageType;
		m_pContext = pContext;
	}

	/**
	 * SQL ヘルパーを作成します。<br>
	 * @param pSQLHelper	SQL ヘルパー
	 */
	public SQLiteHelperEx(SQLiteOpenHelper pSQLHelper)
	{
		// With a helper supplied, the path, version and storage fields keep their defaults, and
		// both get methods pass straight through to the helper.
		m_pSQLHelper = pSQLHelper;
	}

	/**
	 * 読み書き可能データベースを作成します。<br>
	 * @return DB
	 */
	public synchronized SQLiteDatabase getWritableDatabase()
	{
		if (m_pSQLHelper != null)
		{
			return m_pSQLHelper.getWritableDatabase();
		}
		
		// A cached connection is reused only while it is open and writable; a read-only one cached
		// by the read fallback is replaced here.
		if (m_pDatabase != null && m_pDatabase.isOpen() && !m_pDatabase.isReadOnly())
		{
			return m_pDatabase;
		}
		SQLiteDatabase pDatabase = null;
		try
		{
			try
			{
				/** ストレージのタイプを指定して、保存先ファイルを生成する */
				File pFile = UniteFiles.createFile(m_pContext, m_pDBPath, m_iStorageType);
				pDatabase = SQLiteDatabase.openOrCreateDatabase(pFile, null);
			}
			catch (SQLiteDiskIOException ex)
			{
				UtilLog.e("SQLiteDatabase", "getWritableDatabase failed with SQLiteDiskIOException, probably memory full");
				// A disk I/O failure returns null instead of throwing, so callers must check the
				// result.
				return null;
			}

			// For example, a fresh file reports version 0, so with m_iVersion 1 onCreate runs and
			// the version is then set to 1; a file already at version 1 skips this block.
			int iVersion = pDatabase.getVersion();
			if (iVersion != m_iVersion)
			{
				/** バージョンの異なる DB が作成されていた場合の処理を行う */
				pDatabase.beginTransaction();
				try
				{
					if (iVersion == 0)
					{
						onCreate(pDatabase);
					}
					else
					{
						onUpgrade(pDatabase, iVersion, m_iVersion);
					}
					// Setting the version inside the transaction means a failing onCreate or
					// onUpgrade rolls back and leaves the old version, so the next open tries
					// again.
					pDatabase.setVersion(m_iVersion);
					pDatabase.setTransactionSuccessful();
				}
				finally
				{
					pDatabase.endTransaction();
				}
				
			}

			// Any earlier cached connection, such as a read-only one, is closed before the new one
			// replaces it.
			if (m_pDatabase != null)
				m_pDatabase.close();
			return m_pDatabase = pDatabase;
		}
		catch (SQLiteDiskIOException ex)
		{
			UtilLog.e("SQLiteDatabase", "getWritableDatabase failed with SQLiteDiskIOException, probably memory full");
			return null;
		}
		finally
		{
			// 保持していない DB のみ閉じる
			if (pDatabase != null && pDatabase != m_pDatabase)
				pDatabase.close();
		}
	}
	
	/**
	 * 読み込み用データベースを作成します。<br>
	 * @return DB
	 */
	public synchronized SQLiteDatabase getReadableDatabase()
	{
		if (m_pSQLHelper != null)
		{
			// The wrapped helper's own read path is used, including its read-only fallback.
			return m_pSQLHelper.getReadableDatabase();
		}
		
		if (m_pDatabase != null && m_pDatabase.isOpen())
		{
			return m_pDatabase;
		}

		try
		{
			// The writable path is tried first; only a SQLiteException leads to the read-only
			// fallback, while a null result from a disk I/O failure is returned as is.
			return getWritableDatabase();
		}
		catch (SQLiteException e)
		{
			if (m_pDBPath == null)
			{
				throw e;
			}
			else
			{
				UtilLog.e("SQLiteHelperEx", "Couldn't open " + m_pDBPath + " for writing (will try read-only):" + e);

				SQLiteDatabase pDatabase = null;
				try
				{
					/** ストレージのタイプを指定して、保存先ファイルを生成する */
					File pFile = UniteFiles.createFile(m_pContext, m_pDBPath, m_iStorageType);
					String path = pFile.getAbsolutePath();

					pDatabase = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
					// A read-only connection cannot run onCreate or onUpgrade, so a version
					// mismatch is an error; the finally block then closes the uncached connection.
					if (pDatabase.getVersion() != m_iVersion)
					{
						throw new SQLiteException("Can't upgrade read-only database from version " + pDatabase.getVersion() + " to " + m_iVersion + ": " + pFile.getName());
					}

					UtilLog.w("SQLiteHelperEx", "Opened " + pFile.getName() + " in read-only mode");
					m_pDatabase = pDatabase;
					return m_pDatabase;
				}
				finally
				{
					if (pDatabase != null && pDatabase != m_pDatabase)
					{
						pDatabase.close();
					}
				}
			}
		}
	}
	
	/**
	 * データベースを開放します。<br>
	 */
	public synchronized void close()
	{
		/** DB が存在する場合は閉じて初期化する */
		if (m_pDatabase != null)
		{
			if (m_pDatabase.isOpen())
			{
				m_pDatabase.close();
			}
			// Clearing the cache makes the next get call open the file again.
			m_pDatabase = null;
		}
		
		/** SQL ヘルパーが存在する場合も同様に閉じて初期化する */
		if (m_pSQLHelper != null)
		{
			m_pSQLHelper.close();
		}
	}
	
	/**
	 * データベースが作成されたときに呼び出されます。<br>
	 * @param pDB	DB
	 */
	public abstract void onCreate(SQLiteDatabase pDB);

	/**
	 * データベースがアップグレードされたときに呼び出されます。<br>
	 * @param pDB			DB
	 * @param iOldVersion	前のバージョン
	 * @param iNewVersion	後のバージョン
	 */
	public abstract void onUpgrade(SQLiteDatabase pDB, int iOldVersion, int iNewVersion);
}
