package com.melvator.locationonphoto;

import android.os.AsyncTask;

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

	private String sendRequest(String... urlString) {
		throw new UnsupportedOperationException();
	}  
	@Override  
	protected String doInBackground(String... urlString) 
	{  
		return sendRequest(urlString); 
	}
}
