// Stand-in for the Google Mobile Ads SDK's response info: the id of the response an ad came in.
package com.google.android.gms.ads;

public class ResponseInfo
{
	private final String responseId;

	public ResponseInfo(String responseId)
	{
		this.responseId = responseId;
	}

	public String getResponseId() { return responseId; }
}
