/*
 * Sends one HTTP POST per instance to the server address plus a path, and reports the result to
 * native code through nativeHttpStatusCallback. sendRequest builds the URL and body, stores them
 * in params, and starts a thread that executes run. run performs the POST, reads the whole
 * response body as text and passes the request id back with it. The server address is a static
 * field, so each construction replaces it for every instance.
 */
package com.norvitra.httplib;

import android.content.pm.PackageManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class NwHttpConnection implements Runnable {
	
	private int pRequestId;
	/**
	 * Index 0 holds the full URL and index 1 the request body; sendRequest fills both before it
	 * starts the thread that reads them in run.
	 */
	private String[] params;
	
	private static String pServerAddress;
	public native void nativeHttpStatusCallback (boolean pSuccess, int pId, String pResponse);
	
	private static final String JSON_KEY_OP = "op";
	private static final String JSON_KEY_VERSION = "version";
	
	public NwHttpConnection(String ip,int pId){
		pServerAddress = ip;
		pRequestId = pId;
		params = new String[2];
	}
	
    /**
     * Always returns true, because failures surface only through the native callback. Example: for
     * json={"op":1} the prefix is stripped and op reads 1. With version code 12, the body sent
     * becomes json={"op":1,"version":"12"}. A body that is not JSON, or that has no op key, throws
     * JSONException, which is printed, and the body is then sent unchanged.
     */
    public boolean sendRequest(String pSpecificUri, String pRequestParams,long aTimeOut)
	{
		String lm_param = "json=";
		
		String tempUri = pServerAddress+pSpecificUri;
		String tempParams =pRequestParams;
		// replace removes every occurrence of the prefix, not only a leading one.
		tempParams = tempParams.replace(lm_param, "");
		
		JSONObject json;
		try {
			json = new JSONObject(tempParams);
            // login requests carry the app's version code
            if (json.getInt(JSON_KEY_OP) == 1)
            {
            	json.put(JSON_KEY_VERSION, Integer.toString(getVersionCode()));
            	pRequestParams = lm_param+json.toString();
            }
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		params[0] = tempUri;
		params[1] = pRequestParams;
		new Thread(this).start();
		return true;
	}
	
    @Override
	public void run()
    {
		InputStream inputStream = null;
		String result = null;
		String getUrl =params[0];
		
    	try {
			// 1. create HttpClient
			HttpClient httpclient = new DefaultHttpClient();
			
			// 2. make POST request to the given URL
			HttpPost httpPost = new HttpPost(getUrl);
			
			StringEntity se = new StringEntity(params[1] , HTTP.UTF_8);
			se.setContentType("application/x-www-form-urlencoded");
			httpPost.setEntity(se);
	         
			// 6. Execute POST request to the given URL
			HttpResponse httpResponse = httpclient.execute(httpPost);
			
			// 8. receive response as inputStream
			HttpEntity httpEntity = httpResponse.getEntity();
			inputStream = httpEntity.getContent();
			
			// 9. convert inputstream to string
			if(inputStream != null){
				result = convertInputStreamToString(inputStream);
			}
				
			else
			{
				System.out.println("httpConnection: input stream is null");
				// Both failure paths pass a null response, so native code receives text only on
				// success.
				nativeHttpStatusCallback(false, pRequestId, null);
				return;
			}
		
	    } catch (Exception e) {
	    	result = e.getMessage();
	    	System.out.println("httpConnection: exception "+result);
	    	nativeHttpStatusCallback(false, pRequestId, null);
	    	return;
	    }
    	
    	nativeHttpStatusCallback(true, pRequestId, result);
    	return;
    }
    
    private static String convertInputStreamToString(InputStream inputStream) throws IOException{
        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
        String line = ""; 
        String result = "";
        // readLine drops line terminators, so a body with the lines a and b comes back as ab.
        // Bytes are decoded with the platform default charset.
        while((line = bufferedReader.readLine()) != null)
			result += line;
        inputStream.close();
        return result;
    }

    
	public int getVersionCode()
    {
		// Stays 0 when no activity has been registered through NwHttpLib.initAppActivity, or when
		// the package lookup fails.
		int versionCode = 0;
		
		if (NwHttpLib.getAppActivity() != null) 
        {
    		try
             {
				versionCode = NwHttpLib.getAppActivity().getApplicationContext().getPackageManager().getPackageInfo(NwHttpLib.getAppActivity().getApplicationContext().getPackageName(), 0).versionCode;
             } 
    		catch (PackageManager.NameNotFoundException e) 
             {
                      e.printStackTrace();
             }
        }
		
		return versionCode;
    }
	
}
