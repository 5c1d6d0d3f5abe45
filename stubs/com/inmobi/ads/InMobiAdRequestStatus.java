// Stand-in for InMobi's request status: a status code and its message.
package com.inmobi.ads;

public class InMobiAdRequestStatus
{
	public enum StatusCode { NO_ERROR, NO_FILL, NETWORK_UNREACHABLE, INTERNAL_ERROR }

	private final StatusCode statusCode;
	private final String message;

	public InMobiAdRequestStatus(StatusCode statusCode, String message)
	{
		this.statusCode = statusCode;
		this.message = message;
	}

	public StatusCode getStatusCode() { return statusCode; }
	public String getMessage() { return message; }
}
