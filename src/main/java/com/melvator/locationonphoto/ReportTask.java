/*
 * Background task that sends one HTTP GET to the first string passed to execute. It yields the
 * response body decoded as UTF-8, or null on any exception. The connection is disconnected in the
 * finally block on both paths.
 */
package com.melvator.locationonphoto;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class  ReportTask extends AsyncTask<String, Void, String> 
{  
	URL url; 
	HttpURLConnection connection;  
	
	final DeviceReport owner; 
	
	public ReportTask (DeviceReport owner) {
		this.owner = owner;
	}

	/**
	 * Requests urlString[0] with GET and returns the answer body, or null when the request fails.
	 */
	private String sendRequest(String... urlString) {
		try {
			url = new URL(urlString[0]);
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			// Copies 1 KB chunks until read returns -1 at end of stream. A short read writes only
			// its n bytes.
			for (int n; (n = in.read(buffer)) != -1; ) {
				body.write(buffer, 0, n);
			}
			in.close();
			// Decoding the whole body at once keeps multibyte UTF-8 characters intact even when
			// they were split across chunks.
			return body.toString("UTF-8");
		} catch (Exception e) {
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}  
	@Override  
	protected String doInBackground(String... urlString) 
	{  
		return sendRequest(urlString); 
	}
}
