/*
 * Holds one command built from a raw int type: its type, overwrite and unzip flags, and a location
 * URL.
 */
package com.vellafen.utils;

public class NwltCommandData
{

    public NwltCommandData(int type, boolean bOverwrite, boolean bUnzip, String urlOfLocation)
    {
        // The type is looked up by ordinal, so 0 to 2 map to the enum's codes and any other int
        // throws ArrayIndexOutOfBoundsException.
        m_type = NWLT_COMMAND_TYPE.values()[type];
        m_bOverwrite = bOverwrite;
        m_bUnzip = bUnzip;
        m_urlOfLocation = urlOfLocation;
    }

    public NwltCommandData()
    {
        // The two flags keep Java's default of false.
        m_type = NWLT_COMMAND_TYPE.NWLT_COMMAND_UNDEFINED;
        m_urlOfLocation = null;
    }

    public NWLT_COMMAND_TYPE m_type;
    public String m_urlOfLocation;

    public int getCommandType()
    {
        return m_type.GetValue();
    }

    public boolean getOverwrite(){ return m_bOverwrite; }
    public boolean getUnzip(){ return m_bUnzip; }
    public String getUrl(){ return m_urlOfLocation; }

    public boolean         m_bOverwrite;
    public boolean         m_bUnzip;
}
