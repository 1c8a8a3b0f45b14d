package com.zenlelor.util.net;

import android.os.SystemClock;

import com.zenlelor.nusdk.core.CoreErrors;
import com.zenlelor.nusdk.core.NuCore;
import com.zenlelor.nusdk.core.NuError;
import com.zenlelor.util.log.UtilLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * This class creates a customized connection to a web server. It uses HTTP POST to send data pairs
 * to the server. It also allows file transferences with the server (downloading and uploading).
 * Use it as a thread.
 * It also offers encryption methods to send the urls.
 */
public class WebConnection extends Thread
{
	/** Connection is not started yet. **/
	public static final int _NOT_STARTED = -1;
	
	/** Connection starting **/
	public static final int _STARTING = 1;
	
	/** Opening connection **/
	public static final int _OPENING_CONNECTION = 2;
	
	/** Receiving response **/
	public static final int _RECEIVING_RESPONSE = 3;
	
	/** Checking server errors **/
	public static final int _CHECK_SERVER_ERROR = 4;
	
	/** Reset connection **/
	public static final int _RESET_CONNECTION = 5;
	
	/** Idle connection **/
	public static final int _IDLE_CONNECTION = 0;
	
	/** Connection was killed. **/
	public static final int _KILLED_CONNECTION = 6;
		
	/** Current instance number. **/
	private static int nConnectionThreadCounter = 0;
	
	/** Connection and socket timeout in milliseconds. **/
	private static final int CONNECTION_TIMEOUT = 60000;
	
	/** Total response headers. **/
	private HashMap<String,List<String>> responseHeaders = new HashMap<String,List<String>>();

	/** True if the connection must be canceled. **/
	private boolean bCancelConnection = false;
	
	/** Determines if th econnection will upload a file. **/
	private boolean bUploadFile = false;
	
	/** Determines if the connection will download a file. **/
	private boolean bDownloadFile = false;
	
	/** Determines if the connection will download a stream **/
	private boolean bDownloadStream = false;
		
	/** The URI of the server. **/
	private String strServerURL = "";
	
	/** The body of the server's response. **/
	private String strResponseBody = "";
	
	/** Parameters for the http connection. **/
	private HttpParams httpParams = null;
	
	/** Connection client. **/
	private DefaultHttpClient httpClient = null;
	
	/** Response from the server. **/
	private HttpResponse httpResponse = null;
	
	/** Post variables. **/
	private HttpPost httpPost = null;
	
	/** Get variables. **/
	private HttpGet httpGet = null;
	
	/** Parameter pairs. **/
	private List<NameValuePair> nameValuePairs = null;
	
	/** Entity used to send the parameter pairs. **/
	private UrlEncodedFormEntity httpEntity = null;
	
	/** Upload body. **/
	private InputStreamBody uploadStreamBody = null;
	
	/** Multipart entity to send the file in a raw file. **/
	private MultipartEntity mpUploadEntity = null;
	
	/** Stream to download the webpage. */
	private OutputStream downloadStream = null;
	
	/** Size of the file to be downloaded. **/
	private long lTotalDownloadSize = 0;
	
	/** Connection's current status. **/
	private int nStatus = -1;
	
	/** Current error code (-1 if no error ocurred). **/
	private int nError = -1;
	
	/** Detailed error message. **/
	private String strError = "No error.";
	
	/** True if the connection is encrypted. **/
	private boolean isEncryptionEnable = false;
	
	/** Encrypter. **/
	private CrypterSession crypter = null;
	
	/** Key to encrypt the urls. **/
	private String crypterKey = null;
	
	/** String to identify the game. ONLY work when calling setProtocolProeprties(). **/
	private String strGameID = null;
	
	/** Custom request headers. **/
	private List<Header> httpHeaderList = null;
	
	/** CRC for the downloaded data. **/
	private CRC32 lastDownloadCRC = null;
	
	/** Connnection callback. **/
	private WebConnectionListener connectionListener = null;

	/** Connection callback for WebConnection init. **/
	private WebConnectionCallBack m_resultCB = null;

	/** Param keys. **/
	private String[] m_keys = null;
	
	/** Param values. **/
	private String[] m_values = null;
	
	/** Server param names. **/
	private static final String SERVER_PROTOCOL_TEXT = "p";
	
	/** Server param names. **/
	private static final String SERVER_IV_TEXT = "i";
	
	/** Server param names. **/
	private static final String SERVER_GID_TEXT = "g";
	
	/** Server param names. **/
	private static final String SERVER_ENC_TEXT = "v";
	
	/** Server param names. **/
	private static final String SERVER_SIG_TEXT = "sig";
	
	/** Offset of the IV sent to the server. **/
	private static final int PROTOCOL_OFFSET = 0;
	
	/** Protocol number. **/
	private static final int PROTOCOL_VERSION = 4;
	
	/** Cookie identifier for game's ID. */
	private static final String COOKIE_GAME_ID = "gid";
	
	/** TRUE if connection must be paused. */
	private boolean bPaused = false;

	/********************************************************************************************//**
	 * Initializes the connection.
	 ************************************************************************************************/
	public WebConnection()
	{
		/* Initializes object members. */
		init();
	}
	
	/********************************************************************************************//**
	 * Creates a basic cookie for NuGames
	 * Never assume information will be included; some of it may be omitted, null, or explicilty set
	 * to empty. 
	 * @param Domain - Format: example.com, or .example.com for sub-domains
	 ************************************************************************************************/
	public static Cookie createBasicClientCookie(String Domain, String Name, String Value, String Path, java.util.Date expiry)
	{
		// Leaving the path or domain null keeps it unset. The expiry date is set only when one is
		// given.
		BasicClientCookie Cookie = new BasicClientCookie(Name, Value);
		Cookie.setPath(Path);
		Cookie.setDomain(Domain);
		if(expiry != null)
			Cookie.setExpiryDate(expiry);
		
		return (Cookie);
	}

	
	/********************************************************************************************//**
	 * Returns the cookie with the received name.
	 * @param strCookieName - Requested cookie name.
	 * @return Requested cookie ({@code null} if not found).	
	 ************************************************************************************************/
	public Cookie getCookie(String strCookieName)
	{
		Cookie cookReturn = null;

		// Lookup ignores case and returns the first match in the store's order. The store is
		// cleared before every request that is not an upload.
		List<Cookie> listCookies = httpClient.getCookieStore().getCookies();
		//Search the requested cookie.
		for (Cookie curCookie : listCookies)
		{
			if (curCookie.getName().equalsIgnoreCase(strCookieName))
			{
				cookReturn = curCookie;
				break;
			}
		}

		return cookReturn;
	}
	
	/********************************************************************************************//**
	 * Returns all the cookies of the connection.
	 ************************************************************************************************/
	public List<Cookie> getCookies()
	{
		return httpClient.getCookieStore().getCookies();
	}
	
	/********************************************************************************************//**
	 * Adds a header the the http request.
	 * @param name - Name of the new header.
	 * @param value - Value of the new header.
	 ************************************************************************************************/
	public void addHeader(String name, String value)
	{
		//Check if an header with the same name already exists.
		Header headerExisiting = null;
		// Names are compared with case, so "cookie" and "Cookie" both stay. addHeader(Header)
		// skips this check and allows duplicates.
		for (Header headerLoop : httpHeaderList)
		{
			if (headerLoop.getName().equals(name))
			{
				headerExisiting = headerLoop;
				break;
			}
		}
		
		//Remove old header if exists.
		if (headerExisiting != null)
			httpHeaderList.remove(headerExisiting);
		
		//Add the new header.
		httpHeaderList.add(new BasicHeader(name, value));
	}
	
	/********************************************************************************************//**
	 * Adds the header just like NuInit SDK.
	 ************************************************************************************************/
	public void addUniteInitHeader()
	{
		// Replaces any existing "Cookie" header set by name. It does not touch the client's cookie
		// store.
		addHeader("Cookie", "UNITE_SESSID_"+NuCore.getGameId()+"="+NuCore.getSessionId());
	}
	
	/********************************************************************************************//**
	 * Adds a header the the http request.
	 * @param header - New header to be added to the request.
	 ************************************************************************************************/
	public void addHeader(Header header)
	{
		httpHeaderList.add(header);
	}
	
	/********************************************************************************************//**
	 * Removes all the custom headers added using the "addHeader" function.
	 ************************************************************************************************/
	public void removeAllHeaders()
	{
		httpHeaderList.clear();
	}
	
	/********************************************************************************************//**
	 * Returns the crc value for the last file data.
	 ************************************************************************************************/
	public long getLastCrc()
	{
		// The value is valid only after a download, and it is reset when each download is queued.
		return lastDownloadCRC.getValue();
	}
	
	/********************************************************************************************//**
	 * Cancels the current connection.
	 ************************************************************************************************/
	public void cancelConnection()
	{
		bCancelConnection = true;
	}
	
	/********************************************************************************************//**
	 * Sends the received url to the server.
	 * @param strServerURL - URL to be executed on the server.
	 * @return True if the connection was successfully queued. False otherwise.	
	 ************************************************************************************************/
	public boolean sendRequest(String strServerURL)
	{
		UtilLog.d("CONNECTION_DEBUG","[GET] sending url="+strServerURL);
		return sendRequest(strServerURL, null, null, null);
	}

	public boolean sendRequest(String strServerURL, WebConnectionCallBack resultCB)
	{
		UtilLog.d("CONNECTION_DEBUG","[GET] sending url="+strServerURL);
		return sendRequest(strServerURL, null, null, resultCB);
	}
	
	/********************************************************************************************//**
	 * Sends the received url to the server, using the parameter keys and values.
	 * @param strServerURL - URL to be executed on the server.
	 * @param keys - Key names to be included as parameters.
	 * @param values - Values of each of the key names included as parameters.
	 * @return True if the connection was successfully queued. False otherwise.	
	 ************************************************************************************************/
	public boolean sendRequest(String strServerURL, String[] keys, String[] values)
	{
		return sendRequest(strServerURL, keys, values, null);
	}

	public boolean sendRequest(String strServerURL, String[] keys, String[] values, WebConnectionCallBack resultCB)
	{
		boolean bReturn = false;
		
		// Only an idle connection accepts a request. Any state from starting through reset, and
		// also killed, is rejected, and the error listener is told.
		if (nStatus != _IDLE_CONNECTION)
		{
			UtilLog.i("CONNECTION_DEBUG", "A connection is already in use. Please instantiate another WebConnection or wait until it finishes. Status is: "+nStatus);
			NuCore.notifyErrorListener(new CoreErrors.NetworkUnavailable("A connection is already in use. Please instantiate another WebConnection or wait until it finishes."));
			return bReturn;
		}
		
		this.m_resultCB = resultCB;
		bCancelConnection = false;
		
		this.strServerURL = strServerURL;
		
		if(!this.strServerURL.contains("http"))
		{
			this.strServerURL = "http://"+this.strServerURL;
		}
		
		UtilLog.d("CONNECTION_DEBUG","Connecting to: "+this.strServerURL);
		
		m_keys = keys;
		m_values = values;
		
		// The starting status has to be set before the thread starts, or run() would see idle and
		// just sleep.
		setStatus(_STARTING);
		

		// A thread can be started only once. Later requests reuse the running loop, which picks up
		// the new starting status on its next pass.
		if (!isAlive())
		{
			// The counter is a plain static int that is never synchronized, so names stay unique
			// only when instances are built on one thread.
			setName("WebConnection-"+nConnectionThreadCounter++);
			// As a daemon, this thread does not keep the process alive once the other threads have
			// ended.
			setDaemon(true);
			start();
		}
		
		bReturn = true;
		
		return bReturn;		
	}

	/********************************************************************************************//**
	 * Downloads the file at the received URL and sends it to the received stream. Existing data at 
	 * the stream will be overwritten.
	 * @param strServerURL - URL with the information to download.
	 * @param stream - Already opened stream to save the downloaded data.
	 * @return True if the connection was successfully queued. False otherwise.	
	 ************************************************************************************************/
	public boolean downloadFile(String strServerURL, OutputStream stream)
	{
		return downloadFile(strServerURL, stream, -1);
	}
	
	/********************************************************************************************//**
	 * Downloads the file at the received URL and sends it to the received stream. Existing data at 
	 * the stream will be overwritten.
	 * @param strServerURL - URL with the information to download.
	 * @param stream - Already opened stream to save the downloaded data.
	 * @param lFileSize - Initial size of the downloaded file.
	 * @return True if the connection was successfully queued. False otherwise.	
	 ************************************************************************************************/
	public boolean downloadFile(String strServerURL, OutputStream stream, long lFileSize)
	{
		boolean bReturn = false;
		
		// A null stream queues nothing and returns false. The flags are left as they were.
		if (stream != null && nStatus == _IDLE_CONNECTION)
		{
			//Remove all name value pairs.
			if (nameValuePairs != null)
				nameValuePairs.clear();
			
			//Starts downloading the file.
			bCancelConnection = false;
			bUploadFile = false;
			bDownloadFile = true;
			bDownloadStream = false;
			downloadStream = stream;
			lTotalDownloadSize = lFileSize;
			// The CRC restarts with every download, so getLastCrc() describes only the most recent
			// transfer.
			lastDownloadCRC.reset();
			
			bReturn = sendRequest(strServerURL);			
			}
		
		return bReturn;
	}
	
	/********************************************************************************************//**
	 * Downloads the data at the received URL as a stream.
	 * @param strServerURL - URL with the information to download.
	 * @param lFileSize - Initial size of the downloaded file.
	 * @return True if the connection was successfully queued. False otherwise.	
	 ************************************************************************************************/
	public boolean downloadFile(String strServerURL, long lFileSize)
	{
		boolean bReturn = false;
		
		if (nStatus != _IDLE_CONNECTION)
			return bReturn;
		
		//Remove all name value pairs.
		if (nameValuePairs != null)
			nameValuePairs.clear();
		
		//Starts downloading the file.
		bCancelConnection = false;
		bUploadFile = false;
		bDownloadFile = false;
		bDownloadStream = true;
		lTotalDownloadSize = lFileSize;
		lastDownloadCRC.reset();
		
		bReturn = sendRequest(strServerURL);			
				
		return bReturn;
	}

	/********************************************************************************************//**
	 * Stores the received upload body and uploads it to the received url.
	 * @param strAddress - Destiny server URL.
	 * @param uploadStreamBody - Body with the data to upload.
	 * @return True if the connection was successfully queued. False otherwise.
	 ************************************************************************************************/
	private boolean uploadCommon(String strAddress, InputStreamBody uploadStreamBody)
	{
		boolean bReturn = false;

		//Remove all name value pairs.
		if (nameValuePairs != null)
		{
			nameValuePairs.clear();
		}

		bCancelConnection = false;
		bUploadFile = true;
		bDownloadFile = false;
		bDownloadStream = false;
		this.uploadStreamBody = uploadStreamBody;

		//Start connection.
		bReturn = sendRequest(strAddress);

		return bReturn;
	}

	public boolean uploadData(String strAddress, byte[] data, String strFileName)
	{
		if (data == null || strFileName == null)
			return false;

		// The whole byte array is wrapped without a copy, so changing it before the upload is sent
		// changes what gets sent.
		return uploadCommon(strAddress, new InputStreamBody(new ByteArrayInputStream(data), strFileName));
	}

	public boolean uploadFile(String strAddress, InputStream uploadStream, String strFileName)
	{
		if (uploadStream == null || strFileName == null)
			return false;

		return uploadCommon(strAddress, new InputStreamBody(uploadStream, strFileName));
	}

	/***********************************************************************************************
	 * Returns the current status from the object.
	 * @return Current connection's status: Idle (0), Starting Connection (1), Opening Connection (2),
	 * Receiving Response (3), Server Errors (4), Reset (5) or Killed (6).
	 ************************************************************************************************/
	public int getStatus()
	{
		return nStatus;
	}
	
	/********************************************************************************************//**
	 * Changes the current status from the object.
	 * @param nNewStatus - Newer status.
	 ************************************************************************************************/
	protected void setStatus(int nNewStatus)
	{
		nStatus = nNewStatus;
	}
	
	/********************************************************************************************//**
	 * Returns the error code.
	 * @return Server response error code.
	 ************************************************************************************************/
	public int getError()
	{
		return nError;
	}
	
	/********************************************************************************************//**
	 * Returns the error message.
	 * @return Server response error message.
	 ************************************************************************************************/
	public String getErrorMessage()
	{
		String strReturn = "Undefined error.";
		
		switch (nError)
		{
			case -1:
				return "No error.";
				
			case 0:
				strReturn = "Undefined error.";
				break;
				
			case 1:
				strReturn = "Starting connection error.";
				break;
				
			case 2:
				strReturn = "Opening connection error.";
				break;
				
			case 3:
				strReturn = "Receiving response error.";
				break;
				
			case 4:
				strReturn = "Server response error.";
				break;	
		}
		
		// The detailed message is added for every code except -1. Unknown codes keep the
		// "Undefined error." prefix.
		strReturn += " Message: "+strError;
		
		return strReturn;
	}
	
	/********************************************************************************************//**
	 * Returns the converted data sent by the server.
	 * @return Returned data by the server converted to string.
	 ************************************************************************************************/
	public String getResponseBody()
	{
		return strResponseBody;
	}
	
	/********************************************************************************************//**
	 * Clears the stored data from the WebConnection.
	 ************************************************************************************************/
	public void clearData()
	{
		strResponseBody = "";
	}
	
	/********************************************************************************************//**
	 * Returns the headers that the server returned in the response.
	 * @return Headers received from the server.
	 ************************************************************************************************/
	public Map<String, List<String>> getResponseHeaders()
	{
		return responseHeaders;
	}	
	
	/** Pauses current connection on the next frame. */
	public void pauseConnection ()
	{
		bPaused = true;
	}
	
	/** Resumes current connection. */
	public void resumeConnection ()
	{
		bPaused = false;
	}
	
	/********************************************************************************************//**
	 * Main WebConnection job. Every connection goes through the states
	 * STARTING => OPENING_CONNECTION => RECEIVING RESPONSE => CHECK_SERVER_ERRORS => RESET_CONNECTION.
	 ************************************************************************************************/
	@Override
	public void run()
	{
		crypter = new CrypterSession();
		boolean bConnectionFinished = false;
		
		// The loop runs until the status becomes killed. A killed status set from another thread
		// is noticed at the top of the next pass.
		while (nStatus != _KILLED_CONNECTION)
		{
			while(bPaused){};
			
			// A cancel request is handled before the switch, so the current step never runs once a
			// cancel has been seen. Without a pending request, the reset only puts the connection
			// back to idle.
			if (bCancelConnection)
			{
				resetConnection();
			}
			
			switch (nStatus)
			{
				// When idle, the thread polls every 100 ms and skips the error and callback
				// handling below, so no callback fires while nothing is queued.
				case _IDLE_CONNECTION:
					try
					{
						sleep(100);
					}
					catch (Exception e)
					{
					}
					continue;
					
				// The not-started status (-1) falls through to the step logic without doing any
				// work. If it were ever the status here, (-1 + 1) % 6 would move it to idle.
				case _NOT_STARTED:
					
					break;
					
				case _STARTING:
					startingConnection();
					break;
						
				case _OPENING_CONNECTION:
					openingConnection();
					break;
					
				case _RECEIVING_RESPONSE:
					receiveResponse();
					break;
					
				case _CHECK_SERVER_ERROR:
					checkServerErrors();
					break;
					
				// A pending reset normally moves on to idle through the state advance. Reaching
				// this case directly resets, goes to idle and fires the completion callback.
				case _RESET_CONNECTION:
					try
					{
						sleep(100);
					}
					catch (Exception e)
					{
					}
					WebConnectionCallBack resultCB = m_resultCB;
					resetConnection();
					if (resultCB != null)
						resultCB.connectionComplete(nError);
					continue;
					
				case _KILLED_CONNECTION:
					return;
			}
			
			//Check if everything went OK. If not, warn the listener or just continues with the next state.
			if (nError != -1 || nStatus == _KILLED_CONNECTION)
			{
				if (connectionListener != null)
					connectionListener.onError(nError);

				//Cancel current connection.
				resetConnection();
				
				bConnectionFinished = true;
			}
			else
			{
				// We go to the next state.
				int nNextStatus = (nStatus + 1) % _KILLED_CONNECTION;
				setStatus(nNextStatus);
				
				if (nNextStatus == _IDLE_CONNECTION)
				{
					bConnectionFinished = true;
				}
			}
			
			if (bConnectionFinished)
			{
				if (m_resultCB != null)
				{
					m_resultCB.connectionComplete(nError);
				}
				bConnectionFinished = false;
			}
		}
		
		//To force the connection to close
		httpClient.getConnectionManager ().shutdown();
		
	}//end of "run"
	
	/********************************************************************************************//**
	 * Stops the current connection but keeps the necessary data for it to be executed again.
	 ************************************************************************************************/
	public void stopConnection()
	{
		// Setting the status to killed comes last, so the run loop ends on its next check. Its own
		// shutdown call then runs a second time.
		resetConnection();
		connectionListener = null;
		
		//To force the connection to close
		httpClient.getConnectionManager ().shutdown();
		
		setStatus(_KILLED_CONNECTION);
	}
	
	/********************************************************************************************//**
	 * Starts or stops the use of the encrypter.
	 * @param bEnable - TRUE if the connection must encrypt the data before sending it to the server.
	 ************************************************************************************************/
	public void enableEncryption(boolean bEnable)
	{
		isEncryptionEnable = bEnable;
	}
	
	/********************************************************************************************//**
	 * Sets the key that will be used to encrypt/decrypt the params sent to the server.
	 * @param strKey - Encryption key.
	 ************************************************************************************************/
	public void setEncryptionKey(String strKey)
	{
		crypterKey = strKey;
		
		//Can't use encryption without a key.
		if (crypterKey == null)
			isEncryptionEnable = false;
	}
	
	/********************************************************************************************//**
	 * Determines is the current connection is using encryption.
	 * @return TRUE if the connection is using encryption, FALSE otherwise.
	 ************************************************************************************************/
	public boolean isEncrypted()
	{
		return isEncryptionEnable;
	}
	
	/********************************************************************************************//**
	 * Halts the current thread for up to 20000 ms until the connection finishes.
	 * @return NuError (NULL if no error)
	 ************************************************************************************************/
	public NuError waitForServerResponse()
	{
		return waitForServerResponse(20000);
	}
	
	/********************************************************************************************//**
	 * Halts the current thread for the time specified 
	 * or until the connection finishes.
	 * @param loopTimeout - the time in milliseconds to wait before giving up
	 * @return NuError (NULL if no error)
	 ************************************************************************************************/
	public NuError waitForServerResponse(int loopTimeout)
	{
		NuError error = null;
		long loopTime = 0;
		long time1    = 0;
		long time2    = 0;
		time1 = SystemClock.uptimeMillis();
		// This is a busy wait with no sleep, so it keeps one core busy until the connection
		// returns to idle. A timeout of 0 or less waits with no limit.
		while (this.getStatus() != WebConnection._IDLE_CONNECTION)
		{
			if(loopTimeout > 0 && loopTime >= loopTimeout)
			{
				// String.format does not replace "{0}", so the message keeps the braces as
				// written.
				error = new CoreErrors.Timeout(String.format("WebConnection timedout after {0} ms",loopTimeout));
				break;
			}
			time2 = SystemClock.uptimeMillis();
			// The elapsed time adds up in pieces using uptime, so deep sleep does not count toward
			// the timeout.
			loopTime += time2 - time1;
			time1 = SystemClock.uptimeMillis();
		}
		// The listener is always notified, even when there was no error and the value passed is
		// null.
		NuCore.notifyErrorListener(error);
		return error;
	}
	
	/********************************************************************************************//**
	 * Sets the game identifier sent along with encrypted parameter pairs.
	 * @param strGameId - Gameid to build the protocol. should be recived in the application.
	 ************************************************************************************************/
	public void setProtocolProperties(String strGameId)
	{
		strGameID = strGameId;
	}
	
	/********************************************************************************************//**
	 * Initializes all the necessary variables for the class to work properly.
	 ************************************************************************************************/
	private void init()
	{
		bPaused = false;
		downloadStream = null;
		bCancelConnection = false;
		bUploadFile = false;
		bDownloadFile = false;
		bDownloadStream = false;
		strServerURL = "";
		
		//Create a connection with the initialized parameters.
		httpParams = new BasicHttpParams();
	    HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(httpParams, "utf-8");
        httpParams.setBooleanParameter("http.protocol.expect-continue", false);
        HttpConnectionParams.setConnectionTimeout(httpParams, CONNECTION_TIMEOUT);
	    HttpConnectionParams.setSoTimeout(httpParams, CONNECTION_TIMEOUT);
	    HttpConnectionParams.setTcpNoDelay(httpParams, true);
        
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
        sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        schemeRegistry.register(new Scheme("https", sf, 443));
        ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
		
		httpClient = new DefaultHttpClient(ccm, httpParams);
		
		lastDownloadCRC = new CRC32();
		
		//Create the client variables.
		httpPost = new HttpPost();
		httpGet = new HttpGet();
		nameValuePairs = new ArrayList<NameValuePair>();
		
		httpHeaderList = new ArrayList<Header>();
		
		//Clear HTTP Entity
		httpEntity = null;
		
		setStatus(_IDLE_CONNECTION);
	}
	
	/********************************************************************************************//**
	 * Resets all the variables that need to be reise in between executions.
	 ************************************************************************************************/
	private void resetConnection()
	{
		bPaused = false;
		downloadStream = null;
		
		bCancelConnection = false;
		bUploadFile = false;
		bDownloadFile = false;
		bDownloadStream = false;
		strServerURL = "";
		
		// Request objects are replaced rather than reused, so headers added before do not build
		// up.
		httpPost = new HttpPost();
		httpGet = new HttpGet();

		// The pairs must be cleared, because constructServerURL only ever adds to the list.
		// Without this, a second request would send the first request's pairs as well.
		nameValuePairs.clear();
		httpEntity = null;
		
		m_keys = null;
		m_values = null;
		
		// Going back to idle is what lets sendRequest accept the next request and lets
		// waitForServerResponse return.
		setStatus(_IDLE_CONNECTION);
	}
	
	/********************************************************************************************//**
	 * Constructs the server's url depending of the encryption mode. 
	 ************************************************************************************************/
	private void constructServerURL()
	{
		//No parameter pairs: the query of the URL is encrypted if needed.
		if ((m_keys == null) || (m_keys.length == 0) || (m_keys.length != m_values.length))
		{
			if (isEncryptionEnable)
			{
				/* Builds the protocol with gameId including post id, and signature. */
				String strProtocol = "";
				String strEncryptedURL = "";
				// Only the query after the first '?' is encrypted. The path up to and including
				// '?' stays readable. An index greater than 0 means a '?' at position 0 counts as
				// no query.
				if (strServerURL.indexOf('?') > 0)
				{
					strProtocol = strServerURL.substring(0, strServerURL.indexOf('?')+1);
					String strToEncrypt = strServerURL.substring(strServerURL.indexOf('?')+1);
					// The hash is worked out over the plain query and added as the sig pair before
					// encryption, so the signature travels inside the encrypted value.
					String md5 = Long.toString(CrypterSession.getHash(strToEncrypt));
					strToEncrypt += "&"+SERVER_SIG_TEXT+"="+md5;
					
					//Encrypt the query pairs.
					strEncryptedURL = CrypterSession.byteToHex(crypter.encrypt(crypterKey.getBytes(), strToEncrypt.getBytes()));
				}
				else
				{
					// With no '?', the protocol pairs are joined directly to the URL with no '?'
					// of its own, and the encrypted value is empty.
					strProtocol = strServerURL;
					strEncryptedURL = new String();
				}
				
				//Modify the URL with the encrypted query pairs.
				strServerURL = strProtocol+SERVER_PROTOCOL_TEXT+"="+PROTOCOL_VERSION+"&"+SERVER_IV_TEXT+"="+CrypterSession.byteToHex(crypter.getIVWithOffset(PROTOCOL_OFFSET))+"&"+SERVER_ENC_TEXT+"="+strEncryptedURL+"&"+COOKIE_GAME_ID+"="+NuCore.getGameId();
				
				if(!strServerURL.contains("http"))
				{
					strServerURL = "http://"+strServerURL;
				}
			}
		}
		else //Sends the parameter pairs, encrypted if needed.
		{  
			if (isEncryptionEnable)
			{
				String values = new String();
				for (int nNameValuePair=0; nNameValuePair<m_keys.length; nNameValuePair++)
				{
					// Every pair is given a leading '&', so the plain text begins with '&'. Keys
					// and values are joined without URL encoding before encryption.
					values += "&"+m_keys[nNameValuePair]+"="+m_values[nNameValuePair];
				}
				UtilLog.d("WebConnection", "ConstructServerURL plainText "+values);
				// The key is turned into bytes with the platform's default charset, and so is the
				// plain text. The server side has to match that encoding.
				String strEncryptedValues = CrypterSession.byteToHex(crypter.encrypt(crypterKey.getBytes(), values.getBytes()));
				nameValuePairs.add(new BasicNameValuePair(SERVER_PROTOCOL_TEXT, ""+PROTOCOL_VERSION));
				nameValuePairs.add(new BasicNameValuePair(SERVER_IV_TEXT, CrypterSession.byteToHex(crypter.getIVWithOffset(PROTOCOL_OFFSET))));
				// The game ID field can be null. It is then sent as the text "null", because
				// string concatenation turns null into that text.
				nameValuePairs.add(new BasicNameValuePair(SERVER_GID_TEXT, ""+strGameID));
				nameValuePairs.add(new BasicNameValuePair(SERVER_ENC_TEXT, strEncryptedValues));
				nameValuePairs.add(new BasicNameValuePair(COOKIE_GAME_ID, ""+NuCore.getGameId()));
			}
			else
			{
				for (int nNameValuePair=0; nNameValuePair<m_keys.length; nNameValuePair++)
				{
					nameValuePairs.add(new BasicNameValuePair(m_keys[nNameValuePair], m_values[nNameValuePair]));
				}
			}
		}
	}
	
	/********************************************************************************************//**
	 * Starts the connection to get a response from the server.
	 ************************************************************************************************/
	private void startingConnection()
	{
		setError(-1);
		
		strResponseBody = "";
		
		constructServerURL();
		
		//Build the parameter pairs as an entity with encoding for sending them to the server.

		try
		{
			//Upload file.
			if (bUploadFile)
			{
				// The body goes in under the part name "file". A new multipart entity is built for
				// each upload.
				mpUploadEntity = new MultipartEntity(); 
				mpUploadEntity.addPart("file", uploadStreamBody);
			}
			else
			{
				//When request with other URL using same WebConnection. Delete cookie for changing URL
				httpClient.getCookieStore().clear();
		
				// When there are no pairs, httpEntity stays null and the request later goes out as
				// a GET.
				if (nameValuePairs != null && nameValuePairs.size() != 0)
				{
					httpEntity = new UrlEncodedFormEntity(nameValuePairs);
					UtilLog.d("WebConnection", "startingConnection + httpEntity = "+httpEntity.toString());
				}
			}
		}
		catch (UnsupportedEncodingException e)
		{
			// Error 1 matches the starting step. run() sees it after this step returns and cancels
			// the request.
			setError(1);
			strError = e.getMessage ();	
			e.printStackTrace();
		}
	}
	
	/********************************************************************************************//**
	 * Sets an error.
	 * @param nNewError - new error to be added.
	 ************************************************************************************************/
	private void setError(int nNewError)
	{
		// The error code is stored before the message is built. Because of this, getErrorMessage()
		// reflects the new code, but strError still holds the earlier message, which callers set
		// only after this call.
		nError = nNewError;
		if(nError != -1)
		{
			NuError error;
			switch (nNewError)
			{
				case 0:
					error = new WebConnectionErrors.UndefinedError(getErrorMessage());
					break;
				case 1:
					error = new WebConnectionErrors.StartingConnectionError(getErrorMessage());
					break;
				case 2:
					error = new WebConnectionErrors.OpeningConnectionError(getErrorMessage());
					break;
				case 3:
					error = new WebConnectionErrors.ReceivingResponseError(getErrorMessage());
					break;
				case 4:
					error = new WebConnectionErrors.ServerResponseError(getErrorMessage());
					break;
				default:
					// A code outside 0 to 4 notifies the listener with null.
					error = null;
					break;
			}
			NuCore.notifyErrorListener (error);
		}
	}
	
	/********************************************************************************************//**
	 * Opens the connection with the server, to get the initial HTTP header.
	 ************************************************************************************************/
	private void openingConnection()
	{		
		try
		{
			if (bUploadFile)
			{
				httpPost.setURI(new URI(strServerURL));
				httpPost.setEntity(mpUploadEntity);
				
				//Add headers provided by the user.
				for (Header headerLoop : httpHeaderList)
					httpPost.addHeader(headerLoop);
			}
			else
			{
				// Send HTTP GET if no parameter and HTTP POST with parameter
				if (nameValuePairs.size() == 0)
				{
					httpGet.setURI(new URI(strServerURL));
					
					//Add headers provided by the user.
					for (Header headerLoop : httpHeaderList)
						httpGet.addHeader(headerLoop);
				}
				else
				{
					httpPost.setURI(new URI(strServerURL));
					httpPost.setEntity(httpEntity);
					
					//Add headers provided by the user.
					for (Header headerLoop : httpHeaderList)
						httpPost.addHeader(headerLoop);
				}
			}
		}
		catch (URISyntaxException e)
		{
			setError(2);
			strError = e.getMessage ();
			e.printStackTrace();
		}
	}
	
	/********************************************************************************************//**
	 * Send the request to the server for the received strURL. The method used to send the requests
	 * is HTTPPost with parameter pairs.
	 ************************************************************************************************/
	private void receiveResponse()
	{		
		try
		{
			HttpEntity httpEntity = null;
			
			if (bUploadFile)
			{
			    httpResponse = httpClient.execute(httpPost);
			    httpEntity = httpResponse.getEntity();
		        System.out.println ("Upload status line: " + httpResponse.getStatusLine ());
		        if (httpEntity != null)
		        {
		            System.out.println ("HttpEntity msg: " + EntityUtils.toString (httpEntity));
		            httpEntity.consumeContent ();
		        }		        
			}
			else if (bDownloadFile)
			{
			    // File downloads always use GET. Pairs set earlier were cleared when the download
			    // was queued.
			    httpResponse = httpClient.execute(httpGet);
			    httpEntity = httpResponse.getEntity();
			    if (httpEntity != null)
		        {
			    	final InputStream istream = httpEntity.getContent();
		            int iRead = 0;
		            final byte[] auxBuffer = new byte[1024];

		            try
		            {
		            int statusCode = httpResponse.getStatusLine().getStatusCode();
		            if (statusCode < 200 || statusCode >= 300)
		            	throw new IOException("Download failed with status " + statusCode);
		            //Download the entire file.
		            do 
		            {
		            	iRead = istream.read(auxBuffer);
		            	
		            	//Been told to cancel the transfer
		            	if (bCancelConnection)
		            		break;
		        
		            	if (iRead != -1)
		            	{
		            		// The CRC covers only the bytes handed on, in order. getLastCrc() is
		            		// therefore valid only when the download ran to the end without a
		            		// cancel.
		            		lastDownloadCRC.update(auxBuffer, 0, iRead);
		            		downloadStream.write(auxBuffer, 0, iRead);
		            		downloadStream.flush ();
		            		
		            		if (connectionListener != null)
		            			connectionListener.onDownloadedData(this, auxBuffer, iRead, lTotalDownloadSize);
		            	}
		            } while (iRead != -1);
		            }
		            finally
		            {
		            	// The caller's stream is closed here, even when the download was cancelled, so
		            	// it cannot be reused after this call.
		            	try
		            	{
		            		downloadStream.close();
		            	}
		            	finally
		            	{
		            		istream.close();
		            	}
		            }
		            httpEntity.consumeContent();
		        }
			}
			else if (bDownloadStream)
			{
				httpResponse = httpClient.execute(httpGet);
				httpEntity = httpResponse.getEntity();
				if (httpEntity != null)
				{
					final InputStream istream = httpEntity.getContent();
					int iRead = 0;
					final byte[] auxBuffer = new byte[1024];
					
					try
					{
					//Download the entire file.
					do 
					{
						iRead = istream.read(auxBuffer);
						
						//Been told to cancel the transfer
						if (bCancelConnection)
							break;
						
						if (iRead != -1)
						{
							// A stream download writes nowhere. The listener is the only consumer
							// of the data.
							lastDownloadCRC.update(auxBuffer, 0, iRead);
							if (connectionListener != null)
								connectionListener.onDownloadedData(this, auxBuffer, iRead, lTotalDownloadSize);
						}
					} while (iRead != -1);
					}
					finally
					{
						istream.close();
					}
					
					httpEntity.consumeContent();
				}
			}
			else
			{
				//Send HTTP GET if no parameter and HTTP POST with parameter
				if (nameValuePairs.size() == 0)
				{
					httpResponse = httpClient.execute(httpGet);
				}
				else
				{
					httpResponse = httpClient.execute(httpPost);
				}
			    httpEntity = httpResponse.getEntity();
			    
		        if (httpEntity != null)
		        {
		        	// The body is read before the headers. The response header map belongs to
		        	// this instance.
		        	strResponseBody = EntityUtils.toString (httpEntity);
		        	
		        	//Get response headers.
		    		Header[] headers =  httpResponse.getAllHeaders();
		    		//Store the headers by lowercase name.
		    		responseHeaders = new HashMap<String, List<String>>();
		    		for(int i = 0; i<headers.length;i++)
		    			if (responseHeaders.containsKey(headers[i].getName().toLowerCase()))
		    			{
		    				responseHeaders.get(headers[i].getName().toLowerCase()).add(headers[i].getValue());
		    			}
		    			else
		    			{
		    				List<String> valuesHeader = new ArrayList<String>();
		    				valuesHeader.add(headers[i].getValue());
		    				responseHeaders.put(headers[i].getName().toLowerCase(), valuesHeader);
		    				UtilLog.d("CONNECTION_DEBUG", "Received headers:\n"+headers[i].getName().toLowerCase());
		    			}
		        	
		        	httpEntity.consumeContent ();
		        }
			}
			UtilLog.d("CONNECTION_DEBUG", "Received response body:\n"+strResponseBody);
		}
		catch (ClientProtocolException e)
		{
			setError(3);
			strError = e.toString();
			e.printStackTrace();
		}			
		catch (IOException e)
		{
			setError(3);
			strError = e.toString();
			e.printStackTrace();
		}
		catch (Exception e)
		{
			// All failures, including runtime exceptions such as a null output stream, become
			// error 3. This stops the thread from dying and leaving the status stuck.
			setError(3);
			strError = e.toString();
			e.printStackTrace();
		}
	}

	/********************************************************************************************//**
	 * Check all the possible server's errors.
	 ************************************************************************************************/
	private void checkServerErrors()
	{
		// Always succeeds, so a non-2xx HTTP status is never treated as an error.
		return;
	}
	
	
	public void setWebConnectionListener (WebConnectionListener webListener)
	{
		connectionListener = webListener;
	}
	
	public boolean isStreamDownload ()
	{
		return bDownloadStream;
	}

	/********************************************************************************************//**
	 * Interface used to notify that the connection has been made or any error occures. Make sure to
	 * do this check in your update loop. Do NOT acquire a synchronization object in the callback.
	 ************************************************************************************************/
	public interface WebConnectionCallBack
	{
		/** Return the result from the web service call */
		public void connectionComplete(int nError);
	}//end of WebConnectionCallBack
}
