// Stand-in for the ironSource SDK's error: a code and its message.
package com.ironsource.mediationsdk.logger;

public class IronSourceError
{
	public static final int ERROR_CODE_NO_ADS_TO_SHOW = 509;

	private final int errorCode;
	private final String errorMessage;

	public IronSourceError(int errorCode, String errorMessage)
	{
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	public int getErrorCode() { return errorCode; }
	public String getErrorMessage() { return errorMessage; }

	@Override
	public String toString() { return errorCode + ": " + errorMessage; }
}
