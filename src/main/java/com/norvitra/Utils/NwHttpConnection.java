/*
 * Sends one HTTP request to a server on its own thread and turns the answer into calls on an
 * NwUtilityLibDelegate. sendRequest stores the operation code, request type, URL and body in
 * fields, then starts a Thread that runs this object. run performs a POST or GET, reads a body
 * with status 200 into a string, and passes it to onPostExecute. onPostExecute picks the parse by
 * operation code: a version check reports whether an update is needed, a gift query reports the
 * gift state, and a push registration writes the settings file on success. Every delegate callback
 * is made on that worker thread.
 */
package com.norvitra.Utils;

import android.util.Log;

import com.norvitra.Utils.NwUtilityLibConstants.NW_UTILITY_ERROR_TYPE;
import com.norvitra.Utils.NwUtilityLibConstants.NW_UTILITY_STORE;
import com.norvitra.nwutilitylib.NwUtilityLib;
import com.norvitra.nwutilitylib.NwUtilityLibDelegate;
import com.norvitra.nwutilitylib.PushNotifications.NwGCMManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class NwHttpConnection implements Runnable {

	private String mServerAddress;
	/**
	 * Chooses both the error callback in run and the parsing branch in onPostExecute; set by
	 * sendRequest.
	 */
	private int mOperationCode;
	private NwUtilityLibDelegate mUtilityLibDelegate;
	/**
	 * Index 0 holds the full URL and index 1 the request body, both filled by sendRequest before
	 * the thread starts.
	 */
	private String[] params;
	/**
	 * Compared with NW_UTILITY_HTTP_POST in run; any other value, including "GET", takes the GET
	 * branch.
	 */
	private String sRequestType;
	private NW_UTILITY_STORE mPlatformName;
	
	public NwHttpConnection(String serverAddr, NwUtilityLibDelegate delegate) {
		mServerAddress = serverAddr;
		mUtilityLibDelegate = delegate;
		params = new String[2];
	}
	/**
	 * Returns true as soon as the thread is started, so the result only means the request was
	 * started; the outcome reaches the delegate later. The path is appended to the server address
	 * as it stands: address S and path "/register" give S + "/register". A null path sends the
	 * request to the server address alone.
	 */
	public boolean sendRequest(final String path, String jsonStrToSend, final long dataPosition, final int operationCode, String requestType) throws IOException {

		Log.d("sendRequest", "serverAddr " + mServerAddress + " path " + path + " headersToSend " + jsonStrToSend);
		mOperationCode = operationCode;

		
		String serverAddrWithPath;
		if (path != null) {
			serverAddrWithPath = mServerAddress + path;
		} else {
			serverAddrWithPath = mServerAddress;
		}
			
		sRequestType = requestType;
		
		params[0] = serverAddrWithPath;
		params[1] = jsonStrToSend;
		// The fields are set before this start, so run reads this request's URL, body and type.
		new Thread(this).start();
		return true;
	}
	
	public void run()
	{
		String response = null;
		
		if (sRequestType.equals(NwUtilityLibConstants.NW_UTILITY_HTTP_POST))
		{
		
			//Get data from param array 
			String dataUrl = params[0]; //Data URL
			
			try 
			{
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(dataUrl);
				// The body is one form field named json whose value is the JSON text, encoded as
				// UTF-8 and sent with a form-urlencoded content type.
				StringEntity serializedEntity = new StringEntity("json="+params[1], HTTP.UTF_8);
				serializedEntity.setContentType("application/x-www-form-urlencoded");
				httpPost.setEntity(serializedEntity); 
				HttpResponse httpResponse = httpClient.execute(httpPost);
				InputStream inputStream = httpResponse.getEntity().getContent();
	
				final int statusCode = httpResponse.getStatusLine().getStatusCode();
				// Only a status of 200 with a body is read. Anything else reports a parse error to
				// the delegate for the gift and version-check operations and leaves response null.
				if (inputStream != null && statusCode == HttpStatus.SC_OK)
					response = convertInputStreamToString(inputStream);
				else
				{
					System.out.println("httpConnection: input stream is null");
					NwUtilityLibError receivedError = new NwUtilityLibError("Failed to parse server's answer", NW_UTILITY_ERROR_TYPE.NW_UTILITY_FAILED_TO_PARSE_SERVER_ANSWER);
					switch (mOperationCode)
					{
					case NwUtilityLibConstants.NW_UTILITY_OP_USER_DATA_GIFT:
						mUtilityLibDelegate.CheckGiftAvailableCallback(false, -1, -1, receivedError);
						break;
					case NwUtilityLibConstants.NW_UTILITY_OP_SHOULD_UPDATE:
						mUtilityLibDelegate.CheckForceUpdateCallback(false, null, null, null, receivedError);
						break;
					default:
						break;
					}
				}
			}
			catch (Exception e)
			{
				response = e.getMessage();
				System.out.println("httpConnection: exception " + response);
				
				// An exception anywhere in the POST, including a network failure, is reported as
				// NW_UTILITY_HTTP_ERROR for the gift and version-check operations; other op codes
				// get no callback here.
				NwUtilityLibError receivedError = new NwUtilityLibError("Http connection error", NW_UTILITY_ERROR_TYPE.NW_UTILITY_HTTP_ERROR);
				switch (mOperationCode)
				{
				case NwUtilityLibConstants.NW_UTILITY_OP_USER_DATA_GIFT:
					mUtilityLibDelegate.CheckGiftAvailableCallback(false, -1, -1, receivedError);
					break;
				case NwUtilityLibConstants.NW_UTILITY_OP_SHOULD_UPDATE:
					mUtilityLibDelegate.CheckForceUpdateCallback(false, null, null, null, receivedError);
					break;
				default:
					break;
				}
			}
		}
		else 
		{
			//Create new HttpClient and Get request
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet httpget = new HttpGet();
			
			try 
			{
				// The GET goes to the server address with the path; the body given to sendRequest
				// is not used.
				httpget.setURI(new URI(params[0]));
				HttpResponse httpResponse = httpclient.execute(httpget);
				
				InputStream inputStream = httpResponse.getEntity().getContent();

				// GET failures are only printed, so response stays null when the status is not 200
				// or an exception was thrown.
				if (inputStream != null) 
				{
					final int statusCode = httpResponse.getStatusLine().getStatusCode();
					if (statusCode == HttpURLConnection.HTTP_OK)
						response = convertInputStreamToString(inputStream);
				}
			} 
			catch (URISyntaxException e) 
			{
				e.printStackTrace();
			} 
			catch (ClientProtocolException e) 
			{
				e.printStackTrace();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
		
		// Runs after either branch on the worker thread, with response null when no body was read.
		onPostExecute(response);
	}
	

	
	/**
	 * Builds delegate callbacks from the response text. A JSONException thrown while parsing
	 * becomes a NW_UTILITY_FAILED_TO_PARSE_SERVER_ANSWER callback for the gift and version-check
	 * operations.
	 */
	protected void onPostExecute(String result)
	{
		try {
			Log.d("onPostexecute", "op code " + mOperationCode + " result " + result);
			switch (mOperationCode)
			{
			case NwUtilityLibConstants.NW_UTILITY_OP_SHOULD_UPDATE:
			{
				
				//Create JSON Object hierarchy from the result
				JSONObject json_object_result = new JSONObject(result);
				// getJSONObject and getString throw JSONException when their key is missing, so an
				// answer without "data" or "version" ends in the catch below.
				JSONObject json_data = json_object_result.getJSONObject(NwUtilityLibConstants.NW_UTILITY_KEY_DATA);
				
				String minimumStoreVersion = json_data.getString(NwUtilityLibConstants.NW_UTILITY_KEY_VERSION);
				// The optional fields are read only when present and stay null otherwise.
				String platform = null;
				if (json_data.has(NwUtilityLibConstants.NW_UTILITY_KEY_PLATFORM))
					platform = json_data.getString(NwUtilityLibConstants.NW_UTILITY_KEY_PLATFORM);
				String minimumOSStr = null;
				if (json_data.has(NwUtilityLibConstants.NW_UTILITY_KEY_MINIMUM_OS))
					minimumOSStr = json_data.getString(NwUtilityLibConstants.NW_UTILITY_KEY_MINIMUM_OS);
				String releaseNotes = null;
				if (json_data.has(NwUtilityLibConstants.NW_UTILITY_KEY_TEXT))
					releaseNotes =  json_data.getString(NwUtilityLibConstants.NW_UTILITY_KEY_TEXT);
				String link = null;
				if (json_data.has(NwUtilityLibConstants.NW_UTILITY_KEY_LINK))
					link =  json_data.getString(NwUtilityLibConstants.NW_UTILITY_KEY_LINK);
					if (minimumStoreVersion == null || minimumStoreVersion.equals(""))
					{
						NwUtilityLibError receivedError = new NwUtilityLibError("No data received from the server", NW_UTILITY_ERROR_TYPE.NW_UTILITY_INCOMPLETE_SERVER_ANSWER);
						mUtilityLibDelegate.CheckForceUpdateCallback(false, null, null, null, receivedError);
					}
					else 
					{
						// A platform that is present but is not the GOOGLE_PLAY name is reported
						// as no update needed, with the minimum version but no link or notes.
						if (platform != null && !platform.equals(NW_UTILITY_STORE.GOOGLE_PLAY.toString()))
						{
							// TODO: write a concrete error
							mUtilityLibDelegate.CheckForceUpdateCallback(false, minimumStoreVersion, null, null, null);
						}
						
						if (minimumOSStr != null)
						{
							// Compares the required OS version with the device's; a positive
							// result means the device version is lower, e.g. "5.0" against "4.4"
							// gives 5 - 4 = 1.
							int minimumOSComparison = compareStrings(minimumOSStr.split("\\."), NwUtilityLib.sharedInstance().getOsVersion().split("\\."), 0);
							if (minimumOSComparison > 0 )
							{
								// TODO: write a concrete error
								mUtilityLibDelegate.CheckForceUpdateCallback(false, minimumStoreVersion, null, null, null);
							}
						}
						
						// The result is negative when the installed version is below the minimum,
						// and that is reported as update needed. Installed "2.3" against minimum
						// "2.4" gives 3 - 4 = -1, so true. Equal versions such as "2.4" and
						// "2.4.0" give 0, so false.
						int versionDifference = compareStrings(NwUtilityLib.sharedInstance().getVersionName().split("\\."), minimumStoreVersion.split("\\."), 0);	
						mUtilityLibDelegate.CheckForceUpdateCallback(versionDifference < 0, minimumStoreVersion, link, releaseNotes, null);
					}
				
				break;
			}
			case NwUtilityLibConstants.NW_UTILITY_OP_USER_DATA_GIFT:
			{
				//Create JSON Object hierarchy from the result
				JSONObject json_object_result = new JSONObject(result);	
				JSONObject json_data = json_object_result.getJSONObject(NwUtilityLibConstants.NW_UTILITY_KEY_DATA);
				if (json_data == null)
				{
					NwUtilityLibError receivedError = new NwUtilityLibError("No data received from the server", NW_UTILITY_ERROR_TYPE.NW_UTILITY_INCOMPLETE_SERVER_ANSWER);
					mUtilityLibDelegate.CheckGiftAvailableCallback(false, -1, -1, receivedError);
				}
				else
				{
					// A server error text under "et" takes precedence over the gift fields.
					NwUtilityLibError receivedError = getErrorFromServer(json_data);
					if (receivedError == null)
					{
					    // Only a gift value of exactly 1 counts as available. All three fields are
					    // required, and a missing one throws JSONException.
					    boolean httpGift = json_data.getInt(NwUtilityLibConstants.NW_UTILITY_KEY_GIFT) == 1;
					    int httpPrevgifts = json_data.getInt(NwUtilityLibConstants.NW_UTILITY_KEY_PREV_GIFTS);
					    int httpSecondsLeft = json_data.getInt(NwUtilityLibConstants.NW_UTILITY_KEY_SECONDS_LEFT);
					        
				    	mUtilityLibDelegate.CheckGiftAvailableCallback(httpGift, httpPrevgifts, httpSecondsLeft, null);
					}
					else 
					{
						mUtilityLibDelegate.CheckGiftAvailableCallback(false, -1, -1, receivedError);
					}
				}
	
				break;
			}			
			case NwUtilityLibConstants.NW_UTILITY_OP_PUSH_NOTIF_REGISTER:
			{
				// A null result leaves the registration step out without any callback.
				if (result != null)
				{
					JSONObject json_result = new JSONObject(result);
					if (json_result != null && json_result.has("status")){
						// Only status 1 writes the notifications settings file; any other status
						// leaves it as it is.
						boolean success = json_result.getInt("status") == 1;
						if (success){
							NwGCMManager.WriteNotificationsSettingsFile();
						}
					}

				}
			
				break;
			}
			default:
				break;
			}
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
			NwUtilityLibError receivedError = new NwUtilityLibError("Failed to parse server's answer", NW_UTILITY_ERROR_TYPE.NW_UTILITY_FAILED_TO_PARSE_SERVER_ANSWER);
			switch (mOperationCode)
			{
			case NwUtilityLibConstants.NW_UTILITY_OP_USER_DATA_GIFT:
				mUtilityLibDelegate.CheckGiftAvailableCallback(false, -1, -1, receivedError);
				break;
			case NwUtilityLibConstants.NW_UTILITY_OP_SHOULD_UPDATE:
				mUtilityLibDelegate.CheckForceUpdateCallback(false, null, null, null, receivedError);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Joins the lines without their line breaks, so a multi-line body comes back as one line, and
	 * closes the stream once it is read.
	 */
	private static String convertInputStreamToString(InputStream inputStream) throws IOException
	{
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String result = "";
        String line = "";
        
        while ((line = bufferedReader.readLine()) != null)
            result += line;
        
        inputStream.close();
        return result;
	}
	
	/**
	 * Returns null when the data object has no "et" key, which means no server error. Otherwise it
	 * returns an error holding the server's text, or a malformed-answer error if "et" cannot be
	 * read as a string.
	 */
	private static NwUtilityLibError getErrorFromServer(JSONObject data_object)
	{
		if (data_object.has(NwUtilityLibConstants.NW_UTILITY_KEY_SERVER_ERROR_TEXT))
        {
			try {
				String errorDescription = data_object.getString(NwUtilityLibConstants.NW_UTILITY_KEY_SERVER_ERROR_TEXT);
				return new NwUtilityLibError(errorDescription, NW_UTILITY_ERROR_TYPE.NW_UTILITY_SERVER_FAILED_TO_PROCESS_REQUEST);
			} catch (JSONException e) {
		        NwUtilityLibError receivedError = new NwUtilityLibError("Malformed server answer", NW_UTILITY_ERROR_TYPE.NW_UTILITY_INCOMPLETE_SERVER_ANSWER);
				e.printStackTrace();
				return receivedError;
			}
        }
			
		return null;
	}
	
	/**
	 * Compares dotted version parts numerically from left to right and returns a negative, zero or
	 * positive int, as compareTo does. The shorter array is padded with "0" parts, so "1.2" equals
	 * "1.2.0", and each level recurses with depth + 1 on the padded copies. For example, "1.10"
	 * against "1.9" gives 10 - 9 = 1 at depth 1. Each part goes through Integer.parseInt, so a
	 * part that is not a decimal integer throws NumberFormatException.
	 */
	private static int compareStrings(String []param1, String []param2, int depth)
	{
		int biggestSize;
		if (param1.length >= param2.length)
			biggestSize = param1.length;
		else
			biggestSize = param2.length;
		
		String []param1DuplicateArray = new String[biggestSize];
		String []param2DuplicateArray = new String[biggestSize];
		for (int i = 0 ; i < param1.length ; i++)
			param1DuplicateArray[i] = param1[i];
		for (int i = 0 ; i < param2.length ; i++)
			param2DuplicateArray[i] = param2[i];
		
		if (param1.length < param2.length)
		{
			for (int i = param1.length ; i < param2.length ; i++)
				param1DuplicateArray[i] = "0";
		}
		if (param2.length < param1.length)
		{
			for (int i = param2.length ; i < param1.length ; i++)
				param2DuplicateArray[i] = "0";
		}
		
		// Both padded arrays have the same length, so this only checks that depth is still inside
		// them, and the else branch returns 0 once every part has matched.
		if (param1DuplicateArray.length > depth && param2DuplicateArray.length > depth)
		{
			int comparison = Integer.parseInt(param1DuplicateArray[depth]) - Integer.parseInt(param2DuplicateArray[depth]);
			
			if (comparison == 0)
				return compareStrings(param1DuplicateArray, param2DuplicateArray, depth + 1);
			else
				return comparison;
		}
		else
		{
			return param1DuplicateArray.length - param2DuplicateArray.length;
		}
	}

}
