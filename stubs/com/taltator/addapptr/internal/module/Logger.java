// Stand-in for the mediation layer's logger: writes through android.util.Log under the tag "AATKit", from the level
// the app sets (warnings and errors until then).
package com.taltator.addapptr.internal.module;

import android.util.Log;

public final class Logger
{
	private static final String TAG = "AATKit";
	private static int logLevel = Log.WARN;

	public static void setUserSetLogLevel(int level)
	{
		logLevel = level;
	}

	public static boolean isLoggable(int level)
	{
		return level >= logLevel;
	}

	public static void log(int level, String message)
	{
		Log.println(level, TAG, message);
	}

	public static void log(int level, String message, Throwable throwable)
	{
		Log.println(level, TAG, message + "\n" + Log.getStackTraceString(throwable));
	}

	public static String formatMessage(Object source, String message)
	{
		if (source instanceof String) return "[" + source + "] " + message;
		Class<?> type = source instanceof Class ? (Class<?>) source : source.getClass();
		return "[" + type.getSimpleName() + "] " + message;
	}
}
