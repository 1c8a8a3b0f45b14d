/*
 * Describes a pack: its list of file records, a separate file count, a trigger string, a name, a
 * version and a database id. The constructors are package-private, so packs are built inside this
 * package.
 */
package com.vellafen.utils;

import java.util.ArrayList;

public class NwltPackInfoData
{
    NwltPackInfoData( String trigger )
    {
        // With this constructor the list is null, so addFileDataToPack cannot be used until
        // m_aFilesInPack is assigned.
        m_aFilesInPack = null;
        m_trigger = trigger;
        m_name = null;
        m_nFilesInPackCount = 0;
        m_nVersion = 0;
        m_nDbId = 0;
    }

    NwltPackInfoData( ArrayList<NwltFileInfoData> filesInfoData,
                      int filesCount,
                      String trigger,
                      String name,
                      int version,
                      int dbId )
    {
        m_aFilesInPack = filesInfoData;
        m_trigger = trigger;
        m_name = name;
        m_nFilesInPackCount = filesCount;
        m_nVersion = version;
        m_nDbId = dbId;
    }

    void addFileDataToPack( NwltFileInfoData infoData )
    {
        // Keeps the count in step with the list, assuming the count started equal to the list's
        // size.
        ++m_nFilesInPackCount;
        m_aFilesInPack.add( infoData );
    }

    public int m_nFilesInPackCount;
    public ArrayList<NwltFileInfoData> m_aFilesInPack;
    public String m_trigger;
    public String m_name;
    public int m_nVersion;
    public int m_nDbId;
}
