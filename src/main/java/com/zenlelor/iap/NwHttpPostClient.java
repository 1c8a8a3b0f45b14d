/*
 * Sends one JSON request per instance as a form POST on a background thread and hands the reply to
 * IAPManager.nativeProcessResponsePOST with the caller's request id. sendRequest builds the form
 * body, encrypting and hex-encoding it with CrypterSession when AppConfig enables encryption, then
 * starts a thread that runs run. run posts the body, reads the reply through
 * convertInputStreamToString, which decrypts an encrypted reply, and turns failures into a JSON
 * error object from composeErrorJson, so the native side always receives a string.
 */
package com.zenlelor.iap;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class NwHttpPostClient implements Runnable {

	/**
	 * Offset passed to getIVWithOffset when the IV is read for the request body.
	 */
	private final static int PROTOCOL_OFFSET = 0;
	/*
	 * target URL
	 */
	private static String pUrlTarget;

	/*
	 * request ID
	 */
	private int pRequestId;
	/*
	 * target URL and request body
	 */
	private String[] params;

	private final CrypterSession crypter = new CrypterSession();

	private static String crypterKey = "REPLACE_WITH_KEY";

	public NwHttpPostClient(String url, int pRequestId) {

		// pUrlTarget is static, so each new instance overwrites it for all instances; run reads
		// the per-instance params[0] instead.
		NwHttpPostClient.pUrlTarget = url;
		this.pRequestId = pRequestId;		
		
		// params[1] stays null until sendRequest fills it.
		params = new String[2];
		params[0] = url;

	}

	public boolean sendRequest(String jsonRequst) throws UnsupportedEncodingException {

		if (AppConfig.isUseEncryption()) {
			byte[] entrypted_data = crypter.encrypt(crypterKey.getBytes(), jsonRequst.getBytes());

			String iv = CrypterSession.byteToHex(crypter.getIVWithOffset(PROTOCOL_OFFSET));
			String encCmdString = CrypterSession.byteToHex(entrypted_data);
			// The hex IV goes under "i" and the hex ciphertext under "v"; the whole JSON text is
			// then URL-encoded as UTF-8 into the json form field.
			String json_iv_cmd_dec = "{\"i\":\"" + iv + "\",\"v\":\"" + encCmdString + "\"}";
			String json_encoded = URLEncoder.encode(json_iv_cmd_dec, "UTF-8");
			params[1] = ("json=" + json_encoded);
		} else {
			params[1] = "json=" + URLEncoder.encode(jsonRequst, "UTF-8");
		}
		// params[1] is written before the thread starts, so run always sees the body; true comes
		// back at once, and the real outcome reaches the native side only through
		// nativeProcessResponsePOST.
		new Thread(this).start();
		return true;
	}

	public void run() {

		String result = "";

		try {

			// Create a new HttpClient and Post Header
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(params[0]);

			// Add your data
			StringEntity e = new StringEntity(params[1], "UTF-8");
			e.setContentType("application/x-www-form-urlencoded");
			httppost.setEntity(e);

			// Execute HTTP Post Request
			HttpResponse response = httpclient.execute(httppost);

			// Get the response's contents.
			InputStream in = response.getEntity().getContent();

			// A null content stream becomes an error object carrying the HTTP status code and
			// reason phrase.
			if (in != null) {

				result = convertInputStreamToString(in);

			} else {

				// simulate a JSON response...
				result = composeErrorJson(response.getStatusLine().getStatusCode(),
						response.getStatusLine().getReasonPhrase());

			}

		} catch (Exception exc) {
			// Any exception, including one raised while decrypting the reply, is reported with
			// code 666 and the exception message.
			Exception e = exc;

			// simulate a JSON response...
			result = composeErrorJson(666, e.getMessage());
		}

		// Called exactly once per run, on the worker thread, with either the reply text or an
		// error object.
		IAPManager.nativeProcessResponsePOST(result, pRequestId);

		return;
	}

	private String convertInputStreamToString(InputStream inputStream) throws IOException {
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
		String line = "";
		String result = "";
		// Lines are concatenated with no separators between them.
		while ((line = bufferedReader.readLine()) != null)
			result += line;

		inputStream.close();
		// A reply that is not JSON or lacks "request" or "iv" raises JSONException and is returned
		// as the plain text read above.
		if (AppConfig.isUseEncryption()) {
			try {
				JSONObject jObj = new JSONObject(result);
				String request = jObj.getString("request");
				// Only the first 32 hex characters of "iv" are used, i.e. 16 bytes; a shorter
				// value throws, which run reports as code 666.
				String iv = jObj.getString("iv").substring(0, 32);
				byte[] decrypt = crypter.decrypt(crypterKey.getBytes(), CrypterSession.hexToByte(iv), CrypterSession.hexToByte(request));
				result = new String(decrypt, "UTF-8");
			} catch (JSONException e) {
				// not an encrypted response; keep it as it is
			}
		}

		return result;
	}

	/**
	 * Builds an object whose single key "data" holds "et" (text) and "ec" (code); if building
	 * fails, the empty string is returned after logging.
	 */
	private static String composeErrorJson(int ec, String et) {
		String result = "";

		JSONObject header = new JSONObject();
		JSONObject data = new JSONObject();

		try {
			data.put("et", et);
			data.put("ec", ec);

			header.put("data", data);

			result = header.toString();
		} catch (JSONException ex) {
			Log.e("NwHttpPostClient", "composeErrorJson@ exception:" + ex.getMessage());
		}

		return result;
	}

}
