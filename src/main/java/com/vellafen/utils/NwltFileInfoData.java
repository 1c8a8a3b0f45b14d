/*
 * Plain record for one file in a pack. It holds the file's name and its final and temporary paths,
 * plus the expected CRC string and the one computed for comparison. It also carries the file's
 * size, the id of its pack, whether it is the last file to process, and an optional command.
 */
package com.vellafen.utils;

public class NwltFileInfoData
{
    public String m_path;
    public String m_fileName;
    public String m_tempPath;
    public String m_crc;
    public String m_calculatedCrc;
    public int    m_size;
    public int    m_packId;
    public boolean m_bLastFileToProcess;
    public NwltCommandData m_command;

    public NwltFileInfoData()
    {
        // m_packId is not set here and keeps Java's default of 0.
        m_path = null;
        m_command = null;
        m_fileName = null;
        m_tempPath = null;
        m_calculatedCrc = null;
        m_crc = null;
        m_size = 0;
        m_bLastFileToProcess = false;
    }

    /**
     * The parameters come in a different order from the fields: name, temp path, final path, pack
     * id, expected CRC, computed CRC, last-file flag, size, command.
     */
    public NwltFileInfoData( String fileName,
                      String temPath,
                      String path,
                      int packId,
                      String crc,
                      String calculatedCrc,
                      boolean bLastFileToProcess,
                      int size,
                      NwltCommandData command )
    {
        m_path = path;
        m_command = command;
        m_fileName = fileName;
        m_tempPath = temPath;
        m_calculatedCrc = calculatedCrc;
        m_crc = crc;
        m_size = size;
        m_bLastFileToProcess = bLastFileToProcess;
        m_packId = packId;
    }

    public String getFileName(){ return m_fileName; }
    public String getTmpPath(){ return m_tempPath; }
    public String getPath(){ return m_path; }
    public int getPackId(){ return m_packId; };
    public String getCrc(){ return m_crc; }
    public String getCalculatedCrc(){ return m_calculatedCrc; }
    public boolean getIsLastFileToProcess(){ return m_bLastFileToProcess; }
    public int getSize(){ return m_size; }
    public NwltCommandData getCommand(){ return m_command; }
}
