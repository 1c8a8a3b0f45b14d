/*
 * Sends token wallet requests through WebShop. initToken must run first, because it stores the
 * activity, salt, wallet id, offer ids and WebShop instance in static fields that every other
 * method reads. Each request method builds a URL from the server name, the request base and its
 * own parameters, signs it with the salt, sends it with a 15 second timeout, and reads the first
 * object of the returned JSON array. The init request stores a success flag in SharedPreferences.
 * The balance and decrement requests copy the returned balance into WebShop.Wallet.m_nTokens.
 */
package com.zenlelor.nusdk.WebShop;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TokenRequest
{
	public static class TokenResponse extends WebShop.WebResponse
	{
		public int balance = 0;
	}
	
	/**
	 * Reads the TKID flag under Token_Save; context is null until initToken runs.
	 */
	static boolean isTokenInitDone()
	{
		return context.getSharedPreferences(Token_Save, 0).getBoolean("TKID", false);
	}
	
	static void setTokenInitDone() 
	{
		SharedPreferences.Editor editor = context.getSharedPreferences(Token_Save, 0).edit();
		editor.putBoolean("TKID", true);
		editor.commit();
	}
	
	/**
	 * Returns the text after "&offer_id=" up to the next '&' or the end. For example,
	 * "x&offer_id=42&amount=1" gives offset 1+10=11 and next '&' at 13, so the result is "42".
	 */
	static String getOfferID(String SKU)
	{
		String l_Return = new String(SKU);
		String l_Magic = "&offer_id=";
		int l_NextAmp;
		int l_Offset = l_Return.indexOf(l_Magic) + l_Magic.length();
		l_NextAmp = l_Return.indexOf('&', l_Offset);
		if(l_NextAmp < 0) l_NextAmp = l_Return.length();
		return l_Return.substring(l_Offset, l_NextAmp);
	}
	
	static String buildRequestBase() 
	{
		String l_Result = null;
		// Returns null if initToken has not set m_WS.
		if(m_WS != null) l_Result = m_WS.buildRequestBase();
		return l_Result;
	}
	
	static String requestTokenServer(String server) 
	{
		/* waits until the core has finished initialising */
		return WebShop.requestServer(server);
	}
	
	/* we need this information from the main app later on */
	static void initToken(Activity act, String ts, int wid, String init, String dec)
	{
		TOKEN_SALT = ts;
		WALLET_ID = wid;
		INIT_OFFER = init;
		DEC_OFFER = dec;
		context = act;
		m_WS = WebShop.getInstance();
	}
	
	
	public static void sendTokenInitRequest(int inAmount) throws JSONException
	{
		String l_Url = requestTokenServer("ProcOffer");
		l_Url = l_Url + buildRequestBase();
		l_Url = l_Url + "&offer_id=" + INIT_OFFER + "&amount=" + inAmount + "&receipt=";
		// When TelephonyManager is available, the receipt is its device id; otherwise the receipt
		// stays empty.
		TelephonyManager l_TM = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if(l_TM != null)
			l_Url = l_Url + l_TM.getDeviceId();
		
		JSONArray responseData = m_WS.sendHTTPRequest(WebShop.signUrl(l_Url, TOKEN_SALT), 15.0f);
		// Only a true "result" marks init as done. A null response or a false result leaves
		// isTokenInitDone false. A missing "result" key throws JSONException to the caller.
		if(responseData != null)
		{
			boolean l_Result;
			JSONObject jsonResult = responseData.getJSONObject(0);
			
			l_Result = jsonResult.getBoolean("result");
			if(l_Result) setTokenInitDone();
		}
	}
	
	public static TokenResponse sendTokenBalanceRequest() throws JSONException
	{
		String l_Url = requestTokenServer("RequestWallet");
		TokenResponse l_Return = new TokenResponse();
		l_Url = l_Url + buildRequestBase();
		JSONArray responseData = m_WS.sendHTTPRequest(WebShop.signUrl(l_Url, TOKEN_SALT), 15.0f);
		// These defaults mean a null response returns result false with balance 0 and leaves the
		// cached wallet unchanged.
		l_Return.result = false;
		l_Return.balance = 0;
		if(responseData != null)
		{
			JSONObject jsonResultObject;
			JSONObject jsonResult = responseData.getJSONObject(0);
			
			boolean l_Result = jsonResult.getBoolean("result");
			jsonResultObject = jsonResult.getJSONObject("balance");
			// The balance object is keyed by the wallet id as text, so a WALLET_ID of 7 reads key
			// "7".
			int l_PlayerResult = jsonResultObject.getInt("" + WALLET_ID);
			
			l_Return.result = l_Result;
			l_Return.balance = l_PlayerResult;
			WebShop.Wallet.m_nTokens = l_Return.balance;
			
		}
		return l_Return;
	}
	
	public static TokenResponse sendTokenDecrementRequest(int inAmount) throws JSONException
	{
		String l_Url = requestTokenServer("ProcOffer");
		TokenResponse l_Return = new TokenResponse();
		l_Url = l_Url + buildRequestBase();
		// Unlike the init request, no receipt is appended here.
		l_Url = l_Url + "&offer_id=" + DEC_OFFER + "&amount=" + inAmount;
		JSONArray responseData = m_WS.sendHTTPRequest(WebShop.signUrl(l_Url, TOKEN_SALT), 15.0f);
		l_Return.result = false;
		l_Return.balance = 0;
		if(responseData != null)
		{
			JSONObject jsonResultObject;
			JSONObject jsonResult = responseData.getJSONObject(0);
			
			boolean l_Result = jsonResult.getBoolean("result");
			jsonResultObject = jsonResult.getJSONObject("balance");
			int l_PlayerResult = jsonResultObject.getInt("" + WALLET_ID);
			
			l_Return.result = l_Result;
			l_Return.balance = l_PlayerResult;
			// The balance after the decrement overwrites the cached token count, as in the balance
			// request.
			WebShop.Wallet.m_nTokens = l_Return.balance;
			
		}
		return l_Return;
	}
	
	
	
	private static Activity context = null;
	private static String TOKEN_SALT = "";
	private static WebShop m_WS = null;
	private static int WALLET_ID = 0;
	private static String INIT_OFFER = "";
	private static String DEC_OFFER = "";
	/**
	 * Name of the SharedPreferences file that holds the TKID init flag.
	 */
	private static final String Token_Save = "NUSDKTokS";
}
