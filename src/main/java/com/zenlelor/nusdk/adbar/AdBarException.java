/*
 * Checked exception for the ad bar module, with an optional message.
 */
package com.zenlelor.nusdk.adbar;

public class AdBarException extends Exception
{
	private static final long serialVersionUID = -4660330396539228054L;

	public AdBarException()
	{
		
	}
	public AdBarException(String p_message)
	{
		super(p_message);
	}
}
