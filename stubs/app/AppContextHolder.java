// Stand-in for the display SDK's (com.callara.displaysdk) missing context holder: the application context, a main-thread
// handler, one shared OkHttp client, the user agent, the last known location and its map-to-JSON helpers.
package app;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import network.OmSdkHelper;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public final class AppContextHolder {
    private static Context context;
    private static Handler handler;
    private static OkHttpClient httpClient;

    private AppContextHolder() { }

    public static synchronized Context getContext() {
        return context;
    }

    public static synchronized void setContext(Context newContext) {
        context = newContext.getApplicationContext();
    }

    public static synchronized Handler getHandler() {
        if (handler == null) handler = new Handler(Looper.getMainLooper());
        return handler;
    }

    public static synchronized OkHttpClient getHttpClient() {
        if (httpClient == null) httpClient = new OkHttpClient();
        return httpClient;
    }

    public static String getUserAgent() {
        String agent = System.getProperty("http.agent");
        return agent != null ? agent : "Android " + Build.VERSION.RELEASE + " (" + Build.MODEL + ")";
    }

    // The newest fix any provider holds; null without a context or without the location permission
    public static Location getLocation() {
        Context current = getContext();
        if (current == null) return null;
        LocationManager manager = (LocationManager) current.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) best = location;
            }
        } catch (SecurityException e) {
            return null;
        }
        return best;
    }

    public static boolean isTelevision() {
        Context current = getContext();
        if (current == null) return false;
        UiModeManager uiMode = (UiModeManager) current.getSystemService(Context.UI_MODE_SERVICE);
        return uiMode != null && uiMode.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    // Calls each VAST error pixel with its [ERRORCODE] macro filled in
    public static void fireErrorPixels(List<String> urls, int errorCode, OmSdkHelper pixels) {
        for (String url : urls) pixels.report(url.replace("[ERRORCODE]", String.valueOf(errorCode)), true);
    }

    public static JSONObject mapToJson(Map map) throws JSONException {
        JSONObject json = new JSONObject();
        for (Object entry : map.entrySet()) {
            Map.Entry pair = (Map.Entry) entry;
            json.put(String.valueOf(pair.getKey()), JSONObject.wrap(pair.getValue()));
        }
        return json;
    }

    // The same with the keys in sorted order
    public static JSONObject mapToSortedJSONObject(Map map) throws JSONException {
        return mapToJson(new TreeMap(map));
    }
}
