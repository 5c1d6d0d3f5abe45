package uk.co.zalnovik.fireballUI;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * Device queries shared by the game's screens.
 */
public class HelperAPIs {

	/**
	 * The API level of the device, e.g. 9 for Android 2.3.
	 */
	public static int getAndroidVersion() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * One of the Configuration.SCREENLAYOUT_SIZE_* values (small, normal, large, xlarge).
	 */
	public static int getConfigScreenSize(Context context) {
		return context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
	}

	/**
	 * Width and height of the display in pixels.
	 */
	public static int[] getScreenSize(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return new int[] { metrics.widthPixels, metrics.heightPixels };
	}
}
