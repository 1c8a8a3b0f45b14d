/*
 * Downloads one file over HTTP on a background thread and reports progress and the outcome to
 * native code. The request carries the cookie string that NwltHttpConnection kept from earlier
 * POST responses. A non-2xx status, a protocol error or an I/O error ends in a false
 * FileDownloadFinishedCallback. On success the body is written to the temp path and also kept in
 * memory, so the native GetCalculatedCrc can hash it whole. The result is stored in the file info
 * before the success callback.
 */
package com.vellafen.nwlthttp;

import com.vellafen.utils.NwltFileInfoData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class NwltDownloadFile {

	public static void downloadFile(final NwltFileInfoData inFileInfo)
	{
		// The transfer runs on its own thread, so downloadFile returns at once and every callback
		// comes from that worker thread.
		Thread worker = new Thread() {
			public void run()
			{
				HttpClient client = null;
				FileOutputStream fout = null;
				HttpGet request = null;
				HttpEntity entity = null;
				String calculatedCrc;
				NwltFileInfoData fileInfo = inFileInfo;
				
				client = new DefaultHttpClient();
				request = new HttpGet(fileInfo.m_command.m_urlOfLocation);
				request.addHeader("Cookie", NwltHttpConnection.getCookies());

				try 
				{
					HttpResponse response = client.execute(request);
					int statusCode = response.getStatusLine().getStatusCode();
					// Only statuses 200 to 299 count as success; a 404, for example, reports
					// failure without creating the temp file.
					if (statusCode < 200 || statusCode >= 300)
					{
						System.out.println("File " + fileInfo.m_fileName + " download failed with status " + statusCode);
						FileDownloadFinishedCallback(false, inFileInfo);
						return;
					}
					entity = response.getEntity();
					
					// With no entity nothing is written and m_calculatedCrc keeps its old value,
					// yet the success callback still fires.
					if (entity != null)
					{
						InputStream in = entity.getContent();
						fout = new FileOutputStream(new File(fileInfo.m_tempPath));
						byte[] buffer = new byte[1024 * 32];
						// The whole body is buffered here as well as on disk, so memory use grows
						// with the file size.
						ByteArrayOutputStream data = new ByteArrayOutputStream();
						int read = 0;
						
						// read returns -1 at the end of the stream, which stops the loop; each
						// chunk is at most 32768 bytes and its length goes to DataDownloaded.
						while((read = in.read(buffer)) > 0)
						{
							fout.write(buffer, 0, read);
							data.write(buffer, 0, read);
							DataDownloaded(read);
						}
						
						calculatedCrc = GetCalculatedCrc(data.toByteArray(), data.size());
						fileInfo.m_calculatedCrc = calculatedCrc;
						
						fout.close();					
						in.close();	
					}
					
					System.out.println("File " + fileInfo.m_fileName + " has been downloaded");
					FileDownloadFinishedCallback(true, fileInfo);
				}
				catch (ClientProtocolException e) 
				{
					e.printStackTrace();
					FileDownloadFinishedCallback(false, inFileInfo);
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
					FileDownloadFinishedCallback(false, inFileInfo);
				}				
			}
		};

		worker.start();			
	}
	
	public static native void FileDownloadFinishedCallback(boolean inIsSuccess, NwltFileInfoData inFileInfo);
	public static native void DataDownloaded(int inSizeOfData);	
	public static native String GetCalculatedCrc(byte[] inBuffer, int inSize);	
}
