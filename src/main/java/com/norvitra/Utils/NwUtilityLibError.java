/*
 * Mutable pair of a readable description and an NW_UTILITY_ERROR_TYPE. NwHttpConnection builds
 * these for the failures it reports and passes them to delegate callbacks, which get null when no
 * error applies.
 */
package com.norvitra.Utils;

import com.norvitra.Utils.NwUtilityLibConstants.NW_UTILITY_ERROR_TYPE;

public class NwUtilityLibError {
    private String m_pDescription;
    private NW_UTILITY_ERROR_TYPE m_pErrorCode;

    public NwUtilityLibError(String desc, NW_UTILITY_ERROR_TYPE errorType)
    {
    	m_pDescription = desc;
    	m_pErrorCode = errorType;
    }
    
    public void setDescription(String description)
    {
        m_pDescription = description;
    }

    public String getDescription()
    {
        return m_pDescription;
    }

    public void setErrorCode(NW_UTILITY_ERROR_TYPE errorCode)
    {
        m_pErrorCode = errorCode;
    }

    public NW_UTILITY_ERROR_TYPE getErrorCode()
    {
        return m_pErrorCode;
    }
}
