// Stand-in for AppLovin MAX's error: a code and its message.
package com.applovin.mediation;

public class MaxError
{
	public static final MaxError NO_FILL = new MaxError(204, "No Fill");

	private final int code;
	private final String message;

	public MaxError(int code, String message)
	{
		this.code = code;
		this.message = message;
	}

	public int getCode() { return code; }
	public String getMessage() { return message; }
}
