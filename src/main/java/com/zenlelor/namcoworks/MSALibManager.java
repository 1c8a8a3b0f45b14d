/*
 * Three static methods with empty bodies, so calling them has no effect.
 */
package com.zenlelor.namcoworks;

public class MSALibManager {

	
	public static void Resume(boolean bFlag)
	{
	}
	
	public static void Pause()
	{
	}
	
	public static void Init(String clientID, String gameID, String secretKey)
	{

	}

}
