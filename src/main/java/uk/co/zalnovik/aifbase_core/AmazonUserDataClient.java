package uk.co.zalnovik.aifbase_core;

import android.content.Context;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

/**
 * Asks the Amazon app store for the user's age data. Only Amazon builds use it; this build is not
 * one and has no Amazon store to ask, so every request fails.
 */
public class AmazonUserDataClient
{
	public interface UserData
	{
		String getResponseStatus();
		String getUserStatus();
		String getUserId();
		Integer getAgeLower();
	}
	
	public AmazonUserDataClient(Context context)
	{
	}
	
	public UserData getMyData(Context context, int testCase) throws TimeoutException, InterruptedException, ExecutionException
	{
		throw new ExecutionException("The Amazon app store is not available", null);
	}
}
