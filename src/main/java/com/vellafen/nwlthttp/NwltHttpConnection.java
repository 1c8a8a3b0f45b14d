/*
 * Sends one request per instance on a worker thread and passes the body, or a failure, to
 * nativeHttpStatusCallback with the caller's request id. sendRequest builds the URL from the
 * server address plus the command and stores it with the payload; run then uses POST when there is
 * a payload and GET otherwise. Session cookies live in static fields shared by all instances. POST
 * responses with a UNITE_SESSID cookie replace them, later POSTs send them back, and
 * NwltDownloadFile reads them through getCookies.
 */
package com.vellafen.nwlthttp;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class NwltHttpConnection implements Runnable
{
	/**
	 * Static, so each new connection overwrites the address seen by all instances.
	 */
	private static String pServerAddress = null;
	private int pRequestId;
	/**
	 * Slot 0 holds the full URL and slot 1 the payload; run reads both, so they are filled before
	 * the thread starts.
	 */
	private String[] params;
	private static Header cookies[] = null;
	/**
	 * Starts empty, which run treats as no cookie to send.
	 */
	static String formattedCookies = "";

	public NwltHttpConnection(String serverAddress, int requestId)
	{
		
		pServerAddress = serverAddress;
		pRequestId = requestId;
		params = new String[2];
	}
	
	/*
	 * Opens the url on a worker thread and passes the response
	 * to the native callback. Data is sent by POST, otherwise GET is used.
	 */
	public boolean sendRequest(String command, String jsonData, long jsonLength)
	{
		String url = pServerAddress;
		
		if (command != null)
		{
			// The command is appended as is, with no separator added: a base of "srv/" and a
			// command of "login" give "srv/login".
			url += command;
		}
		params[0] = url;
		params[1] = jsonData;
		
		Thread worker = new Thread(this);
		worker.start();				
		// True only means the worker thread was started; the outcome of the request comes later
		// through the native callback.
		return true;
	}
	
	
	public static String getCookies()
	{
		return formattedCookies;
	}
	
	/**
	 * Puts a semicolon after each header value, so "A=1" and "B=2" give "A=1;B=2;"; any attributes
	 * in a value stay in the string.
	 */
	private String formatCookies(Header[] cookies)
	{
		String formatted = "";
		
		for (int i = 0; i < cookies.length; i++)
		{
			formatted += cookies[i].getValue();
			formatted += ";";
		}
		
		return formatted;
	}

	@Override
	public void run() 
	{
		String url = null;
		
		if (params[1] != null)
		{
			url = params[0];
			
			try 
			{
				HttpClient client = new DefaultHttpClient();
				HttpPost post = new HttpPost(url);
				// The payload is sent as UTF-8 with a form-urlencoded content type, whatever its
				// format.
				StringEntity entity = new StringEntity(params[1], "UTF-8");
				entity.setContentType("application/x-www-form-urlencoded");
				post.setEntity(entity);
				
				if (!formattedCookies.equals("") && formattedCookies != null)
				{
					post.addHeader("Cookie", formattedCookies);
				}
				
				HttpResponse response = client.execute(post);
				
				// When any Set-Cookie value contains UNITE_SESSID=, all Set-Cookie headers of this
				// response replace the stored ones. Otherwise the earlier cookies are kept and
				// formatted again unchanged.
				Header[] headers = response.getHeaders("Set-Cookie");
				
				if (headers != null)
				{
					for (int i = 0; i < headers.length; i++)
					{
						String value = headers[i].getValue();
						if (value.contains("UNITE_SESSID="))
						{
							cookies = headers;
							break;
						}
					}
					if (cookies != null)
					{
						formattedCookies = formatCookies(cookies);
					}
				}
				// Success here means a body was read, whatever the HTTP status code.
				InputStream inputStream = response.getEntity().getContent();
				
				if (inputStream != null)
				{
					String json = convertInputStreamToString(inputStream);
					nativeHttpStatusCallback(true, pRequestId, json);
				}
				else
				{
					System.out.println("httpConnection: input stream is null");
					nativeHttpStatusCallback(false, pRequestId, null);
				}
				
			} 
			catch (Exception e) 
			{
				// Any exception in the POST path, from the client or the stream, reports failure
				// with a null result.
				String name = e.getMessage();
				System.out.println("httpConnection: exception " + name);
				nativeHttpStatusCallback(false, pRequestId, null);
			} 
			finally 
			{
				BufferedReader reader = null;
				
				if (reader != null)
				{
					try 
					{
						reader.close();
					} 
					catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		else
		{
			BufferedReader reader = null;
			
			try 
			{
				url = params[0];
				
				// The GET path sends no cookies and reads through HttpURLConnection instead of the
				// Apache client.
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				
				conn.setRequestMethod("GET");
				
				reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				
				StringBuffer buffer = new StringBuffer();
				String line = "";
				
				// readLine drops line terminators, so a body "a\nb" arrives as "ab";
				// convertInputStreamToString joins lines the same way.
				while((line = reader.readLine()) != null)
				{
					buffer.append(line);
				}
		
				Log.d("SERVER", buffer.toString());
				nativeHttpStatusCallback(true, pRequestId, buffer.toString());
				
			}
			catch(MalformedURLException e)
			{
				e.printStackTrace();
				nativeHttpStatusCallback(false, pRequestId, null);
			}
			catch(IOException e)
			{
				e.printStackTrace();
				nativeHttpStatusCallback(false, pRequestId, null);
			}
			finally
			{
				if (reader != null)
				{
					try 
					{
						reader.close();
					} 
					catch (IOException e) 
					{
						e.printStackTrace();
					}
				} 
			}
		}
	}
	
	protected void onPostExecute(String result)
	{
		
	}
		
	/**
	 * Closes the stream it was given and logs the joined text under the tag SERVER.
	 */
	private static String convertInputStreamToString(InputStream inputStream) throws IOException
	{
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
		String result = "";
		String line = "";
		
		while((line = bufferedReader.readLine()) != null)
		{
			result += line;
		}
		
		inputStream.close();
		
		Log.d("SERVER", result);
		
		return result;
		
	}
	
	/*
	 * Native methods
	 */
		
	public native void nativeHttpStatusCallback(boolean status, int pRequestId, String result);
}
