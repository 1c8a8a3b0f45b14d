/*
 * Keeps a device-side record of web shop purchases and talks to a shop server through signed GET
 * requests. Each request URL is built from a service address from NuCore, a common query naming
 * the app package and device, extra parameters and, last, an MD5 signature from signUrl;
 * sendHTTPRequest runs it on one shared HttpClient and returns the JSON reply as an array.
 * getPurchaseManifest refreshes the non-consumable list, replays token and consumable receipts,
 * and writes both lists to private files that loadNonConsumables reads back. init must run first,
 * because file access and the common query use the stored Activity.
 */
package com.zenlelor.nusdk.WebShop;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.zenlelor.nusdk.core.NuCore;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebShop
{

	/**
	 * A request that sendHTTPRequest could not send because another was in progress; timeOut is
	 * held in milliseconds, already multiplied by 1000 when queued.
	 */
	public	class JRequest
	{
		public String url = "";
		public int timeOut = 0;

	};

	/**
	 * Single shared instance, created lazily by getInstance on its first call.
	 */
	private static WebShop inst = null;

	Activity context;

	/**
	 * Item IDs of owned non-consumables, replaced from the server manifest and persisted to the
	 * file "NUNCN".
	 */
	ArrayList<Integer> m_NonConsumables = null;

	/**
	 * Filled and emptied within a single UTOK pass of getPurchaseManifest, so it holds nothing
	 * between calls.
	 */
	ArrayList<TokenManifest> m_TokensToBeProcessed = null;

	/**
	 * Consumable receipts still to be acknowledged by the app; persisted to "NUCON" and emptied
	 * only by acknowledgeConsumables.
	 */
	ArrayList<ConsumableManifest> m_Consumables = null;

	/**
	 * Busy flag: set while sendHTTPRequest or testHTTPRequest is executing and cleared before
	 * either returns; a send that finds it set is queued instead.
	 */
	boolean m_bSendingRequest = false;

	/**
	 * Holds the last parsed reply; sendHTTPRequest returns this same reference to its caller.
	 */
	JSONArray m_jArray;

	Vector<JRequest> httpRequestQueue;

	/**
	 * Reset at the start of each sendHTTPRequest and set only when the server answers with a
	 * non-200 status, not on exceptions.
	 */
	boolean m_bWasLastError = false;

	/**
	 * One HttpGet object is reused for every request, with its URI reset before each execute.
	 */
	final static HttpGet tkGet = new HttpGet();

	static DefaultHttpClient mHTTPClient = null;

	public static WebShop getInstance()
	{
		if (inst == null)
		{
			inst = new WebShop();

		}

		return inst;
	}

	/**
	 * Builds a client with 15 second connect and read timeouts, plain HTTP on port 80 and HTTPS on
	 * port 443, behind a thread-safe connection manager; sendHTTPRequest later replaces these
	 * timeouts per call.
	 */
	protected WebShop()
	{
		m_bSendingRequest = false;
		m_jArray = null;
		m_bWasLastError = false;
		httpRequestQueue = new Vector<WebShop.JRequest>();

		m_NonConsumables = new ArrayList<Integer>();

		m_TokensToBeProcessed = new ArrayList<WebShop.TokenManifest>();

		m_Consumables = new ArrayList<WebShop.ConsumableManifest>();

		HttpParams tk_params = new BasicHttpParams();
		HttpConnectionParams.setSoTimeout(tk_params, 15000);
		HttpConnectionParams.setConnectionTimeout(tk_params, 15000);
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		mHTTPClient = new DefaultHttpClient(new ThreadSafeClientConnManager(tk_params, schemeRegistry), tk_params);
	}

	public void init(Activity c, String tk_salt, int WALLET, String TK_INIT_TOKEN, String TK_DECREMEN_TOKEN)
	{
		// Each check below only reports through the error listener and does not return, so the
		// Activity is still stored and TokenRequest.initToken still runs with the given values.
		if (c == null)
		{
			NuCore.notifyErrorListener(new WebShopErrors.InitializeFailed("Passed Activity is null"));
		}

		context = c;

		if (tk_salt == null || tk_salt.length() <= 0)
		{
			NuCore.notifyErrorListener(new WebShopErrors.InitializeFailed("Salt is invalid/empty/null"));
		}

		if (WALLET < 0)
		{
			NuCore.notifyErrorListener(new WebShopErrors.InitializeFailed("Wallet ID is invalid"));
		}

		if (TK_INIT_TOKEN == null || TK_INIT_TOKEN.length() <= 0)
		{
			NuCore.notifyErrorListener(new WebShopErrors.InitializeFailed("Init ID is invalid/empty/null"));
		}

		if (TK_DECREMEN_TOKEN == null || TK_DECREMEN_TOKEN.length() <= 0)
		{
			NuCore.notifyErrorListener(new WebShopErrors.InitializeFailed("Decrement ID is invalid/empty/null"));
		}

		TokenRequest.initToken(context, tk_salt, WALLET, TK_INIT_TOKEN, TK_DECREMEN_TOKEN);
	}

	/**
	 * Writes ArrayList.toString() output, so the file holds text such as "[3, 7]", which loadNCN
	 * parses back.
	 */
	private void saveNCN()
	{
		if (context != null)
		{
			try
			{
				FileOutputStream fileout = context.openFileOutput("NUNCN", Context.MODE_PRIVATE);

				fileout.write(m_NonConsumables.toString().getBytes());

				fileout.close();
			}
			catch (FileNotFoundException ex)
			{
				ex.printStackTrace();
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Reads the file in two passes: the first counts its bytes, the second reads them into a
	 * buffer of exactly that size. The bracketed list text is then stripped and split, so "[3, 7]"
	 * becomes "3, 7" and then the IDs 3 and 7.
	 */
	private void loadNCN()
	{
		if (context != null)
		{
			try
			{
				int count = 0;
				FileInputStream filein = context.openFileInput("NUNCN");
				byte[] buffer = new byte[1024];

				int len1 = filein.read(buffer);

				while (len1 > 0)
				{
					count += len1;
					len1 = filein.read(buffer);
				}

				filein.close();

				filein = context.openFileInput("NUNCN");

				buffer = new byte[count];

				filein.read(buffer);

				filein.close();

				String dataString = new String(buffer);
				// Drops the leading '[' written by ArrayList.toString().
				dataString = new String(dataString.substring(1));

				// Drops the trailing ']'.
				dataString = new String(dataString.substring(0, dataString.length() - 1));

				TextUtils.SimpleStringSplitter m_Splitter = new TextUtils.SimpleStringSplitter(',');
				m_Splitter.setString(dataString);

				m_NonConsumables.clear();
				for (String i : m_Splitter)
				{
					// list was written with ", " separators
					m_NonConsumables.add(Integer.valueOf(i.trim()));
				}

			}
			catch (FileNotFoundException ex)
			{
				ex.printStackTrace();
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
			}
			// Consumables are loaded even when the non-consumable file is missing, since the
			// exceptions above are caught first.
			loadCon();
		}
	}

	/**
	 * Parses "NUCON", written as the list of ConsumableManifest strings "ID;receipt"; for example
	 * "[4;abc, 9;xyz]" gives the entries (4, "abc") and (9, "xyz").
	 */
	private void loadCon()
	{
		if (context != null)
		{
			try
			{
				int count = 0;
				FileInputStream filein = context.openFileInput("NUCON");
				byte[] buffer = new byte[1024];

				int len1 = filein.read(buffer);

				while (len1 > 0)
				{
					count += len1;
					len1 = filein.read(buffer);
				}

				filein.close();

				// An empty file leaves m_Consumables unchanged.
				if (count > 0)
				{
					filein = context.openFileInput("NUCON");

					buffer = new byte[count];

					filein.read(buffer);

					filein.close();

					String dataString = new String(buffer);
					dataString = new String(dataString.substring(1));

					dataString = new String(dataString.substring(0, dataString.length() - 1));

					TextUtils.SimpleStringSplitter m_Splitter = new TextUtils.SimpleStringSplitter(',');
					m_Splitter.setString(dataString);

					m_Consumables.clear();
					for (String i : m_Splitter)
					{
						// Splits at the first ';': the ID is trimmed of the space left by the ", "
						// separator, and the receipt is the rest of the entry.
						String itemID = new String(i.substring(0, i.indexOf(';')));
						String itemReceipt = new String(i.substring(i.indexOf(';') + 1));
						m_Consumables.add(new ConsumableManifest(Integer.valueOf(itemID.trim()), itemReceipt));
					}
				}

			}
			catch (FileNotFoundException ex)
			{
				ex.printStackTrace();
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
			}
		}
	}

	public void loadNonConsumables()
	{
		loadNCN();
	}

	/**
	 * Appends to the caller's list without clearing it first.
	 */
	public void fillListWithNonConsumables(ArrayList<Integer> list)
	{
		list.addAll(m_NonConsumables);
	}

	public boolean hasNonConsumable(int id)
	{
		return m_NonConsumables.contains(id);
	}

	/**
	 * Requests the ShopManifest service and reads the "status_message" of the reply's first
	 * element. NCN replaces the owned item list; UTOK sends each token receipt to the given URL
	 * and then asks for a new token balance; UCON adds consumables and resends every receipt in
	 * m_Consumables. The result is false if no reply arrives.
	 */
	public WebResponse getPurchaseManifest(String secret, String mode) throws JSONException
	{

		WebResponse response = new WebResponse();

		String SMurl = requestServer("ShopManifest");

		SMurl += buildRequestBase();

		SMurl += "&mode=2";

		// Signing comes last because signUrl hashes every query value already in the URL and
		// appends sig; anything added after it would not be covered.
		SMurl = WebShop.signUrl(SMurl, secret);

		JSONObject status = null;

		JSONArray SMjsonResponse = sendHTTPRequest(SMurl, 3000.f);

		if (SMjsonResponse != null)
		{
			status = SMjsonResponse.getJSONObject(0);
			JSONObject status_dictionary = status.getJSONObject("status_message");
			// The list is cleared even when the reply has no NCN key, which leaves no owned items.
			m_NonConsumables.clear();

			if (status_dictionary.has("NCN"))
			{
				JSONArray itemsNested = (JSONArray) status_dictionary.getJSONObject("NCN").getJSONArray("items");

				int size1 = itemsNested.length();

				for (int b = 0; b < size1; b++)
				{
					JSONObject w_Items = itemsNested.getJSONObject(b);
					int itemID1 = w_Items.getInt("item_id");

					m_NonConsumables.add(itemID1);

				}
			}

			if (status_dictionary.has("UTOK"))
			{
				JSONObject tokenDictionary = status_dictionary.getJSONObject("UTOK");

				String baseURL = tokenDictionary.getString("url");

				JSONArray itemsNested = (JSONArray) tokenDictionary.getJSONArray("items");

				int size1 = itemsNested.length();

				for (int b = 0; b < size1; b++)
				{
					String w_Items = (itemsNested.getJSONObject(b).getInt("item_id") + "");
					String item_receipt = itemsNested.getJSONObject(b).getString("receipt");
					m_TokensToBeProcessed.add(new TokenManifest(Integer.valueOf(w_Items), item_receipt));
				}

				for (int b = 0; b < m_TokensToBeProcessed.size(); b++)
				{
					TokenManifest processing_ID_Receipt = m_TokensToBeProcessed.get(b);

					String url;
					url = baseURL;
					url += buildRequestBase();
					url += "&receipt=" + processing_ID_Receipt.receipt;
					url = WebShop.signUrl(url, secret);
					sendHTTPRequest(url, 15.0f);

				}

				m_TokensToBeProcessed.clear();

				TokenRequest.sendTokenBalanceRequest();

			}

			if (status_dictionary.has("UCON"))
			{
				JSONObject consumableDictionary = status_dictionary.getJSONObject("UCON");

				String baseURL = consumableDictionary.getString("url");

				JSONArray itemsNested = (JSONArray) consumableDictionary.getJSONArray("items");

				int size1 = itemsNested.length();

				for (int b = 0; b < size1; b++)
				{
					String w_Items = (itemsNested.getJSONObject(b).getInt("item_id") + "");
					String item_receipt = itemsNested.getJSONObject(b).getString("receipt");
					// New consumables are appended to those already held, so the loop below also
					// resends receipts loaded from file or kept from earlier calls.
					m_Consumables.add(new ConsumableManifest(Integer.valueOf(w_Items), item_receipt));
				}

				for (int b = 0; b < m_Consumables.size(); b++)
				{
					ConsumableManifest processing_ID_Receipt = m_Consumables.get(b);

					String url;
					url = baseURL;
					url += buildRequestBase();
					url += "&receipt=" + processing_ID_Receipt.receipt;
					url = WebShop.signUrl(url, secret);
					sendHTTPRequest(url, 15.0f);

				}
			}

			// Both lists are written back; saveCon skips an empty list, so the old file stays
			// until acknowledgeConsumables deletes it.
			saveNCN();

			saveCon();

			// The top-level "result" flag comes from the reply's first element, not from
			// status_message.
			response.result = status.getBoolean("result");
		}

		return response;
	}

	private void saveCon()
	{
		if (context != null
				&& m_Consumables.size() > 0)
		{
			try
			{
				FileOutputStream fileout = context.openFileOutput("NUCON", Context.MODE_PRIVATE);

				fileout.write(m_Consumables.toString().getBytes());

				fileout.close();
			}
			catch (FileNotFoundException ex)
			{
				ex.printStackTrace();
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
			}
		}
	}

	public void fillListWithConsumables(ArrayList<ConsumableManifest> list)
	{
		list.addAll(m_Consumables);
	}

	/**
	 * Clears memory and deletes "NUCON"; deleting the file is needed because saveCon never writes
	 * an empty list.
	 */
	public void acknowledgeConsumables()
	{
		m_Consumables.clear();
		context.deleteFile("NUCON");
	}

	/**
	 * Sends a receipt to the ProcOffer service and copies "result" and "duplicate" from the
	 * reply's first element; getBoolean throws JSONException if either key is missing. With no
	 * reply both stay false.
	 */
	public WebResponse procReceipt(String Receipt, String secret) throws JSONException
	{
		WebResponse response = new WebResponse();

		String url = requestServer("ProcOffer");
		url += buildRequestBase();

		url += "&receipt=" + Receipt;
		url = WebShop.signUrl(url, secret);
		JSONObject status = null;
		JSONArray jsonResponse = sendHTTPRequest(url, 3000.f);
		if (jsonResponse != null)
		{
			status = jsonResponse.getJSONObject(0);
			boolean jsonresult = status.getBoolean("result");
			boolean jsonduplicate = status.getBoolean("duplicate");
			response.result = jsonresult;
			response.duplicate = jsonduplicate;
		}
		return response;
	}

	/**
	 * Blocks the calling thread, polling every 100 ms until NuCore reports a successful init;
	 * interrupts are swallowed and the loop goes on.
	 */
	static String requestServer(String ServiceName)
	{

		while (!NuCore.isInitSuccessfull())
		{
			try { Thread.sleep(100); } catch (InterruptedException e) {}
		}

		return NuCore.Servers.getServerUrl(ServiceName);
	}

	static String buildRequestBase(Activity c)
	{
		return buildRequestBaseInternal(c);
	}

	String buildRequestBase()
	{
		return buildRequestBaseInternal(context);
	}

	/**
	 * Produces a query that starts with '?', for example
	 * "?app_id=<package>&app_id_type=5&ext_user_id=<device id>&ext_user_id_type=1". When no
	 * TelephonyManager is available, ext_user_id is left empty.
	 */
	private static String buildRequestBaseInternal(Activity c)
	{
		String request = new String();

		request = "";

		request += "?app_id=";

		request += c.getPackageName();

		request += "&app_id_type=";

		request += "5";

		request += "&ext_user_id=";

		TelephonyManager mng = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);

		if (mng != null)
		{
			String mobile = mng.getDeviceId();
			request += mobile;
		}

		request += "&ext_user_id_type=";

		request += "1";

		return request;
	}

	/**
	 * Joins every query value, without names or separators, in URL order. For "x?a=1&b=2": the
	 * first pass takes "1" and keeps "&b=2"; the second finds no '&', takes "2" and stops, so the
	 * result is "12".
	 */
	static String getValues(String url)
	{
		String str1 = new String(url);
		boolean fin = false;
		String result = "";
		int limit1 = 0;
		int limit2 = 0;
		while (fin == false)
		{
			limit1 = str1.indexOf('=');
			limit2 = str1.indexOf('&', limit1);
			if (limit2 < 0)
			{
				limit2 = str1.length();
				fin = true;
			}

			result += str1.substring(limit1 + 1, limit2);
			str1 = str1.substring(limit2);
		}
		return result;
	}

	/**
	 * Appends "&sig=" plus the lowercase hex MD5 of the joined query values followed by the
	 * secret; if MD5 is unavailable the signature is empty.
	 */
	static String signUrl(String url, String sec)
	{

		String HashMe = getValues(url);
		HashMe += sec;

		String digest = "";
		try
		{
			MessageDigest mdEnc = MessageDigest.getInstance("MD5");
			mdEnc.reset();
			mdEnc.update(HashMe.getBytes());
			BigInteger md5 = new BigInteger(1, mdEnc.digest());
			digest = md5.toString(16);

			// BigInteger.toString drops leading zeros, so a digest that starts with byte 0x0a
			// gives 31 hex digits and gets one '0' put back in front.
			while (digest.length() < 32)
				digest = "0" + digest;

		}
		catch (NoSuchAlgorithmException e)
		{
			digest = "";
			e.printStackTrace();
		}

		String request = new String();

		request = url;

		request += "&sig=";
		request += digest;

		return request;
	}

	/**
	 * Timeout is given in seconds and converted to milliseconds on the shared client. If the busy
	 * flag is set, the request is queued and null is returned. Otherwise the body is parsed as a
	 * JSON array, or a single object is wrapped in a one-element array. An empty array comes back
	 * as null with no error notice.
	 */
	public JSONArray sendHTTPRequest(String url, float timeOut)
	{
		boolean connectOK = true;
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, (int) (timeOut * 1000));
		HttpConnectionParams.setSoTimeout(httpParameters, (int) (timeOut * 1000));

		mHTTPClient.setParams(httpParameters);

		if (m_bSendingRequest == false)
		{
			// Starting a send discards any requests still queued.
			httpRequestQueue.clear();

			m_bSendingRequest = true;

			try
			{
				tkGet.setURI(new URI(url));
			}
			catch (URISyntaxException e1)
			{
				e1.printStackTrace();

			}

			HttpResponse response = null;

			try
			{
				m_bWasLastError = false;
				response = mHTTPClient.execute(tkGet);
				if (response.getStatusLine().getStatusCode() != 200)
				{
					m_bWasLastError = true;
					NuCore.notifyErrorListener(new WebShopErrors.HttpRequestError("Connection Failed. " + url));
					connectOK = false;
					// The body of a failed response is consumed so its connection returns to the
					// manager.
					if (response.getEntity() != null)
						response.getEntity().consumeContent();
				}
				else
				{
					Log.i("DEBUGGING", "HTTPS Success");
				}
			}
			catch (ClientProtocolException e)
			{
				e.printStackTrace();
				connectOK = false;
			}
			catch (IOException e)
			{
				e.printStackTrace();
				connectOK = false;
			}

			if (connectOK == true)
			{
				byte[] ba = new byte[0];
				String result = "";
				try
				{
					InputStream is = response.getEntity().getContent();
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					int n;
					while ((n = is.read(buf)) > 0)
						bos.write(buf, 0, n);
					ba = bos.toByteArray();
					is.close();

					result = new String(ba);

				}
				catch (IllegalStateException e)
				{
					e.printStackTrace();
				}
				catch (IOException e)
				{

					e.printStackTrace();
				}

				if (response != null)
				{
					try
					{
						m_jArray = new JSONArray(result);
					}
					catch (JSONException e1)
					{
						m_jArray = null;
					}
				}

				if (m_jArray == null)
				{
					JSONObject jsonObjectTemp = null;

					try
					{
						// A body such as {"result":true} fails as an array but parses here and is
						// wrapped into [{"result":true}].
						jsonObjectTemp = new JSONObject(result);
					}
					catch (JSONException e)
					{
						e.printStackTrace();
						jsonObjectTemp = null;
					}

					if (jsonObjectTemp != null)
					{
						m_jArray = new JSONArray();
						m_jArray.put(jsonObjectTemp);
					}
				}
			}
			else
			{
				m_jArray = null;
			}

			if (m_jArray != null)
			{
				if (!(m_jArray.length() > 0))
				{
					m_jArray = null;
				}
			}
			else
			{
				NuCore.notifyErrorListener(new WebShopErrors.HttpRequestError("Response was malformed or connection failed. " + url));
			}

			// Cleared on every path through the send, so a later call is not taken as busy.
			m_bSendingRequest = false;

			return m_jArray;

		}
		else
		{
			NuCore.notifyErrorListener(new WebShopErrors.HttpRequestError("Previous HTTP Request is still sending. " + url));

			JRequest jReq = new JRequest();

			jReq.url = url;
			jReq.timeOut = (int) (timeOut * 1000);
			httpRequestQueue.add(jReq);

		}

		return null;
	}

	public boolean getWasLastError()
	{
		return m_bWasLastError;
	}

	/**
	 * Runs the request only to check for a 200 status; the body is always consumed and discarded
	 * so the connection is released.
	 */
	public boolean testHTTPRequest(String url, float timeOut)
	{
		boolean connectOK = true;
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, (int) (timeOut * 1000));
		HttpConnectionParams.setSoTimeout(httpParameters, (int) (timeOut * 1000));

		mHTTPClient.setParams(httpParameters);

		if (m_bSendingRequest == false)
		{
			httpRequestQueue.clear();

			m_bSendingRequest = true;

			try
			{
				tkGet.setURI(new URI(url));
			}
			catch (URISyntaxException e1)
			{
				e1.printStackTrace();

			}

			HttpResponse response = null;

			try
			{
				response = mHTTPClient.execute(tkGet);
				if (response.getStatusLine().getStatusCode() != 200)
				{
					connectOK = false;
				}
				if (response.getEntity() != null)
					response.getEntity().consumeContent();

			}
			catch (ClientProtocolException e)
			{
				e.printStackTrace();
				connectOK = false;
			}
			catch (IOException e)
			{
				e.printStackTrace();
				connectOK = false;
			}

			m_bSendingRequest = false;
			return connectOK;

		}

		return connectOK;
	}

	/**
	 * Takes the oldest queued request, removes it from the queue, and sends it again through
	 * sendHTTPRequest.
	 */
	public JSONArray processQueuedRequest()
	{
		JSONArray pendingRequest = null;

		if (httpRequestQueue.size() > 0)
		{
			JRequest req = httpRequestQueue.get(0);
			String url = req.url;
			int timeOut = req.timeOut;
			httpRequestQueue.remove(0);
			pendingRequest = sendHTTPRequest(url, timeOut);
		}

		return pendingRequest;
	}

	public static class WebResponse
	{
		public boolean result = false;
		public boolean duplicate = false;
	};

	/**
	 * toString gives "ID;receipt", the entry format that saveCon writes and loadCon parses.
	 */
	public static class ConsumableManifest
	{

		public int ID = 0;

		String receipt = "";

		ConsumableManifest(int ID, String receipt)
		{
			this.ID = ID;
			this.receipt = receipt;
		}

		@Override
		public String toString()
		{
			return (ID + ";" + receipt);
		}
	}

	private static class TokenManifest
	{
		int ID = 0;

		String receipt = "";

		TokenManifest(int ID, String receipt)
		{
			this.ID = ID;
			this.receipt = receipt;
		}

		@Override
		public String toString()
		{
			return (ID + ";" + receipt);
		}
	}

	/**
	 * Static class that has methods to manage credits from the Wallet
	 */
	public static class Wallet
	{

		/**
		 * Local token count; it changes only through decrementTokens.
		 */
		static int m_nTokens = 0;

		public Wallet() {}

		public static long getTokens()
		{
			return m_nTokens;
		}

		/**
		 * Lowers the local count before sending the decrement request, so getTokens shows the new
		 * value even if that request later fails.
		 */
		public static void decrementTokens(int amount) throws JSONException
		{
			m_nTokens -= amount;
			TokenRequest.sendTokenDecrementRequest(amount);
		}

	}
}
