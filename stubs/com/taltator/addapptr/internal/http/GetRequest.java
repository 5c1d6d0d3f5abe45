// Stand-in for the mediation layer's fire-and-forget GET request (tracking URLs): made, it sends the GET on a
// background thread with the given headers and hands the response code to the callback, if any (-1 on failure).
package com.taltator.addapptr.internal.http;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class GetRequest
{
	public interface Callback
	{
		void onResponse(int code);
	}

	public GetRequest(String url, Map<String, String> headers, Callback callback)
	{
		new Thread(() -> {
			int code = -1;
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				if (headers != null) for (Map.Entry<String, String> header : headers.entrySet())
					connection.setRequestProperty(header.getKey(), header.getValue());
				code = connection.getResponseCode();
				connection.disconnect();
			} catch (Exception e) {
				// unreachable: reported as -1
			}
			if (callback != null) callback.onResponse(code);
		}).start();
	}
}
