package com.zenlelor.nusdk.livetuning;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.zenlelor.nusdk.file.UniteFiles;
import com.zenlelor.util.log.UtilLog;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SQL DB の管理を担当するクラスです。
 */
class SQLDBManager
{
	public static final String TAG = "SQLDBManager";
	
	private static final String FILES_TABLE_INSERT = "INSERT INTO files(path, pack_id, crc) VALUES (?, ?, ?)";
	private static final String FILES_TABLE_SELECT = "SELECT * FROM files WHERE path=? AND pack_id=?";
	private static final String FILES_TABLE_UPDATE = "UPDATE files SET crc=? WHERE path=? AND pack_id=?";
	private static final String FILES_TABLE_DELETE = "DELETE FROM files WHERE path=? AND pack_id=?";
	private static final String FILES_TABLE_CREATE	= "CREATE TABLE files( id INTEGER UNIQUE PRIMARY KEY AUTOINCREMENT, path TEXT UNIQUE NOT NULL, pack_id INTEGER, crc BIGINT NOT NULL )";
	private static final String PACKS_TABLE_INSERT	= "INSERT INTO packs(pack_name, ver) VALUES (?, ?)";
	private static final String PACKS_TABLE_SELECT 	= "SELECT * FROM packs WHERE pack_name=?";
	private static final String PACKS_TABLE_UPDATE 	= "UPDATE packs SET ver=? WHERE pack_name=?";
	private static final String PACKS_TABLE_CREATE	= "CREATE TABLE packs( id INTEGER UNIQUE PRIMARY KEY AUTOINCREMENT, pack_name TEXT UNIQUE NOT NULL, ver INTEGER NOT NULL )";
	private static final String PACK_FILES_SELECT	= "SELECT path FROM files WHERE pack_id=?";
	private static final String UNITE_EVENTS_TABLE_CREATE = "CREATE TABLE unite_events( id INTEGER UNIQUE PRIMARY KEY AUTOINCREMENT, eventID TEXT NOT NULL, type INT NOT NULL, message TEXT NOT NULL )";
	private static final String UNITE_EVENTS_TABLE_INSERT = "INSERT INTO unite_events(eventID, type, message) VALUES(?, ?, ?)";
	private static final String UNITE_EVENTS_TABLE_SELECT = "SELECT * FROM unite_events";
	private static final String UNITE_EVENTS_TABLE_DELETE = "DELETE FROM unite_events";
	
	/** DB 名 */
	public static final String DATABASE_NAME = "database.db";
	/** DB のバージョン */
	public static final int DATABASE_VERSION = 1;

	public static class DataStorageHelper extends SQLiteOpenHelper
	{
		public DataStorageHelper(Context pContext)
		{
			super(pContext, DATABASE_NAME, null, DATABASE_VERSION);
		}
		
		/**
		 * データベースが作成されたときに呼び出されます。<br>
		 * public なメソッドとします。<br>
		 * @hide
		 * @param pDB			DB
		 */
		@Override
		public void onCreate(SQLiteDatabase pDB)
		{
			SQLDBManager.onCreate(pDB);
		}

		/**
		 * データベースがアップグレードされたときに呼び出されます。<br>
		 * public なメソッドとします。<br>
		 * @hide
		 * @param pDB			DB
		 * @param iOldVersion	アップグレード前のバージョン
		 * @param iNewVersion	アップグレード後のバージョン
		 */
		@Override
		public void onUpgrade(SQLiteDatabase pDB, int iOldVersion, int iNewVersion)
		{
			SQLDBManager.onUpgrade(pDB, iOldVersion, iNewVersion);
		}
	}

	/**
	 * SQL ヘルパーの拡張です。<br>
	 * Files/Packテーブルです。<br>
	 * 指定したストレージからの入出力を行う SQL ヘルパーです。<br>
	 */
	public static class DataStorageHelperEx extends SQLiteHelperEx
	{
		/**
		 * SQL ヘルパーを作成します。<br>
		 * @param pContext	コンテキスト
		 */
		DataStorageHelperEx(Context pContext)
		{
			super(new DataStorageHelper(pContext));
		}

		/**
		 * 指定したストレージに対して入出力を行う SQL ヘルパーを作成します。<br>
		 * @param pContext		コンテキスト
		 * @param pPath			DB が存在するパス
		 * @param iStorageType	ストレージのタイプ
		 */
		DataStorageHelperEx(Context pContext, String pPath, int iStorageType)
		{
			super(pContext, pPath, DATABASE_VERSION, iStorageType);
		}
		
		/**
		 * データベースが作成されたときに呼び出されます。<br>
		 * public なメソッドとします。<br>
		 * @hide
		 * @param pDB			DB
		 */
		@Override
		public void onCreate(SQLiteDatabase pDB)
		{
			SQLDBManager.onCreate(pDB);
		}

		/**
		 * データベースがアップグレードされたときに呼び出されます。<br>
		 * public なメソッドとします。<br>
		 * @hide
		 * @param pDB			DB
		 * @param iOldVersion	アップグレード前のバージョン
		 * @param iNewVersion	アップグレード後のバージョン
		 */
		@Override
		public void onUpgrade(SQLiteDatabase pDB, int iOldVersion, int iNewVersion)
		{
			SQLDBManager.onUpgrade(pDB, iOldVersion, iNewVersion);
		}
	}

	/** SQL DB ヘルパー */
	private static DataStorageHelperEx m_pSQLHelper = null;
	
	/**
	 * SQL ヘルパーを作成します。<br>
	 * m_pSQLHelper を作成します.<br>
	 * @param pContext
	 */
	public static void createOrOpenDB(Context pContext)
	{
		createOrOpenDB(pContext, -1);
	}
	
	/**
	 * 既定の場所にある DB を削除します。<br>
	 * @param pContext
	 */
	public static boolean removeDB(Context pContext)
	{
		return removeDB(pContext, -1);
	}

	/**
	 * 指定したストレージを優先して DB を作成します。<br>
	 * m_pSQLHelper を作成します。<br>
	 * @param pContext		コンテキスト
	 * @param iStorageType	優先するストレージ
	 */
	public static void createOrOpenDB(Context pContext, int iStorageType)
	{
		// 外部ストレージを使えず、ストレージ 299 / 301 も指定されていない場合は、既定の DB パスに DB を作成する
		String pState = Environment.getExternalStorageState();
		// Storage 299 and 301 override every internal condition below, so a database asked for
		// there is opened through the storage path even when the card is unmounted or its
		// permission is denied.
		boolean blInternal =
				// 外部ストレージが読み書きできない場合
				UniteFiles.isPermissionDenied_SDCard(pContext)
				|| !Environment.MEDIA_MOUNTED.equals(pState)
		 		// ストレージが指定されていない場合
				|| iStorageType == -1;
		blInternal = blInternal
		// ストレージ 299 / 301 が指定された場合は指定したストレージを使う
		&& iStorageType != UniteFiles.FILES_PRIVATE
		&& iStorageType != UniteFiles.CACHE_PRIVATE;
		if (blInternal)
		{
			// The internal helper keeps the database in the app's default database directory.
			m_pSQLHelper = new DataStorageHelperEx(pContext);
		}
		else
		{
			m_pSQLHelper = new DataStorageHelperEx(pContext, DATABASE_NAME, iStorageType);
		}
	}

	/**
	 * 指定したストレージを優先して DB を削除します。<br>
	 * @param pContext		コンテキスト
	 * @param iStorageType	優先するストレージ
	 */
	public static boolean removeDB(Context pContext, int iStorageType)
	{
		// 外部ストレージを使えず、ストレージ 299 / 301 も指定されていない場合は、既定の DB パスに DB が作成されている
		String pState = Environment.getExternalStorageState();
		// This decision must match createOrOpenDB exactly, or the file deleted is not the one that
		// was opened.
		boolean blInternal =
				// 外部ストレージが読み書きできない場合
				UniteFiles.isPermissionDenied_SDCard(pContext)
				|| !Environment.MEDIA_MOUNTED.equals(pState)
		 		// ストレージが指定されていない場合
				|| iStorageType == -1;
		blInternal = blInternal
		// ストレージ 299 / 301 が指定された場合は指定したストレージを使う
		&& iStorageType != UniteFiles.FILES_PRIVATE
		&& iStorageType != UniteFiles.CACHE_PRIVATE;
		
		if (blInternal)
		{
			File pFile = pContext.getDatabasePath(DATABASE_NAME);
			return pFile.delete();
		}
		else
		{
			// This branch deletes the file under the storage that was asked for, as createOrOpenDB
			// opened it there.
			File pFile = UniteFiles.createFile(pContext, DATABASE_NAME, iStorageType);
			return pFile.delete();
		}
	}
	
	/**
	 * 指定したパックについてのテーブルを更新します。<br>
	 * @param pPackName	パック名
	 * @param iVer		バージョン
	 */
	public static void updatePacksTable(String pPackName, int iVer)
	{
		// Packs are matched by name, which is UNIQUE, so at most one row is updated or inserted.
		Cursor pCursor = m_pSQLHelper.getWritableDatabase().rawQuery(PACKS_TABLE_SELECT, new String[]{pPackName});
		if (pCursor.getCount() > 0)
		{
			m_pSQLHelper.getWritableDatabase().execSQL(PACKS_TABLE_UPDATE, new String[]{Integer.toString(iVer), pPackName});
		}
		else
		{
			m_pSQLHelper.getWritableDatabase().execSQL(PACKS_TABLE_INSERT, new String[]{pPackName, Integer.toString(iVer)});
		}
	
		pCursor.close();
		// Every public call closes the helper when it finishes, so each call reopens the database
		// instead of holding a connection.
		m_pSQLHelper.close();
	}

	/**
	 * 指定したパックに関するパック情報を返します。<br>
	 * @param	pPackName	パック名
	 * @return	パック情報
	 */
	public static PackSpec getPacksTable_PackSpec(String pPackName)
	{
		PackSpec pPack = null;
		Cursor pCursor = m_pSQLHelper.getReadableDatabase().rawQuery(PACKS_TABLE_SELECT, new String[]{pPackName});
		
		// Returns null when no pack has this name; callers must tell that apart from a pack with
		// no files.
		if (pCursor.getCount() == 0)
		{
			pCursor.close();
			m_pSQLHelper.close();
			return null;
		}
		
		pPack = new PackSpec();
		
		SQLiteDatabase pSQL = m_pSQLHelper.getReadableDatabase();
		
		int id;
		int i;
		try
		{
			pCursor.moveToNext();
			// Column 0 is the packs id and column 2 is ver, following the column order of
			// PACKS_TABLE_CREATE.
			id = pCursor.getInt(0);
			pPack.Version = pCursor.getInt(2);
			// Files link to their pack through the numeric id, not the pack name.
			Cursor pFilesCursor = pSQL.rawQuery(PACK_FILES_SELECT, new String[]{Integer.toString(id)});
			String pFile;
			for(i = 0; i < pFilesCursor.getCount(); i++)
			{
				pFilesCursor.moveToNext();
				pFile = pFilesCursor.getString(0);
				pPack.Files.add(pFile);
				
				UtilLog.d("C2DM_REGID", "FILE["+i+"].path= "+pFile);
			}
			pFilesCursor.close();
		}
		catch(Exception e){}
		
		pCursor.close();
		m_pSQLHelper.close();
		return pPack;
	}

	/**
	 * 指定したパック名に対応するインデックスを返します。<br>
	 * @return		インデックス
	 * @param pName	パック名
	 */
	private static int getPacksTable_getID(String pName)
	{
		// A null name maps to id 0, which AUTOINCREMENT never assigns, so such files belong to no
		// pack row.
		if (pName == null)
			return 0;
		Cursor pCursor = m_pSQLHelper.getReadableDatabase().rawQuery(PACKS_TABLE_SELECT, new String[] {pName});
		// An unknown name leaves the cursor with no row and maps to id 0 as well.
		int id = pCursor.moveToNext() ? pCursor.getInt(0) : 0;
		pCursor.close();
		// This close also shuts the shared helper, so callers open the database again afterwards.
		m_pSQLHelper.close();
		return id;
	}
	
	/**
	 * Files テーブルを更新します。<br>
	 * @param pPath		ファイルの Path
	 * @param pName		パック名
	 * @param lCRC		CRC
	 */
	public static void updateFilesTable(String pPath, String pName, long lCRC)
	{
		int id = getPacksTable_getID(pName);
	
		// Files are selected by path and pack id, but path alone is UNIQUE, so inserting the same
		// path under a second pack raises an error that the catch below logs.
		Cursor pCursor = m_pSQLHelper.getWritableDatabase().rawQuery(FILES_TABLE_SELECT, new String[] {pPath, Integer.toString(id)});
	
		try
		{
			if (pCursor.getCount() > 0)
			{
				m_pSQLHelper.getWritableDatabase().execSQL(FILES_TABLE_UPDATE, new String[] {Long.toString(lCRC), pPath, Integer.toString(id)});
			}
			else
			{
				m_pSQLHelper.getWritableDatabase().execSQL(FILES_TABLE_INSERT, new String[] {pPath, Integer.toString(id), Long.toString(lCRC)});
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	
		pCursor.close();
		m_pSQLHelper.close();
	}

	/**
	 * Files テーブルからデータを削除します。<br>
	 * @param pFilePath ファイルパス
	 * @param pPackName パック名
	 */
	public static void deleteFromFilesTable(String pFilePath, String pPackName)
	{
		try
		{
			int id = getPacksTable_getID(pPackName);
			m_pSQLHelper.getWritableDatabase().execSQL(FILES_TABLE_DELETE, new String[]{pFilePath, Integer.toString(id)});
			m_pSQLHelper.close();
		}
		catch (SQLException e)
		{
		}
	}

	/**
	 * Files テーブルからファイルの CRC を返します。<br>
	 * @param pFilePath		ファイルパス
	 * @param pPackName		パック名
	 * @return				CRC
	 */
	public static long getFilesDB_FileCRC(String pFilePath, String pPackName)
	{
		// Zero is returned both for a missing row and for a stored CRC of zero.
		long lRet = 0;
		
		int id = getPacksTable_getID(pPackName);
		Cursor pCursor = m_pSQLHelper.getReadableDatabase().rawQuery(FILES_TABLE_SELECT, new String[]{pFilePath, Integer.toString(id)});
		
		if (pCursor.getCount() == 0)
		{
			pCursor.close();
			m_pSQLHelper.close();
			return lRet;
		}
		
		pCursor.moveToNext();
		
		// Column 3 is crc, following FILES_TABLE_CREATE; it is read as long so a 32-bit unsigned
		// CRC keeps its value.
		lRet = pCursor.getLong(3);
		
		pCursor.close();
		m_pSQLHelper.close();
		
		return lRet;
	}
	
	/**
	 * ファイルリストの JSON を生成して、その文字列を返します。<br>
	 * @return 文字列
	 */
	public static String generateFileStringJSON()
	{
		// An empty string comes back only when no database could be opened; an empty table gives
		// "[]".
		String json = "";
		
		SQLiteDatabase pDatabase = m_pSQLHelper.getWritableDatabase();
		
		if (pDatabase == null)
			return json;
		
		Cursor pC = pDatabase.rawQuery("SELECT * FROM files", null);
		
		Map<String, String> pArray = new HashMap<String, String>();
		
		JSONArray pJSON = new JSONArray();
		JSONObject pItem;
		
		while( pC.moveToNext() )
		{
			// Each element takes the form {"file": path, "crc": decimal text}, for example
			// {"file":"a.png","crc":"305419896"}.
			pArray.put("file", pC.getString(1));
			pArray.put("crc", Long.toString(pC.getLong(3)));
			
			// The map is copied into the JSONObject, so clearing it afterwards leaves the item
			// intact.
			pItem = new JSONObject(pArray);
			pJSON.put(pItem);
			pArray.clear();
		}
		
		json = pJSON.toString();
		UtilLog.d(TAG, "generateFileJSON: " + json);
		pC.close();
		// This closes the database directly rather than through the helper, so the helper's cached
		// handle is closed but still held until close() or getWritableDatabase replaces it.
		pDatabase.close();
		
		return json;
	}

	/**
	 *	Unite Events テーブルにユーザ処理を挿入します。<br>
	 * @param pEventID	Event ID
	 * @param pType		ログタイプ
	 * @param pMessage	メッセージ
	 */
	public static void insertUniteEvent(String pEventID, String pType, String pMessage)
	{
		m_pSQLHelper.getWritableDatabase().execSQL(UNITE_EVENTS_TABLE_INSERT, new String[] {pEventID, pType, pMessage});
		m_pSQLHelper.close();
	}

	/**
	 * 外部ログ出力処理を全てキューに投げます。<br>
	 */
	public static void enqueueUniteEvents()
	{
		SQLiteDatabase pDatabase = m_pSQLHelper.getReadableDatabase();
		Cursor pC = pDatabase.rawQuery(UNITE_EVENTS_TABLE_SELECT, null);
		
		int type = 0;
		
		/* タイプが 0 の場合は、JSONObject の文字列で、1 の場合はそのままの文字列を Custom Event に投げる */
		while( pC.moveToNext() )
		{
			// Column 2 is type and columns 1 and 3 are eventID and message, following
			// UNITE_EVENTS_TABLE_CREATE.
			type = pC.getInt(2);
			
			if( type == 1 )
			{
				UniteEventManager.sendCustomEvent(pC.getString(1), pC.getString(3));
			}
			else
			if( type == 0 )
			{
				try
				{
					
					Map<String,String> pArray = new HashMap<String,String>();
					String key;
					JSONObject pJSON = new JSONObject(pC.getString(3));
					Iterator<String> keys = pJSON.keys();
					while( keys.hasNext() )
					{
						key = keys.next();
						// Every value is sent as a string; getString turns numbers and nested
						// objects into their text.
						pArray.put(key, pJSON.getString(key));
					}
					
					UniteEventManager.sendCustomEvent(pC.getString(1), pArray);
				}
				catch( JSONException e )
				{
					
				}
			}
		}
		pC.close();
		pDatabase.close();
		
		// Every row is deleted after the loop, including those that were skipped or failed to
		// parse, so no event is sent twice or retried.
		m_pSQLHelper.getWritableDatabase().execSQL(UNITE_EVENTS_TABLE_DELETE);
		m_pSQLHelper.close();
	}
	
	/**
	 * 指定した SQL ステートメントを DB 上で実行します。<br>
	 * @param pStmt 実行する SQL ステートメント
	 */
	public static boolean executeSQL(String pStmt)
	{
		try
		{
			// The helper is not closed here, so the handle stays open for the next call.
			m_pSQLHelper.getWritableDatabase().execSQL(pStmt);
			return true;
		}
		catch (SQLException e)
		{
			return false;
		}
	}

	/**
	 * データベースが作成されたときに呼び出されます。<br>
	 * @param pDB			DB
	 */
	private static void onCreate(SQLiteDatabase pDB)
	{
		// Creation is handled as an upgrade from version 0, so the table creation lives only in
		// onUpgrade.
		onUpgrade(pDB, 0, DATABASE_VERSION);
	}
	
	/**
	 * データベースがアップグレードされたときに呼び出されます。<br>
	 * @param pDB			DB
	 * @param iOldVersion	アップグレード前のバージョン
	 * @param iNewVersion	アップグレード後のバージョン
	 */
	private static void onUpgrade(SQLiteDatabase pDB, int iOldVersion, int iNewVersion)
	{
		// 再作成
		if (iOldVersion == 0)
		{
			pDB.execSQL(FILES_TABLE_CREATE);
			pDB.execSQL(PACKS_TABLE_CREATE);
			pDB.execSQL(UNITE_EVENTS_TABLE_CREATE);
			// Version 1 holds all three tables; a later version needs its own step here before the
			// mismatch check below.
			iOldVersion++;
		}
		if (iOldVersion != iNewVersion)
		{
			// A version with no migration step is only logged; the caller still stamps the new
			// version onto the database.
			UtilLog.d(TAG, String.format("Unable to upgrade DB from %d to %d.", iOldVersion, iNewVersion));
		}
	}
}
